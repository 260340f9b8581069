/*
 * Wraps the private SharedPreferences file "settings" with typed accessors. setFloat and
 * setBoolean commit synchronously through one shared editor, while putString, putLong and remove
 * apply asynchronously through fresh editors.
 */
package com.bravofen.launcherguard.config

import android.content.Context
import android.content.SharedPreferences

/**
 * <p>Project: Launcher Guard<p>
 *
 * @info Shared Preferences functionality
 *
 */
class Settings(context: Context) {

    /**
     * attribute value instance
     */
    private val PREFS_NAME: String = "settings"

    /**
     * Only this app can read the file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Created once and reused; edits on it stay pending until the next commit or apply.
     */
    private val editor: SharedPreferences.Editor =
        prefs.edit()

    /**
     * Returns 0.0f when the key is unset, so use isExist to tell a stored zero apart.
     */
    fun getFloat(key: String): Float {
        return prefs.getFloat(key, 0.0f)
    }

    fun setFloat(key: String, value: Float) {
        this.editor.putFloat(key, value)
        this.editor.commit()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    fun setBoolean(key: String, value: Boolean) {
        this.editor.putBoolean(key, value)
        this.editor.commit()
    }

    fun getString(key: String): String? {
        return prefs.getString(key, null)
    }

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /**
     * value!! throws NullPointerException when given null.
     */
    fun putLong(key: String, value: Long?) {
        prefs.edit().putLong(key, value!!).apply()
    }

    /**
     * Returns -1 when the key is absent, never null.
     */
    fun getLong(key: String): Long? {
        return prefs.getLong(key, -1)
    }

    fun isExist(key: String): Boolean {
        return prefs.contains(key)
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun clear(vararg keys: String) {
        for (key in keys) {
            this.editor.remove(key).apply()
        }
    }

    /**
     * The context argument is unused; every key in the file is removed.
     */
    fun clearAll(context: Context) {
        this.editor.clear().apply()
    }
}
