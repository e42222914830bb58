/*
 * Password recovery screen with two routes, chosen once in setupViews and recorded in
 * useGoogleAccount, which onClick reads. With no security email but a Google account present, the
 * next button asks the system to confirm that account's credentials on a worker thread. Otherwise
 * the user answers the recovery question, and can also have a reset email sent, guarded by a
 * 60-second resend countdown. Both routes succeed the same way: start
 * SplashSetProtectInfoActivity, finish, and post LockEvent(2) on the EventBus.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.library.function.AccountUtil;
import com.jalvavo.newcleaner.applock.module.event.LockEvent;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.jalvavo.newcleaner.applock.module.pendant.RequestCallback;
import com.jalvavo.newcleaner.applock.module.pendant.RequestError;
import com.jalvavo.newcleaner.applock.module.setting.activity.recovery.ResetEmailSender;
import com.jalvavo.newcleaner.applock.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

public class ForgetPassWordActivity extends BaseApplockActivity implements View.OnClickListener {

    /**
     * Set only on the email route and null on the Google route; onClick touches them only on the
     * email route.
     */
    private Button sendButton;
    private AppCompatEditText answerInput;

    /**
     * Read once in setupViews. The reset email goes to email, or to fallbackEmail when email is
     * empty.
     */
    private String email;
    private String fallbackEmail;

    /**
     * Fixed by setupViews. True sends bt_next to credential confirmation; false sends it to the
     * recovery answer check.
     */
    private boolean useGoogleAccount;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setContentView(R.layout.applock_activity_forget_password);

        setupViews();

        setSupportActionBar((Toolbar) findViewById(com.facebook.ads.R.id.toolbar));
        getSupportActionBar().setTitle(R.string.forgot_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        UltraAnalytics.newEvent("forgot_password")
                .addParam("from", "own")
                .report();
    }

    private void setupViews() {
        Button nextButton = (Button) findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);

        email = AppLockSettings.getInstance(this).getEmail();
        fallbackEmail = AppLockSettings.getInstance(this).getFallbackEmail();

        // The Google path is taken when there is no security email and a Google account is
        // present. Every other case shows the email stub.
        if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(AccountUtil.getGoogleAccount(this))) {
            // Stores the Google account name as the fallback email. The security email dialog in
            // PasswordSettingActivity prefills with this value when no security email is set.
            AppLockSettings.getInstance(getBaseContext()).setFallbackEmail(AccountUtil.getGoogleAccount(getBaseContext()));
            (((ViewStub) findViewById(R.id.view_stub_google))).inflate();
            nextButton.setText(R.string.next);
            useGoogleAccount = true;
        } else {
            (((ViewStub) findViewById(R.id.view_stub_email))).inflate();

            // Shows the security email if set, otherwise the fallback; the send button uses the
            // same address.
            if (!TextUtils.isEmpty(email)) {
                ((TextView) findViewById(R.id.email_address)).setText(email);
            } else {
                ((TextView) findViewById(R.id.email_address)).setText(fallbackEmail);
            }

            sendButton = (Button) findViewById(R.id.bt_send);
            answerInput = (AppCompatEditText) findViewById(R.id.edit_text);

            sendButton.setOnClickListener(this);
            nextButton.setText(R.string.reset_passcode);
            useGoogleAccount = false;
        }
    }

    /**
     * Countdown of 60000 ms that ticks every 1000 ms. The label shows whole seconds left by
     * integer division, e.g. 42500 ms reads 42s. Finishing re-enables the send button. The timer
     * is created here but only started by onClick.
     */
    private CountDownTimer setupToolbar() {
        return new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                enableResend();
            }
        };
    }

    /**
     * Reattaches the click listener that disableResend removed and replaces the countdown text
     * with the send label.
     */
    private void enableResend() {
        sendButton.setOnClickListener(this);
        sendButton.setTextColor(getResources().getColor(R.color.colorAccent));
        sendButton.setText(getString(R.string.send));
    }

    /**
     * Removing the listener blocks further sends while the countdown runs; the label is left for
     * onTick to overwrite.
     */
    private void disableResend() {
        sendButton.setOnClickListener(null);
        sendButton.setTextColor(getResources().getColor(R.color.gray4));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_next) {
            if (!useGoogleAccount) {
                // An empty answer and a wrong answer end the same way: the error text is shown and
                // the field is tinted red. Because empty input is rejected first, an empty stored
                // answer can never match.
                if (!TextUtils.isEmpty(answerInput.getText())) {
                    String recoveryAnswer = AppLockSettings.getInstance(this).getRecoveryAnswer();
                    if (answerInput.getText().toString().equals(recoveryAnswer)) {
                        // Clears the stored answer before moving on to
                        // SplashSetProtectInfoActivity.
                        AppLockSettings.getInstance(this).setRecoveryAnswer("");
                        SplashSetProtectInfoActivity.start(this);
                        finish();
                        EventBus.getDefault().post(new LockEvent(2));
                    } else {
                        findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                        answerInput.getBackground().setColorFilter(getResources().getColor(R.color.red1), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                    answerInput.getBackground().setColorFilter(getResources().getColor(R.color.red1), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                verifyGoogleAccount();
            }
        } else if (v.getId() == R.id.bt_send) {
            // The loading view is shown before the network check, so the offline branch has to
            // hide it again.
            showLoading();
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The send button is disabled before the request and the countdown starts right
                // after it. The button therefore stays blocked for 60 s unless the request fails.
                CountDownTimer countDownTimer = setupToolbar();
                ResetEmailSender resetEmailSender = new ResetEmailSender();
                disableResend();
                resetEmailSender.request(this, TextUtils.isEmpty(email) ? fallbackEmail : email, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // On success the countdown keeps running, so a resend has to wait for
                        // onFinish.
                        hideLoading();
                        Toast.makeText(ForgetPassWordActivity.this, R.string.send_successful, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(RequestError error) {
                        Toast.makeText(ForgetPassWordActivity.this, R.string.send_failed, Toast.LENGTH_SHORT).show();
                        hideLoading();
                        // Cancels the countdown and calls onFinish directly, so the send button
                        // comes back at once after a failure.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                });
                countDownTimer.start();
            } else {
                hideLoading();
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

        }
    }

    // Asks the user to confirm the credentials of the device's Google account
    private void verifyGoogleAccount() {
        // A worker thread is used because future.getResult() blocks until the confirmation flow
        // launched for this activity ends.
        Thread thread = new Thread() {
            @Override
            public void run() {
                AccountManagerFuture<Bundle> future = null;
                try {
                    Account googleAccount = getGoogleAccount();
                    // Without a Google account name, the thread ends with no feedback to the user.
                    if (googleAccount == null) {
                        return;
                    }
                    future = AccountManager.get(ForgetPassWordActivity.this).confirmCredentials(
                            googleAccount, null, ForgetPassWordActivity.this, null, null);
                    Bundle bnd = future.getResult();
                    // A true booleanResult leads to the same success steps as a correct recovery
                    // answer; false leaves the screen unchanged.
                    boolean booleanResult = bnd.getBoolean("booleanResult");
                    if (booleanResult) {
                        SplashSetProtectInfoActivity.start(ForgetPassWordActivity.this);
                        finish();
                        EventBus.getDefault().post(new LockEvent(2));
                    }
                } catch (OperationCanceledException e) {
                    if (future != null) {
                        future.cancel(true);
                    }
                    Logger.warn("googleAccount", e.getMessage());
                } catch (Exception e) {
                    Logger.warn("googleAccount", e.getMessage());
                }
            }

            // Builds an Account of type com.google from the name AccountUtil returns, or returns
            // null when that name is empty.
            public Account getGoogleAccount() {
                String account = AccountUtil.getGoogleAccount(ForgetPassWordActivity.this);
                if (TextUtils.isEmpty(account)) {
                    return null;
                } else {
                    return new Account(account, "com.google");
                }
            }
        };
        thread.start();
    }

    private void showLoading() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow just closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
