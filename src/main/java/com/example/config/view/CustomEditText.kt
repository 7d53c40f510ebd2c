/*
 * Edit text whose only added behaviour is wrapping its input connection in
 * EditorInputConnectionWrapper.
 */
package com.example.config.view

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.AppCompatEditText

class CustomEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // The connection from super, which may be null, goes into the wrapper together with the
        // flag true.
        return EditorInputConnectionWrapper(super.onCreateInputConnection(outAttrs), true)
    }
}
