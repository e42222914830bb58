// Stand-in for the multi-process preferences library: the provider that owns the preference files. Clients in any
// process call it (ContentResolver.call) to read a value or to apply a batch of edits.
package com.baron.MPSharedPreferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MPConfigProvider extends ContentProvider {
    static final String GET_ALL = "getAll";
    static final String EDIT = "edit";
    static final String KEY_PUT = "put";
    static final String KEY_REMOVE = "remove";
    static final String KEY_CLEAR = "clear";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String name, Bundle extras) {
        SharedPreferences prefs = getContext().getSharedPreferences(name, 0);
        Bundle result = new Bundle();
        if (GET_ALL.equals(method)) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                put(result, entry.getKey(), entry.getValue());
            }
        } else if (EDIT.equals(method)) {
            SharedPreferences.Editor editor = prefs.edit();
            if (extras.getBoolean(KEY_CLEAR)) {
                editor.clear();
            }
            String[] removed = extras.getStringArray(KEY_REMOVE);
            if (removed != null) {
                for (String key : removed) {
                    editor.remove(key);
                }
            }
            Bundle values = extras.getBundle(KEY_PUT);
            if (values != null) {
                for (String key : values.keySet()) {
                    put(editor, key, values.get(key));
                }
            }
            result.putBoolean("ok", editor.commit());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static void put(Bundle bundle, String key, Object value) {
        if (value instanceof String) bundle.putString(key, (String) value);
        else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
        else if (value instanceof Long) bundle.putLong(key, (Long) value);
        else if (value instanceof Float) bundle.putFloat(key, (Float) value);
        else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
        else if (value instanceof Set) bundle.putStringArray(key, ((Set<String>) value).toArray(new String[0]));
    }

    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof String[]) editor.putStringSet(key, new HashSet<>(java.util.Arrays.asList((String[]) value)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
