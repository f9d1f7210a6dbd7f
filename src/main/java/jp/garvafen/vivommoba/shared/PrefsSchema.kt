/*
 * Wraps one named SharedPreferences file in protected typed getters and setters for subclasses
 * such as Prefs, plus a public clear. Every write opens its own editor and applies it, and every
 * read goes straight to the preferences object with the caller's default.
 */
package jp.garvafen.vivommoba.shared

import android.content.Context

/**
 * Shared Preferences
 */
abstract class PrefsSchema(context: Context, tableName: String?) {
    /**
     * MODE_PRIVATE keeps the file readable only by this app; this object is the only state held.
     */
    private val prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE)

    /**
     * Each setter commits alone with apply(), which updates memory at once and writes to disk in
     * the background, so several puts in a row are separate edits.
     */
    protected fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    protected fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    protected fun putFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()
    protected fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    protected fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    protected fun putStringSet(key: String, value: MutableSet<String>) =
        prefs.edit().putStringSet(key, value).apply()

    protected fun getBoolean(key: String, defValue: Boolean) = prefs.getBoolean(key, defValue)
    protected fun getString(key: String, defValue: String) = prefs.getString(key, defValue)
    protected fun getFloat(key: String, defValue: Float) = prefs.getFloat(key, defValue)
    protected fun getInt(key: String, defValue: Int) = prefs.getInt(key, defValue)
    protected fun getLong(key: String, defValue: Long) = prefs.getLong(key, defValue)
    protected fun getStringSet(
        key: String,
        defValue: MutableSet<String>
    ): MutableSet<String>? = prefs.getStringSet(key, defValue)

    protected fun has(key: String): Boolean {
        return prefs.contains(key)
    }

    /**
     * Deletes the single key, so a later get returns the caller's default.
     */
    protected fun remove(key: String) = prefs.edit().remove(key).apply()
    /**
     * Public, unlike the other helpers, and removes every key in this table at once.
     */
    fun clear() = prefs.edit().clear().apply()
}
