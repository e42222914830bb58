/*
 * Downloads a theme archive for a given id to the path from ThemeItemStatus, unpacks it, removes
 * the archive, and relays progress, success and failure to the caller's listener on the main
 * thread. Each outcome is also reported to UltraAnalytics, with the elapsed download time for the
 * download events. If HttpClient.getInstance returns null, nothing starts and the listener is
 * never called.
 */
package com.jalvavo.newcleaner.applock.module.theme.store.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.applock.module.theme.store.ThemeItemStatus;
import com.jalvavo.newcleaner.applock.utils.FileUtil;
import com.jalvavo.newcleaner.virusengine.net.HttpClient;

import java.io.File;

public class ThemeDownloader {

    /**
     * Bound to the main looper in the constructor, so listener callbacks run on the main thread
     * whichever thread builds the downloader.
     */
    private Handler mainHandler;

    public ThemeDownloader() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void downloadTheme(final Context context, final String id, final HttpClient.DownloadListener listener) {
        HttpClient httpClient = HttpClient.getInstance(context);
        if (httpClient != null) {
            // Taken before the request starts, so the reported time covers the whole download.
            final long startTime = SystemClock.elapsedRealtime();
            final File saveFile = new File(ThemeItemStatus.getZipPath(context, id));
            httpClient.download(ThemeItemStatus.getDownloadUrl(id), saveFile, new HttpClient.DownloadListener() {
                @Override
                public void onError(final String message) {
                    // Reports failure and elapsed time on the main thread; onSuccess also calls
                    // this method when unpacking fails.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UltraAnalytics.newEvent("theme_download").addParam("status","no").addParam("time", String.valueOf(SystemClock.elapsedRealtime()-startTime)).report();
                            if (listener != null) {
                                listener.onError(message);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    UltraAnalytics.newEvent("theme_download").addParam("status","yes").addParam("time", String.valueOf(SystemClock.elapsedRealtime()-startTime)).report();
                    // Unpacking runs on the thread that delivers onSuccess; only the final
                    // listener call is posted to the main thread.
                    String outPath = ThemeItemStatus.getUnzipDir(context, id);
                    File outDir = new File(outPath);
                    // Clearing the previous unpack of this theme first keeps its old files out of
                    // the new one.
                    FileUtil.delete(outDir);
                    try {
                        // The unpack folder path is used only for its parent, so where files land
                        // depends on the paths of the archive's entries.
                        FileUtil.unzip(saveFile, new File(outPath).getParent());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        });
                        UltraAnalytics.newEvent("theme_decompress").addParam("status","yes").report();
                    } catch (RuntimeException exp) {
                        exp.printStackTrace();
                        FileUtil.delete(outDir);
                        // A failed unpack therefore sends theme_download with status "no" after
                        // the earlier "yes", plus theme_decompress "no", and the listener receives
                        // onError with the exception message.
                        onError("upZip failed : " + exp.getMessage());
                        UltraAnalytics.newEvent("theme_decompress").addParam("status","no").report();
                    } finally {
                        // The downloaded archive is no longer needed once unpacked or failed
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                    }
                }
            });
        }
    }
}
