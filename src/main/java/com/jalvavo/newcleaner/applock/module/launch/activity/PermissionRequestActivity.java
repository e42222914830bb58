/*
 * Takes the user through granting the draw-over-other-apps permission and then usage access, and
 * opens AppListActivity once both are granted. The steps list works as a stack whose last element
 * is the step on screen. onClick opens the Settings page for that step, showStep pushes steps the
 * user moves on to, and onBackPressed pops them. onStart checks both permissions again whenever
 * the screen becomes visible, which is how a return from Settings is handled. A clear-app-lock
 * extra makes finish close every foreground activity.
 */
package com.jalvavo.newcleaner.applock.module.launch.activity;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.AppLockHelper;
import com.jalvavo.newcleaner.applock.library.function.AccountUtil;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.base.PermissionCallback;
import com.jalvavo.newcleaner.applock.module.fingerprint.PermissionChecker;
import com.jalvavo.newcleaner.applock.module.launch.adapter.AnimationEndListener;
import com.jalvavo.newcleaner.applock.module.launch.receiver.HomeTabReceiver;
import com.jalvavo.newcleaner.applock.module.launch.title.TitleSwitcher;
import com.jalvavo.newcleaner.applock.module.launch.view.ProcessMonitor;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.utils.ClickGuard;

import java.util.LinkedList;

/**
 * Permission request activity.
 */
public class PermissionRequestActivity extends BaseApplockActivity implements View.OnClickListener
{
    /**
     * Boolean extra; when true, finish closes every activity listed by
     * AppLockHelper.getForegroundActivities.
     */
    public final static String EXTRA_CLEAR_APP_LOCK = "key_clearAppLock";
    private final static String ACTION_VIEW_NAME = "android.intent.action.VIEW";
    private final static String SETTINGS_PACKAGE = "com.android.settings";
    /**
     * Explicit usage-access component in the Settings app, tried before the generic usage-access
     * settings action.
     */
    private final static String USAGE_ACCESS_ACTIVITY = "com.android.settings.Settings$UsageAccessSettingsActivity";

    /**
     * Used only by requestAccountPermission; the Settings launches use the literal request codes 3
     * (usage) and 4 (overlay), which onActivityResult matches.
     */
    private final static int REQUEST_CODE_ACCOUNT = 100;

