/*
 * Sends live-room commands as form-encoded POSTs that differ mainly in the cmd query value and in
 * one or two extra fields. Each public method builds a fresh map from the room id, the account's
 * credential fields and device fields read once at construction, then hands it to the matching
 * ApiService method. The Retrofit Single is wrapped first by the inherited retry and then by
 * applyResultTransform. Nothing is sent until a caller subscribes. The client keeps no state
 * beyond the cached device fields, so it imposes no order on its calls.
 */
package jp.garvafen.vivommoba.infrastructure.api

import android.os.Build
import io.reactivex.Single
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.domain.entity.BaseEntity
import jp.garvafen.vivommoba.domain.entity.LiveViewerHistoryEntity
import jp.garvafen.vivommoba.domain.entity.RoomId2ServerEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiClient
import jp.garvafen.vivommoba.shared.AppUtil
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * ライブ収録に関するAPI Client
 */
class LiveApiClient(private val apiService: ApiService) : AppApiClient() {

    private val osType: String = "android"
    /**
     * These device fields are read once, when the client is constructed, so MyApplication.instance
     * must already be set by then; every request reuses the same values.
     */
    private val appVersion: Int = AppUtil.getVersion(MyApplication.instance)
    private val osVersion: Int = Build.VERSION.SDK_INT
    /**
     * Nullable: each method sends deviceName.toString(), and in Kotlin that yields the text "null"
     * for a null String? rather than throwing.
     */
    private val deviceName: String? = AppUtil.getDeviceName()


    fun roomId2Server(account: Account,
                      progRoomId: String): Single<RoomId2ServerEntity> {
        // This client passes false to getIdcode and getPass and sends the results under idcode_e
        // and pw_e, whereas MainApiClient passes true and uses the keys idcode and pass.
        val parameter = hashMapOf(
                "prog_room_id" to progRoomId,
                "idcode_e" to account.getIdcode(false),
                "pw_e" to account.getPass(false),
                "type" to account.type,
                "app_version" to appVersion.toString(),
                "os" to osType,
                "os_version" to osVersion.toString(),
                "user_device" to deviceName.toString())
        // retry wraps the raw Retrofit Single before applyResultTransform is composed, so the
        // transform applies to whatever the retried Single emits.
        return this.retry(this.apiService.roomId2Server(parameter)).compose(applyResultTransform())
    }

    /**
     * The text goes out as stream_comment under cmd=StreamCommentChange, unlike sendLiveComment,
     * which sends it as message under cmd=Comment.
     */
    fun sendAppealComment(account: Account,
                          progRoomId: String,
                          message: String): Single<BaseEntity> {
        val parameter = hashMapOf(
                "prog_room_id" to progRoomId,
                "stream_comment" to message,
                "idcode_e" to account.getIdcode(false),
                "pw_e" to account.getPass(false),
                "type" to account.type,
                "app_version" to appVersion.toString(),
                "os" to osType,
                "os_version" to osVersion.toString(),
                "user_device" to deviceName.toString())

        return this.retry(this.apiService.sendAppealComment(parameter)).compose(applyResultTransform())
    }

    fun sendLiveComment(account: Account,
                        progRoomId: String,
                        message: String): Single<BaseEntity> {
        val parameter = hashMapOf(
                "prog_room_id" to progRoomId,
                "message" to message,
                "idcode_e" to account.getIdcode(false),
                "pw_e" to account.getPass(false),
                "type" to account.type,
                "app_version" to appVersion.toString(),
                "os" to osType,
                "os_version" to osVersion.toString(),
                "user_device" to deviceName.toString())
        return this.retry(this.apiService.sendLiveComment(parameter)).compose(applyResultTransform())
    }


