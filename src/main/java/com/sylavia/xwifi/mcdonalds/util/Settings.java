/*
 * Wraps one private SharedPreferences file. The getters read straight from it, while the setters
 * collect changes in a single Editor that is made on the first set and written by commit. Until
 * commit runs, reads still return the old stored values. After commit the editor is dropped, so
 * the next set starts a new batch.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file. Values set here are written when commit() is called.
 */
public class Settings {
    private final SharedPreferences mPreferences;
    /**
     * Null whenever no changes are pending.
     */
    private SharedPreferences.Editor mEditor;

    public Settings(Context ctx, String name) {
        mPreferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void setString(String key, String value) {
        edit().putString(key, value);
    }

    public void setBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
    }

    public void setLong(String key, long value) {
        edit().putLong(key, value);
    }

    public synchronized void commit() {
        if (mEditor != null) {
            // Editor.commit writes synchronously on the calling thread before it returns.
            mEditor.commit();
            mEditor = null;
        }
    }

    /**
     * Gives back the pending editor, making one on first use, so every set before a commit adds to
     * the same batch.
     */
    private synchronized SharedPreferences.Editor edit() {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        return mEditor;
    }
}
