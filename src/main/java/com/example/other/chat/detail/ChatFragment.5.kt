package com.example.other.chat.detail

import app.analytics.LogKeys
import app.analytics.UserSession
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.KeyboardHelper
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.base.BaseActivity
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CallLimitInfo
import com.example.config.model.Girl
import com.example.config.view.CpNicknameView
import com.example.other.chat.ChatTipAdapter
import app.constants.PrefKeys
import app.constants.VipPrivilegeKeys
import keyboard.KeyboardHeightListener
import org.json.JSONObject

class ChatFragment : BaseViewPagerFragment(), ChatView, KeyboardHeightListener {

    lateinit var adapter: ChatTipAdapter
    private var presenter: ChatPresenter? = null
    private var authorId: String = "0"
    private var from: String = ""

    private var girl: Girl? = null

    private var callLimitInfo: MutableState<CallLimitInfo?> = mutableStateOf(null)

    /** Remembers that the tip was closed and hides the tip views. */
    private fun onTipCloseClick(view: ImageView) {
        // The stored flag marks the tip as closed, and all three tip views are hidden together.
        MmkvPreferences.getInstances().putBoolean(PrefKeys.getDisplayKey(), true)
        binding?.tip?.visibility = View.GONE
        binding?.getLayout?.visibility = View.GONE
        binding?.closeTip?.visibility = View.GONE
    }