    /**
     * Stack of shown steps with the current one last; onClick and onBackPressed read getLast, and
     * showNextPermissionStep seeds the stack in initViews.
     */
    private LinkedList<PermissionStep> steps;
    private TitleSwitcher titleSwitcher;
    private View requestButton;
    /**
     * Set when a Settings page is opened and cleared at the end of the next onStart.
     */
    private boolean awaitingSettingsReturn;
    private boolean clearAppLock;
    private HomeTabReceiver homeReceiver;
    /**
     * Overlay guide created lazily in showUsageGuide and released in hideUsageGuide.
     */
    private ProcessMonitor usageAccessGuide;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissin_request);
        readClearAppLockExtra();
        initViews();
        // The receiver stays registered until onDestroy.
        registerHomeReceiver();
    }

    private void readClearAppLockExtra()
    {
        this.clearAppLock = getIntent().getBooleanExtra(EXTRA_CLEAR_APP_LOCK, false);
    }

    private void initViews()
    {
        requestButton = findViewById(R.id.permission_request_btn);
        requestButton.setOnClickListener(this);

        titleSwitcher = TitleSwitcher.create(findViewById(R.id.title_part));
        titleSwitcher.setAnimators(AnimatorInflater.loadAnimator(this, R.animator.fragment_slide_left_enter),
            AnimatorInflater.loadAnimator(this, R.animator.fragment_slide_left_exit),
            AnimatorInflater.loadAnimator(this, R.animator.fragment_slide_right_enter),
            AnimatorInflater.loadAnimator(this, R.animator.fragment_slide_right_exit));

        if (getBackView() != null)
        {
            getBackView().setTitleBackClickedListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }

        // Seeds the stack before onStart runs, since onStart reads it.
        showNextPermissionStep();
    }

    /**
     * Show next permission step which has not been granted.
     */
    private boolean showNextPermissionStep()
    {
        // Recreates the list, so earlier history is discarded and at most one step is kept.
        // Overlay is checked before usage; when both are granted the list stays empty and false is
        // returned.
        steps = new LinkedList<>();
        if (!PermissionChecker.canDrawOverlays(PermissionRequestActivity.this))
        {
            showWindowStep();
            steps.add(PermissionStep.WINDOW);
            return true;
        }
        else if (!PermissionChecker.hasUsageAccess(PermissionRequestActivity.this))
        {
            showUsageStep();
            steps.add(PermissionStep.USAGE);
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A relaunch with a new intent refreshes the clear flag; the step stack and the views are
        // kept.
        readClearAppLockExtra();
    }

    private void registerHomeReceiver()
    {
        homeReceiver = new HomeTabReceiver()
        {
            @Override
            public void onHomePressed()
            {
                hideUsageGuide();
            }
        };
        // The receiver gets ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, and its onHomePressed callback
        // removes the usage guide overlay.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check and reset keep a second call from unregistering twice; the guide is also
        // dismissed so its overlay does not outlive the activity.
        if (homeReceiver != null)
        {
            unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
        hideUsageGuide();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Every visible return, for example from the usage-access page, first removes the guide
        // overlay shown over Settings.
        hideUsageGuide();
        // Overlay is checked before usage access, as in showNextPermissionStep. Both titles appear
        // without animation, and the WINDOW case leaves the stack untouched.
        if (!PermissionChecker.canDrawOverlays(this))
        {
            showStep(PermissionStep.WINDOW, false);
        }
        else if (!PermissionChecker.hasUsageAccess(this))
        {
            // USAGE is pushed only if it is not already on top, so repeated returns from Settings,
            // or onActivityResult moving to the same step, never stack it twice; for example
            // [WINDOW] becomes [WINDOW, USAGE] and stays that way.
            if (steps.isEmpty() || steps.getLast() != PermissionStep.USAGE)
                steps.addLast(PermissionStep.USAGE);
            showStep(PermissionStep.USAGE, false);
        }
        else
        {
            // With both permissions granted the screen closes to the app list; this also covers
            // permissions granted before the screen opened.
            finishToAppList();
        }
        // Cleared after the checks, so isAwaitingSettingsReturn is true only between a tap and the
        // next start.
        awaitingSettingsReturn = false;
    }

    private void showAccountStep()
    {
        titleSwitcher.show(PermissionStep.ACCOUNT.getIconRes(), PermissionStep.ACCOUNT.getTitleRes(), PermissionStep.ACCOUNT.getDescRes());
    }

    private void showWindowStep()
    {
        titleSwitcher.show(PermissionStep.WINDOW.getIconRes(), PermissionStep.WINDOW.getTitleRes(), PermissionStep.WINDOW.getDescRes());
    }

    private void showUsageStep()
    {
        titleSwitcher.show(PermissionStep.USAGE.getIconRes(), PermissionStep.USAGE.getTitleRes(), PermissionStep.USAGE.getDescRes());
    }

    @Override
    public void onClick(View v)
    {
        // Taps for which ClickGuard.isFastClick() reports true are dropped before any Settings
        // page opens.
        if (ClickGuard.isFastClick())
            return;
        if (v.getId() == R.id.permission_request_btn)
        {
            // The top of the stack decides which Settings page opens. WINDOW needs API 23 and
            // USAGE needs API 21; on lower versions the tap does nothing.
            if (steps.getLast() == PermissionStep.WINDOW)
            {
                if (Build.VERSION.SDK_INT >= 23)
                {
                    openOverlaySettings();
                }
            }
            else if (steps.getLast() == PermissionStep.USAGE)
            {
                if (Build.VERSION.SDK_INT >= 21)
                {
                    openUsageSettings();
                }
            }
        }
    }

    private void requestAccountPermission()
    {
        requestPermission(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_ACCOUNT, new PermissionCallback()
        {
            @Override
            public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
            {
                // The logged type is "google account" only when the permission is granted and
                // AccountUtil finds an account; a denial or a missing account logs an empty type.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (AccountUtil.isAccountMissing(getBaseContext()))
                    {
                        UltraAnalytics.newEvent("first_security_email")
                            .put("type", "")
                            .send();
                    }
                    else
                    {
                        UltraAnalytics.newEvent("first_security_email")
                            .put("type", "google account")
                            .send();
                    }
                }
                else
                {
                    UltraAnalytics.newEvent("first_security_email")
                        .put("type", "")
                        .send();
                }

                // The permission is recorded as granted and the flow moves to WINDOW whatever the
                // user chose, so a denial does not block it.
                AppLockSettings.getInstance(PermissionRequestActivity.this).setAccountGranted(true);
                advanceToStep(PermissionStep.WINDOW, true);
            }
        });
    }

    /**
     * Mark this step is done, and show the next permission request step.
     */
    private void advanceToStep(PermissionStep step, boolean userRequested)
    {
        // Steps are compared by name; ACCOUNT matches neither branch, so advancing to it does
        // nothing.
        if (step.name().equals(PermissionStep.WINDOW.name()))
        {
            if (!PermissionChecker.canDrawOverlays(PermissionRequestActivity.this))
                showStep(PermissionStep.WINDOW, userRequested);
            else
                advanceToStep(PermissionStep.USAGE, userRequested);
        }
        else if (PermissionStep.USAGE.name().equals(step.name()))
        {
            if (PermissionChecker.hasUsageAccess(PermissionRequestActivity.this))
                finishToAppList();
            else
                showStep(PermissionStep.USAGE, userRequested);
        }
    }

    /**
     * A user-requested step is pushed onto the stack, unless it is already on top, and animated
     * in three stages: the button fades out over 500 ms, the title switches, and the button
     * fades back in after 600 ms.
     * Otherwise the title is shown at once and the stack is left untouched.
     */
    private void showStep(final PermissionStep step, boolean userRequested)
    {
        if (userRequested && (steps.isEmpty() || steps.getLast() != step))
            steps.addLast(step);
        if (userRequested)
            fadeOutButton(new AnimationEndListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Runs after the 500 ms fade-out ends; with the 600 ms delay and the 500 ms
                    // fade-in, the button is fully visible again about 1600 ms after the step
                    // begins.
                    titleSwitcher.switchTo(step.getIconRes(), step.getTitleRes(), step.getDescRes(), false);
                    fadeInButton();
                }
            });
        else
            titleSwitcher.show(step.getIconRes(), step.getTitleRes(), step.getDescRes());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void openOverlaySettings()
    {
        // Both flags are set before Settings opens; onStart clears awaitingSettingsReturn when the
        // user comes back.
        awaitingSettingsReturn = true;
        AppLockSettings.getInstance(this).setJumpToSettingFlag(true);
        startOverlayPermissionIntent();
        PermissionChecker.requestAppOpsPermission(this, AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, PermissionRequestActivity.class);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void openUsageSettings()
    {
        awaitingSettingsReturn = true;
        AppLockSettings.getInstance(this).setJumpToSettingFlag(true);
        startUsageAccessIntent();
        PermissionChecker.requestAppOpsPermission(this, AppOpsManager.OPSTR_GET_USAGE_STATS, PermissionRequestActivity.class);
    }

    private void fadeOutButton(final Animation.AnimationListener listener)
    {
        // Runs alpha from 1 to 0 over 500 ms. fillAfter holds the button at 0 until fadeInButton
        // starts a new animation, and the listener drives the title switch.
        AlphaAnimation fadeIn = new AlphaAnimation(1, 0);
        fadeIn.setDuration(500);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(listener);
        requestButton.startAnimation(fadeIn);
    }

    private void fadeInButton()
    {
        // Posted through the button's handler with a 600 ms delay, so the new title shows before
        // the button fades from 0 to 1 over 500 ms.
        requestButton.getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(500);
                fadeIn.setFillAfter(true);
                requestButton.startAnimation(fadeIn);
            }
        }, 600);
    }

    private void startOverlayPermissionIntent()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            // The package: URI opens the overlay page for this app; request code 4 routes the
            // result to onActivityResult.
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Public so other code can ask whether a Settings page has been opened since the last onStart.
     */
    public boolean isAwaitingSettingsReturn()
    {
        return awaitingSettingsReturn;
    }

    /**
     * Report the permission result once.
     */
    private void reportPermissionResult(boolean userClickedPermitted)
    {
        // The seen flag limits the first_permission_get event to a single report; later results
        // are not logged while the flag stays set.
        if (!AppLockSettings.getInstance(getBaseContext()).isPermissionSeen())
        {
            UltraAnalytics.newEvent("first_permission_get")
                .put("status", userClickedPermitted ? "yes" : "no")
                .send();
            AppLockSettings.getInstance(this).setPermissionSeen(true);
        }
    }

    private void startUsageAccessIntent()
    {
        try
        {
            // The action given to the constructor is replaced by setAction before launch, and the
            // component names the usage-access activity of the Settings app directly.
            Intent usageIntent = new Intent("/");
            ComponentName cn = new ComponentName(SETTINGS_PACKAGE, USAGE_ACCESS_ACTIVITY);
            usageIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            usageIntent.setComponent(cn);
            usageIntent.setAction(ACTION_VIEW_NAME);
            startActivityForResult(usageIntent, 3);
            overridePendingTransition(0, 0);
            // The guide overlay is shown only on this explicit path, after Settings has started;
            // it is removed in onStart or when Home is pressed.
            showUsageGuide();
        }
        catch (Exception e)
        {
            // If the explicit component cannot be started, the generic usage-access action is
            // tried with the same request code; a second failure is swallowed and nothing opens.
            e.printStackTrace();
            try
            {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), 3);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    private void finishToAppList()
    {
        // Stores the account email as the recovery email before leaving.
        AppLockSettings.getInstance(getBaseContext()).setRecoveryEmail(AccountUtil.getAccountEmail(getBaseContext()));

        String hypePackage = getIntent().getStringExtra("activity_hype_pkg_name");
        Intent intent = new Intent(this, AppListActivity.class);

        if (!TextUtils.isEmpty(hypePackage))
            intent.putExtra("activity_hype_pkg_name", hypePackage);

        // Marks the lock as open, the counterpart of LaunchActivity setting it to false before
        // starting this screen.
        LockPreferences.getInstance(getBaseContext()).setOpen(true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 only reports whether usage access was granted; the step change for that case
        // comes from onStart.
        if (requestCode == 3)
        {
            if (AppLockHelper.hasUsageAccess(getBaseContext()))
                reportPermissionResult(true);
            else
                reportPermissionResult(false);
        }
        else if (requestCode == 4)
        {
            // After the overlay page, the animated switch to USAGE happens only if overlay is now
            // granted and usage access is still missing; otherwise onStart decides.
            if (PermissionChecker.canDrawOverlays(this) && !PermissionChecker.hasUsageAccess(this))
                advanceToStep(PermissionStep.USAGE, true);
        }
    }

    @Override
    public void finish()
    {
        // Other PermissionRequestActivity instances are closed through finishActivity, which calls
        // the base finish and so does not re-enter this loop.
        if (clearAppLock)
        {
            for (Activity ac : AppLockHelper.getForegroundActivities())
            {
                if (ac instanceof PermissionRequestActivity)
                    ((PermissionRequestActivity) ac).finishActivity();
                else
                    ac.finish();
            }
        }
        else
        {
            finishActivity();
        }
    }

    public void finishActivity()
    {
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back pops the current step and switches to the previous one with the reverse flag, so
        // [WINDOW, USAGE] becomes [WINDOW]; with one step or none, the default Back handling
        // applies.
        if (steps != null && steps.size() > 1)
        {
            steps.removeLast();
            PermissionStep step = steps.getLast();
            titleSwitcher.switchTo(step.getIconRes(), step.getTitleRes(), step.getDescRes(), true);
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void showUsageGuide() throws Exception
    {
        // Created lazily with the application context; show is skipped while the guide is already
        // showing, so repeated calls do not show it twice.
        if (usageAccessGuide == null)
            usageAccessGuide = new ProcessMonitor(getApplicationContext());

        if (!usageAccessGuide.isShowing())
            usageAccessGuide.show();
    }

    private void hideUsageGuide()
    {
        if (usageAccessGuide != null)
        {
            // Dropping the reference after dismiss makes the next showUsageGuide build a new
            // instance; calling this with no guide does nothing.
            usageAccessGuide.dismiss();
            usageAccessGuide = null;
        }
    }

    /**
     * Each step carries the icon, title and description resources passed to TitleSwitcher; all
     * three steps share the same title string.
     */
    private enum PermissionStep
    {
        ACCOUNT(R.drawable.ic_permissions_required_account, R.string.access_required, R.string.permission_request_account_desc),

        WINDOW(R.drawable.permission_request_window, R.string.access_required, R.string.permission_request_window_desc),

        USAGE(R.drawable.ic_permissions_required_ussage, R.string.access_required, R.string.permission_request_usage_desc);

        @DrawableRes
        private int iconRes;
        @StringRes
        private int titleRes;
        @StringRes
        private int descRes;

        PermissionStep(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int descRes)
        {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descRes = descRes;
        }

        @Nullable
        public static PermissionStep fromOrdinal(int ordinal)
        {
            // Indexes values() in declaration order, so 1 gives WINDOW, while negative values or
            // values of 3 and above give null.
            if (ordinal < 0 || ordinal >= PermissionStep.values().length)
                return null;
            else
                return PermissionStep.values()[ordinal];
        }

        /**
         * Get the icon resource.
         */
        @DrawableRes
        public int getIconRes()
        {
            return iconRes;
        }

        /**
         * Get the text resource for title.
         */
        @StringRes
        public int getTitleRes()
        {
            return titleRes;
        }

        /**
         * Get the text resource for description.
         */
        @StringRes
        public int getDescRes()
        {
            return descRes;
        }
    }

}
