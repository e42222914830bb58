/*
 * Shows a shared "processing" screen made of an icon, a large text, two bottom lines and an
 * animated processing view, and hands those views to a caller-supplied ProcessingUi that drives
 * them. onCreateView inflates the layout, stores each view in the provider's ProcessingViews
 * holder and sizes the top area from the screen width. onViewCreated then calls onReady so the
 * provider can start its sequence through the helper methods. The holder is owned by the provider
 * and filled by the fragment, so the helpers only work after onCreateView; most of them check for
 * nulls and return early otherwise. onDestroyView stops the processing view and clears the
 * handler.
 */
package com.jalvavo.newcleaner.UI.antivirus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.basemodule.util.AppModeSwitch;
import com.jalvavo.basemodule.util.UiUtils;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.customview.CommonProcessingView;
import com.jalvavo.newcleaner.UI.font.FontProvider;
import com.jalvavo.newcleaner.boost.ProcessCondition;

/**
 * 显示一些图标文字，供CPU降温使用
 */
public class CommonProcessingFragment extends BaseFragment {
    private Handler handler = new Handler();

    /**
     * A no-op default keeps uiProvider non-null, for example when the framework recreates the
     * fragment through its no-argument constructor and newInstance is never called.
     */
    private ProcessingUi uiProvider = new ProcessingUi() {
        @Override
        public void onReady(Fragment fragment, ProcessingViews views) {

        }
    };

    /**
     * Finds the view tagged "tag_processing_bigTV" anywhere in the activity window and returns
     * {text size in px, top offset within its parent}. It returns {0, 0} when no view carries that
     * tag.
     */
    public static float[] getTitleMetrics(Activity activity) {
        float[] result = new float[]{0f, 0f};
        View decorView = activity.getWindow().getDecorView();
        TextView t = (TextView) decorView.findViewWithTag("tag_processing_bigTV");
        if (t == null)
            return result;
        result[0] = t.getPaint().getTextSize();
        int[] location = new int[2];
        t.getLocationOnScreen(location);
        result[1] = t.getTop();
        return result;
    }

    public static CommonProcessingFragment newInstance(ProcessingUi uiProvider) {
        CommonProcessingFragment fragment = new CommonProcessingFragment();
        fragment.uiProvider = uiProvider;
        // The check runs before the fragment is returned, so no caller ever receives a fragment
        // without a provider.
        if (fragment.uiProvider == null)
            throw new IllegalStateException("ui provider is null");
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views go into the provider's holder rather than into fields of this fragment, so the
        // provider's helper methods reach them directly. attachToRoot is false because the
        // fragment manager attaches the root itself.
        uiProvider.views.rootView = inflater.inflate(R.layout.layout_fragment_common_processing, container, false);

        uiProvider.views.bottomText1 = (TextView) uiProvider.views.rootView.findViewById(R.id.tv_bottom1);
        uiProvider.views.bottomText2 = (TextView) uiProvider.views.rootView.findViewById(R.id.tv_bottom2);

        uiProvider.views.iconView = (ImageView) uiProvider.views.rootView.findViewById(team.ultraapp.cleaner.booster.master.R.id.iv_icon);
        uiProvider.views.bigText = (TextView) uiProvider.views.rootView.findViewById(team.ultraapp.cleaner.booster.master.R.id.tv_big);
        uiProvider.views.processingView = (CommonProcessingView) uiProvider.views.rootView.findViewById(team.ultraapp.cleaner.booster.master.R.id.processing_view);

        // Sizes are set on the layout params before the first layout pass, so the screen never
        // draws at its XML sizes first.
        layoutViews(uiProvider.views.rootView.findViewById(team.ultraapp.cleaner.booster.master.R.id.layout_top), uiProvider.views.iconView);
        // The fragment reference is later used by setupProcessing and animateBackground to tint
        // the status bar.
        uiProvider.views.fragment = this;

        uiProvider.views.bigText.setTypeface(FontProvider.Companion.getTypeface());

        return uiProvider.views.rootView;
    }

