package com.example.other.author

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftInfo
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.CircleCropTransform
import io.reactivex.disposables.CompositeDisposable
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import kotlin.jvm.internal.Ref
import tracking.PageTracker

class NewAuthorFragment : BasePayFragment(), AuthorView, KeyboardHeightListener {

    companion object {

        /**
         * Same value that getPAGE returns, so page-url and page-name logging agree.
         */
        private val pageUrl: String = "author"

        private val ARG_FROM_MATCH: String = "ARG_FROM_MATCH"
        private val ARG_FROM_SPIN: String = "ARG_FROM_SPIN"

        /**
         * Always attaches an empty Bundle, so arguments is never null for this entry point.
         */
        fun newInstance(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        /**
         * The caller's bundle is used as given and may be null.
         */
        fun newInstance(bundle: Bundle?): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun getNeedShowPrivilegeExpired(): String {
            return NEED_SHOW_PRIVILEGE_EXPIRED
        }

        fun getShowPrivilegePop(): String {
            return SHOW_PRIVILEGE_POP
        }

        fun getArgPrivilegeType(): String {
            return ARG_PRIVILEGE_TYPE
        }

        fun getPageUrl():String{
            return pageUrl
        }
        /**
         * These keys are private and reachable only through the getters above, so callers share
         * the exact strings.
         */
        private val NEED_SHOW_PRIVILEGE_EXPIRED: String = "needShowPrivilegeExpired"
        private val ARG_PRIVILEGE_TYPE: String = "privilege_type"
        private val SHOW_PRIVILEGE_POP: String = "SHOW_PRIVILEGE_POP"

    }

    var adRequestPopu: PopupWindow? = null
    val data = ArrayList<Video>()
    val giftData = ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean>()
    var hasAddItemGap = false

    var needShowPrivilegeExpired = false
    var showPrivilegePop = false
    var xHeight = 0
    var stayProfileLongRunnable: Runnable? = null
    var loading: Dialog? = null

    var followStatus: String? = null
    var cardId: Int? = null
    var authorAge: String? = null
    var authorCallback: AuthorAdapter.Callback? = null
    var adView: View?=null
    var adChoicesContainer:LinearLayout?=null
    var followModule: FollowModule?=null
    var unlockPopup: BuyEasyPopupNew ?= null
    var keyboardHeightProvider: KeyboardHeightProvider?=null
    var isFollowBtn = false
    var giftPanDialog: GiftPanDialog2?=null
    var liked = false
    var blocked = false
    var liveController: LiveController? = null

    var editCpPop: HintPopup? =null

    var authorAvator: String? = ""

    var authorName: String? = ""

    var videoId: String? = ""

    var argFrom: String? = null

    var avatarLoadFailed = false

    var consumptionSecondPreviousPageBak:String?=null
    var consumptionPreviousPageBak:String?=null
    var consumptionTriggerPageBak:String?=null
    var sourceChannel: String? = null

    var privilegeType: String? = null

    var authorType: String? = ""
    var whatsappAccount: String? = ""

    var recommendAdapter: AuthorRecommendAdapter? =null
    var fansContentsLayout: View?=null

    var chatId = 0

    var authorId: String? = null
    var authorUdid: String? = null

    /**
     * The udid comes from authorId, not from the girl, and each missing value becomes an empty
     * string rather than null.
     */
    fun getConsumeLogModel(girl: Girl?): ConsumeLogModel {
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.girlUdid = authorId ?: ""
        consumeLogModel.girlCountry =girl?.locale ?: ""
        consumeLogModel.cgLibrary = girl?.cgLibrary ?: ""
        return consumeLogModel
    }

    override fun hideLike() {

         showUnLike()
    }

    override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable
    }

    override fun getPAGE(): String = "author"

    override fun hideLoading() {
        loading?.dismiss()
    }

    fun hideSoftInput() {
        // Must run while the fragment is attached; a null context makes this cast throw instead of
        // returning quietly.
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
    }

