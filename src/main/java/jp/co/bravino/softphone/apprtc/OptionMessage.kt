/*
 * Parses an option message body once, at construction, and classifies it as ChargeStart or
 * Undefined from its charge_start key; getType then returns that fixed result.
 */
package jp.co.bravino.softphone.apprtc

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Optionメッセージ解析クラス
 *
 */
class OptionMessage(message: String) {
    enum class Type {
        Undefined,
        ChargeStart
    }

    private lateinit var type: OptionMessage.Type
    init {
        // Text that is not a JSON object gives a null json, which falls through to Undefined
        // instead of throwing.
        val json: JSONObject? = try {
            JSONObject(message)
        } catch (e: JSONException) {
            null
        }
        Timber.i("message is $message")
        Timber.i("json is $json")
        when {
            // Only the string "1" matches; a numeric 1 or a missing key gives Undefined.
            json?.opt("charge_start") == "1" -> this.type = OptionMessage.Type.ChargeStart
            else -> this.type = OptionMessage.Type.Undefined
        }
        Timber.i("type is $type")
    }

    fun getType(): OptionMessage.Type{
        return type
    }
}
