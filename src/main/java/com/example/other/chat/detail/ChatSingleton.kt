/*
 * Keeps one lazily created ChatSingleton: getInstance builds it on the first call and returns that
 * same object on every later call.
 */
package com.example.other.chat.detail

class ChatSingleton {
    companion object {
        private var instance: ChatSingleton? = null

        fun getInstance(): ChatSingleton {
            if (instance == null) {
                instance = ChatSingleton()
            }
            return instance!!
        }
    }
}
