/*
 * Receives the input method's result code and calls KeyboardHelper.toggleSoftInput only when the
 * keyboard ended up hidden or stayed hidden.
 */
package com.example.config

import android.os.Bundle
import android.os.ResultReceiver
import android.view.inputmethod.InputMethodManager

class SoftInputResultReceiver: ResultReceiver {
    protected constructor() : super(null) {}

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN ||
            resultCode == InputMethodManager.RESULT_HIDDEN
        ) {
            KeyboardHelper.toggleSoftInput()
        }
    }
}
