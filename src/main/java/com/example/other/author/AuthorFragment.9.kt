package com.example.other.author

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.config.AdManager
import com.example.config.BillingRepository
import com.example.config.ChatCache
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.ViewUtils
import com.example.config.adapter.CardDetailFragmentAdapter
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.AuthorOtherBean
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.view.BuyEasyPopupNew
import com.example.other.databinding.FragmentAuthorBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.EntryChannelKeys
import app.constants.PrefKeys
import app.analytics.UserSession
import event.FollowEvent

class AuthorFragment : BasePayFragment(), AuthorView {
    var giftPanDialog: GiftPanDialog2? = null
    private val data  = ArrayList<Video>()
    var cardId: Int? = null
    var swipePos = 0
    var isFollowBtn = false
    var unlockPopup: BuyEasyPopupNew? = null
    var momentsLayout: View? = null
    var recommendAdapter: AuthorRecommendAdapter? = null
    var otherAdapter: AuthorOtherAdapter? = null
    var cardDetailFragmentAdapter: CardDetailFragmentAdapter? = null
    var adView: View? = null
    var adChoicesContainer: LinearLayout? = null
    var adRequestPopu: PopupWindow? = null
    var loading: Dialog? = null
    var blocked = false
    private var _binding: FragmentAuthorBinding? = null
    var liked = false
    var hasAddItemGap = false
    private var hasDestroy = false
    var consumptionSecondPreviousPageBak : String = ""
    var consumptionPreviousPageBak : String = ""
    var consumptionTriggerPageBak : String = ""
    var isShowAd = false
    private var mHits = LongArray(10)
    private var index = 0
    var swipeVideoUrl: String = ""
     lateinit var authorId: String //主播authorId
     var authorUdid = ""
     var videoId: String = ""
     var authorAvator: String = ""
     var authorName: String = ""
     var authorAge: String = ""
     var isFromSwipe = false
     var avatarLoadFailed = false
     var showAvatarFirst: Boolean? = null
     var followStatus: String = ""
     var whatsappAccount: String = ""
    lateinit var sourceChannel: String //来源渠道
    lateinit var argFrom: String //来源渠道
    lateinit var authorType: String
    var liveController: LiveController? = null
    var followModule: FollowModule?= null
    var otherList: MutableList<AuthorOtherBean> = mutableListOf()
    lateinit var label: String
    lateinit var stayProfileLongRunnable: Runnable
    lateinit var authorCallback: AuthorAdapter.AuthorCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Save the page-name chain as it was when this page opened, so onDestroyView can restore
        // it before shifting it forward.
        consumptionSecondPreviousPageBak = SensorLogReporter.getPreviousPageAlt()
        consumptionPreviousPageBak = SensorLogReporter.getPreviousPageDefault()
        consumptionTriggerPageBak = SensorLogReporter.getFirstPageName()
        // Counted once per onCreate; onResume uses this count to decide when to show an
        // interstitial.
        CommonConfig.AccountManager.getInstance().authorPageOpenCount =
            CommonConfig.AccountManager.getInstance().authorPageOpenCount + 1
        // Cleared here because onDestroyView sets it, and refreshLoadData branches on it.
        hasDestroy = false
        followModule  = FollowModule(pageUrl, EntryChannelKeys.other)
        // The cache shares this fragment's disposables, so its subscriptions follow the fragment's
        // lifetime.
        presenter = AuthorPresenterImpl(AuthorFeedCache.getInstance().apply {
            disposables = compositeDisposable
        }, this,argFrom)
        if (arguments?.get(ARG_DATA) != null) {
            presenter.girl = arguments?.get(ARG_DATA) as Girl
            presenter.girl?.roomInfo = null
            // Defaults to true when the Girl does not specify it.
            showAvatarFirst = (presenter.girl?.showAvatarFirst ?: true)
        }
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAuthorBinding.inflate(inflater, container, false)
        rootView = binding?.root
        return rootView
    }

    override fun onDestroyView() {
        // Drop the delayed task posted in onViewCreated so it never runs after the view is gone.
        ThreadUtil.cancelMainTask(stayProfileLongRunnable)
        // Restore the saved names first, then shift. Each setter below reads a value set just
        // above it, so the order matters. Afterwards the first page is the saved previous page,
        // the previous-default is the saved second-previous page, and the previous-alt is the
        // current page.
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setFirstPageName(consumptionTriggerPageBak)
        SensorLogReporter.setSecondPageName(UserSession.getCurrentPage())
        SensorLogReporter.setCurrentPageName(UserSession.getCurrentPage())
        SensorLogReporter.setFirstPageName(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getPreviousPageAlt())
        SensorLogReporter.setPreviousPageAlt(UserSession.getCurrentPage())
        hasDestroy = true
        super.onDestroyView()
        followModule?.release()
    }

    // Ten taps, each within 500 ms of the previous one, trigger the hidden action for the given source
    fun onDisplaySettingButton(from:Int) {
        val time = System.currentTimeMillis()

        // index is the next free slot. A zero in slot 0 means no run is in progress, so this tap
        // starts one.
        if (mHits[0] == 0L) {
            mHits[0] = time
            index = 1
        } else if (time - mHits[index - 1] > 500) {
            mHits = LongArray(10)
            mHits[0] = time
            index = 1
        } else {
            mHits[index++] = time
        }

        // After the tenth tap the array is cleared, so the next tap starts a fresh run through the
        // first branch.
        if (index == 10) {
            ToastUtils.show("success")
            mHits = LongArray(10)
            // Source 1 toggles debug mode. Source 2 sets the banner flag and copies the user id
            // and the adjust token, one per line.
            if (from==1){
                CommonConfig.AccountManager.getInstance().isDebugMode = !CommonConfig.AccountManager.getInstance()
                    .isDebugMode
            }else if (from==2){
                ChatCache.getInstance().apply {
                    putBoolean(PrefKeys.Flags.KEY_BANNER_DATA, true)
                    SystemUtil.copyToClipboard(
                        UserIdManager.getUserId() + "\n" + getString(PrefKeys.Common.ADJUST_TOKEN, "")
                        , this@AuthorFragment.context!!)
                }
            }
        }
    }

    override fun onPause() {
        liveController?.release()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (AdManager.isConfigAvailable()) {
            // The ad shows when (openCount - 1) is a multiple of the interval. With an interval of
            // 3 that is opens 4, 7 and 10. isShowAd limits it to one ad per fragment instance.
            if (CommonConfig.AccountManager.getInstance().authorPageOpenCount > 1
                        && (CommonConfig.AccountManager.getInstance().authorPageOpenCount - 1) % CommonConfig.AccountManager.getInstance()
                    .authorPageAdInterval == 0 && !isShowAd
            ) {
                isShowAd = true
                AdManager.showInterstitialAd()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The stop callback runs on a pool thread, off the main thread.
        ThreadUtil.runOnPoolThread {
            onStopCallback(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Opened from swipe: the status bar is transparent, the content is padded by its height,
        // and the gap line is 17dp taller than it.
        if (isFromSwipe) {
            activity?.let {
                StatusBarHelper.setTransparentStatusBar(it)
                binding?.scroll?.setPadding(0, StatusBarHelper.getStatusBarHeight(it), 0, 0)
                binding?.gapLine1?.layoutParams?.height =
                    StatusBarHelper.getStatusBarHeight(it) + DensityUtils.dp2px(17f)
            }
            (binding?.info1?.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = 0
            }.let {
                binding?.info1?.layoutParams = it
            }
        } else {
            activity?.let {
                StatusBarHelper.setDefaultStatusBar(it)
                binding?.gapLine1?.layoutParams?.height =
                    StatusBarHelper.getStatusBarHeight(it)
            }
            binding?.scroll?.setPadding(0, 0, 0, 0)
            (binding?.info1?.layoutParams as ConstraintLayout.LayoutParams)
                .apply {
                    // Outside swipe mode the info block sits 192dp below the top.
                    topMargin = DensityUtils.dp2px(192f)
                }.let {
                    binding?.info1?.layoutParams = it
                }

        }
        initView()
        refreshLoadData()

        // Seconds are converted to milliseconds, so 30 becomes 30000.
        ThreadUtil.runOnMainThreadDelayed(stayProfileLongRunnable, CommonConfig.AccountManager.getInstance().stayProfileLongSeconds*1000L)
    }

     fun refreshLoadData() {
        // Authors that are not "chatGirl" and have no udid longer than 10 characters load by
        // authorId. All others load by udid.
        if ((authorType.isNullOrBlank() || !authorType.equals("chatGirl")) &&
            (authorUdid.isNullOrEmpty() || authorUdid.length <= 10)
        ) {
            if (!hasDestroy) {
                // An authorId of "-1" means the id comes from the passed Girl. If there is none,
                // nothing is loaded.
                if (authorId != "-1") {
                    presenter.loadAuthorDetail(authorId, videoId)
                } else {
                    val girl = presenter.girl
                    if (girl != null) {
                        presenter.loadAuthorDetail(girl.authorId, videoId)
                    }
                }
            } else {
                // The view was torn down earlier. Reload only if no videos are held yet and a Girl
                // is present.
                if (data.size == 0 && presenter.girl != null) {
                    presenter.release()
                    presenter.loadAuthorDetail(authorId, videoId)
                }
            }
        } else {
            presenter.loadGirlInfo(authorUdid, 1)
        }
    }

    fun showBuyVipAndCoins(
        type: Int,
        index: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        buyType: String,
        param: ViewUtils.ClickCallBack,
        param1: BillingRepository.BuyCallBack
    ) {

        if (!activity?.isFinishing!! && !activity?.isDestroyed!!) {
            ViewUtils.createBuyEasyPopup(
                activity!!,
                "view_play",
                type,
                index,
                buyType,
                param,
                object : ViewUtils.PopDismissListener {
                    override fun onDismiss() {
                        resetWindow()
                    }
                },
                param1,
                btnStr,
                notEnoughStr,
                notEnoughBtStr,
                buyReason,
                author_id,
                girlIconUrl,
                checkBoxStr,
                buyLabelStr,
                -1,
                locale = presenter.girl?.locale ?: "")?.apply {
                // Any failure showing the popup is ignored, and it is simply not shown.
                try {
                    this.showAtLocation(
                        binding?.message!!,
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                } catch (e: Throwable) {
                }
            }
        }
    }

    override fun showError() {
        if (data.size == 0) {
            binding?.list?.visibility = View.GONE
            binding?.emptyTip?.visibility = View.VISIBLE
        }
    }

    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowState(followModel: FollowEvent) {
        // Keep the Girl's liked flag in step with the event before the button changes. Followed
        // shows the unlike state.
        presenter.girl?.liked=followModel.isFollowed
        when (followModel.isFollowed) {
            true -> showUnLike()
            false -> showLike()
        }
    }
}
