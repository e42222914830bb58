/*
 * A plain carrier for the badge text. The no-argument constructor leaves sizeText null until a
 * caller sets the public field.
 */
package com.jalvavo.newcleaner.junk.data;

/**
 * Posted on the EventBus when the junk size to show on the Home cleaner badge changes. An empty
 * sizeText hides the badge.
 */
public class JunkSizeEvent {
    public String sizeText;

    public JunkSizeEvent() {
    }

    public JunkSizeEvent(String sizeText) {
        this.sizeText = sizeText;
    }
}
