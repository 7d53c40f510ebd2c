package com.example.other.play

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * JSON parsing that gives null instead of throwing.
 */
object Json {
    val gson = Gson()

    /** [json] parsed as a T, or null when it is empty or doesn't parse. */
    inline fun <reified T> safeParse(json: String?): T? {
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }
    }
}
