package com.example.other.chat.detail

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.analytics.LogKeys
import app.analytics.UserSession
import app.network.ApiLocator
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppContextHolder
import com.example.config.AppExecutor
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.onClick
import com.example.config.PopuWindows.HintPopup
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hwangjr.rxbus.RxBus
import keyboard.KeyboardHeightListener
import popup.PopupBuilder
import app.constants.CancelKeys
import app.constants.EntryChannelKeys
import app.constants.ProfileKeys
import org.json.JSONObject

class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {
    private var authorNickName = ""
    private var authorType = "mock"

    private var authorlocale = ""

    private var girl: Girl? = null

    private var presenter: ChatPresenter? = null

    private var menuPop: BottomSheetDialog? = null

    private fun menuDeleteChat(authorId: String, it: TextView) {
        // The bottom-sheet menu is closed before the confirm popup opens on top of the list.
        menuPop?.dismiss()
        val confirmPop = PopuWindowsHint.showConfirmPopup(
            activity!!,
            "",
            resources.getString(R.string.delete_chat_history_desc),
            resources.getString(R.string.ok),
            resources.getString(R.string.cancel),
            {
                // The clear event is logged before clearChat, and a failure while building the log
                // is printed and skipped, so the chat is still cleared.
                val logInfo = JSONObject()
                try {
                    logInfo.put(LogKeys.userIdKey, authorId)
                    logInfo.put(LogKeys.localeKey, girl?.locale?:"")
                    logInfo.put(LogKeys.typeKey, "Dialogue")
                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.clear_message, logInfo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                presenter?.clearChat()

            },
            false
        )
        confirmPop.show(getBinding()?.list, activity, "ChatFragment remove_chat")
    }

    private fun menuLike(authorId: String, it: TextView) {
        menuPop?.dismiss()
        val extraInfo = JSONObject()
        try {
            extraInfo.put(LogKeys.actionKey, "like")
            extraInfo.put(LogKeys.elementKey, "BUTTON")
            extraInfo.put(LogKeys.valueKey, "LIKE")
            extraInfo.put(LogKeys.userIdKey, authorId)
            extraInfo.put(LogKeys.typeKey, "message_detail")
            extraInfo.put(LogKeys.localeKey, girl?.locale?:"")
            extraInfo.put(LogKeys.sourceKey, "Other")
            // A failure in building or sending the log is swallowed, so sendLike still runs.
            UiLogHandler.getInstance().reportClick(extraInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        presenter?.sendLike()
    }

    private fun menuMove(authorId: String, location: View, it: TextView) {
        menuPop?.dismiss()
        showMoveConfirm(authorId, location)
    }

    private fun menuBlock(
        location: View,
        authorId: String,
        it: TextView
    ) {
        menuPop?.dismiss()
        var hintPopup: HintPopup? = null
        // With no context, hintPopup stays null and nothing is shown.
        context?.apply {
            val string = resources.getString(R.string.pop_tips2)

            hintPopup = PopuWindowsHint.showBlockPopup(this, string,
                { },
                {
                    presenter?.blockUser(
                        authorId,
                        authorType,
                        CancelKeys.cancel
                    )
                    blocked = false
                },
            true,
            confirmText = resources.getString(R.string.pop_tips3),
            cancelText = resources.getString(R.string.cancel))
        }
        hintPopup?.let {hp->
            hp.show(
                location,
                activity,
                "ChatFragment pop_remove_block"
            )
        }
    }

    private fun menuReport(
        authorId: String,
        location: View,
        it: ConstraintLayout,
    ) {
        menuPop?.dismiss()
        showReportPopu(authorId, location)
    }

    private fun menuCancel(it: TextView) {
        menuPop?.dismiss()
    }

    private var blocked = false//已点击拉黑

    private fun showMoveConfirm(authorId: String, location: View) {
        // Posted to the main thread so the confirm popup is created on the UI thread regardless of
        // the caller.
        AppExecutor.runOnMainThread {
            activity?.apply {
                val title = resources.getString(R.string.move_to_block_confirm_tv1)
                val desc =
                    resources.getString(R.string.move_to_block_confirm_tv2)
                val ok = resources.getString(R.string.move_to_block_confirm_tv4)
                val cancel = resources.getString(R.string.move_to_block_confirm_tv3)
                val showConfirmPopup = PopuWindowsHint.showConfirmPopup(this, title, desc, ok, cancel,
                    {
                        presenter?.blockUser(
                            authorId, authorType,
                            CancelKeys.empty
                        )
                        // Moving uses CancelKeys.empty and sets blocked to true, while the block
                        // popup uses CancelKeys.cancel and resets it to false.
                        blocked = true
                        SensorLogReporter.logBlockClick(UserSession.sourcePageName,authorId,authorlocale, EntryChannelKeys.other)
                        // The chat screen closes right after the move, so nothing more is shown
                        // for this author.
                        this@ChatFragment.activity?.finish()
                    },
                    true, onCancel = {
                        // close nothing need
                    })
                showConfirmPopup.show(location, this, "showMoveConfirm")
            }
        }
    }

    //显示标题昵称，有 CP 装扮时使用 CP 样式
    private fun showNickname(girl: Girl?) {
        // CP styling applies only when the CP bean has an outfitId above 0; a missing presenter,
        // bean or outfitId counts as 0 and falls through to the plain title.
        if ((presenter?.getCpNicknameBean()?.outfitId ?:0) > 0){
            getBinding()?.let { binding ->
                binding.titleTop?.let { view ->
                    view.setEndNickname(presenter?.getCpNicknameBean()?.nickname2 ?: "BB")
                        .setStartNickname(presenter?.getCpNicknameBean()?.nickname1 ?: "AA")
                        .setCpBackground(presenter?.getCpNicknameBean()?.outfitId!!)
                        .enableCpNickname(true,20)
                        .setTextSize(10f)
                }
            }

        }else{
            getBinding()?.let { binding ->
                binding.titleTop?.let { view ->
                    view.setNickname(
                        ViewUtils.truncate(
                            girl?.nickname ?: authorNickName,
                            25
                        )
                    )
                        .setTextColor(ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.common_textcolor))
                        .setTypeface(R.font.metropolis_bold)
                        .setBackgrounds(null)
                        .enableCpNickname(false,0)
                        .setTextSize(12f)
                }
            }

        }

    }


    private var sendPopup : PopupBuilder? = null

    private fun photoFailedDismiss(it: Button) {
        sendPopup?.dismiss()
    }

    /**
     * 点击只关闭弹窗
     *
     * @param it
     */
    private fun photoFailedDismiss2(it: Button) {
        sendPopup?.dismiss()
    }

    private fun showReplyHint(msg:String){
        context?.let {ctx->
            val confirmPopup =
                PopuWindowsHint.showHintPopup(
                    ctx, "", msg, "close",
                    {}, false,
                    onDismiss = {})
            confirmPopup.show(
                getBinding()?.list,
                activity,
                "ChatFragment showReplyHint"
            )
        }

    }

    private fun showReportPopu(authorId: String, location: View) {
        // Building and showing the popup is posted to the main thread, so this can be called from
        // any thread.
        AppExecutor.runOnMainThread {
            val popu: PopupBuilder? = PopupBuilder.create().setView(
                activity, R.layout.popu_report, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
                .setCancelable(false)
                .build()
            // The chosen reason key is kept across taps on the report button; an empty value means
            // no reason has been picked yet.
            var reportReason = ""
            context?.apply {
                val reportReasonData =
                    CommonConfig.AccountManager.getInstance().configData?.reportTypeMap

                // Ids start at 1 and go up by one per entry, so each reason button gets its own id
                // inside the group for checkedRadioButtonId to return.
                var id = 1
                if (!reportReasonData.isNullOrEmpty()) {
                    // The layout's own buttons are cleared only when the config map has entries,
                    // so a null or empty map leaves them in place.
                    popu?.findViewById<RadioGroup>(R.id.group)?.removeAllViews()
                    for (entry in reportReasonData.entries) {
                        val rb = RadioButton(this)
                        val lp =
                            RadioGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        lp.topMargin = DensityUtils.dpToPx(20f)
                        rb.id = id
                        rb.setButtonDrawable(getDrawable(R.drawable.popup_report_rb_select))
                        // The map key is stored in the tag and sent to the server, while the map
                        // value is only the visible label.
                        rb.tag = entry.key
                        rb.layoutParams = lp
                        rb.text = entry.value.toString()
                        rb.setTextColor(Color.WHITE)
                        rb.textDirection = View.TEXT_DIRECTION_LTR
                        // An RTL layout direction puts the radio drawable on the right, and the
                        // LTR text direction keeps the label reading left to right.
                        ViewCompat.setLayoutDirection(rb, ViewCompat.LAYOUT_DIRECTION_RTL)
                        popu?.findViewById<RadioGroup>(R.id.group)?.addView(rb)
                        id++
                    }
                }
            }

            val editText = popu?.findViewById<EditText>(com.example.other.R.id.edit_msg)

            popu?.findViewById<View>(com.example.other.R.id.close)?.let {
                it.onClick { popu?.dismiss() }
            }
            popu?.findViewById<View>(com.example.other.R.id.report)?.let {
                it.onClick {
                    // An author id of "-1" stops the report before any reason check or request.
                    if (authorId == "-1") {
                        ToastUtils.showToast("Wrong author information")
                        return@onClick
                    }
                    popu?.apply {
                        val reportId = findViewById<RadioGroup>(R.id.group)?.checkedRadioButtonId
                        //取到你选中的按钮
                        val button = reportId?.let {
                            findViewById<RadioGroup>(R.id.group)?.findViewById<RadioButton>(it)
                        }
                        if (button?.tag != null) {
                            reportReason = button.tag.toString()
                        }
                        // Nothing is sent until a reason with a non-null tag has been selected.
                        if (reportReason.isEmpty()) {
                            ToastUtils.showToast("Please select a reason")
                            return@onClick
                        }
                        ApiLocator.instance?.reportUser(
                            authorId, reportReason, editText?.text?.toString(),
                            ProfileKeys.chatMessage, presenter?.getUserId().toString()
                        )
                        // The report is broadcast with the author id before the popup closes and
                        // the chat activity finishes.
                        RxBus.get().post("REPORT_AUTHOR", authorId)
                        dismiss()
                        this@ChatFragment.activity?.finish()
                    }
                }
            }
            popu?.showAt(location, Gravity.CENTER, 0, 0)
        }
    }


    /**
     * 打招呼手掌 SVGA 动画，从第 0 帧开始播放
     */
    private fun showSayHiHandAnim() {
        getBinding()?.sayHelloReplyInc?.svgaIvHand?.stepToFrame(0, true)
    }

}
