package com.example.other.author

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.CommonConfig
import com.example.config.Constants
import com.example.config.PopuWindows.BuyVipAndCoinsPop
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftInfo
import com.example.config.view.DividerItemDecoration
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import keyboard.KeyboardHeightListener
import org.json.JSONObject

class NewAuthorFragment : BasePayFragment(), AuthorView,
    KeyboardHeightListener {
    override lateinit var presenter: AuthorPresenter
    private var authorId: String? = null
    private var whatsappAccount: String? = null
    private var authorAvator:String?=null
    private val data = ArrayList<Video>()
    private val giftData = ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean>()

    override fun updateAuthorWhatsapp(girl: Girl) {

        context?.let {
            // A number cached by updateWhatsapp takes priority over whatever the Girl model
            // reports.
            val tmp = whatsappAccount
            if (!tmp.isNullOrBlank()) {
                showWhatsAppImage()
                return
            }
            // This is the only path that hides the icon: the author is unlocked but has no number.
            // Every other case shows it.
            if (girl.unLockWhatsappNum && girl.whatsAppNum.isNullOrBlank()) {
                binding?.whatsAppIv?.visibility = View.GONE
                return
            }
            if (girl.unLockWhatsappNum && !girl.whatsAppNum.isNullOrBlank()) {
                showWhatsAppImage()
                return
            }
            showWhatsAppImage()
        }
    }

    @Subscribe(
        tags = [Tag("UPDATE_CARD_USED")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * The event payload is ignored, and any card use triggers a full reload.
     */
    fun updateCardUsed(type: Int?) {
        refreshLoadData()
    }

    override fun updateSpinInfo() {
        //showLike
        val authorInfo = presenter.getAuthorInfo()
        authorInfo?.let {
            // The button offers the opposite action: an already liked author shows unlike.
            if (it.liked) {
                showUnLike()
            } else {
                showLike()
            }
        }

        binding?.list?.adapter?.let {
            (it as AuthorAdapter).refreshUnlock(
                presenter.getAuthorInfo()!!
            )
        }
    }

    @Subscribe(
        tags = [Tag("UNLOCK_GIRL")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateUnlock(id: String) {
        // Unlock events for other authors are ignored. A null authorId becomes the text "null"
        // here, so it matches no real id.
        if (id == authorId.toString()) {
            val mAuthorInfo = presenter.getAuthorInfo()
            mAuthorInfo?.let {
                // The cached author info is marked unlocked locally before the view updates, so
                // nothing is reloaded.
                it.locked = false
                unlockView(it)
            }

        }
    }

    override fun updateWhatsapp(response: WhatsAppResponse) {
        // Coins are consumed only when the call succeeds and returns a non-blank number. A failure
        // charges nothing and hides the icon.
        if (response.code == 0 && !response.data.isNullOrBlank()) {

            CommonConfig.AccountManager.getInstance().consumeCoins(
                "coinsPerWhatsapp",
                this.authorId.toString(),getConsumeLogModel(presenter.getAuthorInfo())
            )
            showWhatsAppImage()
            // Caching the number makes later updateAuthorWhatsapp calls show the image without
            // checking the Girl flags.
            whatsappAccount = response.data.toString()
        } else {
            ToastUtils.showToast(
                "The girl hasn't update her whatsapp"
            )
            binding?.whatsAppIv?.visibility = View.GONE

        }
    }

    override fun setPAGE(value: String) {

    }

    override fun insertMsg(chatMsg: ChatItem, isFirst: Boolean) {

    }

    @Subscribe(
        tags = [Tag("UPDATE_TASK")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateTimes(ignore: String) {

    }

    private fun initGiftPan(giftInfoList : List<GiftInfo.GiftInfoBean.GiftInfoListBean>?){
        // true when the gifts come from the local config instead of the given list
        var flag = true
        giftData.clear()
        // A null or empty list falls back to the account's configured gifts, which copy only name
        // and coins.
        if (giftInfoList.isNullOrEmpty()) {
            val giftList =
                CommonConfig.AccountManager.getInstance().getGiftList()
            giftList?.let {
                for (giftInfo in it) {
                    val giftInfoListBean =
                        GiftInfo.GiftInfoBean.GiftInfoListBean()
                    giftInfoListBean.name = giftInfo.name
                    giftInfoListBean.num = giftInfo.coins
                    giftData.add(giftInfoListBean)
                }
            }
        }else {
            giftData.addAll(giftInfoList)
            flag =false
        }
        // giftData is filled even when the fragment has no context. Only the view setup is
        // skipped.
        val ctx = context ?: return
        binding?.giftList?.layoutManager =
            LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        binding?.giftList?.adapter = AuthorGiftAdapter(
            giftData,
            object : AuthorGiftAdapter.GiftSelectListener {
                override fun onGiftSelected(gift: GiftInfo.GiftInfoBean.GiftInfoListBean) {
                    val obj = JSONObject()
                    try {
                        UiLogHandler.getInstance()
                            .reportEvent(
                                SensorsLogSender.Events.click_cgProfile_gift,
                                obj
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    initGiftPan()
                }

            },flag
        )
        binding?.giftList?.addItemDecoration(
            DividerItemDecoration(
                ctx, LinearLayoutManager.HORIZONTAL
            )
        )
    }

    override fun showBuyPop(
        buyPositionKey: String,
        location: Int,
        isPlayMsg: Boolean,
        isUnlockFirst: Boolean
    ) {
        // Only the exact key "coinsBuyGift" selects the gift texts. Any other key gets the
        // unlock-video texts.
        val coinsBuyPositionS = if (buyPositionKey=="coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv21) else resources.getString(R.string.Buy_Vip_And_Coins_tv22)

        val title = if (buyPositionKey=="coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv23) else resources.getString(R.string.Buy_Vip_And_Coins_tv24)

        // The per-minute price comes from the author and falls back to the account default. For
        // example, an author without coinsPerMin shows the global rate.
        val pay = if (buyPositionKey=="coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv25) else String.format(resources.getString(R.string.Buy_Vip_And_Coins_tv26),(presenter.getAuthorInfo()?.coinsPerMin?:CommonConfig.AccountManager.getInstance().getCoinsPerMin()).toString())

        val type = if (buyPositionKey=="coinsBuyGift") "buy_live_gift" else "unlock_live_video"

        // An empty string stands in when no avatar is known, because the popup takes a non-null
        // URL.
        val authorHeaderUrl = authorAvator?:""

        val buttonText = if (buyPositionKey=="coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv27) else resources.getString(R.string.Buy_Vip_And_Coins_tv28)

        showBuyVipAndCoins(
            location,0,
            coinsBuyPositionS,
            title,
            pay,
            type,
            authorId?:""
            ,authorHeaderUrl,
            "",buttonText,buyPositionKey,object : BuyVipAndCoinsPop.BuyLbCallBack{
                override fun buy(buyLocation: Int, pricePosotion: Int, buttonEnName: String) {
                    val continueStatus = Constants.PAY_STATUS_BUY
                    // The branch order matters: the video-call and gift keys win before the
                    // VIP-and-free-author check is reached.
                    val coinsPackageS = when{
                        buyPositionKey == CommonConfig.AccountManager.COINS_VIDEO_CALL -> CommonConfig.AccountManager.Pay.COIN_PACKAGE_VIDEO_CHAT
                        buyPositionKey == "coinsBuyGift" -> CommonConfig.AccountManager.Pay.COIN_PACKAGE_GIFT20
                        CommonConfig.AccountManager.isVip() && presenter.getAuthorInfo()?.isFree == true -> CommonConfig.AccountManager.Pay.COIN_PACKAGE_PRICE_END
                        else -> CommonConfig.AccountManager.Pay.COIN_PACKAGE_PRICE
                    }
                    presenter.requestPrivilegeToken(
                        coinsPackageS,
                        continueStatus,
                        buyPositionKey,
                        presenter.getAuthorInfo()?.id?.toString() ?: "",
                        ""
                    )
                }

            },object : BuyVipAndCoinsPop.BuyLbDismissCallBack{
                override fun buyDismiss() {

                }

            } )

    }

    companion object {

        @JvmStatic
        fun newInstance(arguments: Bundle?): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = arguments
            return fragment
        }

        /**
         * This passes an empty Bundle, so the arguments are never null for this overload.
         */
        fun newInstance(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        /**
         * Reading any of these before assignment throws UninitializedPropertyAccessException. Only
         * this class can set them.
         */
        lateinit var SHOW_PRIVILEGE_POP: String
            private set
        lateinit var NEED_SHOW_PRIVILEGE_EXPIRED: String
            private set
        lateinit var ARG_PRIVILEGE_TYPE: String
            private set
        lateinit var pageUrl: String
            private set
    }


}
