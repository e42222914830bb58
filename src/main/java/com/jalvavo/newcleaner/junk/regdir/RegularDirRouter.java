/*
 * Matches the package name of each junk entry against regex routes read from the residual
 * database, then fills the matching entries with that route's clean settings, sub-directories and
 * localized description and alert text. A call to loadRegularDirs resets every entry, loads the
 * route filter and the regex table, and then matchAndQueryRoutes picks a route per package and
 * looks route rows up in batches. It copies each row into the real entry, and processEntries
 * finally resolves the text ids for the chosen language. The regex map and the filter are built
 * once and shared, guarded by routeLock. runningCount counts loads in progress so refreshIfIdle
 * can tell when none are running.
 */
package com.jalvavo.newcleaner.junk.regdir;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.junk.db.DbQuery;
import com.jalvavo.newcleaner.junk.db.SqlBuilder;
import com.jalvavo.newcleaner.junk.db.helper.ResidualDbHelper;
import com.jalvavo.newcleaner.junk.engine.EngineManager;
import com.jalvavo.newcleaner.junk.engine.filter.RouteFilter;
import com.jalvavo.newcleaner.junk.process.ScanConfig;

import cleaner.data.entry.JunkEntry;
import cleaner.data.entry.ResultChecker;
import cleaner.data.entry.ShowInfo;
import cleaner.data.entry.SubDir;
import cleaner.util.LangUtils;
import cleaner.util.codec.BlobDecoder;
import cleaner.util.text.IdListParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularDirRouter {
    public static final String TAG = "e";

    /**
     * Keyed by route id as a decimal string; stays null until the first load and is never rebuilt
     * afterwards.
     */
    private HashMap<String, RegexRoute> regexRoutes = null;
    private String defaultLang = "en";
    /**
     * Language used by loadRegularDirs; starts as defaultLang and changes only through setDirLang.
     */
    private String dirLang;
    /**
     * Incremented before and decremented after the database work in processRoutes, so a value
     * above zero means a load is in progress.
     */
    private AtomicInteger runningCount = new AtomicInteger();
    private ReentrantLock routeLock = new ReentrantLock();

    /**
     * Volatile so the unlocked null check in ensureScanCache sees a filter published by another
     * thread.
     */
    private volatile RouteFilter scanCache = null;

    private volatile long lastUpdateTime = System.currentTimeMillis();

    private ResidualDbHelper dbHelper;

    public RegularDirRouter(Context context, ScanConfig config) {
        this.dbHelper = ResidualDbHelper.getInstance();
        this.dirLang = this.defaultLang;
    }

    /**
     * Runs the onReady hook only when no load is in progress, and reports whether it ran.
     */
    public boolean refreshIfIdle() {
        if(this.runningCount.get() > 0) {
            return false;
        } else {
            this.onReady();
            return true;
        }
    }

    /**
     * An empty or null code is rejected and the previous language is kept; otherwise the code is
     * normalized before it is stored.
     */
    public boolean setDirLang(String dirLang) {
        if(TextUtils.isEmpty(dirLang)) {
            return false;
        } else {
            this.dirLang = LangUtils.normalize(dirLang);
            return true;
        }
    }

    public String getDirLang() {
        return this.dirLang;
    }

    private void setLastUpdateTime(long nowMills) {
        this.lastUpdateTime = nowMills;
    }

    /**
     * Uses the current dirLang and always asks for display names, so matched entries also get
     * their description and alert text.
     */
    public boolean loadRegularDirs(int requestType, Collection<JunkEntry> ordered) {
        boolean ok = this.processRoutes(requestType, ordered, true, this.dirLang);
        return ok;
    }

    /**
     * Returns false only for a null or empty collection; any non-empty input returns true even
     * when the database is missing or the query throws.
     */
    private boolean processRoutes(int requestType, Collection<JunkEntry> ordered, boolean updateUI, String dirLang) {
        if(ordered != null && !ordered.isEmpty()) {
            Iterator<JunkEntry> entryIterator = ordered.iterator();
            while(entryIterator.hasNext()) {
                JunkEntry dbEntry = entryIterator.next();
                // Clearing queryState and resultType lets every entry pass the filter at the top
                // of matchAndQueryRoutes, and leaves entries at zero that no route ends up
                // filling.
                dbEntry.status = 0;
                dbEntry.queryState = 0;
                dbEntry.detail.resultType = 0;
            }

            this.runningCount.incrementAndGet();
            this.ensureScanCache();
            this.setLastUpdateTime(System.currentTimeMillis());

            SQLiteDatabase database = this.dbHelper.getDatabase();
            // An exception anywhere in matching, for example an entry whose extra is not a
            // PackageData, is swallowed here so that the counter below is still decremented.
            try {
                if(this.initRegexRoutes(database)) {
                    this.matchAndQueryRoutes(database, ordered, updateUI, dirLang);
                }
            } catch (Exception ignored) {
            }

            this.runningCount.decrementAndGet();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Double-checked lazy load: the unlocked check skips the lock once a filter exists, and the
     * check under the lock stops two threads from fetching it twice.
     */
    private void ensureScanCache() {
        if(this.scanCache != null) {
            return;
        }

        this.routeLock.lock();
        try {
            if(this.scanCache == null) {
                this.scanCache = EngineManager.getInstance().getRouteFilter(3);
            }

            // load runs only on calls that saw no filter at the first check; if the engine returns
            // null, every later call tries again.
            if(this.scanCache != null) {
                this.scanCache.load();
            }
        } finally {
            this.routeLock.unlock();
        }
    }

    /**
     * Loads the regex route table once and reports whether any route is available.
     */
    private boolean initRegexRoutes(SQLiteDatabase database) {
        if(database == null) {
            return false;
        } else {
            this.routeLock.lock();
            try {
            // The map is created before the query runs, so a failed load leaves it empty but
            // non-null, and later calls skip the query and return false.
            if(this.regexRoutes == null) {
                this.regexRoutes = new HashMap<>();
                String sql = String.format("select %s, %s, %s from %s", new Object[]{"regexroute", "routeid", "regexpackages", "regexrouteinquery"});
                Logger.debug(TAG, "initRegularDirData sql = %s", sql);
                Cursor cursor = null;

                try {
                    cursor = database.rawQuery(sql, null);
                    if(cursor != null && cursor.getCount() != 0) {
                        while(cursor.moveToNext()) {
                            RegexRoute e = new RegexRoute();
                            String routeId = String.valueOf(cursor.getInt(1));
                            e.regex = cursor.getString(0);
                            e.routeId = routeId;
                            e.regexPackages = cursor.getString(2);
                            // A bad regex in any row throws, and the catch below clears every
                            // route loaded so far.
                            e.pattern = Pattern.compile(e.regex);
                            this.regexRoutes.put(routeId, e);
                        }
                    }
                } catch (Exception ignored) {
                    this.regexRoutes.clear();
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }

                }
            }

            return !this.regexRoutes.isEmpty();
            } finally {
                this.routeLock.unlock();
            }
        }
    }

    /**
     * Returns how many entries received route data; processRoutes does not use that number.
     */
    private int matchAndQueryRoutes(SQLiteDatabase database, Collection<JunkEntry> entries, boolean updateUI, String dirLang) {
        HashMap<String, JunkEntry> packageRoutes = new HashMap<>(entries.size());
        // package, routeId
        HashMap<String, String> routeIds = new HashMap<>();
        Iterator<JunkEntry> entryIterator = entries.iterator();

        // routeIds maps each package to its route id, and packageRoutes maps it to its entry; if
        // two entries share a package name, the later one replaces the earlier in both maps.
        while(entryIterator.hasNext()) {
            JunkEntry it = entryIterator.next();
            if(it.queryState == 0 || it.detail.resultType == 0) {
                String pkg = ((ResidualItem.PackageData) it.extra).packageName;
                String routeId = this.matchRouteId(pkg);
                if(!TextUtils.isEmpty(routeId)) {
                    RegexRoute route = this.regexRoutes.get(routeId);
                    // Each call appends the route's regexPackages text to the entry's list without
                    // clearing the list first, so repeated loads add it again.
                    String subRouteIds = route.regexPackages;
                    if(it.detail.regexPackages == null) {
                        it.detail.regexPackages = new ArrayList<>();
                    }
                    if(subRouteIds != null) {
                        it.detail.regexPackages.add(subRouteIds);
                    }

                    routeIds.put(pkg, routeId);
                    packageRoutes.put(pkg, it);
                }
            }
        }

        // Values can repeat when several packages match one route, so the same id may appear more
        // than once in the batches.
        Collection<String> collection = routeIds.values();
        if(collection != null && !collection.isEmpty()) {
            String queryRouteInfoCondition = SqlBuilder.select("routeinquery", new String[]{"routeid", "resulttype", "cleartype", "filetype", "media_clean_type", "langdesc", "debug", "subroutes"});
            queryRouteInfoCondition = queryRouteInfoCondition + " where routeid in ";
            HashMap<String, JunkEntry> routeInfo = new HashMap<>(collection.size());
            ArrayList<JunkEntry> tempList = null;
            if(updateUI) {
                tempList = new ArrayList<>(collection.size());
            }

            // The third argument goes up by one on every call, and the loop ends when the builder
            // returns null.
            int notFoundRouteIds = 0;
            String inClause;
            while((inClause = SqlBuilder.batchInClause(collection, 96, notFoundRouteIds++, false)) != null) {
                Cursor cursor = null;
                try {
                    String sql = queryRouteInfoCondition + inClause;
                    Logger.debug(TAG, "queryRegDirByHighFreqDb exec sql = %s", sql);
                    cursor = database.rawQuery(sql, null);
                    if(cursor != null && cursor.getCount() != 0) {
                        while(cursor.moveToNext()) {
                            String routeId = cursor.getString(0);
                            // Route rows are parsed into a throwaway entry and copied into the
                            // real entries later, so one row can serve every package on that
                            // route.
                            JunkEntry entry = EntryFactory.create("temp", this.dirLang);
                            if(entry != null && this.fillEntryFromCursor(database, cursor, entry)) {
                                routeInfo.put(routeId, entry);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            }

            int count = 0;
            // Packages whose route row was filtered out or was incomplete have no routeInfo entry
            // and keep their reset state.
            for(String pkg : routeIds.keySet()) {
                if(TextUtils.isEmpty(pkg)) {
                    continue;
                }

                String routeId1 = routeIds.get(pkg);
                JunkEntry td = routeInfo.get(routeId1);
                if(td != null) {
                    JunkEntry pck = packageRoutes.get(pkg);
                    if(pck != null) {
                        this.copyEntry(td, pck);
                        RegexRoute route = this.regexRoutes.get(routeId1);
                        this.applyRoute((ResidualItem.PackageData) pck.extra, route);
                        // Only entries that pass ResultChecker are collected for name lookup, and
                        // only when display names were requested.
                        if(ResultChecker.isValid(pck.detail) && updateUI) {
                            tempList.add(pck);
                        }

                        ++count;
                    }
                }
            }

            if(updateUI && tempList != null) {
                this.processEntries(database, tempList, dirLang);
            }

            return count;
        } else {
            return 0;
        }
    }

    /**
     * Returns the id of the first route whose pattern matches the entire name; HashMap iteration
     * order is unspecified, so when several patterns match, which one wins is not fixed.
     */
    private String matchRouteId(String packageName) {
        if(this.regexRoutes == null) {
            return null;
        } else {
            for(String key : this.regexRoutes.keySet()) {
                RegexRoute route = this.regexRoutes.get(key);
                Matcher matcher = route.pattern.matcher(packageName);
                if(matcher != null && matcher.matches()) {
                    return route.routeId;
                }
            }

            return null;
        }
    }

    /**
     * Uses find rather than matches, so group 1 comes from the first match anywhere in the name;
     * the return value is always null.
     */
    private String applyRoute(ResidualItem.PackageData apkInfo, RegexRoute route) {
        if(route != null && apkInfo != null && apkInfo.packageName != null) {
            Matcher matcher = route.pattern.matcher(apkInfo.packageName);
            if(matcher.find() && matcher.groupCount() >= 1) {
                apkInfo.matchedPart = matcher.group(1);
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Reads columns in the order of the select in matchAndQueryRoutes: routeid, resulttype,
     * cleartype, filetype, media_clean_type, langdesc, debug, subroutes.
     */
    private boolean fillEntryFromCursor(SQLiteDatabase database, Cursor cursor, JunkEntry info) {
        boolean succ = false;

        int routeId = cursor.getInt(0);
        int resultType = cursor.getInt(1);
        int cleanType = cursor.getInt(2);
        int fileType = cursor.getInt(3);
        int mdeiaCleanType = cursor.getInt(4);
        String langDesc = cursor.getString(5);
        int debugType = cursor.getInt(6);

        RouteFilter filter = this.scanCache;
        // Routes rejected by the engine filter are dropped, so the caller never stores them.
        if(filter != null && filter.isFiltered(routeId)) {
            return false;
        }

        ArrayList<String> routes;
        ArrayList<SubDir> subDirs;
        boolean complete;
        // A route whose sub-route list is present is complete only if every listed id produced a
        // named sub-directory. For example, three ids with one blank dir name give two SubDirs,
        // and the whole route is rejected.
        if(!cursor.isNull(7) && (routes = IdListParser.parse(cursor.getString(7))) != null) {
            subDirs = this.queryLangNames(database, routes);
            complete = subDirs != null && subDirs.size() == routes.size();
        } else {
            complete = true;
            subDirs = null;
        }

        if(complete) {
            // queryState 2 marks an entry filled from a route row; checked always starts false
            // here.
            info.queryState = 2;
            info.detail.routeId = routeId;
            info.detail.resultType = resultType;
            info.detail.cleanType = cleanType;
            info.detail.langDesc = langDesc;
            info.checked = false;
            info.detail.scanPaths = null;
            info.detail.scanResults = null;
            info.detail.fileType = fileType;
            info.detail.mediaCleanType = mdeiaCleanType;
            info.detail.debug = debugType;
            ((ResidualItem.PackageData) info.extra).subDirs = subDirs;
            succ = true;
        }

        return succ;
    }

    /**
     * Copies the route fields field by field, clears the scan paths and results instead of copying
     * them, and shares the same subDirs list object with the source.
     */
    private void copyEntry(JunkEntry src, JunkEntry target) {
        if(src != null && target != null) {
            target.queryState = src.queryState;
            target.detail.routeId = src.detail.routeId;
            target.detail.resultType = src.detail.resultType;
            target.detail.cleanType = src.detail.cleanType;
            target.detail.langDesc = src.detail.langDesc;
            target.checked = src.checked;
            target.detail.scanPaths = null;
            target.detail.scanResults = null;
            target.detail.fileType = src.detail.fileType;
            target.detail.mediaCleanType = src.detail.mediaCleanType;
            target.detail.debug = src.detail.debug;
            ((ResidualItem.PackageData) target.extra).subDirs = ((ResidualItem.PackageData) src.extra).subDirs;
        }
    }

    /**
     * Never returns null: rows whose decoded dir name is empty are skipped, and a query error is
     * printed and gives whatever was collected before it.
     */
    private ArrayList<SubDir> queryLangNames(SQLiteDatabase database, Collection<String> ids) {
        ArrayList<SubDir> tempList = new ArrayList<>(ids.size());
        StringBuilder sql = new StringBuilder();
        String querySubDir = SqlBuilder.select("routeinquery", new String[]{"dir2", "routeid", "cleartype"});
        sql.append(querySubDir + " where routeid in ");
        this.appendInClause(sql, ids);
        String queryDir1 = sql.toString();
        Cursor cursorDir = null;

        try {
            cursorDir = database.rawQuery(queryDir1, null);
            if(cursorDir != null && cursorDir.getCount() > 0) {
                while(cursorDir.moveToNext()) {
                    byte[] dirName = cursorDir.getBlob(0);
                    String dirName1 = BlobDecoder.decode(dirName);
                    int nameId = cursorDir.getInt(1);
                    int type = cursorDir.getInt(2);
                    if(!TextUtils.isEmpty(dirName1)) {
                        SubDir nameId1 = new SubDir();
                        nameId1.routeId = nameId;
                        nameId1.dir = dirName1;
                        nameId1.type = type;
                        tempList.add(nameId1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursorDir != null) {
                cursorDir.close();
            }

        }

        return tempList;
    }

    /**
     * Writes the ids unquoted as a comma list, e.g. ids 4 and 9 give "(4,9)"; an empty or null
     * collection appends nothing.
     */
    private void appendInClause(StringBuilder sql, Collection<String> ids) {
        if(ids != null && !ids.isEmpty()) {
            boolean start = false;
            sql.append("(");
            Iterator<String> idIterator = ids.iterator();

            while(idIterator.hasNext()) {
                String id = idIterator.next();
                if(start) {
                    sql.append(",");
                }

                sql.append(id);
                start = true;
            }

            sql.append(")");
        }
    }

    /**
     * Returns true if the list had at least one entry; every entry gets a ShowInfo before the
     * lookups so applyNames can write to it.
     */
    private boolean processEntries(SQLiteDatabase database, ArrayList<JunkEntry> tempList, String dirLang) {
        ArrayList<RouteLangHolder> lang = new ArrayList<>(tempList.size());
        boolean queryDirs = false;
        Iterator<JunkEntry> entryIterator = tempList.iterator();

        while(entryIterator.hasNext()) {
            JunkEntry tempEntry = entryIterator.next();
            int need = tempEntry.detail.routeId;
            RouteLangHolder holder = new RouteLangHolder();
            holder.entry = tempEntry;
            holder.routeId = need;
            if(!queryDirs) {
                queryDirs = true;
            }

            // An existing ShowInfo is kept and only its desc and alert fields are overwritten
            // later.
            if(tempEntry.detail.showInfo == null) {
                tempEntry.detail.showInfo = new ShowInfo();
            }
            if(!TextUtils.isEmpty(tempEntry.detail.langDesc)) {
                holder.langDesc = tempEntry.detail.langDesc;
            }

            lang.add(holder);
            // parseLangCodes runs after the holder is added, so both lookups below see the descId
            // and alertId it sets.
            this.parseLangCodes(holder, dirLang);
        }

        // Both lookups deduplicate their ids and query in batches, and each returns an empty map
        // rather than null.
        HashMap<String, String> dirNames = this.queryRouteDirs(database, lang);
        HashMap<String, String> alertNames = this.queryAlertNames(database, lang);
        this.applyNames(lang, dirNames, alertNames);
        return queryDirs;
    }

    private void applyNames(ArrayList<RouteLangHolder> holders, HashMap<String, String> dirNames, HashMap<String, String> alertNames) {
        Iterator<RouteLangHolder> holderIterator = holders.iterator();

        while(holderIterator.hasNext()) {
            RouteLangHolder holder = holderIterator.next();
            // An empty id sets the text to an empty string, but an id missing from the map sets it
            // to null, since HashMap.get returns null.
            if(dirNames != null && !TextUtils.isEmpty(holder.descId)) {
                holder.entry.detail.showInfo.desc = dirNames.get(holder.descId);
            } else {
                holder.entry.detail.showInfo.desc = "";
            }

            if(alertNames != null && !TextUtils.isEmpty(holder.alertId)) {
                holder.entry.detail.showInfo.alert = alertNames.get(holder.alertId);
            } else {
                holder.entry.detail.showInfo.alert = "";
            }
        }

    }

    /**
     * Returns true whenever langDesc is non-empty, even if no ids were found; the return value is
     * ignored by the caller.
     */
    private boolean parseLangCodes(RouteLangHolder holder, String dirLang) {
        if(TextUtils.isEmpty(holder.langDesc)) {
            return false;
        } else {
            String[] langPairs = null;

            String[] temp;
            // Candidate order: "en" tries only en, "tw" tries tw and then cn, and any other
            // language tries the router's dirLang field and then en.
            if(dirLang.equalsIgnoreCase("en")) {
                temp = new String[]{"en"};
            } else if(dirLang.equalsIgnoreCase("tw")) {
                temp = new String[]{"tw", "cn"};
            } else {
                temp = new String[]{this.dirLang, "en"};
            }

            int langCount = temp.length;

            for(int index = 0; index < langCount; ++index) {
                String lang = temp[index];
                if(!TextUtils.isEmpty(lang)) {
                    // The code is searched as a plain substring, so its first occurrence anywhere
                    // in langDesc is used.
                    int pos = holder.langDesc.indexOf(lang);
                    if(pos != -1) {
                        // the ids follow the ':' after the language code
                        pos = holder.langDesc.indexOf(58, pos);
                        if(pos != -1) {
                            langPairs = this.splitPairs(holder.langDesc, pos + 1, 2);
                            // splitPairs always returns an array, so the first language code
                            // followed by a ':' ends the search.
                            if(langPairs != null) {
                                break;
                            }
                        }
                    }
                }
            }

            // Example: with "en:12,34|cn:56,78" and language en, descId becomes "12" and alertId
            // "34"; a missing second id leaves alertId null.
            if(langPairs != null) {
                holder.descId = langPairs[0];
                holder.alertId = langPairs[1];
            }

            return true;
        }
    }

    // splits on ',' and stops after a '|'
    private String[] splitPairs(String input, int offset, int count) {
        // Example: from offset 3 of "en:12,34|cn:5", "12" is stored at ',' and "34" at '|', and
        // then the loop stops; with "en:12" the tail step stores "12" and slot 1 stays null.
        String[] langPairs = new String[count];
        int inputLen = input.length();
        StringBuilder temp = new StringBuilder(10);
        boolean forge = false;
        int i = offset;

        int pair;
        char ch;
        // Characters are read until the input ends, count parts are stored, or a '|' is seen.
        for(pair = 0; i < inputLen && pair < count && !forge; ++i) {
            ch = input.charAt(i);
            if(ch != 44 && ch != 124) {
                temp.append(ch);
            } else {
                langPairs[pair++] = temp.toString();
                temp.delete(0, temp.length());
                if(ch == 124) {
                    forge = true;
                }
            }
        }

        // Stores the text after the last separator when fewer than count parts were closed by a
        // separator.
        if(pair < count) {
            langPairs[pair] = temp.toString();
        }

        return langPairs;
    }

    /**
     * Looks up description texts in langnamedesc for the distinct non-empty descIds and returns
     * them keyed by id.
     */
    private HashMap<String, String> queryRouteDirs(SQLiteDatabase database, ArrayList<RouteLangHolder> holders) {
        HashMap<String, String> result = new HashMap<>();
        HashSet<String> nameIds = new HashSet<>();
        Iterator<RouteLangHolder> holderIterator = holders.iterator();

        while(holderIterator.hasNext()) {
            RouteLangHolder holder = holderIterator.next();
            if(!TextUtils.isEmpty(holder.descId)) {
                nameIds.add(holder.descId);
            }
        }

        if(nameIds.isEmpty()) {
            return result;
        } else {
            String queryAlertNameCondition = SqlBuilder.select("langnamedesc", new String[]{"_id", "desc"});
            queryAlertNameCondition = queryAlertNameCondition + " where _id in ";
            int notFoundRouteIds = 0;
            String inClause;

            while((inClause = SqlBuilder.batchInClause(nameIds, 96, notFoundRouteIds++)) != null) {
                String sql = queryAlertNameCondition + inClause;
                Cursor cursor = null;

                try {
                    cursor = database.rawQuery(sql, null);
                    if(cursor != null && cursor.getCount() != 0) {
                        while(cursor.moveToNext()) {
                            int nameId = cursor.getInt(0);
                            String name = cursor.getString(1);
                            // Keys are rebuilt from the integer column, so they match a descId
                            // only when it is written in plain decimal.
                            result.put(String.valueOf(nameId), name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }

                }
            }

            return result;
        }
    }

    /**
     * Same batched lookup as queryRouteDirs, but for alertIds against the langnamealert table.
     */
    private HashMap<String, String> queryAlertNames(SQLiteDatabase database, ArrayList<RouteLangHolder> holders) {
        HashMap<String, String> result = new HashMap<>();
        HashSet<String> nameIds = new HashSet<>();
        Iterator<RouteLangHolder> holderIterator = holders.iterator();

        while(holderIterator.hasNext()) {
            RouteLangHolder holder = holderIterator.next();
            if(!TextUtils.isEmpty(holder.alertId)) {
                nameIds.add(holder.alertId);
            }
        }

        if(nameIds.isEmpty()) {
            return result;
        } else {
            String queryAlertNameCondition = SqlBuilder.select("langnamealert", new String[]{"_id", "desc"});
            queryAlertNameCondition = queryAlertNameCondition + " where _id in ";
            int notFoundRouteIds = 0;
            String inClause;

            while((inClause = SqlBuilder.batchInClause(nameIds, 96, notFoundRouteIds++)) != null) {
                String sql = queryAlertNameCondition + inClause;
                Cursor cursor = null;

                try {
                    Logger.debug(TAG, "KResudialRegularLocalQuery getShowInfoAlertInfos exec sql = %s", sql);
                    cursor = database.rawQuery(sql, null);
                    if(cursor != null && cursor.getCount() != 0) {
                        while(cursor.moveToNext()) {
                            int nameId = cursor.getInt(0);
                            String name = cursor.getString(1);
                            result.put(String.valueOf(nameId), name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }

                }
            }

            return result;
        }
    }

    /**
     * Empty hook invoked by refreshIfIdle when no load is running.
     */
    public void onReady() {
    }

    void onError(IllegalStateException e, DbQuery dbRequest, DbQuery.Result dbResult, boolean success, ScanConfig config) {
    }

    /**
     * One row of the regex route table; pattern is compiled from regex once, when the table is
     * loaded.
     */
    private static class RegexRoute {
        public String regex;
        public String routeId;
        public String regexPackages;
        public Pattern pattern;

        private RegexRoute() {
        }
    }

    /**
     * Per-entry state for name lookup: the language text from the route row and the description
     * and alert ids parsed from it.
     */
    static class RouteLangHolder {
        public int routeId;
        public String langDesc;
        public String descId;
        public String alertId;
        public JunkEntry entry;

        RouteLangHolder() {
        }
    }
}
