/*
 * Adds nothing to TextView: both constructors pass straight to the superclass, so any pressed
 * highlight comes from the background set on the view.
 */
package com.jalvavo.newcleaner.applock.module.view.permission_guide.spirit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text item of the popup menus, with the pressed highlight of its background.
 */
public class RippleTextView extends TextView {

    public RippleTextView(Context context) {
        super(context);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
