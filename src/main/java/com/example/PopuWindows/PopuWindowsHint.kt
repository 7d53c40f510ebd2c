package com.example.PopuWindows

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.constants.PaymentMethods
import com.example.config.PayUtils
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.coin.PayActivity
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.PopuWindows.HintPopup
import com.example.config.PopuWindows.PopupFactory
import com.example.config.model.Girl
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.model.game.LiveMoreItemModel
import com.example.config.model.gift.GiftModel
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import popupwindow.CustomPopupWindow
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * The app's hint, confirm and notice popups. Each one is a card in the middle of the screen: an
 * optional picture, a title, a message and up to three buttons. A button closes the popup and then
 * runs its action; closing the popup in any way runs the finish/dismiss action the caller gave.
 *
 * The create and build methods only build the popup; the caller shows it (usually with
 * [HintPopup.show]). The show, try and start methods show it at once on the current screen and
 * return it as well.
 */
object PopuWindowsHint {
    @JvmField
    val instance: PopuWindowsHint = this

    private const val PINK = 0xFFFF4D8D.toInt()
    private const val GREY = 0xFFEEEEEE.toInt()
    private const val TEXT = 0xFF222222.toInt()
    private const val TEXT_SUB = 0xFF666666.toInt()

    // ---------------------------------------------------------------- building blocks

    private class Button(val text: String, val primary: Boolean, val bold: Boolean = primary, val action: (() -> Unit)?)

    private class Card(
        val title: CharSequence? = null,
        val content: CharSequence? = null,
        val buttons: List<Button> = emptyList(),
        val imageUrl: String? = null,
        val bitmap: Bitmap? = null,
        val imageRes: Int = 0,
        val cancelable: Boolean = true,
        val onDismiss: (() -> Unit)? = null,
        val extra: View? = null,
        val closeIcon: Boolean = false,
    )

    private fun ok(context: Context): String = context.getString(android.R.string.ok)

    private fun cancel(context: Context): String = context.getString(android.R.string.cancel)

