/*
 * Hosts the purchase prompts that pay-related screens share: a VIP-and-coins prompt, a countdown
 * offer, a coins-ran-out dialog and a not-enough prompt. Each entry point first checks that the
 * activity is still alive and keeps at most one live instance per popup field. Each field is
 * cleared by that popup's own dismiss callback, so a later call can build a fresh one. Subclasses
 * override PAGE and clickEnough, and the shared popup builders in ViewUtils do the rest.
 * Persistent counters in CommonConfig are bumped every time the not-enough prompt runs past its
 * liveness check.
 */
package com.example.config.base

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AppContextHolder
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.singleClick
import com.example.config.view.BuyCountDownPopNewTwo
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.CenteredImageSpan
import com.example.config.view.CoinFinishPop
import com.zyyoona7.popup.EasyPopup
import me.jessyan.autosize.utils.AutoSizeUtils
import app.constants.EntryChannelKeys
import app.constants.VipPrivilegeKeys
import app.analytics.UserSession

open class BasePayActivity:BaseActivity() {

    /**
     * Buy-type codes that showNotEnough compares against its Int buyType argument to choose which
     * tip counter to bump; any other value bumps none.
     */
    val BUY_TYPE_VIDEOCALL : Int = 1
    val BUY_TYPE_WHATSAPP : Int = 2
    val BUY_TYPE_CHAT : Int = 3
    val BUY_TYPE_UNLOCK_AU : Int = 4
    val BUY_TYPE_BOOST : Int = 5

    /**
     * Page name that every popup built here receives; subclasses override it so the popups know
     * which screen opened them.
     */
    open var PAGE = "base"
    /**
     * Passed as-is into ViewUtils.showBuyVipAndCoin; showNotEnough does not read it, because its
     * own Int parameter of the same name shadows this field.
     */
    var buyType : String = ""

    /**
     * Hook that runs when the VIP-and-coins popup reports an enough-click with type 0; empty
     * unless a subclass overrides it.
     */
    open fun clickEnough(){

    }
    /**
     * 普通买会员和金币弹窗
     */
    var buyPopup : BuyEasyPopupNew? = null
    /**
     * Type 0 opens AddVipActivity full-screen, passing privilegeType and buyReason as extras. Any
     * other type builds a popup through ViewUtils and stores it in buyPopup. Nothing happens once
     * the activity is finishing or destroyed.
     */
    fun showBuyVipAndCoins(type: Int, index: Int, btnStr: String, notEnoughStr: String, notEnoughBtStr: String, buyReason: String, author_id: String, girlIconUrl: String, checkBoxStr: String, buyLabelStr: String, chatId: Int, listener: PopupWindow.OnDismissListener,author_country:String="",functionType: String= EntryChannelKeys.other,privilegeType: String= VipPrivilegeKeys.emptyString) {
        if (!isFinishing && !isDestroyed) {
            if(type==0){
                // Sets the analytics page names before the VIP screen opens, so it is recorded as
                // coming from the current page.
                SensorLogReporter.setSecondPageName(UserSession.currentPage())
                SensorLogReporter.setFirstPageName(UserSession.addVipPage())
                val intent = Intent(this, AddVipActivity::class.java)
                intent.putExtra("PARAMS_ARG2",privilegeType)
                intent.putExtra("PARAMS_ARG1",buyReason)
                startActivity(intent)
            }else{
                // The popup gets two callbacks: an enough-click callback, which forwards only type
                // 0 to clickEnough, and a dismiss callback, which clears buyPopup, tells the
                // caller and restores the window.
                buyPopup = ViewUtils.showBuyVipAndCoin(this, PAGE, type, index,buyType, object : ViewUtils.ClickCallBack{
                    override fun enoughClick(type: Int) {
                        if(type==0){
                            clickEnough()
                        }
                    }
                }                ,object : ViewUtils.PopDismissListener{
                    override fun onDismiss() {
                        // Clearing the field first means the next call starts from a fresh popup
                        // rather than the dismissed one.
                        buyPopup = null
                        listener.onDismiss()
                        resetWindow()
                    }
                }, object : ViewUtils.PayCallBack {}, btnStr, notEnoughStr,notEnoughBtStr, buyReason, author_id, girlIconUrl, checkBoxStr, buyLabelStr,chatId=chatId)
            }
            // Showing on a window that is going away can throw, so the call is guarded and a
            // failed show undoes the darkening.
            try {
                if (!isFinishing && !isDestroyed) {

                    if (supportFragmentManager != null && !isFinishing && !isDestroyed) {
                        // Only the popup path darkens the window, matching the resetWindow calls
                        // in the dismiss callback and in the catch below.
                        if (type != 0) {
                            darkWindow()
                        }
                        // Anchored to the decor view, so the popup's placement is relative to the
                        // whole window rather than to any child view.
                        buyPopup?.showAtAnchorView(window.decorView, 4, 0, 0, 0)
                    }
                }
            } catch (e: Throwable) {
                if (type != 0) resetWindow()
            }
        }
    }



