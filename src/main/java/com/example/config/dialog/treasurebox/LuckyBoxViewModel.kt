package com.example.config.dialog.treasurebox

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.example.config.model.liveroom.LuckyBox

/**
 * The treasure box [LuckyBoxScreen] shows. The box is changed in place and then set again, so
 * the screen redraws after [joined] or a change of its fields.
 */
class LuckyBoxViewModel : ViewModel() {
    var luckyBox: LuckyBox by mutableStateOf(LuckyBox(), neverEqualPolicy())
        private set

    fun setData(box: LuckyBox) {
        luckyBox = box
    }

    /** The user has joined the box. */
    fun joined() {
        val box = luckyBox
        box.joined = true
        luckyBox = box
    }
}
