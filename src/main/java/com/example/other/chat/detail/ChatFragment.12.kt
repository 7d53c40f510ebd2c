package com.example.other.chat.detail

import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.GiftImageLoader
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.adapter.ChatMoreFeaturesAdapter
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.model.AssistGirlInfo
import com.example.config.model.CallLimitInfo
import com.example.config.model.ChatItem
import com.example.config.model.ChatMoreFeature
import com.example.config.model.ConfigData
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftMenuModel
import com.example.config.model.gift.GiftModel
import com.example.config.view.CircleCropTransform
import com.example.other.R
import com.example.other.author.AuthorTagAdapter
import com.example.other.chat.ChatAdapter
import com.example.other.chat.ChatTipAdapter
import h2.KeyboardHeightListener
import app.constants.ActivityEntryKeys
import app.constants.ChatFeatureKeys
import app.constants.GiftSource
import app.constants.VipPrivilegeKeys
import com.example.config.R as ConfigR

/**
 * Chat detail screen: fills the author header and "more" feature list and reacts to typing state
 * and keyboard height.
 */
class ChatFragment : BaseViewPagerFragment(), ChatView, KeyboardHeightListener {
    private var authorId: String? = "0"
    private var chatMoreFeaturesAdapter: ChatMoreFeaturesAdapter? = null
    lateinit var adapter: ChatTipAdapter
    private var momentsImageList: ArrayList<Video>? = null
    private var authorType: String? = "mock"
    private var from: String? = ""
    private var assistGirlInfo: AssistGirlInfo? = null
    private var callLimitInfo: MutableState<CallLimitInfo?> = mutableStateOf<CallLimitInfo?>(null)

    private var girl: Girl? = null
    private var girlDatas: Girl? = null
    private var entranceType: String? = null
    private var giftMenuList: ArrayList<GiftMenuModel?>? = null
    private var lastInputingShowTime: Long = 0
    private var presenter: ChatPresenter? = null

    private fun hideAuthorLive() {
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun onAuthorLiveCallClick() {
        activity?.let { activity ->
            // Returns true when a call-limit popup took over the click
            val handled = PopuWindowsHint.showCallLimitPopIfNeeded(
                activity,
                "AuthorLiveController",
                callLimitInfo.value,
                authorId,
                {
                    // Reads the state value when the popup button is pressed, not when the popup
                    // was built.
                    callLimitInfo.value!!.callLimitGiftCoins?.let { sendGiftsWorthCoins(it.toInt()) }
                },
                {
                    callLimitInfo.value!!.callLimitVipLevel?.let {
                        showVipBuyPop(VipPrivilegeKeys.callLimit, vipLevel = it)
                    }
                }
            )
            // The adult notice and the call run only when no call-limit popup took the click.
            if (!handled) {
                val configData: ConfigData? = CommonConfig.AccountManager.getInstance().getConfigData()
                // Under child review, the age notice is shown once before the call
                if (configData?.reviewForChild == true && !CommonConfig.AccountManager.getInstance().isAdultTipShown()) {
                    val tip = resources.getString(ConfigR.string.tips_18_years_old)
                    val ok = resources.getString(ConfigR.string.ok)
                    val cancel = resources.getString(ConfigR.string.cancel)
                    val popup = PopuWindowsHint.createTipPop(
                        activity, "", tip, ok, cancel, { videoCallButtonClick() }, false
                    ) {}
                    val decorView: View? = activity.window.decorView
                    if (decorView != null) {
                        popup.show(decorView, activity, "ChatFragment callAction")
                    }
                    // Marked as shown as soon as the popup is built, so a cancelled popup is not
                    // offered again and the next click goes straight to videoCallButtonClick().
                    CommonConfig.AccountManager.getInstance().setAdultTipShown(true)
                } else {
                    videoCallButtonClick()
                }
            }
        }
    }

    private fun applyCancelGiftStatus(msg: ChatItem) {
        hideLoading();
        binding?.list?.let {
            // Leaves after hideLoading when the list has no adapter yet.
            if (it.adapter == null) return;
            (binding?.list?.adapter as ChatAdapter).updateCancelGiftStatus(msg);
        }
    }

    private var hideInputingRunnable: Runnable? = null

    private fun updateAuthorDetail(girlInfo: Girl?) {
        var girl = girlInfo

        // Vertical video entries skip the whole header update, including the list icons and the CP
        // zone.
        if (from == "video_vertical_1" || from == "video_vertical_2") return;
        val option = RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA)
            .transform(CircleCropTransform(AppManager.getAppContext()));
        binding?.icon?.avatarIv?.let {
            AvatarLoader.getInstance().loadAvatarWithRetry(
                girlInfo?.avatarList?.firstOrNull()?.url,
                girlInfo?.authorId,
                girlInfo?.avatarList,
                it,
                option,
                DrawableTransitionOptions()
            )
        }
        // -1 is passed when the author has no frame outfit id.
        presenter?.refreshAvatarFrameById(girlInfo?.avatarFrameOutfitId ?: -1)
        binding?.icon?.reset()
        binding?.icon?.setFrameFromServer(girlInfo?.avatarFrameOutfitId ?: -1)
        showNickname(girlInfo)
        val country =
            CountryHelper.getCountryName(girlInfo?.locale, girlInfo?.authorId ?: "0")
        // Any exception leaves the previous location text in place.
        try {
            binding?.location?.text = girlInfo?.authorId?.let { CountryHelper.getCountryName(country, it) }
        } catch (e: Throwable) {
        }
        // Only hides the tag row; a non-empty list below replaces the adapter but does not change
        // visibility.
        if (girlInfo?.showTagList == null || girlInfo.showTagList?.isEmpty() == true) {
            binding?.chatTag?.visibility = View.GONE
        }
        girlInfo?.showTagList?.let {
            val layoutManager =
                LinearLayoutManager(AppManager.getAppContext(), RecyclerView.HORIZONTAL, false)
            binding?.chatTag?.layoutManager = layoutManager
            val tagAdapter = AuthorTagAdapter(R.layout.adapter_item_chat_tag, it)
            binding?.chatTag?.adapter = tagAdapter
        }
        // An empty gender keeps the current icon; any value other than "female" (case-insensitive)
        // shows the male icon.
        if (!girlInfo?.gender.isNullOrEmpty()) {
            if ("female" == girlInfo?.gender?.lowercase()) {
                binding?.genderIv?.setImageResource(ConfigR.drawable.profile_icon_female)
            } else {
                binding?.genderIv?.setImageResource(ConfigR.drawable.profile_icon_male)
            }
        }

        // The chat list and moments images are refreshed only once the list adapter exists; the
        // images use girlDatas, not girlInfo.
        if (binding?.list?.adapter != null) {
            (binding?.list?.adapter as ChatAdapter).updateIcon(girlInfo)
            updataImageList(girlDatas, momentsImageList)
        }

        // No CP zone for mock or untyped authors or the system, customer-service and official
        // accounts.
        if (authorType.isNullOrEmpty() || authorType == "mock" || authorId == CommonConfig.AccountManager.getInstance()
                .getSystemAuthorId() || authorId == CommonConfig.AccountManager.getInstance()
                .getCustomerServiceAuthorId() || authorId == CommonConfig.AccountManager.getInstance().getOfficialAuthorId()
        ) {
            binding?.cpZone?.visibility = View.GONE;
        } else {
            // 根据是否开启CP空间显示对应布局
            if (girl?.showCoupleSpace == true) {
                binding?.cpZone?.visibility = View.VISIBLE;
            } else {
                binding?.cpZone?.visibility = View.GONE;
            }
        }

    }

