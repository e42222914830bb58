/*
 * Gates entry to the app-lock screens behind the lock the user has already set. onCreate sets up
 * the lock services and registers on the EventBus. If neither a pattern nor a PIN is stored, it
 * forwards to RecommendGuideActivity; otherwise it builds a pattern or number-pad view inside
 * unlockPart. Each onStart rebuilds the fingerprint helper and shows either the fingerprint tip or
 * the lock view, and onResume and onPause start and stop verification. Every successful unlock
 * ends in onUnlockSuccess, which opens the permission screen or the app list, passes on the
 * activity_hype_pkg_name extra when present, and finishes this activity.
 */
package com.jalvavo.newcleaner.applock.module.launch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintCallback;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintChecker;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintHelperFactory;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintHelper;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.event.LockEvent;
import com.jalvavo.newcleaner.applock.module.fingerprint.PermissionChecker;
import com.jalvavo.newcleaner.applock.module.launch.adapter.AnimationEndListener;
import com.jalvavo.newcleaner.applock.module.launch.view.PatternLockView;
import com.jalvavo.newcleaner.applock.module.launch.view.NumberLockView;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.PswHandledListener;
import com.jalvavo.newcleaner.applock.module.lock.core.LockManager;
import com.jalvavo.newcleaner.applock.module.setting.activity.ForgetPassWordActivity;
import com.jalvavo.newcleaner.applock.module.view.FingerprintTipView;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;
import com.jalvavo.newcleaner.applock.utils.ClickGuard;
import com.jalvavo.newcleaner.util.PreferenceHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Security checkpoint activity: the user unlocks with PIN, pattern or fingerprint
 * before entering the AppLock screens.
 */
public class LaunchActivity extends BaseApplockActivity
{
    /**
     * Only one of patternView and numberView is created, chosen by the unlock type in setupUnlock,
     * so the other stays null for the life of the instance.
     */
    private PatternLockView patternView;
    private NumberLockView numberView;

    /**
     * Assigned in setupUnlock, or in setupFingerprint if it is still null there; it is shown in
     * place of unlockPart while fingerprint is supported.
     */
    private FingerprintTipView fingerprintTipView;
    /**
     * Replaced by a new instance on every onStart; onResume and onPause use it only when
     * isFingerprintReady holds.
     */
    private FingerprintHelper fingerprintHelper;
    private View rootView;
    private ViewGroup unlockPart;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // These initializations run before hasNoLockSet and the lock views query PasswordManager
        // and the lock settings.
        AppLockInitializer.init(getApplicationContext());
        //register event bus
        EventBus.getDefault().register(this);
        //init password manager
        PasswordManager.getInstance(this);
        LockManager.getInstance(getApplicationContext()).init(getBaseContext());
        setContentView(R.layout.activity_applock_launch);
        initBaseViews();
        // Writes false under this key on every creation, whichever branch follows.
        PreferenceHelper.put("tools_has_red_point_applock", false);

