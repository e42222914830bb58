/*
 * Presents a two-option choice as a dialog-styled activity and reports the picked option through a
 * callback. SelectDialogBuilder collects the texts, the preselected option and the callback.
 * show() stores the callback in a static map under a fresh UUID and sends only the parcelable
 * fields plus that id in the intent. onCreate reads the parameters back and looks the callback up
 * by id. Picking an option calls the callback at once, redraws the backgrounds and closes after
 * one second through a Handler. Cancel or a tap on the root closes the dialog at once, and
 * onDestroy drops pending messages and, when finishing, the map entry.
 */
package com.jalvavo.newcleaner.UI.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class SelectDialogActivity extends BaseActivity implements View.OnClickListener {

    public static final int OPTION_FIRST = 200;
    public static final int OPTION_SECOND = 201;

    /**
     * SOURCE retention means only lint checks setSelectedOption arguments; any int still compiles
     * and runs.
     */
    @IntDef({OPTION_FIRST, OPTION_SECOND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RadioNumble {
    }

    private static final String EXTRA_DIALOG_PARAMS = "dialog_params";

    /**
     * Message code for the delayed close queued after a pick.
     */
    private static final int MSG_DISMISS = 800;

    /**
     * Static and shared across instances. Keys are the random UUIDs created in show(); an entry
     * goes when its dialog finishes.
     */
    private static Map<String, SelectDialogCallback> pendingCallbacks = new HashMap<>();
    private TextView cancelButton;
    private RadioGroup optionGroup;
    private RadioButton firstRadioButton;
    private RadioButton secondRadioButton;
    private TextView titleView;
    private LinearLayout firstOption;
    private LinearLayout secondOption;
    private CardView contentCard;
    private TextView firstText;
    private TextView secondText;
    private View rootLayout;
    private boolean visible = true;
    private SelectDialogCallback callback;
    private String dialogId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dialog);

        // A missing extra closes the activity at once; dialogId then stays null and onDestroy's
        // remove(null) matches no entry in the HashMap.
        SelectDialogParams params = getIntent().getParcelableExtra(EXTRA_DIALOG_PARAMS);
        if (params == null) {
            finish();
            return;
        }

        dialogId = params.id;
        // May be null, for example after process death empties the static map while the intent
        // survives; every click checks for null.
        callback = pendingCallbacks.get(dialogId);

        // 初始化视图控件
        cancelButton = (TextView) findViewById(R.id.select_dialog_cancel);
        optionGroup = (RadioGroup) findViewById(R.id.select_dialog_radio_group);
        firstRadioButton = (RadioButton) findViewById(R.id.select_dialog_radio_button_frist);
        secondRadioButton = (RadioButton) findViewById(R.id.select_dialog_radio_button_second);
        secondText = (TextView) findViewById(R.id.select_dialog_second_text);
        firstText = (TextView) findViewById(R.id.select_dialog_frist_text);
        rootLayout = findViewById(R.id.select_dialog_root_layout);
        titleView = (TextView) findViewById(R.id.select_dialog_title);
        contentCard = (CardView) findViewById(R.id.dialog_content);
        firstOption = (LinearLayout) findViewById(R.id.select_dialog_frist_radiobutton);
        secondOption = (LinearLayout) findViewById(R.id.select_dialog_second_radiobutton);

        // Runs after all the view lookups because it dereferences every one of them.
        bindParams(params);
    }

    private void bindParams(SelectDialogParams params) {
        firstText.setText(params.firstText);
        secondText.setText(params.secondText);
        firstRadioButton.setOnClickListener(this);
        secondRadioButton.setOnClickListener(this);
        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        // Giving the card a listener makes it clickable, so taps inside it are consumed here and
        // never reach rootLayout, which closes the dialog.
        contentCard.setOnClickListener(this);
        titleView.setText(params.title);
        rootLayout.setOnClickListener(this);
        // Any value other than OPTION_FIRST checks the second option, including the default 0 when
        // setSelectedOption was never called.
        if (params.selectedOption == OPTION_FIRST) {
            firstRadioButton.setChecked(true);
            firstRadioButton.setBackground(getResources().getDrawable(R.drawable.select_dialog_checkbox_selected));
            secondRadioButton.setBackground(getResources().getDrawable(R.drawable.select_dialog_checkbox_unselected));
            secondRadioButton.setChecked(false);
        } else {
            firstRadioButton.setChecked(false);
            secondRadioButton.setChecked(true);
            firstRadioButton.setBackground(getResources().getDrawable(R.drawable.select_dialog_checkbox_unselected));
            secondRadioButton.setBackground(getResources().getDrawable(R.drawable.select_dialog_checkbox_selected));
        }

        cancelButton.setOnClickListener(this);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_DISMISS){
                dismiss();
            }
        }
    };

    @Override
    protected void onPause() {
        // Called before super.onPause so the dialog closes with no exit animation.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_dialog_cancel:
                dismiss();
                break;
            case R.id.select_dialog_second_radiobutton:
            case R.id.select_dialog_radio_button_second:
                // The callback fires immediately; closing waits 1000 ms so the new selection stays
                // visible.
                if (callback != null) {
                    callback.onSecondSelected();
                }
                firstRadioButton.setBackground(getResources().getDrawable(R.drawable.select_dialog_checkbox_unselected));
                secondRadioButton.setBackground(getResources().getDrawable(R.drawable.select_dialog_checkbox_selected));
                handler.sendEmptyMessageDelayed(MSG_DISMISS,1000);
                break;
            case R.id.select_dialog_frist_radiobutton:
            case R.id.select_dialog_radio_button_frist:
                if (callback != null) {
                    callback.onFirstSelected();
                }
                firstRadioButton.setBackground(getResources().getDrawable(R.drawable.select_dialog_checkbox_selected));
                secondRadioButton.setBackground(getResources().getDrawable(R.drawable.select_dialog_checkbox_unselected));
                handler.sendEmptyMessageDelayed(MSG_DISMISS,1000);
                break;
            // A tap outside the card lands on the root layout and closes the dialog without
            // calling the callback.
            case R.id.select_dialog_root_layout:
                dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any queued MSG_DISMISS so the handler cannot call finish on a destroyed instance.
        handler.removeCallbacksAndMessages(null);
        // A dialog that closes drops its callback; one recreated (rotation) keeps it.
        if (isFinishing()) {
            pendingCallbacks.remove(dialogId);
        }
        super.onDestroy();
    }

    private void dismiss(){
        finish();
    }

    static class SelectDialogParams implements Parcelable {

        protected SelectDialogParams() {
        }

        /**
         * The read order must match writeToParcel: title, firstText, secondText, id,
         * selectedOption.
         */
        protected SelectDialogParams(Parcel in) {
            title = in.readString();
            firstText = in.readString();
            secondText = in.readString();
            id = in.readString();
            selectedOption = in.readInt();
        }

        public static final Creator<SelectDialogParams> CREATOR = new Creator<SelectDialogParams>() {
            @Override
            public SelectDialogParams createFromParcel(Parcel in) {
                return new SelectDialogParams(in);
            }

            @Override
            public SelectDialogParams[] newArray(int size) {
                return new SelectDialogParams[size];
            }
        };

        String title;  //标题
        String firstText;  // 第一项文字
        String secondText;  // 第二项文字
        String id;  //id
        int selectedOption;  //选中项
        /**
         * Neither this field nor context is written to the parcel, so both are null on the
         * receiving side; the callback travels through pendingCallbacks instead.
         */
        SelectDialogCallback callback;
        Context context;

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(firstText);
            dest.writeString(secondText);
            dest.writeString(id);
            dest.writeInt(selectedOption);
        }
    }

    public interface SelectDialogCallback {
        void onFirstSelected();
        void onSecondSelected();
    }

    public static class SelectDialogBuilder {

        SelectDialogParams params = new SelectDialogParams();

        /**
         * The context launches the dialog in show(); it is never parceled.
         */
        public SelectDialogBuilder(Context context) {
            params.context = context;
        }

        public SelectDialogBuilder setTitle(String title) {
            params.title = title;
            return this;
        }

        public SelectDialogBuilder setFirstText(String firstTitle) {
            params.firstText = firstTitle;
            return this;
        }

        public SelectDialogBuilder setSecondText(String secondTitle) {
            params.secondText = secondTitle;
            return this;
        }

        public SelectDialogBuilder setSelectedOption(@RadioNumble int option) {
            params.selectedOption = option;
            return this;
        }

        public SelectDialogBuilder setCallback(SelectDialogCallback callback) {
            params.callback = callback;
            return this;
        }

        public void show() {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(params.context, SelectDialogActivity.class);

            // A fresh random key per show() gives each dialog its own map entry, so two open
            // dialogs do not overwrite each other's callback.
            String id = UUID.randomUUID().toString();
            pendingCallbacks.put(id, params.callback);
            // The id is assigned before the params go into the intent, so the activity receives
            // the same key.
            params.id = id;
            intent.putExtra(EXTRA_DIALOG_PARAMS, params);
            params.context.startActivity(intent);
            // The default enter animation is suppressed only when the caller is an Activity; other
            // contexts keep it.
            if (params.context instanceof Activity) {
                ((Activity) params.context).overridePendingTransition(0, 0);
            }
        }
    }

}
