/*
 * Fills BackView's right-hand slot with a settings icon whose tap toggles a dropdown menu of two
 * RippleTextView rows. The menu view is inflated once during construction and reused by every new
 * DropdownPopup, and callers set the rows' text and clicks through the getters. Subclasses can
 * override initView or initPopupContent to change the icon or the menu.
 */
package com.jalvavo.newcleaner.applock.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.module.view.permission_guide.spirit.RippleTextView;

/**
 * Right-hand part of the title bar: a settings icon that opens a two-item menu.
 */
public class BackViewDefaultRightWrapper extends LinearLayout implements View.OnClickListener {

    protected ImageView settingView;
    protected View popupContentView;
    protected RippleTextView listItem1;
    protected RippleTextView listItem2;
    /**
     * Null until the first tap; a fresh DropdownPopup replaces it each time the menu opens.
     */
    private DropdownPopup popup;

    public BackViewDefaultRightWrapper(Context context) {
        super(context);
        setup();
    }

    public BackViewDefaultRightWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BackViewDefaultRightWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setGravity(Gravity.CENTER_VERTICAL);
        // initView runs from the constructor, so an override runs before the subclass's own field
        // initializers. Such an override may leave settingView null, which is why it is checked.
        initView();
        if (settingView != null) {
            settingView.setOnClickListener(this);
        }
    }

    protected void initView() {
        settingView = new ImageView(getContext());
        settingView.setImageResource(R.drawable.ic_more_applock);
        addView(settingView);
        initPopupContent();
    }

    protected void initPopupContent() {
        popupContentView = View.inflate(getContext(), R.layout.lock_window_popupwindow_list, null);
        listItem1 = (RippleTextView) popupContentView.findViewById(R.id.list_item_1);
        listItem2 = (RippleTextView) popupContentView.findViewById(R.id.list_item_2);
    }

    protected void showPopup() {
        // A tap while the menu is showing closes it instead of opening a second one.
        if (popup != null && popup.isPopupShowing()) {
            popup.close();
            return;
        }
        // Each popup gets the same content view; DropdownPopup first detaches it from its previous
        // parent.
        popup = new DropdownPopup(this, popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtAnchor(settingView, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == settingView) {
            showPopup();
        }
    }

    public TextView getFirstItemTextView() {
        return listItem1;
    }

    public TextView getSecondItemTextView() {
        return listItem2;
    }

    public void setSettingIcon(int resId) {
        settingView.setImageResource(resId);
    }

    public void setSettingIconVisible(int visibility) {
        settingView.setVisibility(visibility);
    }

    public void refresh() {
        // Closes an open menu; before the first tap it does nothing.
        if (popup != null && popup.isPopupShowing()) {
            popup.close();
        }
    }
}
