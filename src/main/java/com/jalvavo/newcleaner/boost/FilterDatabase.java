/*
 * Loads a process filter table and answers integer lookups from its process and flexible sections.
 * initDBAsync, run in the main process, extracts the filter file from a bundled archive into the
 * databases directory on a computation thread, then releases loadLatch. getInstance waits on that
 * latch for up to 2 seconds before building the single instance; its constructor transforms the
 * file's bytes and parses them with FilterParser. The static flags initialized and initPending
 * record whether initDBAsync has run and whether extraction is still underway. An existing file
 * sets both flags as if extraction had finished.
 */
package com.jalvavo.newcleaner.boost;

import android.content.Context;
import android.util.Log;

import com.jalvavo.basemodule.util.AppConfig;
import com.jalvavo.basemodule.util.SystemUtils;
import com.jalvavo.newcleaner.MyApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FilterDatabase {

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_FOURTH = 6;
    private static volatile FilterDatabase instance;
    private static volatile boolean initPending = true;
    private static volatile boolean initialized = false;

    private static final String FILTER_FILE_NAME = "junkprocess_en_1.0.3.filter";
    private static final String ARCHIVE_NAME = "boost_process_filter.7z";
    /**
     * Counted down when extraction ends or when the file already exists. With a count of 1, any
     * later countDown calls do nothing.
     */
    private static final CountDownLatch loadLatch = new CountDownLatch(1);


    synchronized public static FilterDatabase getInstance() {
        // The file's presence alone counts as initialized, so processes that never called
        // initDBAsync can use the filter once the file exists.
        if (isInstalled()) {
            initialized = true;
            initPending = false;
        }
        if (!initialized) {
            throw new IllegalStateException("call initDBAsync() first");
        }
        if (instance != null) {
            return instance;
        }
        // Waits at most 2 seconds. On timeout or interrupt, construction goes ahead with whatever
        // file exists, and that instance is returned by every later call.
        if (initPending) {
            try {
                loadLatch.await(2, TimeUnit.SECONDS);
            } catch (Exception ignore) {
            }
        }
        instance = new FilterDatabase();
        return instance;
    }

    public static boolean isInstalled() {
        return getDatabaseFile(MyApplication.Companion.getCurrentInstance()).exists();
    }

    private static File getDatabaseFile(Context context) {
        return context.getDatabasePath(FILTER_FILE_NAME);
    }

    /**
     * Sets initialized first, so getInstance stops throwing even while extraction is still
     * running; callers block on the latch instead.
     */
    public static void initDBAsync(Context context) {
        initialized = true;
        final File dbFile = getDatabaseFile(context.getApplicationContext());
        if (dbFile.exists()) {
            initPending = false;
            loadLatch.countDown();
            return;
        }

        initPending = true;
        final Context appContext = context.getApplicationContext();

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Checked again on the worker thread in case the file appeared after the first
                // check.
                if (dbFile.exists()) {
                    emitter.onNext(true);
                    return;
                }

                InputStream assetsStream = null;
                OutputStream tempOut = null;
                InputStream dataStream = null;
                OutputStream dbOut = null;

                try {
                    File tempFile = new File(appContext.getCacheDir(), ARCHIVE_NAME);
                    assetsStream = appContext.getAssets().open(ARCHIVE_NAME);

                    byte[] buffer = new byte[assetsStream.available()];
                    int len = assetsStream.read(buffer);
                    assetsStream.close();
                    // Leaving here, or at the mkdirs failure below, still passes through finally,
                    // which emits the completion value.
                    if (len == -1) {
                        return;
                    }

                    tempOut = new FileOutputStream(tempFile);
                    tempOut.write(buffer);
                    tempOut.flush();
                    tempOut.close();

                    // The archive copy in the cache dir is opened as a zip, and only the entry
                    // named FILTER_FILE_NAME is read, in 8 KB chunks.
                    ZipFile zipFile = new ZipFile(tempFile);
                    ZipEntry entry = zipFile.getEntry(FILTER_FILE_NAME);
                    dataStream = zipFile.getInputStream(entry);

                    ByteArrayOutputStream dbBytes = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = dataStream.read(chunk)) != -1) {
                        dbBytes.write(chunk, 0, n);
                    }
                    byte[] dbBuffer = dbBytes.toByteArray();
                    dataStream.close();

                    if (!dbFile.getParentFile().exists() && !dbFile.getParentFile().mkdirs()) {
                        return;
                    }
                    dbOut = new FileOutputStream(dbFile);
                    dbOut.write(dbBuffer);
                    dbOut.flush();
                    dbOut.close();
                } catch (Exception ex) {
                    if (AppConfig.DEBUG) {
                        Log.e("---->>", "Error Log Not Crash", ex);
                    }
                } finally {
                    SystemUtils.closeQuietly(assetsStream);
                    SystemUtils.closeQuietly(tempOut);
                    SystemUtils.closeQuietly(dataStream);
                    SystemUtils.closeQuietly(dbOut);
                    // Emitted on success and after every caught failure, so waiters in getInstance
                    // are released either way; a failed extraction simply leaves no file.
                    emitter.onNext(true);
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean o) throws Exception {
                        // Runs on a computation thread and clears initPending before releasing the
                        // latch.
                        initPending = false;
                        loadLatch.countDown();
                    }
                });
    }

    private final FilterParser filter;

    private FilterDatabase() {
        filter = new FilterParser();
        InputStream input = null;
        InputStream bitInput = null;
        try {
            input = new FileInputStream(getDatabaseFile(MyApplication.Companion.getCurrentInstance()));

            // The first two bytes are a header and are skipped, so a file of two bytes or fewer
            // leaves the table empty; a short read also abandons loading.
            int datasize = input.available() - 2;
            if (datasize <= 0) return;

            byte[] inputbytes = new byte[datasize];
            input.skip(2);
            if (input.read(inputbytes) != datasize) return;

            // decode the filter data after the two header bytes
            for (int i = 0; i < inputbytes.length; i++) {
                byte temps = inputbytes[i];
                temps = (byte) ~(temps ^ 0xffffff8f);
                inputbytes[i] = temps;
            }
            bitInput = new ByteArrayInputStream(inputbytes);

            // A missing file or any failure here, including an Error, is swallowed; the instance
            // is still created and used.
            filter.load(new InputStreamReader(bitInput, "utf-8"));
        } catch (Exception | Error ignore) {
        } finally {
            SystemUtils.closeQuietly(input);
            SystemUtils.closeQuietly(bitInput);
        }
    }

    public int getFlexibleValue(String key) {
        // Lookups lock on filter so that concurrent scans sharing the single instance don't
        // overlap inside FilterParser.
        synchronized (filter) {
            return toInt(filter.getValue("flexible", key));
        }
    }

    public int getProcessValue(String key) {
        synchronized (filter) {
            return toInt(filter.getValue("process", key));
        }
    }

    /**
     * Anything that doesn't parse as an int, including null, gives 0, which matches none of the
     * TYPE_ constants.
     */
    private int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception ignore) {
        }
        return 0;
    }
}
