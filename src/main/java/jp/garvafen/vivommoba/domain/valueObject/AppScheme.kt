/*
 * Reads the query parameters of a launch link into nullable fields and decides how the app should
 * start. getInstance is the only way to build one, and it returns null unless all six account
 * parameters are present and non-empty. startUpType checks the cases in priority order:
 * return_web, then talk (call plus id), then live (live plus prog_room_id), then account only.
 * getProgIssuedCommunicationId uses the same talk-before-live order to choose which id to return.
 */
package jp.garvafen.vivommoba.domain.valueObject

import android.content.Intent
import android.net.Uri

import java.io.Serializable

import jp.garvafen.vivommoba.shared.StartUpType

import timber.log.Timber

class AppScheme private constructor(uri: Uri) : Serializable {
    val type: String?
    val progId: String?
    val idcode: String?
    val pass: String?
    val idcodeE: String?
    val passE: String?
    val call: String?
    val live: String?
    private val ccid: String?
    private val progRoomId: String?
    val tranUrl: String?
    val appScheme: String?
    val returnWeb: String?

    init {
        // the query carries credentials, so it is left out of the log
        Timber.i("AppScheme init with ${uri.buildUpon().clearQuery().build()}")
        // getQueryParameter gives null when a key is absent, and each existence check below treats
        // null and "" alike.
        type = uri.getQueryParameter("type")
        progId = uri.getQueryParameter("prog_id")
        idcode = uri.getQueryParameter("idcode")
        pass = uri.getQueryParameter("pass")
        idcodeE = uri.getQueryParameter("idcode_e")
        passE = uri.getQueryParameter("pass_e")
        call = uri.getQueryParameter("call")
        live = uri.getQueryParameter("live")
        ccid = uri.getQueryParameter("id")
        progRoomId = uri.getQueryParameter("prog_room_id")
        tranUrl = uri.getQueryParameter("tran_url")
        appScheme = uri.getQueryParameter("app_scheme")
        returnWeb = uri.getQueryParameter("return_web")

        Timber.i("AppScheme type is $type")
        Timber.i("AppScheme progId is $progId")
        Timber.i("AppScheme idcode is $idcode")
        Timber.i("AppScheme call is $call")
        Timber.i("AppScheme live is $live")
        Timber.i("AppScheme ccid is $ccid")
        Timber.i("AppScheme progRoomId is $progRoomId")
        Timber.i("AppScheme tranUrl is $tranUrl")
        Timber.i("AppScheme appScheme is $appScheme")
        Timber.i("AppScheme returnWeb is $returnWeb")
    }

    /**
     * The first matching branch wins. A link with return_web set gives ReturnWebSite even if talk
     * and live data are also present. A link with call and id gives StartTalk even if live and
     * prog_room_id are present. For instances from getInstance the account check has already
     * passed, so the result is at least Login.
     */
    fun startUpType(): StartUpType {
        return when {
            !returnWeb.isNullOrEmpty() -> {
                StartUpType.ReturnWebSite
            }
            existsTalkInfo() -> {
                StartUpType.StartTalk
            }
            existsLiveInfo() -> {
                StartUpType.StartLive
            }
            existsAccountInfo() -> {
                StartUpType.Login
            }
            else -> {
                StartUpType.Undefined
            }
        }
    }

    /**
     * Example: call=1&id=42&live=1&prog_room_id=7 with full account data returns "42". Without
     * call it returns "7", and with neither talk nor live data it returns null.
     */
    fun getProgIssuedCommunicationId(): String? {
        return when {
            existsTalkInfo() -> ccid
            existsLiveInfo() -> progRoomId
            else -> null
        }
    }

    /**
     * The fields are checked in a fixed order and only the first empty one is logged. It is
     * internal so getInstance can validate before handing the object out.
     */
    internal fun existsAccountInfo(): Boolean {
        when {
            type.isNullOrEmpty() -> {
                Timber.w("type is null")
                return false
            }
            progId.isNullOrEmpty() -> {
                Timber.w("progId is null")
                return false
            }
            idcode.isNullOrEmpty() -> {
                Timber.w("idcode is null")
                return false
            }
            pass.isNullOrEmpty() -> {
                Timber.w("pass is null")
                return false
            }
            idcodeE.isNullOrEmpty() -> {
                Timber.w("idcodeE is null")
                return false
            }
            passE.isNullOrEmpty() -> {
                Timber.w("passE is null")
                return false
            }
        }
        return true
    }

    private fun existsTalkInfo(): Boolean {
        // Talk and live both require full account data, and each call runs the account checks
        // again, which can repeat their warnings in the log.
        if(!existsAccountInfo()) return false
        when {
            this.call.isNullOrEmpty() -> {
                Timber.d("call is null")
                return false
            }
            this.ccid.isNullOrEmpty() -> {
                Timber.d("ccid is null")
                return false
            }
        }
        Timber.i("ccid is ${this.ccid}")
        return true
    }

    private fun existsLiveInfo(): Boolean {
        if(!existsAccountInfo()) return false
        when {
            this.live.isNullOrEmpty() -> {
                Timber.d("live is null")
                return false
            }
            this.progRoomId.isNullOrEmpty() -> {
                Timber.d("progRoomId is null")
                return false
            }
        }
        Timber.i("progRoomId is ${this.progRoomId}")
        return true
    }

    companion object {

        fun getInstance(intent: Intent): AppScheme? {

            // Returns null when the intent carries no data URI.
            val uri = intent.data ?: return null

            val scheme = AppScheme(uri)

            if (!scheme.existsAccountInfo()) {
                Timber.w("account info is empty")
                return null
            }

            return scheme
        }
    }
}
