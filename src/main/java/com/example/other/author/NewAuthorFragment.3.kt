package com.example.other.author

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.BusinessSuperUtils
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.UiLogHandler
import app.analytics.LogKeys
import app.constants.PurchaseSourceKeys
import app.constants.VipPrivilegeKeys
import keyboard.KeyboardHeightListener
import org.json.JSONObject

/**
 * Author profile screen built on BasePayFragment. Its unlock actions (private video, WhatsApp
 * number) fall back to VIP or coin purchase prompts when the user lacks the privilege or coins.
 */
class NewAuthorFragment : BasePayFragment(), AuthorView, KeyboardHeightListener {
    companion object {
        val pageUrl: String

        /**
         * The bundle is passed through unchanged, so arguments may be null here. Use newInstance()
         * to always get an empty Bundle.
         */
        fun newInstance(bundle: Bundle?): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance() = NewAuthorFragment().apply {
            arguments = Bundle()
        }
    }

    private var followModule: FollowModule? = null
    /**
     * Set to true only when the follow button is tapped, so later follow-state handling can tell a
     * button action from other updates.
     */
    private var isFollowBtn: Boolean = false
    private var followStatus: String? = null
    private var authorId: String? = null
    private var whatsappAccount: String? = null
    private var authorAvator: String? = null

    private fun reloadGiftPan() {
        initGiftPan()
    }

    private fun onBuyWhatsappCoins() {
        // The coin check uses buyType. onWhatsappClick sets it to "coinsPerWhatsapp" before this
        // runs, so the check compares against the WhatsApp price.
        if (!CommonConfig.AccountManager.getInstance().isCoinsEnough(buyType)) {
            val title = "" + resources.getString(R.string.Buy_Vip_And_Coins_tv15)
            val desc = "" + resources.getString(R.string.Buy_Vip_And_Coins_tv16)
            val btn = "" + resources.getString(R.string.Buy_Vip_And_Coins_tv15)
            // A missing authorId is sent as "-1" rather than null.
            val authorIdStr = authorId?.toString() ?: "-1"
            val authorImg = AvatarLoader.getInstance().resolveUrl(authorId, authorAvator)
            val nickname = "" + resources.getString(R.string.Buy_Vip_And_Coins_tv17)
            val type = 0

            showBuyVipAndCoins(
                mCoins = 1,
                mInConversationType = 0,
                mTitle = title,
                mDesc = desc,
                mBtn1Content = btn,
                mPage = "unlock_whatsapp",
                mAuthorId = authorIdStr,
                mAuthorImg = authorImg,
                mPosition = "",
                mAuthorName = nickname,
                mFrom = type,
                mLocale = presenter.girl?.locale ?: ""
            )

        } else {
            // The user has enough coins, so the purchase dialog is skipped.
            clickEnough()
        }
    }

    private fun onSettingClick(view: View) {
        onDisplaySettingButton(2)
    }

    /**
     * This only clears the reported flag on the loaded profile and hides the overlay.
     */
    private fun onReportUndoClick(it: TextView) {
        presenter.girl?.reported = false
        updateReportedOverlay(false)
    }

    private fun onBackClick(it: ImageView) {
        onBackPressedCompat()
    }

