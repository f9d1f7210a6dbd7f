/*
 * Converts between JSON text and Kotlin values using Gson and org.json, absorbing failures:
 * parsing returns null and serializing returns an empty string.
 */
package jp.co.bravino.softphone.licom

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.ArrayList

class JsonUtil {
    companion object {
        /**
         * Registers MapDeserializerDoubleAsIntFix for the reified type, so nested maps and lists
         * keep whole numbers as Long instead of Gson's usual Double, e.g. {"a":3} yields a=3L.
         */
        inline fun <reified T> toObject(jsonString: String): T? {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(
                object : TypeToken<T>() {}.type,
                MapDeserializerDoubleAsIntFix<T>()
            )
            val gson = gsonBuilder.create()
            try {
                return gson.fromJson(jsonString, object : TypeToken<T>() {}.type)
            } catch (e: Exception) {
                return null
            }
        }

        /**
         * If Gson throws, the initial empty string is returned.
         */
        fun toJsonString(map: Map<String, Any>): String {
            var jsonString = ""
            val gson = Gson()
            try {
                jsonString = gson.toJson(map).toString()
            } catch (e: Exception) {
            }
            return jsonString
        }

        fun toJsonString(list: ArrayList<Map<String, Any>>): String {
            var jsonString = ""
            val gson = Gson()
            try {
                jsonString = gson.toJson(list).toString()
            } catch (e: Exception) {
            }
            return jsonString
        }

        /**
         * Builds an org.json object straight from the map and returns null if construction throws.
         */
        fun toJsonObject(map: Map<String, Any>): JSONObject? {
            return try {
                JSONObject(map)
            } catch (e: Exception) {
                null
            }
        }
    }
}
