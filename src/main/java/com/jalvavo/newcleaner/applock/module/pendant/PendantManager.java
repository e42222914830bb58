/*
 * Manages the downloadable "pendant" icons. fetchConfig requests the config endpoint resolved
 * through ServerSettings and reads the first entry of its "config" array. When that entry's
 * version differs from the one stored in LockPreferences, the new version is saved and the zip at
 * the entry's "url" is downloaded to files/applock/pendant.zip. The old ApplockAdRes files are
 * then deleted and the archive is unpacked into files/applock/pendant. Later, getRandomIcon picks
 * one PNG from ApplockAdRes, records its name in LockPreferences and returns it scaled to 66dp.
 */
package com.jalvavo.newcleaner.applock.module.pendant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.jalvavo.basemodule.log.LogUtils;
import com.jalvavo.newcleaner.applock.config.ServerSettings;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer;
import com.jalvavo.newcleaner.applock.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PendantManager {
    private static final String TAG = "c";
    private static final String CONFIG_URL = "https://sec.applock.example/applock/api/20161126/config/config/";
    public static final String ICON_FILE_NAME = "ufo.png";

    /**
     * Eager singleton: the single instance is created in the static initializer, and the private
     * constructor prevents any others.
     */
    private static final PendantManager INSTANCE;

    static String getTag() {
        return TAG;
    }

    static {
        INSTANCE = new PendantManager();
    }

    public static PendantManager getInstance() {
        return INSTANCE;
    }

    private PendantManager() {
    }

    public void fetchConfig(final Context context) {
        HttpClient.getInstance().get(ServerSettings.resolve(context, CONFIG_URL), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e2(getTag(), "AdIcon load failed:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response)
                throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory, and a response body can be
                    // consumed only once.
                    String retData = response.body().string();
                    LogUtils.e2(getTag(), "AdIcon load success:" + retData);
                    try {
                        JSONObject obj = new JSONObject(retData);
                        // Only the first config entry is used. An empty or missing array throws a
                        // JSONException, which the catch below logs.
                        JSONObject config = (JSONObject) obj.getJSONArray("config").get(0);
                        if (config != null) {
                            String version = JsonHelper.wrap(config).getString("version");
                            // The version is saved before the download starts. If the url is
                            // empty, that version is still recorded and is not fetched again.
                            if (!TextUtils.isEmpty(version)
                                && !LockPreferences.getInstance(context).getPendantVersion().equals
                                (version)) {
                                LockPreferences.getInstance(context).setPendantVersion(version);
                                String newAdIconUrl = JsonHelper.wrap(config).getString("url");
                                if (!TextUtils.isEmpty(newAdIconUrl)) {
                                    downloadAndUnzip(context, newAdIconUrl);
                                }
                            } else {
                                LogUtils.e2(getTag(), "Local no need load icon");
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e2(getTag(), "AdIcon load success,parse exception:" + e.getMessage());
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    private void downloadAndUnzip(final Context context, final String url) {

        // Every download uses this fixed path. The old file is deleted first, so a stale archive
        // cannot remain there if the new download fails.
        final String zipPath = context.getFilesDir() + "/applock/pendant.zip";

        deleteFile(zipPath);

        getInstance().downloadFile(url, new File(zipPath), new DownloadCallback() {
            @Override
            public void onSuccess() {
                LogUtils.e2(getTag(), "AdIconZip load success");
                replaceAdResources(context, zipPath);
            }

            @Override
            public void onFailure(String msg) {
                // Clearing the stored version makes the next fetchConfig treat any non-empty
                // server version as new, which retries the download.
                LockPreferences.getInstance(context).setPendantVersion("");
                LogUtils.e2(getTag(), "AdIconZip load failed:" + msg);
            }
        });
    }

    /**
     * Deleting the direct children of ApplockAdRes first means icons missing from the new archive
     * no longer appear. getRandomIcon reads only from ApplockAdRes under toPath.
     */
    private void replaceAdResources(Context context, String zipPath) {
        final String toPath = context.getFilesDir() + "/applock/pendant";
        File resDir = new File(context.getFilesDir() + "/applock/pendant/ApplockAdRes");
        if (resDir.exists()) {
            File[] childFiles = resDir.listFiles();
            if (childFiles != null && childFiles.length > 0) {
                for (File child : childFiles) {
                    child.delete();
                }
            }
        }
        FileUtil.unzip(new File(zipPath), toPath);
    }

    private void deleteFile(String zipPath) {
        File file = new File(zipPath);
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Returns null when the folder is missing or empty, when it holds no .png files, or when
     * decoding fails. Note that the chosen name is stored even if decoding fails.
     */
    public Bitmap getRandomIcon(Context context) {

        File resDir = new File(context.getFilesDir() + "/applock/pendant/ApplockAdRes");
        if (!resDir.exists()) {
            return null;
        }
        File[] childFiles = resDir.listFiles();
        if (childFiles != null && childFiles.length != 0) {
            ArrayList<File> validList = new ArrayList<>();
            for (File child : childFiles) {

                if (child.getName().endsWith(".png")) {
                    validList.add(child);
                }
            }

            if (validList.isEmpty()) {
                return null;
            }

            // Example: with 3 PNGs, nextInt(3) gives 0 to 2, and % 4 leaves the value unchanged,
            // so every index is in range.
            int randomNum = randomIndex(validList.size());

            Bitmap bitmap = BitmapFactory.decodeFile(validList.get(randomNum).getPath());
            LockPreferences.getInstance(context).setPendantIconName(validList.get(randomNum)
                                                                              .getName());
            if (bitmap != null) {
                // The icon is scaled to a 66dp square whatever its original aspect ratio.
                Bitmap iconToDraw = Bitmap.createScaledBitmap(bitmap, AppLockInitializer.dpToPx
                        (66.0F), AppLockInitializer.dpToPx(66.0F), true);
                return iconToDraw;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    private int randomIndex(int max) {
        int index = new Random().nextInt(max) % (max + 1);

        Log.e(TAG, "" + index);
        return index;
    }

    /**
     * Returns the name recorded by the most recent getRandomIcon call.
     */
    public String getSavedIconKey(Context context) {
        return LockPreferences.getInstance(context).getPendantIconName();
    }

    /**
     * Streams the response body into the file and reports the result through callback from inside
     * the HTTP callback.
     */
    private void downloadFile(String url, final File file, final DownloadCallback callback) {

        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response)
                throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        callback.onFailure("load failed");
                        return;
                    }
                    InputStream is = null;
                    FileOutputStream fos = null;
                    is = response.body().byteStream();
                    // An unknown content length (-1) or a zero length counts as a failure, even if
                    // the stream has data.
                    if (is != null && response.body().contentLength() > 0) {
                        if (!file.getParentFile().exists()) {
                            // mkdir creates only the last directory level; it works here because
                            // the app's files directory already exists.
                            file.getParentFile().mkdir();
                        }
                        fos = new FileOutputStream(file);
                        // The body is copied in 2 KB chunks until read returns -1.
                        byte[] buf = new byte[2 * 1024];
                        int len;

                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        if (callback != null)
                            callback.onSuccess();
                        fos.close();


                    } else {
                        callback.onFailure("contentLength = 0");
                    }
                } catch (Exception e) {
                    // Any exception while writing is passed on to onFailure with its message,
                    // which makes downloadAndUnzip clear the stored version.
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailure(e.getMessage());
                }
            }
        });


    }
}
