/*
 * Shows a dialog-styled activity whose text, icon and layout come from a parcelable DialogParams.
 * Its callbacks stay behind in static maps, because listener objects cannot travel inside an
 * intent. DialogBuilder collects the settings, files the three listeners under a fresh UUID,
 * stores that key in the params and starts the activity. On each start the activity reads the
 * params back, looks up its listeners by key, binds its views and fills one layout branch chosen
 * by the style code. Clicks and back presses finish the activity and then call the matching
 * listener, and the filed entries live until the activity is really finishing.
 */
package com.jalvavo.newcleaner.UI.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.virusengine.utils.TimeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class NotificationDialogActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These are the style codes setupStyle reads from DialogParams.style. Any other value,
     * including the default 0, leaves every view as the layout inflated it, with only the click
     * listeners set.
     */
    public static final int STYLE_PLAIN   = 101;
    public static final int STYLE_ICON   = 102;
    public static final int STYLE_TITLE_ICON   = 103;
    public static final int STYLE_MIN_HEIGHT   = 104;
    public static final int STYLE_INSTALL   = 105;
    public static final int STYLE_INSTALL_SAFE   = 106;

    /**
     * onClick calls onNegative after the dialog has started finishing, but calls onPositive before
     * it.
     */
    public interface ButtonListener{
        void onPositive();
        void onNegative();
    }

    /**
     * This annotation is kept only in source, so it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TyleDialog{}

    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;
    private ImageView iconView;
    private View installLayout;
    private View dialogLayout;
    /**
     * show() writes the params under this extra name, and bindDialog reads them back under the
     * same name.
     */
    private static final String EXTRA_DIALOG_PARAMS = "dialog_params";
    /**
     * Static, keyed by the UUID that show() stores in DialogParams.key. It is shared by every
     * instance, and a dialog's entries go when that dialog finishes.
     */
    private static Map<String, ButtonListener> pendingListeners = new HashMap<>();
    /**
     * These two maps use the same keys and lifetime as pendingListeners. A value is null when the
     * builder had no listener of that kind set.
     */
    private static Map<String, RootClickListener> pendingRootClickListeners = new HashMap<>();
    private static Map<String, BackPressListener> pendingBackPressListeners = new HashMap<>();
    /**
     * bindDialog copies this from the params, and onDestroy uses it to remove this dialog's map
     * entries. It stays null if the params extra was missing.
     */
    private String dialogKey;
    private ButtonListener listener;
    private View cardView;

    private ImageView                        installIcon;
    private TextView                         installContent;
    private TextView                         installTitle;
    private TextView                         installPositiveButton;
    private CheckBox checkBox;
    /**
     * Set through the builder for this dialog alone, like listener.
     */
    private RootClickListener rootClickListener;
    private LinearLayout         checkboxLayout;
    private TextView             checkboxDescrip;
    private ImageView            installIconSafe;
    /**
     * Per dialog like rootClickListener.
     */
    private BackPressListener backPressListener;

    static {
        // Lets AppCompat inflate vector drawables from resources. It sits in a static block, so it
        // runs once when the class loads, before any onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public NotificationDialogActivity(){
        super();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding runs on every start, not once in onCreate, so views and listeners are looked up
        // again each time the activity comes back to the front.
        bindDialog();
    }

    /**
     * Reads the params from the launching intent, fetches the listeners filed under its key, finds
     * every view and hands off to setupStyle. With no params extra it finishes at once and sets
     * nothing up.
     */
    private void bindDialog() {
        final DialogParams params = getIntent().getParcelableExtra(EXTRA_DIALOG_PARAMS);
        if (params == null) {
            finish();
            return;
        }
        dialogKey = params.key;
        // May be null if no callback was set, or after a process restart emptied the map. onClick
        // checks for null.
        listener = pendingListeners.get(dialogKey);
        rootClickListener = pendingRootClickListeners.get(dialogKey);
        backPressListener = pendingBackPressListeners.get(dialogKey);
        //绑定控件
        cardView = findViewById(R.id.notification_dialog_cardview);
        installLayout = findViewById(R.id.notification_install_layout);
        dialogLayout = findViewById(R.id.notification_dialog_layout);
        iconView = (ImageView)findViewById(R.id.dialog_icon);
        titleView = (TextView)findViewById(R.id.dialog_title);
        contentView = (TextView)findViewById(R.id.dialog_content);
        negativeButton = (TextView)findViewById(R.id.dialog_nagative_button);
        positiveButton = (TextView)findViewById(R.id.dialog_positive_button);

        installIcon  = (ImageView) findViewById(R.id.notification_install_icon);
        installIconSafe  = (ImageView) findViewById(R.id.notification_install_icon_safe);
        installTitle  = (TextView) findViewById(R.id.notification_install_title);
        installContent  = (TextView) findViewById(R.id.notification_install_content);
        checkboxDescrip  = (TextView) findViewById(R.id.notification_checkbox_descrip);
        checkboxLayout = (LinearLayout) findViewById(R.id.notification_checkbox_layout);
        checkBox = (CheckBox) findViewById(R.id.notification_checkbox);
        // The checkbox stores the value of TimeUtils.getTodayDate() when ticked, and the string
        // "default" when unticked. Style 104 writes to dialog_install_time and every other style
        // writes to dialog_uninstall_time. For example, ticking it in a style 106 dialog puts
        // today's value under dialog_uninstall_time.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    PreferenceHelper.put((STYLE_MIN_HEIGHT == params.style)?"dialog_install_time":"dialog_uninstall_time", TimeUtils.getTodayDate());
                }else{
                    PreferenceHelper.put((STYLE_MIN_HEIGHT == params.style)?"dialog_install_time":"dialog_uninstall_time","default");
                }
            }
        });
        installPositiveButton  = (TextView) findViewById(R.id.notification_install_positive_button);



        setupStyle(params);
    }

    @Override
    protected void onPause() {
        // Requests no animation as the dialog leaves the front, and does so before the superclass
        // pause runs.
        overridePendingTransition(0,0);
        super.onPause();
    }

    /**
     * Fills one layout branch by style code, then wires the clicks for every style. The card gets
     * this listener too, but onClick has no case for its id, so taps on the card do nothing here.
     */
    private void setupStyle(DialogParams params) {
        switch (params.style) {
            case STYLE_PLAIN:
                showPlainStyle(params);
                break;
            case STYLE_ICON:
                showIconStyle(params);
                break;
            case STYLE_TITLE_ICON:
                showMinHeightStyle(params);
                break;
            case STYLE_MIN_HEIGHT:
                showInstallSafeStyle(params);
                break;
            case STYLE_INSTALL:
                showInstallStyle(params);
                break;
            case STYLE_INSTALL_SAFE:
                showTitleOnlyStyle(params);
                break;
            default:
                break;
        }
        cardView.setOnClickListener(this);
        findViewById(R.id.dialog_root_layout).setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        installPositiveButton.setOnClickListener(this);
    }

    /**
     * Uses the normal dialog layout with title, content and both buttons, and hides the icon.
     */
    private void showPlainStyle(DialogParams params) {
        iconView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.VISIBLE);

        negativeButton.setVisibility(View.VISIBLE);
        dialogLayout.setVisibility(View.VISIBLE);
        installLayout.setVisibility(View.GONE);
        contentView.setText(params.content);
        titleView.setText(params.title);
        iconView.setImageResource(params.iconRes);
        negativeButton.setText(params.negativeText);
        positiveButton.setText(params.positiveText);
    }

    /**
     * Same as the plain style, but the icon is visible and shows params.iconRes.
     */
    private void showIconStyle(DialogParams params) {
        iconView.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);

        negativeButton.setVisibility(View.VISIBLE);
        dialogLayout.setVisibility(View.VISIBLE);
        installLayout.setVisibility(View.GONE);
        iconView.setImageResource(params.iconRes);
        titleView.setText(params.title);
        contentView.setText(params.content);
        positiveButton.setText(params.positiveText);
        negativeButton.setText(params.negativeText);
    }

    /**
     * Gives the content a minimum height of dp_80 and hides the negative button. Only the positive
     * button, a root tap or back can close this style.
     */
    private void showMinHeightStyle(DialogParams params) {
        contentView.setMinHeight((int) getResources().getDimension(R.dimen.dp_80));
        iconView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.VISIBLE);

        negativeButton.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.VISIBLE);
        installLayout.setVisibility(View.GONE);
        titleView.setText(params.title);
        contentView.setText(params.content);
        positiveButton.setText(params.positiveText);
    }

    /**
     * Loads the icon through VectorDrawableCompat and sets it as the background, while the other
     * install branches use setImageResource. The checkbox label keeps its layout text when
     * checkboxText is null or empty.
     */
    private void showInstallStyle(DialogParams params) {
        dialogLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.VISIBLE);
        installIcon.setBackground(VectorDrawableCompat.create(getResources(),params.iconRes,getTheme()));
        installContent.setText(params.content);
        installIconSafe.setVisibility(params.showSafeIcon ? View.VISIBLE : View.GONE);
        installTitle.setText(params.title);
        installPositiveButton.setText(params.positiveText);
        if (!TextUtils.isEmpty(params.checkboxText)) {
            checkboxDescrip.setText(params.checkboxText);
        }
    }

    /**
     * Unlike showInstallStyle, this sets checkboxText even when it is null, which leaves the
     * checkbox label empty.
     */
    private void showInstallSafeStyle(DialogParams params) {
        dialogLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.VISIBLE);
        installIcon.setImageResource(params.iconRes);
        installContent.setText(params.content);
        installTitle.setText(params.title);
        installIconSafe.setVisibility(params.showSafeIcon ? View.VISIBLE : View.GONE);
        installPositiveButton.setText(params.positiveText);
        checkboxDescrip.setText(params.checkboxText);
    }

    /**
     * Hides the checkbox row and the safe icon whatever showSafeIcon says. It changes the content
     * margins in place: the left margin dimension on both sides, the title margin on top, and 0 at
     * the bottom.
     */
    private void showTitleOnlyStyle(DialogParams params) {
        dialogLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.VISIBLE);
        checkboxLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) installContent.getLayoutParams();
        layoutParams.setMargins((int)getResources().getDimension(R.dimen.dialog_content_margin_left),
                (int)getResources().getDimension(R.dimen.dialog_content_title_margin_top), (int)getResources()
                        .getDimension(R.dimen.dialog_content_margin_left), 0);
        installIcon.setImageResource(params.iconRes);
        installContent.setText(params.content);
        installTitle.setText(params.title);
        installIconSafe.setVisibility(View.GONE);
        installPositiveButton.setText(params.positiveText);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }

    /**
     * Negative and root taps finish the activity first and then notify; positive taps notify first
     * and then finish. The positive button of the normal layout and that of the install layout
     * share one path. Each listener is checked for null because the maps may hold none.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_nagative_button:
                dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
                break;
            case R.id.dialog_positive_button:
            case R.id.notification_install_positive_button:
                if (listener != null) {
                    listener.onPositive();
                }
                dismiss();
                break;
            case R.id.dialog_root_layout:
                dismiss();
                if(rootClickListener != null){
                    rootClickListener.onRootClick();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this dialog's callbacks once it closes; a dialog recreated (rotation) keeps them.
        if (isFinishing()) {
            pendingListeners.remove(dialogKey);
            pendingRootClickListeners.remove(dialogKey);
            pendingBackPressListeners.remove(dialogKey);
        }
    }

    /**
     * Only finishes the activity. The static maps are cleared later, in onDestroy, once
     * isFinishing() is true.
     */
    private void dismiss() {
        finish();
    }
    /**
     * Only the fields written in writeToParcel cross the parcel. The listeners and context are
     * left behind, so they are always null on the receiving side.
     */
    static class DialogParams implements Parcelable {
        /**
         * Parcelable needs this so that getParcelableExtra can rebuild the object through the
         * Parcel constructor.
         */
        public static final Creator<DialogParams> CREATOR = new Creator<DialogParams>() {
            @Override
            public DialogParams createFromParcel(Parcel in) {
                return new DialogParams(in);
            }

            @Override
            public DialogParams[] newArray(int size) {
                return new DialogParams[size];
            }
        };
        /**
         * Holds one of the STYLE_ codes.
         */
        int style;
        @DrawableRes
        int iconRes ;
        String checkboxText;
        CharSequence content;
        CharSequence title;
        String positiveText;
        String negativeText;
        ButtonListener listener;
        RootClickListener rootClickListener;
        BackPressListener backPressListener;
        Context context;
        boolean showSafeIcon;
        /**
         * The UUID string set by show(). It is the only link from the rebuilt params back to the
         * static listener maps.
         */
        String key;
        /**
         * The builder uses this constructor. Every field starts at its default, so style is 0
         * until setStyle runs.
         */
        protected DialogParams(){};

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Changing one side
         * without the other shifts every later read.
         */
        protected DialogParams(Parcel in) {
            style = in.readInt();
            key = in.readString();
            // CHAR_SEQUENCE_CREATOR pairs with TextUtils.writeToParcel and keeps the text spans
            // that a plain string would drop.
            content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            iconRes = in.readInt();
            // The boolean travels as a byte: 1 means true and 0 means false.
            showSafeIcon = in.readByte() != 0;
            title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            checkboxText = in.readString();
            positiveText = in.readString();
            negativeText = in.readString();

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(style);
            dest.writeString(key);
            TextUtils.writeToParcel(content,dest, 0);
            dest.writeInt(iconRes);
            dest.writeByte((byte) (showSafeIcon?1:0));
            TextUtils.writeToParcel(title,dest,0);
            dest.writeString(checkboxText);
            dest.writeString(positiveText);
            dest.writeString(negativeText);
        }
    }

    /**
     * Collects settings into a fresh DialogParams. Each setter returns the builder so calls can be
     * chained, and show() sends the result.
     */
    public static class DialogBuilder{

        DialogParams params;
        /**
         * This is true by default, so show() adds FLAG_ACTIVITY_NEW_TASK, which startActivity
         * needs when the context is not an Activity. disableNewTask turns it off.
         */
        boolean newTask = true;

        public DialogBuilder(Context context){
            params = new DialogParams();
            params.context = context;
        }

        public DialogBuilder setStyle(int tyle){
            params.style = tyle;
            return this;
        }

        public DialogBuilder setIconRes(@DrawableRes int resId){
            params.iconRes = resId;
            return this;
        }

        public DialogBuilder setTitle(CharSequence title){
            params.title = title;
            return this;
        }

        public DialogBuilder setContent(CharSequence content){
            params.content = content;
            return this;
        }

        public DialogBuilder setShowSafeIcon(boolean show){
            params.showSafeIcon = show;
            return this;
        }

        public DialogBuilder setCheckboxText(String text){
            params.checkboxText = text;
            return this;
        }

        public DialogBuilder setPositiveText(String text){
            params.positiveText = text;
            return this;
        }

        public DialogBuilder setNegativeText(String text){
            params.negativeText = text;
            return this;
        }

        public DialogBuilder setCallback(ButtonListener listener){
            params.listener = listener;
            return this;
        }

        public DialogBuilder setRootClickListener(RootClickListener rootClickListener){
            params.rootClickListener = rootClickListener;
            return this;
        }

        public DialogBuilder setBackPressedListener(BackPressListener backPressedListener){
            params.backPressListener = backPressedListener;
            return this;
        }

        public DialogBuilder disableNewTask(){
            newTask = false;
            return this;
        }

        /**
         * Files each listener under the key before starting the activity, so the entries are
         * already in the maps when bindDialog looks them up.
         */
        public void show(){
            try {
                Intent intent = new Intent();
                if (newTask) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.setClass(params.context, NotificationDialogActivity.class);
                // Each call gets a new random key, so two dialogs open at once keep separate
                // callbacks.
                String key = UUID.randomUUID().toString();
                pendingListeners.put(key, params.listener);
                pendingRootClickListeners.put(key, params.rootClickListener);
                pendingBackPressListeners.put(key, params.backPressListener);
                params.key = key;
                intent.putExtra(EXTRA_DIALOG_PARAMS, params);
                params.context.startActivity(intent);
                // Also turns off the caller's transition when the context is an Activity; other
                // contexts have no such call.
                if(params.context instanceof Activity){
                    ((Activity)params.context).overridePendingTransition(0,0);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Called after finish() when dialog_root_layout is tapped.
     */
    public interface RootClickListener{
        void onRootClick();
    }

    /**
     * Replaces the default back handling with dismiss, then calls the back listener if one was
     * filed for this dialog.
     */
    @Override
    public void onBackPressed() {
        dismiss();
        if(backPressListener != null){
            backPressListener.onBack();
        }
    }

    public interface BackPressListener{
        void onBack();
    }
}
