/*
 * Wraps six form-encoded POST calls to one management endpoint, each picked by a req query string
 * in its relative URL. Every public method builds a fresh parameter map from device values read at
 * construction or from the given Account, and passes it to the matching ApiService call. It then
 * retries transport and parsing failures through AppApiClient.retry with the default count. Last,
 * applyResultTransform runs the request off the main thread, delivers on the main thread and turns
 * a non-success result into ApiError. Because retry wraps only the raw call, an error result from
 * the server is not retried.
 */
package jp.garvafen.vivommoba.infrastructure.api

import io.reactivex.Single

import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.domain.entity.AdminCommentEntity
import jp.garvafen.vivommoba.domain.entity.CharaViewEntity
import jp.garvafen.vivommoba.domain.entity.CheckRejectEntity
import jp.garvafen.vivommoba.domain.entity.CheckVersionEntity
import jp.garvafen.vivommoba.domain.entity.DmyRegAccountEntity
import jp.garvafen.vivommoba.domain.entity.PoNowEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiClient
import jp.garvafen.vivommoba.shared.AppUtil

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class ManagementApiClient(private val apiService: ApiService) : AppApiClient() {

    /**
     * Retrofit implements this interface; each method posts its map as form fields, and the req
     * value in the annotation becomes the query string of the request.
     */
    interface ApiService {

        @FormUrlEncoded
        @POST("?req=check_version")
        fun checkVersion(@FieldMap parameter: Map<String, String>): Single<CheckVersionEntity>

        @FormUrlEncoded
        @POST("?req=rej_flg")
        fun checkReject(@FieldMap parameter: Map<String, String>): Single<CheckRejectEntity>

        @FormUrlEncoded
        @POST("?req=po_now")
        fun point(@FieldMap parameter: Map<String, String>): Single<PoNowEntity>

        @FormUrlEncoded
        @POST("?req=charaview")
        fun charaview(@FieldMap parameter: Map<String, String>): Single<CharaViewEntity>

        @FormUrlEncoded
        @POST("?req=comment_req")
        fun adminComment(@FieldMap parameter: Map<String, String>): Single<AdminCommentEntity>

        @FormUrlEncoded
        @POST("?req=reg")
        fun dmyRegAccount(@FieldMap parameter: Map<String, String>): Single<DmyRegAccountEntity>
    }

    private val osType: String = "android"
    /**
     * These values are read once, when the client is constructed, so MyApplication.instance must
     * already be set at that point.
     */
    private val appName = AppUtil.getPackageName(MyApplication.instance).toString()
    private val appVersion = AppUtil.getVersion(MyApplication.instance).toString()
    private val deviceName = AppUtil.getDeviceName().toString()

    /**
     * The req value here is sent twice, in the query string and again as a form field;
     * dmyRegAccount does the same.
     */
    fun checkVersion(): Single<CheckVersionEntity> {
        val param = HashMap<String, String>()
        param["req"] = "check_version"
        param["app_version"] = appVersion
        param["os"] = osType
        return retry(apiService.checkVersion(param))
            .compose(applyResultTransform())
    }

    fun checkReject(): Single<CheckRejectEntity> {
        val param = HashMap<String, String>()
        param["appname"] = appName
        param["os"] = osType
        return retry(apiService.checkReject(param))
            .compose(applyResultTransform())
    }

    /**
     * point and charaView both send the account's idcode, pass and type; charaView adds the peer's
     * idcode as idcode2.
     */
    fun point(account: Account): Single<PoNowEntity> {
        val param = HashMap<String, String>()
        param["idcode_e"] = account.getIdcode(false)
        param["pw_e"] = account.getPass(false)
        param["type"] = account.type
        return retry(apiService.point(param))
            .compose(applyResultTransform())
    }

    fun charaView(account: Account, peerIdcode: String): Single<CharaViewEntity> {
        val param = HashMap<String, String>()
        param["idcode_e"] = account.getIdcode(false)
        param["pw_e"] = account.getPass(false)
        param["idcode2"] = peerIdcode
        param["type"] = account.type
        return retry(apiService.charaview(param))
            .compose(applyResultTransform())
    }

    /**
     * Sends the idcode but not the pass or type; is_livestream goes out as "1" or "0", and
     * comment_id is left out when commentId is null, so adminComment(a, "x") posts three fields.
     */
    fun adminComment(
        account: Account,
        communicationId: String,
        isLiveStream: Boolean = false,
        commentId: Int? = null
    ): Single<AdminCommentEntity> {
        val param = HashMap<String, String>()
        param["idcode_e"] = account.getIdcode(false)
        param["id"] = communicationId
        param["is_livestream"] = if (isLiveStream) "1" else "0"
        commentId?.let {
            param["comment_id"] = it.toString()
        }
        return retry(apiService.adminComment(param))
            .compose(applyResultTransform())
    }

    fun dmyRegAccount(): Single<DmyRegAccountEntity> {
        val param = HashMap<String, String>()
        param["req"] = "reg"
        param["user_device"] = deviceName
        param["os"] = osType
        param["app_version"] = appVersion
        return retry(apiService.dmyRegAccount(param))
            .compose(applyResultTransform())
    }
}
