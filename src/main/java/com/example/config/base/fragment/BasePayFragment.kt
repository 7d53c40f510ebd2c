/*
 * Shows the purchase and report popups for fragments that extend this base, on top of the host
 * activity's window. showBuyVipAndCoins either opens the VIP screen or builds a coin popup, dims
 * the window behind it, and restores the window when the popup is dismissed. openBuyCountDown
 * picks one of two countdown popups depending on the account's SKU model. showNotEnough builds a
 * "not enough" prompt and increments a per-feature counter on the shared account each time it is
 * shown. showReportPopu lists the report reasons from the account config as radio buttons, sends
 * the chosen one, then closes the host activity.
 */
package com.example.config.base.fragment

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.ViewCompat
import app.analytics.UserSession
import app.constants.EntryChannelKeys
import app.constants.MedalLevels
import app.constants.VipPrivilegeKeys
import app.network.ApiProvider
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.PopupButtonClickListener
import com.example.config.model.ConfigData
import com.example.config.singleClick
import com.example.config.runOnMainThread
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.view.BuyCountDownPopNewTwo
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.CenteredImageSpan
import com.hwangjr.rxbus.RxBus
import me.jessyan.autosize.utils.AutoSizeUtils
import org.jetbrains.anko.runOnUiThread
import com.zyyoona7.popup.EasyPopup

/**
 * Base class for pager fragments that need purchase prompts; subclasses react to a completed
 * purchase by overriding clickEnough.
 */
@StabilityInferred(parameters = 0)
abstract class BasePayFragment: BaseViewPagerFragment() {
    /**
     * The BUY_TYPE values are matched against the buyType argument of showNotEnough to choose
     * which account counter goes up; 6 and 0 have no counter there.
     */
    val BUY_TYPE_VIDEOCALL = 1
    val BUY_TYPE_WHATSAPP = 2
    val BUY_TYPE_CHAT = 3
    val BUY_TYPE_UNLOCK_AU = 4
    val BUY_TYPE_BOOST = 5
    val BUY_TYPE_RECOMMEND_VIP = 6
    var BUY_TYPE_OTHER: Int = 0
        private set

    /**
     * Holds the coin popup only while it is open: the dismiss listener set in showBuyVipAndCoins
     * sets it back to null.
     */
    var buyEasyCoinPopup: BuyEasyPopupNew? = null
    /**
     * Each countdown variant keeps its own reference so openBuyCountDown can skip building a
     * second copy while one is still showing.
     */
    private var countDownPopPop: BuyCountdownPopup? = null
    private var countDownPopPopTwo: BuyCountDownPopNewTwo? = null

