/*
 * Builds a snapshot of the account from Prefs and turns every missing string into "", so callers
 * never get null. Two forms of the id code and the password are kept. getIdcode and getPass pick
 * one of them by flag, and the point-add URL always uses the form returned for false. The fields
 * are fixed when the object is built, except dmyAuthenticated and a9SessionId, so a new Account is
 * needed to see later Prefs changes.
 */
package jp.garvafen.vivommoba.domain.valueObject

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import jp.garvafen.vivommoba.shared.Prefs

import timber.log.Timber

class Account(pref: Prefs) {
    val type: String
    private val idcode: String
    private val idcodeE: String
    private val pass: String
    private val passE: String
    val progId: String
    var dmyAuthenticated: Boolean
    val linkedVivoProgram: Boolean
    var a9SessionId = ""

    /**
     * true returns idcode and false returns idcodeE; getPass below follows the same rule for pass
     * and passE.
     */
    fun getIdcode(willDecrypt: Boolean): String {
        return if (willDecrypt) idcode else idcodeE
    }

    fun getPass(willDecrypt: Boolean): String {
        return if (willDecrypt) pass else passE
    }

    fun isMemb(): Boolean {
        return type == TYPE_MEMB
    }

    val issued: Boolean
        get() {
            // Missing prefs were stored as "", so an account with no stored idcode or pass reads
            // as not issued.
            return idcode.isNotEmpty() && pass.isNotEmpty()
        }

    val webViewPointAddEndPoint: String
        get() {
            var url = "https://service.example/module/app_pt_add.php"
            try {
                url += "?idcode=${URLEncoder.encode(this.getIdcode(false), "UTF-8")}"
                url += "&pass=${URLEncoder.encode(this.getPass(false), "UTF-8")}"
            } catch (e: UnsupportedEncodingException) {
                Timber.w(e, ".")
            }
            return url
        }

    /**
     * This and getShouldShowAdminComment are always opposites, and an empty type counts as
     * non-member.
     */
    fun getShouldShowPoint(): Boolean {
        return type == TYPE_MEMB
    }

    fun getShouldShowAdminComment(): Boolean {
        return type != TYPE_MEMB
    }

    companion object {
        // メンバ
        const val TYPE_MEMB = "memb"
    }

    init {
        type = pref.userType ?: ""
        progId = pref.progId ?: ""
        idcode = pref.idcode ?: ""
        idcodeE = pref.idcodeE ?: ""
        pass = pref.pass ?: ""
        passE = pref.passE ?: ""
        dmyAuthenticated = pref.dmyAuthenticated
        linkedVivoProgram = pref.linkedVivoProgram
    }
}
