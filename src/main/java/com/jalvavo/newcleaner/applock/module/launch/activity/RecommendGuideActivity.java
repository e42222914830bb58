/*
 * Shows the app-lock onboarding list, where the user picks which apps to protect before setting a
 * password. onCreate fetches the loader and database and then starts an asynchronous load.
 * GuideAppsCallback fills allApps and selectedApps, writes the default lock state to the database,
 * groups the rows by package and binds them to the adapter. onItemClick keeps the database,
 * selectedApps and the adapter rows in step. onClick sends the analytics, saves the selection,
 * opens the password screen and finishes. onStop and onDestroy cancel the loader and drop the
 * callback.
 */
package com.jalvavo.newcleaner.applock.module.launch.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.MainActivity;
import com.jalvavo.newcleaner.applock.common.AppLockObservable;
import com.jalvavo.newcleaner.applock.common.analytics.AnalyticsSource;
import com.jalvavo.newcleaner.applock.library.function.db.AppLockDatabase;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.launch.GuideCallback;
import com.jalvavo.newcleaner.applock.module.launch.adapter.RecommendAdapter;
import com.jalvavo.newcleaner.applock.module.launch.receiver.HomeTabReceiver;
import com.jalvavo.newcleaner.applock.module.launch.view.LinearRecyclerView;
import com.jalvavo.newcleaner.applock.module.lock.core.AppLoadCallback;
import com.jalvavo.newcleaner.applock.module.lock.core.AppLockLoader;
import com.jalvavo.newcleaner.applock.module.lock.core.AppLockManager;
import com.jalvavo.newcleaner.applock.module.lock.core.LockManager;
import com.jalvavo.newcleaner.applock.module.view.BackView;
import com.jalvavo.newcleaner.applock.module.view.LoadingView;
import com.jalvavo.newcleaner.applock.utils.ClickGuard;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as its own click listener for the accept button, its own row-click listener for the
 * adapter and its own GuideCallback.
 */
public class RecommendGuideActivity extends BaseApplockActivity implements View.OnClickListener,RecommendAdapter.RecommendClickListener, GuideCallback {


    private TextView acceptButton;

    private RelativeLayout contentLayout;

    private LinearRecyclerView recommendList;

    /**
     * selectedApps holds the apps that are currently checked and allApps holds every row. Both
     * lists are created fresh in loadApps before any callback can fill them.
     */
    private CopyOnWriteArrayList<AppInfo> selectedApps,allApps;

    private RecommendAdapter appAdapter;

    private LoadingView loadingView;

    private AppLockDatabase appLockDatabase;

    private AppLockLoader lockLoader;

    private GuideAppsCallback appsCallback;

    /**
     * Maps each package name to every row that carries it, so that tapping one row toggles all
     * rows of the same package together.
     */
    private Map<String,List<AppInfo>> appsByPackage;

    /**
     * Stays empty until moveTargetToTop reads the intent extra. The value is then passed to the
     * adapter as its search key.
     */
    private String targetPackage = "";
    /**
     * Collects the recommended apps as loaded. reportUncheckedApps later removes the ones still
     * selected, so it must run only once per screen.
     */
    private List<AppInfo> uncheckedApps = new ArrayList<>();


    /**
     * Holds the activity only weakly, so a pending load does not keep a closed activity in memory.
     * A load that finishes after the activity is collected is dropped.
     */
    public static class GuideAppsCallback implements AppLoadCallback<AppInfo> {

        private WeakReference<RecommendGuideActivity> activityRef;

