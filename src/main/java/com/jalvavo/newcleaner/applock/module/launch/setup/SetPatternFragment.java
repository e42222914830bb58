/*
 * Runs a two-step lock-pattern setup screen: the first pattern drawn is kept, and a second drawing
 * must match it. Patterns of fewer than 4 cells are rejected at either step. A wrong confirmation
 * discards the first pattern and restarts. On a match, the pattern string is saved through
 * PasswordManager and unlock type 2 is recorded in AppLockSettings. A PasswordSetEvent(1) is then
 * posted on the default EventBus 100 ms later. enableDarkTheme only has effect if called before
 * onViewCreated, the one place darkTheme is read. Each time the fragment becomes visible, any
 * half-finished attempt is dropped.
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
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.applock.module.event.PasswordSetEvent;
import com.jalvavo.newcleaner.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.jalvavo.newcleaner.applock.module.lock.locker.view.LockPatternView;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SetPatternFragment extends Fragment {

    /**
     * Read only in onViewCreated, so changing it afterwards has no effect on the current view.
     */
    private boolean darkTheme = false;
    private LockPatternView patternView;

    /**
     * Empty or null means the next drawing is the first step; otherwise it is the confirmation to
     * compare against.
     */
    private String firstPattern;
    private TextView hintText;

    public static SetPatternFragment newInstance() {
        Bundle args = new Bundle();
        SetPatternFragment fragment = new SetPatternFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Can run before the view exists, hence the hintText check; in that case setupPatternListener
     * sets the hint later from onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            firstPattern = null;
            if(hintText != null) {
                updateHint();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_patternlock, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hintText = (TextView) view.findViewById(R.id.set_pwd_hint);
        patternView = (LockPatternView) view.findViewById(R.id.set_pattern_lock_view);
        patternView.setInStealthMode(false);
        setupPatternListener();
        // Dark mode recolours the hint, the background and the pattern colours, and centres the
        // hint.
        if(darkTheme){
            hintText.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.WHITE);
            patternView.setPatternColors(getResources().getColor(R.color.lock_pattern_view_regular_color),
                    getResources().getColor(R.color.lock_pattern_view_error_color),
                    getResources().getColor(R.color.lock_pattern_view_regular_color));
            hintText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Shows the "forget" header only when hosted by SplashSetProtectInfoActivity and its
     * setupViews() returns true; otherwise it shows the normal recording header.
     */
    private void updateHint(){
        FragmentActivity activity = getActivity();
        if(activity instanceof SplashSetProtectInfoActivity
                && ((SplashSetProtectInfoActivity) activity).setupViews()){
            hintText.setText(R.string.lockpattern_recording_intro_header_forget);
        } else {
            hintText.setText(R.string.lockpattern_recording_intro_header);
        }
    }

    public void enableDarkTheme(){
        this.darkTheme = true;
    }

    private void setupPatternListener() {
        updateHint();
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            // Kept as one instance so onPatternStart can remove the pending clear posted by
            // showWrongPattern.
            private Runnable resetRunnable = new Runnable() {
                @Override
                public void run() {
                    if (patternView != null) {
                        patternView.clearPattern();
                    }
                }
            };


            @Override
            public void onPatternStart() {
                // Stops a pending delayed clear from wiping the pattern the user has just begun
                // drawing.
                patternView.removeCallbacks(resetRunnable);
                hintText.setText(R.string.pattern_release_finger);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Below 4 cells: at the first step only a hint is shown; at the confirmation step
                // the stored first pattern is also discarded, forcing a restart.
                if (pattern.size() < 4) {
                    if (TextUtils.isEmpty(firstPattern)) {
                        hintText.setText(R.string.pattern_error_hint);
                    } else {
                        hintText.setText(R.string.pattern_error);
                        firstPattern = null;
                    }
                    showWrongPattern();
                } else {
                    // Both steps are compared as strings from patternToString, and the same string
                    // is what gets saved.
                    String strPattern = LockPatternView.patternToString(pattern);
                    if (TextUtils.isEmpty(firstPattern)) {
                        firstPattern = strPattern;
                        hintText.setText(R.string.pattern_confirm);
                        // The first pattern is accepted and the grid is cleared after 300 ms,
                        // ready for the confirmation.
                        scheduleReset();
                    } else if (firstPattern.equals(strPattern)) {
                        hintText.setText(R.string.pattern_continue);
                        // Saving is skipped when the fragment is detached, but the completion
                        // event is still posted.
                        if (getActivity() != null) {
                            PasswordManager.getInstance(getActivity()).setPatternPwd(strPattern);
                            AppLockSettings.getInstance(getContext()).setUnlockType(2);
                        }
                        postSetupDoneEvent();
                    } else {
                        hintText.setText(R.string.pattern_error);
                        firstPattern = null;
                        showWrongPattern();
                    }
                }
            }

            private void postSetupDoneEvent() {
                // The event is posted 100 ms later through the view's message queue, not
                // synchronously.
                patternView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PasswordSetEvent(1));
                    }
                }, 100);
            }

            private void showWrongPattern() {
                // Shows the drawn path in Wrong mode, then clears it after 600 ms unless a new
                // drawing starts first.
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                patternView.postDelayed(resetRunnable, 600);
            }

            private void scheduleReset() {
                // This clear is a separate runnable, so removeCallbacks(resetRunnable) in
                // onPatternStart does not cancel it.
                patternView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (patternView != null) {
                            patternView.clearPattern();
                        }
                    }
                }, 300);
            }
        });
    }
}
