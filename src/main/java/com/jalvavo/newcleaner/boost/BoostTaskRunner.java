/*
 * Stops the processes behind a list of JunkItems off the main thread and reports completion on the
 * main thread. cleanAsync hands the list to killAll on an io thread. killAll fetches the running
 * services once and calls killProcess for each item, checking the ProcessCondition's running flag
 * before each one. killProcess asks ActivityManager to kill the package's background processes and
 * stops a service that shares the item's uid. Exceptions are swallowed at every level, so the
 * completion value is still emitted when nothing could be stopped.
 */
package com.jalvavo.newcleaner.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BoostTaskRunner {
    
    private static void killProcess(Context context, JunkItem item, 
                                    List<ActivityManager.RunningServiceInfo> allServices, 
                                    ActivityManager am) {
        
        try {
            am.killBackgroundProcesses(item.packageName);
        } catch (Exception ignore) {
        }
        
        try {
            // only the first service running under the item's uid is stopped
            for (ActivityManager.RunningServiceInfo service : allServices) {
                if (service.uid == item.uid) {
                    Intent stopIntent = new Intent();
                    stopIntent.setComponent(service.service);
                    context.getApplicationContext().stopService(stopIntent);
                    break;
                }
            }
        } catch (Exception ignore) {
        }
    }
    
    private static void killAll(Context context, List<JunkItem> junkItems, 
                                ProcessCondition condition) {
        
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return;
            
            if (!condition.running) return;
            
            // Fetched once for the whole list, holding at most 256 entries, and reused by every
            // killProcess call.
            List<ActivityManager.RunningServiceInfo> allServices = am.getRunningServices(256);
            
            for (JunkItem item : junkItems) {
                // Rechecked for each item, so clearing running stops the loop between items and
                // leaves the later ones untouched.
                if (!condition.running) return;
                killProcess(context, item, allServices, am);
            }
        } catch (Exception ignore) {
        }
    }
    
    public static void cleanAsync(Context context, List<JunkItem> items, 
                                  Runnable onComplete, ProcessCondition condition) {
        
        // With nothing to clean, onComplete runs synchronously on the caller's thread, still gated
        // on running.
        if (items == null || items.isEmpty()) {
            if (condition.running && onComplete != null) {
                onComplete.run();
            }
            return;
        }
        
        final Context appContext = context.getApplicationContext();
        final List<JunkItem> toClean = items;
        
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                ProcessCondition cfg = condition != null ? condition : new ProcessCondition();
                killAll(appContext, toClean, cfg);
                // A single empty-string item is the only signal; it carries no data and moves
                // control to the main thread.
                emitter.onNext("");
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Running is checked at delivery time, so a cancel during the kill step suppresses
                // onComplete.
                if (!condition.running) return;
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }
}
