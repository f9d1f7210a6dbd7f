/*
 * Exposes the app's stored settings as typed properties backed by one private SharedPreferences
 * table, reached through a lazily created single instance. Each property reads or writes its own
 * key on every access through the PrefsSchema helpers, so the object caches no values. String
 * properties fall back to an empty string and booleans to false when the key is missing.
 */
package jp.garvafen.vivommoba.shared

import android.content.Context

class Prefs private constructor(context: Context, tableName: String) : PrefsSchema(context, tableName) {
    companion object {
        private const val TABLE_NAME = "my_prefs"

        private var singleton: Prefs? = null
        /**
         * The first call creates the instance while holding a lock on the Prefs class, so
         * concurrent first calls still share one object. Later calls return that instance and
         * ignore their context argument.
         */
        fun get(context: Context): Prefs {
            synchronized(Prefs::class.java) {
                val prefs = singleton
                if (prefs == null) {
                    singleton = Prefs(context, TABLE_NAME)
                    return singleton!!
                }
                return prefs
            }
        }
    }

    var idcode
        get() = getString("idcode", "") ?: ""
        set(value) = putString("idcode", value)

    var idcodeE
        get() = getString("idcodeE", "") ?: ""
        set(value) = putString("idcodeE", value)

    var pass
        get() = getString("pass", "") ?: ""
        set(value) = putString("pass", value)

    var passE
        get() = getString("passE", "") ?: ""
        set(value) = putString("passE", value)

    var userType
        get() = getString("userType", "") ?: ""
        set(value) = putString("userType", value)

    var progId
        get() = getString("progId", "") ?: ""
        set(value) = putString("progId", value)

    var linkedVivoProgram
        get() = getBoolean("linkedVivoProgram", false)
        set(value) = putBoolean("linkedVivoProgram", value)

    var tranUrl
        get() = getString("tranUrl", "") ?: ""
        set(value) = putString("tranUrl", value)

    var browseScheme
        get() = getString("browseScheme", "") ?: ""
        set(value) = putString("browseScheme", value)

    var dmyAuthenticated
        get() = getBoolean("dmyAuthenticated", false)
        set(value) = putBoolean("dmyAuthenticated", value)

    var dmyLastCallNumber
        get() = getString("dmyLastCallNumber", "") ?: ""
        set(value) = putString("dmyLastCallNumber", value)
}
