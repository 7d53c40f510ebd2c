package com.example.config.dialog.gift.lucky

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.example.config.dialog.BaseDialogFragmentCompose
import com.example.config.model.gift.GiftModel
import com.hwangjr.rxbus.RxBus

/**
 * The result of a lucky gift: the coins won and how many were sent. "Awesome" closes it; combo
 * sends the same amount again, through the `COMBO_LUCKY_GIFT` event the open gift panel handles,
 * and closes it.
 */
class LuckyGiftResultDialog : BaseDialogFragmentCompose() {

    private var gift: GiftModel? = null
    private var rewardCoins = 0
    private var num = 1
    private var usersCount = 1

    override fun getIntentData(args: Bundle?) {
        rewardCoins = args?.getInt(ARG_COINS, 0) ?: 0
        num = args?.getInt(ARG_NUM, 1) ?: 1
        usersCount = args?.getInt(ARG_USERS, 1) ?: 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The gift is not saved with the fragment, so one recreated by the system closes.
        if (savedInstanceState != null && gift == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                LuckyGiftResultScreen(
                    model = gift,
                    rewardCoins = rewardCoins,
                    num = num,
                    usersCount = usersCount,
                    onButtonClickAction = { dismissAllowingStateLoss() },
                    onComboClickAction = { model, count ->
                        model?.let {
                            it.giftNum = count
                            RxBus.get().post("COMBO_LUCKY_GIFT", it)
                        }
                        dismissAllowingStateLoss()
                    },
                )
            }
        }

    override fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    companion object {
        private const val ARG_COINS = "REWARD_COINS"
        private const val ARG_NUM = "NUM"
        private const val ARG_USERS = "USERS_COUNT"

        /** [num] gifts sent to each of [usersCount] receivers won [rewardCoins] coins. */
        @JvmStatic
        @JvmOverloads
        fun newInstance(gift: GiftModel?, rewardCoins: Int, num: Int, usersCount: Int = 1): LuckyGiftResultDialog =
            LuckyGiftResultDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COINS, rewardCoins)
                    putInt(ARG_NUM, if (num > 0) num else 1)
                    putInt(ARG_USERS, if (usersCount > 0) usersCount else 1)
                }
                this.gift = gift
            }

        @JvmStatic
        fun create(gift: GiftModel?, rewardCoins: Int, num: Int): LuckyGiftResultDialog = newInstance(gift, rewardCoins, num)
    }
}
