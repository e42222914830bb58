/*
 * Holds immutable event payloads; ItemUpdate carries both the item as first reported and its grown
 * form, so a listener gets both states in one object.
 */
package com.jalvavo.newcleaner.junk.engine.task;

import com.jalvavo.newcleaner.junk.engine.bean.JunkItem3;

/** Payloads of the scan tasks' events. */
public class ScanEvents {
    /** Event 7: a found item grew from previous to updated. */
    public static class ItemUpdate {
        public final JunkItem3 previous;
        public final JunkItem3 updated;

        public ItemUpdate(JunkItem3 previous, JunkItem3 updated) {
            this.previous = previous;
            this.updated = updated;
        }
    }
}
