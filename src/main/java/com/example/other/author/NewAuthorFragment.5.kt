package com.example.other.author

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.UserIdManager
import com.example.config.base.fragment.BasePayFragment
import com.example.config.model.Girl
import com.example.other.chat.fansContent.FansContentActivity
import keyboard.KeyboardHeightListener
import app.constants.CardTypes
import app.constants.VipPrivilegeKeys
import app.analytics.UserSession

class NewAuthorFragment : BasePayFragment(), AuthorView, KeyboardHeightListener {
    private var authorId: String? = null
    private var authorAvator: String? = null
    private var editCpPop: HintPopup? = null

    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) {
        // The buy type is recorded before the popup opens.
        setBuyType(myBuyType)
        // The video-call purchase uses its own titles and the "author_video_call" source, then
        // returns before the unlock path below.
        if (isVideoCall) {
            val title = resources.getString(R.string.Buy_Vip_And_Coins_tv22)
            // "-1" stands in for the event id when no author id is set.
            val buyEventId = authorId ?: "-1"
            val buyAvatar = AvatarLoader.instance.resolveUrl(authorId, authorAvator)
            val videoCallTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv19)
            // The profile-secret privilege is attached only when productType is 0.
            showBuyVipAndCoins(
                productType, 0, title,
                "",
                "",
                "author_video_call",
                buyEventId,
                buyAvatar,
                "",
                videoCallTitle, 0,
                locale = presenter_2.girl()?.locale ?: "",
                privilegeType = if (productType == 0) VipPrivilegeKeys.unlockProfileSecret else VipPrivilegeKeys.emptyString,
            )
            return
        }
        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv15)
        val coinTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv16)
        val btnTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv15)
        val buyEventId = authorId ?: "-1"
        val buyAvatar = AvatarLoader.instance.resolveUrl(authorId, authorAvator)
        showBuyVipAndCoins(
            productType, 0, title, coinTitle, btnTitle,
            "unlock_whatsapp", buyEventId, buyAvatar, "",
            resources.getString(R.string.Buy_Vip_And_Coins_tv17), 0,
            locale = presenter_2.girl()?.locale ?: "",
            privilegeType = if (productType == 0) VipPrivilegeKeys.unlockProfileSecret else VipPrivilegeKeys.emptyString,
        )
    }

    private var cardId: Int? = null

    private fun showCardBtnTips(coins: String) {
        binding?.discountCl?.visibility = View.VISIBLE
        binding?.discountClView?.visibility = View.VISIBLE
        binding?.allCl?.setPadding(0, 0, 0, DensityUtils.dp2px(100f))
        var cardItem = presenter_2.cardList()?.get(0)
        var found = false
        // The selected card is matched by id. If several cards share an id, the last one wins. A
        // null or negative cardId skips the search and falls through to the first card.
        if (cardId != null && cardId!! >= 0) {
            for (li in presenter_2.cardList().orEmpty()) {
                if (li.id == cardId) {
                    found = true
                    cardItem = li
                }
            }
        }
        // Fall back to the first card when the selected one is missing
        if (!found) {
            // Whatever card ends up shown is written back to cardId, so later calls keep the same
            // card. If the list is null, cardId becomes null.
            cardId = cardItem?.id
        }
        val cardType = cardItem?.cardType
        val coinsPricePerMin = presenter_2.girl()?.coinsPerMin ?: CommonConfig.AccountManager.instance
            .defaultCoinsPerMin()
        val oriCoinsPerMin = presenter_2.girl()?.oriCoinsPerMin ?: CommonConfig.AccountManager.instance
            .defaultCoinsPerMin()
        // The struck-through original price is shown only for a discount card that is actually
        // cheaper. For example, 60 per minute against an original 100 shows both; 100 against 100
        // falls to the plain coins text.
        if (cardType == CardTypes.discountCardType() && coinsPricePerMin < oriCoinsPerMin) {
            binding?.discountTv?.text =
                getDiscountText(coinsPricePerMin.toString(), "", "")
            binding?.oriPrice?.visibility = View.VISIBLE
            binding?.oriPrice?.text = oriCoinsPerMin.toString() + resources.getString(R.string.fragment_swipe_card_main_min)
        } else if (cardType == CardTypes.fixedPriceCardType()) {
            // A fixed-price card has no discount bar, so the 100dp bottom padding set above
            // shrinks to 80dp and the bar is hidden again.
            binding?.allCl?.setPadding(0, 0, 0, DensityUtils.dp2px(80f))
            binding?.discountCl?.visibility = View.GONE
            binding?.discountClView?.visibility = View.GONE
            binding?.tvVideoCallPrice?.text = resources.getString(R.string.fragment_author_tv12)
        } else {
            binding?.discountTv?.text = getDiscountText(coins, "", "")
        }
    }


    /**
     * 显示编辑情侣昵称弹窗
     */
    private fun showEditCoupleNicknamePopup(
        outfitId: Int,
        girl: Girl
    ) {
        editCpPop = PopuWindowsHint.createEditCpNicknamePop(requireContext(), outfitId, girl) {
            val myCpRelation = presenter_2.cpNicknameBean()
            //修改了我的昵称
            if (myCpRelation?.anotherUdid == UserIdManager.userId) {
                presenter_2.cpNicknameBean()?.nickname2 =
                    CommonConfig.AccountManager.instance.cpNickname()
                showNackname(girl)
            }
        }
        // This needs the binding to exist, so the popup must be shown only while the view is
        // alive.
        editCpPop?.show(binding!!.btnCpName,activity,"author showEditCoupleNicknamePopup")

    }

    private fun showFansContentsClick(fragment: NewAuthorFragment, it: View) {
        val intent = Intent(fragment.context, FansContentActivity::class.java)
        // The target screen receives the page it came from and the current girl data.
        intent.putExtra("ARG_PREVIOUS_PAGE", UserSession.authorPageName())
        intent.putExtra("ARG_GIRL_DATA", fragment.presenter_2.girl())
        fragment.startActivity(intent)
    }

    private fun showGuardGirl(girldata: Girl) {
        if (girldata.loveInfo != null && context != null) {
            girldata.loveInfo?.let {
                binding?.loveLevelNum?.text = "Lv.${it.loveLevel}"
                var isGuardExpired = false
                // A positive day count selects the completed-guard icon. For example, "3" gives
                // the completed icon, while "0", null or empty gives the plain guard icon.
                if(!it.guardExpireDays.isNullOrEmpty() && it.guardExpireDays!!.toInt() > 0){
                    isGuardExpired = true
                }

                if (isGuardExpired) {
                    binding?.guardImage?.setImageResource(R.drawable.icon_common_completed_guard)
                } else {
                    binding?.guardImage?.setImageResource(R.drawable.icon_common_guard)
                }
            }
        }
    }


    private fun showNackname(girl: Girl) {
        val outfitId = presenter_2.cpNicknameBean()?.outfitId
        // A null outfitId counts as 0. Only a positive outfit switches the name to the couple
        // style; otherwise the plain nickname style is restored.
        if ((outfitId ?: 0) > 0) {
            binding?.girlName
                ?.setEndNickname(presenter_2.cpNicknameBean()?.nickname2 ?: "BB")
                ?.setStartNickname(presenter_2.cpNicknameBean()?.nickname1 ?: "AA")
                ?.setCpBackground(presenter_2.cpNicknameBean()?.outfitId!!)
                ?.enableCpNickname(true, 25)
                ?.setTextSize(14f)
        } else {
            binding?.girlName?.setNickname(girl.nickname ?: "")
                ?.setTextColor(
                    ContextCompat.getColor(
                        AppManager.appContext,
                        R.color.profile_name_color
                    )
                )
                ?.setTypeface(R.font.metropolis_bold)
                ?.setBackgrounds(null)
                ?.enableCpNickname(false, 0)
                ?.setTextSize(20f)
        }
    }

    private fun showRankList(rankUserAvatarList: List<String>?) {
        if (!rankUserAvatarList.isNullOrEmpty()) {
            // Slots two and three are shown or hidden to match the number of avatars. Only the
            // first three entries are used.
            if (rankUserAvatarList.size >= 3) {
                binding?.rankAvatarOne?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[0]))
                        .error(R.drawable.default_icon_round).into(it)
                }
                binding?.rankAvatarTwo?.visibility = View.VISIBLE
                binding?.rankAvatarThree?.visibility = View.VISIBLE
                binding?.rankAvatarTwo?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[1]))
                        .error(R.drawable.default_icon_round).into(it)
                }

                binding?.rankAvatarThree?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[2]))
                        .error(R.drawable.default_icon_round).into(it)
                }
            } else if (rankUserAvatarList.size >= 2) {
                binding?.rankAvatarOne?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[0]))
                        .error(R.drawable.default_icon_round).into(it)
                }
                binding?.rankAvatarTwo?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[1]))
                        .error(R.drawable.default_icon_round).into(it)
                }
                binding?.rankAvatarTwo?.visibility = View.VISIBLE
                binding?.rankAvatarThree?.visibility = View.GONE

            } else if (rankUserAvatarList.size >= 1) {
                binding?.rankAvatarOne?.let {
                    ImageLoader2.with(this).load(CacheKeyGlideUrl(rankUserAvatarList[0]))
                        .error(R.drawable.default_icon_round).into(it)
                }
                binding?.rankAvatarTwo?.visibility = View.GONE
                binding?.rankAvatarThree?.visibility = View.GONE

            } else {
                binding?.rankAvatarOne?.setImageResource(R.drawable.icon_profile_rank)
            }
        } else {
            // With no avatars, the first slot shows the rank icon and the other slots keep their
            // previous visibility.
            binding?.rankAvatarOne?.setImageResource(R.drawable.icon_profile_rank)
        }

    }

    companion object {
        val pageUrl = "/user/profile/author"  //当前的页面路由
        val ARG_PRIVILEGE_TYPE = "ARG_PRIVILEGE_TYPE"
        val SHOW_PRIVILEGE_POP = "SHOW_PRIVILEGE_POP"
        val NEED_SHOW_PRIVILEGE_EXPIRED = "NEED_SHOW_PRIVILEGE_EXPIRED"

        /**
         * Arguments are always set, even when empty, so they are never null for this fragment.
         */
        fun newInstance6(): NewAuthorFragment {
            val args = Bundle()
            val fragment = NewAuthorFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * @param args Bundle
         * @return NewAuthorFragment
         */
        fun newInstance5(args: Bundle): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
