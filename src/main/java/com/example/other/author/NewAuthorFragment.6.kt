package com.example.other.author

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.analytics.UserSession
import app.constants.CallTypeKeys
import app.constants.CardTypes
import app.constants.VipPrivilegeKeys
import app.network.ApiProvider
import com.example.cache.AvatarLoader
import com.example.config.AnimationUtil
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommonResponse
import com.example.config.model.Girl
import com.example.config.model.PlayVideos
import com.example.config.model.Video
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragmentNew
import keyboard.KeyboardHeightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Author profile screen. It handles pay and unlock flows through the base pay fragment and listens
 * for keyboard height changes.
 */
class NewAuthorFragment : BasePayFragment<AuthorPresenter>(), AuthorView,
        KeyboardHeightListener {
    private var unlockPopup: BuyEasyPopupNew? = null

    private var authorId: String? = null
    private var authorUdid: String? = null
    private var authorAvator: String? = null
    private var authorType: String? = null
    private val data = ArrayList<Video>()

    private var cardId: Int? = null

    companion object {

        fun newInstance(bundle: Bundle): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Arguments are set to an empty bundle, so argument reads never see a null bundle.
         */
        fun newInstance(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        fun getPageUrl(): String {
            return pageUrl
        }

        fun getShowPrivilegePop(): String {
            return SHOW_PRIVILEGE_POP
        }

        fun getNeedShowPrivilegeExpired(): String {
            return NEED_SHOW_PRIVILEGE_EXPIRED
        }

        fun getArgPrivilegeType(): String {
            return ARG_PRIVILEGE_TYPE
        }
    }



    private fun showUnlockPopup(girl: Girl?) {
        run {
            // An unlock type of 0 unlocks straight away with no popup. Any other value goes
            // through the buy popup.
            if (CommonConfig.AccountManager.getInstance().getUnlockType() == 0) {
                presenter?.unlockAuthor(authorId)
            } else {
                // The popup is built only once. authorId, the avatar URL and the locale are read
                // at that moment, and later calls reuse those values.
                if (null == unlockPopup) {
                    unlockPopup = ViewUtils.createBuyPopup(this.activity!!
                            , "author", 0, 0, "coinsPerUnLock", object : ViewUtils.ClickCallBack {
                        override fun enoughClick(type: Int) {
                            when (type) {
                                // Only type 0 starts an unlock. Every other type is ignored here.
                                0 -> {
                                    presenter?.unlockAuthor(getAuthorId())

                                }
                            }
                        }

                    }, object : ViewUtils.PopDismissListener {
                        override fun onDismiss() {
                            resetWindow()
                        }

                    }, object : ViewUtils.BuyVipCallBack {

                        override fun continuePlay() {

                        }

                        override fun getNativeData() {

                        }

                    }, resources.getString(R.string.Buy_Vip_And_Coins_tv5)
                            , "", ""
                            , "unlock_the_video"
                            , authorId ?: ""
                            , AvatarLoader.getInstance().resolveUrl(authorId, authorAvator), ""
                            , resources.getString(R.string.Buy_Vip_And_Coins_tv20)
                            , 0, false, null
                            , null, null, presenter?.getGirl()?.locale ?: "")
                }
                // This is anchored to girlName, so it needs the view binding to be present. The !!
                // throws if it is not.
                unlockPopup?.showAt(binding?.girlName!!, Gravity.BOTTOM, 0, 0)
            }
        }
    }




    /**
     * 视频通话
     */
    private fun showVideoCallStyle(girl: Girl) {
        // The old price is hidden first, and only the VIP discount branch shows it again. A stale
        // strike-through price cannot carry over from an earlier state.
        binding?.tvVideoCallOldPrice?.visibility = View.GONE
        //在有卡券优惠的情况下，不展示其余优惠
        if (cardId != null && cardId!! > 0 && !presenter.allCards().isNullOrEmpty()) {
            // When coinsPerMin is null, the account default per-minute price is used. The same
            // fallback applies in the branches below.
            showCardBtnTips((if (girl.coinsPerMin != null) girl.coinsPerMin else CommonConfig.AccountManager.getInstance().getDefaultCoinsPerMin()).toString())
        } else {
            // The free description is never shown while the current card type is the live type.
            if (!girl.freeDesc.isNullOrEmpty() && (CommonConfig.AccountManager.getInstance().getCurrentCardType() != CallTypeKeys.getLive())) {
                /**
                 * 视频通话有优惠
                 */
                binding?.allCl?.setPadding(0,0,0,
                    DensityUtils.dpToPx(100f))
                binding?.discountCl?.visibility = View.VISIBLE
                binding?.discountClView?.visibility = View.VISIBLE
                binding?.oriPrice?.visibility = View.GONE
                binding?.discountTv?.text = girl.freeDesc
                // If several call cards exist, the last matching one in the list ends up as
                // cardId.
                presenter?.allCards()?.forEach { i ->
                    if (i.cardType == CardTypes.getCardCall()) {
                        cardId = i.id
                    }
                }

            } else if (girl.showFree) {
                /**
                 * 是否可以视频通话免费观看
                 */
                binding?.allCl?.setPadding(0,0,0,
                    DensityUtils.dpToPx(80f))
                // The free-watch state has no discount bar, so it uses less bottom padding than
                // the discount states (80dp instead of 100dp).
                binding?.discountCl?.visibility = View.GONE
                binding?.discountClView?.visibility = View.GONE
                binding?.tvVideoCallPrice?.text = resources.getString(R.string.fragment_author_tv12)
                presenter?.allCards()?.forEach { i ->
                    if (i.cardType == CardTypes.getCardCall()) {
                        cardId = i.id
                    }
                }
            } else if (girl.vipCallDiscountInfo != null && (CommonConfig.AccountManager.getInstance().getCurrentCardType() != CallTypeKeys.getLive())) {
                /**
                 * vip通话有优惠
                 */
                var vipCallDiscount = girl.vipCallDiscountInfo
                if (vipCallDiscount != null) {
                    binding?.discountCl?.visibility = View.VISIBLE
                    binding?.discountClView?.visibility = View.VISIBLE
                    binding?.allCl?.setPadding(0,0,0,
                        DensityUtils.dpToPx(100f))
                    // A missing VIP level is passed as an empty string.
                    binding?.discountTv?.text = getDiscountText((if (girl.coinsPerMin != null) girl.coinsPerMin else CommonConfig.AccountManager.getInstance().getDefaultCoinsPerMin()).toString()
                            , (if (vipCallDiscount.vipLevel != null) vipCallDiscount.vipLevel else "")
                            , vipCallDiscount.vipCallPrice.toString())

                    binding?.tvVideoCallOldPrice?.visibility = View.VISIBLE
                    binding?.tvVideoCallOldPrice?.text = getTextDesc(girl.coinsPerMin.toString())

                }

            } else if (!presenter.allCards().isNullOrEmpty()) {
                /**
                 * 有视讯卡观看
                 */
                showCardBtnTips((if (girl.coinsPerMin != null) girl.coinsPerMin else CommonConfig.AccountManager.getInstance().getDefaultCoinsPerMin()).toString())
            } else {
                binding?.allCl?.setPadding(0,0,0,
                    DensityUtils.dpToPx(100f))
                binding?.discountCl?.visibility = View.VISIBLE
                binding?.discountClView?.visibility = View.VISIBLE
                binding?.discountTv?.text = getDiscountText((if (girl.coinsPerMin != null) girl.coinsPerMin else CommonConfig.AccountManager.getInstance().getDefaultCoinsPerMin()).toString(), "", "")
            }
        }

        binding?.discountCl?.singleClick {
            // This condition is checked at click time on its own. A VIP discount routes the click
            // to the buy-VIP flow whichever branch above set up the bar.
            if (girl.vipCallDiscountInfo != null && (CommonConfig.AccountManager.getInstance().getCurrentCardType() != CallTypeKeys.getLive())) {
                // "-1" is passed when the girl, her authorId or her first avatar URL is not
                // available.
                showBuyVipAndCoins(0, 0, resources.getString(R.string.Buy_Vip_And_Coins_tv13),
                        "", resources.getString(R.string.Buy_Vip_And_Coins_tv13), "author_video_call",
                        presenter?.getGirl()?.authorId?.toString() ?: "-1",
                        AvatarLoader.getInstance().resolveUrl(presenter?.getGirl()?.authorId
                                ?: "-1", presenter?.getGirl()?.avatarList?.getOrNull(0)?.url ?: "-1")
                        , "",
                        resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                        0, false, presenter?.getGirl()?.locale ?: "", null,
                        VipPrivilegeKeys.getCallDiscount(), girl.vipCallDiscountInfo!!.vipLevel, resources.getString(R.string.Buy_Vip_And_Coins_tv59))
            } else {
                val currentGirl = presenter?.getGirl()
                // The call check runs only when the girl data has loaded and the fragment is still
                // attached.
                if (currentGirl != null && activity != null) {
                    ViewUtils.checkVideoCall(activity, currentGirl, "author_video_call") {
                        toVideoCallPop(currentGirl)
                    }
                }
            }


            // A failure while reporting the event is caught, so it cannot break the click that has
            // already been handled.
            try {
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_priceTips, JSONObject())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun showWhatsAppImage() {
        binding?.whatsAppIv?.visibility = View.VISIBLE
        var animation = AnimationUtil.createAnimator(binding?.whatsAppIv!!, 1.0f)
        animation?.repeatCount = 1
        animation?.start()
    }

    /**
     * 写个接口，停留profile
     */
    private val stayProfileLongRunnable = Runnable {
        // The request sends authorUdid as it is when the runnable runs. It is made on the io
        // scheduler, and both result callbacks arrive on the main thread.
        ApiProvider
                .api()
                .stayProfileLong(authorUdid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onStayProfileLongResponse(it)
                }, {
                    onStayProfileLongError(it)
                })
    }

    private fun onStayProfileLongResponse(response: CommonResponse) {

    }

    private fun onStayProfileLongError(throwable: Throwable) {

    }

    private fun toAdd() {
        // The page names are recorded before AddActivity starts, so its log events carry them.
        SensorLogReporter.setSecondPageName(UserSession.getSecondPage())
        SensorLogReporter.setFirstPageName(UserSession.getFirstPage())
        startActivity(Intent(context, AddActivity::class.java))
    }

    private fun toImageDetail(it: Video, position: Int) {
        // Nothing opens if the fragment is detached.
        if (context != null) {
            val bundle = Bundle()
            // The player receives the whole video list, and position indexes into that list.
            val i = PlayVideos(data)
            bundle.putSerializable(PlayFragmentNew.getArgList(), i)
            bundle.putSerializable(PlayFragmentNew.getArgData(), presenter?.getGirl())
            // When no girl is loaded, locked defaults to false.
            bundle.putBoolean(PlayFragmentNew.getArgLocked(), presenter?.getGirl()?.locked ?: false)
            bundle.putInt(PlayFragmentNew.getArgPosition(), position)
            bundle.putString(PlayFragmentNew.getArgAuthorId(), authorId)
            bundle.putString(PlayFragmentNew.getArgAuthorType(), authorType)
            // Mock authors use the account's mock minutes. Others use the presenter's selected
            // index, or 0 when the presenter is null.
            bundle.putInt(PlayFragmentNew.getArgUnlockNum(), if (authorType == "mock") CommonConfig.AccountManager.getInstance().getMockMinutes() else presenter?.getSelectedIndex()
                    ?: 0)
            val intent = Intent(context, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

}
