/*
 * A card view that asks the user to save a security email and, once a valid address is saved,
 * removes itself from the app list. load() reads the stored default email, picks the display mode
 * and pre-fills the field. It also installs the confirm and later handlers, which validate the
 * input, write it to AppLockPrefs and mark it confirmed. They then drop this card at position from
 * AppListActivity, hide the keyboard and show a confirmation. setPosition must be called before a
 * click for the right row to be removed, and load() must run for clicks to do anything.
 * needsEmailSetup() is the static check for whether the card is needed at all.
 */
package com.jalvavo.newcleaner.applock.module.launch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.config.AppLockPrefs;
import com.jalvavo.newcleaner.applock.library.function.FunctionUtil;
import com.jalvavo.newcleaner.applock.module.launch.activity.AppListActivity;

/**
 * Card that asks the user to set a security email.
 */

public class EmailSetView extends RelativeLayout{
    public static final long ANIM_DURATION = 300L;
    private View rootView;
    private TextView titleView;
    private TextView tipView;
    private AppCompatEditText emailInput;
    private TextView laterView;
    private TextView confirmView;
    private TextView errorView;
    private ImageView iconView;
    /**
     * Targets of the two fixed inner click handlers; while null (before load() or a setter runs)
     * clicks on later or confirm are ignored.
     */
    private OnClickListener laterListener;
    private OnClickListener confirmListener;
    /**
     * Adapter position passed to AppListActivity.removeItem; stays 0 until setPosition is called.
     */
    private int position;
    public EmailSetView(Context context) {
        super(context);
        initView();
    }
    public EmailSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public EmailSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    /**
     * Inflates with attachToRoot true, so the layout's views become children of this
     * RelativeLayout and findViewById on this view finds them.
     */
    private void initView(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_recycle_applist_email, this, true);
        titleView = (TextView)findViewById(R.id.recycle_applist_email_title_tv);
        tipView = (TextView)findViewById(R.id.recycle_applist_email_tip_tv);
        emailInput = (AppCompatEditText)findViewById(R.id.recycle_applist_email_email_et);
        laterView = (TextView)findViewById(R.id.recycle_applist_email_later_tv);
        confirmView = (TextView)findViewById(R.id.recycle_applist_email_confirm_tv);
        errorView = (TextView)findViewById(R.id.recycle_applist_email_error_tv);
        iconView = (ImageView)findViewById(R.id.recycle_applist_email_ico_iv);
        // The handler reads laterListener at click time, so setLaterListener can swap behaviour
        // without re-registering on the view.
        laterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(laterListener != null){
                    laterListener.onClick(v);
                }
            }
        });
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmListener != null){
                    confirmListener.onClick(v);
                }
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error state set by showError: the error text is hidden and
                // the field background tint goes back to setting_switch_bg.
                if(errorView.getVisibility() != GONE){
                    errorView.setVisibility(GONE);
                }
                emailInput.getBackground().setColorFilter(
                        getResources().getColor(R.color.setting_switch_bg),
                        PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    public void load(){
        // Reads the default email, not getEmail as needsEmailSetup does; this value only chooses
        // the mode and pre-fills the field.
        final String savedEmail = AppLockPrefs.getInstance(getContext().getApplicationContext()).getDefaultEmail();
        final boolean wasEmpty;
        // An empty value and the literal text "null" both count as no saved email.
        if (TextUtils.isEmpty(savedEmail) || savedEmail.equals("null")){
            wasEmpty = true;
        }else{
            wasEmpty = false;
        }
         // No saved email gives UNGP mode with a blank field; otherwise GP mode with the saved
         // address filled in.
         if (wasEmpty){
            setMode(EmailMode.UNGP);
            setEmailAddress("");
        }else{
            setMode(EmailMode.GP);
            setEmailAddress(savedEmail);
        }
        // savedEmail and wasEmpty are captured when load() runs, so a later change to prefs is not
        // seen until load() is called again, which replaces this listener.
        setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(getInputedEmail())
                        && FunctionUtil.isValidEmail(getInputedEmail())){
                    if(!wasEmpty){
                        UltraAnalytics.newEvent("card_security_email_enter_click")
                                .addParam("status", getInputedEmail().equals(savedEmail)
                                        ? "confirm_default" : "confirm_other")
                                .send();
                    } else {
                        UltraAnalytics.newEvent("card_security_email_confirm_click")
                                .addParam("status", "confirm")
                                .send();
                    }
                    // The address is stored before the card is removed, so a later needsEmailSetup
                    // check finds a non-empty email and returns false.
                    AppLockPrefs.getInstance(getContext().getApplicationContext()).setEmail(getInputedEmail());
                    AppLockPrefs.getInstance(getContext().getApplicationContext()).setEmailConfirmed(true);
                    refreshAppList();
                    hideKeyboard();
                    showMessage(getContext().getString(R.string.save_successful));
                }else{
                    // Empty or invalid input keeps the card and shows the error state until the
                    // next edit.
                    showError();
                }
            }
        });
        setLaterListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The later button is INVISIBLE in UNGP mode, so this path runs only in GP mode;
                // it validates the same way as confirm.
                if(!TextUtils.isEmpty(getInputedEmail())
                        && FunctionUtil.isValidEmail(getInputedEmail())){
                    // Depending on FunctionUtil.isAlternateEmail the address goes to the alternate
                    // slot or the main one, and it is marked confirmed either way.
                    if(FunctionUtil.isAlternateEmail(getInputedEmail())){
                        AppLockPrefs.getInstance(getContext().getApplicationContext()).setAlternateEmail(getInputedEmail());
                    }else {
                        AppLockPrefs.getInstance(getContext().getApplicationContext()).setEmail(getInputedEmail());
                    }
                    AppLockPrefs.getInstance(getContext().getApplicationContext()).setEmailConfirmed(true);
                    refreshAppList();
                    hideKeyboard();
                    showMessage(getContext().getString(R.string.save_successful));
                    UltraAnalytics.newEvent("card_security_email_confirm_click")
                            .addParam("status", "later")
                            .send();
                }else{
                    showError();
                }
            }
        });
    }

    /**
     * Removes the row only when the context is AppListActivity itself; with any other context the
     * card stays on screen.
     */
    private void refreshAppList() {
        if(getContext() instanceof AppListActivity){
            ((AppListActivity) getContext()).removeItem(position, true);
        }
    }

    public void setLaterListener(OnClickListener laterListener){
        this.laterListener = laterListener;
    }

    public void setConfirmListener(OnClickListener confirmListener){
        this.confirmListener = confirmListener;
    }
    /**
     * Any mode other than GP falls into the else branch. INVISIBLE hides the later button but
     * keeps the space it takes in the layout.
     */
    public void setMode(EmailMode mode){
        if(mode == EmailMode.GP){
            titleView.setText(R.string.recycle_applist_email_title_gp);
            tipView.setText(R.string.recycle_applist_email_tip_gp);
            titleView.setTextColor(Color.argb(255,255,172,79));
            iconView.setImageResource(R.drawable.email_applist_set_email_ico_y);
            laterView.setVisibility(VISIBLE);
        }else{
            titleView.setText(R.string.recycle_applist_email_title_ungp);
            tipView.setText(R.string.recycle_applist_email_tip_ungp);
            titleView.setTextColor(Color.argb(255,213,0,0));
            iconView.setImageResource(R.drawable.email_applist_set_email_ico);
            laterView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns true only when all three hold: no email stored, FunctionUtil reports a security
     * issue, and the card has not been marked skipped. The first failing check returns false.
     */
    public static boolean needsEmailSetup(Context context) {
        String email = AppLockPrefs.getInstance(context).getEmail();
        if (!TextUtils.isEmpty(email)){
            return false;
        }

        boolean hasSecurityIssue = FunctionUtil.hasSecurityIssue(context);
        if (!hasSecurityIssue){
            return false;
        }

        boolean hasLater = AppLockPrefs.getInstance(context).isEmailCardSkipped();
        if (hasLater){
            return false;
        }
        return true;
    }

    /**
     * Never returns null; gives "" when the field is absent, so callers can test it with
     * TextUtils.isEmpty directly.
     */
    public String getInputedEmail(){
        if(emailInput != null){
            return emailInput.getText().toString();
        }else{
            return "";
        }
    }

    public void setEmailAddress(String emailAddress){
        if(emailInput != null){
            emailInput.setText(emailAddress);
        }
    }

    /**
     * Sets the error state that the text watcher clears: the error text becomes visible and the
     * field background is tinted red1 with SRC_ATOP.
     */
    public void showError(){
        if(emailInput != null){
            errorView.setVisibility(View.VISIBLE);
            emailInput.getBackground().setColorFilter(
                    getResources().getColor(R.color.red1),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * show message on the bottom
     */
    private void showMessage(String msg){
        // On Lollipop and later the message goes through showSnackbar, which shows nothing unless
        // the context is AppListActivity. Older versions use the custom toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showSnackbar(msg);
        } else {
            showToast(msg);
        }
    }

    /**
     * show a snackbar with message
     */
    private void showSnackbar(String msg){
        if(getContext() instanceof AppListActivity){
            // The snackbar is anchored to the activity's footer view rather than to this card,
            // which may have just been removed from the list.
            Snackbar.make(((AppListActivity)getContext()).getFooterView(), msg, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * show a toast with message
     */
    private void showToast(String msg){
        // Builds a toast with its text views left-aligned and widened to the screen width, on a
        // dark grey background, shown at the bottom.
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if(view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)view;
            for(int i = 0; i < vg.getChildCount(); i++){
                View child = vg.getChildAt(i);
                ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
                if(child instanceof TextView){
                    TextView tv = (TextView)child;
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tv.setWidth(getContext().getResources().getDisplayMetrics().widthPixels);
                }
            }
        }
        view.setMinimumWidth(getContext().getResources().getDisplayMetrics().widthPixels);
        view.setBackgroundColor(Color.argb(255,50,50,50));
        toast.setGravity(Gravity.BOTTOM, 0 , 0);
        toast.show();
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so it only closes the keyboard while the card is still
        // attached to a window.
        imm.hideSoftInputFromWindow(getWindowToken(),0);
    }

    /**
     * Selects the title, tip, title colour, icon and later-button visibility in setMode.
     */
    public enum EmailMode{
        GP(1),UNGP(2);
        private int code;
        EmailMode(int code){
            this.code = code;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