    private void layoutViews(View topLayout, View iconView) {

        // The top area is a square at 320/360 of the screen width. On a 1080 px wide screen this
        // gives 1080 / 360 * 320 = 960 px.
        int width = (int) (topLayout.getResources().getDisplayMetrics().widthPixels / 360f * 320);
        ViewGroup.LayoutParams topParams = topLayout.getLayoutParams();
        topLayout.getLayoutParams().height = width;
        topParams.width = width;

        ViewGroup.LayoutParams llIconParams = iconView.getLayoutParams();
        // The icon is a square at 123/322 of that side. For 960 this gives 960 / 322 * 123 ≈
        // 366.7, which truncates to 366 px.
        llIconParams.width = iconView.getLayoutParams().height = (int) (width / 322f * 123);

        View iconLayout = (View) iconView.getParent();
        // The icon's parent is a square at 210/320 of the side. For 960 this gives 630 px.
        iconLayout.getLayoutParams().width = iconLayout.getLayoutParams().height = (int) (width / 320f * 210);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onReady runs only once every view in the holder has been assigned, so the provider can
        // start animations immediately.
        uiProvider.onReady(this, uiProvider.views);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    private void releaseResources() {
        // Stopping here keeps the processing animation from running on a view that has been
        // removed.
        if (uiProvider.views.processingView != null) uiProvider.views.processingView.stop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the views that the fragment and its provider share. Every field stays null until
     * onCreateView runs.
     */
    public static class ProcessingViews {
        public View rootView;
        public TextView bigText;
        public ImageView iconView;
        public TextView bottomText1, bottomText2;
        public CommonProcessingView processingView;

        private Fragment fragment;
    }

    /**
     * Subclasses implement onReady to start their sequence. The helper methods below act on the
     * views that the fragment filled into this holder.
     */
    public abstract static class ProcessingUi {
        private final ProcessingViews views = new ProcessingViews();

        public abstract void onReady(Fragment fragment, ProcessingViews views);

        public void setBottomTexts(String bottom1, String bottom2) {
            if (views.bottomText1 != null) views.bottomText1.setText(bottom1);
            if (views.bottomText2 != null) views.bottomText2.setText(bottom2);
        }

        /**
         * Fades each non-null view to transparent over 400 ms, then posts onAnimEnd on the last
         * non-null view after the same 400 ms. If every passed view is null, onAnimEnd never runs.
         */
        public void fadeOutViews(Runnable onAnimEnd, View... views) {
            if (views.length == 0) return;
            View lastView = null;
            for (View v : views) {
                if (v != null) {
                    v.animate().alpha(0f).setDuration(400).start();
                    lastView = v;
                }
            }
            if (lastView != null) {
                lastView.postDelayed(onAnimEnd, 400L);
            }
        }

        // Hides the icon, shows the big text and shrinks it until it fits the icon area
        public void setBigText(String text) {
            // maxWidth scales the icon width by 170/123, so an icon of 366 px allows 366 / 123 *
            // 170 ≈ 505 px of text. The loop starts from the view's current size and lowers the
            // paint size 1 px per pass until the measured text fits.
            if (views.iconView == null || views.bigText == null) return;
            views.iconView.animate().alpha(0f).start();
            views.bigText.animate().alpha(1f).start();
            TextPaint p = views.bigText.getPaint();
            final int maxWidth = (int) (views.iconView.getLayoutParams().width / 123f * 170f);
            float size = views.bigText.getTextSize();
            while (p.measureText(text) > maxWidth) {
                size -= 1f;
                p.setTextSize(size);
            }
            views.bigText.setText(text);
        }

        /**
         * Shows the title at once. After 900 ms it fades the processing view and both bottom
         * lines, stops the processing view and runs onAnimEnd. The condition is checked both
         * before the fade and after it, because the activity can finish during either delay.
         */
        public void showResult(final Runnable onAnimEnd, final String bigTitle, final ProcessCondition condition) {
            setBigText(bigTitle);
            views.rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!condition.isSatisfied()) return;
                    fadeOutViews(new Runnable() {
                        @Override
                        public void run() {
                            if (views.processingView != null) views.processingView.stop();
                            if (!condition.isSatisfied()) return;
                            if (onAnimEnd != null) onAnimEnd.run();
                        }
                    }, views.processingView, views.bottomText1, views.bottomText2);
                }
            }, 900L);
        }

        public void setupProcessing(@DrawableRes int iconRes, int bgColor, String bottomText1, String bottomText2) {
            // Returns without doing anything unless all six views exist, so none of the steps
            // below can act on a partial screen.
            if (views.iconView == null || views.bigText == null || views.rootView == null
                    || views.bottomText1 == null || views.bottomText2 == null
                    || views.processingView == null) {
                return;
            }
            views.iconView.setAlpha(1f);
            views.iconView.setImageResource(iconRes);
            views.bigText.setAlpha(0f);
            views.processingView.start();
            views.rootView.setBackgroundColor(bgColor);
            setBottomTexts(bottomText1, bottomText2);

            ViewGroup rootView = (ViewGroup) views.rootView;
            // Each direct child fades from 0 back to the alpha it had at this moment, over 200 ms.
            // The big text, set to 0 just above, therefore stays hidden while the rest of the
            // screen fades in.
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View v = rootView.getChildAt(i);
                float target = v.getAlpha();
                v.setAlpha(0f);
                v.animate().alpha(target).setDuration(200).start();
            }

            BaseFragment.Companion.setStatusBarColor(views.fragment, bgColor);
        }

        /**
         * Blends the root background and the status bar linearly from colorFrom to colorTo over
         * duration ms, then runs onAnimEnd. Nothing starts if the root view is missing or the
         * activity is already finishing.
         */
        public void animateBackground(final Runnable onAnimEnd, final int colorFrom, final int colorTo, int duration) {
            if (views.rootView == null) return;
            final Activity activity = AppModeSwitch.getActivityFromView(views.rootView);
            if (activity == null || activity.isFinishing()) return;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f)
                    .setDuration(duration);
            final ArgbEvaluator evaluator = new ArgbEvaluator();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Checked on every frame, so a long blend stops updating views once the
                    // activity begins to finish.
                    if (activity.isFinishing()) {
                        UiUtils.cancelAnimator(animation);
                        return;
                    }
                    // ArgbEvaluator interpolates the colors channel by channel, returning
                    // colorFrom at fraction 0 and colorTo at fraction 1.
                    Object color = evaluator.evaluate(animation.getAnimatedFraction(), colorFrom, colorTo);
                    if (views.rootView != null)
                        views.rootView.setBackgroundColor((Integer) color);
                    BaseFragment.Companion.setStatusBarColor(views.fragment, (Integer) color);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onAnimEnd != null)
                        onAnimEnd.run();
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }
}
