// Stand-in for the multi-process preferences library: the obfuscated name of MultiProcessSharedPreferences
// (a() = edit, a(key, default) = typed get) and of its Editor (a_2: a(key, value) = put, b() = apply, c() = commit).
package com.baron.MPSharedPreferences;

public class g extends MultiProcessSharedPreferences {
    g(String name, int mode) {
        super(name, mode);
    }

    public a_2 a() {
        return new a_2();
    }

    public String a(String key, String defValue) {
        return getString(key, defValue);
    }

    public int a(String key, int defValue) {
        return getInt(key, defValue);
    }

    public long a(String key, long defValue) {
        return getLong(key, defValue);
    }

    public float a(String key, float defValue) {
        return getFloat(key, defValue);
    }

    public boolean a(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public class a_2 extends MultiProcessSharedPreferences.Editor {
        public a_2 a(String key, String value) {
            putString(key, value);
            return this;
        }

        public a_2 a(String key, int value) {
            putInt(key, value);
            return this;
        }

        public a_2 a(String key, long value) {
            putLong(key, value);
            return this;
        }

        public a_2 a(String key, float value) {
            putFloat(key, value);
            return this;
        }

        public a_2 a(String key, boolean value) {
            putBoolean(key, value);
            return this;
        }

        public void b() {
            apply();
        }

        public boolean c() {
            return commit();
        }
    }
}
