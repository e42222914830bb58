/*
 * Gives typed put and get access, keyed by PrefKeys strings, to one lazily built object obtained
 * from e.a with PrefKeys.APP_PREFS_NAME and Context.MODE_PRIVATE. Both generic methods choose an
 * overload from the runtime simple class name of the value they are given. The typed helpers below
 * fix that type for each key.
 */
package com.jalvavo.newcleaner.util;

import android.content.Context;

import com.baron.MPSharedPreferences.e;
import com.baron.MPSharedPreferences.g;

public class PreferenceHelper {
    private static g sharedPrefs;

    /**
     * Synchronized so concurrent first callers share one instance, which is reused on every later
     * call.
     */
    private synchronized static g getPrefs() {
        if (sharedPrefs == null) {
            sharedPrefs = e.a(PrefKeys.APP_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }

    /**
     * Only String, Integer, Boolean, Float and Long are written; any other type writes nothing,
     * though editor.b() still runs. A null data throws NullPointerException from getClass.
     */
    public static void put(String key, Object data) {
        g.a_2 editor = getPrefs().a();
        // Boxing decides the branch, e.g. put(key, 5) takes the Integer branch and put(key, 5L)
        // the Long branch.
        String type = data.getClass().getSimpleName();
        if ("String".equals(type)) {
            editor.a(key, (String)data);
        } else if ("Integer".equals(type)) {
            editor.a(key, (Integer)data);
        } else if ("Boolean".equals(type)) {
            editor.a(key, (Boolean)data);
        } else if ("Float".equals(type)) {
            editor.a(key, (Float)data);
        } else if ("Long".equals(type)) {
            editor.a(key, (Long)data);
        }
        editor.b();
    }

    /**
     * The type of dfault, not of the stored value, chooses the accessor, e.g. get(VIRUS_NUM, 0)
     * takes the Integer branch. Unsupported types return null, and a null dfault throws
     * NullPointerException.
     */
    public static Object get(String key, Object dfault) {
        String type = dfault.getClass().getSimpleName();
        g pre = getPrefs();
        if ("String".equals(type)) {
            return pre.a(key, (String)dfault);
        } else if ("Integer".equals(type)) {
            return pre.a(key, (Integer) dfault);
        } else if ("Boolean".equals(type)) {
            return pre.a(key, (Boolean) dfault);
        } else if ("Float".equals(type)) {
            return pre.a(key, (Float) dfault);
        } else if ("Long".equals(type)) {
            return pre.a(key, (Long) dfault);
        }
        return null;
    }

    public static void setVirusNum(int count){
        put(PrefKeys.VIRUS_NUM,count);
    }

    public static Integer getVirusNum(){
        return  (Integer)get(PrefKeys.VIRUS_NUM,0);
    }

    public static boolean isSmartLockFirstEntry(){
        return (Boolean)get(PrefKeys.SMARTLOCK_FIRST_ENTRY,true);
    }

    public static void setSmartLockFirstEntry(boolean first){
        put(PrefKeys.SMARTLOCK_FIRST_ENTRY,first);
    }

    public static void setAgreed(){
        put(PrefKeys.IS_AGREE, true);
    }

    public static boolean isAgreed(){
        return (Boolean) get(PrefKeys.IS_AGREE, true);
    }


    public static long getSettingsEventTime(){
        // -1L boxes to Long, so the Long branch is taken, and the cast unboxes the returned
        // object.
        return (long) get(PrefKeys.SETTINGS_EVENT_TIME,-1L);
    }

    public static void setSettingsEventTime(){
        put(PrefKeys.SETTINGS_EVENT_TIME,System.currentTimeMillis());
    }

}
