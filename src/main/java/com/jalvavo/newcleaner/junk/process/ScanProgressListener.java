/*
 * Defines the event sink for scan tasks and a base task class. The base class's start method hands
 * control to Scanner.scan when the subclass also implements Scanner.
 */
package com.jalvavo.newcleaner.junk.process;

/** Receives a scan task's events (progress, found items, state changes). */
public interface ScanProgressListener {
    void onEvent(int event, int arg1, int arg2, Object data);

    /** Told the controller of the scan it follows; by default it needs none. */
    default void attach(ScanController controller) {
    }

    /** A scan task that reports to a ScanProgressListener (eventCallback is the same listener). */
    abstract class BaseScanTask {
        protected ScanProgressListener listener;
        protected ScanProgressListener eventCallback;

        public void setListener(ScanProgressListener listener) {
            this.listener = listener;
            // Both fields always point to the same listener, and only setListener writes them.
            this.eventCallback = listener;
        }

        public abstract String getTag();

        /** Runs the task to its end; a task that is a Scanner runs its scan. */
        public boolean start(ScanController controller) {
            // A task that is not a Scanner returns false without doing anything unless a subclass
            // overrides start.
            return this instanceof Scanner && ((Scanner) this).scan(controller);
        }
    }
}
