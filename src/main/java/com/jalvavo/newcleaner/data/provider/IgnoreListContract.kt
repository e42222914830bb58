/*
 * Defines the content provider authority, MIME types, ignore_list table and column names, and the
 * CREATE TABLE statement, so that the provider and its clients share one schema.
 */
package com.jalvavo.newcleaner.data.provider

import android.net.Uri
import android.provider.BaseColumns

object IgnoreListContract {
    val authority = "team.ultraapp.cleaner.booster.master.sqlite.provider.ignorelist.lite"
    val itemMimeType = "vnd.android.cursor.item/vnd.tcl.security.item"
    val dirMimeType = "vnd.android.cursor.dir/vnd.tcl.security.list"

    /**
     * Implements BaseColumns. idColumn is the same "_id" name that BaseColumns uses.
     */
    class IgnoreListColumns : BaseColumns {
        companion object {
            val tableName = "ignore_list"
            val idColumn = "_id"
            val typeColumn = "type"
            val nameColumn = "name"
            val virusKeyColumn = "virus_key"
            val riskTypeColumn = "risk_type"
            val isIgnoreColumn = "is_ignore"

            val riskLevelColumn = "risk_level"
            val riskNameColumn = "risk_name"
            val riskDescriptionColumn = "risk_description"
            val riskStateColumn = "risk_state"
            val detailDescriptionColumn = "detail_description"
            val contentUri = Uri.parse("content://$authority/ignore")

            /**
             * Builds a new StringBuffer on each call. IF NOT EXISTS keeps it from failing on an
             * existing table. The defaults fill columns that an insert omits: type -1, risk_level
             * -10001, risk_state -1, is_ignore 0, and empty text elsewhere. Because virus_key is
             * NOT NULL with an empty default, an insert that leaves it out still succeeds. The
             * columns are created in a different order from the constant declarations.
             */
            fun createTableSql(): StringBuffer = StringBuffer("CREATE TABLE IF NOT EXISTS ").
                    append(tableName).append(" ( ").
                    append(idColumn).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").
                    append(typeColumn).append(" INTEGER DEFAULT -1, ").
                    append(nameColumn).append(" TEXT DEFAULT '',").
                    append(riskLevelColumn).append(" INTEGER DEFAULT -10001,").
                    append(riskTypeColumn).append(" TEXT DEFAULT '',").
                    append(virusKeyColumn).append(" TEXT NOT NULL DEFAULT '',").
                    append(riskNameColumn).append(" TEXT DEFAULT '',").
                    append(riskDescriptionColumn).append(" TEXT DEFAULT '',").
                    append(detailDescriptionColumn).append(" TEXT DEFAULT '',").
                    append(riskStateColumn).append(" INTEGER DEFAULT -1,").
                    append(isIgnoreColumn).append(" INTEGER DEFAULT 0").
                    append(")")
        }
    }
}
