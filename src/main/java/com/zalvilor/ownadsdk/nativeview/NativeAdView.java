/*
 * Binds one native ad's content to a layout view and reports what the user does with it. A
 * constructor inflates or takes the root view, hands it to an AdImpressionChecker and makes the
 * whole root clickable. The set...ID methods then find child views by id and fill them from the
 * ad, returning this so they can be chained. Clicks and the first valid showing are reported
 * through NativeAdRepoCenter, then passed to the optional NativeAdViewListenter. setNativeAd
 * refills the bound children with another ad without looking them up again.
 */
package com.zalvilor.ownadsdk.nativeview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.ownadsdk.HkOwnNativeAd;
import com.zalvilor.ownadsdk.devices.AdBaseData;
import com.zalvilor.ownadsdk.utils.CacheUtil;

public final class NativeAdView implements View.OnClickListener, AdImpressionChecker.ImpressionLister {
    private Context context;
    private View adView;
    private TextView titleView;
    private TextView descriptionView;
    private Button actionButton;
    private ImageView iconView;
    private ImageView imageView;
    private int viewType;
    private HkOwnNativeAd nativeAd;
    private AdImpressionChecker adImpressionChecker;
    private NativeAdViewListenter viewListenter;

    public NativeAdView(HkOwnNativeAd nativeAd, Context context, int layoutId, AdBaseData data) {
        this.nativeAd = nativeAd;
        this.context = context;
        // Without data, viewType stays 0 and isFillAdView uses the title-only rule.
        if (data != null) {
            this.viewType = data.getAppshowtype();
        }
        try {
            adView = View.inflate(context, layoutId, null);
        } catch (Exception e) {
        }
        // When inflation fails there is no root and no checker: every setter then returns without
        // work, and no click or impression is reported.
        if (adView == null) {
            return;
        }
        adImpressionChecker = new AdImpressionChecker(this);
        adImpressionChecker.setRepoData(data);
        adImpressionChecker.setImpressionListenter(this);
        adView.setOnClickListener(this);
    }

    public NativeAdView(HkOwnNativeAd nativeAd, Context context, View view, AdBaseData data) {
        this.nativeAd = nativeAd;
        this.context = context;
        if (data != null) {
            this.viewType = data.getAppshowtype();
        }
        this.adView = view;
        if (adView == null) {
            return;
        }
        adImpressionChecker = new AdImpressionChecker(this);
        adImpressionChecker.setRepoData(data);
        adImpressionChecker.setImpressionListenter(this);
        adView.setOnClickListener(this);
    }

    /**
     * Check if the specified control area can be displayed.
     * Exclude areas that can be controlled, such as Button controls
     */
    protected boolean isFillAdView() {
        // judge according the ad type
        if (viewType == 10002) {
            // The title must come from setTitleID; until that is called titleView is null and no
            // impression counts. For type 10002, a 120x40 title with a 48x48 icon passes, while a
            // 4x4 icon fails.
            return isAdElementShowValid(titleView, 10, 10) && isAdElementShowValid(iconView, 5, 5);
        } else {
            return isAdElementShowValid(titleView, 10, 10);
        }
    }

    /**
     * Check if the ad element is visible and at least the given size
     * @param adElement ad element
     * @param minWidth min width
     * @param minHeight min height
     */
    private boolean isAdElementShowValid(View adElement, int minWidth, int minHeight) {
        // Size is read from the laid-out width and height, so an element not yet measured (0x0)
        // fails.
        if (adElement != null && adElement.getVisibility() == View.VISIBLE) {
            return adElement.getWidth() >= minWidth && adElement.getHeight() >= minHeight;
        }
        return false;
    }

    /**
     * The listener may be set or replaced at any time; it is read on each click and impression,
     * after the report is sent.
     */
    public void setViewListenter(NativeAdViewListenter viewListenter) {
        this.viewListenter = viewListenter;
    }

