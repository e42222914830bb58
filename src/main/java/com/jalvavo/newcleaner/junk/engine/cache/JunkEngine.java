/*
 * Declares the engine's three states and the single callback its listeners implement.
 * JunkEngineCore moves from IDLE to SCANNING or CLEANING, and sets IDLE again when a scan or clean
 * finishes.
 */
package com.jalvavo.newcleaner.junk.engine.cache;

/**
 * The junk engine's event contract: JunkEngineCore reports scan and clean events to its listeners.
 */
public interface JunkEngine {

    enum EngineState {
        IDLE, SCANNING, CLEANING
    }

    interface EngineListener {
        /**
         * @param event  the event code (0 package scanned, 3/4/5/12/25/26/27 category done,
         *               10 progress, 13 clean done, 16 item cleaned, 28 scan done, 1000000001 summary)
         * @param object the event's payload, or null
         */
        void onEngineEvent(int event, int arg1, int arg2, Object object);
    }
}
