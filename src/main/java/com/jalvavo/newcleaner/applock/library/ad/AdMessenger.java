/*
 * Holds an ad type and a slot number fixed at construction and read only through getters.
 */
package com.jalvavo.newcleaner.applock.library.ad;

/**
 * Carries the ad slot the lock window shows.
 */
public class AdMessenger {

    private int adType;
    private int slot;

    public AdMessenger(int adType, int slot) {
        this.adType = adType;
        this.slot = slot;
    }

    public int getAdType() { return adType; }

    public int getSlot() { return slot; }
}
