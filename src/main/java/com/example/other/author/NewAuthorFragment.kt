package com.example.other.author

import android.app.Dialog
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import com.example.cache.AvatarLoader
import com.example.config.AnalyticsEventLogger
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.PriceFormatter
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Video
import com.example.config.model.gift.GiftInfo
import com.example.config.model.gift.GiftModel
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyGuardGirlPopup
import com.example.other.databinding.FragmentAuthorNewBinding
import app.analytics.ActionNames
import app.analytics.GiftKeys
import app.analytics.LogKeys
import app.constants.CoinKeys
import app.constants.DeviceInfo2
import app.constants.GiftSource
import app.constants.PurchaseSourceKeys
import app.constants.VipPrivilegeKeys
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NewAuthorFragment : BasePayFragment(), KeyboardHeightListener, AuthorView {

    private var _binding: FragmentAuthorNewBinding? = null

    lateinit var presenter: AuthorPresenter
    private var liked = false
    private var isChecking = false
    private var blocked = false
    private var followStatus = "Follow"
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"
    private var consumptionSecondPreviousPageBak = ""
    private var consumptionPreviousPageBak = ""
    private var consumptionTriggerPageBak = ""
    private var cardId: Int? = null
    private var sourceChannel = DeviceInfo2.getSourceChannel()

    private var buyTip: AppCompatTextView? = null

    private var adChoicesContainer: LinearLayout? = null
    private var adView: View? = null

    private var adRequestPopu: PopupWindow? = null

    private var loading: Dialog? = null
    private var unlockPopup: BuyEasyPopupNew? = null
    private var timer: CountDownTimer? = null

    private var fansContentsLayout: View? = null
    private var hasDestroy = false


    private var isShowAd = false
    private var isFollowBtn = false
    private var hasAddItemGap = false

    private var privilegeType: String = ""
    private var showPrivilegePop: Boolean = false
    private var needShowPrivilegeExpired = false

    private var followModule: FollowModule? = null
    private var xHeight = 0

    private var editCpPop: HintPopup? = null
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var liveController: LiveController? = null
    private var recommendAdapter: AuthorRecommendAdapter? = null

    /**
     * When run, this marks in the account manager that the profile was viewed long enough.
     */
    private var stayProfileLongRunnable = Runnable {
        CommonConfig.AccountManager.getInstance().setStayProfileLong(true)
    }
    /**
     * Fires whatever click listener the love-level view has. Nothing happens if the binding is
     * gone.
     */
    private fun checkPrivilegeLoveLevel() {
        binding?.loveLevelCl?.performClick()
    }

    companion object {

        private val ARG_DATA = "arg_data"
        private val ARG_CHAT_ID = "ARG_CHAT_ID"
        private val ARG_DATA_FROM = "arg_from"
        val ARG_FROM_MATCH = "from_match"
        val ARG_FROM_SPIN = "from_spin"
        private val ARG_AUTHOR_ID = "arg_author_id"
        private val ARG_AUTHOR_NAME = "ARG_AUTHOR_NAME"
        private val ARG_AUTHOR_AVATOR = "arg_author_avator"
        private val ARG_AUTHOR_TYPE = "ARG_AUTHOR_TYPE"
        private val ARG_VIDEO_ID = "ARG_VIDEO_ID"
        private val ARG_AUTHOR_UDID = "ARG_AUTHOR_UDID"
        private val ARG_AUTHOR_AGE = "ARG_AUTHOR_AGE"
        private val ARG_AUTHOR_LIKED = "ARG_AUTHOR_LIKED"
        val WHATSAPP = "unLockWhatsappNum"
        private val ARG_DEVICE_ID = "deviceId"
        val SWIPE_VIDEO_URL = "video_url"
        val ARG_PARAM_SWIPE_CUR_POS = "swipe_cur_pos"
        val SOURCE_CHANNEL = "source_channel"
        val ARG_LABEL = "ARG_LABEL"

        val pageUrl = "author"

        val NEED_SHOW_PRIVILEGE_EXPIRED = "NEED_SHOW_PRIVILEGE_EXPIRED"
        // 开通会员弹窗类型
        val ARG_PRIVILEGE_TYPE = "ARG_PRIVILEGE_TYPE"
        // 是否显示会员过期弹窗
        val SHOW_PRIVILEGE_POP = "SHOW_PRIVILEGE_POP"


        /**
         * Sets an empty bundle so that arguments is never null.
         */
        fun newInstance6(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The bundle is attached as given, so arguments may be null here.
         */
        fun newInstance(bundle: Bundle?): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These sentinel defaults stay in place until real values are assigned: "-1" and -1 for the
     * ids, "0" for the video id and age.
     */
    private var authorId = "-1"
    private var authorUdid = ""
    private var whatsappAccount = ""
    private var authorAvator = ""
    private var authorName = ""
    private var videoId = "0"
    private var argFrom = ""
    private var chatId = -1
    private var authorType = ""
    private var authorAge = "0"

    /**
     * Videos and gifts for this author are accumulated in these lists.
     */
    private val data: ArrayList<Video> = ArrayList()
    private val giftData: ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean> = ArrayList()

    /**
     * Set to false until an avatar load fails.
     */
    private var index = 0
    private var avatarLoadFailed = false
    private var mediaPlayer = MediaPlayer()

    private var authorCallback: AuthorAdapter.AuthorCallback = object : AuthorAdapter.AuthorCallback {
        override fun onVideoClick(video: Video, position: Int) {
            presenter.openVideo(video, position)
            val json = JSONObject()
            // openVideo has already run before this point, so a failure while building the log
            // only loses the log entry, not the navigation.
            try {
                json.put(LogKeys.getElementContent(), "author_video")
                json.put(LogKeys.getElementType(), "CARD")
                json.put(LogKeys.getActionType(), "REDIRECT")
                json.put(LogKeys.getAuthorId(), getAuthorId())
                json.put(LogKeys.getAuthorLocale(), presenter.getGirl()?.locale ?: "")
                json.put("video_id", video.id)
                json.put("page_url", pageUrl)
                val array = JSONArray()
                // tag_name is always put, as an empty array when the video has no tags.
                if (video.tagList != null && video.tagList!!.size > 0) {
                    for (i in 0 until video.tagList!!.size) {
                        array.put(video.tagList!![i].name)
                    }
                }
                json.put("tag_name", array)
                json.put("card_type", "video_card")
                UiLogHandler.getInstance().reportClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onImageClick(video: Video, position: Int) {
            toImageDetail(video, position)
            SensorLogReporter.logCardEvent(
                pageUrl,
                presenter.getGirl(),
                ActionNames.getImageCard(),
                "CARD",
                "REDIRECT",
                SensorsLogSender.Events.CLICK
            )
        }

        // If the girl allows it, moments are unlocked directly. Otherwise getUnlockBuyPopMode
        // picks the purchase flow: 0 opens the not-enough popup, and any other value opens the
        // countdown SKU popup. If no countdown SKU exists, the VIP-and-coins page opens instead.
        override fun unlock(authorId: String) {
            if (presenter?.getGirl()?.canUnlockMoments == true) {
                presenter.unlockMoments(authorId)
            } else {
                buyType == "unlockAuthor"
                if (CommonConfig.AccountManager.getInstance().getUnlockBuyPopMode() == 0) {
                    // The lambda calls unlockMoments again, so the unlock can be retried from the
                    // popup.
                    showNotEnough(BUY_TYPE_UNLOCK_AU, 4, { presenter.unlockMoments(authorId) }, 1)
                } else {
                    val model = PriceFormatter.getCountDownSku()
                    if (model != null) {
                        val buyCountDownPopPop = ViewUtils.showBuyCountDownPop(
                            activity!!,
                            model,
                            getPAGE(),
                            "-1",
                            object : BillingRepository.BuyCallBack {
                                override fun buySuccess(type: Int) {}

                                override fun buyFailed(reason: String) {}
                            },
                            buyFrom = PurchaseSourceKeys.getUnlockMoments(),
                            onVipClick = {
                                showBuyVipAndCoins(
                                    0,
                                    0,
                                    resources.getString(R.string.author_moments_vip_btn),
                                    "",
                                    resources.getString(R.string.author_moments_vip_btn),
                                    "unlock_the_video",
                                    authorId.toString(),
                                    AvatarLoader.getInstance().getAvatarUrl(authorId, getAuthorAvator() ?: "-1"),
                                    "",
                                    resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                                    0,
                                    locale = presenter.getGirl()?.locale ?: "",
                                    vipType = VipPrivilegeKeys.getUnlockMoments(),
                                )
                            }
                        )
                        buyCountDownPopPop?.onShowAsDropDown(binding?.privateTip!!, Gravity.CENTER, 0, 0)
                    } else {
                        showBuyVipAndCoins(
                            0,
                            0,
                            resources.getString(R.string.author_moments_vip_btn),
                            "",
                            resources.getString(R.string.author_moments_vip_btn),
                            "unlock_the_video",
                            authorId.toString(),
                            AvatarLoader.getInstance().getAvatarUrl(authorId, getAuthorAvator() ?: "-1"),
                            "",
                            resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                            0,
                            locale = presenter.getGirl()?.locale ?: "",
                            vipType = VipPrivilegeKeys.getUnlockMoments(),
                        )
                    }
                }
            }
            // The click is logged after every branch above, whether or not anything was unlocked
            // or bought.
            val json = JSONObject()
            try {
                json.put(LogKeys.getElementType(), "CARD")
                json.put(LogKeys.getElementContent(), "unlock_the_video")
                json.put("page_url", pageUrl)
                json.put("author_id_str", authorId)
                json.put(LogKeys.getAuthorLocale(), presenter.getGirl()?.locale ?: "")
                UiLogHandler.getInstance().reportClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var mHits = LongArray(10)

    /**
     * Only gifts whose cost type is coins are checked against the coin balance. Any other cost
     * type is sent whatever the balance is. For example, a balance of 50 and a coin gift costing
     * 100 shows the toast and the buy popup, and logs "fail".
     */
    private fun checkAvailableNumSendGift(gift: GiftModel) {
        // Records the outcome for the "library" field of the click log below. It stays "sucess"
        // whenever sendGift is called.
        var s = "sucess"
        if (CommonConfig.AccountManager.getInstance().getCoinBalance() < gift.coins && gift.costType == CoinKeys.getCoins()) {
            ToastUtils.showToast("coins not enough to send gift~")
            showBuyPop("coinsBuyGift", 1, true, false)
            s = "fail"
        } else {
            // A local copy of the current author id is taken, so the send uses one fixed value.
            val authorId = authorId
            presenter.sendGift(authorId, authorType, gift)
            // 成功日志统计
            AnalyticsEventLogger.logGiftSent(gift)
        }
        val json = JSONObject()
        try {
            json.put(LogKeys.getElementContent(), gift.name)
            json.put(LogKeys.getElementType(), "CARD")
            json.put(LogKeys.getActionType(), "OPEN")
            json.put(LogKeys.getAuthorId(), authorId)
            json.put(LogKeys.getAuthorLocale(), presenter.getGirl()?.locale ?: "")
            json.put("page_url", "live_chat")
            json.put("library", s)
            json.put("project_type", gift.id)
            // 1 only for gifts paid in coins, matching the balance check above.
            json.put("if_charge", if (gift.costType == CoinKeys.getCoins()) 1 else 0)
            json.put(LogKeys.getGiftType(), if (gift.giftSource == GiftSource.getSkillSource()) GiftKeys.getSkillGift() else GiftKeys.getCommonGift())
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns without showing anything when there is no activity, no girl, or a null or empty SKU
     * list. Only the first SKU is offered.
     */
    private fun clickGuard(privilegeType: String) {
        val activity = activity ?: return
        val plant = presenter.getGirl() ?: return
        PriceFormatter.getAvailableSkus()?.also {
            // also is inline, so this return leaves clickGuard itself, not just the lambda.
            if (it.isEmpty()) return
            val guardPopup = ViewUtils.showBuyGuardGirlPop(
                activity,
                it[0],
                getPAGE(),
                "-1",
                object : BillingRepository.BuyCallBack {
                    // After a successful purchase the guard icon switches to its completed state.
                    override fun buySuccess(type: Int) {
                        binding?.guardImage?.setImageResource(R.drawable.icon_common_completed_guard)
                    }

                    override fun buyFailed(reason: String) {}
                },
                plant = plant,
                guardId = this.authorId,
                from = "profile",
                clickListener = object : BuyGuardGirlPopup.LoveLevelClickListener() {},
                privilegeType = privilegeType
            )
            val root = rootView
            // The popup needs a root view to anchor to. If either the root or the popup is null,
            // nothing is shown.
            if (root != null && guardPopup != null) {
                guardPopup.onShowAsDropDown(root, Gravity.BOTTOM, 0, 0)
            }
        }
    }


    private var giftPanDialog: GiftPanDialog2? = null

}
