/*
 * Wraps an MMKV store, opened by ID and mode, behind a SharedPreferences-style API. The companion
 * caches one instance per store name, and callers get them through getDefault or getOrCreate. Each
 * put takes a commit flag that picks commit(), which writes at once, or apply(), which returns
 * before the write; the boolean result of commit() is ignored. Lists are saved as a Gson JSON
 * string and read back element by element.
 */
package com.example.config

import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class MmkvPreferences private constructor(name: String, mode: Int) {
    /**
     * MMKV implements SharedPreferences, so all reads and edits below go through this one handle.
     */
    private val prefs: SharedPreferences = MMKV.mmkvWithID(name, mode)

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return prefs.getBoolean(key, defValue)
    }

     fun putBoolean(key: String, value: Boolean, commit: Boolean = false) {
        if (commit) {
            prefs.edit().putBoolean(key, value).commit()
        } else {
            prefs.edit().putBoolean(key, value).apply()
        }
    }

    /**
     * The result stays nullable because the SharedPreferences signature allows null; a missing key
     * returns the default "".
     */
    fun getString(key: String, defaultValue: String = ""): String? {
        return prefs.getString(key, defaultValue)
    }

    fun putString(key: String, value: String, commit: Boolean = false) {
        if (commit) prefs.edit().putString(key, value).commit()
        else prefs.edit().putString(key, value).apply()
    }

    /**
     * A missing key yields -1 unless another default is given; getLong behaves the same way.
     */
    fun getInt(key: String, defValue: Int = -1): Int {
        return prefs.getInt(key, defValue)
    }

    fun putInt(key: String, value: Int, commit: Boolean = false) {
        if (commit) {
            prefs.edit().putInt(key, value).commit()
        } else {
            prefs.edit().putInt(key, value).apply()
        }
    }

    fun getLong(key: String, defValue: Long = -1L): Long {
        return prefs.getLong(key, defValue)
    }

    fun putLong(key: String, value: Long, commit: Boolean = false) {
        if (commit) {
            prefs.edit().putLong(key, value).commit()
        } else {
            prefs.edit().putLong(key, value).apply()
        }
    }

    /**
     * A missing or "" value gives an empty list. Otherwise the text must be a JSON array, or
     * asJsonArray throws. Each element is decoded on its own as clx.
     */
    fun <T> getList(key: String?, clx: Class<T>?): List<T> {
        val list: MutableList<T> = ArrayList()
        val json = prefs.getString(key, null)
        if (!TextUtils.isEmpty(json)) {
            val gson = Gson()
            val array: JsonArray = JsonParser().parse(json).asJsonArray
            for (elem in array) {
                val bean: T = gson.fromJson(elem, clx)
                list.add(bean)
            }
        }
        return list
    }

    /**
     * A null or empty list is saved as "", which getList reads back as an empty list, not as a
     * missing key.
     */
    fun putList(key: String?, value: List<*>?, commit: Boolean = false) {
        prefs.edit()
        if (value != null && value.size > 0) {
            val gson = Gson()
            val dataJson = gson.toJson(value)
            if (commit) {
                prefs.edit().putString(key, dataJson).commit()
            } else {
                prefs.edit().putString(key, dataJson).apply()
            }
        } else {
            if (commit) {
                prefs.edit().putString(key, "").commit()
            } else {
                prefs.edit().putString(key, "").apply()
            }
        }
    }

    /**
     * Removes one key; clearAll below removes every key in this store.
     */
    fun remove(key: String, commit: Boolean = false) {
        if (commit) {
            prefs.edit().remove(key).commit()
        } else {
            prefs.edit().remove(key).apply()
        }
    }

    fun clearAll(commit: Boolean) {
        if (commit) {
            prefs.edit().clear().commit()
        } else {
            prefs.edit().clear().apply()
        }
    }

    companion object {

        /**
         * Store name to wrapper, so repeated lookups of one name share one MMKV handle.
         */
        private val instances = ConcurrentHashMap<String, MmkvPreferences>()

        /**
         * The empty name is blank, so this returns the "spUtils" store.
         */
        fun getDefault(): MmkvPreferences = getOrCreate("")

        /**
         * Returns the cached instance for the given name, creating it on first use.
         * A blank name falls back to "spUtils".
         */
        fun getOrCreate(spName: String, defValue: Int = 0): MmkvPreferences {
            // defValue is passed to MMKV as the open mode. A cached instance keeps the mode it was
            // first created with, and later calls with another mode get that same instance.
            var name = spName
            if (isBlank(name)) {
                name = "spUtils"
            }

            var preferences = instances[name]

            return if (preferences == null) {
                preferences = MmkvPreferences(name, defValue)
                instances[name] = preferences
                preferences
            } else {
                preferences
            }
        }

        /**
         * True for null, "" or whitespace-only text, e.g. "  " is blank while " a" is not.
         */
        private fun isBlank(str: String?): Boolean {
            if (str == null) return true
            val len = str.length
            for (i in 0 until len) {
                if (!Character.isWhitespace(str[i])) {
                    return false
                }
            }

            return true
        }
    }
}
