/*
 * Wraps a focusable PopupWindow around a given content view, drops it down from an anchor view,
 * and lets touches outside it or close() dismiss it.
 */
package com.jalvavo.newcleaner.applock.module.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup menu shown below an anchor view.
 */
public class DropdownPopup {

    public interface DismissListener {
        void onDismiss();
    }

    private final PopupWindow popupWindow;

    public DropdownPopup(ViewGroup root, View content, int width, int height) {
        // A view can have only one parent, so content reused from an earlier popup is removed from
        // that popup first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        popupWindow = new PopupWindow(content, width, height, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showAtAnchor(View anchor, int xOffset, int yOffset) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void close() {
        popupWindow.dismiss();
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    public void setOnDismissListener(final DismissListener listener) {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener must not be null; it is called without a check on every dismissal.
                listener.onDismiss();
            }
        });
    }
}