    private fun text(value: String?, isHtml: Boolean = false): CharSequence? {
        if (value.isNullOrEmpty()) return null
        return if (isHtml) Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY) else value
    }

    private fun activityOf(context: Context?): Activity? =
        (context as? Activity) ?: AppContextHolder.getCurrentActivity()

    private fun roundRect(color: Int, radiusDp: Float): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = DensityUtils.dp2px(radiusDp).toFloat()
    }

    /** The card's view; a button first runs [close], then its action. */
    private fun content(ctx: Context, card: Card, close: () -> Unit): View {
        val pad = DensityUtils.dp2px(20f)
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            background = roundRect(Color.WHITE, 16f)
        }
        if (card.closeIcon) {
            root.addView(TextView(ctx).apply {
                text = "\u2715"
                setTextColor(TEXT_SUB)
                textSize = 18f
                gravity = Gravity.END
                setOnClickListener { close() }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        if (!card.imageUrl.isNullOrEmpty() || card.bitmap != null || card.imageRes != 0) {
            val size = DensityUtils.dp2px(72f)
            val image = ImageView(ctx).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            when {
                card.bitmap != null -> image.setImageBitmap(card.bitmap)
                card.imageRes != 0 -> image.setImageResource(card.imageRes)
                else -> ImageLoader2.with(ctx).load(CacheKeyGlideUrl(card.imageUrl)).circleCrop().into(image)
            }
            root.addView(image, LinearLayout.LayoutParams(size, size).apply { bottomMargin = DensityUtils.dp2px(12f) })
        }
        card.title?.let {
            root.addView(TextView(ctx).apply {
                text = it
                setTextColor(TEXT)
                textSize = 17f
                setTypeface(typeface, Typeface.BOLD)
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = DensityUtils.dp2px(10f)
            })
        }
        card.content?.let {
            root.addView(TextView(ctx).apply {
                text = it
                setTextColor(TEXT_SUB)
                textSize = 15f
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        card.extra?.let {
            root.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = DensityUtils.dp2px(12f)
            })
        }
        if (card.buttons.isNotEmpty()) {
            val row = LinearLayout(ctx).apply {
                orientation = if (card.buttons.size > 2) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            }
            card.buttons.forEachIndexed { index, button ->
                val view = TextView(ctx).apply {
                    text = button.text
                    gravity = Gravity.CENTER
                    textSize = 15f
                    setTextColor(if (button.primary) Color.WHITE else TEXT)
                    if (button.bold) setTypeface(typeface, Typeface.BOLD)
                    background = roundRect(if (button.primary) PINK else GREY, 22f)
                    setOnClickListener {
                        close()
                        button.action?.invoke()
                    }
                }
                val params = if (row.orientation == LinearLayout.HORIZONTAL) {
                    LinearLayout.LayoutParams(0, DensityUtils.dp2px(44f), 1f).apply {
                        if (index > 0) marginStart = DensityUtils.dp2px(12f)
                    }
                } else {
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(44f)).apply {
                        if (index > 0) topMargin = DensityUtils.dp2px(10f)
                    }
                }
                row.addView(view, params)
            }
            root.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = DensityUtils.dp2px(20f)
            })
        }
        return root
    }

    private fun build(context: Context, card: Card): HintPopup {
        val ctx = activityOf(context) ?: context
        var popup: HintPopup? = null
        val root = content(ctx, card) { popup?.dismiss() }
        val width = DensityUtils.getScreenWidth(ctx) - DensityUtils.dp2px(60f)
        var dismissed = false
        popup = PopupFactory.create(ctx, width, ViewGroup.LayoutParams.WRAP_CONTENT)
            .preferredDirection(QMUINormalPopup.DIRECTION_CENTER_IN_SCREEN)
            .view(root)
            .dismissIfOutsideTouch(card.cancelable)
            .dimAmount(0.6f)
            .arrow(false)
            .animStyle(QMUINormalPopup.ANIM_GROW_FROM_CENTER)
            .onDismiss {
                if (!dismissed) {
                    dismissed = true
                    card.onDismiss?.invoke()
                }
            }
        return popup
    }

    /** The same card in a plain popup window, for the screens that keep it as a CustomPopupWindow. */
    private fun buildWindow(context: Context, card: Card): CustomPopupWindow {
        val ctx = activityOf(context) ?: context
        val window = CustomPopupWindow(ctx)
        window.contentView = content(ctx, card) { window.closeWindow() }
        window.width = DensityUtils.getScreenWidth(ctx) - DensityUtils.dp2px(60f)
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.isFocusable = card.cancelable
        window.isOutsideTouchable = card.cancelable
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setOnDismissListener { card.onDismiss?.invoke() }
        return window
    }

    /** Shows [popup] on the current screen and returns it. */
    private fun showNow(context: Context?, popup: HintPopup, tag: String): HintPopup {
        val activity = activityOf(context) ?: return popup
        popup.showOn(activity.window?.decorView, activity, tag)
        return popup
    }

    /** A message with up to two buttons: [okText] runs [onOk], [cancelText] runs [onCancel]. */
    private fun dialog(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        onOk: (() -> Unit)?,
        onCancel: (() -> Unit)?,
        cancelable: Boolean = true,
        onDismiss: (() -> Unit)? = null,
        isHtml: Boolean = false,
        imageUrl: String? = null,
        singleButton: Boolean = false,
    ): HintPopup {
        val buttons = ArrayList<Button>()
        if (!singleButton && (!cancelText.isNullOrEmpty() || onCancel != null)) {
            buttons.add(Button(if (cancelText.isNullOrEmpty()) cancel(context) else cancelText, false, action = onCancel))
        }
        buttons.add(Button(if (okText.isNullOrEmpty()) ok(context) else okText, true, action = onOk))
        return build(context, Card(text(title), text(content, isHtml), buttons, imageUrl = imageUrl, cancelable = cancelable, onDismiss = onDismiss))
    }

    // ---------------------------------------------------------------- confirm and hint popups

    fun showConfirmPopup(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        callback: () -> Unit = {},
        cancelable: Boolean = false,
        isHtml: Boolean = false,
        defaultHeight: Boolean = false,
        onOk: (() -> Unit)? = null,
        onDismissCallback: (() -> Unit)? = null,
        finishCallback: (() -> Unit)? = null,
    ): HintPopup {
        val popup = dialog(context, title, content, okText, null, { callback(); onOk?.invoke() }, null, cancelable,
            onDismiss = { onDismissCallback?.invoke(); finishCallback?.invoke() }, isHtml = isHtml)
        return showNow(context, popup, "showConfirmPopup")
    }

    fun showConfirmPopup(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        callback: () -> Unit = {},
        cancelable: Boolean = false,
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null,
    ): HintPopup {
        val popup = dialog(context, title, content, okText, cancelText, { callback(); onConfirm?.invoke() }, onCancel, cancelable)
        return showNow(context, popup, "showConfirmPopup")
    }

    fun createHintPopup(
        context: Context,
        title: String?,
        content: String?,
        onOk: () -> Unit,
    ): HintPopup = dialog(context, title, content, null, null, onOk, null)

    fun createHintPopup(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        onOk: () -> Unit,
    ): HintPopup = dialog(context, title, content, okText, null, onOk, null)

    fun createHintPopup(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        onOk: () -> Unit,
        isSingleChoise: Boolean = false,
    ): HintPopup = dialog(context, title, content, okText, cancelText, onOk, null, singleButton = isSingleChoise)

    /**
     * Two actions: the first button ([confirmText] or [finishUp], e.g. "Exit") runs the first, the
     * one that ends or cancels something (a call, a connection, a block); the second button keeps
     * things as they are.
     */
    fun createHintPopup(
        context: Context,
        content: String?,
        onCancel: () -> Unit = {},
        onOk: () -> Unit = {},
        isShowTitle: Boolean = false,
        isShowStop: Boolean = true,
        confirmText: String? = null,
        cancelText: String? = null,
        finishUp: String? = null,
        finishDown: String? = null,
    ): HintPopup = dialog(
        context, null, content, confirmText ?: finishUp, cancelText ?: finishDown,
        onCancel, if (isShowStop) onOk else null, cancelable = false, singleButton = !isShowStop
    )

    fun createHintPopup(
        activity: Context,
        message: String?,
        onDismiss: () -> Unit,
        onConfirm: () -> Unit,
        cancelable: Boolean,
    ): HintPopup = dialog(activity, null, message, null, null, onConfirm, null, cancelable, onDismiss = onDismiss)

    fun createHintPopup(
        activity: Context,
        titleConfirm: String?,
        confirmText: String?,
        okText: String?,
        cancelText: String?,
        onOkClick: () -> Unit,
        callback: Boolean,
        onCancelClick: () -> Unit,
    ): HintPopup = dialog(activity, titleConfirm, confirmText, okText, cancelText, onOkClick, onCancelClick, cancelable = callback)

    /** The under-age notice, as [showUnderageWarningPopup]: [okText] is its one button. */
    fun showHintPopup(context: Context, title: String?, okText: String?, onOk: () -> Unit): HintPopup =
        showUnderageWarningPopup(context, title, okText, onOk)

    fun showHintPopup(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        onOk: () -> Unit,
        cancelable: Boolean = false,
        showClose: Boolean = false,
        isHtml: Boolean = false,
        singleButton: Boolean = true,
        cancelText: String? = null,
        onDismiss: (() -> Unit)? = null,
    ): HintPopup = showNow(
        context,
        dialog(context, title, content, okText, cancelText, onOk, null, cancelable || showClose, onDismiss, isHtml, singleButton = singleButton),
        "showHintPopup"
    )

    fun showHintPopup(
        context: Context,
        content: String?,
        positvieListener: () -> Unit,
        negativeListener: () -> Unit,
        singleBtnOnly: Boolean = false,
        hideOneBtn: Boolean = false,
        hintTitle: String? = null,
    ): HintPopup = showNow(
        context,
        dialog(context, hintTitle, content, null, null, if (singleBtnOnly) negativeListener else positvieListener,
            if (singleBtnOnly || hideOneBtn) null else negativeListener, singleButton = singleBtnOnly || hideOneBtn),
        "showHintPopup"
    )

    /** Tells which intimacy level unlocks a couple feature, with a way to the gift panel. */
    fun showHintPopup(
        context: Context,
        onCancel: () -> Unit,
        onGift: () -> Unit,
        girl: Girl,
        conditionType: String?,
    ): HintPopup = showIntimacyCard(context, onCancel, onGift, girl, conditionType)

    fun showUnderageWarningPopup(context: Context, title: String?, okText: String?, onOk: () -> Unit): HintPopup {
        val content = "You must be at least 18 years old to use this app."
        return showNow(context, dialog(context, title, content, okText, null, onOk, null, cancelable = false), "showUnderageWarningPopup")
    }

    fun createUnder18Popup(context: Context, title: String?, okText: String?, onOk: () -> Unit): HintPopup {
        val content = "You must be at least 18 years old to use this app."
        return dialog(context, title, content, okText, null, onOk, null, cancelable = false)
    }

    fun createStockGiftsPopu(context: Context, title: String?, content: String?, okText: String?, onOk: () -> Unit): HintPopup =
        dialog(context, title, content, okText, null, onOk, null)

    fun createHintPop(context: Context, title: String?, content: String?, okText: String?, onOk: () -> Unit): HintPopup =
        dialog(context, title, content, okText, null, onOk, null)

    fun createHintPop(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        onOk: () -> Unit,
        cancelable: Boolean,
        onCancel: () -> Unit,
    ): HintPopup = dialog(context, title, content, okText, cancelText, onOk, onCancel, cancelable)

    fun createTipPop(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        onOk: () -> Unit,
        cancelable: Boolean,
        onCancel: () -> Unit,
    ): HintPopup = dialog(context, title, content, okText, cancelText, onOk, onCancel, cancelable)

    fun showTipPopup(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        onOk: () -> Unit,
        cancelable: Boolean,
        onCancel: () -> Unit = {},
    ): HintPopup = showNow(context, dialog(context, title, content, okText, cancelText, onOk, onCancel, cancelable), "showTipPopup")

    fun showAgeConfirmPopup(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        onOk: () -> Unit,
        cancelable: Boolean,
        onCancel: () -> Unit = {},
    ): HintPopup = showNow(context, dialog(context, title, content, okText, cancelText, onOk, onCancel, cancelable), "showAgeConfirmPopup")

    fun showSendMsgTipPopup(
        context: Context,
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        onOk: () -> Unit,
        cancelable: Boolean,
        onCancel: () -> Unit,
    ): HintPopup = showNow(context, dialog(context, title, content, okText, cancelText, onOk, onCancel, cancelable), "showSendMsgTipPopup")

    fun createHint(context: Context, title: String?, content: String?, okText: String?, onOk: () -> Unit): HintPopup =
        dialog(context, title, content, okText, null, onOk, null)

    fun createOneButtonHint(context: Context, title: String?, content: String?, okText: String?, onOk: () -> Unit): HintPopup =
        dialog(context, title, content, okText, null, onOk, null)

    fun createPopupWithAction(context: Context, title: String?, content: String?, okText: String?, onOk: () -> Unit): HintPopup =
        dialog(context, title, content, okText, null, onOk, null)

    fun createWhatsAppBuyPopup(context: Context, title: String?, content: String?, okText: String?, onBtnClicked: () -> Unit): HintPopup =
        dialog(context, title, content, okText, null, onBtnClicked, null, imageUrl = null)

    fun createTwoButtonHint(context: Context, title: String?, content: String?, okText: String?, cancelText: String?, onOk: () -> Unit): HintPopup =
        dialog(context, title, content, okText, cancelText, onOk, null)

    fun createPopu(context: Context, title: String?, content: String?, okText: String?, cancelText: String?, onOk: () -> Unit): HintPopup =
        dialog(context, title, content, okText, cancelText, onOk, null)

    fun createTwoButtonPopup(context: Context, title: String?, content: String?, okText: String?, cancelText: String?, onOk: () -> Unit): HintPopup =
        dialog(context, title, content, okText, cancelText, onOk, null)

    fun createConfirmPopu(
        context: Context,
        titleText: String? = null,
        contentText: String?,
        yesText: String? = null,
        noText: String? = null,
        yesCall: () -> Unit = {},
        outsideTouchable: Boolean = true,
        noCall: () -> Unit = {},
    ): HintPopup = dialog(context, titleText, contentText, yesText, noText ?: cancel(context), yesCall, noCall, outsideTouchable)

    fun showHint(context: Context, title: String?, content: String?, okText: String?, onOk: () -> Unit): HintPopup =
        showNow(context, dialog(context, title, content, okText, null, onOk, null), "showHint")

    /** Two actions: the first button runs [onLeft], the second [onRight]. */
    fun showHint(context: Context, content: String?, onLeft: () -> Unit, onRight: () -> Unit, cancelText: String? = null): HintPopup =
        showNow(context, dialog(context, null, content, cancelText, null, onRight, onLeft, singleButton = false), "showHint")

    fun createPopup(
        context: Context,
        content: String?,
        onLeft: () -> Unit,
        onRight: () -> Unit,
        dismissNow: Boolean = true,
        title: String? = null,
        confirmText: String? = null,
        cancelText: String? = null,
    ): HintPopup = dialog(context, title, content, confirmText, cancelText ?: cancel(context), onRight, onLeft, dismissNow)

    /** OK on the left runs [onLeft]; the right button ([rightText], Cancel by default) runs [onRight]. */
    fun showChoicePopup(context: Context, content: String?, onRight: () -> Unit, onLeft: () -> Unit, rightText: String? = null): HintPopup =
        showNow(context, build(context, Card(null, text(content), listOf(Button(ok(context), true, action = onLeft),
            Button(rightText ?: cancel(context), false, action = onRight)))), "showChoicePopup")

    fun showChoicePopup(context: Context, title: String?, content: String?, topText: String?, bottomText: String?, onTop: () -> Unit): HintPopup =
        showNow(context, dialog(context, title, content, topText, bottomText, onTop, null), "showChoicePopup")

    fun showBlockPopup(
        context: Context,
        content: String?,
        onCancel: () -> Unit,
        onConfirm: () -> Unit,
        cancelable: Boolean,
        confirmText: String? = null,
        cancelText: String? = null,
    ): HintPopup = showNow(context, dialog(context, null, content, confirmText, cancelText, onConfirm, onCancel, cancelable), "showBlockPopup")

    fun createCancelGiftPopu(
        context: Context,
        content: String?,
        onLeftClick: () -> Unit,
        onRightClick: () -> Unit,
        buttonCenter: Boolean = false,
        title: String? = null,
        right: String? = null,
        left: String? = null,
    ): HintPopup = dialog(context, title, content, right, left ?: cancel(context), onRightClick, onLeftClick)

    fun createAchievementPopu(
        context: Context,
        content: String?,
        onConfirmClick: () -> Unit,
        onCancelClick: () -> Unit,
        cancelable: Boolean,
        showCancel: Boolean,
        title: String?,
    ): HintPopup = dialog(context, title, content, null, null, onConfirmClick, onCancelClick.takeIf { showCancel }, cancelable)

    fun buildHintWindow(
        context: Context,
        title: String?,
        content: String?,
        leftText: String?,
        rightText: String?,
        leftListener: () -> Unit,
        rightListener: () -> Unit,
        leftBold: Boolean = false,
        rightBold: Boolean = true,
    ): HintPopup = build(
        context, Card(
            text(title), text(content),
            listOf(Button(leftText ?: cancel(context), false, leftBold, leftListener), Button(rightText ?: ok(context), true, rightBold, rightListener))
        )
    )

    fun createHintPopu(
        context: Context,
        title: String?,
        onOk: () -> Unit,
        onCancel: () -> Unit,
        showRevertReadingsButton: Boolean = false,
        isFreeCall: Boolean = false,
    ): HintPopup = dialog(context, null, title, null, null, onOk, onCancel)

    fun showHangUpConfirmPopup(
        context: Context,
        content: String?,
        callback1: () -> Unit,
        callback2: () -> Unit,
        isBan: Boolean,
        isZegoCall: Boolean,
        okTxt: String?,
        cancelTxt: String?,
    ): HintPopup = showNow(
        context,
        dialog(context, null, content, okTxt, if (isBan) null else cancelTxt, callback1, callback2.takeIf { !isBan }, cancelable = false, singleButton = isBan),
        "showHangUpConfirmPopup"
    )

    fun showCallFailedPopup(context: Context, content: String?, onOk: () -> Unit, onCancel: () -> Unit, showTitle: Boolean, showCancel: Boolean): HintPopup =
        showNow(context, dialog(context, null, content, null, null, onOk, onCancel.takeIf { showCancel }, singleButton = !showCancel), "showCallFailedPopup")

    fun showBusyPopup(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String?,
        negativeText: String?,
        onPositive: () -> Unit,
        dismissOnOutside: Boolean,
        onDismiss: (Boolean) -> Unit,
    ): HintPopup {
        var positive = false
        val popup = dialog(context, title, message, positiveText, negativeText, { positive = true; onPositive() }, null,
            dismissOnOutside, onDismiss = { Handler(Looper.getMainLooper()).post { onDismiss(positive) } })
        return showNow(context, popup, "showBusyPopup")
    }

    fun createLoginHintPop(context: Context, onLogin: () -> Unit): HintPopup =
        dialog(context, null, "Log in to keep your purchases safe on every device.", "Log in", cancel(context), onLogin, null)

    fun createGroupMutePopup(context: Context, isMute: Boolean, onConfirm: () -> Unit): HintPopup =
        dialog(context, null, if (isMute) "Turn on notifications for this group?" else "Mute notifications for this group?",
            null, cancel(context), onConfirm, null)

    fun createRemovedInfoPopup(anchor: View?, activity: Activity): HintPopup {
        val popup = dialog(activity, null, "This content was removed after a report.", null, null, null, null)
        if (anchor != null) popup.showOn(anchor, activity, "createRemovedInfoPopup")
        return popup
    }

    fun showCivilizedBehaviorReminder(activity: Activity, remindText: String?, countdown: Int) {
        val popup = dialog(activity, null, remindText, null, null, null, null, cancelable = countdown <= 0)
        showNow(activity, popup, "showCivilizedBehaviorReminder")
        if (countdown > 0) Handler(activity.mainLooper).postDelayed({ popup.dismiss() }, countdown * 1000L)
    }

    /** The config's new app: its name and message; OK opens its link. */
    fun showTransferAccountPopup(context: Context): HintPopup {
        val app = CommonConfig.getInstance().getConfigData()?.newAppInfo
        return showNow(context, dialog(context, app?.newAppName, app?.newAppWindowMsg, null, cancel(context), {
            app?.newAppUrl?.takeIf { it.isNotEmpty() }?.let {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }, null), "showTransferAccountPopup")
    }

    // ---------------------------------------------------------------- pictures and royal pass

    fun royalPassTipsPop(context: Context, bitmap: Bitmap, title: String?, okText: String?, onOk: () -> Unit, onClose: () -> Unit): HintPopup =
        build(context, Card(text(title), null, listOf(Button(okText ?: ok(context), true, action = onOk)), bitmap = bitmap,
            onDismiss = onClose, closeIcon = true))

    fun buildUnlockPassPopup(context: Context, onUnlock: () -> Unit): HintPopup =
        dialog(context, "Royal Pass", "Unlock the Royal Pass to claim every reward on the track.", "Unlock", cancel(context), onUnlock, null)

    fun showRoyalPassRewardsPop(context: Context, rewards: Any?): HintPopup =
        showNow(context, dialog(context, "Congratulations", "Your Royal Pass rewards have been claimed.", null, null, null, null),
            "showRoyalPassRewardsPop")

    fun createSevenDaysTaskStartPopup(context: Context, onStart: () -> Unit): HintPopup {
        val popup = dialog(context, "7-Day Tasks", "Finish a task every day for seven days to earn coins.", "Start", null, onStart, null)
        return showNow(context, popup, "createSevenDaysTaskStartPopup")
    }

    fun createCoinsCardPopup(context: Context, item: Any?, onUse: () -> Unit): HintPopup =
        dialog(context, "Coins card", "Use this card now?", null, cancel(context), onUse, null)

    fun showWinningNotificationPop(context: Context, data: Any): HintPopup =
        showNow(context, dialog(context, "Congratulations", "You won a prize in the lucky draw!", null, null, null, null),
            "showWinningNotificationPop")

    fun showSignInSuccessPopup(data: Any?, item: Any?): HintPopup? {
        val activity = AppContextHolder.getCurrentActivity() ?: return null
        return showNow(activity, dialog(activity, "Signed in", "Today's sign-in reward has been added to your account.", null, null, null, null),
            "showSignInSuccessPopup")
    }

    fun showRegressionPopup(context: Context, title: String?, desc: String?, coins: String?, okText: String?, onClaim: () -> Unit): HintPopup =
        dialog(context, title, listOfNotNull(desc, coins?.takeIf { it.isNotEmpty() }?.let { "+$it coins" }).joinToString("\n"),
            okText, null, onClaim, null)

    fun showRewardSuccess(context: Context, coins: String?): HintPopup =
        showNow(context, dialog(context, "Congratulations", "+$coins coins", null, null, null, null), "showRewardSuccess")

    fun showPopup(context: Context, title: String?, okText: String?, subTitle: String?, content: String?, imageRes: Int, onOk: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text(title), text(listOfNotNull(subTitle, content).joinToString(" ")),
            listOf(Button(okText ?: ok(context), true, action = onOk)), imageRes = imageRes)), "showPopup")

    fun createOutfitExplanationPopu(context: Context, id: Any?, type: Any?): HintPopup {
        val popup = dialog(context, "Outfit", "Wear this outfit to show it in chats, calls and live rooms.", null, null, null, null)
        return showNow(context, popup, "createOutfitExplanationPopu")
    }

    fun createMedalRulePopu(context: Context, badge: Any?): HintPopup {
        val popup = dialog(context, "Medal", "Medals are earned by reaching the goals shown on each badge.", null, null, null, null)
        return showNow(context, popup, "createMedalRulePopu")
    }

    fun showPkBadgeExplainPop(context: Context, anchor: View?): HintPopup {
        val popup = dialog(context, "PK badge", "The badge shows the highest PK rank reached this season.", null, null, null, null)
        anchor?.let { popup.showOn(it, activityOf(context), "showPkBadgeExplainPop") } ?: showNow(context, popup, "showPkBadgeExplainPop")
        return popup
    }

    fun showPkLevelExplainPop(context: Context, anchor: View?): HintPopup {
        val popup = dialog(context, "PK level", "PK points raise the PK level; each level has its own frame.", null, null, null, null)
        anchor?.let { popup.showOn(it, activityOf(context), "showPkLevelExplainPop") } ?: showNow(context, popup, "showPkLevelExplainPop")
        return popup
    }

    // ---------------------------------------------------------------- intimacy and gifts

    private fun levelOf(loveInfo: Girl.LoveInfo?): Int = loveInfo?.loveLevel ?: 0

    private fun showIntimacyCard(context: Context, onCancel: () -> Unit, onGift: () -> Unit, girl: Girl?, condition: String? = null): HintPopup {
        val level = levelOf(girl?.loveInfo)
        val content = "Your intimacy with ${girl?.nickname ?: "her"} is Lv.$level. Send gifts to raise it and unlock more couple features."
        return build(context, Card(text("Intimacy"), content,
            listOf(Button(cancel(context), false, action = onCancel), Button("Send gift", true, action = onGift)),
            imageUrl = girl?.avatar))
    }

    /**
     * The intimacy card of a live-room profile: the level with [girlInfo], and who it is shared with
     * ([nickname], [head]). [open] opens the couple page; [drump] sends a gift to raise the level,
     * offered only when the card is not the user's own ([deviceId] true means it is). The caller shows
     * the popup at its anchor.
     */
    fun showLovePopup(
        context: Context,
        open: () -> Unit,
        drump: () -> Unit,
        girlInfo: Girl,
        nickname: String = "",
        head: String = "",
        deviceId: Boolean = false,
    ): HintPopup {
        val level = levelOf(girlInfo.loveInfo)
        val with = nickname.ifEmpty { girlInfo.nickname ?: "her" }
        val buttons = mutableListOf(Button("Open", deviceId, action = open))
        if (!deviceId) buttons.add(Button("Send gift", true, action = drump))
        return build(context, Card(text("Intimacy Lv.$level"),
            "Your intimacy with $with is Lv.$level. Send gifts to raise it and unlock more couple features.",
            buttons, imageUrl = head.ifEmpty { girlInfo.avatar }))
    }

    fun createIntimacyPopup(context: Context, onCancel: () -> Unit, onGift: () -> Unit, girl: Girl?): HintPopup =
        showIntimacyCard(context, onCancel, onGift, girl)

    fun createIntimacyPop(context: Context, onCancel: () -> Unit, onGift: () -> Unit, girl: Girl?): HintPopup =
        showNow(context, showIntimacyCard(context, onCancel, onGift, girl), "createIntimacyPop")

    fun createIntimacyPopu(context: Context, onCancel: () -> Unit, onUpdate: (Girl) -> Unit, data: Girl? = null): HintPopup {
        val popup = build(context, Card(text("Intimacy"), "Send gifts to raise your intimacy level.",
            listOf(Button(cancel(context), false, action = onCancel), Button("Send gift", true, action = { data?.let(onUpdate) }))))
        return showNow(context, popup, "createIntimacyPopu")
    }

    fun showIntimacyPopup(context: Context, onCancel: () -> Unit, onGift: () -> Unit, girl: Girl?): HintPopup =
        showNow(context, showIntimacyCard(context, onCancel, onGift, girl), "showIntimacyPopup")

    fun createIntimacyUpgradePopup(context: Context, onCancel: () -> Unit, onGift: () -> Unit, girl: Girl?): HintPopup =
        showIntimacyCard(context, onCancel, onGift, girl)

    fun createIntimacyUpgradePop(context: Context, onCancel: () -> Unit, onGift: () -> Unit, girl: Girl?): HintPopup =
        showNow(context, showIntimacyCard(context, onCancel, onGift, girl), "createIntimacyUpgradePop")

    fun createIntimacyUpgradePopu(context: Context, onCancel: () -> Unit, onGift: () -> Unit, girl: Girl?, model: Any?): HintPopup =
        levelUpCard(context, onCancel, onGift)

    fun createIntimacyLevelUpgradePopu(context: Context, onCancel: () -> Unit, onGift: () -> Unit, model: Any? = null): HintPopup =
        levelUpCard(context, onCancel, onGift)

    fun createCoolPopu(context: Context, onCancel: () -> Unit, onOk: () -> Unit, girl: Girl? = null, model: Any? = null, data: Any? = null): HintPopup =
        levelUpCard(context, onCancel, onOk)

    private fun levelUpCard(context: Context, onCancel: () -> Unit, onOk: () -> Unit): HintPopup =
        build(context, Card(text("Intimacy level up!"), "Your intimacy has reached a new level and new privileges are unlocked.",
            listOf(Button(cancel(context), false, action = onCancel), Button(ok(context), true, action = onOk))))

    fun createIntimacyPrivilegePopup(context: Context, onCancel: () -> Unit, onOk: () -> Unit, girl: Girl?, privilegeType: Any?): HintPopup =
        showIntimacyCard(context, onCancel, onOk, girl)

    fun createIntimacyPrivilegeUpgradePopup(context: Context, onCancel: () -> Unit, onOk: () -> Unit, girl: Girl?, lovePrivilegeType: Any?): HintPopup =
        showNow(context, showIntimacyCard(context, onCancel, onOk, girl), "createIntimacyPrivilegeUpgradePopup")

    fun createCoupleSpaceLockedPopu(
        context: Context,
        onCancel: () -> Unit,
        onGift: () -> Unit,
        title: String? = null,
        girl: Girl? = null,
        content: String? = null,
        okText: String? = null,
        cancelText: String? = null,
        cancelable: Boolean = true,
    ): HintPopup {
        val popup = build(context, Card(text(title ?: "Couple space locked"),
            content ?: "Reach a higher intimacy level with ${girl?.nickname ?: "her"} to open your couple space.",
            listOf(Button(cancelText ?: cancel(context), false, action = onCancel), Button(okText ?: "Send gift", true, action = onGift)),
            imageUrl = girl?.avatar, cancelable = cancelable))
        return showNow(context, popup, "createCoupleSpaceLockedPopu")
    }

    fun createLockPopup(context: Context, minLoveLevel: Int, message: String?, onGift: () -> Unit, onClose: () -> Unit): HintPopup =
        build(context, Card(text("Lv.$minLoveLevel required"), text(message),
            listOf(Button(cancel(context), false, action = onClose), Button("Send gift", true, action = onGift)), cancelable = false))

    fun createGuardPopup(context: Context, guardStatus: String?, onGuard: () -> Unit, onGift: () -> Unit): HintPopup =
        build(context, Card(text("Guard"), if (guardStatus.isNullOrEmpty()) "Become her guardian to get exclusive privileges." else guardStatus,
            listOf(Button("Send gift", false, action = onGift), Button("Guard", true, action = onGuard))))

    fun showFansGuidePopup(context: Context, guardBean: Any?, onGuard: () -> Unit, onGift: () -> Unit, onDismiss: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text("Fans club"), "Guard her or send gifts to join her fans club.",
            listOf(Button("Send gift", false, action = onGift), Button("Guard", true, action = onGuard)), onDismiss = onDismiss)),
            "showFansGuidePopup")

    /** A couple gift needs the intimacy level it names; below it the level hint is shown and false returned. */
    fun checkCanSendCpGift(context: Context?, gift: GiftModel, loveInfo: Girl.LoveInfo?, anchor: View?, onGift: () -> Unit): Boolean {
        if (gift.minLoveLevel <= levelOf(loveInfo)) return true
        val ctx = context ?: return false
        val popup = dialog(ctx, "Lv.${gift.minLoveLevel} required",
            "Raise your intimacy to Lv.${gift.minLoveLevel} to send this couple gift.", "Send gift", cancel(ctx), onGift, null)
        showNow(ctx, popup, "checkCanSendCpGift")
        return false
    }

    fun tryShowGiftPop(context: Context?, gift: GiftModel, loveInfo: Girl.LoveInfo?, anchor: View?): Boolean {
        if (gift.minLoveLevel <= levelOf(loveInfo)) return true
        val ctx = context ?: return false
        showNow(ctx, dialog(ctx, "Lv.${gift.minLoveLevel} required",
            "Raise your intimacy to Lv.${gift.minLoveLevel} to send this gift.", null, null, null, null), "tryShowGiftPop")
        return false
    }

    fun createEditCpNicknamePopup(context: Context, outfitId: Any?, girl: Girl?, onChanged: () -> Unit): HintPopup =
        nicknameCard(context, girl, onChanged)

    fun createEditCpNicknamePop(context: Context, outfitId: Any?, girl: Girl?, onChanged: () -> Unit): HintPopup =
        showNow(context, nicknameCard(context, girl, onChanged), "createEditCpNicknamePop")

    private fun nicknameCard(context: Context, girl: Girl?, onChanged: () -> Unit): HintPopup {
        val input = EditText(context).apply {
            hint = "Couple nickname"
            filters = arrayOf(InputFilter.LengthFilter(12))
            setSingleLine()
        }
        return build(context, Card(text("Couple nickname"), text("Give ${girl?.nickname ?: "her"} a nickname only you two can see."),
            listOf(Button(cancel(context), false, action = null), Button(ok(context), true, action = {
                val nickname = input.text.toString()
                if (nickname.isNotBlank()) {
                    CommonConfig.getInstance().setCpNickname(nickname)
                    onChanged()
                }
            })), extra = input))
    }

    // ---------------------------------------------------------------- calls and unlocks

    private fun girlCard(context: Context, girl: Girl?, content: String, okText: String, onOk: () -> Unit, onCancel: (() -> Unit)?): HintPopup =
        build(context, Card(text(girl?.nickname), content,
            listOf(Button(cancel(context), false, action = onCancel), Button(okText, true, action = onOk)),
            imageUrl = girl?.avatarList?.firstOrNull()?.url ?: girl?.avatar))

    fun showMakeVideoCallPop(context: Context, girl: Girl?, onBuy: () -> Unit, onCall: () -> Unit): HintPopup =
        showNow(context, girlCard(context, girl, "Start a private video call now?", "Video call", onCall, onBuy), "showMakeVideoCallPop")

    fun showMakeVideoCallPopup(context: Context, girl: Girl?, onBuy: () -> Unit, onCall: () -> Unit): HintPopup =
        showMakeVideoCallPop(context, girl, onBuy, onCall)

    fun makeVideoCallPopup(context: Context, girl: Girl?, onCancel: () -> Unit, onCall: () -> Unit): HintPopup =
        showNow(context, girlCard(context, girl, "Start a private video call now?", "Video call", onCall, onCancel), "makeVideoCallPopup")

    fun showCallConfirmPopup(context: Context, avatarUrl: String?, onCall: () -> Unit): HintPopup =
        showNow(context, build(context, Card(null, "Start a private video call now?",
            listOf(Button(cancel(context), false, action = null), Button("Video call", true, action = onCall)), imageUrl = avatarUrl)),
            "showCallConfirmPopup")

    fun showLikeMatchPopup(context: Context, avatarUrl: String?, onCall: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text("It's a match!"), "You like each other. Say hi with a video call.",
            listOf(Button("Later", false, action = null), Button("Video call", true, action = onCall)), imageUrl = avatarUrl)),
            "showLikeMatchPopup")

    fun showVipHint(context: Context, avatarUrl: String?, onBuy: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text("VIP only"), "Become VIP to watch this and call her.",
            listOf(Button("Become VIP", true, action = onBuy)), imageUrl = avatarUrl)), "showVipHint")

    fun showUnlockPopu(context: Context, avatarUrl: String?, onUnlock: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text("Unlock"), "Call her to unlock her private content.",
            listOf(Button(cancel(context), false, action = null), Button("Video call", true, action = onUnlock)), imageUrl = avatarUrl)),
            "showUnlockPopu")

    fun showUnlockPopup(context: Context, avatarUrl: String?, name: String?, coins: Int, msgType: String?, onUnlock: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text(name), "Unlock this $msgType for $coins coins?",
            listOf(Button(cancel(context), false, action = null), Button("Unlock", true, action = onUnlock)), imageUrl = avatarUrl)),
            "showUnlockPopup")

    fun showCoinsPerUnlockPopup(
        activity: Context,
        icon_url: String?,
        name: String?,
        coins: Int,
        msgType: String?,
        next: () -> Unit,
        finish: () -> Unit,
    ): HintPopup = showNow(activity, build(activity, Card(text(name), "Unlock this $msgType for $coins coins?",
        listOf(Button(cancel(activity), false, action = finish), Button("Unlock", true, action = next)), imageUrl = icon_url)),
        "showCoinsPerUnlockPopup")

    fun showAvatarPopup(context: Context, url: String?, authorId: String?, nickname: String?, locale: String?, call: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text(nickname), text(locale),
            listOf(Button("Video call", true, action = call)), imageUrl = url)), "showAvatarPopup")

    fun showCheckPhotoPopup(context: Context, price: Any, source: String?, anchor: View?): HintPopup =
        showNow(context, dialog(context, null, "VIP members see every photo. VIP from $price.", "Become VIP", null, null, null), "showCheckPhotoPopup")

    fun showAddPhotoPopup(context: Context, source: String?, title: String?, iconRes: Int, okText: String?, coins: Int, onAdd: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text(title), "Send a photo and get $coins coins back when she views it.",
            listOf(Button(okText ?: ok(context), true, action = onAdd)), imageRes = iconRes)), "showAddPhotoPopup")

    fun showCallLimitPopup(context: Context, source: String?, limit: Any?, authorId: String?, onGift: () -> Unit, onVip: () -> Unit): HintPopup =
        callLimitCard(context, onGift, onVip, "showCallLimitPopup")

    fun showCallLimitPop(context: Context, source: String?, limit: Any?, authorId: String?, onGift: () -> Unit, onVip: () -> Unit): HintPopup =
        callLimitCard(context, onGift, onVip, "showCallLimitPop")

    fun showCallLimitPopIfNeeded(
        context: Context,
        source: String?,
        limit: Any?,
        authorId: String?,
        onGiftPopClick: () -> Unit,
        onVipPopClick: () -> Unit,
    ): Boolean {
        if (limit == null) return false
        callLimitCard(context, onGiftPopClick, onVipPopClick, "showCallLimitPopIfNeeded")
        return true
    }

    private fun callLimitCard(context: Context, onGift: () -> Unit, onVip: () -> Unit, tag: String): HintPopup =
        showNow(context, build(context, Card(text("Call limit"), "She only takes calls from VIPs or friends who sent a gift.",
            listOf(Button("Send gift", false, action = onGift), Button("Become VIP", true, action = onVip)))), tag)

    fun showCallRechargePopup(
        activity: Context,
        nickname: String?,
        avatarUrl: String?,
        priceStr: String?,
        priceTv: String?,
        onRecharge: () -> Unit,
        onDismiss: () -> Unit,
    ): HintPopup = showNow(activity, build(activity, Card(text(nickname), "Recharge to keep calling. ${priceStr ?: ""} ${priceTv ?: ""}".trim(),
        listOf(Button("Recharge", true, action = onRecharge)), imageUrl = avatarUrl, onDismiss = onDismiss)), "showCallRechargePopup")

    fun createDeductionCoinsTipsPopu(context: Context, surplusTimes: Long, coinsPerMin: String?, onSwitch: () -> Unit, onKeep: () -> Unit, onDismiss: () -> Unit): CustomPopupWindow {
        val popup = buildWindow(context, Card(text("Coins"), "This call costs $coinsPerMin coins per minute. Free time left: ${surplusTimes / 1000}s.",
            listOf(Button("Keep", false, action = onKeep), Button("Switch", true, action = onSwitch)), onDismiss = onDismiss))
        activityOf(context)?.let { popup.showAtLocation(it.window?.decorView, Gravity.CENTER, 0, 0, "createDeductionCoinsTipsPopu") }
        return popup
    }

    fun showConsumeAnimation(context: Context, coinsPerMin: String?, free: Boolean) {
        val activity = activityOf(context) ?: return
        val popup = build(activity, Card(null, if (free) "Free call" else "-$coinsPerMin coins / min"))
        showNow(activity, popup, "showConsumeAnimation")
        Handler(activity.mainLooper).postDelayed({ popup.dismiss() }, 1500L)
    }

    fun createFakeVideoNodePopup(context: Context, item: Any?, onRate: () -> Unit, onContinue: () -> Unit): CustomPopupWindow =
        buildWindow(context, Card(null, "Continue watching her video?",
            listOf(Button("Rate", false, action = onRate), Button("Continue", true, action = onContinue)), cancelable = false))

    fun showCallContinuePopup(
        context: Context,
        girlId: String?,
        videoCallType: String?,
        callId: String?,
        entrance: String?,
        locale: String?,
        logFunction: String?,
        closeCallback: () -> Unit,
        confirmCallback: () -> Unit,
        openContrastCallback: () -> Unit,
        reportTypeMap: Any?,
        anchor: View?,
        userType: String?,
    ): HintPopup {
        val popup = build(context, Card(text("Call ended"), "Would you like to call her again?",
            listOf(Button("Report", false, action = openContrastCallback), Button("Call again", true, action = confirmCallback)),
            onDismiss = closeCallback, closeIcon = true))
        return showNow(context, popup, "showCallContinuePopup")
    }

    fun showFreeMatchRatingPop(
        context: Context,
        avatar: String?,
        girlId: String?,
        videoCallType: String?,
        locale: String?,
        entryChannel: String?,
        callId: String?,
        forceShow: Boolean,
        ratings: Any?,
        onClose: (Boolean) -> Unit,
    ): HintPopup {
        var rated = false
        val popup = build(context, Card(text("Rate this call"), "How was your call?",
            listOf(Button("Not good", false, action = { rated = true }), Button("Great", true, action = { rated = true })),
            imageUrl = avatar, cancelable = !forceShow, onDismiss = { Handler(Looper.getMainLooper()).post { onClose(rated) } }))
        return showNow(context, popup, "showFreeMatchRatingPop")
    }

    fun startVideoCall(
        context: Context,
        girlId: String?,
        hideCancel: Boolean,
        sourceChannel: String?,
        videoCallType: String?,
        girl: Girl?,
        entrance: String?,
        logIfCharge: Any?,
        pageUrl: String?,
        tags: Any?,
        isFree: Boolean,
        started: Boolean,
        onCall: () -> Unit,
    ): HintPopup = showNow(context, build(context, Card(text(girl?.nickname), "Start a private video call now?",
        if (hideCancel) listOf(Button("Video call", true, action = onCall))
        else listOf(Button(cancel(context), false, action = null), Button("Video call", true, action = onCall)),
        imageUrl = girl?.avatarList?.firstOrNull()?.url ?: girl?.avatar)), "startVideoCall")

    fun showPermissionPopup(context: Context, onResult: (Boolean) -> Unit): HintPopup {
        var granted = false
        val popup = build(context, Card(text("Permissions"), "Video calls need the camera and microphone.",
            listOf(Button("Not now", false, action = null), Button("Allow", true, action = { granted = true })),
            onDismiss = { Handler(Looper.getMainLooper()).post { onResult(granted) } }))
        return showNow(context, popup, "showPermissionPopup")
    }

    fun showPermissionHint(context: Context, onAllow: (Boolean) -> Unit, onDeny: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text("Permissions"), "Video calls need the camera and microphone.",
            listOf(Button("Not now", false, action = onDeny), Button("Allow", true, action = { onAllow(true) })))), "showPermissionHint")

    // ---------------------------------------------------------------- menus

    private fun menu(context: Context, items: List<Pair<String, () -> Unit>>, tag: String): HintPopup =
        showNow(context, build(context, Card(null, null, items.map { Button(it.first, false, action = it.second) } +
            Button(cancel(context), true, action = null))), tag)

    fun showMorePopup(context: Context, anchor: View?, onSelect: (Int) -> Unit): HintPopup =
        menu(context, listOf("Report" to { onSelect(0) }, "Block" to { onSelect(1) }), "showMorePopup")

    fun showAnchoredMenu(context: Context, anchor: View?, onSelect: (Int) -> Unit): HintPopup =
        menu(context, listOf("Report" to { onSelect(0) }, "Block" to { onSelect(1) }), "showAnchoredMenu")

    fun showAuthorMenu(
        context: Context,
        authorId: String?,
        anchor: View?,
        authorType: Any?,
        scene: String?,
        locale: String?,
        source: String?,
        blocked: Boolean,
        liked: Boolean?,
        extra: String?,
        onReport: () -> Unit,
        onBlock: (Boolean) -> Unit,
    ): HintPopup = menu(context, listOf("Report" to onReport, (if (blocked) "Unblock" else "Block") to { onBlock(!blocked) }), "showAuthorMenu")

    fun showReportWithContent(
        context: Context,
        authorId: String?,
        count: Any?,
        authorType: Any?,
        page: String?,
        locale: String?,
        entrance: String?,
        blocked: Boolean,
        liked: Boolean?,
        extra: String?,
        onReport: () -> Unit,
        onBlock: (Boolean) -> Unit,
    ): HintPopup = menu(context, listOf("Report" to onReport, (if (blocked) "Unblock" else "Block") to { onBlock(!blocked) }), "showReportWithContent")

    fun showReportOrContinue(
        context: Context,
        authorId: String?,
        anchor: View?,
        type: Any?,
        pageUrl: String?,
        locale: String?,
        entrance: String?,
        callback: Any?,
        onContinue: () -> Unit,
    ): HintPopup = menu(context, listOf("Continue" to onContinue), "showReportOrContinue")

    /** One entry per game of [items] (its text); [onSelect] gets the one picked. */
    fun showGamePanPopup(context: Context, onSelect: (Any?) -> Unit, items: Any?): HintPopup =
        menu(context, (items as? List<*>).orEmpty().map { (it as? LiveMoreItemModel)?.text.orEmpty() to { onSelect(it) } }, "showGamePanPopup")

    // ---------------------------------------------------------------- payment

    private fun skuLine(sku: SkuModel?): String =
        if (sku == null) "" else listOfNotNull(sku.title.takeIf { it.isNotEmpty() }, sku.gpPrice).joinToString(" ")

    fun createPayFailPopup(
        context: Context,
        anchorId: String?,
        onConfirmClick: () -> Unit,
        onRetryClick: () -> Unit,
        onCloseClick: () -> Unit,
        onDismissCallback: () -> Unit,
        sku: SkuModel?,
        onNegativeClick: () -> Unit,
    ): CustomPopupWindow = buildWindow(context, Card(text("Payment not completed"),
        "You cancelled the payment or a network error occurred. ${skuLine(sku)}".trim(),
        listOf(Button("Contact us", false, action = onNegativeClick), Button("Try again", true, action = onRetryClick)),
        onDismiss = onDismissCallback, closeIcon = true))

    fun createFailPopup(
        context: Context,
        anchorId: String?,
        onConfirmClick: () -> Unit,
        onRetryClick: () -> Unit,
        onCloseClick: () -> Unit,
        onDismissCallback: () -> Unit,
        sku: SkuModel?,
    ): CustomPopupWindow = createPayFailPopup(context, anchorId, onConfirmClick, onRetryClick, onCloseClick, onDismissCallback, sku, onConfirmClick)

    fun showBuyFailedPop(
        context: Context,
        anchorId: String?,
        onConfirmClick: () -> Unit,
        onRetryClick: () -> Unit,
        onCloseClick: () -> Unit,
        onDismissCallback: () -> Unit,
        sku: SkuModel?,
        onNegativeClick: () -> Unit,
    ): CustomPopupWindow = createPayFailPopup(context, anchorId, onConfirmClick, onRetryClick, onCloseClick, onDismissCallback, sku, onNegativeClick)
        .also { window -> activityOf(context)?.let { window.showAtLocation(it.window?.decorView, Gravity.CENTER, 0, 0, "showBuyFailedPop") } }

    private fun successCard(context: Context, sku: SkuModel?, data: PurchaseDataModel?, onOk: () -> Unit, tag: String): HintPopup =
        showNow(context, dialog(context, "Purchase successful",
            listOfNotNull(data?.title, skuLine(sku).takeIf { it.isNotEmpty() }).joinToString("\n"), null, null, onOk, null), tag)

    fun showSuccessPopup(context: Context, tag: String, sku: SkuModel?, data: PurchaseDataModel?, onOk: () -> Unit): HintPopup =
        successCard(context, sku, data, onOk, tag)

    fun showBuySuccessPopup(context: Context, tag: String, sku: SkuModel?, data: PurchaseDataModel?, onOk: () -> Unit): HintPopup =
        successCard(context, sku, data, onOk, tag)

    fun showPurchaseSuccess(context: Context, tag: String, sku: SkuModel?, data: PurchaseDataModel?, onOk: () -> Unit): HintPopup =
        successCard(context, sku, data, onOk, tag)

    fun showPurchaseSuccessPopup(context: Context, tag: String, sku: SkuModel?, data: PurchaseDataModel?, onOk: () -> Unit): HintPopup =
        successCard(context, sku, data, onOk, tag)

    fun showPurchasePopup(context: Context, tag: String, sku: SkuModel?, data: PurchaseDataModel?, onOk: () -> Unit): HintPopup =
        successCard(context, sku, data, onOk, tag)

    fun showBuySuccessPop(context: Context, tag: String, sku: SkuModel?, data: PurchaseDataModel?, completeTaskListener: () -> Unit): HintPopup =
        successCard(context, sku, data, completeTaskListener, tag)

    fun createSubstepCoinsPop(context: Context, sku: SkuModel?): HintPopup =
        showNow(context, dialog(context, "Bonus coins", "The bonus coins of ${skuLine(sku)} are added day by day.",
            sku?.let { "Buy " + PayUtils.getPriceLabel(it) }, null, { sku?.let { PayUtils.startPay(it, PaymentMethods.paypal) } }, null),
            "createSubstepCoinsPop")

    /** Built, not shown: the caller shows it with its tag. */
    fun showContinuePayPop(context: Context, onContinue: () -> Unit, onLeave: () -> Unit): CustomPopupWindow =
        buildWindow(context, Card(null, "Your payment is not finished. Continue?",
            listOf(Button("Leave", false, action = onLeave), Button("Continue", true, action = onContinue))))

    /** One button a pay type of the account's payTypeMap: Google Play's billing, or a web pay page (PayPal, the
     * PayerMax wallet); [onSelect] gets its key. */
    private fun payTypes(onSelect: (String) -> Unit): List<Button> = CommonConfig.getInstance().payConfigMap().keys.mapNotNull { key ->
        when (key) {
            PaymentMethods.googlePay -> Button("Google Play", true, action = { onSelect(key) })
            PaymentMethods.paypal -> Button("PayPal", false, true, action = { onSelect(key) })
            PayActivity.PAYERMAX -> Button("Wallet", false, true, action = { onSelect(key) })
            else -> null
        }
    }

    /** Offers the pay types; [onSelect] gets the chosen type and the function that pays with it. */
    private fun payTypeCard(
        context: Context,
        sku: SkuModel?,
        onSelect: (String, () -> Unit) -> Unit,
        pay: () -> Unit,
        tag: String,
    ): HintPopup = showNow(context, build(context, Card(text("Choose payment"), text(skuLine(sku)),
        payTypes { onSelect(it, pay) })), tag)

    fun showPayTypePop(context: Context, sku: SkuModel?, onSelect: (String, ((Any?) -> Unit)?) -> Unit, onPay: () -> Unit, onDismiss: () -> Unit, anchor: View?): HintPopup =
        payTypeCard(context, sku, { type, pay -> onSelect(type) { pay() } }, onPay, "showPayTypePop").also { it.onDismiss { onDismiss() } }

    fun showPayMethodPopup(context: Context, sku: SkuModel?, onSelect: (String, ((Boolean) -> Unit)?) -> Unit, onPay: (Boolean) -> Unit, onDismiss: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text("Choose payment"), text(skuLine(sku)),
            payTypes { onSelect(it, onPay) }, onDismiss = onDismiss)), "showPayMethodPopup")

    /** [onSelect] gets the chosen pay type and the callback that hears whether its payment went through. */
    fun showThirdPayPopup(context: Context, sku: SkuModel?, onSelect: (String, ((Boolean) -> Unit)?) -> Unit, onPay: (Boolean) -> Unit, onDismiss: () -> Unit): HintPopup =
        showNow(context, build(context, Card(text("Choose payment"), text(skuLine(sku)),
            payTypes { onSelect(it, onPay) }, onDismiss = onDismiss)), "showThirdPayPopup")

    fun showPaySelectPop(
        activity: Context,
        sku: SkuModel?,
        onTypeSelected: (String, (Any?) -> Unit) -> Unit,
        onPrimary: () -> Unit,
        onSecondary: () -> Unit,
        targetView: View?,
    ): HintPopup = showNow(activity, build(activity, Card(text("Choose payment"), text(skuLine(sku)),
        payTypes { type -> onTypeSelected(type) { onPrimary() } })), "showPaySelectPop")

    /** [onBuy] buys the chosen product; [onRecommended] switches to the guide's recommended one. */
    fun showGuidePop(context: Context, guideData: Any?, onBuy: () -> Unit, onRecommended: () -> Unit): HintPopup =
        showNow(context, dialog(context, null, "Get more coins with the recommended pack.", "Recommended", "Buy", onRecommended, onBuy), "showGuidePop")

    fun showCoinsRecommendationPop(context: Context, guideData: Any?, onBuy: () -> Unit, onDismiss: () -> Unit): HintPopup =
        showNow(context, dialog(context, null, "Get more coins with the recommended pack.", null, null, onBuy, null, onDismiss = onDismiss),
            "showCoinsRecommendationPop")

    fun showWhatsAppAccountPopup(
        url: String?,
        coins: Int,
        context: Context?,
        quickPay: Boolean,
        quickPayPrice: Any?,
        onBuyClick: () -> Unit,
        toUsClick: () -> Unit,
    ): HintPopup? {
        val ctx = context ?: return null
        return showNow(ctx, build(ctx, Card(text("WhatsApp"), "Get her WhatsApp for $coins coins.",
            listOf(Button("Contact us", false, action = toUsClick), Button("Get it", true, action = onBuyClick)), imageUrl = url)),
            "showWhatsAppAccountPopup")
    }

    fun showWhatsAppUnlockPopup(
        activity: Context,
        tag: String,
        avatar: String?,
        context: Context?,
        coins: Int,
        quickPay: Boolean,
        quickPayPrice: Any?,
        onUnlock: () -> Unit,
        onQuickPay: () -> Unit,
        onContact: () -> Unit,
        onDismiss: () -> Unit,
        onShow: () -> Unit,
    ): HintPopup {
        val buttons = ArrayList<Button>()
        buttons.add(Button("Contact us", false, action = onContact))
        if (quickPay) buttons.add(Button("Quick pay $quickPayPrice", false, action = onQuickPay))
        buttons.add(Button("Unlock for $coins coins", true, action = onUnlock))
        val popup = build(activity, Card(text("WhatsApp"), "Unlock her WhatsApp number.", buttons, imageUrl = avatar, onDismiss = onDismiss))
        showNow(activity, popup, tag)
        onShow()
        return popup
    }

    // ---------------------------------------------------------------- date picker and pay status

    /** Picks a birthday; [onPicked] gets the year, the month (1 to 12) and the day. */
    fun showDatePicker(activity: Activity, onPicked: (Int, Int, Int) -> Unit) {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -18)
        val dialog = DatePickerDialog(activity, { _, year, month, day -> onPicked(year, month + 1, day) },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dialog.datePicker.maxDate = calendar.timeInMillis
        dialog.show()
    }

    /**
     * Pay result view: hides the progress, writes the state into [hintText] and [countText], and
     * hands [view] to [handler] with the current state.
     */
    @Suppress("UNCHECKED_CAST")
    fun showPayStatus(
        hintRef: Ref.ObjectRef<*>,
        handler: Function2<*, *, *>,
        stateRef: Ref.ObjectRef<*>,
        hintText: TextView,
        progressBar: ProgressBar,
        countText: TextView,
        container: View?,
        view: TextView,
    ): Any {
        progressBar.visibility = View.GONE
        (hintRef.element as? CharSequence)?.let { hintText.text = it }
        countText.text = view.text
        container?.visibility = View.VISIBLE
        return (handler as Function2<Any?, Any?, Any?>).invoke(view, stateRef.element) ?: Unit
    }
}
