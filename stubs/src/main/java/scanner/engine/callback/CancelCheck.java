// Stand-in for the junk scan engine library's cancel check: asked while the caller waits.
package scanner.engine.callback;

/**
 * Polled by JunkScanEngine.waitForResult about every 50 ms; true ends the wait with 0.
 */
public interface CancelCheck {
    boolean shouldAbort();
}