        public GuideAppsCallback(RecommendGuideActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAppsLoaded(List<AppInfo> apps) {
            if(activityRef == null){
                return;
            }
            RecommendGuideActivity activity = activityRef.get();
            if(activity == null){
                return;
            }
            activity.allApps.clear();
            activity.selectedApps.clear();
            int defaultNum = 0;
            boolean autoAdd   = AppLockSettings.getInstance(activity.getBaseContext()).hasAppliedDefaults();
            Logger.forTag("guide").warn("====guide applist : %s",apps.toString());
            for (AppInfo appInfo : apps) {
                if (appInfo.isRecommended()) {
                    defaultNum++;
                    activity.uncheckedApps.add(appInfo);
                    UltraAnalytics.newEvent("guide_recommend_info")
                            .addProperty("default_name",appInfo.getAppName() + ";" +  appInfo.getPackageName())
                            .send();
                }
                // The loaded entries are copied, so setting the lock flag below changes only the
                // copies and never the list the loader handed over.
                AppInfo app = new AppInfo();
                app.copyFrom(appInfo);
                if(autoAdd) {
                    app.setLocked(false);
                    activity.appLockDatabase.deleteApp(app.getPackageName());
                } else {
                    if(app.isRecommended()) {
                        app.setLocked(true);
                        activity.appLockDatabase.insertApp(app);
                        activity.selectedApps.add(app);
                    } else {
                        app.setLocked(false);
                        activity.appLockDatabase.deleteApp(app.getPackageName());
                    }
                }
                activity.allApps.add(app);
            }


            // Group the rows only after allApps is complete, so that every package's list holds
            // the very same objects that the adapter shows.
            activity.appsByPackage = new HashMap<>();
            for (AppInfo app : activity.allApps) {
                if(activity.appsByPackage.get(app.getPackageName()) == null) {
                    List<AppInfo> appsWithPackageName = new ArrayList<>();
                    appsWithPackageName.add(app);
                    activity.appsByPackage.put(app.getPackageName(), appsWithPackageName);
                } else {
                    activity.appsByPackage.get(app.getPackageName()).add(app);
                }
            }
            // Must run before the adapter is created, so the requested app is already at row 0
            // when the list first draws.
            activity.moveTargetToTop();
            Logger.forTag("guide").error("====guide applist : %s",activity.allApps.toString());
            activity.appAdapter = new RecommendAdapter(activity.getBaseContext(),activity.allApps);
            activity.appAdapter.setSearchKey(activity.targetPackage);
            activity.appAdapter.setClickListener(activity);
            activity.recommendList.setAdapter(activity.appAdapter);
            activity.updateProtectButton();
            int finalDefaultNum = defaultNum;
            UltraAnalytics.newEvent("guide_recommend_info")
                    .addProperty("default_number",finalDefaultNum+"")
                    .send();
            // Hidden only here, so the loading view stays up until the rows are bound.
            activity.loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * Enables vector drawables from resources before any layout is inflated in onCreate.
     */
    public RecommendGuideActivity() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_guide);

        toolbar.setTitle(R.string.fragment_tools_applock_title);
        tintToolbarIcons(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);

        // The loader and the database must exist before loadApps, because the callback writes
        // through appLockDatabase as soon as the results arrive.
        lockLoader = AppLockManager.getLoader(this);

        appLockDatabase = new AppLockDatabase(getApplicationContext());

        setupToolbar();

        initViews();

        loadApps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the screen was opened from the guide, the source is reset to -1 and
                // MainActivity is opened. This keeps later launches from counting as guide
                // launches.
                if (CleanPreferences.getLaunchSource(this) == AnalyticsSource.GUIDE.ordinal()) {
                    CleanPreferences.setLaunchSource(this, -1);
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
        }

        return true;
    }
    private HomeTabReceiver homeTabReceiver;
    /**
     * Registers a listener for the system's close-dialogs broadcast. onDestroy unregisters it.
     */
    private void setupToolbar() {
        homeTabReceiver = new HomeTabReceiver() {
            @Override
            public void onHomePressed() {
                // nothing to do when the system dialogs are closed
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeTabReceiver,intentFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads after returning from the background, because onStop cancelled the loader.
        lockLoader.reload(this,true);
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        acceptButton = (TextView)findViewById(R.id.accept_btn);
        recommendList = (LinearRecyclerView) findViewById(R.id.recommend_app_list);
        // The listener is attached only after 1000 ms, so taps on the accept button in the first
        // second do nothing.
        acceptButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                acceptButton.setOnClickListener(RecommendGuideActivity.this);
            }
        },1000);
        initPlaceholder();
    }

    private void initPlaceholder() {
    }

