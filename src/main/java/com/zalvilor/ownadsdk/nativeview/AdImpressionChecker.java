/*
 * Decides when a native ad view counts as seen. It hooks the pre-draw callback of the ad view's
 * tree observer, and before each frame isVisible checks that the view is attached and visible, has
 * a valid title (and icon for one ad type), and shows enough of its area. On the first frame that
 * passes, the owning NativeAdView's onImpression runs and the hook is removed. NativeAdRepoCenter
 * reads the isImpression flag set here and skips both click and impression reports until it is
 * true.
 */
package com.zalvilor.ownadsdk.nativeview;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalvilor.ownadsdk.devices.AdBaseData;

final class AdImpressionChecker implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Share of the view's area, in percent, that must be on screen; minWidth and minHeight are the
     * smallest full view size, in pixels, that may count.
     */
    private int minShowPercent = 15; // 最小展示面积占比
    private int minWidth = 50; // 最小展示宽度
    private int minHeight = 10; // 最小展示高度
    private AdBaseData repoData;
    private NativeAdView adView;
    private boolean isImpression;
    private ImpressionLister impressionLister;

    public AdImpressionChecker(NativeAdView adView) {
        this.adView = adView;
        isImpression = false;
    }

    protected boolean isImpression() {
        return isImpression;
    }

    public void setImpressionListenter(ImpressionLister impressionListenter) {
        this.impressionLister = impressionListenter;
        // Registration happens here, so the checker does nothing until a listener is set; if the
        // view or its observer is missing or not alive, no hook is added and onImpression never
        // fires.
        setViewTreeObserverListener(this);
    }

    public void setRepoData(AdBaseData data) {
        this.repoData = data;
    }

    public AdBaseData getRepoData() {
        return repoData;
    }

    public interface ImpressionLister {
        void onImpression();
    }

    public View getRootView() {
        if (adView == null) {
            return null;
        }
        // Prefers the Activity's content frame; otherwise it uses the content frame under the
        // view's window root, falling back to the ad view itself when that frame is not found.
        if (adView.getContext() != null && adView.getContext() instanceof Activity) {
            return ((Activity) adView.getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        } else {
            if (adView.getView() != null) {
                ViewCompat.isAttachedToWindow(adView.getView());
                View rootView = adView.getView().getRootView();
                if (rootView != null) {
                    View contentView = rootView.findViewById(android.R.id.content);
                    return contentView != null ? contentView : adView.getView();
                }
            }
        }
        return null;
    }

    @Override
    public boolean onPreDraw() {
        if (impressionLister != null && isVisible(adView)) {
            impressionLister.onImpression();
            // Removing the hook stops further checks after the first success; returning true lets
            // the frame draw either way.
            adView.getView().getViewTreeObserver().removeOnPreDrawListener(this);
        }
        return true;
    }

    /**
     * 设置监听
     */
    private void setViewTreeObserverListener(ViewTreeObserver.OnPreDrawListener listener) {
        View rootView = adView.getView();
        if (rootView == null) {
            return;
        }
        final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        if (viewTreeObserver == null || !viewTreeObserver.isAlive()) {
            return;
        }
        viewTreeObserver.addOnPreDrawListener(listener);
    }

    public boolean isVisible(NativeAdView adView) {
        // 没有设置父view 或网络广告中的信息为空
        if (adView == null || adView.getView() == null || adView.getView().getParent() == null
                || adView.getView().getVisibility() != View.VISIBLE || !adView.isFillAdView()) {
            return false;
        }
        Rect rect = new Rect();
        if (!adView.getView().getGlobalVisibleRect(rect)) {
            return false;
        }
        // The flag turns true as soon as any part of the view is on screen, before the size and
        // percent checks, so it can be true while isVisible returns false.
        isImpression = true;
        long viewArea = (long) rect.height() * rect.width();
        int viewHeight = adView.getView().getHeight();
        int viewWidth = adView.getView().getWidth();
        long viewTotalArea = (long) viewWidth * viewHeight;
        if (viewTotalArea <= 0 || viewHeight < minHeight || viewWidth < minWidth) {
            return false;
        }
        // Integer form of visible/total >= 15%: a 200x100 view with a 200x15 visible strip gives
        // 3000*100 = 300000 against 20000*15 = 300000, so it just passes.
        return viewArea * 100 >= viewTotalArea * minShowPercent;
    }
}
