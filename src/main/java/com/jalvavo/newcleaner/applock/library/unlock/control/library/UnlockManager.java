/*
 * Keeps at most one unlock window per process and decides whether to reuse it or replace it.
 * openSession compares the requested class with the current controller's class. A different class
 * hides and drops the old window, and the same class is resumed with the intent's extras. If no
 * window is open, one is built by reflection through a (Context, Object, Object) constructor, then
 * given onCreate and onResume. dismiss and dismissAll hide the window and clear it under the
 * shared lock.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalvavo.basemodule.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class UnlockManager implements UnlockSession {
	
	private static UnlockManager instance;
	UnlockManager(Context context) {
		appContext = context.getApplicationContext();
		handler = new Handler(context.getMainLooper());
	}
	
	public static final Object lock = new Object();
	
	/**
	 * The first caller's application context is kept for the life of the process.
	 */
	public static final synchronized UnlockSession getInstance(Context context) {
		if (instance == null) {
			instance = new UnlockManager(context);
		}
		return instance;
	}

	private UnlockWindow2 controller;
	private Context appContext;
	private Handler handler;

	@Override
	public void openSession(Intent intent, Class<?> windowClass,
			Object unlockTarget, Object pwdTarget) {
		synchronized (lock) {
			if (controller != null) {
				// Classes are compared by canonical name. When the window is reused, the
				// unlockTarget and pwdTarget passed to this call are ignored and the old ones
				// stay.
				if (!windowClass.getCanonicalName().equals(controller.getClass().getCanonicalName())) {
					if (!controller.isHidden()) {
						controller.hide();
					}
					controller = null;
				}
			}
			if (controller != null) {
				controller.onResume(intent.getExtras());
			} else {
				try {
					Constructor<?> constructor;
					constructor = windowClass.getConstructor(
							new Class[]{Context.class, Object.class, Object.class});
					// The window receives the application context, not the caller's context.
					UnlockWindow2 impl = (UnlockWindow2) constructor
							.newInstance(appContext, unlockTarget, pwdTarget);
					impl.onCreate(intent.getExtras());
					impl.onResume(intent.getExtras());
					// controller is set only after both callbacks succeed. On any exception it
					// stays null, so the next openSession tries to create the window again.
					controller = impl;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
				} catch (Exception e) {
					Logger.forTag("SCREEN").logStackTrace(e);
				}
			}
		}
	}

	@Override
	public boolean isActive() {
		if (controller == null) {
			return false;
		}
		return !controller.isHidden();
	}

	@Override
	public void dismiss() {
		// This check outside the lock skips locking when no window is open; the check is repeated
		// inside the lock.
		if (controller == null) {
			return;
		}
		synchronized (lock) {
			if (controller == null) {
				return;
			}
			if (!controller.isHidden()) {
				controller.hide();
			}
			controller = null;
		}
	}
	
	@Override
	public void dismissAll() {
		synchronized (lock) {
			if (controller == null) {
				return;
			}
			if (!controller.isHidden()) {
				controller.hide();
			}
			controller = null;
		}
	}

	interface Releasable {
		void release();
	}
}
