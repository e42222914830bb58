/*
 * When a boost, CPU cooler or cleaner screen opens while its protection check holds, replaces the
 * normal run with a processing fragment. That fragment animates the feature's icon, waits three
 * seconds through a ViewModel, and then shows a result title followed by the feature's result
 * page. Each handle method returns true when it has taken over the screen and false when the
 * caller should go on as usual. Every asynchronous step first checks whether the activity or the
 * fragment is finishing, and stops if so.
 */
package com.jalvavo.newcleaner.UI.util;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.BaseActivity;
import com.jalvavo.newcleaner.UI.activity.BoostActvity;
import com.jalvavo.newcleaner.UI.activity.CleanerActivity;
import com.jalvavo.newcleaner.UI.activity.CpuCoolerActivity;
import com.jalvavo.newcleaner.UI.antivirus.BaseFragment;
import com.jalvavo.newcleaner.UI.antivirus.BoostFragment;
import com.jalvavo.newcleaner.UI.antivirus.CommonProcessingFragment;
import com.jalvavo.newcleaner.UI.antivirus.CpuCoolerFragment;
import com.jalvavo.newcleaner.UI.antivirus.JunkDetailFragment;
import com.jalvavo.newcleaner.boost.BoostHistory;
import com.jalvavo.newcleaner.boost.ProcessCondition;
import com.jalvavo.newcleaner.junk.scan.JunkConfig;

/**
 * While a feature is still in its protected time, shows a short processing animation
 * and then the result page instead of running the feature again.
 */
public class ProtectedTimeHandler {


    public static boolean handleBoost(BoostActvity activity) {
        if (BoostHistory.isAnyBoostActive()) {
            protectActivity(activity);
            return true;
        }
        return false;
    }

    public static boolean handleCpuCooler(CpuCoolerActivity activity) {
        // The CPU cooler is gated on the second-boost check, not on the any-boost check that
        // handleBoost uses.
        if (BoostHistory.isSecondBoostActive()) {
            protectActivity(activity);
            return true;
        }
        return false;
    }

    public static boolean handleCleaner(CleanerActivity activity) {
        if (JunkConfig.isCleanProtected()) {
            protectActivity(activity);
            return true;
        }
        return false;
    }

    private static void protectActivity(final FragmentActivity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setStatusBarColor(-1);
        }