    var countDownPopPop2: BuyCountdownPopup? = null

    var countDownPopPopTwo : BuyCountDownPopNewTwo?=null
    fun openBuyCountDown(){
        openBuyCountDown2()
    }
    /**
     * Shows the countdown offer on whichever activity AppContextHolder reports as current, which
     * need not be this one. It does nothing when CommonConfig has no SKU model or no current
     * activity is available.
     */
    fun openBuyCountDown2(dismissListener: PopupWindow.OnDismissListener?=null,functionType:String=EntryChannelKeys.other,previousPage:String=UserSession.currentPage()){
        val globalConfig = CommonConfig.getInstance()
        if(globalConfig.getSkuModel()!=null){
            AppContextHolder.getCurrentAppCompatActivity()?.let { activity ->
                val mEntry = globalConfig.getSkuModel()!!
                // A non-null newSpecialBean chooses BuyCountDownPopNewTwo; otherwise the older
                // BuyCountdownPopup is used. Each kind has its own field.
                if(mEntry.newSpecialBean!=null){
                    // A new popup is built only when none exists or the stored one is no longer
                    // showing, so repeated calls while it is visible change nothing.
                    if(countDownPopPopTwo==null || (countDownPopPopTwo?.isShowing() == false)){
                        // Only this branch records the page names for analytics; the older popup
                        // branch leaves them as they were.
                        SensorLogReporter.setSecondPageName(previousPage)
                        SensorLogReporter.setFirstPageName(UserSession.getCountDownPage())
                        countDownPopPopTwo = ViewUtils.showCountDown(activity, globalConfig.getSkuModel()!!, "count_down_pop", "-1", object : ViewUtils.PayCallBack {}, dismissListener = dismissListener, functionType = functionType)
                        try {
                            countDownPopPopTwo?.showAtAnchorView(
                                    activity.window.decorView,
                                    0,
                                    0, 0, 0
                            )
                        } catch (e: Exception) {
                            // A failed show is only printed; the field still holds the popup, and
                            // because it is not showing, the next call will replace it.
                            e.printStackTrace()
                        }
                    }
                }else{
                    if (countDownPopPop2 == null || (countDownPopPop2?.isShowing() == false)) {
                        countDownPopPop2 = ViewUtils.showCountDownPop(activity, globalConfig.getSkuModel()!!, "count_down_pop", "-1", object : ViewUtils.PayCallBack {}, dismissListener, functionType = functionType) {
                        }
                        try {
                            countDownPopPop2?.showAtAnchorView(
                                    activity.window.decorView,
                                    0,
                                    0, 0, 0
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private var buyEasyVipPopup: BuyEasyVipPopup? = null

    private var coinFinishPop2: CoinFinishPop? = null


    fun openCoinFinishPop(dismissListener: ViewUtils.PopDismissListener?=null){
        openCoinFinishPop2(dismissListener)
    }
    /**
     * Shows the coins-ran-out dialog through the fragment manager under the tag "CoinFinishPop".
     */
    fun openCoinFinishPop2(dismissListener: ViewUtils.PopDismissListener?=null){
        // One coins-ran-out popup at a time, and only on a screen still alive.
        if (coinFinishPop2 != null || isFinishing || isDestroyed) return
        coinFinishPop2 = CoinFinishPop(this, PAGE, "", object : BillingRepository.BuyCallBack {}, PopupWindow.OnDismissListener {
            // Clearing the field on dismiss lifts the guard above, so a later call can show the
            // dialog again before the caller's listener runs.
            coinFinishPop2 = null
            dismissListener?.onDismiss()
        })
        coinFinishPop2?.show(supportFragmentManager, "CoinFinishPop")
    }


    fun getBuyEasyVipPopup(): BuyEasyVipPopup? {
        return null
    }

    fun setBuyEasyVipPopup(mBuyEasyVipPopup: BuyEasyVipPopup?) {
    }



    fun getCoinFinishPop2(): CoinFinishPop? {
        return null
    }

    fun setCoinFinishPop2(mCoinFinishPop2: CoinFinishPop?) {
    }

    /**
     * Builds and shows the not-enough prompt on the UI thread. type picks the texts, btnShowType
     * picks which buy button shows, and isShowCoinNum toggles the balance row. The Int buyType
     * chooses which tip counter to bump afterwards.
     */
    fun showNotEnough(buyType: Int, locationView: View, type: Int, popBtnClick: PopupButtonClickListener, btnShowType: Int, isShowCoinNum: Boolean, listener: PopupWindow.OnDismissListener?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                var p: EasyPopup? = null
                // The popup is 60dp narrower than the screen and wraps its content vertically.
                // Focus and outside touches are disabled, so only its own buttons close it.
                p = EasyPopup.create()
                        .setContentView(
                                this@BasePayActivity, R.layout.popu_buy_tip,
                                SystemUtil.getScreenWidth(this@BasePayActivity) - AutoSizeUtils.dp2px(this@BasePayActivity, 60f),
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                        .setFocusAndOutsideEnable(false)
                        .apply()

                val tip: AppCompatTextView? = p?.findViewById(R.id.tip)
                val title: AppCompatTextView? = p?.findViewById(R.id.title)

                val buyCoin: LinearLayout? = p?.findViewById(R.id.buy_coin)
                val buyVip: LinearLayout? = p?.findViewById(R.id.buy_vip)

                val coinLayout: LinearLayout? = p?.findViewById(R.id.coin_layout)
                val coinIcon: ImageView? = p?.findViewById(R.id.coin_icon)
                val coinNum: TextView? = p?.findViewById(R.id.coin_num)

                val metaDrawable = resources.getDrawable(R.drawable.coins, null)
                val appContext = AppContextHolder.appContext
                // Sizes the coin icon to 15sp square so it sits inside the line of tip text it is
                // embedded in.
                metaDrawable.setBounds(
                        0,
                        0,
                        AutoSizeUtils.sp2px(appContext, 15f),
                        AutoSizeUtils.sp2px(appContext, 15f)
                )
                val span = CenteredImageSpan(metaDrawable, 1)

                // Types 2, 3 and 4 use fixed resource texts; type 2 also formats the tip value
                // into its message. Every other type formats the coin price and embeds the coin
                // icon.
                when (type) {
                    2 -> {
                        tip?.setText(String.format(resources.getString(R.string.popu_buy_tip_tv7),CommonConfig.getInstance().getTipValue().toString()))
                        title?.setText(resources.getString(R.string.popu_buy_tip_tv8))
                    }
                    3 -> {
                        tip?.setText(resources.getString(R.string.popu_buy_tip_tv9))
                        title?.setText(resources.getString(R.string.popu_buy_tip_tv10))
                    }
                    4 -> {
                        tip?.setText(resources.getString(R.string.popu_buy_tip_tv5))
                        title?.setText(resources.getString(R.string.popu_buy_tip_tv6))
                    }
                    else -> {
                        val info = String.format(
                                resources.getString(R.string.popu_buy_tip_tv11),
                                CommonConfig.getInstance().getTipCoinPrice().toString()
                        )
                        val ssb = SpannableString(info)
                        // The icon replaces the five characters that begin 56 from the end of the
                        // formatted text. For a 100-character message, that span runs from index
                        // 44 to 49. The text must be at least 56 characters long, or setSpan
                        // throws.
                        ssb.setSpan(span, ssb.length - 56, ssb.length - 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        tip?.setText(ssb)
                        title?.setText(resources.getString(R.string.popu_buy_tip_tv4))
                    }
                }

                //还需要之后展示的 按钮的样式
                when (btnShowType) {
                    // 1 shows only the VIP button, 2 shows only the coin button, each resized to
                    // 45dp high with 35dp side padding. Any other value keeps the layout's own
                    // visibility and size.
                    1 -> {
                        buyCoin?.setVisibility(View.GONE)
                        buyVip?.setVisibility(View.VISIBLE)
                        buyVip?.setLayoutParams(
                                LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        AutoSizeUtils.dp2px(appContext, 45f)
                                )
                        )

                        buyVip?.setPadding(
                                AutoSizeUtils.dp2px(appContext, 35f),
                                0,
                                AutoSizeUtils.dp2px(appContext, 35f),
                                0
                        )


                    }
                    2 -> {
                        buyVip?.setVisibility(View.GONE)
                        buyCoin?.setVisibility(View.VISIBLE)


                        buyCoin?.setLayoutParams(
                                LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        AutoSizeUtils.dp2px(appContext, 45f)
                                )
                        )

                        buyCoin?.setPadding(
                                AutoSizeUtils.dp2px(appContext, 35f),
                                0,
                                AutoSizeUtils.dp2px(appContext, 35f),
                                0
                        )
                    }
                    else -> {
                    }
                }

                //是否展示  coin 剩余数量

                if(isShowCoinNum){
                    coinLayout?.setVisibility(View.VISIBLE)
                    coinIcon?.setVisibility(View.VISIBLE)
                    coinNum?.setVisibility(View.VISIBLE)
                    // Reads the balance from CommonConfig at build time; the figure does not
                    // update while the popup is open.
                    coinNum?.setText("coins: ${CommonConfig.getInstance().getCoins()}")
                }else{
                    coinLayout?.setVisibility(View.GONE)
                    coinIcon?.setVisibility(View.GONE)
                    coinNum?.setVisibility(View.GONE)
                }


                // Each buy action is bound to its container, icon and label, so a tap anywhere on
                // the button works. Every handler dismisses the popup before calling the listener.
                p?.findViewById<View>(R.id.close)?.singleClick(block = { p?.dismiss() })
                p?.findViewById<View>(R.id.buy_vip)?.singleClick(block = {
                    p?.dismiss()
                    popBtnClick.onBuyVipClick()
                })
                p?.findViewById<View>(R.id.buy_vip_img)?.singleClick(block = {
                    p?.dismiss()
                    popBtnClick.onBuyVipClick()
                })
                p?.findViewById<View>(R.id.buy_vip_tv)?.singleClick(block = {
                    p?.dismiss()
                    popBtnClick.onBuyVipClick()
                })
                p?.findViewById<View>(R.id.buy_coin)?.singleClick(block = {
                    p?.dismiss()
                    popBtnClick.onBuyCoinClick()
                })
                p?.findViewById<View>(R.id.buy_coin_img)?.singleClick(block = {
                    p?.dismiss()
                    popBtnClick.onBuyCoinClick()
                })
                p?.findViewById<View>(R.id.buy_coin_tv)?.singleClick(block = {
                    p?.dismiss()
                    popBtnClick.onBuyCoinClick()
                })

                // Fires for every dismissal, whether from close, a buy button or the activity.
                p?.setOnDismissListener {
                    listener?.onDismiss()
                }

                try {
                    // This return leaves run(), so a finishing activity neither shows the prompt
                    // nor bumps a counter.
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    // Any exception from showing is swallowed, and the counter below is still
                    // bumped.
                    p?.showAtLocation(locationView, Gravity.CENTER, 0, 0)
                } catch (e: Throwable) {

                }


                // increase the counter kept for this buy type
                if(buyType==BUY_TYPE_VIDEOCALL){
                    // Reads the stored count and writes it back plus one; for example, a stored 2
                    // becomes 3.
                    CommonConfig.getInstance().setVideoCallTipCount( CommonConfig.getInstance().getVideoCallTipCount()+1)
                    CommonConfig.getInstance().getVideoCallTipCount()
                }else if(buyType==BUY_TYPE_WHATSAPP){
                    CommonConfig.getInstance().setWhatsappTipCount( CommonConfig.getInstance().getWhatsappTipCount()+1)
                    CommonConfig.getInstance().getWhatsappTipCount()
                }else if(buyType==BUY_TYPE_CHAT){
                    CommonConfig.getInstance().setChatTipCount( CommonConfig.getInstance().getChatTipCount()+1)
                    CommonConfig.getInstance().getChatTipCount()
                }else if(buyType==BUY_TYPE_UNLOCK_AU){
                    CommonConfig.getInstance().setUnlockAuTipCount( CommonConfig.getInstance().getUnlockAuTipCount()+1)
                    CommonConfig.getInstance().getUnlockAuTipCount()
                }else if(buyType==BUY_TYPE_BOOST){
                    CommonConfig.getInstance().setBoostTipCount( CommonConfig.getInstance().getBoostTipCount()+1)
                    CommonConfig.getInstance().getBoostTipCount()
                }

            }
        })
    }
}
