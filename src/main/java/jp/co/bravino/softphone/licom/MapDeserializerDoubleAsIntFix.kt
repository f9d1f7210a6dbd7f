/*
 * Recursively rebuilds a Gson JSON tree into plain values: arrays become ArrayList, objects become
 * LinkedTreeMap in their original key order, and primitives become Boolean, String, Long or
 * Double.
 */
package jp.co.bravino.softphone.licom

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import java.lang.reflect.Type

class MapDeserializerDoubleAsIntFix<T> : JsonDeserializer<T> {

    /**
     * The cast is unchecked, so T must be a type that the resulting list, map or primitive fits.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): T? {
        return read(json) as T?
    }

    fun read(input: JsonElement): Any? {
        if (input.isJsonArray) {
            val list = arrayListOf<Any?>()
            val arr = input.asJsonArray

            arr.forEach { entry ->
                list.add(read(entry))
            }
            return list
        } else if (input.isJsonObject) {
            val map = LinkedTreeMap<String, Any?>()
            val obj = input.asJsonObject
            val entrySet = obj.entrySet()
            for ((key, value) in entrySet) {
                map[key] = read(value)
            }
            return map
        } else if (input.isJsonPrimitive) {
            val prim = input.asJsonPrimitive
            if (prim.isBoolean) {
                return prim.asBoolean
            } else if (prim.isString) {
                return prim.asString
            } else if (prim.isNumber) {
                val num = prim.asNumber
                // Whole numbers are returned as Long instead of Double
                if (num.toDouble() == num.toLong().toDouble()) {
                    return num.toLong()
                } else {
                    return num.toDouble()
                }
            }
        }
        // JSON null, and any primitive not matched above, becomes null.
        return null
    }
}