    private fun onBackKeyPressed(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up of back is handled, so one press navigates once. The key-down and all
        // other keys return false and pass on.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && event.action == KeyEvent.ACTION_UP
        ) {
            if (from.isNotEmpty()) {
                // The result is set only when the fragment was opened with a non-empty from.
                activity?.setResult(4939)
            }
            (activity as BaseActivity?)?.onBackPressedCompat()
            return true
        }
        return false
    }

    private fun onNicknameClick(view: CpNicknameView) {
        onDisplaySettingButton()
    }

    /** Toggles translation; without the privilege only the own accounts may use it. */
    private fun onTranslateClick(view: ImageView) {
        // Users with the translate privilege, or chats whose authorId is one of the three
        // configured own ids, go straight through. Anyone else gets the purchase popup and returns
        // before both logging and toggling.
        if (!PayUtils.hasPrivilege(VipPrivilegeKeys.getTranslate()) &&
            authorId != CommonConfig.getConfig().selfId &&
            authorId != CommonConfig.getConfig().twinId &&
            authorId != CommonConfig.getConfig().partnerId
        ) {
            showVipBuyPop(VipPrivilegeKeys.getTranslate())
            return
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.getButtonName(), "translate")
            jsonObject.put(LogKeys.getAction(), "SWITCH")
            // The status is read before toggleTranslate runs, so it records the state being
            // switched to: "ON" when translation is currently off.
            jsonObject.put(LogKeys.getActionStatus(), if (presenter?.isTranslateOn() == true) "OFF" else "ON")
            jsonObject.put("page_url", "Dialogue")
            jsonObject.put("author_id_str", authorId)
            jsonObject.put("page_url_parameter", authorId)
            UiLogHandler.getInstance().trackEvent(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after the logging block and even when logging throws, so a failed log never blocks
        // the toggle.
        presenter?.toggleTranslate()
    }

    private fun onAuthorClick(view: ConstraintLayout) {
        toAuthor()
    }

    private fun onAddCoinClick(view: TextView) {
        toAddCoin()
    }

    private fun onAddCoinTextClick(view: TextView) {
        toAddCoin()
    }

    /**
     * Returns false so the list still receives the touch and can scroll.
     */
    private fun onListTouch(view: View?, event: MotionEvent?): Boolean {
        // Made unfocusable before the keyboard is hidden, so the field cannot take focus back from
        // this touch.
        binding?.editMsg?.isFocusable = false
        activity?.let { act ->
            KeyboardHelper.hideKeyboard(act)
        }
        hideGiftPan()
        closeGiftMenu()
        binding?.let {
            it.rvMore.visibility = View.GONE
            it.clSms.visibility=View.GONE
        }
        return false
    }

    /** Scrolls to the last message when the list gets shorter, e.g. when the keyboard opens. */
    private fun onListLayoutChange(
        view: View?,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // A smaller bottom means the list got shorter. Growth and unchanged height do not scroll.
        if (bottom < oldBottom) {
            binding?.list?.let {
                val adapter = it.adapter
                if (adapter != null) {
                    val itemCount = adapter.itemCount

                    it.layoutManager?.smoothScrollToPosition(binding?.list!!, null, itemCount)
                }
            }
        }
    }

    private fun onGiftClick(view: ImageView) {
        hideAnimation()
        openGiftPan()
    }

    private fun onWhatsAppLayoutClick(view: LinearLayout) {
        // A null or empty number shows no popup.
        if (girl?.whatsAppNum.isNullOrEmpty()) return
        context?.let { ctx ->
            PopuWindowsHint.showConfirmPopup(
                ctx,
                resources.getString(R.string.whats_app),
                girl?.whatsAppNum ?: "",
                resources.getString(R.string.ok),
            ) {
                onWhatsAppDialogConfirm()
            }.show(
                binding?.whatappAccountLayout,
                activity, "ChatFragment whatappAccountLayout"
            )
        }
    }

    private fun onWhatsAppDialogConfirm() {
    }

    private fun onWhatsAppBuyClick(view: ImageView) {
        showWhatsAppBuyPop()
    }

    private fun onVideoCallClick(view: ImageView) {
        activity?.let { act ->
            if (PopuWindowsHint.showCallLimitPopup(
                    act, "video",
                    callLimitInfo.value, authorId,
                    { onSendCallLimitGifts() },
                    { onCallLimitVipClick() })) {
                return
            }
            // The age popup appears only while reviewForChild is on and the user is not a verified
            // adult. Its confirm button calls videoCallButtonClick without repeating this check.
            if (CommonConfig.getConfig().configData?.reviewForChild == true &&
                !CommonConfig.getConfig().isVerifiedAdult()
            ) {
                val hintPopup = PopuWindowsHint.showAgeConfirmPopup(
                    act, "",
                    resources.getString(R.string.tips_18_years_old),
                    resources.getString(R.string.ok),
                    resources.getString(R.string.cancel),
                    { onVideoRetryClick() },
                    false,
                    onCancel = { onAgeDialogDismiss() }
                )
                act.window.decorView.also {
                    if (it != null) {
                        hintPopup.show(it, act, "ChatFragment video")
                    }
                }
                // Marked as shown right after show is requested, whatever the user picks.
                CommonConfig.getConfig().setReviewShown(true)
            } else {
                videoCallButtonClick()
            }
        }
    }

    /**
     * Called only from the call-limit popup callback. A null coin amount sends nothing.
     */
    private fun onSendCallLimitGifts() {
        callLimitInfo.value!!.callLimitGiftCoins?.let {
            sendGiftsWorthCoins(it)
        }
    }

    private fun onCallLimitVipClick() {
        callLimitInfo.value!!.callLimitVipLevel?.let {
            showVipBuyPop(VipPrivilegeKeys.getPrivateCall(), vipLevel = it)
        }
    }

    private fun onVideoRetryClick() {
        videoCallButtonClick()
    }

    private fun onAgeDialogDismiss() {
    }

    private fun onPhotoClick(view: ImageView) {
        // Uses the same privilege and own-id rule as translation, but offers the photo purchase
        // popup instead.
        if (PayUtils.hasPrivilege(VipPrivilegeKeys.getSendPhotoInMsg()) ||
            authorId == CommonConfig.getConfig().selfId ||
            authorId == CommonConfig.getConfig().twinId ||
            authorId == CommonConfig.getConfig().partnerId
        ) {
            presenter?.fetchPhoto()
        } else context?.let { acy ->
            PopuWindowsHint.showConfirmPopup(
                acy,
                resources.getString(R.string.pop_buy_photo_title),
                resources.getString(R.string.pop_buy_photo_desc),
                resources.getString(R.string.pop_buy_photo_btn),
            ) {
                onPhotoVipBuyClick()
            }.show(binding?.photo, activity, "ChatFragment photo")
        }
    }

    private fun onPhotoVipBuyClick() {
        showVipBuyPop(
            VipPrivilegeKeys.getSendPhotoInMsg(),
            UserSession.getPhotoSource(),
            pageSource = UserSession.getPhotoSource()
        )
    }

    /**
     * Returns false so the edit field still gets the touch, takes focus and can open the keyboard.
     */
    private fun onMessageTouch(view: View, event: MotionEvent): Boolean {
        DebugLogger.debug("edit_msg" , "Touch:${event.action}")
        binding?.editMsg?.isFocusable = true
        hideGiftPan()
        closeGiftMenu()
        binding?.let {
            it.rvMore.visibility = View.GONE
            it.clSms.visibility=View.GONE
        }
        binding?.editMsg?.isFocusableInTouchMode = true
        return false
    }

    private fun onSendHintCloseClick(view: ImageView) {
        binding?.sendHintCl?.visibility = View.GONE
    }
}
