/*
 * Makes a tap on a ClickableSpan inside a TextView's spannable text fire that span and marks it
 * while pressed. On press, the span gets a white background and becomes the selection; on release,
 * its onClick runs and a transparent background is laid over the same range. Touch coordinates are
 * turned into a character offset through the view's Layout before spans are looked up. Other
 * actions, and presses or releases outside any clickable span, fall through to Touch.onTouchEvent.
 */
package com.jalvavo.newcleaner.util;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickSpanMovementMethod extends LinkMovementMethod {
    private static ClickSpanMovementMethod instance;

    public ClickSpanMovementMethod() {
        super();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return Touch.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates by removing padding and adding scroll,
        // e.g. a touch at x=50 with 16 px total left padding and scrollX 0 lands at layout x=34.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

        // When several clickable spans cover the offset, only the first one returned is used.
        if (links.length != 0) {
            // onClick fires only on release over a span, so a press that slides off and is
            // released on plain text goes to the else branch and does not click.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
                buffer.setSpan(
                        new BackgroundColorSpan(Color.TRANSPARENT),
                        buffer.getSpanStart(links[0]),
                        buffer.getSpanEnd(links[0]),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (action == MotionEvent.ACTION_DOWN) {
                buffer.setSpan(
                        new BackgroundColorSpan(Color.WHITE),
                        buffer.getSpanStart(links[0]),
                        buffer.getSpanEnd(links[0]),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(links[0]),
                        buffer.getSpanEnd(links[0]));
            }
            // Returning true marks the event handled, so Touch.onTouchEvent is not run for it.
            return true;
        } else {
            // A press or release on plain text clears any selection left from an earlier press on
            // a span.
            Selection.removeSelection(buffer);
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }

    /**
     * Returns one lazily created shared instance; the public constructor still allows separate
     * instances.
     */
    public static ClickSpanMovementMethod getInstance() {
        if (null == instance) {
            instance = new ClickSpanMovementMethod();
        }
        return instance;
    }

}
