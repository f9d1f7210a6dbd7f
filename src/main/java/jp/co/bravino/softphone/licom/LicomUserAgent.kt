/*
 * Builds a JSON string that identifies the client: the library version code, the OS name and SDK
 * level, the app version, the package name and the device name.
 */
package jp.co.bravino.softphone.licom

import android.os.Build
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.shared.AppUtil

class LicomUserAgent {
    fun value(): String {
        var param: MutableMap<String, Any> = HashMap()
        param["licom_version"] = LicomClient.VERSION_CODE.toString()
        param["os"] = "android"
        param["os_version"] = Build.VERSION.SDK_INT.toString()
        param["app_version"] = AppUtil.getVersion(MyApplication.instance).toString()
        param["app_name"] = AppUtil.getPackageName(MyApplication.instance).toString()
        param["user_device"] = AppUtil.getDeviceName().toString()
        // Goes through JsonUtil, so a Gson failure gives an empty string; key order follows the
        // HashMap.
        return JsonUtil.toJsonString(param)
    }
}
