package com.example.config.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.config.DensityUtils
import com.example.config.model.CommandModel
import com.example.config.singleClick

/**
 * Offers the coins for binding a phone: the title, the description and the coins of the command,
 * and a button that opens the phone form.
 */
class CollectionCoinsDialog : BaseDialogFragment() {
    private var data: CommandModel.DataBean? = null

    override fun getIntentData(args: Bundle?) {
        data = (args?.getSerializable(PARAMS_DATA) as? CommandModel)?.data
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View {
        val context = inflater.context
        val pad = DensityUtils.dp2px(20f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = DensityUtils.dp2px(16f).toFloat()
            }
        }
        fun text(size: Float, color: Int, bold: Boolean) = TextView(context).apply {
            textSize = size
            setTextColor(color)
            gravity = Gravity.CENTER
            if (bold) setTypeface(typeface, Typeface.BOLD)
        }
        root.addView(text(17f, 0xFF222222.toInt(), true).also { it.tag = TAG_TITLE })
        root.addView(text(24f, 0xFFFFA000.toInt(), true).also { it.tag = TAG_COINS })
        root.addView(text(15f, 0xFF666666.toInt(), false).also { it.tag = TAG_DESC })
        root.addView(text(16f, Color.WHITE, true).also {
            it.tag = TAG_BUTTON
            it.text = "Bind now"
            it.background = GradientDrawable().apply {
                setColor(0xFFFF4D8D.toInt())
                cornerRadius = DensityUtils.dp2px(22f).toFloat()
            }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(44f)).apply {
            topMargin = DensityUtils.dp2px(20f)
        })
        return root
    }

    override fun initView() {
        val root = view ?: return
        root.findViewWithTag<TextView>(TAG_TITLE)?.text = data?.title ?: ""
        root.findViewWithTag<TextView>(TAG_COINS)?.text = "+${data?.coins ?: 0}"
        root.findViewWithTag<TextView>(TAG_DESC)?.text = data?.desc ?: ""
        root.findViewWithTag<View>(TAG_BUTTON)?.singleClick {
            val manager = parentFragmentManager
            dismiss()
            PhoneNumberDialog.newInstance(data?.desc, null).show(manager, "PhoneNumberDialog")
        }
    }

    override fun getDialogWidth(): Int = DensityUtils.getScreenWidth(requireContext()) - DensityUtils.dp2px(60f)

    companion object {
        private const val PARAMS_DATA = "PARAMS_DATA"
        private const val TAG_TITLE = "title"
        private const val TAG_COINS = "coins"
        private const val TAG_DESC = "desc"
        private const val TAG_BUTTON = "button"

        fun newInstance(data: CommandModel): CollectionCoinsDialog = CollectionCoinsDialog().apply {
            arguments = Bundle().apply { putSerializable(PARAMS_DATA, data) }
        }
    }
}
