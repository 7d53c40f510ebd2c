package com.example.other.author

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.BuyCpOutfitTabDialog
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel
import com.example.other.databinding.FragmentAuthorNewBinding
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import app.constants.ChannelConfig
import app.constants.ContextProvider
import app.constants.CoupleFeatureKeys
import app.constants.CoupleItemKeys
import app.constants.DeviceParams
import app.constants.GuardGirlTypes
import app.constants.MedalLevels
import app.constants.OpenedMarker
import listener.KeyboardHeightListener
import org.json.JSONObject

class NewAuthorFragment : BasePayFragment(), AuthorView, KeyboardHeightListener {

    private var chatId = 0
    private var authorName: String? = null
    private var authorAvator: String? = null
    private var authorType: String? = null
    private var authorAge: String? = null
    private val data = ArrayList<Video>()
    private var argFrom: String? = null
    private var authorId: String? = null
    private var videoId: String? = null
    private var authorUdid: String? = null
    private var whatsappAccount: String? = null
    private var cardId: Int? = null
    private var sourceChannel: String? = null
    private var liked = false
    private var needShowPrivilegeExpired = false
    private var showPrivilegePop = false
    private var privilegeType: String? = null
    private var authorCallback: AuthorAdapter.AuthorCallback? = null

    private var _binding: FragmentAuthorNewBinding? = null
    /**
     * Nullable. Callers reach views through binding?. and skip the work when no view is bound.
     */
    internal val binding get() = _binding

    private var giftPanDialog: GiftPanDialog2? = null

    /**
     * These keys are lateinit. Reading one, through the getters below or in initData, before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    companion object {
        private lateinit var ARG_AUTHOR_ID: String
        private lateinit var ARG_AUTHOR_NAME: String
        private lateinit var ARG_AUTHOR_AVATOR: String
        private lateinit var ARG_AUTHOR_TYPE: String
        private lateinit var ARG_AUTHOR_AGE: String
        private lateinit var ARG_AUTHOR_LIKED: String
        private lateinit var ARG_AUTHOR_UDID: String
        private lateinit var WHATSAPP: String
        private lateinit var ARG_VIDEO_ID: String
        private lateinit var ARG_DATA_FROM: String
        private lateinit var ARG_CHAT_ID: String
        private lateinit var pageUrl: String
        private lateinit var NEED_SHOW_PRIVILEGE_EXPIRED: String
        private lateinit var ARG_PRIVILEGE_TYPE: String
        private lateinit var SHOW_PRIVILEGE_POP: String
        /**
         * The caller's bundle becomes the arguments as is.
         */
        fun newInstance2(bundle: Bundle): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * An empty bundle makes initData fall back to every default.
         */
        fun newInstance4(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        fun getPageUrl(): String = pageUrl

        fun getNeedShowPrivilegeExpired(): String = NEED_SHOW_PRIVILEGE_EXPIRED

        fun getArgPrivilegeType(): String = ARG_PRIVILEGE_TYPE
        fun getShowPrivilegePop(): String = SHOW_PRIVILEGE_POP
    }

