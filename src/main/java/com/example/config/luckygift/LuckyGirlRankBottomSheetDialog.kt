/*
 * A bottom sheet that hosts one of three child fragments in content_fra, chosen by the type string
 * in its arguments: the lucky rank, the gift rules, or the winning record. Rule data passed to
 * newInstance goes on to the rules fragment. The sheet also receives UI_LUCKY_MY_RANK bus events
 * that hide or show a "my rank" bar. That bar is filled from the account manager only on the first
 * show event.
 */
package com.example.config.luckygift

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.databinding.DialogLuckyGirlRankBinding
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.LuckyGiftRuleModel
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.LuckyRankKeys
import app.constants.RankEventKeys
import kotlin.jvm.JvmStatic

class LuckyGirlRankBottomSheetDialog : BaseBottomSheetDialog() {
    var fragmentType = ""
    var ruleData: LuckyGiftRuleModel? = null
    private var binding: DialogLuckyGirlRankBinding? = null
    /**
     * Set on the first show event so the avatar, rank and coins are loaded only once per dialog
     * instance.
     */
    var isData = false

    companion object {
        val DIALOG_TYPE = "DIALOG_TYPE"
        val LUCKY_RULE_DATA = "LUCKY_RULE_DATA"

        @JvmStatic
        fun newInstance(type: String, data: LuckyGiftRuleModel? = null) =
            LuckyGirlRankBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putString(DIALOG_TYPE, type)
                    if (data != null) {
                        putSerializable(LUCKY_RULE_DATA, data)
                    }
                }
            }
    }

    override fun getIntentData(bundle: Bundle?) {
        // A missing type becomes an empty string, which falls through to the winning record branch
        // in initView.
        fragmentType = bundle?.getString(DIALOG_TYPE) ?: ""
        if (bundle?.getSerializable(LUCKY_RULE_DATA) != null) {
            ruleData = bundle!!.getSerializable(LUCKY_RULE_DATA) as LuckyGiftRuleModel
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogLuckyGirlRankBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        // Any type that matches neither key, including the empty string, opens the winning record
        // view with its own background and a visible title.
        if (fragmentType == LuckyRankKeys.getLuckyRank()) {
            childFragmentManager.beginTransaction()
                .add(R.id.content_fra, AllLuckyGirlRankFragment.newInstance()).commit()
        } else if (fragmentType == LuckyRankKeys.getLuckyRule()) {
            childFragmentManager.beginTransaction()
                .add(R.id.content_fra, LuckyGiftRulesFragment.newInstance(ruleData)).commit()
            binding?.bgIv?.setImageResource(R.drawable.lucky_girl_rule_bg)
        } else {
            childFragmentManager.beginTransaction()
                .add(R.id.content_fra, LuckyWinningRecordFragment.newInstance()).commit()
            binding?.bgIv?.setImageResource(R.drawable.lucky_girl_rank_bg1)
            binding?.dialogTitle?.visibility = View.VISIBLE
        }

        binding?.dialogReturn?.singleClick {
            dismiss()
        }

    }

    override fun setEnableBus() = true

    @Subscribe(tags = [Tag("UI_LUCKY_MY_RANK")], thread = EventThread.MAIN_THREAD)
    fun setVisibilityBottom(args: String) {
        if (args == RankEventKeys.myRankTag()) {
            binding?.myRank?.visibility = View.GONE
        } else {
            if (!isData) {
                isData = true

                val avatarUrl = CommonConfig.AccountManager.getInstance().userAvatar
                // If there is no avatar URL, the default drawable is loaded with the same circle
                // crop.
                if (!avatarUrl.isNullOrEmpty()) {
                    ImageLoader2.with(this)
                        .load(CacheKeyGlideUrl(avatarUrl))
                        .placeholder(R.drawable.default_icon_round)
                        .transform(
                            CircleCropTransform(
                                context,
                                2,
                                Color.parseColor("#80FFFFFF")
                            )
                        )
                        .error(R.drawable.default_icon_round)
                        .into(binding?.avatarIv!!)
                } else {
                    ImageLoader2.with(this).load(R.drawable.default_icon_round)
                        .transform(
                            CircleCropTransform(
                                context,
                                2,
                                Color.parseColor("#80FFFFFF")
                            )
                        )
                        .error(R.drawable.default_icon_round)
                        .into(binding?.avatarIv!!)
                }

                // Only ranks other than 0 and below 100 are shown as numbers. For example, rank 7
                // gives "NO.7", while 0 or 150 gives "NO.99+".
                if (CommonConfig.AccountManager.getInstance().rank != 0 && CommonConfig.AccountManager.getInstance().rank < 100) {
                    binding?.rankIndex?.text =
                        "NO." + CommonConfig.AccountManager.getInstance().rank
                } else {
                    binding?.rankIndex?.text = "NO.99+"
                }

                binding?.dialogCoinsTv?.text = CommonConfig.AccountManager.getInstance().coins.toString()
            }

            // Runs on every show event, even after the contents were filled on an earlier one.
            binding?.myRank?.visibility = View.VISIBLE
        }
    }
}
