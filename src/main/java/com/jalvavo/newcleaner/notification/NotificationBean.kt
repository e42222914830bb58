/*
 * Parcelable holder for the settings of one notification. Its eleven ints travel as a single int
 * array, and its four texts follow through TextUtils, which keeps styled text and nulls. The
 * reading constructor takes the array by index and the texts in the order writeToParcel writes
 * them, so the two must change together.
 */
package com.jalvavo.newcleaner.notification

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * What NotificationController posts: carried to NotificationService as a parcel. Flags are 1/0
 * ints; a notifyId of -1 means "nothing to post".
 */
class NotificationBean() : Parcelable {
    var icon: Int = 0
    var type: Int = 0
    var title: CharSequence? = null
    var text: CharSequence? = null
    var tickerText: CharSequence? = null
    var notifyId: Int = -1
    var buttonText: CharSequence? = null
    var level: Int = 0
    var boostValue: Int = 0
    var cpuValue: Int = 0
    var cleanValue: Int = 0
    var priority: Int = 0
    var autoCancel: Int = 0
    var ongoing: Int = 0
    var vibrate: Int = 0

    constructor(parcel: Parcel) : this() {
        // The indexes follow writeToParcel's array, where notifyId is third, not the order of the
        // declarations; a missing array throws.
        val ints = parcel.createIntArray()!!
        icon = ints[0]; type = ints[1]; notifyId = ints[2]; level = ints[3]; boostValue = ints[4]
        cpuValue = ints[5]; cleanValue = ints[6]; priority = ints[7]; autoCancel = ints[8]
        ongoing = ints[9]; vibrate = ints[10]
        // The texts must be read in the order they are written: title, text, tickerText,
        // buttonText.
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
        text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
        tickerText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
        buttonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeIntArray(intArrayOf(icon, type, notifyId, level, boostValue, cpuValue, cleanValue,
                priority, autoCancel, ongoing, vibrate))
        TextUtils.writeToParcel(title, dest, flags)
        TextUtils.writeToParcel(text, dest, flags)
        TextUtils.writeToParcel(tickerText, dest, flags)
        TextUtils.writeToParcel(buttonText, dest, flags)
    }

    override fun describeContents() = 0

    override fun toString() = "NotificationBean(id=$notifyId, type=$type, icon=$icon, title=$title)"

    /**
     * Named CREATOR so that the companion compiles to the static CREATOR field that Parcelable
     * lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<NotificationBean> {
        override fun createFromParcel(parcel: Parcel) = NotificationBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<NotificationBean>(size)
    }
}
