/*
 * Holds one file path, exposed read-only through getFilePath.
 */
package com.jalvavo.newcleaner.junk.engine.bean;

/** An APK file as a cleaned-item payload of the engine's event 16. */
public class ApkModel {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }
}
