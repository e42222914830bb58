/*
 * Each list starts empty and is never null, so callers can read its size directly.
 */
package com.jalvavo.newcleaner.virusengine.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * What the privacy scan found: the clipboard text, browsing history and search history entries.
 */
public class PrivacyInfo {
    public List<String> clipArrays = new ArrayList<>();
    public List<String> historyArrays = new ArrayList<>();
    public List<String> searchArrays = new ArrayList<>();

    @Override
    public String toString() {
        // Prints only the three counts, never the entries themselves.
        return "PrivacyInfo{clip=" + clipArrays.size() + ", history=" + historyArrays.size() + ", search=" + searchArrays.size() + '}';
    }
}
