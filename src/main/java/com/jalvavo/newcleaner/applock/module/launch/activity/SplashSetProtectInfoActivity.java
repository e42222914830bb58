/*
 * Runs the lock-password setup screen, which holds a two-page pager for pattern and PIN. The
 * screen is registered on EventBus and reacts to a LockEvent of type 1 by saving the lock type and
 * routing on. If a password already existed, it goes to AppListActivity, after checking usage
 * access when locking is off. On a first setup it either requests permissions or opens
 * AppListActivity. In reset mode, started through start, the security-question dialog opens first
 * and blocks back until the right answer is given.
 */
package com.jalvavo.newcleaner.applock.module.launch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.basemodule.util.DialogUtils;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.MainActivity;
import com.jalvavo.newcleaner.applock.AppLockHelper;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.event.LockEvent;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.fingerprint.PermissionChecker;
import com.jalvavo.newcleaner.applock.module.launch.adapter.PasswordPagerAdapter;
import com.jalvavo.newcleaner.applock.module.view.NoTouchScrollViewPager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;

public class SplashSetProtectInfoActivity extends BaseApplockActivity {

    /**
     * The intent extra carries TYPE_SET or TYPE_RESET. When the extra is missing it falls back to
     * TYPE_SET.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_SET = 0;
    public static final int TYPE_RESET = 1;

    private NoTouchScrollViewPager passwordPager;
    private TextView rightActionText;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_set_protect_info);
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SET);
        // Registered before the pager is built so password events can arrive. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setupToolbar();

        HashMap<String,String> commons=new HashMap<>();
        commons.put("os_version", android.os.Build.VERSION.RELEASE);
    }

    /**
     * Reports whether the screen runs in reset mode.
     */
    public boolean setupViews() {
        return type == TYPE_RESET;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen. It always opens in
     * reset mode.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashSetProtectInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, TYPE_RESET);
        context.startActivity(intent);
    }

    private void setupToolbar() {
        passwordPager = (NoTouchScrollViewPager) findViewById(R.id.splash_set_password_viewpager);

        rightActionText = (TextView) findViewById(R.id.back_view_default_right_text_view);

        if (rightActionText != null) {
            rightActionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches between the two pages: 0 goes to 1, and anything else goes to 0.
                    passwordPager.setCurrentItem(passwordPager.getCurrentItem() == 0 ? 1 : 0);
                }
            });
        }

        passwordPager.setScanScroll(false);
        passwordPager.setAdapter(new PasswordPagerAdapter(getSupportFragmentManager()));
        //the text of bottom for pattern is use pin
        //the text of bottom for pin is use pattern
        passwordPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    rightActionText.setText(R.string.use_pin);
                } else {
                    rightActionText.setText(R.string.use_pattern);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // In reset mode the verification dialog covers the pager as soon as the screen is built.
        if (setupViews()) {
            showSecurityQuestionDialog(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setPasswordSuccess(LockEvent password) {
        if (password.getType() == 1) {
            AppLockSettings.getInstance(this).setLockType("1");
            if (AppLockSettings.getInstance(getBaseContext()).isPasswordSet()) {
                UltraAnalytics.newEvent("password_set")
                        .addProperty("type",currentPasswordType())
                        .addProperty("from","reset")
                        .send();
                if (AppLockSettings.getInstance(getBaseContext()).isLockEnabled()) {
                    startActivity(new Intent(this, AppListActivity.class));
                }  else {
                    if (AppLockHelper.hasUsageAccess(getBaseContext())) {
                        Intent intent = new Intent(this, AppListActivity.class);
                        // Clearing the task leaves AppListActivity as the only screen in the new
                        // task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        openPermissionRequest();
                        // Returns early because openPermissionRequest already finishes this
                        // screen, and the finish below would repeat it.
                        return;
                    }
                }
                finish();
            } else {
                UltraAnalytics.newEvent("password_set")
                        .addProperty("type",currentPasswordType())
                        .addProperty("from","set")
                        .send();
                // The flag is saved before routing, so the next event of type 1 is treated as a
                // reset.
                AppLockSettings.getInstance(getBaseContext()).setPasswordSet(true);
                if (needsPermissionSetup(this)) {
                    openPermissionRequest();
                } else {
                    // The optional package extra is passed on, so the next screen can still find
                    // the app the flow started from.
                    String pkgName = getIntent().getStringExtra("activity_hype_pkg_name");
                    Intent intent = new Intent(this, AppListActivity.class);
                    if (!TextUtils.isEmpty(pkgName)) {
                        intent.putExtra("activity_hype_pkg_name", pkgName);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Returns true when either check asks for permission setup: the permission should be
     * requested, or it is not yet held.
     */
    private boolean needsPermissionSetup(Activity activity) {
        return PermissionChecker.shouldRequestPermission(activity)
                || !PermissionChecker.hasPermission((Context) this);
    }

    /**
     * Forwards the package extra when it is present, then closes this screen.
     */
    private void openPermissionRequest() {
        String pkgName = getIntent().getStringExtra("activity_hype_pkg_name");
        Intent intent = new Intent(this,PermissionRequestActivity.class);
        if (!TextUtils.isEmpty(pkgName)) {
            intent.putExtra("activity_hype_pkg_name", pkgName);
        }
        startActivity(intent);
        finish();
    }

    private String currentPasswordType() {
        String type = "pattern";
        // Page 0 maps to "pattern" and page 1 to "pin". Any other index keeps the "pattern"
        // default.
        switch (passwordPager.getCurrentItem()) {
            case 0:
                type = "pattern";
                break;
            case 1:
                type = "pin";
                break;
        }
        return type;
    }

    /**
     * With isReset true, the dialog checks the typed text against the stored security answer. It
     * stays open and cannot be closed by back or an outside tap until the answer matches. With
     * isReset false, the text is saved as the new answer and the dialog stays open. Cancel always
     * closes the dialog, opens MainActivity and finishes.
     */
    public void showSecurityQuestionDialog(final boolean isReset) {


        View view = LayoutInflater.from(this).inflate(R.layout.applock_reset_password, null);
        AlertDialog.Builder switch_builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleL);

        TextView tv_recovery_question = (TextView) view.findViewById(R.id.tv_recovery_question);
        tv_recovery_question.setText(!isReset ? "Set your security question to recovery password" :
                            "Verify your security question to continue");

        TextView tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        final EditText editText = (EditText) view.findViewById(R.id.edit_question_recovery);

        switch_builder.setView(view);

        final AlertDialog switchWalletDialog = switch_builder.create();

        if(isReset){
            switchWalletDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Consuming the back key returns true, so the dialog cannot be dismissed
                    // without answering.
                    if(i == KeyEvent.KEYCODE_BACK){

                        return true;
                    }

                    return false;
                }
            });

            switchWalletDialog.setCanceledOnTouchOutside(false);


        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text=editText.getText().toString();
                // Empty input is ignored and shows no message.
                if(TextUtils.isEmpty(text))return;
                if(isReset){

                    // Compares the text exactly, so case and spaces must match the stored answer.
                    // A wrong answer shows a toast and keeps the dialog open.
                    if(!text.equals(LockPreferences.getInstance(SplashSetProtectInfoActivity.this).getSecurityAnswer())){
                        Toast.makeText(SplashSetProtectInfoActivity.this,"wrong",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(SplashSetProtectInfoActivity.this,"success",Toast.LENGTH_SHORT).show();
                        switchWalletDialog.dismiss();
                    }

                }else{
                    LockPreferences.getInstance(SplashSetProtectInfoActivity.this).setSecurityAnswer(text);
                    Toast.makeText(SplashSetProtectInfoActivity.this,"success",Toast.LENGTH_SHORT).show();
                }


            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchWalletDialog.dismiss();
                MainActivity.Companion.start(SplashSetProtectInfoActivity.this);
                finish();

            }
        });
        DialogUtils.showDialog(switchWalletDialog);
        DialogUtils.setDialogWidth(this, switchWalletDialog);

    }

}
