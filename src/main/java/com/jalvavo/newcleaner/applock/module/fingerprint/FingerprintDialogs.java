/*
 * Builds and shows two modal prompts that offer fingerprint unlocking. Each has a "give access"
 * button and a "not now" button, and both buttons are routed to an optional ActionListener.
 * showAddFingerprintAlert uses a custom inflated layout, while showFingerprintNotifyDialog uses a
 * title and a message string. Both follow the same order: create the dialog, turn off
 * cancel-on-outside-touch, show it through DialogUtils, then recolour the message and the buttons.
 * The styling must come last because AlertDialog creates its content views and buttons only when
 * it is first shown.
 */
package com.jalvavo.newcleaner.applock.module.fingerprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.basemodule.util.DialogUtils;
import com.jalvavo.newcleaner.R;

/**
 * Fingerprint dialogs
 */

public class FingerprintDialogs {

    /**
     * The custom layout replaces the standard message area, so the later lookup of
     * android:id/message may find nothing.
     */
    public static void showAddFingerprintAlert(Context context, final ActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View customView = View.inflate(context, R.layout.first_add_fingerprint_alert, null);
        builder.setView(customView);
        builder.setPositiveButton(R.string.give_access, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener is allowed; the button then only closes the dialog, since
                // AlertDialog buttons dismiss it after their handler runs.
                if (listener != null) {
                    listener.onGiveAccess();
                }
            }
        }).setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onNotNow();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        // Touches outside the dialog are ignored, but the back key still cancels it, and in that
        // case neither listener method is called.
        alertDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(alertDialog);

        // 修改字体
        TextView messageText = (TextView) alertDialog.findViewById(context.getResources().getIdentifier("android:id/message", null, null));
        if (messageText != null) {
            messageText.setTextColor(context.getResources().getColor(R.color.black_8A0));
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // 修改取消按钮颜色
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.no_now_color));

        // 修改Give Access按钮颜色
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.fingerprint_success_color));
    }

    /**
     * Identical to showAddFingerprintAlert except that the body comes from setTitle and setMessage
     * instead of an inflated view.
     */
    public static void showFingerprintNotifyDialog(Context context, final ActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.setting_dialog_notify_add_finger_title))
                .setMessage(context.getString(R.string.applist_finger_item_con_txt_2))
                .setPositiveButton(R.string.give_access, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onGiveAccess();
                        }
                    }
                }).setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNotNow();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(alertDialog);

        // 修改字体
        TextView messageText = (TextView) alertDialog.findViewById(context.getResources().getIdentifier("android:id/message", null, null));
        if (messageText != null) {
            messageText.setTextColor(context.getResources().getColor(R.color.black_8A0));
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // 修改取消按钮颜色
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.no_now_color));

        // 修改Give Access按钮颜色
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.fingerprint_success_color));
    }

    /**
     * Receives the user's choice from either dialog; both methods are called from the dialog's
     * button click handlers.
     */
    public interface ActionListener {
        void onNotNow();

        void onGiveAccess();
    }

    /**
     * Empty implementation, so callers can subclass it and override only the method they need.
     */
    public static class DefaultActionListener implements ActionListener {

        @Override
        public void onNotNow() {

        }

        @Override
        public void onGiveAccess() {

        }
    }
}
