/*
 * Cycles through the display labels of installed apps, handing one label every 500 ms to a
 * registered callback on the main thread. The single instance is built on the first getInstance
 * call from the application context. It loads the labels once on a background thread and then, if
 * start2 has already set the running state, starts polling. start2, pause and stop change the
 * shared state field that pollTask checks on each run. pause and stop also remove pending posts,
 * and start2 reposts the task so delivery resumes from the current index.
 */
package com.jalvavo.newcleaner.UI.antivirus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.jalvavo.newcleaner.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class AppLabelLoader {
    public static final int STATE_IDLE = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_PAUSED = 4;
    private Context context;
    private Handler handler;
    private boolean initialized = false;
    private LabelCallback callback;

    /**
     * Lifecycle state read by pollTask and by the loader thread; it starts as STATE_IDLE, so
     * labels that finish loading before start2 is called do not start polling.
     */
    private int state = STATE_IDLE;



    public void setCallback(LabelCallback callback) {
        this.callback = callback;
    }

    /**
     * On an instance from getInstance the constructor has already loaded labels and set
     * initialized, so this reposts pollTask. Removing it first leaves a single pending chain
     * instead of two that would each deliver a label every 500 ms.
     */
    public AppLabelLoader start2() {
        this.state = STATE_RUNNING;
        if (!this.initialized) {
            this.handler = new Handler(this.context.getMainLooper());
            loadLabels();
            initialized = true;
        } else {
            handler.removeCallbacks(pollTask);
            handler.post(pollTask);

        }
        return this;
    }

    private List<String> labels;

    private void loadLabels() {
        new Thread() {
            @Override
            public void run() {
                labels = new ArrayList<String>();
                PackageManager pm = context.getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (PackageInfo packageInfo : packages) {
                    // Skips this app's own package, so it never appears among the delivered
                    // labels.
                    if (packageInfo.packageName.equals(context.getPackageName())) continue;
                    CharSequence label = packageInfo.applicationInfo.loadLabel(pm);
                    labels.add(label.toString());
                }

                // Polling starts here only if start2 ran before loading finished; otherwise the
                // later start2 call posts the task.
                if (state == STATE_RUNNING) {
                    handler.post(pollTask);
                }
            }
        }.start();
    }


    public void stop() {
        this.state = STATE_STOPPED;
        handler.removeCallbacks(pollTask);
    }

    public void pause() {
        this.state = STATE_PAUSED;
        handler.removeCallbacks(pollTask);
    }

    /**
     * Position of the next label to deliver; it survives pause and stop, so a restart continues
     * where the cycle left off.
     */
    private int index = 0;
    private static AppLabelLoader instance;

    public static AppLabelLoader getInstance() {
        if (instance == null) {
            instance = new AppLabelLoader(MyApplication.Companion.getCurrentInstance());
        }
        return instance;
    }



    private AppLabelLoader(Context context) {
        this.context = context.getApplicationContext();
        if (!initialized) {
            this.handler = new Handler(context.getMainLooper());
            loadLabels();
            initialized = true;
        }
    }

    /**
     * Runs on the main looper and reschedules itself every 500 ms. When it returns early (stopped,
     * paused or no callback), the chain ends until start2 posts it again. With no labels loaded
     * yet it keeps rescheduling without delivering anything.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_STOPPED) {
                return;
            }
            if (callback == null) {
                return;
            }

            if (state == STATE_PAUSED) {
                return;
            }

            if (labels != null && labels.size() > 0) {
                // Wraps the cycle, for example with 3 labels and index 3 it resets to 0, delivers
                // labels[0] and leaves index at 1.
                if (index >= labels.size()) {
                    index = 0;
                }

                callback.onLabel(labels.get(index));
                index++;
            }

            handler.postDelayed(this, 500);
        }
    };


    public interface LabelCallback {

        void onLabel(String label);
    }

}
