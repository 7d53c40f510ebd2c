package com.example.other.author

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ToastUtil
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AuthorOtherBean
import com.example.config.model.ChatItem
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftInfo
import com.example.config.view.DividerItemDecoration
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import org.json.JSONObject

/**
 * Every getter in this companion throws UninitializedPropertyAccessException if its lateinit field
 * has not been assigned before the call, because reading an unset lateinit always throws.
 */
class AuthorFragment : BasePayFragment(), AuthorView {

    companion object {

        private lateinit var ARG_DATA: String
        private lateinit var ARG_CHAT_ID: String
        private lateinit var ARG_DATA_FROM: String
        private lateinit var ARG_FROM_MATCH: String
        private lateinit var ARG_FROM_SPIN: String
        private lateinit var ARG_AUTHOR_ID: String
        private lateinit var ARG_AUTHOR_NAME: String
        private lateinit var ARG_AUTHOR_AVATOR: String
        private lateinit var ARG_AUTHOR_TYPE: String
        private lateinit var ARG_VIDEO_ID: String
        private lateinit var ARG_AUTHOR_UDID: String
        private lateinit var ARG_AUTHOR_AGE: String
        private lateinit var ARG_AUTHOR_LIKED: String
        private lateinit var WHATSAPP: String
        private lateinit var ARG_DEVICE_ID: String
        private lateinit var SWIPE_VIDEO_URL: String
        private lateinit var IS_FROM_SWIPE: String
        private lateinit var ARG_PARAM_SWIPE_CUR_POS: String
        private lateinit var SOURCE_CHANNEL: String
        private lateinit var ARG_LABEL: String
        private lateinit var pageUrl: String
        fun getAuthorAge2(): String {
            return ARG_AUTHOR_AGE
        }

        fun getAuthorAvator2(): String {
            return ARG_AUTHOR_AVATOR
        }

        fun getAuthorId2(): String {
            return ARG_AUTHOR_ID
        }

        fun getAuthorLiked(): String {
            return ARG_AUTHOR_LIKED
        }

        fun getAuthorName2(): String {
            return ARG_AUTHOR_NAME
        }

        fun getAuthorType2(): String {
            return ARG_AUTHOR_TYPE
        }

        fun getAuthorUdid2(): String {
            return ARG_AUTHOR_UDID
        }

        fun getChatId(): String {
            return ARG_CHAT_ID
        }

        fun getData2(): String {
            return ARG_DATA
        }

        fun getDataFrom(): String {
            return ARG_DATA_FROM
        }

        fun getDeviceId(): String {
            return ARG_DEVICE_ID
        }

        fun getFromMatch(): String {
            return ARG_FROM_MATCH
        }

        fun getFromSpin(): String {
            return ARG_FROM_SPIN
        }

        fun getLabel2(): String {
            return ARG_LABEL
        }

        fun getParamSwipeCurPos(): String {
            return ARG_PARAM_SWIPE_CUR_POS
        }

        fun getVideoId2(): String {
            return ARG_VIDEO_ID
        }

        fun getIsFromSwipe(): String {
            return IS_FROM_SWIPE
        }

        fun getPageUrl(): String {
            return pageUrl
        }

        fun getSourceChannel2(): String {
            return SOURCE_CHANNEL
        }

        fun getSwipeVideoUrl2(): String {
            return SWIPE_VIDEO_URL
        }

        fun getWhatsapp(): String {
            return WHATSAPP
        }

        /**
         * Gives the fragment an empty, non-null Bundle. createWithArgs passes its argument through
         * unchanged, so it may set null arguments.
         */
        fun create(): AuthorFragment {
            val fragment = AuthorFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        fun createWithArgs(arguments: Bundle?): AuthorFragment {
            val fragment = AuthorFragment()
            fragment.arguments = arguments
            return fragment
        }

        @JvmStatic
        fun newInstance(arguments: Bundle?): AuthorFragment {
            return createWithArgs(arguments)
        }
    }

    private var otherAdapter: AuthorOtherAdapter? = null
    override lateinit var presenter: AuthorPresenter
    private var otherList: MutableList<AuthorOtherBean> = ArrayList()
    private var authorId: String? = null
    private var whatsappAccount: String? = null
    private var authorAvator: String? = null
    private val data: ArrayList<Video> = ArrayList()
    private val giftData: ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean> =
        ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean>()

    /**
     * Rows are appended to otherList, not replaced, so each call adds another WhatsApp row.
     * Precedence: a stored whatsappAccount wins, then an unlocked number, then the locked
     * placeholder text.
     */
    override fun updateAuthorWhatsapp(it: Girl) {
        // Resources are read below, so a detached fragment returns before anything is added.
        if (context == null) return
        if (!whatsappAccount.isNullOrBlank()) {
            otherList.add(
                AuthorOtherBean(
                    AuthorOtherBean.whatsApp,
                    R.drawable.profile_whats_app,
                    resources.getString(R.string.whats_app),
                    whatsappAccount
                )
            )
        } else {
            // An unlocked number that is null or blank adds no row at all, unlike the locked case,
            // which still shows a placeholder row.
            if (it.unLockWhatsappNum && it.whatsAppNum.isNullOrBlank()) {
                // unlocked but no number yet: no whatsapp row
            } else if (it.unLockWhatsappNum && !it.whatsAppNum.isNullOrBlank()) {
                otherList.add(
                    AuthorOtherBean(
                        AuthorOtherBean.whatsApp,
                        R.drawable.profile_whats_app,
                        resources.getString(R.string.whats_app),
                        it.whatsAppNum.toString()
                    )
                )
            } else {
                otherList.add(
                    AuthorOtherBean(
                        AuthorOtherBean.whatsApp,
                        R.drawable.profile_whats_app,
                        resources.getString(R.string.whats_app),
                        resources.getString(R.string.buy_coin_vip_pop_new_tv7)
                    )
                )
            }
        }
        otherAdapter?.setDate(otherList)
    }

    /**
     * Any card-used event reloads the page. The Int payload is ignored.
     */
    @Subscribe(tags = [Tag("UPDATE_CARD_USED")], thread = EventThread.MAIN_THREAD)
    fun updateCardUsed(arg: Int?) {
        refreshLoadData()
    }

    override fun updateSpinInfo() {
        val girl = presenter.getGirl()
        if (girl != null) {
            // A liked girl gets the unlike action and an unliked one gets the like action.
            if (girl.liked) {
                showUnLike()
            } else {
                showLike()
            }
        }
        if (getBinding()?.list != null) {
            (getBinding()?.list?.adapter as AuthorAdapter?)?.refreshUnlock(presenter.getGirl()!!)
        }
    }

    @Subscribe(tags = [Tag("UNLOCK_GIRL")], thread = EventThread.MAIN_THREAD)
    fun updateUnlock(girlId: String) {
        // authorId.toString() turns a null authorId into the text "null", so only the event for
        // the current author unlocks the view.
        if (girlId == authorId.toString()) {
            val girl = presenter.getGirl()
            if (girl != null) {
                girl.isLocked = false
                unlockView(girl)
            }
        }
    }

    override fun setPAGE(value: String) {
    }

    /**
     * "coinsBuyGift" selects the gift texts and the "buy_live_gift" tag. Any other type selects
     * the video-unlock texts, whose hint uses the girl's coinsPerMin or, if she is absent, the
     * configured default.
     */
    override fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean, isInit: Boolean) {
        val title = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv21)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv22)
        }

        val content = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv23)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv24)
        }

        val hint = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv25)
        } else {
            String.format(
                resources.getString(R.string.Buy_Vip_And_Coins_tv26),
                (presenter.getGirl()?.coinsPerMin ?: CommonConfig.getInstance().getCoinsPerMin()).toString()
            )
        }
        val hint2 = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv27)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv28)
        }

        val tag = if (myBuyType == "coinsBuyGift") "buy_live_gift" else "unlock_live_video"
        val profileId = authorId ?: ""
        val profileAvatar = authorAvator ?: ""
        // No call is involved here, so the call id is empty.
        val callId = ""
        showBuyVipAndCoins(
            productType, 0, title, content, hint, tag, profileId, profileAvatar, callId,
            hint2, myBuyType, {
                // Only non-gift purchases reload the page through the first callback. The second
                // callback does nothing.
                if (myBuyType != "coinsBuyGift") {
                    refreshLoadData()
                }
            }, {
            }
        )
    }

    override fun updateWhatsapp(whatsAppResponse: WhatsAppResponse) {
        val url = whatsAppResponse.code
        // Success needs both code 0 and a non-blank number. Coins are consumed before the row is
        // updated.
        if (url == 0 && !whatsAppResponse.data.isNullOrBlank()) {
            CommonConfig.getInstance().consumeCoins(
                "coinsPerWhatsapp",
                authorId.toString(),
                getConsumeLogModel(presenter.getGirl())
            )
            otherAdapter?.upDateWhatsApp(
                AuthorOtherBean(
                    AuthorOtherBean.whatsApp,
                    R.drawable.profile_whats_app,
                    resources.getString(R.string.whats_app),
                    whatsAppResponse.data.toString()
                )
            )
        } else {
            ToastUtil.showToast("The girl hasn't update her whatsapp")
            // Passing null tells the adapter there is no number to show.
            otherAdapter?.upDateWhatsApp(null)
        }
    }

    /**
     * giftData is cleared first, so repeated calls rebuild the list instead of growing it. A null
     * list and an empty list both fall back to the configured gifts.
     */
    private fun initGiftPan(giftList: List<GiftInfo.GiftInfoBean.GiftInfoListBean>?) {
        giftData.clear()
        // Stays true only when the configured fallback list is used; it is passed to the adapter
        // as its last argument.
        var isDown = true
        // without gifts of its own, the panel falls back to the configured gift list
        giftList?.let { list ->
            if (list.isEmpty()) {
                val temp = CommonConfig.getInstance().getGiftList()
                temp?.forEach {
                    val bean = GiftInfo.GiftInfoBean.GiftInfoListBean()
                    bean.name = it.name
                    // Config entries carry coins, which are copied into num. For example, a
                    // configured gift of 10 coins shows with num 10.
                    bean.num = it.coins
                    giftData.add(bean)
                }
            } else {
                isDown = false
                giftData.addAll(list)
            }
        } ?: run {
            val temp = CommonConfig.getInstance().getGiftList()
            temp?.forEach {
                val bean = GiftInfo.GiftInfoBean.GiftInfoListBean()
                bean.name = it.name
                bean.num = it.coins
                giftData.add(bean)
            }
        }
        context?.let {
            val linearLayoutManager2 = LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)
            getBinding()?.giftList?.layoutManager = linearLayoutManager2
            getBinding()?.giftList?.adapter = AuthorGiftAdapter(
                giftData,
                object : AuthorGiftAdapter.GiftSelectListener {

                    override fun onGiftSelected(gift: GiftInfo.GiftInfoBean.GiftInfoListBean) {
                        val uiLogJson = JSONObject()
                        // A reporting failure is only printed, so a logging error never blocks the
                        // reload that follows.
                        try {
                            UiLogHandler.getInstance()
                                .reportEvent(SensorsLogSender.Events.click_cgProfile_gift, uiLogJson)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        initGiftPan()
                    }
                },
                isDown
            )
            getBinding()?.giftList?.addItemDecoration(DividerItemDecoration(it, LinearLayoutManager.HORIZONTAL))
        }
    }

    override fun insertMsg(msg: ChatItem, isSend: Boolean) {
    }

    override fun showFansContents(list: MutableList<Girl.FansContentBean>?) {
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateTimes(ignore: String) {
    }

    override fun cpOutfitConfig(it: CpOutfitConfigBean?) {
    }
}
