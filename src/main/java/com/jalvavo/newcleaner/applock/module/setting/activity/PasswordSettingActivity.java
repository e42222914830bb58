/*
 * Settings screen with three rows. The pattern and PIN rows open ResetPatternLockActivity and
 * ResetPinLockActivity, and the email row opens a dialog that edits the security email. onCreate
 * finds the views in setupViews, then wires listeners in setupToolbar, which depends on those
 * views. onResume refreshes the labels from AppLockSettings each time the screen returns, for
 * example after a reset activity finishes.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.basemodule.util.DialogUtils;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.function.AccountUtil;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;

public class PasswordSettingActivity extends BaseApplockActivity implements View.OnClickListener {

    private PasswordManager passwordManager;

    private RelativeLayout patternLayout;
    private RelativeLayout pinLayout;
    private RelativeLayout emailLayout;

    private TextView patternModeText;
    private TextView pinModeText;
    private TextView emailModeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_password_setting);

        setupViews();

        setupToolbar();
    }

    private void setupViews() {
        patternLayout = (RelativeLayout) findViewById(R.id.rl_pattern);
        pinLayout = (RelativeLayout) findViewById(R.id.rl_pin);
        emailLayout = (RelativeLayout) findViewById(R.id.rl_email);

        patternModeText = (TextView) findViewById(R.id.tv_patternMode);
        pinModeText = (TextView) findViewById(R.id.tv_pinMode);
        emailModeText = (TextView) findViewById(R.id.tv_emailMode);
    }

    /**
     * Must run after setupViews, since it attaches listeners to the layouts found there.
     */
    private void setupToolbar() {
        patternLayout.setOnClickListener(this);
        pinLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);

        passwordManager =  PasswordManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unlock type 2 is the pattern lock
        if (AppLockSettings.getInstance(this).getUnlockType() == 2) {
            // Exactly one mode label is visible: the pattern label for unlock type 2, the PIN
            // label for any other type.
            patternModeText.setVisibility(View.VISIBLE);
            pinModeText.setVisibility(View.GONE);
        } else {
            patternModeText.setVisibility(View.GONE);
            pinModeText.setVisibility(View.VISIBLE);
        }

        // The email label is set only here, so a save made in the email dialog shows up on the
        // next resume.
        if (TextUtils.isEmpty(AppLockSettings.getInstance(this).getEmail())) {
            emailModeText.setText(getResources().getString(R.string.password_setting_email_set));
        } else {
            emailModeText.setText(getResources().getString(R.string.password_setting_email_modify));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_pattern) {
            PasswordSettingActivity.this.startActivity(new Intent(PasswordSettingActivity.this, ResetPatternLockActivity.class));
        } else if (v.getId() == R.id.rl_pin) {
            PasswordSettingActivity.this.startActivity(new Intent(PasswordSettingActivity.this, ResetPinLockActivity.class));
        } else if (v.getId() == R.id.rl_email) {
            showEmailDialog();
        }
    }

    /**
     * Prefills the dialog with the security email, or with the fallback email when that is empty,
     * and validates on the positive button. Touching outside the dialog does not dismiss it.
     */
    private void showEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.security_email_title);
        View dialogView = View.inflate(this, R.layout.view_security_email_edittext, null);
        final AppCompatEditText editText = (AppCompatEditText) dialogView.findViewById(R.id.edit_text);
        final TextView errorText = (TextView) dialogView.findViewById(R.id.error_text);

        // currentEmail also serves as the baseline for deciding whether a save is needed.
        final String currentEmail = !TextUtils.isEmpty(AppLockSettings.getInstance(this).getEmail()) ?
                AppLockSettings.getInstance(this).getEmail() : AppLockSettings.getInstance(this).getFallbackEmail();
        editText.setText(currentEmail);

        if (!TextUtils.isEmpty(currentEmail)) {
            // Puts the cursor after the prefilled text.
            editText.setSelection(currentEmail.length());
        }

        builder.setView(dialogView);
        // The empty listener keeps the default behaviour, which just dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_negetive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // The positive button gets its own listener below so the dialog stays open on invalid input
        builder.setPositiveButton(R.string.dialog_positive_button_ok, null);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(dialog);
        // The buttons are fetched after DialogUtils.showDialog because AlertDialog creates them
        // when the dialog is shown.
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonNegative.setTextColor(getResources().getColor(R.color.gray5));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires non-empty text that AccountUtil accepts as an email. Anything else
                // keeps the dialog open with the error shown and the field tinted red.
                if (!TextUtils.isEmpty(editText.getText()) && AccountUtil.isValidEmail(editText.getText().toString())) {
                    // Unchanged text is not saved. So when the prefilled value came from the
                    // fallback email and is accepted as is, the security email stays empty. The
                    // success toast and dismissal still happen.
                    if (!currentEmail.equals(editText.getText().toString())) {
                        errorText.setVisibility(View.INVISIBLE);
                        editText.getBackground().setColorFilter(getResources().getColor(R.color.setting_switch_bg),
                                PorterDuff.Mode.SRC_ATOP);
                        AppLockSettings.getInstance(getBaseContext()).setEmail(editText.getText().toString());
                        UltraAnalytics.logEvent("update_security_email_success");
                    }
                    Toast.makeText(PasswordSettingActivity.this, R.string.save_successful, Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissDialog(dialog);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    editText.getBackground().setColorFilter(getResources().getColor(R.color.red1),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
    }
}
