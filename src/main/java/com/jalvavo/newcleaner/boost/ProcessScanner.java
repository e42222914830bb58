/*
 * Lists running Android processes, groups them by uid into one JunkItem per app with its pids,
 * package, name, importance and memory, and optionally narrows that list with a filter.
 * scanProcesses does this on the caller's thread, while start runs the same path on an io thread
 * and hands the result to the listener on the main thread. Both paths share the state object,
 * whose running flag is checked between items so that stop can cut a scan short. Once stopped,
 * collection yields null and nothing is delivered. A scanner allows only one start.
 */
package com.jalvavo.newcleaner.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.SparseArray;

import com.jalvavo.basemodule.util.AppNameResolver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步后台扫描进程
 *
 */

public class ProcessScanner {

    /**
     * Set once, inside the synchronized start, so a second start on the same instance throws.
     */
    private volatile boolean started = false;

    @NonNull
    public ProcessCondition state = new ProcessCondition();

    public ResultListener listener;
    public ProcessFilter filter;

    private Disposable disposable;

    public static ProcessScanner create() {
        return new ProcessScanner();
    }

    private ProcessScanner() {
    }

    /**
     * Blocks the caller and has no started check; returns null when the process list is null or
     * empty, or when state.running turns false during collection.
     */
    public List<JunkItem> scanProcesses(Context context) {
        final Context appContext = context.getApplicationContext();
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = RunningProcessReader.getRunningProcesses(appContext);
        List<JunkItem> result = collectProcesses(appContext, appProcessInfos, state);
        filterProcesses(result, filter, state);
        return result;
    }

    /**
     * started is set before the listener check, so a start that throws for a null listener still
     * uses up this instance.
     */
    public synchronized void start(final Context context) {
        if (started) {
            throw new IllegalStateException("engine has started, use newEngine() instead");
        }
        started = true;

        final Context appContext = context.getApplicationContext();

        if (listener == null) {
            throw new IllegalStateException("listener is null");
        }

        // The subscription is kept so that stop can dispose it and drop a result that has not yet
        // been delivered.
        disposable = Observable.create(new ObservableOnSubscribe<List<JunkItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<JunkItem>> e) throws Exception {
                List<ActivityManager.RunningAppProcessInfo> appProcessInfos = RunningProcessReader.getRunningProcesses(appContext);
                List<JunkItem> result = collectProcesses(appContext, appProcessInfos, state);
                if (state.running) {
                    filterProcesses(result, filter, state);
                }
                // A null result, from no processes or from a stop, emits nothing, so the listener
                // is not called at all.
                if (result != null) {
                    e.onNext(result);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<JunkItem>>() {
                    @Override
                    public void accept(List<JunkItem> t) throws Exception {
                        // Checked again on the main thread because stop can run between emission
                        // on the io thread and delivery here.
                        if (!state.running) {
                            return;
                        }
                        if (listener != null) {
                            listener.onResult(t);
                        }
                    }
                });
    }

    public void stop() {
        // Cleared first so the worker loops leave at their next check. It is never set back, so
        // later scans on this instance also return null.
        state.running = false;

        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Filters in place: it copies the list, clears it, then re-adds the accepted items. A stop in
     * mid-loop leaves only the items accepted so far; for example, with five items and a stop
     * after the second, at most two remain.
     */
    private static void filterProcesses(List<JunkItem> list, ProcessFilter filter, ProcessCondition condition) {
        if (list == null || filter == null || list.isEmpty()) {
            return;
        }

        ArrayList<JunkItem> clone = new ArrayList<>(list);
        list.clear();

        for (JunkItem app : clone) {
            if (!condition.running) {
                return;
            }
            if (filter.accept(app)) {
                list.add(app);
            }
        }

    }

    /**
     * The first pass groups processes by uid: pids 300 and 301 under uid 10050 become one JunkItem
     * with pids [300, 301]. Package, name and importance come from the first process seen for that
     * uid. Any exception for one process, such as an empty pkgList, drops only that process.
     */
    private static List<JunkItem> collectProcesses(Context context, List<ActivityManager.RunningAppProcessInfo> appProcessInfos, ProcessCondition condition) {
        if (appProcessInfos == null || appProcessInfos.isEmpty()) {
            return null;
        }

        SparseArray<JunkItem> runningApps = new SparseArray<>();
        for (ActivityManager.RunningAppProcessInfo processInfo : appProcessInfos) {
            if (!condition.running) {
                return null;
            }
            try {
                JunkItem existApp = runningApps.get(processInfo.uid);
                if (existApp != null) {
                    existApp.pids.add(processInfo.pid);
                } else {
                    JunkItem memoryInfoModel = new JunkItem();
                    memoryInfoModel.packageName = processInfo.pkgList[0];
                    memoryInfoModel.appName = AppNameResolver.getAppName(context, memoryInfoModel.packageName);
                    memoryInfoModel.pids.add(processInfo.pid);
                    memoryInfoModel.uid = processInfo.uid;
                    memoryInfoModel.importance = processInfo.importance;
                    runningApps.put(memoryInfoModel.uid, memoryInfoModel);
                }
            } catch (Exception e) {
            }
        }
        // The second pass reads each app's memory across all its pids; SparseArray iterates in
        // ascending uid order, which sets the result order.
        List<JunkItem> result = new ArrayList<>(runningApps.size());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (int i = 0; i < runningApps.size(); i++) {
            if (!condition.running) {
                return null;
            }
            JunkItem model = runningApps.valueAt(i);
            model.memorySize = ProcessMemoryReader.getMemory(am, model.pids);
            result.add(model);
        }
        return result;
    }

    public ResultListener getListener() {
        return listener;
    }

    /**
     * Returns this so calls can chain, e.g. create().setListener(l).start(ctx).
     */
    public ProcessScanner setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ResultListener {

        void onResult(List<JunkItem> result);
    }

    public interface ProcessFilter {

        /**
         * In the start path this runs on the io thread, not the main thread.
         */
        @WorkerThread
        boolean accept(JunkItem app);
    }
}
