/*
 * Shows the list of installed apps that can be locked and lets the user toggle locks on them. On
 * start the activity shows a loading view and registers an AppListLoadCallback with LockManager.
 * When the apps arrive, the callback groups them by package in appsByPackage, marks locked ones as
 * selected, builds AppCountStats and installs an AppLockListAdapter over allApps. Row clicks come
 * back through onItemClick, which either flips a settings-style ResourceAppItem lock in
 * LockPreferences or flips every entry of a package in AppLockDatabase. onStop stops LockManager
 * and drops the callback, and the HomeTabReceiver and ProcessMonitor are torn down in onDestroy.
 */
package com.jalvavo.newcleaner.applock.module.launch.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.basemodule.util.DialogUtils;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.widget.LinearRecyclerView;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.library.function.db.AppLockDatabase;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;
import com.jalvavo.newcleaner.applock.library.function.db.model.ResourceAppItem;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.stats.AppCountStats;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.launch.AppListModel;
import com.jalvavo.newcleaner.applock.module.launch.AppListPresenter;
import com.jalvavo.newcleaner.applock.module.launch.adapter.AppLockAdapter;
import com.jalvavo.newcleaner.applock.module.launch.adapter.AppLockListAdapter;
import com.jalvavo.newcleaner.applock.module.launch.receiver.HomeTabReceiver;
import com.jalvavo.newcleaner.applock.module.launch.view.ItemAnimator;
import com.jalvavo.newcleaner.applock.module.launch.view.ProcessMonitor;
import com.jalvavo.newcleaner.applock.module.lock.core.AppLoadCallback;
import com.jalvavo.newcleaner.applock.module.lock.core.LockManager;
import com.jalvavo.newcleaner.applock.module.setting.activity.ApplockSettingActivity;
import com.jalvavo.newcleaner.applock.module.setting.activity.SettingsActivity;
import com.jalvavo.newcleaner.applock.module.theme.store.ThemeStoreActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListActivity extends BaseApplockActivity implements View.OnClickListener,AppLockListAdapter.OnItemClickListener,AppLockAdapter.ItemClickListener {

    private static final String SETTINGS_PACKAGE = "com.android.settings";

    private static final String ACTION_VIEW_NAME = "android.intent.action.VIEW";

    private static final String USAGE_ACCESS_SETTINGS_CLASS = "com.android.settings.Settings$UsageAccessSettingsActivity";

    /**
     * Backing list handed to the adapter; each load clears and refills this same list rather than
     * replacing it.
     */
    private List<AppInfo> allApps = new ArrayList<>();

    /**
     * Turns on vector drawables from resources in the constructor, before onCreate inflates any
     * layout that may use them.
     */
    public AppListActivity(){
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private LinearRecyclerView recyclerView;

    private AppLockListAdapter adapter;

    private ItemAnimator itemAnimator = new ItemAnimator();

    private View footerView;

    private AppListLoadCallback loadCallback;

    private HomeTabReceiver homeTabReceiver;

    private Handler handler;

    private AppLockDatabase appDatabase;

    private boolean resumed;

    private Bitmap defaultIcon = null;

    /**
     * Rebuilt on each load; maps a package name to every loaded AppInfo with that name, so
     * toggling one row also toggles its siblings.
     */
    private Map<String,List<AppInfo>> appsByPackage;

    private ProcessMonitor processMonitor;

    private boolean firstLockSetup;

    private AppCountStats appStats;

    /**
     * Replaced in onCreate by the launching intent's package extra, which is null when the extra
     * is absent.
     */
    private String hypePkgName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_applist_activity);

        tintToolbarIcons(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        hideToolbarShadow();


        // The security question dialog appears on the first entry only, because the flag is
        // cleared right after, whether or not the user finishes the dialog.
        if (LockPreferences.getInstance(this).isFisrtGoApplock()){
            showPasswordDialog(false);
        }
        LockPreferences.getInstance(this).setFisrtGoApplock(false);
        Logger.forTag("applock").info("applist oncreate");
        appDatabase = new AppLockDatabase(getBaseContext());
        handler = new Handler();
        registerHomeReceiver();

        // Marks the stored settings as initialized once; only the instance that does so sees
        // firstLockSetup as true.
        if(!AppLockSettings.getInstance(getBaseContext()).isInitialized()) {
            AppLockSettings.getInstance(getBaseContext()).setInitialized(true);
            firstLockSetup = true;
        }

        hypePkgName = getIntent().getStringExtra(InstallhypeAppNotifyActivity.EXTRA_PKG_NAME);
        initRecyclerView();

        AppLockSettings.getInstance(this).setShowSettingsGuide(false);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.applock_advanced, menu);
        // Replaces the first menu entry's icon so it matches the white toolbar tint set in
        // onCreate.
        menu.getItem(0).setIcon(R.drawable.ic_more_white_icon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_advanced:
                ApplockSettingActivity.Companion.start(this);
                break;
            case R.id.action_theme_store:
                startActivity(new Intent(this, ThemeStoreActivity.class));
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }

        // After the switch, every item is still passed on to the base implementation, even after
        // finish().
        return super.onOptionsItemSelected(item);
    }

    private void registerHomeReceiver() {
        // The receiver listens for ACTION_CLOSE_SYSTEM_DIALOGS; its onHomeTabPressed callback
        // calls setupToolbar, which stops and discards the process monitor.
        homeTabReceiver = new HomeTabReceiver() {
            @Override
            public void onHomeTabPressed() {
                AppListActivity.this.setupToolbar();
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeTabReceiver, intentFilter);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A process monitor left over from before is stopped first. isPasswordSet returns false,
        // so loading runs on every start; the lock count reaches the adapter only once an earlier
        // load has created it.
        setupToolbar();
        if(!isPasswordSet()) {
            startLoading();
        }
        if(adapter != null) {
            adapter.updateLockCount(appStats);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts LockManager after onStop stopped it; onStart, which follows onRestart, then
        // registers a fresh load callback.
        LockManager.getInstance(getBaseContext()).start(getApplicationContext(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshOnResume();
    }

    /**
     * Renders a drawable into a new 196x196 bitmap, inset by 6 pixels on each side, so the drawn
     * area spans 6 to 190, 184 pixels square. Non-opaque drawables get ARGB_8888 to keep their
     * alpha; opaque ones use RGB_565, which has no alpha and half the bytes per pixel.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(196, 196, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(6, 6, 190, 190);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void initRecyclerView(){
        recyclerView = (LinearRecyclerView) findViewById(R.id.applist);
        recyclerView.setItemAnimator(itemAnimator);
    }

    private void closeActivity() {
        finish();
    }

    private void clearPending() {

    }

    private void refreshOnResume() {

    }

    private void startLoading() {
        loadAppsAndRegister();
    }

    private boolean isPasswordSet() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    private void relockApps() {
        startLoading();
        AppLockSettings.getInstance(getBaseContext()).setRelock(true);
        LockManager.getInstance(getBaseContext()).start(getApplicationContext(), true);
    }

    /**
     * Shows the loading view until AppListLoadCallback.onAppsLoaded hides it. The callback is
     * reused while it exists; onStop sets it to null, so the next start creates a new one.
     */
    private void loadAppsAndRegister() {
        showLoading();
        if(loadCallback == null) {
            loadCallback = new AppListLoadCallback();
        }
        LockManager.getInstance(getBaseContext()).register(loadCallback);
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Settings-style rows are ResourceAppItem instances and flip a LockPreferences switch; all
        // other rows are apps whose whole package group is flipped. The full list is refreshed
        // afterwards, on top of the single-row notify inside each toggle.
        if(adapter.getApps().get(pos) instanceof ResourceAppItem) {
            //toggle setting item
            toggleSetting(pos);
        } else {
            //toggle app item
            toggleApp(pos);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the ProcessMonitor lazily and starts it only if it is not already running, so
     * repeated calls keep a single monitor; setupToolbar is the counterpart that discards it.
     */
    public void setupViews() throws Exception {
        if(processMonitor == null) {
            processMonitor = new ProcessMonitor(getApplicationContext());
        }
        if(!processMonitor.isRunning()) {
            processMonitor.start();
        }
    }

    /**
     * Once the monitor is null, further calls do nothing; onStart, onDestroy and the home receiver
     * all call this.
     */
    public void setupToolbar() {
        if(processMonitor != null) {
            processMonitor.stop();
            processMonitor = null;
        }
    }

    /**
     * Opens the usage access screen of the system settings app by explicit component. The context
     * must be an Activity because of the cast, and the result returns under request code 3.
     */
    private void openUsageAccessSettings(Context context) {
        Intent intent = new Intent("/");
        ComponentName cn = new ComponentName(SETTINGS_PACKAGE, USAGE_ACCESS_SETTINGS_CLASS);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setComponent(cn);
        intent.setAction(ACTION_VIEW_NAME);
        ((Activity) context).startActivityForResult(intent, 3);
    }

    /**
     * app must be a ResourceAppItem. Its type picks the preference: 1 Wi-Fi, 2 Bluetooth, 3 recent
     * apps, 4 uninstall. Any other type changes nothing.
     */
    private void applyLockSetting(AppInfo app, boolean enabled) {
        int id = ((ResourceAppItem) app).getType();
        if(id == 1) {
            LockPreferences.getInstance(this).setWifiLock(enabled);
        } else if (id == 2) {
            LockPreferences.getInstance(this).setBlueToothLock(enabled);
        } else if (id == 3) {
            LockPreferences.getInstance(this).setRecentLock(enabled);
        } else if (id == 4) {
            LockPreferences.getInstance(this).setUninstallLock(enabled);
        }
    }

    private void toggleSetting(int pos) {
        toggleSettingItem(pos, false);
    }

    /**
     * With checkOnly false the item simply flips. With checkOnly true a selected item is left
     * alone while an unselected one is still switched on, so that call only turns locks on. Either
     * way, the animator is dropped before the single-row notify.
     */
    private void toggleSettingItem(int pos, boolean checkOnly) {
        ResourceAppItem item = (ResourceAppItem) adapter.getApps().get(pos);
        if(item.isSelected()) {
            if(!checkOnly) {
                applyLockSetting(item, false);
                item.setLocked(false);
                item.setSelected(false);
            }
        } else {
            applyLockSetting(item, true);
            item.setLocked(true);
            item.setSelected(true);
        }

        disableItemAnimator();
        adapter.notifyAppChanged(item);

    }

    private void toggleApp(int pos) {
        toggleAppGroup(pos, false);
    }

    /**
     * Refreshes the clicked app's status in LockManager's list, then flips every entry sharing its
     * package name. An unselected entry is inserted into AppLockDatabase and sets the check-open
     * flag; a selected one is removed by package name. Nothing happens when the package has no
     * group.
     */
    private void toggleAppGroup(int pos, boolean checkOnly) {
        AppInfo app = (AppInfo) adapter.getApps().get(pos);
        refreshAppLockState(app);
        List<AppInfo> appGroup =  appsByPackage.get(app.getPackageName());
        if(appGroup != null && appGroup.size() > 0) {
            for(AppInfo groupApp : appGroup) {
                if (!groupApp.isSelected()) {
                    appDatabase.insert(groupApp);
                    LockPreferences.getInstance(this).setCheckOpen(true);
                } else {
                    appDatabase.remove(groupApp.getPackageName());
                }
                // Locked and selected are flipped separately, so they stay equal only if they
                // matched before; onAppsLoaded starts them equal.
                groupApp.setLocked(!groupApp.isLocked());
                groupApp.setSelected(!groupApp.isSelected());
            }

            disableItemAnimator();
            adapter.notifyAppChanged(app);
        }
    }

    /**
     * The animator is chosen per call, so a non-animated removal leaves it off until something
     * sets it again. Rows after pos are re-notified so they rebind with their shifted positions;
     * e.g. removing row 3 when the adapter then reports 9 items re-notifies rows 3 to 8, 6 rows.
     */
    public void removeItem(int pos, boolean animated) {
        if(animated) {
            recyclerView.setItemAnimator(itemAnimator);
        } else {
            recyclerView.setItemAnimator(null);
        }
        // Out-of-range positions are ignored rather than throwing.
        if(allApps.size() > pos) {
            allApps.remove(pos);
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemRangeChanged(pos, adapter.getItemCount() - pos);
        }
    }

    private void disableItemAnimator() {
        recyclerView.setItemAnimator(null);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onItemClick(int pos) {
        markSensitive(pos);
    }

    private void markSensitive(int pos) {
        AppLockSettings.getInstance(getBaseContext()).setRelock(true);
    }

    /**
     * Finds the entries in LockManager's list equal to app and sets their status from the lock and
     * sensitive flags: locked and sensitive gives 2, locked only gives 3, unlocked gives 1. It
     * runs before the toggle, so the status reflects the state from before the click.
     */
    private void refreshAppLockState(AppInfo app) {
        List<AppInfo> apps = LockManager.getInstance(this).getApps();
        if(apps != null) {
            for(AppInfo ai : apps) {
                if(ai.equals(app)) {
                    if(ai.isLocked()) {
                        if(ai.isSensitive()) {
                            ai.setStatus(2);
                        } else {
                            ai.setStatus(3);
                        }
                    } else {
                        ai.setStatus(1);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware menu key so it never reaches the base class; other keys take the
        // default path.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is cleared after unregistering so it is not unregistered twice;
        // setupToolbar then stops the process monitor.
        if(homeTabReceiver != null) {
            unregisterReceiver(homeTabReceiver);
            homeTabReceiver = null;
        }
        setupToolbar();
    }

    @Override
    protected void onStop() {
        // Stops LockManager and drops the callback; the following onRestart and onStart start the
        // manager again and register a new callback.
        super.onStop();
        LockManager.getInstance(getBaseContext()).stop();
        loadCallback = null;
    }

    private void showLoading() {
        findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.loadingView).setVisibility(View.GONE);
    }

    public View getFooterView() {
        return footerView;
    }

    private AppListPresenter createAppPresenter() {
        return new AppListPresenter();
    }

    private AppListModel createAdapterPresenter() {
        return new AppListModel();
    }

    /**
     * Sorts in place by ascending status, then by first title letter ignoring case. Any exception
     * from the comparator is caught and printed, and the method returns normally.
     */
    private void sortApps(List<AppInfo> list) {
        try {
            Collections.sort(list, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo first, AppInfo second) {
                    return compareApps(first, second);
                }

                public int compareApps(AppInfo first, AppInfo second) {
                    // Equal statuses fall back to the first letters; if either title is empty, -1
                    // is returned.
                    if (first.getStatus() == second.getStatus()) {
                        if (first.getTitle().length() > 0 && second.getTitle().length() > 0) {
                            return compareLetters(first.getTitle().charAt(0), second.getTitle().charAt(0));
                        }
                        return -1;
                    }
                    if (first.getStatus() < second.getStatus()) {
                        return -1;
                    }
                    return 1;
                }

                // Shifts every char from 'a' upwards down by 32 so lowercase letters compare as uppercase
                private int compareLetters(char first, char second) {
                    if (first >= 'a') {
                        first -= 32;
                    }
                    if (second >= 'a') {
                        second -= 32;
                    }
                    // Example: 'b' (98) becomes 66 and 'A' stays 65, so the result is 1 and 'b'
                    // sorts after 'A'.
                    return first - second;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the loaded app list from LockManager. A null list is ignored and leaves the loading
     * view showing.
     */
    class AppListLoadCallback implements AppLoadCallback<AppInfo> {

        @Override
        public void onAppsLoaded(List<AppInfo> apps) {
            if(apps != null) {
                // Rebuilt from scratch, so groups never mix entries from two loads.
                appsByPackage = new HashMap<>();
                int lockedCount = 0;
                for(AppInfo ai : apps) {
                    if(appsByPackage.get(ai.getPackageName()) == null) {
                        List<AppInfo> appGroup = new ArrayList<>();
                        appGroup.add(ai);
                        appsByPackage.put(ai.getPackageName(), appGroup);
                    } else {
                        appsByPackage.get(ai.getPackageName()).add(ai);
                    }
                    // Selection starts equal to the lock state, and lockedCount counts locked
                    // entries; e.g. 12 apps with 3 locked give a total of 12 and a locked count of
                    // 3.
                    if (ai.isLocked()) {
                        ai.setSelected(true);
                        lockedCount++;
                    } else {
                        ai.setSelected(false);
                    }
                }
                allApps.clear();
                appStats = new AppCountStats();
                appStats.setTotalCount(apps.size());
                appStats.setLockedCount(lockedCount);
                // The check-open flag mirrors whether any app is locked.
                if(lockedCount == 0) {
                    LockPreferences.getInstance(AppListActivity.this).setCheckOpen(false);
                }else{
                    LockPreferences.getInstance(AppListActivity.this).setCheckOpen(true);
                }
                allApps.addAll(apps);
                Logger.forTag("applist").warn("====allapps = %s" , allApps.toString());
                // A new adapter is created on every load, replacing the earlier one, and its
                // clicks route back to this activity.
                adapter = new AppLockListAdapter(AppListActivity.this,appStats, allApps);
                adapter.setClickListener(AppListActivity.this);
                recyclerView.setAdapter(adapter);
                hideLoading();
            }
        }
    }

    /**
     * With verify false, the typed answer is saved as the recovery answer. With verify true, it is
     * compared with the saved answer, and a mismatch finishes the activity. In verify mode the
     * back key is consumed and outside touches do not cancel, though the cancel button dismisses
     * in both modes.
     */
    public void showPasswordDialog(boolean verify) {
        View content = LayoutInflater.from(this).inflate(R.layout.applock_reset_password,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyleL);
        TextView title = content.findViewById(R.id.tv_recovery_question);
        title.setText(!verify?"Set your security question to recovery password":"Verify your security question to continue");
        TextView submit = content.findViewById(R.id.tv_submit);
        TextView cancel = content.findViewById(R.id.tv_cancel);
        final EditText editText = content.findViewById(R.id.edit_question_recovery);
        builder.setView(content);

        final AlertDialog dialog =builder.create();
        if (verify){
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
        }
        // Copied into a final local so the anonymous listener can read it.
        final boolean boolof = verify;
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = editText.getText().toString();
                // Empty input does nothing and keeps the dialog open.
                if (!TextUtils.isEmpty(input)){
                    if (boolof) {
                        if(input.equals(LockPreferences.getInstance(AppListActivity.this).getPasswordRecoveryAnswer())){
                            Toast.makeText(AppListActivity.this,"success",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(AppListActivity.this,"wrong",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }else{
                        LockPreferences.getInstance(AppListActivity.this).setPasswordRecoveryAnswer(input);
                        Toast.makeText(AppListActivity.this,"success",Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        DialogUtils.showDialog(dialog);
        DialogUtils.setDialogWidth(this,dialog);
    }
}