    /**
     * Set title
     */
    public NativeAdView setTitleID(int viewID) {
        if (adView != null) {
            try {
                titleView = (TextView) adView.findViewById(viewID);
            } catch (Exception e) {
            }
            if (titleView != null) {
                if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdTitle())) {
                    titleView.setText(nativeAd.getAdTitle());
                } else {
                    // The field is cleared rather than left with the layout's text, so a missing
                    // title shows empty.
                    titleView.setText("");
                }
            }
        }
        return this;
    }

    /**
     * Set icon
     */
    public NativeAdView setIconViewID(int viewID) {
        if (adView != null) {
            try {
                iconView = (ImageView) adView.findViewById(viewID);
            } catch (Exception e) {
            }
            // This path loads through the CacheUtil cache for the context; setNativeAd uses the
            // two-argument downLoadImage instead.
            if (iconView != null && nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdIcons())) {
                nativeAd.downLoadImage(CacheUtil.get(context), iconView, nativeAd.getAdIcons());
            }
        }
        return this;
    }

    public NativeAdView setImageViewID(int viewID) {
        if (adView != null) {
            try {
                imageView = (ImageView) adView.findViewById(viewID);
            } catch (Exception e) {
            }
            if (imageView != null && nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdImages())) {
                nativeAd.downLoadImage(CacheUtil.get(context), imageView, nativeAd.getAdImages());
            }
        }
        return this;
    }

    /**
     * Set action
     */
    public NativeAdView setActionID(int viewID) {
        if (adView != null) {
            try {
                actionButton = (Button) adView.findViewById(viewID);
            } catch (Exception e) {
            }
            if (actionButton != null) {
                if (nativeAd != null && nativeAd.getAdCallToAction() != null
                        && !TextUtils.isEmpty(nativeAd.getAdCallToAction())) {
                    actionButton.setText(nativeAd.getAdCallToAction());
                    actionButton.setVisibility(View.VISIBLE);
                    // A non-clickable button does not consume the tap, so the tap reaches the root
                    // view's click listener and is reported as an ad click.
                    actionButton.setClickable(false);
                } else {
                    // With no call-to-action text the button is hidden but still takes up its
                    // layout space.
                    actionButton.setVisibility(View.INVISIBLE);
                }
            }
        }
        return this;
    }

    public void setNativeAd(HkOwnNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // Clears text left by the previous ad so fields the new ad lacks show empty. Images are
        // not cleared, and the action button stays hidden until setActionID runs again. viewType
        // keeps the value given to the constructor; clicks and impressions report the new ad.
        initAdView();
        if (this.nativeAd == null) {
            return;
        }
        // If the new ad has no base data, the checker's data becomes null and both reports are
        // skipped.
        if (adImpressionChecker != null) {
            adImpressionChecker.setRepoData(this.nativeAd.getBaseData());
        }
        // Only non-empty values are written; the clearing above leaves the others blank.
        if (titleView != null && !TextUtils.isEmpty(this.nativeAd.getAdTitle())) {
            titleView.setText(this.nativeAd.getAdTitle());
        }
        if (descriptionView != null && !TextUtils.isEmpty(this.nativeAd.getAdDescription())) {
            descriptionView.setText(this.nativeAd.getAdDescription());
        }
        // Images load only into views already bound by setIconViewID or setImageViewID.
        if (iconView != null && this.nativeAd != null && !TextUtils.isEmpty(this.nativeAd.getAdIcons())) {
            this.nativeAd.downLoadImage(iconView, this.nativeAd.getAdIcons());
        }
        if (imageView != null && this.nativeAd != null && !TextUtils.isEmpty(this.nativeAd.getAdImages())) {
            this.nativeAd.downLoadImage(imageView, this.nativeAd.getAdImages());
        }
    }

    private void initAdView() {
        if (titleView != null) {
            titleView.setText("");
        }
        if (descriptionView != null) {
            descriptionView.setText("");
        }
        if (actionButton != null) {
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set the description
     */
    public NativeAdView setDescriptionViewID(int viewID) {
        if (adView != null) {
            try {
                descriptionView = (TextView) adView.findViewById(viewID);
            } catch (Exception e) {
            }
            if (descriptionView != null) {
                if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdDescription())) {
                    descriptionView.setText(nativeAd.getAdDescription());
                } else {
                    descriptionView.setText("");
                }
            }
        }
        return this;
    }

    /** Get the current AdView */
    public View getView() {
        return adView;
    }

    /** Get the context */
    public Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {
        // Reporting comes first and may open the landing page before the host listener hears of
        // the click.
        NativeAdRepoCenter.repoClick(adImpressionChecker, context, nativeAd);
        if (viewListenter != null) {
            viewListenter.onClick();
        }
    }

    @Override
    public void onImpression() {
        // Runs from the checker's pre-draw hook once isVisible passes; the report is skipped if
        // the checker has no data.
        NativeAdRepoCenter.repoImpression(adImpressionChecker, context, nativeAd);
        if (viewListenter != null) {
            viewListenter.onImpression();
        }
    }
}
