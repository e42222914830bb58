/*
 * Adds a settings icon to a lock window and shows a two-item dropdown popup beside it. initView
 * inflates the icon layout into this view and builds the popup content once. After that, each
 * showPopup call either closes the open popup or builds a new DropdownPopup inside popRootView.
 * setPopRootView should be called before the first showPopup. The first item starts
 * SettingsActivity and the second only logs. dismissPopup closes the popup from outside and
 * forgets it, so the next showPopup creates a fresh one.
 */
package com.jalvavo.newcleaner.applock.module.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.module.setting.activity.SettingsActivity;
import com.jalvavo.newcleaner.applock.module.view.permission_guide.spirit.RippleTextView;

public class WindowBackViewRightWrapper extends BackViewDefaultRightWrapper implements View.OnClickListener {
    private Context appContext;
    private boolean needsRefresh;
    private DropdownPopup settingsPopup;
    private ViewGroup popRootView;

    public WindowBackViewRightWrapper(Context context) {
        super(context);
        // The application context is kept so the popup's click handler can start an activity
        // without holding the hosting Activity.
        appContext = context.getApplicationContext();
    }

    public WindowBackViewRightWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
    }

    public WindowBackViewRightWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context.getApplicationContext();
    }


    @Override
    protected void initView() {
        // Because View.inflate is given this as its root, the layout is attached as this view's
        // children, so the findViewById call that follows can reach the settings icon.
        View.inflate(getContext(), R.layout.view_backview_right_theme, this);
        settingView = (ImageView) findViewById(R.id.setting);
        initPopupContent();
    }


    @Override
    protected void initPopupContent() {
        // Devices at API level 16 or below get an alternate popup layout. Both layouts must
        // provide list_item_1 and list_item_2, or the casts below fail.
        if (Build.VERSION.SDK_INT <= 16) {
            popupContentView = View.inflate(getContext(), R.layout.lock_window_popupwindow_list_samsung_4, null);
        } else {
            popupContentView = View.inflate(getContext(), R.layout.lock_window_popupwindow_list, null);
        }
        listItem1 = (RippleTextView) popupContentView.findViewById(R.id.list_item_1);
        listItem2 = (RippleTextView) popupContentView.findViewById(R.id.list_item_2);

        listItem1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is needed because appContext is an application context,
                // not an Activity.
                appContext.startActivity(new Intent(appContext, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        listItem2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.forTag("ZZL").info("===second click");

            }
        });
    }



    @Override
    protected void showPopup() {
        try {
            // Works as a toggle: a second tap while the popup is showing closes it instead of
            // opening another.
            if (settingsPopup != null && settingsPopup.isPopupShowing()) {
                settingsPopup.close();
            } else {
                // Does nothing when the host activity is finishing, so no popup window is attached
                // to an activity that is going away.
                if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) return;

                // A new popup is built on every open and reuses the same popupContentView. It is
                // sized to the dimen width and wraps its content height. popRootView is whatever
                // setPopRootView last supplied.
                settingsPopup = new DropdownPopup(popRootView, popupContentView, getResources().getDimensionPixelOffset(R.dimen.window_setting_popup_width), ViewGroup.LayoutParams.WRAP_CONTENT);
                settingsPopup.setOnDismissListener(new DropdownPopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                        // Each dismissal resets the first item's text color.
                        listItem1.setTextColor(getResources().getColor(R.color.black_DE0));
                    }
                });
                // The y offset pulls the popup up over the icon and then down by the margin. For
                // example, an icon 48 px tall with a 8 px margin gives a y offset of -40.
                settingsPopup.showAtAnchor(settingView, 0, - settingView.getHeight() + getResources().getDimensionPixelOffset(R.dimen.window_setting_popup_right_margin));
            }
        } catch (Exception e) {
            // Any failure while opening or closing is logged and swallowed, so a tap that fails
            // leaves the current popup state as it was.
            Logger.error("windowBackViewRightWrapper", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void setPopRootView(ViewGroup popRootView) {
        this.popRootView = popRootView;
    }

    /**
     * The reference is cleared after closing, so the next showPopup builds a new popup instead of
     * toggling the old one.
     */
    public void dismissPopup() {
        if (settingsPopup != null) {
            settingsPopup.close();
            settingsPopup = null;
        }
    }

}
