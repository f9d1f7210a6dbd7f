/*
 * Passes each element to action as a JSONObject; a non-object element makes getJSONObject throw.
 */
package jp.garvafen.vivommoba.extension

import org.json.JSONArray
import org.json.JSONObject

inline fun JSONArray.forEach(action: (JSONObject) -> Unit) {
    for (i in 0 until length()) {
        action(getJSONObject(i))
    }
}
