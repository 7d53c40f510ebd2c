package com.example.config.dialog

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent

/** Asked on the back key whether the content used it up (e.g. a web page went back). */
interface DialogCheck {
    fun isReady(): Boolean
}

/** A dialog whose back key first goes to its content, through [DialogCheck]. */
class BackKeyDialog(context: Context, theme: Int) : Dialog(context, theme) {
    private var dialogCheck: DialogCheck? = null

    fun setDialogCheck(check: DialogCheck?) {
        dialogCheck = check
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && dialogCheck?.isReady() == true) return true
        return super.onKeyDown(keyCode, event)
    }
}
