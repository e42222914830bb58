/*
 * Base class for scans typed by their options. Subclasses implement scan, which reports start,
 * each item, an early summary and a final one through ScanListener, and they build their own
 * result type. Cancellation is read from the running thread's interrupt flag, so a scan has to
 * poll isCanceled itself.
 */
package com.jalvavo.newcleaner.junk.process;

import android.content.Context;

import com.jalvavo.newcleaner.junk.data.CacheItem;
import com.jalvavo.newcleaner.junk.data.ScanResult;
import com.jalvavo.newcleaner.junk.data.ScanSummary;

/** A scan of the device run with options of type T, reporting to a ScanListener. */
public abstract class ScanTask<T> {
    protected final Context context;
    protected final T options;

    public interface ScanListener {
        void onStart();

        void onItem(CacheItem item);

        /** The items found, before their details are all read. */
        void onResult(ScanSummary summary);

        /** The final result; null when the scan had nothing to read. */
        void onFinish(ScanSummary summary);
    }

    public ScanTask(Context context, T options) {
        this.context = context;
        this.options = options;
    }

    /** The key of this task's results in the scan cache. */
    public abstract int getType();

    public abstract void scan(ScanListener listener);

    public abstract ScanResult createResult();

    /** True when the thread running the scan was interrupted. */
    public boolean isCanceled() {
        // isInterrupted leaves the flag set, so once the thread is interrupted every later check
        // returns true.
        return Thread.currentThread().isInterrupted();
    }
}
