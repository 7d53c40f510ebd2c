package com.example.other.chat.detail

import app.analytics.LogKeys
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.KeyboardHelper
import com.example.config.MmkvPreferences
import com.example.config.ThreadUtil
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.singleClick
import com.example.config.PopuWindows.HintPopup
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CallLimitInfo
import com.example.config.model.ChatItem
import com.example.config.model.ConfigData
import com.example.config.model.Girl
import com.example.other.ChatImageActivity
import com.example.other.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.widget.popup.b_2
import app.constants.GuardGirlTypes
import app.constants.PrefKeys
import app.constants.VipPrivilegeKeys
import keyboard.KeyboardHeightListener
import org.json.JSONObject
import com.example.config.R as ConfigR

class ChatFragment() : BaseViewPagerFragment(), ChatView, KeyboardHeightListener {
    private val TAG = ChatFragment::class.java.simpleName
    private var authorId = "0"

    private var menuPop: BottomSheetDialog? = null

    private var from: String = ""

    private var mGiftPopup: PopupWindow? = null

    /**
     * This is Compose state, so any composable that reads callLimitInfo.value recomposes when it
     * is replaced.
     */
    private var callLimitInfo: MutableState<CallLimitInfo?> = mutableStateOf(null)
    private var emojiPopupDimiss = false
    private var girl: Girl? = null
    private var presenter: ChatPresenter? = null

    private var blocked = false

    private var playRequestCode = 0

    private var animator: AnimatorSet? = null