    /**
     * Gives the title-bar back arrow the same guide-source handling as the toolbar home button.
     */
    private void setupBackView() {
        BackView backView = (BackView) findViewById(R.id.back_view);
        if (backView != null) {
            backView.setTitleBackClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CleanPreferences.getLaunchSource(RecommendGuideActivity.this) == AnalyticsSource.GUIDE.ordinal()) {
                        CleanPreferences.setLaunchSource(RecommendGuideActivity.this, -1);
                        startActivity(new Intent(RecommendGuideActivity.this, MainActivity.class));
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Creates the lists before starting the load, because the callback calls clear and add on
     * them. An existing callback is reused rather than replaced.
     */
    private void loadApps() {
        selectedApps = new CopyOnWriteArrayList<>();
        allApps = new CopyOnWriteArrayList<>();

        loadingView.setVisibility(View.VISIBLE);

        if(appsCallback == null) {
            appsCallback = new GuideAppsCallback(this);
        }
        lockLoader.loadApps(appsCallback);
    }

    /**
     * Moves only the first row whose package matches the extra to index 0. For example, [A, B, C]
     * with target C becomes [C, A, B]. If the extra is null or empty, or nothing matches, the
     * order is unchanged.
     */
    private void moveTargetToTop() {
        targetPackage = getIntent().getStringExtra("activity_hype_pkg_name");
        if (!TextUtils.isEmpty(targetPackage)) {
            AppInfo toTopApp = null;
            for (AppInfo app : allApps) {
                if (app.getPackageName().equals(targetPackage)) {
                    toTopApp = app;
                    break;
                }
            }
            if (toTopApp != null) {
                allApps.remove(toTopApp);
                allApps.add(0, toTopApp);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        AppInfo app = appAdapter.getApps().get(position);
        List<AppInfo> appsWithSamePkgName = appsByPackage.get(app.getPackageName());
        if (null != appsWithSamePkgName && appsWithSamePkgName.size() > 0) {
            for (AppInfo appInfo : appsWithSamePkgName) {
                if (appInfo.isLocked()) {
                    selectedApps.remove(appInfo);
                    if (appLockDatabase.deleteApp(appInfo.getPackageName())){
                        AppLockObservable.getInstance().notifyAppRemoved(this);
                    }
                    UltraAnalytics.newEvent("applock_remove").addProperty("from", "recommend")
                            .addProperty("name", appInfo.getAppName()+";" + appInfo.getPackageName()).send();
                } else {
                    selectedApps.add(appInfo);
                    if (appLockDatabase.insertApp(appInfo) != null){
                        AppLockObservable.getInstance().notifyAppAdded(this);
                    }
                    UltraAnalytics.newEvent("applock_add").addProperty("from", "recommend")
                            .addProperty("name", appInfo.getAppName()+";" + appInfo.getPackageName()).send();
                }
            }

            // Flips every adapter row with the tapped package. For example, two rows of one
            // package both change, and each is redrawn by its own index.
            if (appsWithSamePkgName.size() > 1) {// several rows share this package: toggle each of them
                for (int i = 0; i < appAdapter.getApps().size(); i++) {
                    AppInfo nowApp = appAdapter.getApps().get(i);
                    if (null != nowApp && nowApp.getPackageName().equals(app.getPackageName())) {
                        appAdapter.getApps().get(i).setLocked(!appAdapter.getApps().get(i).isLocked());
                        appAdapter.refreshItem(i);
                    }
                }
            } else {
                // A package with a single row flips just the tapped position.
                appAdapter.getApps().get(position).setLocked(!appAdapter.getApps().get(position).isLocked());
                appAdapter.refreshItem(position);
            }
        }

        updateProtectButton();
    }

    /**
     * Always sets the same label, whatever the number of selected apps.
     */
    private void updateProtectButton() {
        acceptButton.setText("Protect");
    }

    /*
        1.Selected applock number
        2.Selected applock package name
     */
    private void reportSelectedApps(){
        UltraAnalytics.newEvent("guide_recommend_info")
                .addProperty("real_number",String.valueOf(selectedApps.size()))
                .send();
        // Sends one event with the count, then one event for each selected app.
        for(AppInfo selectedapp : selectedApps) {
            UltraAnalytics.newEvent("guide_recommend_info")
                    .addProperty("real_name", selectedapp.getAppName() + ";" + selectedapp.getPackageName())
                    .send();
        }
    }
    /*
      Unchecked applock number
     */
    private void reportUncheckedApps(){
        // The result is recommended apps minus selected ones. For example, recommended [A, B] and
        // selected [A] reports 1. Matching uses AppInfo equality, and the removal changes
        // uncheckedApps itself.
        for(AppInfo app : selectedApps){
            if (uncheckedApps.contains(app)){
                uncheckedApps.remove(app);
            }
        }
        UltraAnalytics.newEvent("guide_recommend_info")
                .addProperty("unchecked_number",String.valueOf(uncheckedApps.size()))
                .send();
    }

    @Override
    public void onClick(View view) {
        // ClickGuard drops rapid repeat taps, so the reports and inserts run at most once for such
        // a burst.
        if (ClickGuard.isFastClick()) {
            return;
        }
        reportSelectedApps();
        reportUncheckedApps();
        for (AppInfo appInfo : selectedApps) {
            if (appInfo.isLocked()) {
                // Each insert is wrapped on its own, so one failing app does not stop the rest
                // from being saved.
                try {
                    if (appLockDatabase.insertApp(appInfo) != null) {//add applock
                        AppLockObservable.getInstance().notifyAppAdded(this);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Opens the password screen first, then marks the guide finished and refreshes LockManager
        // before this screen closes.
        startActivity(new Intent(this, SplashSetProtectInfoActivity.class));
        AppLockSettings.getInstance(getBaseContext()).setGuideFinished(true);
        LockManager.getInstance(getBaseContext()).update(this,false);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        if (homeTabReceiver != null) {
            unregisterReceiver(homeTabReceiver);
            homeTabReceiver = null;
        }
        // Cancels any pending load and drops the callback, so no results reach this activity after
        // it is destroyed.
        AppLockManager.getLoader(getBaseContext()).cancel();
        appsCallback = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Loading is also stopped whenever the screen leaves view. onRestart starts it again.
        AppLockManager.getLoader(getBaseContext()).cancel();
        appsCallback = null;
    }

    /**
     * Calls super.finish directly to close the screen.
     */
    public void setupViews() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The screen is finished before the default back handling runs. MainActivity is opened
        // afterwards only when the launch source was the guide, and the source is then reset to
        // -1.
        setupViews();
        super.onBackPressed();
        if (CleanPreferences.getLaunchSource(this) == AnalyticsSource.GUIDE.ordinal()) {
            CleanPreferences.setLaunchSource(this, -1);
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
