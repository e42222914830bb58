/*
 * Bridges SystemMonitor to EventBus. The first start call creates the single instance, which
 * registers as a listener and filters events by a bit mask. For a junk-size change it turns the
 * byte count into display text, or into empty text below the badge limit, and posts it as a
 * JunkSizeEvent.
 */
package com.jalvavo.newcleaner.junk.strategy;

import com.jalvavo.basemodule.util.ByteFormatUtils;
import com.jalvavo.newcleaner.junk.data.JunkSizeEvent;
import com.jalvavo.newcleaner.junk.utils.system.SystemMonitor;

import de.greenrobot.event.EventBus;

/**
 * Lives as long as the process: relays the junk-size changes that SystemMonitor receives to the
 * EventBus as JunkSizeEvent, so the Home cleaner badge follows the stored junk size.
 */
public class SecularService implements SystemMonitor.Listener {
    /** Sizes from 400 MiB on are shown; smaller ones clear the badge. */
    public static final long BADGE_MIN_SIZE = 400L * 1024 * 1024;

    /**
     * Set once, under the class lock in start, and never cleared, so the mask of the first call
     * stays for the life of the process.
     */
    private static SecularService instance;
    private final int eventMask;

    private SecularService(int eventMask) {
        this.eventMask = eventMask;
    }

    /**
     * Starts relaying the events whose bit (1 << (event - 1)) is set in eventMask; -1 relays all.
     * Later calls do nothing.
     */
    public static synchronized void start(int eventMask) {
        if (instance != null) {
            return;
        }
        instance = new SecularService(eventMask);
        SystemMonitor.getInstance().addListener(instance);
    }

    @Override
    public void onEvent(int event, Object data, long value) {
        // Event 1 tests bit 1 << 0 = 1; a mask of -1 has every bit set, so every event passes.
        if ((eventMask & (1 << (event - 1))) == 0) {
            return;
        }
        if (event == SystemMonitor.EVENT_STD_JUNK_SIZE_CHANGED) {
            String text = "";
            // 400 MiB is 419,430,400 bytes; a size of 300 MiB posts empty text.
            if (value >= BADGE_MIN_SIZE) {
                String[] parts = new String[2];
                ByteFormatUtils.splitSizeParts(value, parts);
                text = parts[0] + parts[1];
            }
            EventBus.getDefault().post(new JunkSizeEvent(text));
        }
    }
}