    private fun onEmojiPopuClick(v: View) {
        v?.let {
            when (v.getId()) {
                R.id.emoji_1 -> {
                    presenter?.switchTranslate()
                    //点击log 翻译
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(
                            LogKeys.elementNameKey(),
                            "translate"
                        )
                        jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                        jsonObject.put(
                            LogKeys.actionKey(),
                            if (presenter?.isTranslateOpen() == true)"OFF" else "ON"
                        )
                        jsonObject.put("author_id_str", authorId)
                        jsonObject.put("page_url", "Dialogue")
                        jsonObject.put("page_url_parameter", authorId)
                        UiLogHandler.instance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                R.id.emoji_3 -> {
                    fetchPhoto()
                }

                R.id.emoji_4 -> {
                    var activity: Activity? = activity
                    if (activity != null) {
                        val result: Boolean = PopuWindowsHint.showCallLimitPop(
                            activity,
                            "emoji_4",
                            callLimitInfo.value,
                            authorId,
                            {
                                // Both callbacks dereference callLimitInfo.value with !!, so it
                                // must still be non-null when either one runs.
                                var callLimitGiftCoins =
                                    callLimitInfo.value!!.callLimitGiftCoins
                                if ((callLimitGiftCoins != null)) {
                                    sendGiftsWorthCoins(callLimitGiftCoins.toInt())
                                }
                            },
                            {
                                var callLimitVipLevel = callLimitInfo.value!!.callLimitVipLevel
                                if ((callLimitVipLevel != null)) {
                                    showVipBuyPop(
                                        VipPrivilegeKeys.privateCall,
                                        vipLevel = callLimitVipLevel
                                    )
                                }
                            }
                        )
                        // Only a false return from showCallLimitPop lets the video call flow go
                        // on.
                        if (!result) {
                            val data: ConfigData? = CommonConfig.instance().getConfigData()
                            if (data?.reviewForChild == true && !CommonConfig.instance().isAdultTipsShown()) {
                                val tips = getResources().getString(ConfigR.string.tips_18_years_old)
                                val okStr = getResources().getString(ConfigR.string.ok)
                                val cancelStr = getResources().getString(ConfigR.string.cancel)
                                val result: HintPopup = PopuWindowsHint.createHintPop(
                                    activity,
                                    "",
                                    tips,
                                    okStr,
                                    cancelStr,
                                    {
                                        videoCallButtonClick()
                                    },
                                    false
                                ) { }
                                // If the decor view is null, no tip is shown, but the shown flag
                                // below is still set.
                                activity.getWindow().getDecorView()
                                    ?.let { view ->
                                        result.show(
                                            view,
                                            activity,
                                            "ChatFragment emoji_4"
                                        )
                                    }

                                // The flag is set as soon as the tip is shown, not when OK is
                                // pressed, so the tip appears at most once. A cancelled tip never
                                // calls videoCallButtonClick, and the next tap goes straight to
                                // the call.
                                CommonConfig.instance().setAdultTipsShown(true)
                            } else {
                                videoCallButtonClick()
                            }
                        }
                    }
                    // The video click is logged on every emoji_4 tap, even when the activity is
                    // null or a limit popup was shown instead.
                    var jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.elementNameKey(), "video")
                        jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                        jsonObject.put(LogKeys.actionKey(), "REDIRECT")
                        // When girl is null, org.json's put with a null value removes the key, so
                        // author_id_str is left out of the report.
                        jsonObject.put("author_id_str", girl?.authorId)
                        jsonObject.put("page_url", "Dialogue")
                        jsonObject.put("page_url_parameter", authorId)
                        UiLogHandler.instance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                R.id.emoji_5 -> {
                    activity?.let {
                        KeyboardHelper.hideKeyboard(it)
                    }
                    // The keyboard is hidden once now and again after 300 ms, just before the gift
                    // panel opens. The activity is read again inside the runnable, so a detached
                    // fragment skips the hide but still calls openGiftPan.
                    ThreadUtil.runOnMainThreadDelayed(object : Runnable {
                        override fun run() {
                            activity?.let {
                                KeyboardHelper.hideKeyboard(it)
                            }
                            openGiftPan()
                        }
                    }, 300)

                    var jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.elementNameKey(), "gift")
                        jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                        jsonObject.put(LogKeys.actionKey(), "OPEN")
                        jsonObject.put("author_id_str", girl?.authorId)
                        jsonObject.put("page_url", "Dialogue")
                        jsonObject.put("page_url_parameter", authorId)
                        UiLogHandler.instance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }
        // This runs for every click, including ids that match no branch.
        dismissEmojiPopu()
    }

    private fun resetEmojiIcon() {
        // The flag is set together with restoring the "open more" icon, so both always change at
        // the same time.
        emojiPopupDimiss = true
        getBinding()?.photo?.setImageResource(ConfigR.drawable.btn_open_more)
    }

    /**
     * The animator is cancelled before its reference is dropped so it cannot keep running against
     * the dismissed popup. Both fields are cleared so the next gift panel starts fresh.
     */
    private fun onGiftPopupDismiss() {
        DebugLogger.info(TAG, "onDismiss")
        animator?.let {
            animator?.cancel()
        }
        animator = null
        mGiftPopup = null
    }

    fun showGuardGirl(girldata: Girl) {
        // The level bar is hidden when there is no loveInfo or the chat is with the service,
        // system or official account.
        if (girldata?.loveInfo != null && authorId != CommonConfig.instance().getServiceAccountId() && authorId !=
            CommonConfig.instance().getSystemAccountId() && authorId != CommonConfig.instance().getOfficialAccountId()) {
            var loveInfo: Girl.LoveInfo? = girldata?.loveInfo
            if (loveInfo != null) {
                getBinding()?.levelLl?.setVisibility(View.VISIBLE)
                // guardExpireDays must be an integer string, since Integer.parseInt throws
                // NumberFormatException on anything else. Null, empty or a value of 0 or less
                // means no active guard and shows only the plain level label. For example,
                // loveLevel 3 with guardExpireDays "5" shows "Lv.3" and "5 days left".
                if (loveInfo?.guardExpireDays
                        .isNullOrEmpty() || Integer.parseInt(loveInfo!!.guardExpireDays!!) <= 0
                ) {
                    getBinding()?.levelTv?.setVisibility(View.VISIBLE)
                    getBinding()?.levelGroup?.setVisibility(View.GONE)
                    getBinding()?.levelTv?.setText("Lv." + loveInfo!!.loveLevel)
                } else {
                    getBinding()?.levelTv?.setVisibility(View.GONE)
                    getBinding()?.levelGroup?.setVisibility(View.VISIBLE)
                    getBinding()?.levelIvOne?.setText("Lv." + loveInfo!!.loveLevel)
                    getBinding()?.doubleLoveDays?.setText(loveInfo!!.guardExpireDays + " days left")
                }
                getBinding()?.levelLl?.let { levelLl ->
                    levelLl.singleClick {
                        // This uses the loveInfo captured when showGuardGirl ran, so a click
                        // reflects that snapshot until showGuardGirl is called again with new
                        // data.
                        if (loveInfo?.guardExpireDays
                                .isNullOrEmpty() || Integer.parseInt(loveInfo!!.guardExpireDays!!) <= 0
                        ) {
                            clickGuard(from = GuardGirlTypes.levelEntry())
                        } else {
                            var layout: HintPopup? = activity?.let {
                                PopuWindowsHint.createIntimacyPop(
                                    it,
                                    {},
                                    {
                                        openGiftPan()

                                    },
                                    girl = girldata
                                )
                            }
                            // With no rootView the intimacy popup is built but never shown.
                            rootView?.let { view ->
                                layout?.show(
                                    view, getActivity(), "ChatFragment levelLl showIntimacyPrivilegeUpgrade"
                                )
                            }

                        }

                        // An empty JSON object is sent, so the event carries no extra properties.
                        val jsonObject = JSONObject()
                        try {
                            UiLogHandler.instance().reportEvent(
                                SensorsLogSender.Events.click_msg_detail_loveDetail,
                                jsonObject
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Unit
                    }

                }
            }
        } else {
            getBinding()?.levelLl?.setVisibility(View.GONE)
        }
    }

    fun showImageDetail(msg: ChatItem) {
        val intent = Intent(getActivity(), ChatImageActivity::class.java)
        intent.putExtra(ChatImageActivity.source2, "chat")
        intent.putExtra("data", msg)
        intent.putExtra(ChatImageActivity.girlArg, girl)
        startActivityForResult(intent, playRequestCode)
    }

    private fun dismissListGuidePopu(
        popuWindowsGuide: b_2?,
        likeIcon: ImageView
    ) {
        popuWindowsGuide?.dismiss()
    }

    private fun markGuideShown() {
        // This stores a persistent flag that the list guide has already been shown.
        MmkvPreferences.instances.putBoolean(
            PrefKeys.listGuideShown(),
            true
        )
    }

    /**
     * A new bottom sheet is inflated and built on the main thread on every call, replacing any
     * earlier menuPop reference.
     */
    private fun showMenuPop(authorId: String, location: View) {
        ThreadUtil.runOnMainThread(object : Runnable {
            override fun run() {
                val inflater = LayoutInflater.from(activity)
                val view = inflater.inflate(ConfigR.layout.pop_menu_layput, null)
                val girlIcon = view.findViewById<View>(R.id.girl_icon) as ImageView
                initIcon(girlIcon)

                // An already liked girl gets no like item, and its divider line is hidden with it.
                if (girl?.liked == true) {
                    view.findViewById<TextView>(ConfigR.id.pop_like)?.visibility = View.GONE
                    view.findViewById<View>(ConfigR.id.pop_line1)?.visibility = View.GONE
                } else {
                    view.findViewById<TextView>(ConfigR.id.pop_like)?.visibility = View.VISIBLE
                    view.findViewById<View>(ConfigR.id.pop_line1)?.visibility = View.VISIBLE
                }
                val removeChat = view.findViewById<TextView>(ConfigR.id.pop_remove_chat)
                view.findViewById<View>(ConfigR.id.pop_line4)?.visibility = View.VISIBLE
                removeChat?.visibility = View.VISIBLE
                removeChat?.let {
                    it.singleClick { textView ->
                        onRemoveChatClick(authorId, textView)
                    }
                }
                view.findViewById<TextView>(ConfigR.id.pop_like)?.let {
                    it.singleClick { textView ->
                        onLikeClick(authorId, textView)
                    }
                }
                val moveTxt = view.findViewById<TextView>(ConfigR.id.pop_move)
                val removeBlock = view.findViewById<TextView>(ConfigR.id.pop_remove_block)
                // Blocked and unblocked states are mutually exclusive. Only one of move or remove
                // block is visible, each paired with its own divider line.
                if (blocked) {
                    moveTxt?.visibility = View.GONE
                    removeBlock?.visibility = View.VISIBLE
                    view.findViewById<View>(ConfigR.id.pop_line3)?.visibility = View.GONE
                    view.findViewById<View>(ConfigR.id.pop_line2)?.visibility = View.VISIBLE
                } else {
                    moveTxt?.visibility = View.VISIBLE
                    removeBlock?.visibility = View.GONE
                    view.findViewById<View>(ConfigR.id.pop_line3)?.visibility = View.VISIBLE
                    view.findViewById<View>(ConfigR.id.pop_line2)?.visibility = View.GONE
                }

                moveTxt?.let {
                    it.singleClick { textView ->
                        onMoveClick(authorId, location, textView)
                    }
                }
                removeBlock?.let {
                    it.singleClick { textView ->
                        onRemoveBlockClick(location, authorId, textView)
                    }
                }
                view.findViewById<ConstraintLayout>(ConfigR.id.pop_report_cl)?.let {
                    it.singleClick { layout ->
                        onReportClick(authorId, location, layout)
                    }
                }


                view.findViewById<TextView>(ConfigR.id.pop_cancel)?.let {
                    it.singleClick { textView ->
                        onCancelMenuClick(textView)
                    }
                }

                // With no activity, menuPop stays null and the show call does nothing.
                menuPop = activity?.let { BottomSheetDialog(it) }
                menuPop?.setContentView(view)
                // Back press and outside taps do not close this sheet.
                menuPop?.setCancelable(false)
                // After setContentView the parent is the sheet's container. Its default background
                // is cleared so only the inflated layout's background shows. The try guards the
                // cast in case the parent is null or not a ViewGroup.
                try {
                    (view.parent as ViewGroup).setBackgroundColor(Color.TRANSPARENT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                menuPop?.show()
            }

        })
    }
}
