/*
 * Holds the three fields of a time-line entry and passes them across processes as a Parcelable.
 * The copy constructor duplicates an entry, which NtTLItemGroup's deep copy relies on.
 */
package com.jalvavo.newcleaner.notifyclean.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A time-line entry: the package, the map key of its NtInfoItem and the post time.
 */
public class NtTLItem implements Parcelable {
    private String pkgName;
    private String ntKey;
    private long postTime;

    public NtTLItem(String pkgName, String ntKey, long postTime) {
        this.pkgName = pkgName;
        this.ntKey = ntKey;
        this.postTime = postTime;
    }

    /**
     * Used by the NtTLItemGroup copy constructor so copies share no entries with the source.
     */
    public NtTLItem(NtTLItem other) {
        this(other.pkgName, other.ntKey, other.postTime);
    }

    protected NtTLItem(Parcel in) {
        // Java evaluates arguments left to right, so the reads run in the same order writeToParcel
        // writes.
        this(in.readString(), in.readString(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(ntKey);
        dest.writeLong(postTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NtTLItem> CREATOR = new Creator<NtTLItem>() {
        @Override
        public NtTLItem createFromParcel(Parcel in) {
            return new NtTLItem(in);
        }

        @Override
        public NtTLItem[] newArray(int size) {
            return new NtTLItem[size];
        }
    };

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Returns the NtInfoItem map key, "pkg:id", kept in ntKey.
     */
    public String getMapKey() {
        return ntKey;
    }

    public long getPostTime() {
        return postTime;
    }
}
