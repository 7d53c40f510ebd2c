/*
 * Shows a full-screen purchase popup built on BasePopup, whose internal window is swapped for a
 * CustomPopupWindow by reflection before apply, so the close icon and the back key share one close
 * path. A single AddFragment, hosted in a ViewPager2, carries the purchase flow.
 * onPopupWindowViewCreated shows either the built-in buy layout, when canBuy(buyType) holds, or a
 * second button that forwards to the fragment. Each overridden show method hands the anchor view
 * to the fragment and then logs the show. Dismissal removes the pager fragments, counts closes in
 * MMKV and, once the count reaches maxPopupCount, requests chat products; their observer resets
 * the count.
 */
package com.example.config.view

import app.analytics.LogKeys
import app.analytics.WalletTypes
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.example.coin.ui.add.AddFragment
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.BillingRepository
import com.example.config.CacheKeyGlideUrl
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.ViewUtils
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatProducts
import com.example.config.model.SkuModel
import com.example.config.singleClick
import constants.CodeStatus
import app.constants.PrefKeys
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import network.ApiLocator
import org.json.JSONException
import org.json.JSONObject
import com.zyyoona7.popup.BasePopup
import popupwindow.CustomPopupWindow

/**
 * The init block at the end of the class copies the constructor arguments into the private fields.
 * Build instances through create, which also installs the custom window and calls apply.
 */
