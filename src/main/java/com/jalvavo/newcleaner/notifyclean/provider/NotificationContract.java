/*
 * Defines the shared names that the content provider and the data-access class use to reach three
 * SQLite tables: a main list of captured notifications, a per-package notification count and a
 * per-package list of notification times. Each nested column class carries its table name, its
 * column names and a CREATE TABLE IF NOT EXISTS statement, so running a creation statement twice
 * is harmless. The main table is reached through CONTENT_URI under the top-level authority. The
 * count and time tables each declare their own authority and URI.
 */
package com.jalvavo.newcleaner.notifyclean.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class NotificationContract {

    /**
     * The provider matches this collection path, and also this path followed by a numeric row id.
     */
    public static final String PATH_MAIN = "/main";
    /**
     * Used as the path of both the count and the time table URIs, so those two URIs differ only in
     * their authority.
     */
    public static final String PATH_COUNT = "/count";

    public static final String AUTHORITY = "com.jalvavo.newcleaner.notifyclean.provider.noticontent";

    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.hawk.notifybox.list";

    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.hawk.notifybox.item";
    public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + NotificationContract.PATH_MAIN);


    public static final class MainListColumns implements BaseColumns {

        /**
         * The table name offered by this provider
         * <p>Type: TEXT</p>
         */
        public static final String TABLE_NAME = "main_list";

        /**
         *  记录id
         * <P>Type: INTEGER</P>
         */
        public static final String  COLUMN_ID = _ID;

        /**
         * The data-access class uses this key to find an existing row before inserting. The schema
         * below only makes it NOT NULL, not unique, so several rows may share one key.
         */
        public static final String COLUMN_MAP_KEY = "nt_map_key";

        public static final String COLUMN_NT_ID = "nt_id";

        public static final String COLUMN_PKG_NAME = "nt_pkgName";

        public static final String COLUMN_TITLE = "nt_title";

        public static final String COLUMN_TEXT = "nt_text";

        public static final String COLUMN_POST_TIME = "nt_posttime";

        public static final String COLUMN_TAG = "nt_tag";

        public static final String COLUMN_KEY = "nt_key";

        /**
         * The data-access class stores 1 here for read and 0 for unread.
         */
        public static final String COLUMN_READ = "nt_read";

        /**
         * Returns the builder itself rather than a String, unlike the two other table classes, so
         * a caller must call toString before running it. Map key and package name are NOT NULL, so
         * an insert that lacks either one fails.
         */
        public static StringBuffer createTableSql() {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(TABLE_NAME)
                    .append(" ( ")
                    .append(COLUMN_ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(COLUMN_MAP_KEY)
                    .append(" TEXT NOT NULL, ")
                    .append(COLUMN_NT_ID)
                    .append(" INTEGER, ")
                    .append(COLUMN_PKG_NAME)
                    .append(" TEXT NOT NULL, ")
                    .append(COLUMN_TITLE)
                    .append(" TEXT, ")
                    .append(COLUMN_TEXT)
                    .append(" TEXT, ")
                    .append(COLUMN_POST_TIME)
                    .append(" INTEGER, ")
                    .append(COLUMN_TAG)
                    .append(" TEXT, ")
                    .append(COLUMN_KEY)
                    .append(" TEXT, ")
                    .append(COLUMN_READ)
                    .append(" INTEGER ")
                    .append(");");

            return sb;
        }

    }

    public static class PkNotiCountColumns implements BaseColumns {

        /**
         * A different authority from the top-level one. The main-list provider's UriMatcher
         * registers only the top-level AUTHORITY, so it does not match this URI.
         */
        public static final String AUTHORITY = "com.jalvavo.antivirus.applock.wifi.provider.noticount";
        public static final String TABLE_NAME = "pk_noti_count";
        /**
         * Uses the same column name as the time table, so one package name selects the matching
         * rows in both tables.
         */
        public static final String COLUMN_PKG_NAME = "PKName";
        public static final String COLUMN_COUNT = "count";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_COUNT);

        public static String createTableSql() {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(TABLE_NAME)
                    .append(" ( ")
                    .append(_ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(COLUMN_PKG_NAME)
                    .append(" TEXT NOT NULL, ")
                    .append(COLUMN_COUNT)
                    .append(" INTEGER")
                    .append(");");
            return sb.toString();
        }
    }

    public static class PkNotiTimeColumns implements BaseColumns {

        public static final String AUTHORITY = "com.jalvavo.antivirus.applock.wifi.provider.notitime";
        public static final String TABLE_NAME = "pk_noti_time";
        public static final String COLUMN_PKG_NAME = "PKName";
        /**
         * Holds one timestamp per row. The data-access class compares it against
         * System.currentTimeMillis and inserts only distinct package and time pairs.
         */
        public static final String COLUMN_TIME = "time";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_COUNT);

        public static String createTableSql() {

            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(TABLE_NAME)
                    .append(" ( ")
                    .append(_ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(COLUMN_PKG_NAME)
                    .append(" TEXT NOT NULL, ")
                    .append(COLUMN_TIME)
                    .append(" INTEGER")
                    .append(");");
            return sb.toString();
        }
    }

}
