package com.jalvavo.newcleaner.junk.process;

/** Receives a scan task's events (progress, found items, state changes). */
public interface ScanProgressListener {
    void onEvent(int event, int arg1, int arg2, Object data);

    /** A scan task that reports to a ScanProgressListener. */
    abstract class BaseScanTask {
        protected ScanProgressListener listener;

        public void setListener(ScanProgressListener listener) {
            this.listener = listener;
        }
    }
}