    private fun initViewIntimacyClick(fragment: NewAuthorFragment, it: ConstraintLayout) {
        var popuWindows: HintPopup? = null
        fragment.activity?.let { activity ->
            fragment.presenter?.getGirl()?.let { girl ->
                val privilegePop = PopuWindowsHint.createIntimacyPrivilegePopup(
                    activity,
                    {

                    }, {
                        fragment.initViewIntimacyUpgrade(fragment)
                    },
                    girl = girl,
                    privilegeType = fragment.getLovePrivilegeType(fragment.privilegeType)
                )
                popuWindows = privilegePop
            }
        }

        // Cleared only after the popup has been built with the mapped type, so a later open of
        // this popup gets no specific privilege.
        fragment.privilegeType = ""
        fragment.rootView?.let { rootView ->
            popuWindows?.apply {
                // Shown only when an activity, a girl and a root view all exist; otherwise the
                // click only logs.
                showAt(rootView, fragment.activity, "NewAuthorFragment showIntimacyPrivilegeUpgrade ")
            }
        }
        // add log
        val jo = JSONObject()
        // A logging failure is caught so that it never breaks the click.
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_loveDetail, jo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps an outfit item key to a privilege feature key. aiCouplePhoto passes through unchanged,
     * and null or unknown keys give "".
     */
    internal fun getLovePrivilegeType(type: String?): String {
        return when(type) {
            CoupleItemKeys.cpNickname -> {
                CoupleFeatureKeys.coupleName
            }
            CoupleItemKeys.cpAvatar -> {
                CoupleFeatureKeys.coupleAvatar
            }
            CoupleFeatureKeys.aiCouplePhoto -> {
                CoupleFeatureKeys.aiCouplePhoto
            }
            else -> {
                ""
            }
        }
    }

    // Handles a click on a couple outfit item
    private fun cpOutfitConfigClick(
        fragment: NewAuthorFragment,
        itemData: CpOutfitConfigBean,
        iv: AppCompatImageView
    ) {
        val girl = fragment.presenter.getGirl()
        if (girl != null) {
            // When the nickname outfit is already opened, the edit popup opens directly and the
            // purchase dialog is skipped.
            if (itemData.cpNicknameStatus == OpenedMarker.opened) {
                // -1 is passed when the bean carries no outfit id.
                val cpNicknameOutfitId = itemData.cpNicknameOutfitId ?: -1
                fragment.showEditCoupleNicknamePopup(cpNicknameOutfitId, girl)
                return
            }

            val dialog = BuyCpOutfitTabDialog.newInstance(girl, itemData)
            dialog.setMyListener(CpOutfitCallback(dialog, fragment, itemData))
            dialog.show(fragment.childFragmentManager, "BuyCpOutfitTabDialog")
        }
    }

    /**
     * Output layouts, with "[GIFT]" replaced by an icon. Empty vipType gives "<price>[coin]<min
     * text>"; any other value gives "[vip icon]<Level> VIP:<oriProce>[coin]<tv17 text>", e.g.
     * "[silver]Silver VIP:30[coin]…". Any value other than bronze or silver is treated as gold.
     */
    private fun getDiscountText(price: String, vipType: String, oriProce: String?): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // Returns an empty builder when detached, because the VIP branch below reads context!! and
        // resources.
        if (context == null) {
            return spannableStringBuilder
        }
        var spaceSpan: SpannableString

        // Holds the price only when there is no VIP level; in the VIP branch it is "", so
        // appending it adds nothing.
        spaceSpan = SpannableString(if (vipType.isEmpty()) price else "")

        val img1 = AppManager.appContext.resources.getDrawable(R.drawable.recommend_coins)
        // An ImageSpan drawable needs bounds to be drawn at a size; 12dp square matches the other
        // inline icons.
        img1.setBounds(0, 0, DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
        val span1 = ImageSpan(img1, ImageSpan.ALIGN_BASELINE)

        if(vipType.isEmpty()) {
            spannableStringBuilder.append(spaceSpan)
            spaceSpan = SpannableString("[GIFT]")
            spannableStringBuilder.append(spaceSpan)
            // The span covers exactly the six "[GIFT]" characters just appended, from length - 6
            // up to length, so the icon replaces that placeholder text.
            spannableStringBuilder.setSpan(span1, spannableStringBuilder.length - spaceSpan.length, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(resources.getString(R.string.fragment_swipe_card_main_min))
        } else {
            val span2 = ImageSpan(img1, ImageSpan.ALIGN_BASELINE)
            val span3: ImageSpan

            val img: Drawable
            val vip: String
            if (vipType == MedalLevels.bronze) {
                img = ContextCompat.getDrawable(context!!, R.drawable.icon_vip_bronze)!!
                vip = "Bronze"
            } else if (vipType == MedalLevels.silver) {
                img = ContextCompat.getDrawable(context!!, R.drawable.icon_vip_silver)!!
                vip = "Silver"
            } else {
                img = ContextCompat.getDrawable(context!!, R.drawable.icon_vip_gold)!!
                vip = "Golden"
            }
            img.setBounds(0, 0, DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
            span3 = ImageSpan(img, ImageSpan.ALIGN_BASELINE)
            spannableStringBuilder.append(spaceSpan)
            spaceSpan = SpannableString("[GIFT]")
            spannableStringBuilder.append(spaceSpan)
            spannableStringBuilder.setSpan(span3, spannableStringBuilder.length - spaceSpan.length, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append("$vip VIP:${oriProce}")
            spaceSpan = SpannableString("[GIFT]")
            spannableStringBuilder.append(spaceSpan)
            spannableStringBuilder.setSpan(span2, spannableStringBuilder.length - spaceSpan.length, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(resources.getString(R.string.vip_privilege_tv17))
        }
        return spannableStringBuilder
    }

    private fun getTextDesc(name: String): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(SpannableString("$name "))
        // The start offset is taken before the placeholder is appended, so the span covers only
        // "[GIFT]" and not the name.
        val imgSpan = spannableStringBuilder.length
        spannableStringBuilder.append(SpannableString("[GIFT]"))
        val img = resources.getDrawable(R.drawable.recommend_coins)
        img.setBounds(0, 0, DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
        val span = ImageSpan(img, ImageSpan.ALIGN_BASELINE)

        spannableStringBuilder.setSpan(span, imgSpan, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(SpannableString(AppManager.appContext.resources.getString(R.string.vip_privilege_tv17)))
        return spannableStringBuilder
    }

    private fun initData() {
        if (arguments != null) {
            // sourceChannel and videoId are assigned only when their keys are present; otherwise
            // they keep their earlier values.
            arguments?.get(AuthorFragment.getDataFrom())?.let {
                sourceChannel = arguments?.getString(AuthorFragment.getDataFrom()) ?: ""
            }
            arguments?.get(ARG_VIDEO_ID)?.let {
                videoId = arguments?.getString(ARG_VIDEO_ID, "-1") ?: "-1"
            }
            authorAvator = arguments?.getString(ARG_AUTHOR_AVATOR, "")?: presenter.getGirl()?.avatarList?.get(0)?.url ?: ""
            authorName = arguments?.getString(ARG_AUTHOR_NAME, "")?:presenter.getGirl()?.nickname?:""
            argFrom = arguments?.getString(ARG_DATA_FROM, "")?:""
            authorId = arguments?.getString(ARG_AUTHOR_ID, "-1")?:presenter.getGirl()?.authorId?:"-1"
            authorUdid = arguments?.getString(ARG_AUTHOR_UDID, "-1")?:presenter.getGirl()?.udid?:"-1"
            // When no usable udid was given, the author id stands in for it, so that udid lookups
            // still have a value.
            if ((authorUdid.isNullOrEmpty() || authorUdid == "-1")) authorUdid = authorId
            chatId = arguments?.getInt(ARG_CHAT_ID, -1) ?: -1
            authorAge = arguments?.getString(ARG_AUTHOR_AGE, "0") ?: "0"
            whatsappAccount = arguments?.getString(WHATSAPP, "") ?: ""
            authorType = arguments?.getString(ARG_AUTHOR_TYPE, "")?: ""
            liked = arguments?.getBoolean(ARG_AUTHOR_LIKED, false) ?: false
            needShowPrivilegeExpired = arguments?.getBoolean(NEED_SHOW_PRIVILEGE_EXPIRED, false) ?: false
            showPrivilegePop = arguments?.getBoolean(SHOW_PRIVILEGE_POP, false) ?: false
            privilegeType = arguments?.getString(ARG_PRIVILEGE_TYPE, "") ?: ""
            // For chatGirl the presenter's girl takes the author id from the arguments,
            // overwriting its own.
            if (authorType == "chatGirl") {
                presenter.getGirl()?.authorId = authorId
            }
            // cardId stays null unless a non-negative current index was passed.
            val curIndex = arguments?.getInt(PlayVideoNewActivity.getCURRENT_INDEX(), -1) ?: -1
            if (curIndex >= 0) {
                cardId = curIndex
            }
        }
    }

    /**
     * The dialog and its listener are created once and reused on later opens; the soft keyboard is
     * hidden first.
     */
    internal fun initGiftPan() {
        hideSoftInput()
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.giftSource)
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    // The dialog is dismissed after the selected gift is handed to
                    // checkAvailableNumSendGift.
                    checkAvailableNumSendGift(gift)
                    giftPanDialog?.dismiss()
                }
            })
        }

        // Falls back to the presenter's girl nickname; if both are empty, the generic "send" text
        // is used.
        val nickname = if (authorName.isNullOrEmpty()) {
            val girl = presenter.getGirl()
            girl?.nickname ?: ""
        } else {
            authorName
        }
        if (!nickname.isNullOrEmpty()) {
            giftPanDialog?.setSendToGirlText(
                String.format(resources.getString(R.string.popu_gift_pan_tv3), nickname)
            )
        } else {
            giftPanDialog?.setSendToGirlText(resources.getString(R.string.popu_gift_pan_tv1))
        }

        // Shown only while attached to an activity; the coin text is reset to "" before each show.
        activity?.let {
            giftPanDialog?.updateCoins("")
            giftPanDialog?.show(it.supportFragmentManager, "GiftPanDialog2 NewAuthorFragment")
        }
    }

    private fun initList() {
        // getGirl()!! throws if the presenter has no girl. A mock author takes its adapter value
        // from CommonConfig; otherwise the presenter's value is used, or 0 when that is null.
        binding?.list?.let {
            it.adapter = AuthorAdapter(
                data, presenter.getGirl()!!, authorCallback,
                ChannelConfig.channel,
                if (authorType=="mock") CommonConfig.getInstance().getMockAuthorAdapterValue() else presenter.getAuthorAdapterValue() ?: 0,
            )
        }
    }

    private fun initViewRankClick(fragment: NewAuthorFragment, it: ConstraintLayout) {
        fragment.presenter?.getGirl()?.let {
            RxBus.get().post("CHARGE_RANK_JUMP", it)
        }

        val jo = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_rank, jo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initViewMomentsClick(fragment: NewAuthorFragment, it: ConstraintLayout) {
        val bundle = Bundle()

        // udid precedence: chatGirl uses authorUdid, then authorId when it is not "-1", then the
        // girl's authorId. If there is no girl, the bundle carries no udid.
        if (!fragment.authorType.isNullOrBlank() && fragment.authorType.equals("chatGirl")) {
            bundle.putString(DeviceParams.udid, fragment.authorUdid)
        } else if (fragment.authorId != "-1") {
            bundle.putString(DeviceParams.udid, fragment.authorId)
        } else {
            fragment.presenter.getGirl()?.run {
                bundle.putString(DeviceParams.udid, authorId)
            }
        }
        bundle.putString(DeviceParams.type, "author")
        RxBus.get().post("START_MOMENTS_ACTIVITY", bundle)
        val priceTag = fragment.presenter.getGirl()
        SensorLogReporter.logClickWithGirl(pageUrl, priceTag, "", "CARD", "REDIRECT", SensorsLogSender.Events.click_author_moment)
    }

    private fun initViewGuardClick(fragment: NewAuthorFragment, it: ImageView) {
        fragment.clickGuard(GuardGirlTypes.guard)
        // add log
        val jo = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_guard, jo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A nested class rather than an inner one, so it reaches the fragment only through the
     * reference passed in.
     */
    private  class CpOutfitCallback(
        dialog: BuyCpOutfitTabDialog,
        fragment: NewAuthorFragment,
        itemData: CpOutfitConfigBean
    ) : BuyCpOutfitTabDialog.MyListener {
        var dialog: BuyCpOutfitTabDialog? = null
        var fragment: NewAuthorFragment? = null
        var itemData: CpOutfitConfigBean? = null
        init {
            this.dialog = dialog
            this.fragment = fragment
            this.itemData = itemData
        }

        /**
         * The purchase dialog is dismissed before the edit popup opens, using the outfit id that
         * the dialog reports.
         */
        override fun clickSureToEdit(oNickName: String, outfitId: Int) {
            dialog?.dismiss()

            fragment?.presenter?.getGirl()?.let {
                fragment?.showEditCoupleNicknamePopup(outfitId, it)
            }
        }

        override fun onBackPressed() {
            dialog?.dismiss()
        }
    }
}
