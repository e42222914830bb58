/*
 * Holds one post time and a list of time-line entries, and passes both across processes as a
 * Parcelable.
 */
package com.jalvavo.newcleaner.notifyclean.modle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

/**
 * The time-line items posted on one day, newest first.
 */
public class NtTLItems implements Parcelable {
    private long postTime;
    private LinkedList<NtTLItem> items = new LinkedList<>();

    public NtTLItems() {
    }

    /**
     * readTypedList fills the list that the field initializer has already created.
     */
    protected NtTLItems(Parcel in) {
        postTime = in.readLong();
        in.readTypedList(items, NtTLItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(postTime);
        // Writes the entries with NtTLItem's own writeToParcel, matching the NtTLItem.CREATOR used
        // on the read side.
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NtTLItems> CREATOR = new Creator<NtTLItems>() {
        @Override
        public NtTLItems createFromParcel(Parcel in) {
            return new NtTLItems(in);
        }

        @Override
        public NtTLItems[] newArray(int size) {
            return new NtTLItems[size];
        }
    };

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public LinkedList<NtTLItem> getItems() {
        return items;
    }
}
