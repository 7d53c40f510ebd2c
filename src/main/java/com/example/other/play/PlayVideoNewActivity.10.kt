package com.example.other.play

import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.TextHelper
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AssistGirlInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.game.LiveMoreItemModel
import com.example.other.databinding.ActivityPlayNewBinding
import keyboard.KeyboardHeightListener
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import app.analytics.LogKeys
import app.constants.GameTypes
import app.constants.GuardGirlTypes
import app.constants.VipPrivilegeKeys
import org.json.JSONException
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), ChatView, KeyboardHeightListener {

    internal var binding: ActivityPlayNewBinding? = null

    private var girl: Girl? = null
    private var pullStreamId: String? = null
    private var hasClickBlurLike = false                                          // 是否点击过模糊图的点赞
    private var inputMessageIsShow = false
    private var sudGaming = false

    private var zegoVideoStreamType: ZegoVideoStreamType? = null                      // 流清晰度
    private var followStatus: String? = null
    private var fromId: Int = 0
    private var engine: ZegoExpressEngine? = null
    private var followModule: FollowModule? = null
    private var assistGirlInfo: AssistGirlInfo? = null
    private var currentBean: VideoCallBean? = null
    private var skillTimer: CountDownTimer? = null

    /**
     * During a game this button closes the game instead of ending the call.
     */
    private fun onHangOutClick(activity: PlayVideoNewActivity, view: ImageView): Unit = if (activity.sudGaming) activity.closeSudGame() else activity.connectedHangOutConfirm()
    private fun onChatToggleClick(activity: PlayVideoNewActivity, view: ImageView): Unit = if (activity.inputMessageIsShow) activity.controlHideChat() else activity.controlShowChat()
    private fun onChatPanelClick(activity: PlayVideoNewActivity, view: LinearLayout): Unit { activity.showChatPanel("", 1, true, false, false) }
    private fun onSkillHide(activity: PlayVideoNewActivity, view: ImageView): Unit { activity.binding?.clSkill?.visibility = View.GONE; activity.skillTimer?.cancel() }
    private fun onGameResultHide(activity: PlayVideoNewActivity, view: ImageView): Unit { activity.binding?.clGameResult?.visibility = View.GONE }
    /**
     * A failure to build the log entry is only printed, and the gift panel opens anyway.
     */
    private fun onGiftButtonClick(activity: PlayVideoNewActivity, view: ImageView): Unit { val o = JSONObject(); try { o.put(LogKeys.getElementName(), "gift"); o.put(LogKeys.getElementType(), "BUTTON"); o.put(LogKeys.getAction(), "OPEN"); o.put("page_url", activity.PAGE); UiLogHandler.getInstance().reportClick(o) } catch (e: JSONException) { e.printStackTrace() }; activity.initGiftPan() }
    private fun onGiftIconClick(activity: PlayVideoNewActivity, view: ImageView): Unit { val o = JSONObject(); try { o.put(LogKeys.getElementName(), "gift"); o.put(LogKeys.getElementType(), "BUTTON"); o.put(LogKeys.getAction(), "OPEN"); o.put("page_url", activity.PAGE); UiLogHandler.getInstance().reportClick(o) } catch (e: JSONException) { e.printStackTrace() }; activity.initGiftPan() }
    /**
     * The list is copied so the Threesome entry is not added to the bean's own game list. Without
     * a bean or game list, no panel opens.
     */
    private fun onMoreClick(activity: PlayVideoNewActivity, view: ImageView): Unit { val bean = activity.currentBean ?: return; val gameList = bean.gameList ?: return; val listItem = ArrayList(gameList); val userInfo = CommonConfig.AccountManager.getInstance().getRoomStatusData(); if (userInfo?.showThreeSomeEntrance == true) { val model = LiveMoreItemModel(); model.resId = R.drawable.threesome_entrance; model.text = "Threesome"; model.type = GameTypes.getThreesomeType(); listItem.add(model) }; PopuWindowsHint.showGamePanPopup(activity, { m -> activity.onMoreItemSelected(m) }, listItem) }

    private fun onMoreItemSelected(liveMoreItemModel: LiveMoreItemModel) {
        val id = liveMoreItemModel.id
        // A positive id opens that game. Otherwise the type decides between Threesome and closing
        // the current game before opening the default one.
        if ((id ?: 0L) > 0L) {
            openSudGame(liveMoreItemModel.id ?: 0L)
        } else {
            if (liveMoreItemModel.type == GameTypes.getThreesomeType()) {
                threesomeEntranceClick()
            } else {
                closeSudGame()
                openGame()
            }
        }
    }

    private fun onFlipCamClick(activity: PlayVideoNewActivity, view: ConstraintLayout): Unit { if (PayUtils.hasPrivilege(VipPrivilegeKeys.getFlipCamera())) { ZegoEngineHolder.flipCamera() } else { val title = activity.resources.getString(R.string.pop_flip_cam_title); val desc = activity.resources.getString(R.string.pop_flip_cam_desc); val btn = activity.resources.getString(R.string.pop_flip_cam_btn); val hp = PopuWindowsHint.showConfirmPopup(activity, title, desc, btn, { activity.onFlipCamVipClick(activity) }); hp.show(activity.binding?.clFlipCam, activity, "PlayVideoNewActivity clFlipCam") } }
    private fun onFlipCamVipClick(activity: PlayVideoNewActivity): Unit { activity.showVipBuyPop(VipPrivilegeKeys.getFlipCamera()) }

    /**
     * The stream type flips between SMALL and BIG, and a null type is treated like BIG, so the
     * first tap selects SMALL. The icon turns 180° back to 0° around its centre in 500 ms, and
     * fillAfter keeps the final angle.
     */
    private fun onSwitchStreamClick(activity: PlayVideoNewActivity, view: ImageView): Unit { if (activity.zegoVideoStreamType == ZegoVideoStreamType.SMALL) { activity.zegoVideoStreamType = ZegoVideoStreamType.BIG; activity.engine?.setPlayStreamVideoType(activity.pullStreamId, ZegoVideoStreamType.BIG) } else { activity.zegoVideoStreamType = ZegoVideoStreamType.SMALL; activity.engine?.setPlayStreamVideoType(activity.pullStreamId, ZegoVideoStreamType.SMALL) }; val rotateAnimation = RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); rotateAnimation.duration = 500; rotateAnimation.fillAfter = true; rotateAnimation.interpolator = LinearInterpolator(); rotateAnimation.setAnimationListener(HdSdIconAnimationListener(activity)); view.startAnimation(rotateAnimation) }
    /**
     * The blur-like click is recorded before the status check. "Followed" buys a guard, "Follow"
     * sends a follow, and any other status does nothing more.
     */
    private fun onFollowClick(activity: PlayVideoNewActivity, view: TextView): Unit { activity.hasClickBlurLike = true; if (activity.followStatus == "Followed") { activity.buyGuard(type = GuardGirlTypes.getBlurLike()) } else if (activity.followStatus == "Follow") { val authorId = activity.presenter?.getAuthorId(); if (authorId != null) { activity.followModule?.follow(FollowModule.FollowType.FOLLOW, authorId, activity.girl?.locale ?: "", activity.girl?.nickname ?: "") } } }

    /**
     * With assists used up it only shows a toast. An expired assist time starts a new assist,
     * while an unexpired one shows the still-active message.
     */
    private fun onAssistClick(activity: PlayVideoNewActivity, view: ConstraintLayout): Unit { activity.assistGirlInfo?.let { if (it.assistLeftCount <= 0) { ToastUtils.showToast(activity.getString(R.string.assist_use_up)); return } else if (it.assistExpireTime < System.currentTimeMillis()) { activity.presenter?.getAuthorId()?.let { id -> activity.assistGirl(id, it.assistRatio, it.assistLeftCount) } } else { ToastUtils.showToast(activity.getString(R.string.assist_msg)) } } }

    /**
     * Returning false lets the touch reach the input field's own handling once focus is requested.
     */
    private fun onInputTouch(activity: PlayVideoNewActivity, v: View, event: MotionEvent): Boolean { activity.binding?.inputMsg?.isFocusable = true; activity.binding?.inputMsg?.isFocusableInTouchMode = true; activity.binding?.inputMsg?.requestFocus(); return false }
    private fun onChatTipItemClick(activity: PlayVideoNewActivity, adapter: BaseQuickAdapter<*, *>, view: View, pos: Int): Unit {
        // This reuses the send button's handler, so a tip message passes the same empty,
        // vocabulary and coin checks as typed text.
        activity.binding?.inputMsg?.setText(adapter.data[pos].toString()); activity.binding?.send?.performClick(); activity.binding?.msgTip?.visibility = View.GONE; activity.binding?.chatTipRecyclerView?.visibility = View.GONE
    }

    private fun onChatTipShowClick(activity: PlayVideoNewActivity, view: LinearLayout): Unit { activity.binding?.chatTipRecyclerView?.visibility = View.VISIBLE }
    private fun onSendClick(activity: PlayVideoNewActivity, view: TextView): Unit {
        // A null binding or null text counts as empty here, so sending stops with the toast
        // instead of going on with nothing.
        if (activity.binding?.inputMsg?.text?.isEmpty() != false) { ToastUtils.showToast("empty msg"); return }
        // Only the vocabulary check uses this trimmed, lowercased copy; the message itself is
        // built from the raw input text below.
        val content = activity.binding?.inputMsg?.text.toString().trim().lowercase()
        if (!TextHelper.isClean(content)) { ToastUtils.showToast("Contains illegal vocabulary."); return }
        val chatItem = ChatItem(); chatItem.msgType = "text"; chatItem.fromId = UserIdManager.getUserId()
        val chatContentModel = ChatContentModel(); chatContentModel.type = "text"; chatContentModel.text = activity.binding?.inputMsg?.text?.toString()
        val contentJson = CommonConfig.AccountManager.getInstance().getGson()?.toJson(chatContentModel)
        chatItem.contentModel = chatContentModel; chatItem.content = contentJson
        val calling = activity.presenter.isCalling()
        // The coin gate applies only outside a call, and only when neither the presenter nor the
        // account allows free chat.
        if (!calling && !activity.presenter.canChatFree() && !CommonConfig.AccountManager.getInstance().isChatFree()) {
            val tip = activity.resources.getString(R.string.mock_chat_coins_not_enough_tip, CommonConfig.AccountManager.getInstance().getCoinsPerChat().toString()); ToastUtils.showToast(tip)
            // The coin tip toast is shown in both branches. The buy dialog replaces the no-coin
            // popup only when the coinsPerChat flag is absent, the balance is exactly 0 and the
            // buy scenes include "chat".
            if (!CommonConfig.AccountManager.getInstance().isChatFree() && !CommonConfig.AccountManager.getInstance().hasFlag("coinsPerChat")) {
                if (CommonConfig.AccountManager.getInstance().getCoinBalance() == 0 && CommonConfig.AccountManager.getInstance().getBuyScenes() != null && CommonConfig.AccountManager.getInstance().getBuyScenes()!!.contains("chat")) { activity.showNotEnough(activity.BUY_TYPE_CHAT, activity.binding?.inputMsg!!, 3, NoCoinPopupCallback(activity), 0, false, null); return }
            }
            // The first avatar's URL is passed, or "" when there is no avatar.
            activity.showNoCoinPopu(activity.girl?.authorId!!, activity.girl?.avatarList?.get(0)?.url ?: "", 1, activity.girl?.locale ?: ""); return
        }
        // A message sent during a call goes through the call channel; otherwise it goes through
        // the normal chat send.
        if (calling) activity.presenter.sendCallMessage(chatItem) else activity.presenter.sendMessage(chatItem)
        activity.binding?.inputMsg?.setText(""); activity.binding?.send?.setBackgroundResource(R.drawable.chat_send_no_bg)
        // Scrolls to the last item, e.g. index 4 when there are 5 items; an empty list is not
        // scrolled.
        val chatList = activity.binding?.chatList; if (chatList?.adapter != null) { val count = (activity.binding?.chatList?.adapter as? PlayChatAdapter)?.itemCount ?: 0; if (count > 0) { activity.binding?.chatList?.smoothScrollToPosition(count - 1) } }
    }
}
