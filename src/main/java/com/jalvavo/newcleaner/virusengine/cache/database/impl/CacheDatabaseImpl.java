/*
 * Stores each CacheEntry as one Gson JSON string under its key through the content resolver, and
 * reads rows back by parsing that JSON. get and getAllEntries share one query path. Errors from
 * the provider are printed and swallowed, so callers see null, an empty list or a write that is
 * lost without notice.
 */
package com.jalvavo.newcleaner.virusengine.cache.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.jalvavo.newcleaner.virusengine.cache.database.CacheDatabase;
import com.jalvavo.newcleaner.virusengine.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Verdicts kept through the viruscaches provider, so they outlive the process.
 */
public class CacheDatabaseImpl implements CacheDatabase {
    private final Context context;
    private final Uri uri;

    public CacheDatabaseImpl(Context context) {
        this.context = context;
        // The authority is the package name followed by .provider.virus, and the path names the
        // table; the provider must be registered under the same authority.
        this.uri = Uri.parse("content://" + context.getPackageName() + ".provider.virus/viruscaches");
    }

    @Override
    public CacheEntry get(String key) {
        List<CacheEntry> found = read(VirusCacheProvider.COLUMN_KEY + "=?", new String[]{key});
        // The key column is unique, so at most one row matches; a missing key or a failed query
        // gives null.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public void put(String key, CacheEntry entry) {
        // The key is also written into the entry, so the stored JSON carries its own key.
        entry.key = key;
        ContentValues values = new ContentValues();
        values.put(VirusCacheProvider.COLUMN_KEY, key);
        values.put(VirusCacheProvider.COLUMN_JSON, new Gson().toJson(entry));
        try {
            context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<CacheEntry> getAllEntries() {
        return read(null, null);
    }

    private List<CacheEntry> read(String selection, String[] args) {
        List<CacheEntry> entries = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{VirusCacheProvider.COLUMN_JSON}, selection, args, null);
            while (cursor != null && cursor.moveToNext()) {
                // When JsonParser gives null, the row is skipped and the read goes on.
                CacheEntry entry = JsonParser.fromJson(cursor.getString(0), CacheEntry.class);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }
}
