/*
 * Calls the main server's commands through form-encoded POSTs chosen by the cmd query value. Each
 * method builds a fresh map from the account, a ccid or peer idcode, and device fields cached at
 * construction. It then wraps the Retrofit Single in the inherited retry, followed by
 * applyResultTransform. Five of the eight methods send account.a9SessionId as sid; membAuth,
 * ccid2Server and updateBeforeDiscon send none.
 */
package jp.garvafen.vivommoba.infrastructure.api

import android.os.Build
import io.reactivex.Single
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.domain.entity.BaseEntity
import jp.garvafen.vivommoba.domain.entity.Ccid2ServerNewEntity
import jp.garvafen.vivommoba.domain.entity.DmyRegSipInfoEntity
import jp.garvafen.vivommoba.domain.entity.GetSipInfoEntity
import jp.garvafen.vivommoba.domain.entity.GetWaitingInfoEntity
import jp.garvafen.vivommoba.domain.entity.SearchTalkEntity
import jp.garvafen.vivommoba.domain.entity.StateChangeEntity
import jp.garvafen.vivommoba.domain.entity.UpdateBeforeDisconEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiClient
import jp.garvafen.vivommoba.shared.AppUtil
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import timber.log.Timber

class MainApiClient(private val apiService: ApiService) : AppApiClient() {
    private val osType: String = "android"
    /**
     * A fixed string sent as lib_ver, and only by membAuth.
     */
    private val a9libVersion: String = "3.7"
    /**
     * These are read once at construction, so MyApplication.instance must already be set. Each is
     * stored as a String, so a null device name is kept as the text "null".
     */
    private val appName: String = AppUtil.getPackageName(MyApplication.instance).toString()
    private val appVersion: String = AppUtil.getVersion(MyApplication.instance).toString()
    private val osVersion: String = Build.VERSION.SDK_INT.toString()
    private val deviceName: String = AppUtil.getDeviceName().toString()
    /**
     * Sent as isapprtc, and only by membAuth and getWaitingInfo.
     */
    private val isapprtc: String = "1"

    fun membAuth(account: Account, token: String): Single<BaseEntity> {
        // The same cached values go out under different keys per method: membAuth uses app_ver,
        // os_ver and os_type, while ccid2Server uses app_version, os and os_version.
        val parameter = hashMapOf(
                "idcode" to account.getIdcode(true),
                "type" to account.type,
                "prog_id" to account.progId,
                "token" to token,
                "lib_ver" to a9libVersion,
                "app_name" to appName,
                "app_ver" to appVersion,
                "os_ver" to osVersion,
                "os_type" to osType,
                "user_device" to deviceName,
                "isapprtc" to isapprtc).apply {
            // apply returns the same HashMap, which stays mutable, so the pass entry can still be
            // added after logging.
            Timber.i("membAuth request params is $this")
        }

        // The password is added only after logging so that it is kept out of the log
        parameter["pass"] = account.getPass(true)
        return this.retry(this.apiService.membAuth(parameter)).compose(applyResultTransform())
    }

    fun searchTalk(account: Account, ccid: String): Single<SearchTalkEntity> {
        val parameter = hashMapOf(
                "id" to ccid,
                "auth_idcode" to account.getIdcode(true),
                "sid" to account.a9SessionId,
                "app_ver" to appVersion)
        return this.retry(this.apiService.searchTalk(parameter)).compose(applyResultTransform())
    }

    fun getSipInfo(account: Account, ccid: String): Single<GetSipInfoEntity> {
        val parameter = hashMapOf(
                "id" to ccid,
                "idcode" to account.getIdcode(true),
                "auth_idcode" to account.getIdcode(true),
                "sid" to account.a9SessionId,
                "app_ver" to appVersion)
        return this.retry(this.apiService.getSipInfo(parameter)).compose(applyResultTransform())
    }

