/*
 * Base for the holders of BaseRecyclerAdapter: it keeps the activity weakly and leaves bind to
 * subclasses, which receive each item with its adapter position.
 */
package com.jalvavo.basemodule.adpater;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder{
    public WeakReference<Activity> activityRef;

    public Activity getActivity() {
        // Returns null when no reference was given or the activity has been collected.
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }
    public BaseViewHolder(WeakReference<Activity> activityRef, View itemView) {
        super(itemView);
        this.activityRef = activityRef;
    }

    public abstract void bind(AdapterItem item, int pos);
}
