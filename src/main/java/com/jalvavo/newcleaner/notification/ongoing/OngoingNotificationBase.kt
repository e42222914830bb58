/*
 * Holds the Context, Resources and RemoteViews shared by ongoing notifications, and makes
 * subclasses build the views. Construction stores the context and resources, then calls
 * buildLayout. The action lambdas write to fixed view ids through remoteViews.
 */
package com.jalvavo.newcleaner.notification.ongoing

import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.widget.RemoteViews
import com.jalvavo.newcleaner.R

abstract class OngoingNotificationBase(mContext: Context) {

    protected var context: Context? = null
    protected var resources: Resources? = null
    protected var remoteViews: RemoteViews? = null
    val notificationViews: RemoteViews?
        get() = this.remoteViews

    /**
     * Called from init during base construction, before subclass property initializers run.
     * Overrides must assign remoteViews.
     */
    protected abstract fun buildLayout()

    // Each action updates the views only once they have been built
    val SMALL_ICON_ACTION: (Int) -> Unit? = { b: Int -> remoteViews?.setImageViewResource(R.id.smallIcon, b) }
    // Does nothing
    val DEFAULT_ICON_ACTION: (Int) -> Unit = { }
    /**
     * With safe calls, each action returns null instead of Unit when remoteViews is unset, hence
     * the Unit? result type.
     */
    val CONTENT_TITLE_ACTION: (CharSequence) -> Unit? = { s: CharSequence -> remoteViews?.setTextViewText(R.id.contentTitle, s) }
    val CONTENT_TEXT_ACTION: (CharSequence) -> Unit? = { s: CharSequence -> remoteViews?.setTextViewText(R.id.contentText, s) }
    val BUTTON_INTENT_ACTION: (PendingIntent) -> Unit? = { pendingIntent: PendingIntent -> remoteViews?.setOnClickPendingIntent(R.id.button, pendingIntent) }
    val BUTTON_TEXT_ACTION: (CharSequence) -> Unit? = { s: CharSequence -> remoteViews?.setTextViewText(R.id.button, s) }

    /**
     * Property initializers above run first, in declaration order, so the action lambdas already
     * exist when buildLayout runs.
     */
    init {
        this.context = mContext
        this.resources = mContext.getResources()
        buildLayout()
    }

}