    fun sendLiveOnAir(account: Account,
                      progRoomId: String,
                      isOnAir: Boolean): Single<BaseEntity> {
        // The Boolean is sent as text: isOnAir = true posts is_onair=1 and false posts is_onair=0.
        val parameter = hashMapOf(
                "prog_room_id" to progRoomId,
                "is_onair" to if (isOnAir) "1" else "0",
                "idcode_e" to account.getIdcode(false),
                "pw_e" to account.getPass(false),
                "type" to account.type,
                "app_version" to appVersion.toString(),
                "os" to osType,
                "os_version" to osVersion.toString(),
                "user_device" to deviceName.toString())
        return this.retry(this.apiService.sendLiveOnAir(parameter)).compose(applyResultTransform())
    }

    /**
     * Carries only the room id and the shared account and device fields; the command itself is
     * selected by cmd=LiveEnd.
     */
    fun sendLiveEnd(account: Account,
                    progRoomId: String): Single<BaseEntity> {
        val parameter = hashMapOf(
                "prog_room_id" to progRoomId,
                "idcode_e" to account.getIdcode(false),
                "pw_e" to account.getPass(false),
                "type" to account.type,
                "app_version" to appVersion.toString(),
                "os" to osType,
                "os_version" to osVersion.toString(),
                "user_device" to deviceName.toString())
        return this.retry(this.apiService.sendLiveEnd(parameter)).compose(applyResultTransform())
    }

    fun kickOutUser(account: Account,
                    progRoomId: String,
                    targetUserId: String): Single<BaseEntity> {
        // targetUserId goes out as memb_id, next to the caller's own credential fields.
        val parameter = hashMapOf(
                "prog_room_id" to progRoomId,
                "memb_id" to targetUserId,
                "idcode_e" to account.getIdcode(false),
                "pw_e" to account.getPass(false),
                "type" to account.type,
                "app_version" to appVersion.toString(),
                "os" to osType,
                "os_version" to osVersion.toString(),
                "user_device" to deviceName.toString())
        return this.retry(this.apiService.kickOutUser(parameter)).compose(applyResultTransform())
    }

    /**
     * Sends the same fields as sendLiveEnd, but the reply is decoded as LiveViewerHistoryEntity
     * instead of BaseEntity.
     */
    fun getViewerHistory(account: Account,
                         progRoomId: String): Single<LiveViewerHistoryEntity> {
        val parameter = hashMapOf(
                "prog_room_id" to progRoomId,
                "idcode_e" to account.getIdcode(false),
                "pw_e" to account.getPass(false),
                "type" to account.type,
                "app_version" to appVersion.toString(),
                "os" to osType,
                "os_version" to osVersion.toString(),
                "user_device" to deviceName.toString())
        return this.retry(this.apiService.getViewerHistory(parameter)).compose(applyResultTransform())
    }

    /**
     * Each relative URL is only a query string, so Retrofit resolves it against the base URL and
     * the cmd value alone picks the command. Each map entry becomes one form field.
     */
    interface ApiService {
        @POST("?cmd=RoomId2Server")
        @FormUrlEncoded
        fun roomId2Server(@FieldMap parameter: Map<String, String>): Single<RoomId2ServerEntity>

        @POST("?cmd=StreamCommentChange")
        @FormUrlEncoded
        fun sendAppealComment(@FieldMap parameter: Map<String, String>): Single<BaseEntity>

        @POST("?cmd=Comment")
        @FormUrlEncoded
        fun sendLiveComment(@FieldMap parameter: Map<String, String>): Single<BaseEntity>

        @POST("?cmd=ToggleOnAir")
        @FormUrlEncoded
        fun sendLiveOnAir(@FieldMap parameter: Map<String, String>): Single<BaseEntity>

        @POST("?cmd=LiveEnd")
        @FormUrlEncoded
        fun sendLiveEnd(@FieldMap parameter: Map<String, String>): Single<BaseEntity>

        @POST("?cmd=KickOut")
        @FormUrlEncoded
        fun kickOutUser(@FieldMap parameter: Map<String, String>): Single<BaseEntity>

        @POST("?cmd=ViewerHistory")
        @FormUrlEncoded
        fun getViewerHistory(@FieldMap parameter: Map<String, String>): Single<LiveViewerHistoryEntity>
    }
}
