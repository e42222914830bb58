/*
 * Draws a header row with a logo, a guide message and a translucent flash overlay, and builds the
 * animators that play on it. The overridden setAlpha stores a value and invalidates, and onDraw
 * then applies that value to the overlay view, so animating this view's "alpha" fades only the
 * overlay. The flash animator also increments a shared counter and rewrites the guide message with
 * it. The animator getters rely on onFinishInflate having already bound the child views.
 */
package com.jalvavo.newcleaner.notifyclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.basemodule.util.AppModeSwitch;
import com.jalvavo.newcleaner.R;

public class HeaderItemView extends RelativeLayout{

    private ImageView logoView;

    private TextView guideMsgView;

    private View alphaBgView;

    private int itemNum;

    private static final int ITEM_MAX_NUM = 2;

    private static final int ITEM_MIN_NUM = 0;

    private float alphaValue = 0;

    public View dot1View;
    public View dot2View;
    public View dot3View;
    public View dot4View;

    private Context context;

    public HeaderItemView(Context context) {
        super(context);
        init(context);
    }

    public HeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // A RelativeLayout skips onDraw by default; without this the stored alpha would never
        // reach the overlay.
        setWillNotDraw(false);
    }

    /**
     * Only records the value for onDraw; the view's own alpha is untouched. Repeated equal values
     * return early and so cause no redraw.
     */
    @Override
    public void setAlpha(float alpha) {
        if (alphaValue == alpha) {
            return;
        }
        this.alphaValue = alpha;
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = (ImageView) findViewById(R.id.iv_logo);
        guideMsgView = (TextView) findViewById(R.id.tv_anim_guide_msg);

        dot1View = findViewById(R.id.view_dot_1);
        dot2View = findViewById(R.id.view_dot_2);
        dot3View = findViewById(R.id.view_dot_3);
        dot4View = findViewById(R.id.view_dot_4);
        alphaBgView = findViewById(R.id.item_alpha_bg);
    }

    /**
     * The "alpha" property resolves to the overridden setAlpha, so over 200 ms the overlay goes
     * from 0 to 0.3 while the row stays opaque. Each start raises the counter by one, e.g. 0 to 1,
     * and shows it. Cancel and end both reset the overlay alpha to 0.
     */
    public ObjectAnimator getFlashAnim() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 0f, 0.3f).setDuration(200);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                alphaBgView.setVisibility(VISIBLE);
                itemNum++;
                setItemNum(itemNum);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(0f);
                alphaBgView.setVisibility(GONE);
            }
        });

        return anim;
    }

    /**
     * Moves the logo 2 dp to the left over 300 ms.
     */
    public ObjectAnimator getIconAnim() {
        int wDpSize = 2;
        int wPxSize = AppModeSwitch.dpToPx(context,wDpSize);
        ObjectAnimator anim = ObjectAnimator.ofFloat(logoView, "translationX", 0, -wPxSize);
        anim.setDuration(300);
        return anim;
    }

    /**
     * Redraws the message with the current count on start, without incrementing it.
     */
    public ObjectAnimator getTitleAnim() {
        int hDpSize = 0;
        int hPxSize = AppModeSwitch.dpToPx(context,hDpSize);
        ObjectAnimator anim = ObjectAnimator.ofFloat(guideMsgView, "translationY", 0, -hPxSize);
        anim.setDuration(300);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setItemNum(itemNum);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        return anim;
    }

    /**
     * The argument shadows the field and is not stored. The HTML-parsed string is used when
     * non-null, otherwise the plain formatted string.
     */
    public void setItemNum(int itemNum) {
        String textString = getResources().getString(R.string.notify_guide_anim_msg_new,itemNum);
        Spanned mText = Html.fromHtml(context.getApplicationContext().getString(R.string.notify_guide_anim_msg_new,itemNum));
        if(mText != null){
            guideMsgView.setText(mText);
        }else {
            guideMsgView.setText(textString);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null until onFinishInflate has bound the overlay.
        if (alphaBgView != null) {
            alphaBgView.setAlpha(alphaValue);
        }
    }
}