    fun applyInputingState(isInputing: Boolean) {
        if (isInputing) {
            val currentTime: Long = System.currentTimeMillis()
            // Shows the indicator at most once per interval30s; typing events in between change
            // nothing.
            if ((currentTime - lastInputingShowTime) > TimeUtils.interval30s) {
                binding?.titleTop?.setNickname(girl?.nickname.toString() + " " + resources.getString(ConfigR.string.fragment_chat_inputing))
                    ?.setTextColor(
                        ContextCompat.getColor(AppManager.getAppContext(), ConfigR.color.common_textcolor)
                    )
                    ?.setTypeface(ConfigR.font.metropolis_bold)
                    ?.setBackgrounds(null)
                    ?.enableCpNickname(false, 0)
                    ?.setTextSize(12.0f)

                binding?.lavInputing?.visibility = View.VISIBLE
                binding?.lavInputing?.playAnimation()

                // Hides the indicator after 10 s even if no stop event arrives.
                ThreadUtil.runOnMainThreadDelayed(hideInputingRunnable, 10000)
                lastInputingShowTime = System.currentTimeMillis()
            }
        } else {
            // Moves the throttle window forward by 10 s, so after typing stops the next indicator
            // waits 10 s longer than interval30s from the last show.
            lastInputingShowTime += 10 * 1000
            hideInputing()
        }
    }

    private fun updateMoreData() {
        // Builds a new list each time in fixed order: assist girl, gift menu, SMS notify; the
        // adapter's list is replaced wholesale.
        val list: ArrayList<ChatMoreFeature?> = ArrayList()
        if (assistGirlInfo != null) {
            val assistFeature: ChatMoreFeature = ChatMoreFeature()
            assistFeature.feature = ChatFeatureKeys.assistGirl
            assistFeature.assistGirlInfo = (assistGirlInfo)
            list.add(assistFeature)
        }
        // The gift menu is not offered when the chat was entered from a live room.
        if (giftMenuList != null && !giftMenuList!!.isEmpty() && ActivityEntryKeys.roomLive != entranceType) {
            val giftFeature = ChatMoreFeature()
            giftFeature.setFeature(ChatFeatureKeys.giftMenu)
            list.add(giftFeature)
        }
        if (girl?.showSmsNotifyCgIcon == true) {
            // SMS notify is only for authors that are not "real" and not one of the three special
            // accounts.
            if (authorType != "real"
                && authorId != CommonConfig.AccountManager.getInstance().getSystemAuthorId() && authorId != CommonConfig.AccountManager.getInstance()
                    .getCustomerServiceAuthorId() && authorId != CommonConfig.AccountManager.getInstance().getOfficialAuthorId()
            ) {
                val uploadPhotoFeature: ChatMoreFeature = ChatMoreFeature()
                uploadPhotoFeature.setFeature(ChatFeatureKeys.smsNotify)
                list.add(uploadPhotoFeature)
            }
        }
        chatMoreFeaturesAdapter?.setList(list)
    }

    private fun onGiftMenuCloseClick(view: ImageView) {
        closeGiftMenu()
    }

    private fun onGiftMenuItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        giftMenuList?.let {
            // Ignores positions outside the current menu list.
            if (it.isEmpty() || i < 0 || i >= it.size) return
            val giftMenuModel = it.get(i)
            val echoGiftModel: GiftModel? = GiftImageLoader.copyGiftByName(giftMenuModel?.giftName ?: "")
            // Nothing is sent when no gift matches the menu entry's name.
            echoGiftModel?.apply {
                this.giftSource = GiftSource.getGiftSourceGiftMenu()
                sendGift(this)
            }
        }
    }
}