        // With no pattern and no PIN there is nothing to verify, so the user goes to
        // RecommendGuideActivity and no lock view is built.
        if (hasNoLockSet())
        {
            startRecommendGuide();
        }
        else
        {
            setupUnlock();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the reset-email item keeps this activity open; home and forget-password both finish
        // it, and every case still returns the superclass result.
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_forget_password:
                SplashSetProtectInfoActivity.start(this);
                finish();
                break;
            case R.id.action_reset_email:
                startActivity(new Intent(this, ForgetPassWordActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The forget-password menu is inflated for any stored answer other than the string "-1";
        // returning true keeps the menu even when nothing was inflated.
        String answer = LockPreferences.getInstance(this).getPasswordRecoveryAnswer();
        if (!answer.equals("-1"))
            getMenuInflater().inflate(R.menu.forget_password, menu);
        return true;
    }

    private boolean hasNoLockSet()
    {
        // True only when both checks fail; a pattern or a PIN alone is enough to show the lock.
        return !PasswordManager.getInstance(this).bHavePatternPwd()
            && !PasswordManager.getInstance(this).isHavePinPwd();
    }

    private void startRecommendGuide()
    {
        // The extra is copied only when it is non-empty; startAppList and startPermissionRequest
        // forward it the same way, so the value reaches whichever screen follows.
        String hypePackage = getIntent().getStringExtra("activity_hype_pkg_name");
        Intent guideIntent = new Intent(this, RecommendGuideActivity.class);

        if (!TextUtils.isEmpty(hypePackage))
            guideIntent.putExtra("activity_hype_pkg_name", hypePackage);

        startActivity(guideIntent);
        // Finishing takes this screen off the back stack, so Back from the next screen does not
        // return to the lock.
        finish();
    }

    private void startAppList()
    {
        Intent intent = new Intent(this, AppListActivity.class);
        String hypePackage = getIntent().getStringExtra("activity_hype_pkg_name");

        if (!TextUtils.isEmpty(hypePackage))
            intent.putExtra("activity_hype_pkg_name", hypePackage);

        startActivity(intent);
        finish();
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // Unlock view create.

    private void setupUnlock()
    {
        unlockPart = (FrameLayout) findViewById(R.id.unlock_part);
        fingerprintTipView = (FingerprintTipView) findViewById(R.id.finger_print_tip_wrapper);
        rootView = findViewById(R.id.root_view);

        // A value of 2 selects the pattern view; any other value falls back to the number pad.
        int unlockType = AppLockSettings.getInstance(this).getUnlockType();

        if (unlockType == 2)
        {
            setupPatternUnlock();
        }
        else
        {
            setupNumberUnlock();
        }
    }

    private void setupPatternUnlock()
    {
        patternView = new PatternLockView(this);
        patternView.setOnPatternListener(new PatternLockView.SimplePatternListener()
        {
            @Override
            public void onPatternCompleted(boolean match)
            {
                // A failed match is ignored here; a match plays the exit animation, and the screen
                // changes only after the animation ends.
                if (match)
                    patternView.animateOut(new AnimationEndListener()
                    {
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            onUnlockSuccess();
                        }
                    });
            }
        });

        unlockPart.addView(patternView);
        // Stealth mode comes from the stored setting once the view is attached;
        // StealthToggleListener flips it later.
        boolean inStealthMode = AppLockSettings.getInstance(getApplicationContext()).isStealthMode();
        patternView.setInStealthMode(inStealthMode);
    }

    private void setupNumberUnlock()
    {
        numberView = new NumberLockView(LaunchActivity.this);
        numberView.setOnPswHandledListener(new PswHandledListener()
        {
            @Override
            public void onPswHandled(boolean success)
            {
                // Mirrors the pattern branch: on success numberView animates out and
                // onUnlockSuccess runs from the animation-end callback, while a failure does
                // nothing here.
                if (success)
                    numberView.animateOut(new AnimationEndListener()
                    {
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            onUnlockSuccess();
                        }
                    });
            }
        });

        unlockPart.addView(numberView);
        // The shuffled-keyboard setting is read from AppLockSettings; KeyboardToggleListener flips
        // it and stores it.
        boolean ifDisorganizedMode = AppLockSettings.getInstance(getApplicationContext()).isRandomKeyboard();
        numberView.setDisorganizeMode(ifDisorganizedMode);
    }

    private void onUnlockSuccess()
    {
        // Shared by the pattern, number and fingerprint paths. Missing permissions lead to
        // PermissionRequestActivity, otherwise the user goes straight to AppListActivity, and both
        // paths finish this activity.
        if (!PermissionChecker.hasPermission(this))
            startPermissionRequest();
        else
            startAppList();

        // Called after startActivity, so the move into the next screen plays no transition
        // animation.
        overridePendingTransition(0, 0);
    }

    private boolean isFirstLaunchNeeded()
    {
        // True only when protection is on, setup is complete, permissions have not been requested
        // and the app list has not been shown yet.
        return AppLockSettings.getInstance(this).isProtectionEnabled()
            && AppLockSettings.getInstance(getBaseContext()).isSetupComplete()
            && !AppLockSettings.getInstance(getBaseContext()).isPermissionRequested()
            && !AppLockSettings.getInstance(getApplicationContext()).isAppListShown();
    }

    private void startPermissionRequest()
    {
        Intent intent = new Intent(this, PermissionRequestActivity.class);
        String hypePackage = getIntent().getStringExtra("activity_hype_pkg_name");

        if (!TextUtils.isEmpty(hypePackage))
            intent.putExtra("activity_hype_pkg_name", hypePackage);

        // Marks the lock as not open before handing over; PermissionRequestActivity sets it back
        // to true when it finishes to the app list.
        LockPreferences.getInstance(this).setOpen(false);
        startActivity(intent);
        finish();
    }

    /**
     * Delivered on the main thread while the activity is registered, that is from onCreate to
     * onDestroy; a LockEvent of type 1 closes this screen and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setPasswordSuccess(LockEvent loc)
    {
        if (loc.getType() == 1)
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering to this instance
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // Fingerprint part.

    private void setupFingerprint()
    {
        // The tip view is assigned only in setupUnlock, so it is looked up here when that branch
        // did not run.
        if (fingerprintTipView == null)
            fingerprintTipView = (FingerprintTipView) findViewById(R.id.finger_print_tip_wrapper);

        fingerprintTipView.resetState();
        // Support is checked on every start, so the screen switches between the tip and the lock
        // view if fingerprint availability changed while the activity was stopped.
        boolean isFpEnabled = FingerprintChecker.isSupported(this);
        updateViewVisibility(isFpEnabled);

        if (isFpEnabled)
        {
            fingerprintTipView.getTipTextView().setText(getResources().getString(R.string.setting_enable_fingerprint_new));

            // A new helper replaces the previous one on each start; onResume, which follows
            // onStart, starts verification with it.
            fingerprintHelper = FingerprintHelperFactory.create(getApplicationContext(), new FingerprintCallback()
            {
                // Each callback has its own flag, so the fallback below happens at most once per
                // onStart.
                private boolean handled;

                @Override
                public void onSuccess()
                {
                    fingerprintTipView.playUnlockAnimation(new AnimationEndListener()
                    {
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            onUnlockSuccess();
                        }
                    });
                }

                @Override
                public void onError(CharSequence msg, int errCode)
                {
                    // Codes -100 and 0 switch to the PIN or pattern view; any other code keeps the
                    // fingerprint tip and only shows its failure state.
                    if (errCode == -100 || errCode == 0)
                    {
                        // Fall back to the PIN or pattern view only once.
                        if (!handled)
                        {
                            fingerprintTipView.clearAnimation();
                            showUnlockView();
                            handled = true;
                        }
                    }
                    else
                    {
                        fingerprintTipView.showFailure(true);
                    }

                    ClickGuard.delay(200);
                }
            });

            fingerprintTipView.showTip();
            // Type 1 in LockPreferences means the number pad. Only numberView is told that the tip
            // is showing; the pattern view gets no matching call.
            boolean isNumberLockType = LockPreferences.getInstance(this).getUnlockType() == 1;

            if (isNumberLockType)
                numberView.onFingerprintShown();
        }
        else
        {
            // Without fingerprint support, updateViewVisibility(false) has already made the lock
            // view visible, and hideUnlockView only notifies that view.
            hideUnlockView();
        }
    }

    private void setupFingerprintTipText()
    {
        // Labels the tip with the PIN or the pattern string according to the unlock type; tapping
        // the label switches to the lock view.
        fingerprintTipView.getTipTextView().setText(getApplicationContext().getResources()
            .getString(LockPreferences.getInstance(this).getUnlockType() == 1 ? R.string.use_pin : R.string.use_pattern));

        fingerprintTipView.getTipTextView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showUnlockView();
            }
        });
    }

    private void updateViewVisibility(boolean isFpEnabled)
    {
        // Exactly one of the two is visible: the fingerprint tip when it is enabled, the unlock
        // part otherwise.
        fingerprintTipView.setVisibility(isFpEnabled ? View.VISIBLE : View.GONE);
        unlockPart.setVisibility(!isFpEnabled ? View.VISIBLE : View.GONE);
    }

    protected void restoreUnlockView()
    {
        showUnlockView();
    }

    private void showUnlockView()
    {
        fingerprintTipView.clearAnimation();
        updateViewVisibility(false);
        // Type 1 sends the switch notice to numberView, and any other type sends it to
        // patternView.
        boolean isNumberLockType = LockPreferences.getInstance(this).getUnlockType() == 1;

        if (isNumberLockType)
            numberView.onSwitchedFromFingerprint();
        else
            patternView.onSwitchedFromFingerprint();
    }

    private void hideUnlockView()
    {
        // Despite the name, nothing is hidden here; the active lock view is only told it is shown
        // without a fingerprint option.
        boolean isNumberLockType = LockPreferences.getInstance(this).getUnlockType() == 1;

        if (isNumberLockType)
            numberView.onShownWithoutFingerprint();
        else
            patternView.onShownWithoutFingerprint();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Verification stops when the activity leaves the foreground and restarts in onResume.
        if (isFingerprintReady())
            fingerprintHelper.stopVerify();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (isFingerprintReady())
            fingerprintHelper.startVerify(this);
    }

    private boolean isFingerprintReady()
    {
        // Null until setupFingerprint creates a helper, which it does only when fingerprint is
        // supported.
        return fingerprintHelper != null && FingerprintChecker.isSupported(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Running the setup in onStart checks fingerprint support again and rebuilds the helper
        // each time the screen becomes visible.
        setupFingerprint();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // View Event handle.

    class KeyboardToggleListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Reads the current state from the view, applies the opposite, stores it and logs the
            // new state; for example, off becomes on and the event carries status "on".
            boolean isOn = numberView.getDisorganizeMode();
            numberView.setDisorganizeMode(!isOn);
            AppLockSettings.getInstance(getApplicationContext()).setRandomKeyboard(!isOn);

            UltraAnalytics.newEvent("unlock_random_keyboard")
                .put("status", !isOn ? "on" : "off")
                .send();
        }
    }

    class StealthToggleListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Same toggle for stealth mode: the inverse of the view's state is applied, stored and
            // logged as "on" or "off".
            boolean isOn = patternView.isInStealthMode();
            patternView.setInStealthMode(!isOn);
            AppLockSettings.getInstance(getApplicationContext()).setStealthMode(!isOn);

            UltraAnalytics.newEvent("unlock_invisible_pattern")
                .put("status", !isOn ? "on" : "off")
                .send();
        }
    }
}// end of class.
