/*
 * Fills the base class's remote views from the notify_daily layout with an icon, a title, a button
 * label and the button's PendingIntent.
 */
package com.jalvavo.newcleaner.notification.ongoing

import android.app.PendingIntent
import android.content.Context
import android.widget.RemoteViews
import com.jalvavo.newcleaner.R

/** The custom view of a daily notification (type 20000): icon, title and one button. */
class NotificationViewCreator(context: Context) : OngoingNotificationBase(context) {
    override fun buildLayout() {
        remoteViews = RemoteViews(context!!.packageName, R.layout.notify_daily)
    }

    fun create(icon: Int, title: CharSequence?, buttonText: CharSequence?, pIntent: PendingIntent): RemoteViews? {
        SMALL_ICON_ACTION(icon)
        // A null title or null button text becomes an empty string.
        CONTENT_TITLE_ACTION(title ?: "")
        BUTTON_TEXT_ACTION(buttonText ?: "")
        BUTTON_INTENT_ACTION(pIntent)
        return notificationViews
    }
}
