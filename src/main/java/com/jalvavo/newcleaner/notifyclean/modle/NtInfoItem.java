/*
 * Carries one intercepted notification's fields and passes them across processes as a Parcelable.
 * The StatusBarNotification constructor fills package, post time, tag, id, key, content intent and
 * category; title, text and the read, kept and ignored flags come from setters. getMapKey() builds
 * the engine's own key from package and id, apart from the status bar key.
 */
package com.jalvavo.newcleaner.notifyclean.modle;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

/**
 * One intercepted notification. The map key "pkg:id" identifies it in the engine and in main_list;
 * the key is the status bar key used to cancel it. Parcelable so it crosses NotificationService2.
 */
public class NtInfoItem implements Parcelable {
    private String pkgName;
    private String title;
    private String text;
    private long postTime;
    private String tag;
    private String key;
    private int id;
    private boolean read;
    private boolean kept;
    private boolean ignored;
    private String category;
    private PendingIntent contentIntent;

    public NtInfoItem() {
    }

    /**
     * Title and text stay null here and must be set through the setters.
     */
    public NtInfoItem(StatusBarNotification sbn) {
        pkgName = sbn.getPackageName();
        postTime = sbn.getPostTime();
        tag = sbn.getTag();
        id = sbn.getId();
        // getKey() exists only from API 20, so on older devices key stays null.
        if (Build.VERSION.SDK_INT >= 20) {
            key = sbn.getKey();
        }
        Notification notification = sbn.getNotification();
        if (notification != null) {
            contentIntent = notification.contentIntent;
            // Notification.category exists only from API 21; before that category stays null.
            if (Build.VERSION.SDK_INT >= 21) {
                category = notification.category;
            }
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    protected NtInfoItem(Parcel in) {
        pkgName = in.readString();
        title = in.readString();
        text = in.readString();
        postTime = in.readLong();
        tag = in.readString();
        key = in.readString();
        id = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false.
        read = in.readInt() == 1;
        kept = in.readInt() == 1;
        ignored = in.readInt() == 1;
        category = in.readString();
        // The PendingIntent class loader is passed so the nested Parcelable can be rebuilt.
        contentIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeLong(postTime);
        dest.writeString(tag);
        dest.writeString(key);
        dest.writeInt(id);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(kept ? 1 : 0);
        dest.writeInt(ignored ? 1 : 0);
        dest.writeString(category);
        // Written last, so the constructor above reads it last.
        dest.writeParcelable(contentIntent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<NtInfoItem> CREATOR = new Creator<NtInfoItem>() {
        @Override
        public NtInfoItem createFromParcel(Parcel in) {
            return new NtInfoItem(in);
        }

        @Override
        public NtInfoItem[] newArray(int size) {
            return new NtInfoItem[size];
        }
    };

    /**
     * Example: package "com.a" and id 7 give "com.a:7". Two notifications with the same id but
     * different tags share one map key.
     */
    public String getMapKey() {
        return pkgName + ":" + id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isKept() {
        return kept;
    }

    public void setKept(boolean kept) {
        this.kept = kept;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public String getCategory() {
        return category;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }
}