class BuyEasyPopupNew(
    msgType: String,
    mContext: FragmentActivity,
    pageUrl: String,
    buyType: String,
    btnClickListener: ViewUtils.ClickCallBack,
    dismissListener: PopupWindow.OnDismissListener,
    buyCallback: BillingRepository.BuyCallBack,
    buyBtnStr: String,
    buyReason: String,
    author_id: String,
    girlUrl: String,
    pageIndex: Int,
    functionType: String,
    call_type: String,
    author_country: String,
    price: Double,
    animType: String,
    animEnabled: Boolean,
) :
    BasePopup<BuyEasyPopupNew>() {
    private var msgType: String
    private var activity: FragmentActivity
    private var pageUrl: String
    private var buyType: String
    private var clickCallBack: ViewUtils.ClickCallBack?
    private var dismissListener: PopupWindow.OnDismissListener?
    private var buyCallback: BillingRepository.BuyCallBack
    private var buyBtnStr: String
    private var buyReason: String
    /**
     * Backing list for the pager adapter: its size is the item count and its entries are returned
     * as they are by createFragment. bindViews adds only addFragment, so the pager has one page.
     */
    val fragments = ArrayList<Fragment>()
    private var pager: ViewPager2? = null
    private var buyLayout: LinearLayout? = null
    private var closeIcon: ImageView? = null
    private var buyButton: TextView? = null
    private var buyButtonNew: TextView? = null
    private var whatsappIcon: ImageView? = null
    private var girlIcon: ImageView? = null
    private var buyButtonLayout: LinearLayout? = null
    private var authorId: String
    private var girlUrl: String
    private var addFragment: AddFragment? = null
    private var pageIndex: Int
    private var functionType: String
    private var callType: String
    private var authorCountry: String
    private var price: Double
    private var animType: String
    private var animEnabled: Boolean


    /**
     * Assigned in init and attached to the CustomPopupWindow in bindViews, where it routes the
     * back key to onCloseClicked.
     */
    private val backCallback: CustomPopupWindow.BackCallback

    private fun onCloseClicked() {
        closeAndNotify()
    }

    /**
     * Any exception from the cast or from closeWindow is ignored, so enoughClick(1) still reaches
     * the caller; the buy button in onPopupWindowViewCreated sends 0 instead.
     */
    private fun closeAndNotify() {
        try {
            (this.popupWindow as CustomPopupWindow).closeWindow()
        } catch (e: Exception) {
        }
        clickCallBack?.enoughClick(1)
    }

    /**
     * FragmentStateAdapter tags its fragments "f" plus the item id, which by default equals the
     * position, so with one page this removes tag f0 from the activity's fragment manager. The
     * commit runs synchronously and is allowed after state is saved, so the removal finishes
     * during dismissal. With no adapter the size is 0 and an empty transaction is committed.
     */
    private fun removeFragments() {
        val fragmentManager = activity.supportFragmentManager
        val beginTransaction = fragmentManager.beginTransaction()
        val adapter = pager?.adapter
        val size = adapter?.itemCount ?: 0
        for (i in 0 until size) {
            val findFragmentByTag = fragmentManager.findFragmentByTag("f$i")
            if (findFragmentByTag != null) {
                beginTransaction.remove(findFragmentByTag)
            }
        }
        beginTransaction.commitNowAllowingStateLoss()
    }

    /**
     * Stamps the last popup time and a page record prefixed with "B-" (pageUrl "chat" gives
     * "B-chat"), then reports a POP_UP_BUY task. The call type is written under two keys. The last
     * message type is stored inside the try, so a JSONException from an earlier put skips both
     * that store and the report.
     */
    private fun logShow() {
        CommonConfig.getInstance().setLastPopupTime(System.currentTimeMillis())
        CommonConfig.getInstance().setPageRecord("B-$pageUrl")
        val json = JSONObject()
        try {
            json.put("source_channel", buyReason)
            json.put("page_url", pageUrl)
            json.put("author_id_str", authorId)
            json.put("page_url_parameter", "author_id=$authorId")
            json.put("msg", msgType)
            json.put(LogKeys.walletTypeKey, WalletTypes.getCoins())
            json.put(LogKeys.functionTypeKey,functionType)
            json.put(LogKeys.callTypeKey,callType)
            json.put(LogKeys.callTypeKeyAlt, callType)
            json.put(LogKeys.sourcePageKey, SensorLogReporter.getFirstPageName())
            json.put(LogKeys.secondPageKey, SensorLogReporter.getSecondPageName())
            //记录消息来自什么消息类型
            CommonConfig.getInstance().setLastMsgType(msgType)
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.POP_UP_BUY, json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AppLogger.error("BuyEasyPopupNew", "showLog")
    }

    companion object {
        /**
         *  msgType 弹窗类型
            buyType 购买类型
            btnClickListener 按钮点击回调
            dismissListener 关闭窗口回调
            girlUrl 头像，为空的时候隐藏view
            pageUrl 页面来源 for log
         */
        fun create(
           msgType: String,
           mContext: FragmentActivity,
           pageUrl: String,
           buyType: String,
           btnClickListener: ViewUtils.ClickCallBack,
           dismissListener: PopupWindow.OnDismissListener,
           buyCallback: BillingRepository.BuyCallBack,
           buyBtnStr: String,
           buyReason: String,
           author_id: String,
           girlUrl: String,
           pageIndex: Int,
           functionType: String,
           call_type: String,
           author_country: String,
           price: Double,
            animType: String,
            animEnabled: Boolean
        ): BuyEasyPopupNew {
            val popup = BuyEasyPopupNew(
                msgType,
                mContext,
                pageUrl,
                buyType,
                btnClickListener,
                dismissListener,
                buyCallback,
                buyBtnStr,
                buyReason,
                author_id,
                girlUrl,
                pageIndex,
                functionType,
                call_type,
                author_country,
                price,
                animType,
                animEnabled
            )
            // 通过反射把父类的弹窗实例替换为CustomPopupWindow
            val field = BasePopup::class.java.getDeclaredField("mPopupWindow")
            // mPopupWindow is private in BasePopup, so access is forced open before the field is
            // overwritten on this instance.
            field.isAccessible = true
            // bindViews casts popupWindow to CustomPopupWindow without a catch. This replacement
            // must therefore happen before apply.
            field[popup] = CustomPopupWindow(mContext)
            popup.apply()
            return popup
        }
    }

    /**
     * The content fills the parent in both directions. The window takes no focus, accepts outside
     * touches and dims what lies behind to 40 percent black.
     */
    override fun initAttributes() {
        setContentView(
            com.example.config.R.layout.buy_coin_vip_pop_new,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setFocusable(false)
            .setOutsideTouchable(true)
            .setBackgroundDimEnable(true).setDimValue(0.4f)
            .setDimColor(Color.BLACK)
    }

    override fun initViews(contentView: View, popup: BuyEasyPopupNew) {
        this.bindViews(contentView, popup)
    }

    override fun onPopupWindowDismiss() {
        // Pager fragments are removed before the base handling runs; refresh also comes through
        // here.
        removeFragments()
        super.onPopupWindowDismiss()
    }

    override fun onPopupWindowViewCreated(view: View) {
        // The branch below reads views that bindViews assigned, and every access to them is
        // null-safe.
        super.onPopupWindowViewCreated(view)
        // canBuy(buyType) is read once here to choose the layout. True shows the built-in buy
        // layout. Any other result shows either the button row that forwards to AddFragment or
        // nothing.
        when (val canBuyStatus =
            CommonConfig.getInstance().canBuy(buyType)) {
            true -> {
                buyButtonLayout?.visibility = View.GONE
                buyLayout?.visibility = View.VISIBLE
                buyButton?.singleClick {
                    // canBuy is checked again at tap time, so if it has turned false since the
                    // popup opened, the tap neither notifies nor dismisses.
                    if (CommonConfig.getInstance().canBuy(buyType)) {
                        clickCallBack?.enoughClick(0)
                        dismiss()
                    }
                }
                buyLayout?.singleClick {

                }
                // A non-blank buyBtnStr wins. Otherwise the label follows buyType, and a type
                // outside the four listed keeps the layout's own text.
                if (!buyBtnStr.isNullOrBlank()) {
                    buyButton?.text = buyBtnStr
                } else {
                    when (buyType) {
                        "coinsPerVideoCall" -> buyButton?.text =
                            AppContextHolder.appContext.getString(com.example.config.R.string.buy_coin_vip_pop_new_tv8)

                        "coinsPerUnLock" -> buyButton?.text =
                            AppContextHolder.appContext.getString(com.example.config.R.string.buy_coin_vip_pop_new_tv7)

                        "coinsPerChat" -> buyButton?.text =
                            AppContextHolder.appContext.getString(com.example.config.R.string.buy_coin_vip_pop_new_tv9)

                        "coinsPerHistory" -> buyButton?.text =
                            AppContextHolder.appContext.getString(com.example.config.R.string.buy_coin_vip_pop_new_tv10)
                    }
                }
            }

            else -> {
                // 判断房间类型是否是老付费用户类型，不是才显示
                buyLayout?.visibility = View.GONE
                // A null roomStatusData or a null oldPaidUser makes this false, so the button row
                // shows only when the flag is explicitly false.
                val notOldPaidUser =
                    CommonConfig.getInstance().roomStatusData?.oldPaidUser == false
                if (notOldPaidUser) {
                    buyButtonLayout?.visibility = View.VISIBLE
                    if (buyType == "coinsPerWhatsapp") {
                        whatsappIcon?.visibility = View.VISIBLE
                    }
                    if (!buyBtnStr.isNullOrBlank()) {
                        buyButtonNew?.text = buyBtnStr
                    } else {
                        when (buyType) {
                            "coinsPerVideoCall" -> buyButtonNew?.text =
                                AppContextHolder.appContext.getString(com.example.config.R.string.buy_coin_vip_pop_new_tv8)

                            "coinsPerUnLock" -> buyButtonNew?.text =
                                AppContextHolder.appContext.getString(com.example.config.R.string.buy_coin_vip_pop_new_tv7)

                            "coinsPerChat" -> buyButtonNew?.text =
                                AppContextHolder.appContext.getString(com.example.config.R.string.buy_coin_vip_pop_new_tv9)

                            "coinsPerHistory" -> buyButtonNew?.text =
                                AppContextHolder.appContext.getString(com.example.config.R.string.buy_coin_vip_pop_new_tv10)
                        }
                    }
                } else {
                    buyButtonLayout?.visibility = View.GONE
                    buyButtonNew?.visibility = View.GONE
                }
            }
        }
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        // Each show override first gives the fragment the view the popup is shown against, then
        // shows, then logs, so the stamped popup time follows the base show call.
        addFragment?.showView = anchor
        super.showAsDropDown(anchor, xoff, yoff)
        logShow()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        addFragment?.showView = parent
        super.showAtLocation(parent, gravity, x, y)
        logShow()
    }

    override fun showAtAnchorView(anchor: View, verticalGravity: Int, horizontalGravity: Int, xoff: Int, yoff: Int) {
        addFragment?.showView = anchor
        super.showAtAnchorView(anchor, verticalGravity, horizontalGravity, xoff, yoff)
        logShow()
    }


    protected fun bindViews(contentView: View, popup: BuyEasyPopupNew) {
        // Views are looked up from the base class's contentView rather than the parameter, using
        // hard casts, so the layout must contain each id with a matching view type.
        pager = this.contentView.findViewById<View>(com.example.config.R.id.pop_viewpager) as ViewPager2
        buyButton = this.contentView.findViewById<View>(com.example.config.R.id.buy_btn) as TextView
        buyLayout = this.contentView.findViewById<View>(com.example.config.R.id.buy_cl) as LinearLayout
        closeIcon = this.contentView.findViewById<View>(com.example.config.R.id.close_iv) as ImageView
        buyButtonNew = this.contentView.findViewById<View>(com.example.config.R.id.buy_btn_new) as TextView
        whatsappIcon = this.contentView.findViewById<View>(com.example.config.R.id.whatapp_need_coin) as ImageView
        girlIcon = this.contentView.findViewById<View>(com.example.config.R.id.girlIcon) as ImageView
        buyButtonLayout = this.contentView.findViewById<View>(com.example.config.R.id.buy_btn_ll) as LinearLayout

        // The avatar is loaded with a circle crop only when girlUrl is non-empty; otherwise the
        // icon is hidden.
        if (!girlUrl.isNullOrEmpty()) {
            girlIcon?.visibility = View.VISIBLE
            girlIcon?.let {
                ImageLoader2.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(girlUrl)).transform(
                    CircleCropTransform(AppContextHolder.appContext)
                ).into(
                    it
                )
            }
        } else {
            girlIcon?.visibility = View.GONE
        }

        closeIcon?.singleClick {
            onCloseClicked()
        }

        // The fragment receives PAY_SUCCESS_CODE3 and the popup's context fields. animType is
        // passed only when animEnabled is true, otherwise as an empty string.
        addFragment = AddFragment.newInstance(
          CodeStatus.PAY_SUCCESS_CODE3,
          pageUrl,
                buyReason,
                authorId,
          authorCountry,
            pageIndex,
            functionType,
            callType,
          price,
            animType = if (animEnabled) animType else ""
        )

        // buyCallback is set and the fragment is added to the list before the adapter is attached,
        // so createFragment(0) returns this very instance.
        addFragment?.buyCallback = buyCallback
        addFragment?.let { fragments.add(it) }
        
        pager?.adapter = object : FragmentStateAdapter(activity) {

        override fun getItemCount(): Int {
            return fragments.size
        }


        override fun createFragment(position: Int): Fragment{
                return fragments[position]
            }
        }
        // The second buy button, the one shown when canBuy is false, delegates to the fragment's
        // clickPopBuyBtn.
        buyButtonNew?.singleClick {
            addFragment?.clickPopBuyBtn()
        }

        // 设置返回键拦截
        (popupWindow as CustomPopupWindow).backCallback = backCallback
    }

    /**
     * Clears the last popup time, forwards to the dismiss listener, updates the close counter, and
     * finally reports a CLOSE click with the same source and author fields as logShow.
     */
    override fun onDismiss() {
        super.onDismiss()
        CommonConfig.getInstance().setLastPopupTime(0L)
        AppLogger.info( "BuyEasyPopupNew", "onDismiss")
        dismissListener?.onDismiss()
        val prefs = MmkvPreferences.getDefault()
        // Example with maxPopupCount 3: a stored 1 gives 2, which is saved. A stored 2 gives 3,
        // which is not saved but triggers the product request, and only a successful onNext resets
        // the stored count to 0.
        val basTimes = prefs.getInt(PrefKeys.AdKeysHolder.key, 0) + 1
        if (basTimes >= CommonConfig.getInstance().maxPopupCount) {
            ApiLocator.subscribeChatProducts(ChatProductsObserver())
        } else {
            prefs.putInt(PrefKeys.AdKeysHolder.key, basTimes)
        }
        val json = JSONObject()
        try {
            json.put(LogKeys.actionKey(), "CLOSE")
            json.put(LogKeys.statusKey, "CLOSE")
            json.put("source_channel", buyReason)
            json.put("page_url", pageUrl)
            json.put("author_id_str", authorId)
            json.put("page_url_parameter", "author_id=$authorId")
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only removes the pager fragments through onPopupWindowDismiss. It does not rebuild them.
     */
    fun refresh() {
        this.onPopupWindowDismiss()
    }

    /** Told which product of a popup page the user picked: [type] 1 for coins, 0 for VIP. */
    interface SkuClickListener {
        fun onSkuClick(type: Int, sku: SkuModel)
    }

    /**
     * Only onNext acts; completion, errors and the subscription handle are ignored. After a failed
     * request the stored count stays unchanged, so the next close again reaches maxPopupCount and
     * requests again.
     */
    class ChatProductsObserver : Observer<ChatProducts> {
        override fun onNext(t: ChatProducts) {
            handleProducts(t)
        }

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {
        }

        override fun onSubscribe(d: Disposable) {
        }

        private fun handleProducts(products: ChatProducts) {
            // 恢复默认广告弹窗次数
            MmkvPreferences.getDefault().putInt(PrefKeys.AdKeysHolder.key, 0)
            // The products cache expires cacheSeconds from now, stored in milliseconds. For
            // example, cacheSeconds 600 stores the current time plus 600000.
            MmkvPreferences.getDefault().putLong(PrefKeys.chatProductsKey, System.currentTimeMillis() + CommonConfig.getInstance().cacheSeconds * 1000)
            CommonConfig.getInstance().saveProducts(products)
        }
    }

    init {
        // Fields are filled from the constructor arguments here, and setContext gives BasePopup
        // the activity before create calls apply.
        this.msgType = msgType
        this.activity = mContext
        this.pageUrl = pageUrl
        this.buyType = buyType
        this.clickCallBack = btnClickListener
        this.dismissListener = dismissListener
        this.buyCallback = buyCallback
        this.buyBtnStr = buyBtnStr
        this.buyReason = buyReason
        authorId = author_id
        this.girlUrl = girlUrl
        this.pageIndex = pageIndex
        this.functionType = functionType
        this.callType = call_type
        this.authorCountry = author_country
        this.price = price
        this.animType = animType
        this.animEnabled = animEnabled

        this.setContext(mContext)
        
        // Back presses take the same close path as the close icon.
        this.backCallback = object : CustomPopupWindow.BackCallback {
            override fun onBackPressed(): Boolean {
                onCloseClicked()
                return true // 返回true表示消费事件，不继续传递
            }
        }
    }
}
