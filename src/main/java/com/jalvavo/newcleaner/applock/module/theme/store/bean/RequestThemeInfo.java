/*
 * Holds one store theme as Gson parses it from the server fields, and carries it between screens
 * as a Parcelable. The Parcel constructor and writeToParcel must keep the same field order, with a
 * flag byte telling whether the thumbnail fields follow. The nested thumbnails type also loads its
 * preview image into a view, caching the file under the app's cache directory.
 */
package com.jalvavo.newcleaner.applock.module.theme.store.bean;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.virusengine.net.HttpClient;

import java.io.File;

/**
 * One theme of the store, as the server describes it: {"ID", "Name", "New", "BackgroundColor",
 * "PatternColor", "ErrorColor", "Thumbnails": {"Color", "Url"}}. The zip of its files is fetched
 * by id.
 */
public class RequestThemeInfo implements Parcelable {

    public static class Thumbnails {
        /**
         * transient keeps Gson from reading or writing this field; its value is set locally and
         * travels only through the parcel.
         */
        private transient int colorRes;
        @SerializedName("Color")
        private String colorHex;
        @SerializedName("Url")
        private String url;

        public int getColorRes() { return colorRes; }
        public void setColorRes(int colorRes) { this.colorRes = colorRes; }
        public String getColorHex() { return colorHex; }
        public String getUrl() { return url; }

        /**
         * Fetches the thumbnail image into the cache when the server gives its Url, as the detail
         * screen fetches the theme, and shows it in image unless image was bound to another theme
         * meanwhile.
         */
        public void prefetch(final ImageView image) {
            // The tag is set before the empty check so that a download started earlier for this
            // view no longer matches and cannot overwrite it, even when this theme has no Url.
            image.setTag(url);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Context context = MyApplication.Companion.getContext();
            // The cache name is the Url's hash in hex; for example, a hash of 255 gives
            // "theme_thumbnails/ff". Any existing file counts as cached and is decoded at once.
            final File file = new File(context.getCacheDir(), "theme_thumbnails/" + Integer.toHexString(url.hashCode()));
            if (file.exists()) {
                image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                return;
            }
            HttpClient.getInstance(context).download(url, file, new HttpClient.DownloadListener() {
                @Override
                public void onError(String message) {
                    // Removes the partial file so the next call downloads again instead of
                    // decoding it as cached.
                    file.delete();
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess() {
                    // Posting moves the decode onto the view's thread. The tag check drops the
                    // result when the view has since been bound to a different Url.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(image.getTag())) {
                                image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                            }
                        }
                    });
                }
            });
        }
    }

    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("New")
    private boolean isNew;
    @SerializedName("BackgroundColor")
    private String backgroundColor;
    @SerializedName("PatternColor")
    private String patternColor;
    @SerializedName("ErrorColor")
    private String errorColor;
    @SerializedName("Thumbnails")
    protected Thumbnails thumbnails;

    public RequestThemeInfo() {
    }

    protected RequestThemeInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isNew() { return isNew; }
    public String getBackgroundColor() { return backgroundColor; }
    public String getPatternColor() { return patternColor; }
    public String getErrorColor() { return errorColor; }
    public Thumbnails getThumbnails() { return thumbnails; }

    /** The bundled default theme: nothing to download. */
    public boolean isLocal() { return false; }

    protected RequestThemeInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        isNew = in.readByte() != 0;
        backgroundColor = in.readString();
        patternColor = in.readString();
        errorColor = in.readString();
        // A zero flag leaves thumbnails null, mirroring writeToParcel, which writes 0 and no
        // thumbnail fields when thumbnails is null.
        if (in.readByte() != 0) {
            thumbnails = new Thumbnails();
            thumbnails.colorRes = in.readInt();
            thumbnails.colorHex = in.readString();
            thumbnails.url = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(backgroundColor);
        dest.writeString(patternColor);
        dest.writeString(errorColor);
        dest.writeByte((byte) (thumbnails != null ? 1 : 0));
        if (thumbnails != null) {
            dest.writeInt(thumbnails.colorRes);
            dest.writeString(thumbnails.colorHex);
            dest.writeString(thumbnails.url);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RequestThemeInfo> CREATOR = new Creator<RequestThemeInfo>() {
        @Override
        public RequestThemeInfo createFromParcel(Parcel in) {
            RequestThemeInfo info = new RequestThemeInfo(in);
            // A parcel whose id is "window_default" comes back as a fresh
            // ActivityLocalRequestThemeInfo instead. The receiver gets that subclass, and the
            // fields just read are dropped.
            return "window_default".equals(info.id) ? new com.jalvavo.newcleaner.applock.module.theme.store.bean.local.ActivityLocalRequestThemeInfo() : info;
        }

        @Override
        public RequestThemeInfo[] newArray(int size) {
            return new RequestThemeInfo[size];
        }
    };
}