    fun getWaitingInfo(account: Account): Single<GetWaitingInfoEntity> {
        val parameter = hashMapOf(
                "idcode" to account.getIdcode(true),
                "auth_idcode" to account.getIdcode(true),
                "sid" to account.a9SessionId,
                "app_ver" to appVersion,
                "isapprtc" to isapprtc)
        return this.retry(this.apiService.getWaitingInfo(parameter)).compose(applyResultTransform())
    }

    fun stateChange(account: Account, ccid: String, nextState: StateChangeEntity.TalkState): Single<StateChangeEntity> {
        val parameter = hashMapOf(
                "id" to ccid,
                "idcode" to account.getIdcode(true),
                "auth_idcode" to account.getIdcode(true),
                "sid" to account.a9SessionId,
                "app_ver" to appVersion,
                "next" to nextState.value.toString())
        return this.retry(this.apiService.stateChange(parameter)).compose(applyResultTransform())
    }

    fun ccid2Server(account: Account, ccid: String): Single<Ccid2ServerNewEntity> {
        // The public name ccid2Server maps to the Ccid2ServerNew command, and this method sends
        // device fields but no sid.
        val parameter = hashMapOf(
                "id" to ccid,
                "idcode" to account.getIdcode(true),
                "app_version" to appVersion,
                "os" to osType,
                "os_version" to osVersion,
                "user_device" to deviceName)
        return this.retry(this.apiService.ccid2ServerNew(parameter)).compose(applyResultTransform())
    }

    fun updateBeforeDiscon(account: Account, ccid: String): Single<UpdateBeforeDisconEntity> {
        // Sends only idcode and the ccid, with no sid or app version.
        val parameter = hashMapOf(
                "idcode" to account.getIdcode(true),
                "id" to ccid)
        return this.retry(this.apiService.updateBeforeDiscon(parameter)).compose(applyResultTransform())
    }

    fun dmyRegSipInfo(account: Account, peerIdcode: String): Single<DmyRegSipInfoEntity> {
        // The caller's idcode is sent as both from_idcode and auth_idcode, the peer's as
        // to_idcode, and alloc is always "1". The request goes to the RegSipInfo command.
        val parameter = hashMapOf(
                "alloc" to "1",
                "from_idcode" to account.getIdcode(true),
                "to_idcode" to peerIdcode,
                "auth_idcode" to account.getIdcode(true),
                "sid" to account.a9SessionId,
                "app_ver" to appVersion)
        return this.retry(this.apiService.regSipInfo(parameter)).compose(applyResultTransform())

    }

    /**
     * Some Retrofit method names differ from the public ones that call them, such as
     * ccid2ServerNew and regSipInfo, so trace the route by the cmd value.
     */
    interface ApiService {
        @POST("?cmd=MembAuth")
        @FormUrlEncoded
        fun membAuth(@FieldMap parameter: Map<String, String>): Single<BaseEntity>

        @POST("?cmd=SearchTalk")
        @FormUrlEncoded
        fun searchTalk(@FieldMap parameter: Map<String, String>): Single<SearchTalkEntity>

        @POST("?cmd=GetSipInfo")
        @FormUrlEncoded
        fun getSipInfo(@FieldMap parameter: Map<String, String>): Single<GetSipInfoEntity>

        @POST("?cmd=GetWaitingInfo")
        @FormUrlEncoded
        fun getWaitingInfo(@FieldMap parameter: Map<String, String>): Single<GetWaitingInfoEntity>

        @POST("?cmd=StateChange")
        @FormUrlEncoded
        fun stateChange(@FieldMap parameter: Map<String, String>): Single<StateChangeEntity>

        @POST("?cmd=Ccid2ServerNew")
        @FormUrlEncoded
        fun ccid2ServerNew(@FieldMap parameter: Map<String, String>): Single<Ccid2ServerNewEntity>

        @POST("?cmd=UpdateBeforeDiscon")
        @FormUrlEncoded
        fun updateBeforeDiscon(@FieldMap parameter: Map<String, String>): Single<UpdateBeforeDisconEntity>

        @POST("?cmd=RegSipInfo")
        @FormUrlEncoded
        fun regSipInfo(@FieldMap parameter: Map<String, String>): Single<DmyRegSipInfoEntity>
    }
}
