/*
 * Exposes the engine over a NotificationService2.ServiceStub binder returned from onBind. Each
 * binder method wraps its engine call in a Callable and hands it to onMain. onMain runs the call
 * on the main thread and blocks the binder thread until the result is back. Engine state is
 * therefore touched only from the main thread, whether the call comes from this binder or from the
 * listener.
 */
package com.jalvavo.newcleaner.notifyclean.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalvavo.newcleaner.notifyclean.NotificationService2;
import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine;
import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItems;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Hosts NotificationService2 over the engine, in the listener's process. Binder calls arrive on
 * binder threads; each one runs on the main thread, where the listener touches the engine too.
 */
public class NotificationListService extends Service {
    /**
     * Posts work to the main looper from binder threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs inline when already on the main thread, because posting and then waiting there would
     * block the main thread on its own queue forever. Otherwise the FutureTask is posted and get()
     * waits. Checked exceptions, and the ExecutionException from get(), are rethrown wrapped in
     * RuntimeException.
     */
    private <T> T onMain(Callable<T> call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        FutureTask<T> task = new FutureTask<>(call);
        mainHandler.post(task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One stub per service instance; every method delegates to
     * NotifyCleanEngine.getControlInstance() through onMain.
     */
    private final NotificationService2.ServiceStub binder = new NotificationService2.ServiceStub() {
        @Override
        public List<NtTLItems> getNotificationList() {
            return onMain(new Callable<List<NtTLItems>>() {
                @Override
                public List<NtTLItems> call() {
                    return NotifyCleanEngine.getControlInstance().getSortedItems();
                }
            });
        }

        @Override
        public NtInfoItem getNotificationInfo(final String key) {
            return onMain(new Callable<NtInfoItem>() {
                @Override
                public NtInfoItem call() {
                    return NotifyCleanEngine.getControlInstance().getItem(key);
                }
            });
        }

        @Override
        public void removeNotification(final String key) {
            onMain(new Callable<Object>() {
                @Override
                public Object call() {
                    NotifyCleanEngine.getControlInstance().removeItem(key);
                    return null;
                }
            });
        }

        @Override
        public void markNotificationRead(final String key) {
            onMain(new Callable<Object>() {
                @Override
                public Object call() {
                    // clickItem's boolean result is returned to onMain but dropped by this void
                    // method.
                    return NotifyCleanEngine.getControlInstance().clickItem(key);
                }
            });
        }

        @Override
        public void removeAll() {
            onMain(new Callable<Object>() {
                @Override
                public Object call() {
                    // The cleared count is dropped, since the binder method returns nothing.
                    return NotifyCleanEngine.getControlInstance().clearAll();
                }
            });
        }

        @Override
        public void setIntercept(final String pkg, final boolean allowed) {
            onMain(new Callable<Object>() {
                @Override
                public Object call() {
                    // The allowed argument is passed as setPkgClean's clean flag; its boolean
                    // result is dropped.
                    return NotifyCleanEngine.getControlInstance().setPkgClean(pkg, allowed);
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
