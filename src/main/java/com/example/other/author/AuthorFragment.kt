package com.example.other.author

import android.app.Dialog
import android.media.MediaPlayer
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
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.adapter.CardDetailFragmentAdapter
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AuthorOtherBean
import com.example.config.model.Video
import com.example.config.model.gift.GiftInfo
import com.example.config.model.gift.GiftModel
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyGuardGirlPopup
import com.example.other.databinding.FragmentAuthorBinding
import com.example.other.databinding.FragmentAuthorDiscountVideocallBinding
import com.example.other.databinding.FragmentAuthorFreeVideocallBinding
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.constants.CoinKeys
import app.constants.DeviceInfo2
import app.constants.GiftSource
import app.constants.GuardGirlTypes
import app.constants.PayScenes
import app.constants.PurchaseSourceKeys
import app.constants.TabCategories
import app.analytics.ActionNames
import app.analytics.GiftKeys
import app.analytics.LogKeys

class AuthorFragment : BasePayFragment(), AuthorView {
    companion object {
        private const val ARG_DATA = "arg_data"
        private const val ARG_CHAT_ID = "ARG_CHAT_ID"
        private const val ARG_DATA_FROM = "arg_from"
        private const val ARG_FROM_MATCH = "from_match"
        private const val ARG_FROM_SPIN = "from_spin"
        private const val ARG_AUTHOR_ID = "arg_author_id"
        private const val ARG_AUTHOR_NAME = "ARG_AUTHOR_NAME"
        private const val ARG_AUTHOR_AVATOR = "arg_author_avator"
        private const val ARG_AUTHOR_TYPE = "ARG_AUTHOR_TYPE"
        private const val ARG_VIDEO_ID = "ARG_VIDEO_ID"
        private const val ARG_AUTHOR_UDID = "ARG_AUTHOR_UDID"
        private const val ARG_AUTHOR_AGE = "ARG_AUTHOR_AGE"
        private const val ARG_AUTHOR_LIKED = "ARG_AUTHOR_LIKED"
        private const val WHATSAPP = "unLockWhatsappNum"
        private const val ARG_DEVICE_ID = "deviceId"
        private const val SWIPE_VIDEO_URL = "video_url"
        private const val IS_FROM_SWIPE = "is_from_swipe"
        private const val ARG_PARAM_SWIPE_CUR_POS = "swipe_cur_pos"
        private const val SOURCE_CHANNEL = "source_channel"
        private const val ARG_LABEL = "ARG_LABEL"
        val pageUrl = "author"
    }

    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"
    private var consumptionSecondPreviousPageBak = ""
    private var consumptionPreviousPageBak = ""
    private var consumptionTriggerPageBak = ""
    private var _binding: FragmentAuthorBinding? = null
    private var buyTip: AppCompatTextView? = null
    lateinit var presenter: AuthorPresenter


    val binding: FragmentAuthorBinding?
        get() = _binding

    private var swipeVideoUrl: String = ""

    private var isFromSwipe = false
    private var swipePos = 0
    private var sourceChannel = DeviceInfo2.defaultSourceChannel()
    private var label: String = TabCategories.defaultLabel()
    private var showAvatarFirst:Boolean? = true
    private var stayProfileLongRunnable =
        Runnable {
            // The runnable may run after the fragment has left its activity, so both the status
            // post and the depth event are skipped when it is not attached.
            if (activity != null) {
                presenter.postStatus(false, AuthorUtils.DELAY_STAY_PROFILE_LONG, "", "")

                presenter.sensorProfileDepth10s(
                    authorId,
                    pageUrl,
                    ActionNames.profile(),
                    presenter.currentGirl(),
                    GiftKeys.profileStay()
                )
            }
        }

    private var followModule: FollowModule? = null
    internal var isFollowBtn = false
    private var followStatus = "Follow"
    private var otherList: List<AuthorOtherBean> = mutableListOf()

    private var loading: Dialog? = null
    var otherAdapter: AuthorOtherAdapter? = null
    // 推荐 adapter
    private var recommendAdapter: AuthorRecommendAdapter? = null
    private var adView: View? = null
    private var adChoicesContainer: LinearLayout? = null
    private var adRequestPopu: PopupWindow? = null
    private var isShowAd = false
    var authorId = "-1"
    private var authorUdid = ""
    private var blocked = false
    private var avatarLoadFailed = false
    private var whatsappAccount = ""
    var authorAvator: String? = ""
    private var authorName = ""
    private var videoId = "0"
    private var cardId:Int? = null
    private var argFrom = ""
    private var authorType = ""
    private var authorAge = "0"
    private var liked = false
    private var index = 0
    private val data = ArrayList<Video>()
    private var momentsLayout: View? = null
    private val giftData = ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean>()
    private var mediaPlayer = MediaPlayer()
    private var timer: CountDownTimer? = null
    private var giftPanDialog: GiftPanDialog2? = null
    // 卡片
    private var cardDetailFragmentAdapter: CardDetailFragmentAdapter? = null
    private var discountBinding: FragmentAuthorDiscountVideocallBinding? = null
    private var freeBinding: FragmentAuthorFreeVideocallBinding? = null
    private var liveController: LiveController? = null
    private var unlockPopup: BuyEasyPopupNew? = null
    private var hasDestroy = false
    private var hasAddItemGap = false

