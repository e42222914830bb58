/*
 * Lists launcher apps so the user can switch notification interception on or off for each one.
 * onCreate starts a background HandlerThread, whose InterceptionHandler queries launcher
 * activities, builds and sorts Interception entries, and hands them to onInterceptionsLoaded. That
 * method posts to the main thread to fill the adapter. Toggles from the adapter reach a bound
 * service through its stub interface once the connection has delivered it. onDestroy cancels any
 * running load, clears queued messages and quits the worker thread.
 */
package com.jalvavo.newcleaner.UI.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jalvavo.basemodule.adpater.SafeLinearLayoutManager;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.adapter.InterceptionListAdapter;
import com.jalvavo.newcleaner.notifyclean.NotificationService2;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;
import com.jalvavo.newcleaner.notifyclean.notifybox.NotifyBoxPage;
import com.jalvavo.newcleaner.notifyclean.store.InterceptionToggleListener;
import com.jalvavo.newcleaner.notifyclean.util.AppUtils;
import com.jalvavo.newcleaner.notifyclean.util.Interception;
import com.jalvavo.newcleaner.notifyclean.util.InterceptionFactory;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;
import com.jalvavo.newcleaner.notifyclean.view.CustomLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationListManageActivity extends BaseActivity
	implements InterceptionListAdapter.ToggleStateListener, NotifyBoxPage.Listener, InterceptionToggleListener {

	public static final String TAG = "NotificationListManageActivity";
	/**
	 * Message code for a full list load. It is sent in onCreate and again from onAction.
	 */
	public static final int LOAD_CODE = 1;

	public static void start(Context context,int flag){
		Intent intent = new Intent(context,NotificationListManageActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Carries results from the worker back to the UI thread, where the adapter and views must be
	 * touched.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Must be started before getLooper() is used in onCreate; onDestroy quits it.
	 */
	private HandlerThread workThread = new HandlerThread("anti_disturb_work");
	private String fromSource;
	private RecyclerView recyclerView;
	private CustomLoading loadingView;
	private InterceptionListAdapter adapter;

	private InterceptionHandler listHandler;
	/**
	 * Static, so all instances share it. onStateChanged sets it, and every load resets it to true.
	 */
	private static boolean allowRefresh = true;


	private ServiceConnection connection = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Until this runs, remoteService is null and onInterceptionToggled drops toggles.
			remoteService = NotificationService2.ServiceStub.asInterface(iBinder);
		}

		@Override public void onServiceDisconnected(ComponentName name) {
			remoteService = null;
		}
	};
	private NotificationService2 remoteService;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notifybox_activity_setting);
		readIntentSource();
		setupToolbar();

		loadingView = (CustomLoading) findViewById(R.id.image_loading);
		recyclerView = (RecyclerView) findViewById(R.id.notiAppList);
		recyclerView.setLayoutManager(new SafeLinearLayoutManager(this));
		adapter = new InterceptionListAdapter(this);
		adapter.setToggleListener(this);
		recyclerView.setAdapter(adapter);

		workThread.start();
		listHandler = new InterceptionHandler(workThread.getLooper(), this);
		// The first load runs on the worker thread. The loading view started below keeps going
		// until onInterceptionsLoaded posts back.
		listHandler.sendEmptyMessage(LOAD_CODE);

		// Turns the clean preference on when notification listener access is already on and the
		// preference is off; in any other case the preference is left as it is.
		boolean isEnable = AppUtils.isNotificationListenerEnabled(getApplicationContext());
		boolean notCheck = !CleanPreferences.isCleanEnabled(getApplicationContext());
		if(isEnable && notCheck){
			CleanPreferences.setCleanEnabled(getApplicationContext(),true);
		}

		loadingView.startLoading();
		// setPackage limits this implicit intent to this app, which Android requires for binding a
		// service with an implicit intent from API 21.
		Intent intent = new Intent("com.ultracleaner.newcleaner.notification");
		intent.putExtra("data",1);
		intent.setPackage(getPackageName());
		bindService(intent,connection,Context.BIND_AUTO_CREATE);
	}

	@Override protected void onResume() {
		super.onResume();
		// Leaves the screen whenever it comes back to the front while NotifyCleanChecker reports
		// the feature off.
		if(!NotifyCleanChecker.isEnabled(this)){
			finish();
		}
	}

	/**
	 * cancel() stops a load already running on the worker at its next app and skips delivery.
	 * Removing callbacks drops queued loads and pending main-thread posts, and quit() stops the
	 * worker's looper.
	 */
	@Override protected void onDestroy() {
		if(connection != null){
			unbindService(connection);
		}
		super.onDestroy();
		if(listHandler != null){
			listHandler.cancel();
			listHandler.removeCallbacksAndMessages(null);
		}
		if(mainHandler != null){
			mainHandler.removeCallbacksAndMessages(null);
		}
		if(workThread != null){
			workThread.quit();
		}
	}

	@Override public String getScreenTitle() {
		return "";
	}

	private void readIntentSource() {
		Intent intent = getIntent();
		if(intent != null){
			fromSource = intent.getStringExtra(EXTRA_FROM);
		}
	}


	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.icon_back_button);
			getSupportActionBar().setHomeButtonEnabled(true);
			actionBar.setTitle(R.string.advanced);
			actionBar.setElevation(0.f);
		}
	}

	/**
	 * Runs on the worker thread. It drops the result if the activity is finishing, and otherwise
	 * posts it to the main thread to hide the loading view and show the list.
	 */
	public void onInterceptionsLoaded(final List<Interception> interceptions){
		if(isFinishing()){
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loadingView.stopLoading();
				loadingView.setVisibility(View.GONE);
				showInterceptions(interceptions);
			}
		});
	}

	/**
	 * Splits the list by checked while keeping the sorted order, then builds marker
	 * Interception(1), the unchecked apps, marker Interception(2), and the checked apps. For
	 * example, input [A checked, B unchecked, C checked] becomes [(1), B, (2), A, C], which
	 * replaces the adapter data with a full refresh.
	 */
	private void showInterceptions(List<Interception> interceptions){
		List<Interception> checkedList = new ArrayList<Interception>();
		List<Interception> uncheckList = new ArrayList<Interception>();
		for(Interception i : interceptions){
			if(i.checked){
				checkedList.add(i);
			} else {
				uncheckList.add(i);
			}
		}
		List<Interception> sortedList = new ArrayList<Interception>();
		sortedList.add(new Interception(1));
		sortedList.addAll(uncheckList);
		sortedList.add(new Interception(2));
		sortedList.addAll(checkedList);

		adapter.setInterceptions(sortedList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Forwards the toggle to the bound service. Before the connection arrives, or after it drops,
	 * the toggle is ignored. A RemoteException is printed and the toggle is not retried.
	 */
	@Override public void onInterceptionToggled(String pkg, boolean intercept) {
		if(remoteService != null){
			try {
				remoteService.setIntercept(pkg,intercept);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The home arrow acts like back. Every item is reported as handled, even those not matched
	 * here.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return true;
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	public static final String EXTRA_FROM = "from";


	/**
	 * Queues another full load on the worker, which rebuilds the list from scratch.
	 */
	@Override
	public void onAction() {
		listHandler.sendEmptyMessage(LOAD_CODE);
	}

	@Override public void onStateChanged(boolean idle) {
		allowRefresh = idle;
	}

	/**
	 * Runs on workThread's looper. It holds the activity weakly so a queued load does not keep a
	 * destroyed activity alive, and it returns without work if the activity has been collected.
	 */
	static class InterceptionHandler extends Handler {

		private WeakReference<NotificationListManageActivity> activityRef;
		/**
		 * volatile because cancel() is called on the main thread while handleMessage reads the
		 * flag on the worker.
		 */
		private volatile boolean cancelled;

		public InterceptionHandler(Looper looper, NotificationListManageActivity activity) {
			super(looper);
			activityRef = new WeakReference<NotificationListManageActivity>(activity);
		}

		public void cancel() {
			cancelled = true;
		}

		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == LOAD_CODE){
				NotificationListManageActivity activity = activityRef.get();
				if(activity == null){
					return;
				}
				List<ResolveInfo> launcherActivities = queryLauncherActivities(activity.getPackageManager());
				if(launcherActivities != null){
					List<Interception> interceptions = new ArrayList<Interception>();
					for (ResolveInfo ri : launcherActivities) {
						if(cancelled){
							break;
						}
						// Leaves this app's own launcher entry out of the list.
						if(activity.getPackageName().equals(ri.activityInfo.packageName)){
							continue;
						}
						// Entries for which the factory returns null are left out.
						Interception interception = InterceptionFactory.createInterception(activity,ri);
						if(interception != null) {
							interceptions.add(interception);
						}
					}

					sortInterceptions(interceptions);
					// A load cancelled part way still sorts its partial list, but never delivers
					// it.
					if (!cancelled) {
						activity.onInterceptionsLoaded(interceptions);
					}
				}
				// Reset even when the query returned null; in that case nothing is delivered and
				// the loading view keeps running.
				allowRefresh = true;
			}
		}

		/**
		 * Puts checked apps before unchecked ones. Within each group, apps that are not
		 * lowPriority come before lowPriority ones, and ties are ordered by label.compareTo. For
		 * example, checked lowPriority "Zip", checked "Mail" and unchecked "App" sort as Mail,
		 * Zip, App.
		 */
		private void sortInterceptions(List<Interception> interceptions){
			if(interceptions == null){
				return;
			}
			Collections.sort(interceptions, new Comparator<Interception>() {
				@Override public int compare(Interception o1, Interception o2) {
					if(o1.checked){
						if(o2.checked){
							if(o1.lowPriority){
								if(o2.lowPriority){
									return o1.label.compareTo(o2.label);
								} else {
									return 1;
								}
							} else if(o2.lowPriority){
								return -1;
							} else {
								return o1.label.compareTo(o2.label);
							}
						} else {
							return -1;
						}
					} else {
						if(o2.checked){
							return 1;
						} else {
							if(o1.lowPriority){
								if(o2.lowPriority){
									return o1.label.compareTo(o2.label);
								} else {
									return 1;
								}
							} else if(o2.lowPriority){
								return -1;
							} else {
								return o1.label.compareTo(o2.label);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Asks the package manager for every activity matching MAIN with the LAUNCHER category. Any
	 * Throwable is caught and null is returned, which the handler treats as nothing to deliver.
	 */
	public static List<ResolveInfo> queryLauncherActivities(PackageManager pm){
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> launcherActivities = null;
		try {
			launcherActivities = pm.queryIntentActivities(intent, 0);
		} catch (Throwable e) {
		}
		return launcherActivities;
	}

}
