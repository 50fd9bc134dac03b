/*
 * Extension helpers convert between JSON strings, typed objects, string maps and org.json objects,
 * and the Gson-based ones use the shared instance from GsonUtils.
 */
package com.obmera.medachat.utils

import org.json.JSONException
import org.json.JSONObject

inline fun <reified T> String.fromJson(): T {
    return GsonUtils.INSTANCE.fromJson(this, T::class.java)
}

@Throws(JSONException::class)
fun Map<String, String>.toJSONObject(): JSONObject {
    val jsonObject = JSONObject()
    for ((key, value) in this) {
        jsonObject.put(key, value)
    }
    return jsonObject
}

inline fun <T> T.toJson(): String = GsonUtils.INSTANCE.toJson(this)

/**
 * Each value is stored as its toString text, so nested objects become JSON strings; an exception
 * ends the loop and returns the entries read so far.
 */
fun JSONObject.toStringHashMap(): HashMap<String,String> {
    var map: HashMap<String,String> = HashMap<String,String>()

    try {
        var keysItr: Iterator<String> = this.keys();
        while (keysItr.hasNext()) {
            var key = keysItr.next()
            var value = this.get(key).toString()
            map.put(key,value)
        }
    }catch (e: Exception){
        e.toString()
    }
    return map
}
