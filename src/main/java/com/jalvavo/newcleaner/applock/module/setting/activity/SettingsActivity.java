/*
 * Shows the app-lock settings screen and keeps each row in step with values stored through
 * AppLockSettings and LockPreferences. Lifecycle callbacks read those stores into switches and
 * labels. A single click handler routes each row to a toggle, a dialog or a reset screen, writes
 * the new value back, logs an analytics event and redraws the affected switch. The master enable
 * flag gates the rest: disableSettings and enableSettings flip clickability, switch tints and text
 * colours of the dependent rows together. Fingerprint enabling goes through enrollment, a verify
 * dialog or a direct switch, and a boolean field carries state across a trip to system settings.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.library.fingerprint.FingerprintChecker;
import com.jalvavo.newcleaner.applock.library.function.AccountUtil;
import com.jalvavo.newcleaner.applock.library.lock.mode.LockMode;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.fingerprint.FingerprintDialogs;
import com.jalvavo.newcleaner.applock.module.fingerprint.FingerprintVerifyDialog;
import com.jalvavo.newcleaner.applock.module.setting.activity.view.ChangePasswordPopup;
import com.jalvavo.newcleaner.applock.module.setting.activity.view.LockModeListener;
import com.jalvavo.newcleaner.applock.module.setting.activity.view.RelockModeDialog;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;
import com.jalvavo.newcleaner.applock.utils.ClickGuard;

/**
 * The activity is its own click listener, so one onClick dispatches by view id for every row
 * registered in initListeners and updateFingerprint.
 */
public class SettingsActivity extends BaseApplockActivity implements View.OnClickListener {

    /**
     * Boolean extra key, put as true on the intents built by startResetPattern and startResetPin.
     */
    public static final String EXTRA_TO_CREATE_FROM_SETTING = "to_create_from_setting";
    private TextView enableApplockText;
    private SwitchCompat enableApplockSwitch;

    /**
     * Row titles and value labels. setDisabledTextColors and setEnabledTextColors recolour them as
     * a group, so a new row's text views need adding to both.
     */
    private TextView relockModeText, passwordModeText, emailModeText, changePasswordTitle, fingerprintTitle, relockTitle, emailTitle, vibrationTitle, showNewsDesc, securePartTitle, showNewsTitle;
    private SwitchCompat fingerprintSwitch, securePartSwitch, vibrationSwitch, showNewsSwitch;
    /**
     * Row containers whose clickability disableSettings and enableSettings toggle.
     * enableApplockLayout is left out of both, so the master row stays usable while the lock is
     * off.
     */
    private RelativeLayout enableApplockLayout, emailLayout, changePasswordLayout, showNewsLayout, fingerprintLayout, securePartLayout, vibrationLayout;
    private ImageView fingerprintLine, emailLine, showNewsLine;
    private FrameLayout relockLayout;
    private ScrollView scrollView;

