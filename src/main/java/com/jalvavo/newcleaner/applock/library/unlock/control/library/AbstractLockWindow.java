/*
 * Shows an unlock screen as a full-screen overlay above other apps and passes the user's input to
 * two caller-supplied objects by reflection. onCreate chooses the display path: a hijacked Toast
 * when DeviceCompat.useToast() is true, otherwise a view added straight to the WindowManager. It
 * also creates the main-thread Handler. setContentView wraps the inflated layout in a
 * LockContentView and attaches it. addToWindow and removeFromWindow share the attached and hidden
 * flags and the static lock, and they register or unregister this window with UnlockRegistry.
 * Password checks go to pwdTarget and unlock outcomes go to unlockTarget, each method looked up by
 * name at call time.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control.library;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.jalvavo.newcleaner.applock.library.function.DeviceCompat;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbstractLockWindow implements OnKeyListener, UnlockWindow2, LockContentView.KeyEventHandler {

	protected WindowManager windowManager;
	protected Context context;
	protected LayoutInflater inflater;

	/**
	 * These targets have no declared type and are reached only by reflection. unlockTarget needs
	 * public unlock(String) and detectFailed(String) methods. pwdTarget needs public
	 * checkPinPwd(String) and checkNinePwd(String) methods that return a Boolean.
	 */
	protected Object unlockTarget;
	protected Object pwdTarget;

	protected LockContentView contentView;

	/**
	 * Both stay 0 until updateScreenSize runs; setContentView uses screenWidth as the view's
	 * minimum width, so a 0 there sets no lower bound.
	 */
	protected int screenWidth = 0;
	protected int screenHeight = 0;

	/**
	 * hidden becomes true after removal so onResume knows to re-add the view; attached makes
	 * repeat add or remove calls return early.
	 */
	protected boolean hidden = false;
	protected boolean attached = false;
	
	protected int orientation = Configuration.ORIENTATION_PORTRAIT;

	protected Toast toast;
	protected Handler handler;

	private Object toastTarget;
	private Method showMethod;
	private Method hideMethod;

	private

	WindowManager.LayoutParams toastParams;

	/**
	 * Static, so add, remove and layout updates from any two windows never run inside the lock at
	 * the same time.
	 */
	protected static final Object lock = new Object();

	protected AbstractLockWindow(Context context, Object unlockTarget,
			Object pwdTarget) {
		this.context = context;
		this.unlockTarget = unlockTarget;
		this.pwdTarget = pwdTarget;
	}

	@Override
	public void onCreate(Bundle savedState) {
		// Must run before setContentView, because it creates the toast or the windowManager that
		// addToWindow uses.
		initWindow();
		handler = new Handler(context.getMainLooper());
	}

	@Override
	public void setContentView(int resId) {
		View view = View.inflate(context, resId, null);
		contentView = new LockContentView(context, view);
		// Key events from the wrapper come back to onKeyEvent, which sends the user to the home
		// screen on Back.
		contentView.setOnkeyDownListener(this);

		view.setMinimumWidth(screenWidth);

		addToWindow();
	}

	/**
	 * Orders the two display sizes by the current orientation, so they stay consistent even if the
	 * display reports unrotated values. For example, a 1080x1920 report in landscape gives
	 * screenWidth 1920 and screenHeight 1080.
	 */
	protected void updateScreenSize() {
		orientation = context.getResources().getConfiguration().orientation;
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = Math.max(width, height);
			screenHeight = Math.min(width, height);
		} else {
			screenWidth = Math.min(width, height);
			screenHeight = Math.max(width, height);
		}

	}

	@Override
	public synchronized void onResume(Bundle savedState) {
		// Re-attaches only after a hide. A fresh window is attached by setContentView, and the
		// attached check in addToWindow makes repeat calls do nothing.
		if (hidden) {
			addToWindow();
		}
	}

	@Override
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	@Override
	public void startActivity2(Intent intent) {
		// setFlags replaces any flags the caller set with NEW_TASK alone, which is needed because
		// context may be a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void hide() {
		removeFromWindow();
	}

	@Override
	public Context getContext() {
		return context;
	}

	private void initWindow() {
		if (DeviceCompat.useToast()) {
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		} else {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			inflater = LayoutInflater.from(context);
			hidden = false;
		}
	}

	private void addToWindow() {
		// Returns without doing anything if setContentView has not run yet (contentView is null)
		// or if the view is already attached.
		if (contentView != null) {
			if (attached) {
				return;
			}
			synchronized (lock) {
			// The window is registered with UnlockRegistry before it is shown.
			UnlockRegistry.getInstance(getContext()).register(this);
				if (DeviceCompat.useToast()) {
					toast.setView(contentView);
					// Must follow setView, because the hook copies toast.getView() into the TN's
					// next-view field. The TN's show is then invoked directly instead of
					// toast.show().
					hookToastTokens();
					try {
						showMethod.invoke(toastTarget);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} else {
					windowManager
							.addView(contentView, createLayoutParams());
				}
				// The flags are updated even if the reflective show call threw and its exception
				// was only printed.
				hidden = false;
				attached = true;
			}
		}
	}

	private void scheduleInvalidate() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentView.invalidate();
			}
		}, 500);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentView.invalidate();
			}
		}, 1000);
	}

	private void removeFromWindow() {
		if (contentView != null) {
			if (!attached) {
				return;
			}
			synchronized (lock) {
			// The window is unregistered before its view is removed.
			UnlockRegistry.getInstance(getContext()).unregister();
				if (DeviceCompat.useToast()) {
					toast.setView(contentView);
					try {
						try {
							// onPreHide runs first so a subclass can act while the view is still
							// attached. Its exceptions are printed, and the finally block still
							// hides the view.
							onPreHide();
						} catch (Exception e) {
							e.printStackTrace();
						} 
						finally {
							hideMethod.invoke(toastTarget);
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} else {
					try {
						onPreHide();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						windowManager.removeView(contentView);
					}

				}
				hidden = true;
				attached = false;
			}
		}
	}

	protected void updateLayout() {
		if (contentView != null) {
			if (!attached) {
				return;
			}
			// Only the WindowManager path can be updated here, since windowManager stays null on
			// the toast path.
			synchronized (lock) {
				windowManager.updateViewLayout(contentView,
						createLayoutParams());
			}
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Back returns the result of onBackPressed, where true consumes the key. Every other key
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onBackPressed();
		}
		return false;
	}

	private LayoutParams createLayoutParams() {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

		// The window type depends on the API level. Levels 19 to 24 get TYPE_TOAST, 25 and up get
		// TYPE_SYSTEM_ALERT, and anything below 19 gets TYPE_PHONE. For example, API 24 gives
		// TYPE_TOAST and API 26 gives TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& !(Build.VERSION.SDK_INT >= 25)) {
			wmParams.type = LayoutParams.TYPE_TOAST;
		} else if (Build.VERSION.SDK_INT >= 25) {
			wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		} else {
			wmParams.type = LayoutParams.TYPE_PHONE;
		}
		wmParams.flags = LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
				| LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		wmParams.gravity = Gravity.TOP | Gravity.LEFT;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.MATCH_PARENT;
		// The window is full screen, anchored top-left and locked to portrait, whatever the
		// orientation field holds.
		wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		return wmParams;
	}

	@Override
	public int getOrientation() {
		return orientation;
	}

	protected boolean onBackPressed() {
		return false;
	}

	public boolean shouldBlockBack() {
		return false;
	}

	/**
	 * Looks up unlock(String) on the target's runtime class on every call. Every failure,
	 * including an exception thrown inside the target, is dropped without a trace, so the caller
	 * gets no signal.
	 */
	public void notifyUnlock(String success) {
		Class<?> clazz = unlockTarget.getClass();
		Method method;
		try {
			method = clazz.getMethod("unlock", new Class[] { String.class });
			method.invoke(unlockTarget, success);

		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	public void notifyDetectFailed(String password) {
		Class<?> clazz = unlockTarget.getClass();
		Method method;
		try {
			method = clazz.getMethod("detectFailed",
					new Class[] { String.class });
			method.invoke(unlockTarget, password);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	/**
	 * Returns the target's Boolean answer. Any reflection failure is printed and reported as
	 * false, the same as a rejected password.
	 */
	public boolean checkPinPwd(String password) {
		Class<?> clazz = pwdTarget.getClass();
		Method method;
		try {
			method = clazz.getMethod("checkPinPwd",
					new Class[] { String.class });
			return (Boolean) method.invoke(pwdTarget, password);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the same lookup and false fallback as checkPinPwd, but calls checkNinePwd on pwdTarget.
	 */
	public boolean checkNinePwd(String password) {
		Class<?> clazz = pwdTarget.getClass();
		Method method;
		try {
			method = clazz.getMethod("checkNinePwd",
					new Class[] { String.class });
			return (Boolean) method.invoke(pwdTarget, password);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void onPreHide() {

	}
	/**
	 * Uses the theme file path from LockPreferences as a bitmap background. An empty path or a
	 * missing file falls back to the resource defaultId.
	 */
	protected void applyBackground(View target, int defaultId) {
		String path = LockPreferences.getInstance(getContext()).getApplyTheme();
		if (TextUtils.isEmpty(path)) {
			target.setBackgroundResource(defaultId);
		} else {
			try {
				FileInputStream fIn = new FileInputStream(new File(path));
				Bitmap bitmap = BitmapFactory.decodeStream(fIn, null, null);
				target.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} catch (FileNotFoundException e) {
				target.setBackgroundResource(defaultId);
			}
		}
	}


	// Takes over the toast's internal TN object so the content view can be shown full screen.
	private void hookToastTokens() {
		try {
			// Reads the private fields mTN, mParams and mNextView by name. If any step fails, the
			// catch prints the error and the remaining steps are skipped.
			Field tnField = toast.getClass().getDeclaredField("mTN");
			tnField.setAccessible(true);
			toastTarget = tnField.get(toast);
			showMethod = toastTarget.getClass().getMethod("show");
			hideMethod = toastTarget.getClass().getMethod("hide");
			{
				Field field = toastTarget.getClass().getDeclaredField("mParams");
				field.setAccessible(true);
				toastParams = (LayoutParams) field.get(toastTarget);
				// Replaces the toast's own flags outright with FULLSCREEN | LAYOUT_IN_SCREEN and
				// sizes the window to MATCH_PARENT, so the toast covers the whole screen.
				toastParams.flags = LayoutParams.FLAG_FULLSCREEN
									| LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				toastParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				toastParams.gravity = Gravity.TOP | Gravity.LEFT;
				toastParams.format = PixelFormat.RGBA_8888;
				toastParams.width = LayoutParams.MATCH_PARENT;
				toastParams.height = LayoutParams.MATCH_PARENT;
			}
			{
				Field field = toastTarget.getClass().getDeclaredField("mNextView");
				field.setAccessible(true);
				// The TN displays its next view when show runs, so this hands it the content view
				// set just before the hook.
				field.set(toastTarget, toast.getView());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void trimMemory() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				Class wmgClass = Class.forName("android.view.WindowManagerGlobal");
				try {
					Method getInstance = wmgClass.getDeclaredMethod("getInstance");
					Object object = getInstance.invoke(null);
					if (object != null) {
						Method trimLocalMemory = wmgClass.getDeclaredMethod("trimMemory", new Class[] { Integer.TYPE });
						trimLocalMemory.invoke(object, ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Method trimLocalMemeory = wmgClass.getDeclaredMethod("trimLocalMemeory");
						trimLocalMemeory.invoke(null);
					}
					catch (Exception ee) {

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Class wmgClass = Class.forName("android.view.WindowManagerImpl");
				Method getDefalut = wmgClass.getDeclaredMethod("getDefalut");
				Object object = getDefalut.invoke(null);
				if (object != null) {
					Method trimLocalMemory = wmgClass.getDeclaredMethod("trimLocalMemory");
					trimLocalMemory.invoke(object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onKeyEvent(KeyEvent event) {
		try {
			// Back from LockContentView sends the user to the home screen instead of returning to
			// the locked app. Any exception is printed.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				goHome();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void goHome() {
		// Starts from the application context with NEW_TASK, because no activity is involved.
		Intent i= new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(i);
	}

	@Override
	public void onStateChanged(int state) {
	}
}
