/*
 * Runs a two-step PIN setup screen on a NumberKeyboard paired with a NumberPasswordProcessor for
 * the indicators. The keyboard's listener calls onPinEntered only when an entry is finished. A
 * first entry is stored after a 500 ms pause, during which the keyboard is made unclickable. A
 * second entry must equal it: on a match, the PIN is saved through PasswordManager, unlock type 1
 * is set in LockPreferences, and a PasswordSetEvent(1) is posted on the default EventBus. On a
 * mismatch, the flow returns to the first step. onViewCreated sets darkTheme to true itself, so
 * the black-on-white keyboard theme is always applied.
 */
package com.jalvavo.newcleaner.applock.module.launch.setup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.event.PasswordSetEvent;
import com.jalvavo.newcleaner.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.NumberPasswordProcessor;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.numberPwd.OnNumberChangedListener;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.PinThemeInfo;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;

import de.greenrobot.event.EventBus;

public class SetPinFragment extends Fragment {

    private NumberKeyboard keyboard;
    private NumberPasswordProcessor passwordProcessor;

    /**
     * Null or empty means the next finished entry is the first one.
     */
    private String firstPin;
    private TextView tipText;

    private boolean darkTheme = false;

    public static SetPinFragment newInstance() {
        Bundle args = new Bundle();
        SetPinFragment fragment = new SetPinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Becoming visible restarts the flow; the view-bound fields are null until onViewCreated,
     * hence the checks.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            firstPin = null;
            if(keyboard != null) {
                keyboard.reset();
                passwordProcessor.reset();
            }
            if(tipText != null){
                updateTip();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_pinlock, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        darkTheme = true;
        keyboard = (NumberKeyboard) view.findViewById(R.id.number_keyboard);
        // The cast requires the keyboard's parent to be a FrameLayout; any other parent throws
        // ClassCastException here.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) keyboard.getLayoutParams();
        // The keyboard is sized to 90% of screen width and 46% of screen height; a 1080×1920
        // screen gives 972 by 883 px.
        lp.width = (int) ((AppLockInitializer.screenWidth * 9) / 10f);
        lp.height = (int) ((AppLockInitializer.screenHeight * 23) / 50f);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        keyboard.setLayoutParams(lp);
        passwordProcessor = (NumberPasswordProcessor) view.findViewById(R.id.number_keyboard_processor);
        // The keyboard reports key presses to this processor, which draws the entered-digit
        // indicators.
        keyboard.setPasswordProcessor(passwordProcessor);
        tipText = (TextView) view.findViewById(R.id.window_pin_lock_tip);
        keyboard.setOnNumberChangedListener(new OnNumberChangedListener() {
            @Override
            public void onNumberChanged(String number, boolean isFinish) {
                // Intermediate digits are ignored; only a completed entry advances the setup.
                if(isFinish){
                    onPinEntered(view, number);
                }
            }
        });
        updateTip();
        if(darkTheme){
            tipText.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.WHITE);
            PinThemeInfo pinThemeInfo = new PinThemeInfo();
            pinThemeInfo.setIndicatorDefaultRes(R.drawable.pin_indicator_default_set);
            pinThemeInfo.setIndicatorClickRes(R.drawable.pin_indicator_click_set);
            pinThemeInfo.setIndicatorFailRes(R.drawable.pin_indicator_fail_set);
            // Each array has 11 entries: index i holds the icon for digit i, and index 10 holds
            // the back key. Both arrays follow the same order.
            pinThemeInfo.setNumberIcons(getNoClickIcons());
            pinThemeInfo.setNumberClickIcons(getClickIcons());
            pinThemeInfo.setThemeId("local_change_pwd");
            keyboard.setTheme(pinThemeInfo);
        }
    }

    private int[] getNoClickIcons() {
        return new int[]{
                R.drawable.ic_pin_0_noclick_set,
                R.drawable.ic_pin_1_noclick_set,
                R.drawable.ic_pin_2_noclick_set,
                R.drawable.ic_pin_3_noclick_set,
                R.drawable.ic_pin_4_noclick_set,
                R.drawable.ic_pin_5_noclick_set,
                R.drawable.ic_pin_6_noclick_set,
                R.drawable.ic_pin_7_noclick_set,
                R.drawable.ic_pin_8_noclick_set,
                R.drawable.ic_pin_9_noclick_set,
                R.drawable.ic_pin_back_set
        };
    }

    private int[] getClickIcons() {
        return new int[]{
                R.drawable.ic_pin_0_click_set,
                R.drawable.ic_pin_1_click_set,
                R.drawable.ic_pin_2_click_set,
                R.drawable.ic_pin_3_click_set,
                R.drawable.ic_pin_4_click_set,
                R.drawable.ic_pin_5_click_set,
                R.drawable.ic_pin_6_click_set,
                R.drawable.ic_pin_7_click_set,
                R.drawable.ic_pin_8_click_set,
                R.drawable.ic_pin_9_click_set,
                R.drawable.ic_pin_back_click_set,
        };
    }

    /**
     * The flag is overwritten to true in onViewCreated, so this call changes nothing visible.
     */
    public void enableDarkTheme(){
        this.darkTheme = true;
    }


    private void onPinEntered(final View view, final String pin) {
        // firstPin is assigned only when the delayed runnable runs, 500 ms later; until then, the
        // keyboard is set unclickable.
        if(TextUtils.isEmpty(firstPin)){
            keyboard.setClickable(false);
            keyboard.postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyboard.setClickable(true);
                    tipText.setText(R.string.passcode_re_enter_passcode);
                    firstPin = pin;
                    keyboard.reset();
                    passwordProcessor.reset();
                }
            },500);

        } else if(pin.equals(firstPin)){
            PasswordManager.getInstance(getActivity()).setPinPwd(pin);
            LockPreferences.getInstance(getContext()).setUnlockType(1);
            notifyPinSet();
        } else {
            // A mismatch clears the input, flashes the error indicators, and returns to the first
            // step with its tip.
            keyboard.reset();
            passwordProcessor.showError();
            firstPin = null;
            updateTip();
        }
    }

    /**
     * Shows the "forget" prompt only when hosted by SplashSetProtectInfoActivity and its
     * setupViews() returns true; otherwise it shows the normal prompt.
     */
    private void updateTip() {
        FragmentActivity activity = getActivity();
        if(activity instanceof SplashSetProtectInfoActivity
                && ((SplashSetProtectInfoActivity) activity).setupViews()){
            tipText.setText(R.string.passcodelock_prompt_message_forget);
        } else {
            tipText.setText(R.string.passcodelock_prompt_message);
        }
    }

    private void notifyPinSet() {
        // Unlike the pattern screen, this event is posted immediately rather than after a delay.
        EventBus.getDefault().post(new PasswordSetEvent(1));
    }
}
