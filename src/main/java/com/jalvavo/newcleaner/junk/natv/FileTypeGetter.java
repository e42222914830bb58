package com.jalvavo.newcleaner.junk.natv;

/** Tells a native scan (NativeCleaner) a file's type. */
public interface FileTypeGetter {
}
