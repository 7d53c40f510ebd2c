/*
 * Shows a fixed-size dialog announcing lucky gift winnings. It has a coloured line with the
 * winner's name and coin total, and a three-column grid of the gifts won. create packs the gift
 * list, name and coins into the arguments, and onCreate reads them back into fields. initView
 * needs those fields filled first, because it builds the styled text and the grid from them. The
 * confirm button notifies the optional close listener and then dismisses.
 */
package com.example.config.luckygift.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.databinding.DialogLuckyGiftReceiveBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.luckygift.adapter.LuckyGiftReceiveAdapter
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import me.jessyan.autosize.utils.AutoSizeUtils

class LuckyGiftReceiveDialog : BaseDialogFragment() {
    companion object {
        const val PARAMS_DATA = "PARAMS_DATA"
        const val PARAMS_NAME = "PARAMS_NAME"
        const val PARAMS_COINS = "PARAMS_COINS"
        /**
         * Arguments are only stored when the gift list is not empty.
         */
        fun create(
            pack: ArrayList<GiftModel>?,
            name: String? = "",
            coins : Int?=0,
        ): LuckyGiftReceiveDialog {
            val dialog = LuckyGiftReceiveDialog()
            val b = Bundle()
            // A null or empty list leaves the bundle empty, so name and coins are dropped as well
            // and onCreate reads them back as null and 0.
            pack?.takeIf { it.isNotEmpty() }?.let {
                b.putSerializable(PARAMS_DATA, it)
                b.putString(PARAMS_NAME, name)
                b.putInt(PARAMS_COINS, coins?:0)
            }
            dialog.arguments = b
            return dialog
        }
        @JvmStatic
        fun newInstance(
            pack: ArrayList<GiftModel>?,
            name: String?,
            coins: Int?,
        ): LuckyGiftReceiveDialog {
            return create(pack, name,coins)
        }
    }

    private val data = arrayListOf<GiftModel>()
    private var adapter: LuckyGiftReceiveAdapter? = null
    private var name: String? = null

    /**
     * A value of 0 or less here makes initView compute the total from the gifts.
     */
    private var coins :Int = 0
    private var binding: DialogLuckyGiftReceiveBinding? = null
    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogLuckyGiftReceiveBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun getDialogWidth(): Int = AutoSizeUtils.dp2px(AppManager.appContext, 314F)

    override fun getDialogHeight(): Int = AutoSizeUtils.dp2px(AppManager.appContext, 375F)

    override fun getDialogAlpha(): Float = 0.78F

    override fun getIntentData(args: Bundle?) {}

    override fun initView() {
        getDialog()?.setCanceledOnTouchOutside(false)
        // The name falls back first to the stored user nickname and then to the literal "User".
        if (name.isNullOrEmpty()) name = CommonConfig.getInstance().getUserNickname()

        val span = SpannableStringBuilder()
        val red = SpannableString(context?.getString(R.string.lucky_congratulate))
        span.append(red).append(" ")
        if (name.isNullOrEmpty()) name = "User"
        val gltes = SpannableString(name)
        gltes.setSpan(
            ForegroundColorSpan(Color.parseColor("#F145FF")),
            0,
            gltes.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        span.append(gltes).append(" ")
        span.append(SpannableString(context?.getString(R.string.lucky_on_winning))).append(" ")

        // With no positive total passed, the coins are summed as coins times num per gift. For
        // example, gifts of 10 coins × 2 and 5 coins × 1 give 25.
        if(coins<=0) {
            this.data?.forEach {
                coins += (it.coins * it.num)
            }
        }
         // The amount and icon are only appended when the total is positive, so a zero-value win
         // shows the sentence without any number.
         if(coins>0){
            context?.run {
                val yellow = SpannableString(coins.toString())
                yellow.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFF603")),
                    0,
                    yellow.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                span.append(yellow)
                // isStart and isEnd bracket the placeholder text, so the ImageSpan draws the 15dp
                // coin icon over exactly those characters instead of the text.
                val isStart = span.length
                val giftIcon = SpannableString("[GIFT]")
                span.append(giftIcon)
                val isEnd = span.length
                var diamond = resources.getDrawable(R.drawable.recommend_coins)
                diamond?.setBounds(0, 0, DensityUtils.dpToPx(15F), DensityUtils.dpToPx(15F))
                span.setSpan(ImageSpan(diamond, ImageSpan.ALIGN_BASELINE), isStart, isEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
             }
        }
        binding?.labelTv?.text = span
        // The listener runs before dismiss, while the dialog is still attached.
        binding?.yesBtn?.singleClick {
            listener?.onClose()
            dismiss()
        }
        data?.run {
            adapter = LuckyGiftReceiveAdapter(this)
            binding?.giftRv?.layoutManager = GridLayoutManager(context, 3)
            binding?.giftRv?.adapter = adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // The key is checked first because create omits it for empty lists.
            if (this.getSerializable(PARAMS_DATA) != null) {
                data?.addAll(getSerializable(PARAMS_DATA) as ArrayList<GiftModel>)
            }
            name = getString(PARAMS_NAME)
            coins = getInt(PARAMS_COINS)
        }
    }

    fun interface CloseListener {
        fun onClose()
    }

    private var listener: CloseListener? = null

    fun setListener(listener: CloseListener?) {
        // A null argument is ignored, so any listener already set stays in place.
        listener ?: return
        this.listener = listener
    }
}
