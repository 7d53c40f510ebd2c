package com.example.other.chat.detail

import com.example.config.MmkvPreferences

/** Remembers through which entrance bar the user first greeted an author. */
object RegisterAbManager {
    private const val STORE = "register_entrance_bar"

    fun saveEntranceBar(authorId: String, entranceType: String?) {
        MmkvPreferences.getOrCreate(STORE).putString(authorId, entranceType ?: "")
    }
}
