/*
 * Static helpers that read app and device facts from the Context, PackageManager and Build. Each
 * package lookup catches failure and returns a fallback, either an empty string or 0, instead of
 * throwing, so callers must treat those values as unknown.
 */
package jp.garvafen.vivommoba.shared

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import timber.log.Timber

class AppUtil {

    companion object {

        fun getAppName(context: Context): String {
            // getIdentifier returns 0 when no string resource named app_name exists in this
            // package, hence the empty-string fallback.
            val resourceId = context.resources.getIdentifier("app_name", "string", context.packageName)
            return if (resourceId != 0) {
                context.resources.getString(resourceId)
            } else ""
        }

        fun getPackageName(context: Context): String {
            val packageManager :PackageManager = context.packageManager
            return try {
                // Looks up this app's own package with flags 0, so no extra package details are
                // requested.
                packageManager.getPackageInfo(context.packageName, 0).packageName
            } catch (e :PackageManager.NameNotFoundException) {
                Timber.e(e.toString())
                ""
            }
        }

        fun getDeviceName(): String {
            return Build.MODEL
        }

        fun getVersion(context: Context): Int {
            val packageManager :PackageManager = context.packageManager
            return try {
                // versionCode is the deprecated int form of the version code; failure yields 0.
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e :PackageManager.NameNotFoundException) {
                Timber.e("!!!!!! Exception :${e}")
                0
            }
        }

        fun getVersionName(context: Context): String {
            val packageManager :PackageManager = context.packageManager
            return try {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e :PackageManager.NameNotFoundException) {
                Timber.e("!!!!!! Exception :${e}")
                ""
            }
        }
    }
}
