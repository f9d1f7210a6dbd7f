/*
 * Uploads a device log string as a form-encoded POST with req=device_log. Unlike the other clients
 * here, sendDeviceLog uses neither retry nor applyResultTransform. It returns the Retrofit Single
 * directly, subscribed on the io scheduler and observed on the Android main thread.
 */
package jp.garvafen.vivommoba.infrastructure.api

import android.os.Build
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.domain.entity.DeviceLogEntity
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiClient
import jp.garvafen.vivommoba.shared.AppUtil
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class LoggerApiClient(private val apiService: ApiService) : AppApiClient() {

    fun sendDeviceLog(idcode:String, logs: String): Single<DeviceLogEntity> {
        // The os field joins the platform name and the SDK level, so SDK 30 gives "android30". The
        // app version and package name are read on every call rather than cached.
        val parameter = hashMapOf(
            "logs" to logs,
            "idcode" to idcode,
            "os" to "android${Build.VERSION.SDK_INT}",
            "app_version" to AppUtil.getVersion(MyApplication.instance).toString(),
            "app_name" to AppUtil.getPackageName(MyApplication.instance).toString())

        return apiService.sendDeviceLog(parameter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    interface ApiService {
        @POST("?req=device_log")
        @FormUrlEncoded
        fun sendDeviceLog(@FieldMap parameter: Map<String, String>): Single<DeviceLogEntity>
    }
}
