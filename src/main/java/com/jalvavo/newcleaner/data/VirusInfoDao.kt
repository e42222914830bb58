/*
 * Reads and writes the rows of a content-provider table described by IgnoreListContract, turning
 * each row into a VirusInfo and each VirusInfo back into ContentValues. Queries build a selection
 * string from the ignore flag, type and risk levels. They run it through the ContentResolver with
 * the shared projection and sortOrder, then copy each cursor row field by field into a list.
 * Failures are printed and whatever was read so far is returned. Writes are keyed on the virus-key
 * column: saveRecord updates when findRecord finds a row and inserts otherwise. Every
 * ContentResolver call sits inside an instance-synchronized method, so resolver calls on one
 * instance run one at a time.
 */
package com.jalvavo.newcleaner.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.jalvavo.basemodule.log.LogUtils
import com.jalvavo.newcleaner.data.provider.IgnoreListContract
import java.util.LinkedList

/**
 * Keeps only the Context used to reach the ContentResolver and caches no rows, so every query
 * reads the provider afresh.
 */
class VirusInfoDao(private val mContext: Context) : ItemSource {

    /**
     * A null flag returns every row, true only rows whose ignore column is 1, and false only rows
     * whose ignore column is 0.
     */
    override fun getItems(flag: Boolean?): Any? {
        return queryRecordsByFlag(flag)
    }

    /**
     * Returns every row whatever its ignore state, through queryRecords and then
     * queryRecordsByFlag(null).
     */
    override fun getTitle(): Any? {
        return queryRecords()
    }

    override fun getTitleFor(flag: Boolean?): Any? {
        return queryTitles(flag)
    }

    /**
     * The no-argument and flag overloads do not read the same group: getSummary goes to
     * queryTypeA, which reads queryTitles, while getSummaryFor reads querySummaries. getIcon and
     * getDetail likewise go to querySummaries and queryIcons, one group over from their flag
     * overloads.
     */
    override fun getSummary(): Any? {
        return queryTypeA()
    }

    override fun getSummaryFor(flag: Boolean?): Any? {
        return querySummaries(flag)
    }

    override fun getIcon(): Any? {
        return queryTypeB()
    }

    override fun getIconFor(flag: Boolean?): Any? {
        return queryIcons(flag)
    }

    override fun getDetail(): Any? {
        return queryTypeC()
    }

    override fun getDetailFor(flag: Boolean?): Any? {
        return queryDetails(flag)
    }

    override fun getAction(): Any? {
        return queryTypeD()
    }

    // The first non-empty group decides the level; later groups are only queried when needed.
    override fun getCount(): Int {
        // Example: one entry from queryTypeB gives LEVEL_MEDIUM (20) even if C and D also have
        // entries. No B entries but one C entry gives LEVEL_LOW (10). All three empty gives
        // LEVEL_NONE (0).
        if (queryTypeB().size > 0) {
            return LEVEL_MEDIUM
        } else if (queryTypeC().size > 0 || queryTypeD().size > 0) {
            return LEVEL_LOW
        } else {
            return LEVEL_NONE
        }
    }

    /** Every stored row: whatever was ignored for ever, which scans then skip. */
    fun queryIgnoreList(): List<VirusInfo> = queryRecords()

    /**
     * Loads every row whose ignore column is 1 and counts the resulting list, rather than asking
     * the provider for a count.
     */
    fun countFlagged(): Int {
        return queryRecordsByFlag(true).size
    }

    /**
     * The queryType helpers pass a null flag, so none of their groups is narrowed by ignore state.
     */
    fun queryTypeA(): List<VirusInfo> {
        return queryTitles(null)
    }

    fun queryTypeB(): List<VirusInfo> {
        return querySummaries(null)
    }

    fun queryTypeC(): List<VirusInfo> {
        return queryIcons(null)
    }

    fun queryTypeD(): List<VirusInfo> {
        return emptyList()
    }

