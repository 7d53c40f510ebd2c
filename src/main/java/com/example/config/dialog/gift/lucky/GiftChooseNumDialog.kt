package com.example.config.dialog.gift.lucky

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.example.config.dialog.BaseDialogFragmentCompose
import com.example.config.model.gift.GiftModel

/**
 * Picks how many of a lucky gift to send: the amounts come from the room status data, with the
 * one at the given index chosen at first. Send reports the amount and its index to the
 * [NumChangeListener] and closes the dialog; the question mark opens the rules.
 */
class GiftChooseNumDialog : BaseDialogFragmentCompose() {

    /** Gets the chosen amount; override the form that needs the index of the amount as well. */
    interface NumChangeListener {
        fun onNumChanged(num: Int) {}

        fun onNumChanged(num: Int, configIndex: Int) = onNumChanged(num)
    }

    private var defaultIndex = 0
    private var gift: GiftModel? = null
    private var listener: NumChangeListener? = null

    fun setListener(listener: NumChangeListener?) {
        this.listener = listener
    }

    override fun getIntentData(args: Bundle?) {
        defaultIndex = args?.getInt(ARG_INDEX, 0) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The gift and the listener are not saved with the fragment; one recreated by the system
        // has neither and closes.
        if (savedInstanceState != null && listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                giftCountChooseScreen(
                    model = gift,
                    defaultChooseIndex = defaultIndex,
                    onCloseClick = { dismissAllowingStateLoss() },
                    onRuleClick = {
                        if (isAdded) LuckyGiftRuleDialog.newInstance().show(parentFragmentManager, "LuckyGiftRuleDialog")
                    },
                    onNumClick = { num, index ->
                        // Nothing chosen yet (the amounts have not arrived) sends nothing.
                        if (num > 0) {
                            listener?.onNumChanged(num, index)
                            dismissAllowingStateLoss()
                        }
                    },
                )
            }
        }

    override fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    companion object {
        private const val ARG_INDEX = "DEFAULT_INDEX"

        @JvmStatic
        fun newInstance(defaultIndex: Int, gift: GiftModel?): GiftChooseNumDialog =
            GiftChooseNumDialog().apply {
                arguments = Bundle().apply { putInt(ARG_INDEX, defaultIndex) }
                this.gift = gift
            }
    }
}