    // set when the user is sent to the system settings to enroll a fingerprint
    private boolean openedSystemSettings;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_setting);
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A lock type of 2 shows the pattern label and any other value shows the PIN label. This
        // is re-read on every resume, so the label follows whatever is stored when the screen
        // returns to the front.
        if (AppLockSettings.getInstance(this).getLockType() == 2) {
            passwordModeText.setText(R.string.password_setting_pattern_title);
        } else {
            passwordModeText.setText(R.string.password_setting_pin_title);
        }

        if (TextUtils.isEmpty(AppLockSettings.getInstance(this).getSecurityEmail())) {
            emailModeText.setText(getResources().getString(R.string.reset_pwd_if_u_forget));
        } else {
            emailModeText.setText(getResources().getString(R.string.reset_pwd_if_u_forget));
        }

        // The reset-email row appears when a security email is stored or, failing that, when an
        // account is logged in. With neither, both the row and its divider are removed from
        // layout.
        if (!TextUtils.isEmpty(AppLockSettings.getInstance(this).getSecurityEmail())) {  //如果已设置或登录帐号，则显示重置密码或修改Email布局
            emailLayout.setVisibility(View.VISIBLE);
            emailLine.setVisibility(View.VISIBLE);
        } else if (AccountUtil.isLoggedIn(getApplicationContext())) {
            emailLayout.setVisibility(View.VISIBLE);
            emailLine.setVisibility(View.VISIBLE);
        } else {
            emailLayout.setVisibility(View.GONE);
            emailLine.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        enableApplockLayout = (RelativeLayout) findViewById(R.id.rl_enableApplock);
        enableApplockText = (TextView) findViewById(R.id.tv_enableApplock);
        enableApplockSwitch = (SwitchCompat) findViewById(R.id.switchCompat);
        fingerprintLine = (ImageView) findViewById(R.id.iv_settingLine1);
        emailLine = (ImageView) findViewById(R.id.setting_line_below_resetmaill);

        scrollView = (ScrollView) findViewById(R.id.settting_sv);

        relockModeText = (TextView) findViewById(R.id.relock_app_mode_tv);
        // The stored relock time is matched against the time array, and the label comes from the
        // value array at the same index. The bounds check keeps the layout's default text when
        // nothing matches: with three entries and no match the index is 3, 3 < 3 fails and no text
        // is set.
        String[] relockModes = getResources().getStringArray(R.array.lock_screen_mode_value);
        int relockModeIndex = getRelockModeIndex();
        if (relockModeIndex < relockModes.length) {
            relockModeText.setText(relockModes[relockModeIndex]);
        }

        changePasswordLayout = (RelativeLayout) findViewById(R.id.setting_change_password_rl); //更改密码
        emailLayout = (RelativeLayout) findViewById(R.id.rl_email);                          //重设密码
        fingerprintLayout = (RelativeLayout) findViewById(R.id.rl_fingerprint);                    //指纹
        securePartLayout = (RelativeLayout) findViewById(R.id.rl_secure_part_mode);               //随机键盘or隐藏模式
        relockLayout = (FrameLayout) findViewById(R.id.relock_app_wrapper);                       //应用锁定模式
        vibrationLayout = (RelativeLayout) findViewById(R.id.rl_vibration_feedback);             //振动

        passwordModeText = (TextView) findViewById(R.id.setting_chpwd_mode_tv);                   //修改模式文本
        emailModeText = (TextView) findViewById(R.id.tv_emailMode);                            //修改Email文本
        fingerprintSwitch = (SwitchCompat) findViewById(R.id.sc_fingerprint);

        // Without fingerprint support the row and its divider are hidden once, at creation;
        // support is not rechecked on later starts.
        if (!FingerprintChecker.isSupported(this)) {
            findViewById(R.id.rl_fingerprint).setVisibility(View.GONE);
            fingerprintLine.setVisibility(View.GONE);
        }

        securePartTitle = (TextView) findViewById(R.id.tv_secure_part_title);  //随机键盘or隐藏模式
        securePartSwitch = (SwitchCompat) findViewById(R.id.sc_secure_part_mode);
        vibrationSwitch = (SwitchCompat) findViewById(R.id.sc_vibration_feedback);

        // The switch gets both this click listener and the checked-change listener below. Only the
        // click path, through toggleAppLock in onClick, writes the stored enable flag.
        enableApplockSwitch.setOnClickListener(this);

        // Fires whenever the checked state actually changes, including from setChecked in
        // updateAppLockSwitch, so programmatic updates also recolour the track and enable or
        // disable the dependent rows. It changes only the UI, never storage.
        enableApplockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableApplockSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0x9a, 0xe9, 0xe1)));
                    enableApplockText.setText(R.string.On);
                    enableSettings();
                    updateVibration();
                    updateFingerprint();
                    updateSecurePart();
                } else {
                    enableApplockSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0xaf, 0xaf, 0xaf)));
                    enableApplockText.setText(R.string.Off);
                    disableSettings();
                }
            }
        });

        changePasswordTitle = (TextView) findViewById(R.id.setting_chpwd_title_tv);
        fingerprintTitle = (TextView) findViewById(R.id.setting_lock_finger);
        relockTitle = (TextView) findViewById(R.id.relock_app_tv);
        emailTitle = (TextView) findViewById(R.id.tv_emailTitle);
        vibrationTitle = (TextView) findViewById(R.id.vibration_feedback_title);
        showNewsDesc = (TextView) findViewById(R.id.tv_source_shownews_des);

        showNewsTitle = (TextView) findViewById(R.id.tv_secure_shownews_title);
        showNewsSwitch = (SwitchCompat) findViewById(R.id.sc_secure_shownews_mode);
        showNewsLayout = (RelativeLayout) findViewById(R.id.rl_secure_shownews_rl);
        showNewsLine = (ImageView) findViewById(R.id.rl_secure_shownews_rl_tl);


    }


    private void initListeners() {
        enableApplockLayout.setOnClickListener(this);

        // The relock, secure-part and vibration rows are looked up again by id here; they are the
        // same views held in relockLayout, securePartLayout and vibrationLayout.
        findViewById(R.id.relock_app_wrapper).setOnClickListener(this);
        findViewById(R.id.rl_secure_part_mode).setOnClickListener(this);
        findViewById(R.id.rl_vibration_feedback).setOnClickListener(this);

        changePasswordLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        showNewsLayout.setOnClickListener(this);

        // setOnClickListener makes a view clickable, so this must come after the registrations
        // above: when the lock is off, its disableSettings pass is what turns those rows back off.
        updateAppLockSwitch();
        updateVibration();
    }

    @Override
    protected void onStart() {
        // Refreshes every switch from storage each time the screen becomes visible, including
        // after a return from system settings or a reset screen. updateAppLockSwitch runs last
        // because the earlier calls apply enabled tints, and updateFingerprint can make the
        // fingerprint row clickable again; its enable or disable pass then sets the final look and
        // clickability.
        super.onStart();
        updateFingerprint();
        updateSecurePart();
        updateShowNews();
        updateAppLockSwitch();

        UltraAnalytics.logEvent("setting_show");
    }

    /**
     * Picks the fingerprint row's click behaviour and switch state. With support, the switch is on
     * only when FingerprintChecker.isAvailable and the stored flag are both true. Without support,
     * a click shows a toast unless ClickGuard.isFastClick(1500) flags it.
     */
    private void updateFingerprint() {
        if (FingerprintChecker.isSupported(this)) {
            findViewById(R.id.rl_fingerprint).setOnClickListener(this);

            if (FingerprintChecker.isAvailable(this) && AppLockSettings.getInstance(this).isFingerprintEnabled()) {
                fingerprintSwitch.setChecked(true);
                // After a return from system settings, an available and enabled fingerprint is
                // logged as turned on. openSystemSettings stored the enabled flag before leaving,
                // so this is where that outcome gets reported.
                if (openedSystemSettings) {
                    UltraAnalytics.newEvent("settings_fingerprint")
                            .addParam("status", "on").send();
                }
            } else {
                fingerprintSwitch.setChecked(false);
            }
        } else {
            findViewById(R.id.rl_fingerprint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickGuard.isFastClick(1500)) {
                        Toast.makeText(SettingsActivity.this, R.string.toast_not_support_fingerprint, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Cleared on every call, so the 'on' event is sent at most on the first refresh after the
        // trip to system settings.
        openedSystemSettings = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_enableApplock) {
            toggleAppLock();
            // toggleAppLock already called updateAppLockSwitch, so isChecked here reflects the new
            // stored value; the update calls that follow reload the dependent switches from
            // storage and retint them.
            if (enableApplockSwitch.isChecked()) {
                enableApplockText.setText(R.string.On);
                enableSettings();
                updateVibration();
                updateFingerprint();
                updateSecurePart();
            } else {
                enableApplockText.setText(R.string.Off);
                disableSettings();
            }

        } else if (v.getId() == R.id.relock_app_wrapper) {

            RelockModeDialog relockDialog = new RelockModeDialog(SettingsActivity.this);
            // Preselects the option that matches the stored time, read fresh from preferences
            // rather than from the label.
            relockDialog.setSelectedIndex(getRelockModeIndex());
            relockDialog.setListener(new LockModeListener() {
                @Override
                public void onModeSelected(int position, String mode) {
                    // The chosen position indexes lock_screen_mode_time, lock_screen_mode_value
                    // and LockMode.values(). All three must keep the same order and at least as
                    // many entries as the dialog offers; position 1, for example, stores the
                    // second time, shows the second label and logs the second LockMode's event
                    // value.
                    LockPreferences.getInstance(getApplicationContext()).setRelockTime(getResources().getIntArray(R.array.lock_screen_mode_time)[position]);
                    relockModeText.setText(getResources().getStringArray(R.array.lock_screen_mode_value)[position]);

                    UltraAnalytics.newEvent("lock_mode_click")
                            .addParam(LockMode.getEventKey(), LockMode.values()[position].getEventValue()).send();
                }
            });
            relockDialog.show();
        } else if (v.getId() == R.id.rl_fingerprint) {
            // toggleFingerprint can finish later through a dialog callback, so the switch may
            // still show its old state when this returns.
            toggleFingerprint();
        } else if (v.getId() == R.id.setting_change_password_rl) {//修改密码
            // The popup is given this activity's handler and the password type from
            // AppLockInitializer.
            showChangePasswordPopup();
        } else if (v.getId() == R.id.rl_email) {
            showSecurityEmailDialog();
        } else if (v.getId() == R.id.rl_secure_part_mode) {
            // With a pattern lock, the row flips the pattern-invisible flag. Otherwise it flips the
            // random-keyboard flag. updateSecurePart must use the same condition for the title and
            // the switch.
            if (AppLockSettings.getInstance(this).isPatternLock()) {
                boolean isPatternInvisible = AppLockSettings.getInstance(this).isPatternInvisible();
                AppLockSettings.getInstance(this).setPatternInvisible(!isPatternInvisible);

                UltraAnalytics.newEvent("settings_invisible_pattern")
                        .addParam("status", !isPatternInvisible ? "on" : "off").send();
            } else {
                boolean isUseRandomKeyboard = !AppLockSettings.getInstance(this).isRandomKeyboard();
                AppLockSettings.getInstance(this).setRandomKeyboard(isUseRandomKeyboard);

                UltraAnalytics.newEvent("settings_random_keyboard")
                        .addParam("status", isUseRandomKeyboard ? "on" : "off").send();
            }
            // Redraws title, switch and tint from storage, so the row shows the flag that was just
            // written.
            updateSecurePart();
        } else if (v.getId() == R.id.rl_vibration_feedback) {
            // The new value is computed once as the inverse of the stored one and written.
            // updateVibration then reads it back for the switch, and the same value goes into the
            // event.
            boolean isVibrationFeedback = !AppLockSettings.getInstance(this).isVibrationFeedback();
            AppLockSettings.getInstance(this).setVibrationFeedback(isVibrationFeedback);
            updateVibration();

            UltraAnalytics.newEvent("settings_vibration")
                    .addParam("status", isVibrationFeedback ? "on" : "off").send();
        } else if (v.getId() == R.id.switchCompat) {
            // Same sequence as the master row, so tapping the switch or tapping its row ends in
            // the same stored and shown state.
            toggleAppLock();
            if (enableApplockSwitch.isChecked()) {
                enableApplockText.setText(R.string.On);
                enableSettings();
                updateVibration();
                updateFingerprint();
                updateSecurePart();
            } else {
                enableApplockText.setText(R.string.Off);
                disableSettings();
            }
        } else if (v.getId() == R.id.rl_secure_shownews_rl) {
            // Flips the stored show-news flag and redraws the row; no analytics event is sent for
            // this toggle.
            boolean check = !AppLockSettings.getInstance(this).isShowNews();
            AppLockSettings.getInstance(this).setShowNews(check);
            updateShowNews();

        }
    }

    /**
     * Flips the stored enabled flag and logs the new status. It then calls updateAppLockSwitch so
     * the switch, label and dependent rows match storage. The return value is always true.
     */
    private boolean toggleAppLock() {
        if (AppLockSettings.getInstance(this).isAppLockEnabled()) {
            AppLockSettings.getInstance(this).setAppLockEnabled(false);
            UltraAnalytics.newEvent("setting_lock_switch_click")
                    .addParam("status", "off").send();
        } else {
            AppLockSettings.getInstance(this).setAppLockEnabled(true);
            UltraAnalytics.newEvent("setting_lock_switch_click")
                    .addParam("status", "on").send();
        }
        updateAppLockSwitch();
        return true;
    }

    // returns the array length when the stored time matches no entry
    private int getRelockModeIndex() {
        // A stored long is compared with int entries, so only an exact value matches, and the loop
        // stops at the first match. With entries a, b, c and a stored value equal to b, it returns
        // 1.
        long exitTime = LockPreferences.getInstance(getApplicationContext()).getRelockTime();
        int[] times = getResources().getIntArray(R.array.lock_screen_mode_time);
        int defaultIndex;
        for (defaultIndex = 0; defaultIndex < times.length; defaultIndex++) {
            if (exitTime == times[defaultIndex]) {
                break;
            }
        }
        return defaultIndex;
    }

    private boolean openPasswordSetting() {
        startActivity(new Intent(this, PasswordSettingActivity.class));
        return true;
    }

    /**
     * Pushes the stored enabled flag into the switch and label, then runs enableSettings or
     * disableSettings. setChecked also fires the checked-change listener when the state changes,
     * so the dependent updates can run twice, with both passes reading the same stored values.
     * Only the enabled branch sets the track tint here; the off tint comes from that listener.
     */
    private void updateAppLockSwitch() {
        if (AppLockSettings.getInstance(this).isAppLockEnabled()) {
            enableApplockSwitch.setChecked(true);
            enableApplockText.setText(R.string.On);
            enableApplockSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0x9a, 0xe9, 0xe1)));
            enableSettings();
        } else {
            enableApplockSwitch.setChecked(false);
            enableApplockText.setText(R.string.Off);
            disableSettings();
        }
    }


    private void updateSecurePart() {
        // The local holds isPatternLock(). True shows the invisible-pattern title with
        // isPatternInvisible driving the switch; false shows the random-keyboard title with
        // isRandomKeyboard, matching the branch in onClick.
        final boolean isPinUnlock = AppLockSettings.getInstance(this).isPatternLock();
        securePartTitle.setText(getString(isPinUnlock ? R.string.make_pattern_invisible : R.string.Random_keyboard));
        securePartSwitch.setChecked(isPinUnlock ? AppLockSettings.getInstance(this).isPatternInvisible() : AppLockSettings.getInstance(this).isRandomKeyboard());
        tintSecurePartSwitch();
    }

    /**
     * Loads the stored vibration flag into the switch, then tints it from the resulting checked
     * state.
     */
    private void updateVibration() {
        vibrationSwitch.setChecked(AppLockSettings.getInstance(this).isVibrationFeedback());
        tintVibrationSwitch();
    }

    /**
     * Turns fingerprint unlock off only when it is both available and stored as enabled; in every
     * other case it tries to turn it on. Enabling takes one of three paths: no enrolled
     * fingerprints opens the notify dialog, an unverified setup opens the verify dialog and
     * enables only on success, and a verified setup enables directly.
     */
    private void toggleFingerprint() {
        if (FingerprintChecker.isAvailable(SettingsActivity.this) && AppLockSettings.getInstance(SettingsActivity.this).isFingerprintEnabled()) {
            fingerprintSwitch.setChecked(false);
            AppLockSettings.getInstance(SettingsActivity.this).setFingerprintEnabled(false);

            UltraAnalytics.newEvent("settings_fingerprint")
                    .addParam("status", "off").send();

            tintFingerprintSwitch();
        } else {
            // With no enrolled fingerprints the switch is left as it is. Enabling then depends on
            // the user enrolling in system settings, and updateFingerprint handles the return.
            if (!FingerprintChecker.hasEnrolledFingerprints(this)) {
                showFingerprintSettingsDialog();
            } else if (!AppLockSettings.getInstance(this).isFingerprintVerified()) {
                FingerprintVerifyDialog verifyDialog = new FingerprintVerifyDialog();
                verifyDialog.setScene(FingerprintVerifyDialog.Scene.Setting);
                verifyDialog.setVerifyCallback(new FingerprintVerifyDialog.VerifyCallback() {
                    @Override
                    public void onVerifyResult(boolean success) {
                        // A failed verification changes nothing, so the switch and the stored
                        // flags keep their previous values.
                        if (success) {
                            fingerprintSwitch.setChecked(true);
                            AppLockSettings.getInstance(SettingsActivity.this).setFingerprintEnabled(true);
                            // Once the setup is marked verified, later enables skip this dialog
                            // and take the direct branch below.
                            AppLockSettings.getInstance(SettingsActivity.this).setFingerprintVerified(true);

                            UltraAnalytics.newEvent("settings_fingerprint")
                                    .addParam("status", "on").send();
                            UltraAnalytics.newEvent("dialog_fingerprint_normal_verify")
                                    .addParam("status", "success").send();

                            tintFingerprintSwitch();
                        }
                    }
                });
                // Shown as a fragment through the support fragment manager, tagged with the
                // dialog's class name.
                verifyDialog.show(getSupportFragmentManager(), verifyDialog.getClass().getSimpleName());
            } else {
                fingerprintSwitch.setChecked(true);
                AppLockSettings.getInstance(SettingsActivity.this).setFingerprintEnabled(true);

                UltraAnalytics.newEvent("settings_fingerprint")
                        .addParam("status", "on").send();

                tintFingerprintSwitch();
            }
        }
    }

    private void showFingerprintSettingsDialog() {
        // Only onGiveAccess leaves the screen; both choices log which button was pressed.
        FingerprintDialogs.showFingerprintNotifyDialog(SettingsActivity.this, new FingerprintDialogs.DefaultActionListener() {
            @Override
            public void onGiveAccess() {
                openSystemSettings();

                UltraAnalytics.newEvent("dialog_fingerprint_normal_settings")
                        .addParam("status", "settings").send();
            }

            @Override
            public void onNotNow() {
                UltraAnalytics.newEvent("dialog_fingerprint_normal_settings")
                        .addParam("status", "not_now").send();
            }
        });
    }

    /**
     * Sets the flag that updateFingerprint reads and stores fingerprint as enabled, then opens the
     * general system settings screen. On return, onStart calls updateFingerprint, which shows the
     * switch on only if the checker now reports fingerprint available.
     */
    private void openSystemSettings() {
        openedSystemSettings = true;
        AppLockSettings.getInstance(SettingsActivity.this).setFingerprintEnabled(true);
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }


    /**
     * Builds an email dialog prefilled with the stored security email, or with the account email
     * when none is stored. The positive button gets its listener only after show, because
     * getButton returns the buttons only once the dialog is shown, and a listener set this way
     * keeps the dialog open on invalid input.
     */
    private void showSecurityEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.security_email_title);

        final TextView errorText;

        View contentView = View.inflate(this, R.layout.view_security_email_edittext, null);

        final String currentEmail;

        final AppCompatEditText emailEditText = (AppCompatEditText) contentView.findViewById(R.id.edit_text);

        errorText = (TextView) contentView.findViewById(R.id.error_text);

        String email;

        if (!TextUtils.isEmpty(AppLockSettings.getInstance(this).getSecurityEmail())) {
            email = AppLockSettings.getInstance(this).getSecurityEmail();

            // A stored literal "null" string, after trimming, counts as no email, so the field
            // opens empty.
            email = email.trim().equals("null") ? "" : email;
        } else {
            email = AppLockSettings.getInstance(this).getAccountEmail();

            email = email.trim().equals("null") ? "" : email;
        }

        currentEmail = email;
        emailEditText.setText(currentEmail);
        // Places the cursor after the prefilled text; an empty string skips this step.
        if (!TextUtils.isEmpty(currentEmail)) {
            emailEditText.setSelection(currentEmail.length());
        }
        builder.setView(contentView);

        builder.setNegativeButton(R.string.dialog_negetive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling resets the field's underline tint, undoing the red that an invalid
                // attempt may have applied.
                emailEditText.getBackground().setColorFilter(getResources().getColor(R.color.setting_switch_bg), PorterDuff.Mode.SRC_ATOP);
            }
        });
        builder.setPositiveButton(R.string.dialog_positive_button_ok, null);

        final AlertDialog dialog = builder.create();
        // Tapping outside the dialog dismisses it without saving.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        UltraAnalytics.logEvent("security_email_dialog_show");

        final Button button = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        Button btn2 = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        btn2.setTextColor(getResources().getColor(R.color.gray5));
        button.setGravity(Gravity.RIGHT);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Valid input saves. An unchanged email skips the write and its event but still
                // marks the email saved, shows the toast and closes the dialog. Empty or invalid
                // input keeps the dialog open, shows the error text and tints the field red.
                if (!TextUtils.isEmpty(emailEditText.getText()) && AccountUtil.isValidEmail(emailEditText.getText().toString())) {
                    if (!currentEmail.equals(emailEditText.getText().toString())) {
                        errorText.setVisibility(View.INVISIBLE);
                        emailEditText.getBackground().setColorFilter(getResources().getColor(R.color.setting_switch_bg), PorterDuff.Mode.SRC_ATOP);

                        AppLockSettings.getInstance(getBaseContext()).setSecurityEmail(emailEditText.getText().toString());
                        UltraAnalytics.logEvent("update_security_email_success");
                    }
                    AppLockSettings.getInstance(getApplicationContext()).setSecurityEmailSaved(true);

                    Toast.makeText(SettingsActivity.this, R.string.save_successful, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    emailEditText.getBackground().setColorFilter(getResources().getColor(R.color.red1), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
    }


    private void showChangePasswordPopup() {

        // The popup gets this activity's handler, which starts the pattern reset screen on what
        // 1001 and the PIN reset screen on what 1002.
        ChangePasswordPopup changePasswordPopup = new ChangePasswordPopup(this, handler, AppLockInitializer.getPasswordType(this));
        changePasswordPopup.showAt(getWindow().getDecorView());

    }


    /**
     * Built during construction on the main thread, so it is bound to that thread's looper and
     * handleMessage can start activities there. Codes other than 1001 and 1002 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: // 图案密码
                    startResetPattern();
                    break;
                case 1002: // 数字密码
                    startResetPin();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void startResetPattern() {
        Intent intent = new Intent(this, ResetPatternLockActivity.class);
        intent.putExtra(EXTRA_TO_CREATE_FROM_SETTING, true);
        startActivity(intent);
    }

    private void startResetPin() {
        Intent intent = new Intent(this, ResetPinLockActivity.class);
        intent.putExtra(EXTRA_TO_CREATE_FROM_SETTING, true);
        startActivity(intent);
    }

    //禁用并置灰设置项
    private void disableSettings() {
        // Stops clicks on every dependent row and greys the switches and text. Checked states are
        // left untouched, so enableSettings can restore the tints from them.
        changePasswordLayout.setClickable(false);
        fingerprintLayout.setClickable(false);
        securePartLayout.setClickable(false);
        relockLayout.setClickable(false);
        emailLayout.setClickable(false);
        vibrationLayout.setClickable(false);
        showNewsLayout.setClickable(false);
        tintSwitchesDisabled();
        setDisabledTextColors();
    }

    /**
     * Reverses disableSettings. Tints come from each switch's current checked state, so callers
     * refresh the switches from storage afterwards wherever those states may be stale.
     */
    private void enableSettings() {
        changePasswordLayout.setClickable(true);
        fingerprintLayout.setClickable(true);
        securePartLayout.setClickable(true);
        relockLayout.setClickable(true);
        emailLayout.setClickable(true);
        vibrationLayout.setClickable(true);
        showNewsLayout.setClickable(true);
        tintSwitchesEnabled();
        setEnabledTextColors();
    }

    private void tintSwitchesDisabled() {
        // The disabled look puts a light track and a grey thumb on every switch, whatever its
        // checked state.
        fingerprintSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0xec, 0xec, 0xec)));
        fingerprintSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0xaf, 0xaf, 0xaf)));

        securePartSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0xec, 0xec, 0xec)));
        securePartSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0xaf, 0xaf, 0xaf)));

        vibrationSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0xec, 0xec, 0xec)));
        vibrationSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0xaf, 0xaf, 0xaf)));

        showNewsSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0xec, 0xec, 0xec)));
        showNewsSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0xaf, 0xaf, 0xaf)));
    }


    private void tintSwitchesEnabled() {
        tintFingerprintSwitch();
        tintSecurePartSwitch();
        tintVibrationSwitch();
        tintShowNewsSwitch();
    }

    private void setDisabledTextColors() {
        // Titles and value labels use two separate disabled colours, mirrored by the two enabled
        // colours in setEnabledTextColors.
        securePartTitle.setTextColor(getResources().getColor(R.color.setting_unable_title_txt_color));
        changePasswordTitle.setTextColor(getResources().getColor(R.color.setting_unable_title_txt_color));
        fingerprintTitle.setTextColor(getResources().getColor(R.color.setting_unable_title_txt_color));
        relockTitle.setTextColor(getResources().getColor(R.color.setting_unable_title_txt_color));
        emailTitle.setTextColor(getResources().getColor(R.color.setting_unable_title_txt_color));
        vibrationTitle.setTextColor(getResources().getColor(R.color.setting_unable_title_txt_color));
        showNewsTitle.setTextColor(getResources().getColor(R.color.setting_unable_title_txt_color));

        relockModeText.setTextColor(getResources().getColor(R.color.setting_unable_mode_txt_color));
        passwordModeText.setTextColor(getResources().getColor(R.color.setting_unable_mode_txt_color));
        passwordModeText.setTextColor(getResources().getColor(R.color.setting_unable_mode_txt_color));
        emailModeText.setTextColor(getResources().getColor(R.color.setting_unable_mode_txt_color));
        showNewsDesc.setTextColor(getResources().getColor(R.color.setting_unable_mode_txt_color));

    }

    private void setEnabledTextColors() {
        securePartTitle.setTextColor(getResources().getColor(R.color.black_DE0));
        changePasswordTitle.setTextColor(getResources().getColor(R.color.black_DE0));
        fingerprintTitle.setTextColor(getResources().getColor(R.color.black_DE0));
        relockTitle.setTextColor(getResources().getColor(R.color.black_DE0));
        emailTitle.setTextColor(getResources().getColor(R.color.black_DE0));
        vibrationTitle.setTextColor(getResources().getColor(R.color.black_DE0));
        showNewsTitle.setTextColor(getResources().getColor(R.color.black_DE0));

        relockModeText.setTextColor(getResources().getColor(R.color.black_8A0));
        passwordModeText.setTextColor(getResources().getColor(R.color.black_8A0));
        passwordModeText.setTextColor(getResources().getColor(R.color.black_8A0));
        emailModeText.setTextColor(getResources().getColor(R.color.black_8A0));
        showNewsDesc.setTextColor(getResources().getColor(R.color.black_8A0));

    }

    private void tintFingerprintSwitch() {
        // Checked shows the accent track and thumb; unchecked puts the light colour on the thumb
        // and grey on the track. The secure-part, vibration and show-news tint methods repeat this
        // scheme.
        if (fingerprintSwitch.isChecked()) {
            fingerprintSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0x9a, 0xe9, 0xe1)));
            fingerprintSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0x00, 0x93, 0x85)));
        } else {
            fingerprintSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0xec, 0xec, 0xec)));
            fingerprintSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0xaf, 0xaf, 0xaf)));
        }
    }

    private void tintSecurePartSwitch() {
        if (securePartSwitch.isChecked()) {
            securePartSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0x9a, 0xe9, 0xe1)));
            securePartSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0x00, 0x93, 0x85)));
        } else {
            securePartSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0xec, 0xec, 0xec)));
            securePartSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0xaf, 0xaf, 0xaf)));
        }


    }

    private void tintVibrationSwitch() {
        if (vibrationSwitch.isChecked()) {
            vibrationSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0x9a, 0xe9, 0xe1)));
            vibrationSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0x00, 0x93, 0x85)));
        } else {
            vibrationSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0xec, 0xec, 0xec)));
            vibrationSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0xaf, 0xaf, 0xaf)));
        }
    }

    private void tintShowNewsSwitch() {
        if (showNewsSwitch.isChecked()) {
            showNewsSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0x9a, 0xe9, 0xe1)));
            showNewsSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0x00, 0x93, 0x85)));
        } else {
            showNewsSwitch.setThumbTintList(ColorStateList.valueOf(Color.rgb(0xec, 0xec, 0xec)));
            showNewsSwitch.setTrackTintList(ColorStateList.valueOf(Color.rgb(0xaf, 0xaf, 0xaf)));
        }
    }

    private void updateShowNews() {
        // Visibility follows isShowNewsAvailable, while the switch and description follow
        // isShowNews, so a hidden row still keeps its checked state. The enabled tint applied here
        // is overridden by disableSettings when the lock is off, as long as updateAppLockSwitch
        // runs afterwards, as it does in onStart.
        if (AppLockSettings.getInstance(this).isShowNewsAvailable()) {
            showNewsLayout.setVisibility(View.VISIBLE);
            showNewsLine.setVisibility(View.VISIBLE);
        } else {
            showNewsLayout.setVisibility(View.GONE);
            showNewsLine.setVisibility(View.GONE);
        }
        showNewsSwitch.setChecked(AppLockSettings.getInstance(this).isShowNews());
        if (showNewsSwitch.isChecked()) {
            showNewsDesc.setText(R.string.On);
        } else {
            showNewsDesc.setText(R.string.Off);
        }
        tintShowNewsSwitch();
    }

}