    fun showBuyVipAndCoins(
        type: Int,
        index: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        chatId: Int,
        isShowGirlBlurIcons: Boolean = false,
        locale: String = "",
        functionType: String? = EntryChannelKeys.other,
        privilegeType: String = VipPrivilegeKeys.emptyString,
        vipTabType: String? = MedalLevels.emptyString,
        title: String = "",
        previousPage: String = UserSession.defaultPage
    ) {
        // Nothing is built or shown once the host activity is finishing or destroyed, because the
        // popups anchor to its window.
        if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
            // Type 0 opens the full VIP screen instead of a popup, passing the tab, privilege and
            // reason as extras.
            if (type == 0) {
                // The page names are recorded before the new activity starts, with the caller's
                // previous page as the second page and the current page as the first.
                SensorLogReporter.setSecondPageName(previousPage)
                SensorLogReporter.setFirstPageName(UserSession.currentPage())
                val intent = Intent(activity, AddVipActivity::class.java)
                intent.putExtra("PARAMS_ARG", vipTabType)
                intent.putExtra("PARAMS_ARG2", privilegeType)
                intent.putExtra("PARAMS_ARG1", buyReason)
                startActivity(intent)
            } else {
                // Any other type builds the coin popup and stores it, so a later dismiss can clear
                // it and restore the window.
                buyEasyCoinPopup = ViewUtils.buildBuyEasy(
                    requireActivity(), PAGE, type, index, buyType,
                    object : ViewUtils.ClickCallBack {
                        // The callback's own type parameter hides the outer type; clickEnough runs
                        // only when the popup reports 0.
                        override fun enoughClick(type: Int) {
                            if (type == 0) {
                                clickEnough()
                            }
                        }
                    },
                    object : ViewUtils.PopDismissListener {
                        // The field is cleared first and resetWindow then undoes the darkWindow
                        // applied before the popup was shown.
                        override fun onDismiss() {
                            buyEasyCoinPopup = null
                            resetWindow()
                        }
                    },
                    object : BillingRepository.BuyCallBack {},
                    btnStr, notEnoughStr, notEnoughBtStr, buyReason,
                    author_id, girlIconUrl, checkBoxStr, buyLabelStr, chatId,
                    isShowGirlBlurIcons, functionType = functionType, author_country = locale
                )
            }
            // The activity is checked again here before its window is used for the anchor.
            try {
                if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
                    val activityLifeCycle = activity
                    if (activityLifeCycle != null && !activityLifeCycle.isFinishing && !activityLifeCycle.isDestroyed) {
                        // The window is dimmed only for the popup path, so reset and dim stay
                        // paired by the same type != 0 test.
                        if (type != 0) darkWindow()
                        buyEasyCoinPopup?.showAtAnchorView(activityLifeCycle.window.decorView, 4, 0, 0, 0)
                    }
                }
            } catch (e: Throwable) {
                // If showing throws, the dimming applied just above is undone so the screen is not
                // left dark.
                if (type != 0) resetWindow()
            }
        }
    }

    private var buyEasyVipPopup: BuyEasyVipPopup? = null

    // The VIP popup is not used: its accessors are no-ops.
    fun getBuyEasyVipPopup(): BuyEasyVipPopup? {
        return null
    }

    fun setBuyEasyVipPopup(popup: BuyEasyVipPopup?) {
    }

    /**
     * Does nothing unless the account has a SKU model and the fragment is attached to an activity.
     */
    fun openBuyCountDown() {
        if (CommonConfig.AccountManager.getInstance().skuModel != null && activity != null) {
            // A non-null newSpecialBean selects the newer countdown popup; otherwise the older one
            // is used.
            if (CommonConfig.AccountManager.getInstance().skuModel!!.newSpecialBean != null) {
                // A new popup is built only when none exists or the previous one is no longer
                // showing, which keeps repeated calls from stacking copies.
                if (countDownPopPopTwo == null || !countDownPopPopTwo!!.isShowing
                ) {
                    countDownPopPopTwo = ViewUtils.buildBuyCountDownNew(
                        requireActivity(),
                        CommonConfig.AccountManager.getInstance().skuModel!!,
                        "count_down_pop",
                        "-1",
                        onClick = {
                        })
                    // Builders may return null, so showing is guarded; the popup is anchored to
                    // the activity's decor view.
                    if (countDownPopPopTwo != null) {
                        countDownPopPopTwo!!.showAtAnchorView(
                            requireActivity().window.decorView,
                            0,
                            0, 0, 0
                        )
                    }
                }
            } else if (countDownPopPop == null || !countDownPopPop!!.isShowing
            ) {
                // The older variant takes an empty dismiss listener and click callback, so
                // dismissing it leaves countDownPopPop set, and the isShowing test above lets it
                // be rebuilt.
                countDownPopPop = ViewUtils.buildBuyCountDown(requireActivity(),
                    CommonConfig.AccountManager.getInstance().skuModel!!,
                    "count_down_pop", "-1", object : ViewUtils.PopDismissListener {
                        override fun onDismiss() {
                        }
                    },
                    onClickCallback = { }
                )
                if (countDownPopPop != null) {
                    countDownPopPop!!.showAtAnchorView(
                        requireActivity().window.decorView,
                        0,
                        0, 0, 0
                    )
                }
            }
        }
    }

    /**
     * Hook run when the coin popup's enough callback fires with type 0; empty by default.
     */
    open fun clickEnough() {}

        /**
         * Builds and shows the "not enough" prompt on the UI thread. type picks the tip and title
         * text, btnType picks which buy button is visible, and buyType picks which account counter
         * is incremented after showing.
         */
        fun showNotEnough(buyType: Int, type: Int, popBtnClick: PopupButtonClickListener, btnType: Int) {
        if (context == null) {
            ToastUtils.showToast("Congratulations for your purchase success!")
            return
        }
        // The popup is created inside runOnUiThread, so callers may invoke this from a background
        // thread.
        context?.let {
            it.runOnUiThread {
                // Popup width is the screen width minus 60dp, so the dialog keeps a 30dp margin on
                // each side; for example a 1080px screen where 60dp converts to 180px gives a
                // 900px popup.
                var matchPopu: EasyPopup? = EasyPopup.create()
                    .setContentView(
                        context,
                        R.layout.popu_buy_tip,
                        SystemUtil.screenWidth(context!!) - AutoSizeUtils.dp2px(
                            context,
                            60f
                        ), ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    .setFocusAndOutsideEnable(false)
                    .apply()
                val tip: TextView? = matchPopu?.findViewById<AppCompatTextView>(R.id.tip)
                val title: TextView? = matchPopu?.findViewById<AppCompatTextView>(R.id.title)
                val buyCoin: LinearLayout? = matchPopu?.findViewById(R.id.buy_coin)
                val buyVIP: LinearLayout? = matchPopu?.findViewById(R.id.buy_vip)
                // The coin icon is sized to a 15sp square so it lines up with the tip text it is
                // placed in.
                val coinsDrawable = resources.getDrawable(
                    R.drawable.coins,
                    null
                )
                coinsDrawable.setBounds(
                    0, 0,
                    AutoSizeUtils.sp2px(
                        AppManager.appContext,
                        15f
                    ), AutoSizeUtils.sp2px(AppManager.appContext, 15f)
                )
                val span = CenteredImageSpan(coinsDrawable, ImageSpan.ALIGN_BASELINE)
                // Types 4, 3 and 6 use fixed strings, type 2 formats the VIP balance into the tip,
                // and every other value formats the coin balance and places the coin icon inside
                // it.
                when (type) {
                    4 -> {
                        tip?.text = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
                        title?.text = resources.getString(R.string.coin_adn_vip_desc_tv6)
                    }

                    3 -> {
                        tip?.text = resources.getString(R.string.popu_buy_tip_tv9)
                        title?.text = resources.getString(R.string.popu_buy_tip_tv10)
                    }

                    6 -> {
                        tip?.text = resources.getString(R.string.fragment_recommend_tv1)
                        title?.text = resources.getString(R.string.coin_adn_vip_desc_tv6)
                    }

                    2 -> {
                        tip?.text = String.format(
                            resources.getString(R.string.popu_buy_tip_tv7),
                            CommonConfig.AccountManager.getInstance().vipBalance.toString()
                        )
                        title?.text = resources.getString(R.string.popu_buy_tip_tv8)
                    }

                    else -> {
                        val ss1 = SpannableString(
                            String.format(
                                resources.getString(R.string.popu_buy_tip_tv11),
                                CommonConfig.AccountManager.getInstance().coins.toString()
                            )
                        )
                        // Coin icon placed at a fixed offset from the end of the formatted text
                        ss1.setSpan(span, ss1.length - 56, ss1.length - 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // A SpannableString is assigned so the image span is kept; a plain string
                        // would drop the icon.
                        tip?.text = ss1
                        title?.text = resources.getString(R.string.coin_adn_vip_desc_tv4)
                    }
                }

                // btnType 2 shows only the coin button and 1 only the VIP button, each with a 45dp
                // height and 35dp side padding; any other value leaves both buttons as the layout
                // defines them.
                when (btnType) {
                    2 -> {
                        buyVIP?.visibility = View.GONE
                        buyCoin?.visibility = View.VISIBLE
                        buyCoin?.layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                AutoSizeUtils.dp2px(AppManager.appContext, 45f)
                            )
                        buyCoin?.setPadding(
                            AutoSizeUtils.dp2px(AppManager.appContext, 35f),
                            0,
                            AutoSizeUtils.dp2px(AppManager.appContext, 35f),
                            0
                        )
                    }

                    1 -> {
                        buyCoin?.visibility = View.GONE
                        buyVIP?.visibility = View.VISIBLE
                        buyVIP?.layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, AutoSizeUtils.dp2px(
                                    AppManager.appContext,
                                    45f
                                )
                            )
                        buyVIP?.setPadding(
                            AutoSizeUtils.dp2px(AppManager.appContext, 35f),
                            0,
                            AutoSizeUtils.dp2px(AppManager.appContext, 35f),
                            0
                        )
                    }
                }
                // Close only dismisses; it calls no listener method.
                matchPopu?.findViewById<View>(R.id.close)?.singleClick { view: View ->
                    matchPopu?.dismiss()
                }
                // The VIP row and its image and text children each get the same handler, so a tap
                // on any part dismisses the popup and calls onBuyVipClick once.
                buyVIP?.singleClick { view: View ->
                    matchPopu?.dismiss()
                    popBtnClick.onBuyVipClick()
                }
                matchPopu?.findViewById<View>(R.id.buy_vip_img)?.singleClick { view: View ->
                    matchPopu?.dismiss()
                    popBtnClick.onBuyVipClick()
                }
                matchPopu?.findViewById<View>(R.id.buy_vip_tv)?.singleClick { view: View ->
                    matchPopu?.dismiss()
                    popBtnClick.onBuyVipClick()
                }
                // The coin row and its image and text children likewise dismiss the popup and call
                // onBuyCoinClick.
                buyCoin?.singleClick { view: View ->
                    matchPopu?.dismiss()
                    popBtnClick.onBuyCoinClick()
                }
                matchPopu!!.findViewById<View>(R.id.buy_coin_img).singleClick { view: View ->
                    matchPopu?.dismiss()
                    popBtnClick.onBuyCoinClick()
                }
                matchPopu!!.findViewById<View>(R.id.buy_coin_tv).singleClick { view: View ->
                    matchPopu?.dismiss()
                    popBtnClick.onBuyCoinClick()
                }
                // The popup is centered on the fragment's root view.
                matchPopu?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
                // The counter is incremented when the prompt is shown, not when a button is
                // tapped, so each display counts once for its feature.
                if (buyType == BUY_TYPE_VIDEOCALL) {
                    val account = CommonConfig.AccountManager.getInstance()
                    ++account.videoCallCount
                } else if (buyType == BUY_TYPE_WHATSAPP) {
                    val account = CommonConfig.AccountManager.getInstance()
                    ++account.whatsAppCount
                } else if (buyType == BUY_TYPE_CHAT) {
                    val account = CommonConfig.AccountManager.getInstance()
                    ++account.chatCount
                } else if (buyType == BUY_TYPE_UNLOCK_AU) {
                    val account = CommonConfig.AccountManager.getInstance()
                    ++account.unlockAuCount
                } else if (buyType == BUY_TYPE_BOOST) {
                    val account = CommonConfig.AccountManager.getInstance()
                    ++account.boostCount
                }
            }
        }
    }

        /**
         * Builds a full-screen report popup from the reason map in the account config and sends
         * the report when the user confirms.
         */
        fun showReportPopu(authorId: String, location: View) {
        if (context == null) {
            ToastUtils.showToast("error")
            return
        }
        // The whole popup is built inside runOnMainThread so that view creation happens on the
        // main thread.
        runOnMainThread {
            val reportPopup = EasyPopup.create()
                .setContentView(context, R.layout.popu_report, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setFocusAndOutsideEnable(false)
                .apply()
            // Set from the tag of the checked radio button when report is tapped; the send step
            // below checks that it is not empty.
            var reason = ""
            this@BasePayFragment.context?.let {
                // With no config data or an empty reason map, the group keeps whatever children
                // the layout already has and no buttons are added.
                val configData: ConfigData = CommonConfig.AccountManager.getInstance().configData
                    ?: return@let
                val reportTypeMap = configData.reportTypeMap
                if (reportTypeMap.isNullOrEmpty()) return@let
                // Buttons get ids 1, 2, 3 and so on in map order, so each id is unique inside the
                // group and checkedRadioButtonId can be mapped back to a button.
                var i = 1
                // The group is emptied first so only buttons for the current map entries are
                // shown.
                reportPopup?.findViewById<RadioGroup>(R.id.group)?.removeAllViews()
                for ((key, value) in reportTypeMap) {
                    val rb = RadioButton(it)
                    val lp = RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT
                    )
                    lp.topMargin = DensityUtils.dp2px(20f)
                    rb.id = i
                    rb.setButtonDrawable(it.getDrawable(R.drawable.popup_report_rb_select))
                    // The map key goes into the tag and is what gets sent as the reason, while the
                    // map value is only the visible label.
                    rb.tag = key
                    rb.layoutParams = lp
                    rb.text = value.toString()
                    // -0x1 is the ARGB value 0xFFFFFFFF, so the label is opaque white.
                    rb.setTextColor(-0x1)
                    rb.textDirection = TextView.TEXT_DIRECTION_LTR
                    // The layout is right-to-left while the text stays left-to-right, which puts
                    // the radio indicator at the opposite end from the default.
                    ViewCompat.setLayoutDirection(rb, ViewCompat.LAYOUT_DIRECTION_RTL)
                    reportPopup?.findViewById<RadioGroup>(R.id.group)?.addView(rb)
                    i++
                }
            }
            val edit: EditText? = reportPopup?.findViewById(R.id.edit_msg)
            reportPopup?.findViewById<View>(R.id.close)?.singleClick { view: View? -> reportPopup?.dismiss() }
            reportPopup?.findViewById<View>(R.id.report)?.singleClick l@{ view: View? ->
                if (authorId == "-1") {
                    ToastUtils.showToast("Wrong author information")
                    return@l
                }

                val group = reportPopup?.findViewById<RadioGroup>(R.id.group)
                group?.let {
                    // Only the button matching the checked id is looked up; if nothing is checked,
                    // no tag is read and reason is left unchanged.
                    val checkedId: Int = it.checkedRadioButtonId
                    val rb = reportPopup?.findViewById<RadioGroup>(R.id.group)?.findViewById<RadioButton>(
                        checkedId
                    )
                    rb?.tag?.let { tag -> reason = tag.toString() }
                }
                // Blocks sending until a reason has been picked.
                if (reason.length == 0) {
                    ToastUtils.showToast("Please select a reason")
                    return@l
                }
                // The free-text message may be null when the edit field is missing; the last two
                // arguments are passed as empty strings.
                ApiProvider.reportAuthor(
                    authorId,
                    reason,
                    edit?.text?.toString(),
                    "",
                    ""
                )
                // Posts the reported author id on the REPORT_AUTHOR bus topic so that any
                // subscribers can react.
                RxBus.get().post("REPORT_AUTHOR", authorId)
                reportPopup?.dismiss()
                // After reporting, the popup is dismissed and the host activity is closed, so the
                // user leaves the reported author's screen.
                activity?.finish()
            }
            // The popup is centered on the view the caller passes in.
            reportPopup?.showAtLocation(location, Gravity.CENTER, 0, 0)
        }
    }
}