    private fun onPrivateTipClick(it: AppCompatTextView) {
        presenter?.let {
            // Only locked profiles react. A holder of UNLOCK_PROFILE_SECRET unlocks directly.
            // Others get a countdown offer for the cheapest VIP SKU, or the generic buy dialog
            // when no SKU exists.
            if (presenter.girl?.locked == true) {
                if(BusinessSuperUtils.hasPrivilege(VipPrivilegeKeys.UNLOCK_PROFILE_SECRET)) {
                    presenter.unlockVideo(authorId)
                }else {
                    val sku = BusinessSuperUtils.findLowPriceVip()
                    if (sku != null) {
                        val popup = ViewUtils.showBuyCountdownPop(
                            activity!!, sku, PAGE, "-1",
                            BuyCountDownPopPopCallback(),
                            source = PurchaseSourceKeys.PRIVATE_VIDEO,
                            onFallbackClick = {
                                val mTitle = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv13)}"
                                val mDesc = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv13)}"
                                val mPage = "unlock_the_video"
                                val mAuthorId = "${presenter.girl?.authorId ?: "-1"}"
                                val mAuthorName = presenter.girl?.authorId ?: "-1"
                                val mAuthorImg = AvatarLoader.getInstance().resolveUrl(mAuthorName, presenter.girl?.avatarList?.getOrNull(0)?.url ?:"-1")
                                val mBtn1Content = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv14)}"
                                val mPosition = ""
                                val mLocale = presenter.girl?.locale?:""
                                showBuyVipAndCoins(mCoins = 0,
                                    mInConversationType = 0,
                                    mTitle = mTitle,
                                    mDesc = "",
                                    mBtn1Content = mDesc,
                                    mPage = mPage,
                                    mAuthorId = mAuthorId,
                                    mAuthorImg = mAuthorImg,
                                    mPosition = mPosition,
                                    mAuthorName = mBtn1Content,
                                    mFrom = 0,
                                    mLocale = mLocale,
                                    unlockProfileSecretPardId = VipPrivilegeKeys.UNLOCK_PROFILE_SECRET)
                            },
                        )
                        // privateTip only supplies the window token. Gravity.CENTER with zero
                        // offsets centres the popup in the window.
                        popup?.showAtLocation(binding?.privateTip!!, Gravity.CENTER, 0, 0)
                    } else {
                        // Same dialog as the countdown popup's fallback, shown directly because no
                        // VIP SKU is available.
                        val mTitle = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv13)}"
                        val mDesc = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv13)}"
                        val mPage = "unlock_the_video"
                        val mAuthorId = "${presenter.girl?.authorId ?: "-1"}"
                        val mAuthorName = presenter.girl?.authorId ?: "-1"
                        val mAuthorImg = AvatarLoader.getInstance().resolveUrl(mAuthorName, presenter.girl?.avatarList?.getOrNull(0)?.url ?:"-1")
                        val mBtn1Content = "${getResources().getString(R.string.Buy_Vip_And_Coins_tv14)}"
                        val mPosition = ""
                        val mLocale = presenter.girl?.locale?:""
                        showBuyVipAndCoins(mCoins = 0,
                            mInConversationType = 0,
                            mTitle = mTitle,
                            mDesc = "",
                            mBtn1Content = mDesc,
                            mPage = mPage,
                            mAuthorId = mAuthorId,
                            mAuthorImg = mAuthorImg,
                            mPosition = mPosition,
                            mAuthorName = mBtn1Content,
                            mFrom = 0,
                            mLocale = mLocale,
                            unlockProfileSecretPardId = VipPrivilegeKeys.UNLOCK_PROFILE_SECRET)
                    }
                }
            }
        }
    }

    private fun onFollowClick(it: ImageView) {
        isFollowBtn = true
        // Matching is on exact strings. Any other value, including null, makes the tap do nothing.
        if (followStatus == "Followed") {
            followModule?.follow(
                type = FollowModule.FollowType.UNFOLLOW,
                authorId = authorId,
                locale = presenter?.girl?.locale ?: "",
                origin = presenter?.girl?.nickname ?: ""
            )
        } else if (followStatus == "Follow") {
            followModule?.follow(
                type = FollowModule.FollowType.FOLLOW,
                authorId = authorId,
                locale = presenter?.girl?.locale ?: "",
                origin = presenter?.girl?.nickname ?: ""
            )
            // Runs only after a follow, never after an unfollow.
            activity?.let {
                SystemUtil.afterFollow(it)
            }
        }
    }

    private fun onMessageClick(it: ConstraintLayout) {
        // Nothing happens until the profile is loaded.
        presenter?.girl?.let {
            // Navigation happens before logging, so a logging failure cannot block it. Exceptions
            // from building or reporting the event are only printed.
            toMsg(it)
            val jsonObject = JSONObject()
            try {
                jsonObject.put(LogKeys.EVENT_TYPE, "message")
                jsonObject.put(LogKeys.CLICK_TYPE, "BUTTON")
                jsonObject.put(LogKeys.ACTION, "REDIRECT")
                jsonObject.put("author_id_str", authorId)
                jsonObject.put("page_url", pageUrl)
                // For example, authorId "123" gives "author_id=123". A null id is rendered as
                // "author_id=null".
                jsonObject.put("page_url_parameter", "author_id=${authorId}")
                UiLogHandler.getInstance().reportClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onVideoCallClick(it: ConstraintLayout) {
        // Returns silently if the profile is not loaded or the fragment is detached.
        val girl = presenter?.girl ?: return
        val currentActivity = activity ?: return
        ViewUtils.checkVideoCallPermission(
            currentActivity,
            girl,
            "author_video_call"
        ) {
            // The call popup opens only from the permission-check callback.
            toVideoCallPop(girl)
        }
    }

    private fun onWhatsappClick(it: ImageView) {
        // A locally held whatsappAccount takes priority. Otherwise the profile decides: unlocked
        // with a number shows it, unlocked without one does nothing, and locked offers a coin
        // purchase.
        if (whatsappAccount.isNullOrBlank()) {
            // Unlocked but no number on record: nothing to show
            if ((presenter.girl?.unLockWhatsappNum == true) && presenter.girl?.whatsAppNum.isNullOrBlank()) {
                return
            }
            if ((presenter.girl?.unLockWhatsappNum == true) && !presenter.girl?.whatsAppNum.isNullOrBlank()) {
                context?.run {
                    PopuWindowsHint.showConfirmPopup(
                        this,
                        resources.getString(R.string.whats_app),
                        presenter.girl?.whatsAppNum ?: "",
                        resources.getString(R.string.ok),
                        {}
                    ).show(
                        binding?.whatsAppIv,
                        activity,
                        "NewAuthorFragment whatsAppIv1"
                    )
                }
            } else {
                // Must be set before the popup, because onBuyWhatsappCoins reads buyType to check
                // the balance.
                buyType = "coinsPerWhatsapp"
                val currentActivity = activity ?: return
                PopuWindowsHint.createPopupWithAction(
                    currentActivity,
                    resources.getString(R.string.pop_whats_app_title),
                    resources.getString(R.string.pop_whats_app_desc),
                    resources.getString(
                        R.string.pop_whats_app_btn,
                        CommonConfig.AccountManager.getInstance().getWhatsappCoins().toString()
                    ),
                    {
                        onBuyWhatsappCoins()
                    }
                ).show(
                    binding?.recommendList,
                    currentActivity,
                    "showWhatsAppBuyPopup NewAuthorFragment "
                )
            }
        } else {
            context?.run {
                PopuWindowsHint.showConfirmPopup(
                    this,
                    resources.getString(R.string.whats_app),
                    whatsappAccount,
                    resources.getString(R.string.ok),
                    {}
                ).show(
                    binding?.whatsAppIv,
                    activity,
                    "NewAuthorFragment whatsAppIv"
                )
            }
        }
    }

}