    fun initView() {
        recommendAdapter = AuthorRecommendAdapter(object : AuthorRecommendAdapter.Callback {
            override fun onGirlClick(girl: Girl, position: Int) {
                toAuthor(girl)
                SensorLogReporter.logClick(
                    getPageUrl(),
                    getPresenter().getGirl(),
                    PageTracker.currentPage(),
                    "CARD",
                    "REDIRECT",
                    SensorsLogSender.Events.click_recommend_similarCG
                )
            }
        })
        // The lover rank block shows only outside limited mode and for non-"mock" authors.
        if (!CommonConfig.getInstance().isLimitedMode() && "mock" != authorType) {
            getBinding()?.loverRankCl?.visibility = View.VISIBLE
        } else {
            getBinding()?.loverRankCl?.visibility = View.GONE
        }
        // The click handler is attached even when the block is gone, so a later visibility change
        // needs no re-wiring.
        getBinding()?.loverRankCl?.singleClick { onLoverRankClick(it) }
        getBinding()?.momentsCl?.singleClick { onMomentsClick(it) }
        getBinding()?.guardImage?.singleClick { onGuardImageClick(it) }
        getBinding()?.loveLevelCl?.singleClick { onLoveLevelClick(it) }
        getBinding()?.whatsAppIv?.singleClick { onWhatsAppClick(it) }
        // Horizontal, non-reversed layout for the similar-girls strip.
        getBinding()?.recommendList?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getBinding()?.recommendList?.adapter = recommendAdapter
        getBinding()?.girlName?.setOnClickListener { onGirlNameClick(it) }
        getBinding()?.reportedRemove?.singleClick { onReportedRemoveClick(it) }
        getRootView()
        getBinding()?.back?.singleClick { onBackClick(it) }
        getBinding()?.privateTip?.singleClick { onPrivateTipClick(it) }

        if (!authorName.isNullOrEmpty()) {
            getBinding()?.girlName?.let { girlName ->
                girlName.setNickname(authorName.toString())
                    .setTextColor(ContextCompat.getColor(AppManager.getContext(), R.color.profile_name_color))
                    .setTypeface(R.font.metropolis_bold)
                    .setBackgrounds(null)
                    .enableCpNickname(false, 0)
                    .setTextSize(20.0f)
            }
            getBinding()?.girlNameTop?.text = authorName.toString()
        }

        // A null or unmatched argFrom runs no branch, and only the empty-string origin wires the
        // default follow button.
        when (argFrom) {
            ARG_FROM_MATCH -> {
                showUnLike()
                if (getPresenter().getGirl() != null) {
                    updateAuthorInfo()
                }
            }
            // Coming from the spin page leaves the like state and follow button untouched.
            ARG_FROM_SPIN -> {
            }
            "" -> {
                DebugLogger.log("fuck", "$liked ~ ${getPresenter().getGirl()?.liked}")
                // When a girl is loaded, her own liked flag is applied second, so it decides the
                // final like state; the liked field only counts when she is absent.
                if (liked) {
                    showUnLike()
                } else {
                    showLike()
                }
                if (getPresenter().getGirl()?.liked == true) {
                    showUnLike()
                } else {
                    showLike()
                }
                getBinding()?.toFollowDefault?.singleClick { onFollowDefaultClick(it) }
            }
        }
        // Runs for every origin, so a match origin with a loaded girl reaches updateAuthorInfo
        // here as well.
        if (getPresenter().getGirl() != null) {
            updateAuthorInfo()
        }

        // Shared with the load listeners, which may replace the avatar url.
        val avatarRef = Ref.ObjectRef<String?>()
        avatarRef.element = authorAvator
        // Both loads read avatarRef.element while the requests are built, so they start from the
        // same url; later listener changes only affect what the listeners see.
        ImageLoader2.with(AppManager.getContext())
            .load(CacheKeyGlideUrl(avatarRef.element))
            .listener(ThumbLoadListener(avatarRef, this, authorId?.toLongOrNull()))
            .skipMemoryCache(false)
            .transform(CircleCropTransform(AppManager.getContext()))
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(getBinding()?.thumb?.avatarIv!!)
        setCoupleAvatar()
        ImageLoader2.with(AppManager.getContext())
            .load(CacheKeyGlideUrl(avatarRef.element))
            .listener(BigAvatarLoadListener(avatarRef, this, authorId?.toLongOrNull()))
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(getBinding()?.avatarBig!!)

        getBinding()?.list?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getBinding()?.message?.singleClick { onMessageClick(it) }
        // Radius 3, no horizontal offset, and a 1dp downward offset; the same shadow is used on
        // all three labels below.
        getBinding()?.loveLevelTv?.setShadowLayer(
            3.0f, DensityUtils.dp2px(0.0f), DensityUtils.dp2px(1.0f),
            ContextCompat.getColor(AppManager.getContext(), R.color.shadow_color4)
        )
        getBinding()?.loverRankTv?.setShadowLayer(
            3.0f, DensityUtils.dp2px(0.0f), DensityUtils.dp2px(1.0f),
            ContextCompat.getColor(AppManager.getContext(), R.color.shadow_color4)
        )
        getBinding()?.momentsTv?.setShadowLayer(
            3.0f, DensityUtils.dp2px(0.0f), DensityUtils.dp2px(1.0f),
            ContextCompat.getColor(AppManager.getContext(), R.color.shadow_color4)
        )
        getBinding()?.videoCall?.singleClick { onVideoCallClick(it) }
        // Registered on the scroll view's tree observer, so it fires for every scroll offset
        // change, not once per gesture.
        getBinding()?.scrollView?.viewTreeObserver?.addOnScrollChangedListener { onProfileScrollChanged() }
        getBinding()?.cpZone?.singleClick { onCpZoneClick(it) }
        getBinding()?.aiPhotoBtn?.singleClick { onAiPhotoClick(it) }
    }
}
