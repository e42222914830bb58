/*
 * newInstance packs the type, description, starting title size and title top into arguments, and
 * onViewCreated reads them back. It sets the title from the type and hides the description when it
 * is empty. It applies the size and top only when they are above zero. It then moves the result ad
 * view into its container and gives the views to ResultAnimator, hiding them all before the enter
 * animation plays.
 */
package com.jalvavo.newcleaner.UI.antivirus;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.util.ResultAnimator;
import com.jalvavo.newcleaner.adsdk.AdSdk;
import com.jalvavo.newcleaner.scan.ScanType;

/**
 * The page every feature's flow ends on: the feature's result title, the description, and the
 * result native ad when the ad SDK has one. Shown by ActivityFragmentManager under the tag
 * "result_fragment".
 */
public class ResultFragment extends BaseFragment {
    private static final String ARG_TYPE = "scan_type";
    private static final String ARG_DESC = "desc";
    private static final String ARG_TITLE_SIZE = "title_size";
    private static final String ARG_TITLE_TOP = "title_top";

    /**
     * @param scanType  a ScanType ordinal
     * @param titleSize the text size in px the title starts at (the processing page's), 0 for the default
     * @param titleTop  the top in px the title starts at, 0 for the default
     */
    public static ResultFragment newInstance(int scanType, String desc, int titleSize, int titleTop) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, scanType);
        args.putString(ARG_DESC, desc);
        args.putInt(ARG_TITLE_SIZE, titleSize);
        args.putInt(ARG_TITLE_TOP, titleTop);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a ScanType ordinal to its title; any type without its own case, including any ScanType
     * added later, gets the cleaner title, and an ordinal outside the values array throws
     * ArrayIndexOutOfBoundsException.
     */
    static int getTitleRes(int scanType) {
        switch (ScanType.values()[scanType]) {
            case BOOSTER:
                return R.string.result_title_booster;
            case CPUCOOLER:
                return R.string.result_title_cpucooler;
            case ANTIVIRAS:
                return R.string.result_title_antivirus;
            case NOTIFICATIONCLEANER:
                return R.string.result_title_notification_cleaner;
            default:
                return R.string.result_title_cleaner;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments come from newInstance; a fragment built any other way has none, and the reads
        // below would fail.
        Bundle args = getArguments();
        TextView title = view.findViewById(R.id.result_title);
        TextView desc = view.findViewById(R.id.result_desc);
        title.setText(getTitleRes(args.getInt(ARG_TYPE)));
        String text = args.getString(ARG_DESC);
        desc.setText(text);
        desc.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (args.getInt(ARG_TITLE_SIZE) > 0) {
            // COMPLEX_UNIT_PX keeps the passed pixels as they are, so 48 stays 48 px whatever the
            // density, matching the processing page's measured size.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, args.getInt(ARG_TITLE_SIZE));
        }
        ViewGroup top = view.findViewById(R.id.result_top);
        if (args.getInt(ARG_TITLE_TOP) > 0) {
            top.setPadding(top.getPaddingLeft(), args.getInt(ARG_TITLE_TOP), top.getPaddingRight(), top.getPaddingBottom());
        }

        View ad = AdSdk.getAdView(AdSdk.TYPE_RESULT, "");
        if (ad != null) {
            // The ad view may still be attached elsewhere; it is detached first because addView
            // throws IllegalStateException for a view that already has a parent.
            if (ad.getParent() instanceof ViewGroup) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            ((ViewGroup) view.findViewById(R.id.result_ad_container)).addView(ad);
        }

        ResultAnimator animator = ResultAnimator.create(getActivity(), top, title, desc,
                (ViewGroup) view.findViewById(R.id.result_list), view.findViewById(R.id.result_footer));
        // hideAll runs first so that playEnter starts from the hidden state.
        animator.hideAll();
        animator.playEnter(null);
    }
}
