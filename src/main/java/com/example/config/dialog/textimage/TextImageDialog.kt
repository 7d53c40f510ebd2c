/*
 * Builds a full-width dialog that shows a title, a text, one button and an image, all drawn by the
 * Compose ImageMessageDialog. newInstance packs the four values into the fragment arguments, and
 * getIntentData copies them back into private fields. onCreateView reads those fields when the
 * composition runs, so getIntentData must have filled them before then, or the dialog shows nulls
 * and image id 0.
 */
package com.example.config.dialog.textimage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import app.dialog.ImageMessageDialog
import com.example.config.dialog.BaseDialogFragmentCompose

/**
 * 文本和图片类的对话框
 * */
class TextImageDialog : BaseDialogFragmentCompose() {

    companion object {
        const val PARAM_TITLE = "PARAM_TITLE"
        const val PARAM_CONTENT = "PARAM_CONTENT"
        const val PARAM_BUTTON_TEXT = "PARAM_BUTTON_TEXT"
        const val PARAM_IMAGE_ID = "PARAM_IMAGE_ID"

        @JvmStatic  // 让 Java 能调用它像静态方法一样（不用写 TextImageDialog.Companion.newInstance()）。
        fun newInstance(title: String, content: String, buttonText: String, imageId: Int): TextImageDialog {
            val fragment = TextImageDialog()
            // Values go through the arguments Bundle, not constructor parameters, so they survive
            // when Android recreates the fragment.
            val arguments = Bundle().apply {
                putString(PARAM_TITLE, title)
                putString(PARAM_CONTENT, content)
                putString(PARAM_BUTTON_TEXT, buttonText)
                putInt(PARAM_IMAGE_ID, imageId)
            }
            fragment.arguments = arguments
            return fragment
        }
    }

    private var title: String? = null
    private var content: String? = null
    private var buttonText: String? = null
    /**
     * This field starts at 0, and getInt also returns 0 when the key is absent, so a missing image
     * id and an unset one look the same.
     */
    private var imageId: Int = 0

    override fun getIntentData(args: Bundle?) {
        // A null bundle leaves every field at its default: three nulls and image 0.
        args?.let { bundle ->
            title = bundle.getString(PARAM_TITLE)
            content = bundle.getString(PARAM_CONTENT)
            buttonText = bundle.getString(PARAM_BUTTON_TEXT)
            imageId = bundle.getInt(PARAM_IMAGE_ID)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // The only button closes the dialog with dismissAllowingStateLoss, which does not
                // throw if the state has already been saved.
                ImageMessageDialog(
                    title = title,
                    tv = content,
                    rightTv = buttonText,
                    image = imageId,
                    okClick = { dismissAllowingStateLoss() }
                )
            }
        }
    }

    override fun getDialogAlpha(): Float = 0.4f

    override fun getDialogWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT
}
