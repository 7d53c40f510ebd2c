package com.example.other.chat.detail

/** The input panel a chat screen shows below its input. */
class KeyboardManager {
    enum class KeyboardType {
        /** No panel: the input is closed. */
        NONE,

        /** The voice recording panel. */
        AUDIO
    }
}
