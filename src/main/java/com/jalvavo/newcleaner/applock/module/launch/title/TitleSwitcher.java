/*
 * Holds the three views found under one root and replaces their content. switchTo also plays, on
 * the root, the enter animator that matches the direction. Animators are optional and set through
 * setAnimators.
 */
package com.jalvavo.newcleaner.applock.module.launch.title;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;

/**
 * The title block of the permission steps (icon, title, description), switched with slide
 * animations: forward slides left, back slides right.
 */
public class TitleSwitcher {

    private final View root;
    private final ImageView icon;
    private final TextView title;
    private final TextView description;
    private Animator leftEnter, leftExit, rightEnter, rightExit;

    private TitleSwitcher(View root) {
        this.root = root;
        icon = (ImageView) root.findViewById(R.id.permission_icon);
        title = (TextView) root.findViewById(R.id.permission_title);
        description = (TextView) root.findViewById(R.id.permission_desc);
    }

    public static TitleSwitcher create(View root) {
        return new TitleSwitcher(root);
    }

    public void setAnimators(Animator leftEnter, Animator leftExit, Animator rightEnter, Animator rightExit) {
        this.leftEnter = leftEnter;
        this.leftExit = leftExit;
        this.rightEnter = rightEnter;
        this.rightExit = rightExit;
    }

    /**
     * Replaces the content with no animation.
     */
    public void show(int iconRes, int titleRes, int descRes) {
        icon.setImageResource(iconRes);
        title.setText(titleRes);
        description.setText(descRes);
    }

    public void switchTo(int iconRes, int titleRes, int descRes, boolean back) {
        show(iconRes, titleRes, descRes);
        // Going back plays rightEnter and going forward plays leftEnter; a missing animator makes
        // the change instant.
        Animator enter = back ? rightEnter : leftEnter;
        if (enter != null) {
            // The same animator is retargeted to the root on every switch.
            enter.setTarget(root);
            enter.start();
        }
    }
}
