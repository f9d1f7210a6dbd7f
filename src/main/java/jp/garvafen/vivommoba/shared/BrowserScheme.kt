/*
 * Lists browser apps by package name (rawValue) together with a launch activity class for each.
 * from does the reverse lookup by a linear scan over values() and returns null for an unknown
 * package.
 */
package jp.garvafen.vivommoba.shared

enum class BrowserScheme (
        val rawValue: String
) {

    Default("com.android.browser"),
    Chrome("com.android.chrome"),
    Firefox("org.mozilla.firefox"),
    Opera1("com.opera.mini.android"),
    Opera2("com.opera.browser"),
    ;

    val packageName: String
        get() = rawValue

    /**
     * Because this when is an expression over the enum, it must cover every case, so adding a
     * browser requires a new branch here.
     */
    val className: String
        get() = when (this) {

            Default ->"com.android.browser.BrowserActivity"
            Chrome -> "com.google.android.apps.chrome.Main"
            Firefox -> "org.mozilla.firefox.App"

            Opera1 -> "com.opera.mini.android.Browse"
            Opera2 -> "com.opera.Opera"
        }

    companion object {

        fun from(packageName: String): BrowserScheme? {

            for (scheme in values()) {

                if (scheme.rawValue == packageName) return scheme
            }

            return null
        }
    }
}