        // The same home circle color is passed to setupProcessing below, so the window background
        // and the processing circle share one color.
        activity.getWindow().getDecorView().setBackgroundColor(ResultAnimator.getHomeCircleColor());
        // showFragment does nothing unless this activity's class has been registered with
        // ActivityFragmentManager.
        ActivityFragmentManager.getInstance().showFragment(activity, CommonProcessingFragment.newInstance(new CommonProcessingFragment.ProcessingUi() {
            @Override
            public void onReady(final Fragment fragment, final CommonProcessingFragment.ProcessingViews views) {
                final CommonProcessingFragment processingFragment = (CommonProcessingFragment) fragment;
                if (activity.isFinishing() || processingFragment.isActivityFinished()) {
                    return;
                }

                // The views start fully transparent and fade in over 100 ms once the runnable
                // posted below runs, 16 ms later, which is about one frame at 60 Hz.
                views.rootView.setAlpha(0f);
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity may have finished during the 16 ms
                        // wait.
                        if (activity.isFinishing() || processingFragment.isActivityFinished()) {
                            return;
                        }

                        views.rootView.animate().alpha(1).setDuration(100).start();
                        setupProcessing(getResultIcon(activity),
                                ResultAnimator.getHomeCircleColor(), "", "");
                        attachFragment(activity, views, fragment);

                        // ViewModelProviders.of(fragment) scopes the model to the fragment, so it
                        // outlives configuration changes, and onCleared cancels its pending post
                        // when the fragment is destroyed for good.
                        FakeDelayViewModel model = ViewModelProviders.of(fragment).get(FakeDelayViewModel.class);
                        // With the fragment as lifecycle owner, onChanged is delivered only while
                        // the fragment is at least started.
                        model.liveData.observe(fragment, new Observer<String>() {
                            @Override
                            public void onChanged(@Nullable String s) {
                                if (activity.isFinishing() || processingFragment.isActivityFinished()) {
                                    return;
                                }

                                showResult(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPrompt(activity);
                                    }
                                }, getResultTitle(activity), new ProcessCondition() {
                                    @Override
                                    public boolean check() {
                                        // Reports false once either the activity or the processing
                                        // fragment is finishing, and stores that value in result
                                        // before returning it.
                                        return result = !activity.isFinishing() && !processingFragment.isActivityFinished();
                                    }
                                });

                            }
                        });
                        // Fires the onChanged above after delayMillis, which is 3000 ms.
                        model.startDelay();
                    }
                }, 16);
            }
        }));

    }

    /**
     * Chooses the icon animation for each feature: a translate loop for boost, a pulse for the
     * cleaner and a rotation for the CPU cooler. The cleaner branch casts the fragment to
     * BaseFragment, and any other activity type throws.
     */
    static void attachFragment(Activity activity, CommonProcessingFragment.ProcessingViews views, Fragment fragment) {
        if (activity instanceof BoostActvity) {
            ResultAnimator.startTranslateLoop(views.processingView, fragment, views.iconView);
        } else if (activity instanceof CleanerActivity) {
            ResultAnimator.startPulse((BaseFragment) fragment, views.iconView);
        } else if (activity instanceof CpuCoolerActivity) {
            ResultAnimator.startRotation(fragment, views.iconView);
        } else {
            throw new IllegalStateException("wrong activity used");
        }
    }

    private static void showPrompt(FragmentActivity activity) {
        // Checked again because this runs later, from the callback passed to showResult, when the
        // activity may already have finished.
        if (activity.isFinishing()) {
            return;
        }

        if (activity instanceof BoostActvity) {
            BoostFragment.Companion.showBoostResult(activity, true, false, "");
        } else if (activity instanceof CleanerActivity) {
            JunkDetailFragment.Companion.showCleanResult(activity, "");
        } else if (activity instanceof CpuCoolerActivity) {
            CpuCoolerFragment.Actions.showResult(activity, true, false, 0);
        } else {
            throw new IllegalStateException("wrong activity used");
        }
    }

    /**
     * This method, getResultIcon, showPrompt and attachFragment all test the same three activity
     * types, so a new protected feature has to be added to each of them or they throw.
     */
    public static String getResultTitle(Activity activity) {
        if (activity instanceof BoostActvity) {
            return activity.getResources().getString(R.string.result_title_booster);
        } else if (activity instanceof CleanerActivity) {
            return activity.getResources().getString(R.string.result_title_cleaner);
        } else if (activity instanceof CpuCoolerActivity) {
            return activity.getResources().getString(R.string.result_title_cpucooler);
        } else {
            throw new IllegalStateException("wrong activity used");
        }
    }

    private static int getResultIcon(Activity activity) {
        if (activity instanceof BoostActvity) {
            return R.drawable.ic_booster;
        } else if (activity instanceof CleanerActivity) {
            return R.drawable.ic_cleaner;
        } else if (activity instanceof CpuCoolerActivity) {
            return R.drawable.ic_cpucooler;
        } else {
            throw new IllegalStateException("wrong activity used");
        }
    }

    /**
     * Posts one empty string to its LiveData delayMillis after startDelay is called. The value
     * carries no data and serves only as the timing signal.
     */
    public static class FakeDelayViewModel extends ViewModel {
        private final int delayMillis = 3 * 1000;
        /**
         * A Handler built without a Looper binds to the thread that creates the model, which is
         * the main thread here, so setValue runs on the main thread as LiveData requires.
         */
        private final Handler handler = new Handler();
        final MutableLiveData<String> liveData = new MutableLiveData<>();

        final void startDelay() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    liveData.setValue("");
                }
            }, delayMillis);
        }

        @Override
        protected void onCleared() {
            super.onCleared();
            // A null token removes every pending callback, so a cleared model never posts to its
            // LiveData after the fragment is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