    /**
     * Because the flag here is non-null, queryFlagged always adds the ignore condition to the
     * selection.
     */
    @Synchronized
    fun queryWithFlag(isIgnore: Boolean): List<VirusInfo> {
        return queryFlagged(isIgnore)
    }

    @Synchronized
    fun queryRecords(): List<VirusInfo> {
        return queryRecordsByFlag(null)
    }

    @Synchronized
    fun queryRecordsByFlag(isIgnore: Boolean?): List<VirusInfo> {
        var selection: String? = null
        if (isIgnore != null) {
            // The flag is written into the selection as a literal, so no selection arguments are
            // needed. Example: true gives the ignore column name followed by " = 1 ".
            selection = IgnoreListContract.IgnoreListColumns.isIgnoreColumn + if (isIgnore == true) " = 1 " else " = 0 "
        }

        // While the selection stays null, the provider is asked for all rows in sortOrder.
        val records = LinkedList<VirusInfo>()
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(
                    IgnoreListContract.IgnoreListColumns.contentUri, projection, selection, null, sortOrder)

            // A null cursor skips the loop and the empty list is returned.
            while (cursor != null && cursor.moveToNext()) {
                val virusInfo = VirusInfo()
                // Each column index is looked up by name, so the order of projection does not
                // matter. A column missing from projection throws inside the try, and the rows
                // added before it are what the caller gets.
                virusInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.typeColumn))
                virusInfo.appName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.nameColumn))
                virusInfo.packageName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.virusKeyColumn))
                virusInfo.riskLevel = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskLevelColumn))
                virusInfo.riskType = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskTypeColumn))
                virusInfo.riskName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskNameColumn))
                virusInfo.riskDescription = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskDescriptionColumn))
                virusInfo.detailDescription = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.detailDescriptionColumn))
                virusInfo.state = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskStateColumn))
                // Only a stored 1 reads as ignored; any other integer gives false.
                virusInfo.isIgnored = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.isIgnoreColumn)) == 1

                records.add(virusInfo)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            // Closing in finally releases the cursor on both the normal and the failing path.
            if (cursor != null) {
                cursor.close()
            }
        }
        return records
    }

    @Synchronized
    fun queryByLevel(level: Int): List<VirusInfo> {
        // Matches on the risk-level column with no type or ignore filter.
        return queryRecordsByFlag(null).filter { it.riskLevel == level }
    }

    /**
     * Example: with level 20 and flag false, the provider returns every non-ignored row, and only
     * those whose riskLevel equals 20 are kept in memory.
     */
    @Synchronized
    fun queryByLevelAndFlag(level: Int, isIgnore: Boolean?): List<VirusInfo> {
        return queryRecordsByFlag(isIgnore).filter { it.riskLevel == level }
    }

    @Synchronized
    fun queryFlagged(isIgnore: Boolean?): List<VirusInfo> {
        val records = LinkedList<VirusInfo>()
        val selection = StringBuilder()
        if (isIgnore != null)
            // A null flag leaves the builder empty, so the provider receives an empty selection
            // string rather than null.
            selection.append(IgnoreListContract.IgnoreListColumns.isIgnoreColumn + if (isIgnore == true) " = 1 " else " = 0 ")

        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(
                    IgnoreListContract.IgnoreListColumns.contentUri, projection, selection.toString(), null, sortOrder)

            while (cursor != null && cursor.moveToNext()) {
                val virusInfo = VirusInfo()
                virusInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.typeColumn))
                virusInfo.appName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.nameColumn))
                virusInfo.packageName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.virusKeyColumn))
                virusInfo.riskLevel = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskLevelColumn))
                virusInfo.riskType = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskTypeColumn))
                virusInfo.riskName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskNameColumn))
                virusInfo.riskDescription = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskDescriptionColumn))
                virusInfo.detailDescription = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.detailDescriptionColumn))
                virusInfo.state = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskStateColumn))
                virusInfo.isIgnored = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.isIgnoreColumn)) == 1

                records.add(virusInfo)
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return records
    }

    @Synchronized
    fun queryByLevelAndTypes(type: Int?, levels: IntArray?, isIgnore: Boolean?): List<VirusInfo> {
        val records = LinkedList<VirusInfo>()
        val selection = StringBuilder()
        // The type is concatenated as text, so it becomes part of the SQL. Example: type 2 with
        // levels [10, 20] and flag false gives the type column = 2 and (risk level = 10 or risk
        // level = 20) and ignore column = 0.
        selection.append(IgnoreListContract.IgnoreListColumns.typeColumn + " = " + type)
        if (levels != null) {
            // Only arrays of one or two levels add a level condition; a null array or any other
            // length leaves levels unfiltered.
            if (levels.size == 1) {
                selection.append(" and " + IgnoreListContract.IgnoreListColumns.riskLevelColumn + " = " + levels[0])
            } else if (levels.size == 2) {
                selection.append(" and (" + (IgnoreListContract.IgnoreListColumns.riskLevelColumn + " = " + levels[0])
                        + " or " + (IgnoreListContract.IgnoreListColumns.riskLevelColumn + " = " + levels[1]) + ") ")
            }
        }
        if (isIgnore != null) {
            // Every later condition begins with " and " because the type condition is always
            // present first.
            selection.append(" and " + IgnoreListContract.IgnoreListColumns.isIgnoreColumn + if (isIgnore == true) " = 1 " else " = 0 ")
        }

        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(
                    IgnoreListContract.IgnoreListColumns.contentUri, projection, selection.toString(), null, sortOrder)

            while (cursor != null && cursor.moveToNext()) {
                val virusInfo = VirusInfo()
                virusInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.typeColumn))
                virusInfo.appName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.nameColumn))
                virusInfo.packageName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.virusKeyColumn))
                virusInfo.riskLevel = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskLevelColumn))
                virusInfo.riskType = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskTypeColumn))
                virusInfo.riskName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskNameColumn))
                virusInfo.riskDescription = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskDescriptionColumn))
                virusInfo.detailDescription = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.detailDescriptionColumn))
                virusInfo.state = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskStateColumn))
                virusInfo.isIgnored = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.isIgnoreColumn)) == 1

                records.add(virusInfo)
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return records
    }

    fun querySummaries(isFlagged: Boolean?): List<VirusInfo> {
        return emptyList()
    }

    fun queryIcons(isFlagged: Boolean?): List<VirusInfo> {
        return emptyList()
    }

    fun queryTitles(isFlagged: Boolean?): List<VirusInfo> {
        return emptyList()
    }

    fun queryDetails(isFlagged: Boolean?): List<VirusInfo> {
        return emptyList()
    }

    /**
     * Returns true only when a row with this key exists and its ignore column is 1. A row stored
     * with 0, no row and a failed query all give false.
     */
    @Synchronized
    fun hasRecord(key: String): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(
                    IgnoreListContract.IgnoreListColumns.contentUri, projection,
                    IgnoreListContract.IgnoreListColumns.virusKeyColumn + "=?", arrayOf(key), null)

            if (cursor != null && cursor.moveToFirst())
                // Only the first matching row is checked if several share the key.
                return cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.isIgnoreColumn)) == 1

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return false
    }

    /**
     * Returns a fully filled VirusInfo for the first row with this key, or null when there is
     * none.
     */
    @Synchronized
    fun findRecord(pkgName: String?): VirusInfo? {
        var cursor: Cursor? = null
        var virusInfo: VirusInfo? = null
        try {
            // A null pkgName makes the !! throw inside the try, so the catch prints it and null is
            // returned.
            cursor = mContext.contentResolver.query(
                    IgnoreListContract.IgnoreListColumns.contentUri, projection,
                    IgnoreListContract.IgnoreListColumns.virusKeyColumn + "=?", arrayOf<String>(pkgName!!), null)

            if (cursor != null && cursor.moveToFirst()) {
                virusInfo = VirusInfo()
                virusInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.typeColumn))
                virusInfo.appName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.nameColumn))
                virusInfo.riskLevel = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskLevelColumn))
                virusInfo.riskType = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskTypeColumn))
                virusInfo.packageName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.virusKeyColumn))
                virusInfo.riskName = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskNameColumn))
                virusInfo.riskDescription = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskDescriptionColumn))
                virusInfo.detailDescription = cursor.getString(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.detailDescriptionColumn))
                virusInfo.state = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.riskStateColumn))
                virusInfo.isIgnored = cursor.getInt(cursor.getColumnIndexOrThrow(IgnoreListContract.IgnoreListColumns.isIgnoreColumn)) == 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }

        return virusInfo
    }

    @Synchronized
    fun updateRecord(pkgName: String?, _virusInfo: Any?): Boolean {
        try {
            // Any argument that is not a VirusInfo is logged and returns false without touching
            // the provider.
            if (_virusInfo is VirusInfo) {
                val virusInfo = _virusInfo
                val values = toContentValues(virusInfo)
                // Every row with the given key is rewritten with all ten columns. Because the
                // values also carry the key column from virusInfo.packageName, a packageName that
                // differs from pkgName changes the stored key.
                val updateRow = mContext.contentResolver.update(
                        IgnoreListContract.IgnoreListColumns.contentUri, values,
                        IgnoreListContract.IgnoreListColumns.virusKeyColumn + "=?", arrayOf<String>(pkgName!!))

                // Zero matched rows returns false just like a failure; a null pkgName throws at
                // the !! and is also answered with false by the silent catch.
                if (updateRow > 0) {
                    LogUtils.d2(TAG, "update success, count = $updateRow")
                    return true
                }
            } else {
                LogUtils.d2(TAG, "update error; obj is not VirusInfo")
            }
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Returns resultSuccess (1) when the row was stored and resultFailure (0) otherwise, whether
     * by insert or by update.
     */
    @Synchronized
    fun saveRecord(_virusInfo: Any?): Int {
        try {
            if (_virusInfo is VirusInfo) {
                val virusInfo = _virusInfo

                // The update path calls two other synchronized methods on the same instance;
                // Kotlin's @Synchronized locks are reentrant, so holding the lock here does not
                // block them.
                if (findRecord(virusInfo.packageName) != null)
                    return if (updateRecord(virusInfo.packageName, _virusInfo)) resultSuccess else resultFailure

                val values = toContentValues(virusInfo)
                val uri = mContext.contentResolver.insert(IgnoreListContract.IgnoreListColumns.contentUri, values)
                if (uri != null) {
                    val lastPathSegment = uri.lastPathSegment
                    // The insert counts as successful only when the provider's returned Uri ends
                    // in a non-empty path segment.
                    if (!TextUtils.isEmpty(lastPathSegment)) {
                        LogUtils.d2(TAG,
                                "insert :" + virusInfo.packageName + "  success lastPathSegment = " + lastPathSegment)
                        return resultSuccess
                    } else {
                        LogUtils.d2(TAG, "insert failure lastPathSegment is null ")
                        return resultFailure
                    }
                } else {
                    LogUtils.d2(TAG, "insert failure uri is null")
                    return resultFailure
                }
            } else {
                LogUtils.d2(TAG, "update error; obj is not VirusInfo")
                return resultFailure
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return resultFailure
    }

    /**
     * True when at least one row with this key was removed. A provider error is swallowed and
     * reported as false.
     */
    @Synchronized
    fun deleteRecord(key: String): Boolean {
        try {
            val deleteRow = mContext.contentResolver.delete(
                    IgnoreListContract.IgnoreListColumns.contentUri,
                    IgnoreListContract.IgnoreListColumns.virusKeyColumn + "=?", arrayOf(key))

            LogUtils.d2(TAG, "deleteRow = $deleteRow, pkgName = $key")
            return deleteRow > 0
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Writes the same ten columns that projection reads, so a VirusInfo saved and read back fills
     * every field the readers set.
     */
    private fun toContentValues(virusInfo: VirusInfo): ContentValues {
        val values = ContentValues()

        values.put(IgnoreListContract.IgnoreListColumns.typeColumn, virusInfo.type)
        values.put(IgnoreListContract.IgnoreListColumns.nameColumn, virusInfo.appName)
        values.put(IgnoreListContract.IgnoreListColumns.riskLevelColumn, virusInfo.riskLevel)
        values.put(IgnoreListContract.IgnoreListColumns.riskTypeColumn, virusInfo.riskType)
        values.put(IgnoreListContract.IgnoreListColumns.virusKeyColumn, virusInfo.packageName)
        values.put(IgnoreListContract.IgnoreListColumns.riskNameColumn, virusInfo.riskName)
        values.put(IgnoreListContract.IgnoreListColumns.riskDescriptionColumn, virusInfo.riskDescription)
        values.put(IgnoreListContract.IgnoreListColumns.detailDescriptionColumn, virusInfo.detailDescription)
        values.put(IgnoreListContract.IgnoreListColumns.riskStateColumn, virusInfo.state)
        // The Boolean is stored through ContentValues.put(String, Boolean), and the readers treat
        // a stored integer 1 as true.
        values.put(IgnoreListContract.IgnoreListColumns.isIgnoreColumn, virusInfo.isIgnored)

        return values
    }

    // Walks the ignored records without collecting any, so the returned list is always empty.
    fun queryRisks(level: Int): List<VirusInfo> {
        // Holds the class lock and then, inside queryRecordsByFlag, the instance lock; other
        // methods take only the instance lock, so this block does not exclude them.
        synchronized(VirusInfoDao::class.java) {
            val riskList = ArrayList<VirusInfo>()
            for (info in queryRecordsByFlag(true)) {
            }
            Log.w("MainActivityStateHelper", "risks.size() = " + riskList.size)
            return riskList
        }
    }

    /**
     * Every reader looks its columns up by name in this array, so removing a name here makes those
     * reads throw for each row.
     */
    var projection = arrayOf(IgnoreListContract.IgnoreListColumns.typeColumn, IgnoreListContract.IgnoreListColumns.riskLevelColumn, IgnoreListContract.IgnoreListColumns.riskTypeColumn, IgnoreListContract.IgnoreListColumns.riskNameColumn, IgnoreListContract.IgnoreListColumns.riskDescriptionColumn, IgnoreListContract.IgnoreListColumns.detailDescriptionColumn, IgnoreListContract.IgnoreListColumns.nameColumn, IgnoreListContract.IgnoreListColumns.virusKeyColumn, IgnoreListContract.IgnoreListColumns.riskStateColumn, IgnoreListContract.IgnoreListColumns.isIgnoreColumn)
    /**
     * Uses literal column names, not the contract constants. Example: rows (type 3, level 10), (2,
     * 10) and (2, 20) come back as (2, 20), (2, 10), (3, 10).
     */
    private val sortOrder = "type asc,risk_level desc"
    /**
     * These are the Int codes that saveRecord returns to its callers.
     */
    private var resultFailure = 0
    private val resultSuccess = 1
    private val resultUpdated = 2

    companion object {

        val TAG = VirusInfoDao::class.java.simpleName.toString()
        val LEVEL_NONE = 0
        val LEVEL_LOW = 10
        val LEVEL_MEDIUM = 20
        val TYPE_VIRUS = 2
        val TYPE_ADWARE = 3
        val THRESHOLD = 50
        /**
         * Listed from lowest to highest, matching the values getCount returns.
         */
        val LEVELS = intArrayOf(LEVEL_NONE, LEVEL_LOW, LEVEL_MEDIUM)
    }
}