    /**
     * Handles taps from AuthorAdapter items: each handler does the navigation or purchase step
     * first, then reports the click.
     */
    private var authorCallback = object : AuthorAdapter.AuthorCallback {
        override fun onPictureClick(video: Video, position: Int) {
            toImageDetail(video, position)
            SensorLogReporter.logClickWithGirl(
                pageUrl,
                presenter.currentGirl(),
                ActionNames.profile(),
                "CARD",
                "REDIRECT",
                SensorsLogSender.Events.CLICK
            )
        }

        override fun onUnlockClick(authorId: String) {
            // The girl's own flag allows a direct unlock. Otherwise momentsUnlockMode 0 opens the
            // coin shortfall dialog. Any other mode opens the cheapest VIP countdown popup, or the
            // full VIP and coins page when no such VIP exists.
            if (presenter.currentGirl()?.canUnlockMoments == true) {
                presenter.unlockMoments(authorId)
            } else {
                buyType == "unlockAuthor"
                if (CommonConfig.instance.momentsUnlockMode() == 0) {
                    showNotEnough(
                        BUY_TYPE_UNLOCK_AU,
                        4,
                        object : BillingRepository.BuyCallBack {
                            // Moments are unlocked only after the purchase succeeds; a failed
                            // purchase leaves them locked and shows nothing more.
                            override fun buySuccess(type: Int) {
                                presenter.unlockMoments(authorId)
                            }

                            override fun buyFailed(reason: String) {
                            }
                        },
                        1
                    )
                } else {
                    val findLowPriceVip = PayUtils.findLowPriceVip()
                    if (findLowPriceVip != null) {
                        // This requires an attached activity; activity!! throws once the fragment
                        // is detached.
                        val buyCountDownPopPop = ViewUtils.showBuyCountDownPop(
                            activity!!,
                            findLowPriceVip,
                            PAGE,
                            "-1",
                            object : BillingRepository.BuyCallBack {
                                // This popup's callbacks do not call unlockMoments, so buying here
                                // does not unlock the moments.
                                override fun buySuccess(type: Int) {
                                }

                                override fun buyFailed(reason: String) {
                                }
                            },
                            source = PurchaseSourceKeys.momentsUnlock(),
                            onMoreClick = {
                                showBuyVipAndCoins(
                                    0,
                                    0,
                                    resources.getString(R.string.author_moments_vip_btn),
                                    "",
                                    resources.getString(R.string.author_moments_vip_btn),
                                    "unlock_the_video",
                                    authorId.toString(),
                                    AvatarLoader.instance.cachedAvatar(authorId, authorAvator ?: "-1"),
                                    "",
                                    resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                                    0,
                                    locale = presenter.currentGirl()?.locale ?: "",
                                    source = PayScenes.unlockMoments()
                                )
                            }
                        )
                        // This requires a live view binding; binding?.privateTip!! throws once the
                        // view is destroyed.
                        buyCountDownPopPop?.showAtLocation(binding?.privateTip!!, Gravity.CENTER, 0, 0)
                    } else {
                        showBuyVipAndCoins(
                            0,
                            0,
                            resources.getString(R.string.author_moments_vip_btn),
                            "",
                            resources.getString(R.string.author_moments_vip_btn),
                            "unlock_the_video",
                            authorId.toString(),
                            AvatarLoader.instance.cachedAvatar(authorId, authorAvator ?: "-1"),
                            "",
                            resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                            0,
                            locale = presenter.currentGirl()?.locale ?: "",
                            source = PayScenes.unlockMoments()
                        )
                    }
                }
            }

            // This click is logged for every unlock tap, whichever branch ran. With no current
            // girl the locale is sent as "". JSON errors are printed and the event is dropped.
            val json = JSONObject()
            try {
                json.put(LogKeys.elementType(), "CARD")
                json.put(LogKeys.elementName(), "unlock_the_video")
                json.put("page_url", pageUrl)
                json.put("author_id_str", authorId)
                json.put(LogKeys.localeKey(), presenter.currentGirl()?.locale ?: "")
                UiLogHandler.Instance.reportClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        override fun onVideoClick(video: Video, position: Int) {
            presenter.openVideo(video, position)

            val json = JSONObject()
            try {
                json.put(LogKeys.elementName(), "author_video")
                json.put(LogKeys.elementType(), "CARD")
                json.put(LogKeys.actionType(), "REDIRECT")
                json.put(LogKeys.authorIdKey(), authorId)
                json.put(LogKeys.localeKey(), presenter.currentGirl()?.locale ?: "")
                json.put("video_id", video.id)
                json.put("page_url", pageUrl)

                val array = JSONArray()
                // A null or empty tag list still sends tag_name, as an empty array.
                if (video.tagList != null && video.tagList!!.size > 0) {
                    for (i in 0 until video.tagList!!.size) {
                        array.put(video.tagList!![i].name)
                    }
                }
                json.put("tag_name", array)
                json.put("card_type", "video_card")

                UiLogHandler.Instance.reportClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Click timestamps kept for multi-click detection
    private var mHits = LongArray(10)

    /**
     * Offers a guard purchase for the current author. It returns without showing anything when the
     * fragment is detached, there is no current girl, or no SKU is available.
     */
    private fun clickGuard() {
        val ac = activity ?: return
        val girl = presenter.currentGirl() ?: return
        var guardList = PayUtils.getAvailableSkus()
        if (!guardList.isNullOrEmpty()) {
            // Only the first available SKU is offered.
            val popup = ViewUtils.showGuardGirlPop(
                ac,
                guardList!![0],
                PAGE,
                "-1",
                object : BillingRepository.BuyCallBack {
                    override fun buySuccess(type: Int) {
                        // The guard row's text comes from the first SKU's num, so num 7 gives "7
                        // days left". The video call and guard sections are then hidden.
                        otherAdapter?.upDateGuard(
                            AuthorOtherBean(
                                AuthorOtherBean.guardGirl,
                                R.drawable.profile_guard,
                                resources.getString(R.string.guard_girl),
                                guardList!![0].num.toString() + " days left"
                            )
                        )
                        binding?.videoCallCl?.visibility = View.GONE
                        binding?.guardCl?.visibility = View.GONE
                    }

                    override fun buyFailed(reason: String) {

                    }
                },
                girl = girl,
                authorId = authorId,
                sourceCare = "profile", callback = object: BuyGuardGirlPopup.LoveLevelClickListener{
                }, source2 = GuardGirlTypes.profile()
            )
            val root = rootView
            // The popup is shown only when both the root view and the popup exist.
            if (root != null && popup != null) {
                popup.showAtLocation(root, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * Sends a gift after a coin check, then logs the attempt with its result, whether it succeeded
     * or not.
     */
    private fun checkAvailableNumSendGift(gift: GiftModel) {
        val result: String
        // The balance check applies only to gifts of the coin cost type; other gifts are always
        // sent. The comparison is strict, so a balance of 50 sends a 50-coin gift, while 49 fails
        // and opens the coin purchase popup.
        if (CommonConfig.instance.coinsBalance() < gift.coins && gift.costType == CoinKeys.coinsCostType()) {
            ToastUtils.showToast("coins not enough to send gift~")
            showBuyPop("coinsBuyGift", 1, true, false)
            result = "fail"
        } else {
            presenter.sendGift(authorId, authorType, gift)
            AnalyticsEventLogger.logGiftSent(gift)
            // This string is written as spelled into the log's "library" field below.
            result = "sucess"
        }
        val json = JSONObject()
        try {
            json.put(LogKeys.elementName(), gift.name)
            json.put(LogKeys.elementType(), "CARD")
            json.put(LogKeys.actionType(), "OPEN")
            json.put(LogKeys.authorIdKey(), authorId)
            json.put(LogKeys.localeKey(), presenter.currentGirl()?.locale ?: "")
            json.put("page_url", "live_chat")
            json.put("library", result)
            json.put("project_type", gift.id)
            // if_charge is 1 only for coin-cost gifts, so any other cost type logs 0.
            json.put("if_charge", if (gift.costType == CoinKeys.coinsCostType()) 1 else 0)
            // Only gifts whose giftSource equals GiftSource.special() are tagged with the special
            // source. Every other gift gets the default source.
            json.put(LogKeys.giftSourceKey(), if (gift.giftSource == GiftSource.special()) GiftKeys.specialSource() else GiftKeys.defaultSource())
            UiLogHandler.Instance.reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
