/*
 * Hosts the lucky gift rules composable in a bottom-anchored dialog that spans the screen width at
 * a fixed 300dp height. It supplies the base dialog's width, height, alpha and gravity hooks. The
 * fragment is built with an empty argument bundle, so getIntentData has nothing to read.
 */
package com.example.config.dialog.gift.lucky

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.example.config.DensityUtils
import com.example.config.dialog.BaseDialogFragmentCompose

class LuckyGiftRuleDialog : BaseDialogFragmentCompose() {

    companion object {
        @JvmStatic
        fun newInstance(): LuckyGiftRuleDialog {
            val fragment = LuckyGiftRuleDialog()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getIntentData(bundle: Bundle?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The content comes from a ComposeView built in code, with no layout file.
        return ComposeView(requireContext()).apply {
            setContent {
                LuckyGiftRuleContent()
            }
        }
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogHeight(): Int {
        return DensityUtils.dpToPx(300f)
    }

    override fun getDialogAlpha(): Float {
        return 0.2f
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

}
