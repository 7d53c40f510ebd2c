package com.example.other.author

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.example.cache.AvatarLoader
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.model.AuthorOtherBean
import com.example.config.model.Girl
import com.example.config.view.BuyEasyPopupNew
import com.example.other.databinding.FragmentAuthorDiscountVideocallBinding
import com.example.other.databinding.FragmentAuthorFreeVideocallBinding
import com.hwangjr.rxbus.RxBus
import app.constants.CardTypes
import app.constants.DeviceParams
import app.constants.VipPrivilegeKeys
import svga.SvgaLoader

class AuthorFragment : BasePayFragment(), AuthorView {
    var authorId: String? = null
    private var authorUdid: String? = null
    private var authorAvator: String? = null
    private var authorType: String? = null

    private var discountBinding: FragmentAuthorDiscountVideocallBinding? = null
    private var freeBinding: FragmentAuthorFreeVideocallBinding? = null
    private var unlockPopup: BuyEasyPopupNew? = null
    private var cardId: Int? = null
    private var otherList: MutableList<AuthorOtherBean> = ArrayList()

    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) {
        buyType = myBuyType
        var title = ""
        if (isVideoCall) {
            title = getString(R.string.Buy_Vip_And_Coins_tv22)
            // A missing authorId is sent as "-1".
            showBuyVipAndCoins(productType, 0, title, "", "", "author_video_call",
                authorId?.toString() ?: "-1", AvatarLoader.instance.resolveUrl(authorId, authorAvator), "",
                getString(R.string.Buy_Vip_And_Coins_tv19), 0, locale = presenter.getGirl()?.locale ?: ""
                , getShowPurchasePrivilege = when (productType) {
                    // Only product type 0 gets a purchase privilege. Every other type passes the
                    // empty key.
                    0 -> VipPrivilegeKeys.unlockProfileSecret
                    1 -> VipPrivilegeKeys.emptyString
                    else -> VipPrivilegeKeys.emptyString
                }
            )
        } else {
            title = getString(R.string.Buy_Vip_And_Coins_tv15)
            showBuyVipAndCoins(productType, 0, title, getString(R.string.Buy_Vip_And_Coins_tv16),
                getString(R.string.Buy_Vip_And_Coins_tv15), "unlock_whatsapp",
                authorId?.toString() ?: "-1", AvatarLoader.instance.resolveUrl(authorId, authorAvator), "",
                getString(R.string.Buy_Vip_And_Coins_tv17), 0, locale = presenter.getGirl()?.locale ?: ""
                , getShowPurchasePrivilege = when (productType) {
                    0 -> VipPrivilegeKeys.unlockProfileSecret
                    1 -> VipPrivilegeKeys.emptyString
                    else -> VipPrivilegeKeys.emptyString
                }
            )
        }
    }

    fun showGuardBtn() {
        binding?.videoCallCl?.visibility = View.VISIBLE
        binding?.guardCl?.visibility = View.VISIBLE
        binding?.toGuard?.run {
            // INVISIBLE keeps the icon's space, so the layout does not shift while the animation
            // loads.
            binding?.guardIv?.visibility = View.INVISIBLE
            // Inside run, this is toGuard.
            callback = GuardSvgaPlayCallback(this, this@AuthorFragment)
            context?.let {
                SvgaLoader(it).loadSvga("profile_guard.svga", GuardSvgaLoadCallback(this,this@AuthorFragment))
            }
        }
    }

    private fun showGuardGirl(girldata: Girl){
        // Reading resources needs an attached fragment, which the context check stands in for.
        if (girldata.loveInfo != null&&context != null) {
            val girlGuardInfo = girldata.loveInfo
            girlGuardInfo?.run {
                otherList.add(AuthorOtherBean(dataType = AuthorOtherBean.loveLevel, icon = R.drawable.profile_love_level, title = resources.getString(R.string.love_level), desc = "Lv." + loveLevel.toString()))
                // Without a positive number of remaining days the guard entry has no description
                if (guardExpireDays.isNullOrEmpty() || guardExpireDays!!.toInt() <= 0){
                    otherList.add(AuthorOtherBean(dataType = AuthorOtherBean.guardGirl, icon = R.drawable.profile_guard, title = resources.getString(R.string.guard_girl), desc = ""))
                }else {
                    otherList.add(AuthorOtherBean(dataType = AuthorOtherBean.guardGirl, icon = R.drawable.profile_guard,title = resources.getString(R.string.guard_girl), desc = guardExpireDays + " " + "days left"))
                }
            }
        }
    }


    // 我点击朋友圈
    private fun showMomentClick(binding: AuthorFragment, view: View) {
        val bundle = Bundle()
        binding.run {
            // The comparison is case-sensitive. Only an exact "chatGirl" uses authorUdid.
            if (authorType.isNullOrBlank() || !authorType.equals("chatGirl")) {
                if (authorId != "-1") {
                    bundle.putString(DeviceParams.udid, authorId)
                } else {
                    presenter.getGirl()?.let {
                        bundle.putString(DeviceParams.udid, it.authorId)
                    }
                }
            } else {
                bundle.putString(DeviceParams.udid, authorUdid)
            }
        }


        bundle.putString(DeviceParams.type, "author")
        RxBus.get().post("START_MOMENTS_ACTIVITY", bundle)
    }

    private fun showRankList(rankUserAvatarList: List<String>?) {
        // The rank entry is added only when at least one avatar is present.
        if (!rankUserAvatarList.isNullOrEmpty()) {
            otherList.add(AuthorOtherBean(dataType = AuthorOtherBean.girlRank,R.drawable.icon_profile_rank, title = resources.getString(R.string.girl_rank),"",rankUserAvatarList))
        }
    }

    private fun showUnlockPopup(girl: Girl) {
        // Mode 0 unlocks at once without a popup.
        if (CommonConfig.AccountManager.getInstance().popupMode == 0) {
            presenter?.unlockAuthor(authorId)
        } else {
            // The popup is built once and reused. dataConnectId and icon keep the values from that
            // first build.
            if (unlockPopup == null) {
                unlockPopup = ViewUtils.createPopup(
                    activity!!, "author", price = 0,
                    oriPrice = 0,
                    coinsPerUnLock = "coinsPerUnLock",
                    clickCallBack = object : ViewUtils.ClickCallBack {
                        override fun enoughClick(type: Int) {
                            // Only type 0 triggers the unlock.
                            if (type == 0) {
                                presenter?.unlockAuthor(authorId)
                            }
                        }
                    }, dismissListener = object : ViewUtils.PopDismissListener {
                        override fun onDismiss() {
                            resetWindow()
                        }

                    },
                    favoriteListener = UnlockPopupListener(),
                    domain = getString(R.string.Buy_Vip_And_Coins_tv5), productType = "",
                    getVipVersionPrice = "",
                    whatGoodPrice = "unlock_the_video",
                    dataConnectId = authorId?:"",
                    icon = AvatarLoader.instance.resolveUrl(authorId, authorAvator),
                    coinPackTid = "",
                    text = getString(R.string.Buy_Vip_And_Coins_tv20),
                    0,
                    locale = presenter.getGirl()?.locale ?: ""
                )
            }

            unlockPopup?.let {
                // The popup is anchored to girlName, which must exist here.
                it.show(binding?.girlName!!, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    private fun showVideoCallStyle() {
        var cardList = presenter?.getCardList()
        // With no cards, only the coin row is made visible. The discount and free layouts keep
        // whatever visibility they had.
        if (cardList.isNullOrEmpty()) {
            binding?.llCoin?.visibility = View.VISIBLE
            return
        }
        binding?.llCoin?.visibility = View.GONE

        val sourceList = presenter?.getCardList()
        var currentCard = sourceList?.get(0)
        // Keep the selected card if it is still in the list, otherwise fall back to the first one
        var matched = false
        val selectedId = cardId
        if (selectedId != null && selectedId >= 0) {
            // The scan does not stop at a hit, so with duplicate ids the last matching card is
            // kept.
            presenter?.getCardList()?.forEach {
                if (it.id == selectedId) {
                    matched = true
                    currentCard = it
                }
            }
        }
        // A null or negative selection, or an id no longer in the list, is replaced by the first
        // card's id.
        if (!matched) {
            cardId = currentCard?.id
        }

        // 折扣
        val cardType = currentCard?.cardType
        val discountVideoPrice = presenter?.getGirl()?.coinsPerMin ?: CommonConfig.AccountManager.getInstance().defaultCoinsPerMin
        val originVideoPrice = presenter?.getGirl()?.oriCoinsPerMin ?:  CommonConfig.AccountManager.getInstance().defaultCoinsPerMin

        // The discount layout needs both the discount card and a lower current price, e.g. 60
        // against 100. Without a girl, both prices fall back to the same default, so the plain
        // price row is shown.
        if (cardType == CardTypes.discount && discountVideoPrice < originVideoPrice) {
            // A ViewStub drops out of its parent once inflated, so a non-null parent means this is
            // the first pass. Inflating the same stub twice throws.
            if(binding?.vsDiscount?.parent != null) {
                discountBinding =
                    FragmentAuthorDiscountVideocallBinding.bind(binding?.vsDiscount?.inflate()!!)
            }

            discountBinding?.clDiscountRoot?.visibility = View.VISIBLE

            val range = 1..99
            // A missing value, 0 or 100 all fall outside 1..99 and hide the percentage label.
            if (currentCard?.configDetail?.discount in range) {
                discountBinding?.tvDiscount?.visibility = View.VISIBLE
                discountBinding?.tvDiscount?.text = resources.getString(
                    R.string.fragment_author_tv18,
                    currentCard?.configDetail?.discount.toString()
                )

            } else {
                discountBinding?.tvDiscount?.visibility = View.GONE
            }
            discountBinding?.tvDiscountPrice?.text = resources.getString(
                R.string.fragment_author_tv16,
                discountVideoPrice.toString()
            )
            discountBinding?.tvDiscountOriPrice?.text = resources.getString(
                R.string.fragment_author_tv16,
                originVideoPrice.toString()
            )
            // Each branch hides the other variants, since layouts inflated on an earlier call stay
            // attached.
            freeBinding?.clFreeRoot?.visibility = View.GONE
            binding?.videoCallIcon?.visibility = View.GONE
            binding?.tvVideoCallPrice?.visibility = View.GONE
            binding?.llCoin?.visibility = View.GONE
        } else if (cardType == CardTypes.free) {
            if(binding?.vsFree?.parent != null) {
                freeBinding = FragmentAuthorFreeVideocallBinding.bind(binding?.vsFree?.inflate()!!)
            }

            freeBinding?.clFreeRoot?.visibility = View.VISIBLE
            // The free card shows the current per-minute price, not oriCoinsPerMin, as its
            // original price.
            freeBinding?.tvFreeOriPrice?.text = resources.getString(
                R.string.fragment_author_tv16,
                discountVideoPrice.toString()
            )
            discountBinding?.clDiscountRoot?.visibility = View.GONE
            binding?.videoCallIcon?.visibility = View.GONE
            binding?.tvVideoCallPrice?.visibility = View.GONE
            binding?.llCoin?.visibility = View.GONE
        } else {
            freeBinding?.clFreeRoot?.visibility = View.GONE
            discountBinding?.clDiscountRoot?.visibility = View.GONE
            binding?.videoCallIcon?.visibility = View.VISIBLE
            binding?.tvVideoCallPrice?.visibility = View.VISIBLE
            binding?.llCoin?.visibility = View.VISIBLE
        }
    }
}
