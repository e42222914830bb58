/*
 * Declares Result as a nested type with no members.
 */
package com.jalvavo.newcleaner.junk.db;

/** A query of the local junk databases and its result (as RegularDirRouter.onError reports them). */
public class DbQuery {
    public static class Result {
    }
}
