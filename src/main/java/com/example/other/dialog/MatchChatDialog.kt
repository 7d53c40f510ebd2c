/*
 * Shows a full-screen prompt for one matched Girl and lets the user open a chat with her or move
 * on. initView loads both avatars, fills in the description and wires three buttons. The message
 * button calls toChat, which sets analytics page names and starts ChatDetailActivity from the
 * current activity, and then dismisses the dialog. Every dismissal posts "MATCH_SWITCH_NEXT" on
 * RxBus, so continuing, going back and opening a chat all lead to the next match.
 */
package com.example.other.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.AppManager
import com.example.config.R
import com.example.config.dialog.BaseDialogFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.databinding.MatchChatLayoutBinding
import com.hwangjr.rxbus.RxBus
import app.analytics.UserSession

/**
 * 匹配聊天
 */
class MatchChatDialog : BaseDialogFragment() {

    /**
     * Set by getLayoutResView; initView uses it with !!, so inflation must come first.
     */
    private var binding: MatchChatLayoutBinding? = null
    var girl: Girl? = null
    var TAG = "MatchChatDialog"

    /**
     * A null girl skips everything. Otherwise the chat screen is started from AppManager's current
     * activity, and nothing happens if there is none.
     */
    private fun toChat(girl: Girl?) {
        girl?.let {
            DebugLogger.info(TAG, "toChat girl.udid ${girl.udid}  girl.authorId:${girl.authorId}")
            SensorLogReporter.setSecondPageName(UserSession.matchPageName)
            SensorLogReporter.setFirstPageName(UserSession.chatPageName())
            SensorLogReporter.setPreviousPageAlt(UserSession.previousPageName())
            SensorLogReporter.setPreviousPageDefault(UserSession.matchPageName)
            SensorLogReporter.setTriggerPageDefault(UserSession.chatPageName())

            val newIntent = Intent(AppManager.getCurrentActivity(), ChatDetailActivity::class.java)
            val bundle = Bundle()
            // Uses udid as the author id unless it is null or empty, then authorId; for example,
            // udid "" and authorId "a9" send "a9".
            if (girl.udid.isNullOrEmpty()) {
                bundle.putString(ChatDetailActivity.getAuthorIdKey(), it.authorId)
            } else {
                bundle.putString(ChatDetailActivity.getAuthorIdKey(), it.udid)
            }
            bundle.putString(ChatDetailActivity.getNicknameKey(), it.nickname)
            // Takes the first avatar's url; it is null when the list or url is null.
            bundle.putString(
                ChatDetailActivity.getAvatarKey(),
                it.avatarList?.get(0)?.url
            )
            bundle.putSerializable(ChatDetailActivity.getDataKey(), it)
            bundle.putString(ChatDetailActivity.getAuthorTypeKey(), it.type)
            bundle.putString(ChatDetailActivity.getGenderKey(), "female")
            newIntent.putExtras(bundle)
            AppManager.getCurrentActivity()?.startActivity(newIntent)
        }
    }

    /**
     * Reads girl back only from a non-null saved-state bundle; otherwise the field is left
     * unchanged.
     */
    override fun getIntentData(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            girl = savedInstanceState.getSerializable(PARAMS_ARG) as Girl?
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = MatchChatLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {

        Glide.with(this).load(CacheKeyGlideUrl(CommonConfig.AccountManager.getInstance().getUserAvatar()))
            .placeholder(R.drawable.default_icon)
            .error(R.drawable.default_icon)
            .into(binding!!.ownHeader)

        // A missing avatar url becomes the text "null", and the placeholder and error drawables
        // cover the image.
        Glide.with(this).load(CacheKeyGlideUrl(girl?.avatarList?.get(0)?.url.toString()))
            .placeholder(R.drawable.blur1)
            .error(R.drawable.blur1)
            .into(binding!!.girlHeader)

        binding?.back?.let {
            singleClick(it) {
                dismiss()
            }
        }

        // The chat is started before dismiss, and dismiss then also triggers the next-match post
        // in onDismiss.
        binding?.messageLayout?.let {
            singleClick(it) {
                girl?.let { it1 -> toChat(it1) }
                dismiss()
                DebugLogger.info(TAG, "message_layout?.singleClick dismiss")

            }
        }

        binding?.continueLayout?.let {
            singleClick(it) {
                dismiss()
            }
        }

        binding?.desc?.let {
            it.text =
                String.format(resources.getString(R.string.mach_chat_layout_tv5), girl?.nickname)
        }
    }

    /**
     * Runs for every dismissal, so the match flow moves on however the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        RxBus.get().post("MATCH_SWITCH_NEXT", "")
    }

    public override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    public override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    companion object {
        const val PARAMS_ARG: String = "PARAMS_ARG"

        @JvmStatic
        fun newInstance(girl: Girl): MatchChatDialog {
            val fragment = MatchChatDialog()
            val bundle = Bundle()
            bundle.putSerializable(PARAMS_ARG, girl)
            fragment.arguments = bundle
            return fragment
        }
    }
}
