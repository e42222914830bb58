package com.jalvavo.newcleaner.junk.natv;

/** Hears the files a native scan (NativeCleaner) finds. */
public interface FileScanListener {
}
