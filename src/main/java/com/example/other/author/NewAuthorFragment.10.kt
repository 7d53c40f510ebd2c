package com.example.other.author

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.app.ActivityCompat
import com.example.config.AdManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.MmkvPreferences
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.PopuWindows.HintPopup
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.LoveInfoUpdateBean
import com.example.config.model.PlayVideos
import com.example.config.model.Video
import com.example.config.view.BuyEasyPopupNew
import com.example.other.databinding.FragmentAuthorNewBinding
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragmentNew
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.analytics.UserSession
import app.constants.EntryChannelKeys
import app.constants.PrefKeys
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import kotlin.math.abs

//详情页
@StabilityInferred(parameters = 0)
class NewAuthorFragment : BasePayFragment(), AuthorView, KeyboardHeightListener {

    lateinit var authorCallback: AuthorAdapter.AuthorCallback
    var xHeight = 0

    //礼物弹窗
    var giftPanDialog: GiftPanDialog2? = null

    private var hasDestroy: Boolean = false

    //弹窗
    var editCpPop: HintPopup? = null

    var isFollowBtn = false

    /**
     * 从哪个页面默认进入详情
     */
    lateinit var argFrom: String

    var liveController: AuthorLiveController? = null
    private var _binding: FragmentAuthorNewBinding? = null

    var adView: View? = null

    //解锁弹窗
    var unlockPopup: BuyEasyPopupNew? = null

    companion object {

        private val ARG_DATA: String

        val pageUrl: String

        fun newInstance(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            // An empty Bundle makes arguments non-null even when nothing is passed.
            fragment.arguments = Bundle()
            return fragment
        }

        fun newInstanceWithBundle(bundle: Bundle?): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var consumptionSecondPreviousPageBak: String

    lateinit var consumptionPreviousPageBak: String

    lateinit var consumptionTriggerPageBak: String

    var adRequestPopu: PopupWindow? = null

    var liked = false

    var blocked = false

    var loading: Dialog? = null

    lateinit var sourceChannel: String


    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("UPDATE_LOVE_INFO")]
    )
    fun loveInfoUpdate(loveInfoBean: LoveInfoUpdateBean?) {
        if (loveInfoBean != null) {
            // Only updates for the author shown here apply. Null values become 0, and the
            // privilege status is cleared.
            if (loveInfoBean.girlId == authorId) {
                val girlDetail = presenter.getGirl()
                if (girlDetail != null) {
                    girlDetail.loveInfo?.loveValue = loveInfoBean.loveValue ?: 0
                    girlDetail.loveInfo?.loveLevel = loveInfoBean.loveLevel ?: 0
                    girlDetail.loveInfo?.lovePrivilegeStatus = ""
                }
            }
        }
    }

    private val data = ArrayList<Video>()

    /**
     * 执行播放视频
     */
    override fun navigatePlayVideo(video: Video, position: Int) {
        if (context == null) {
            return
        }
        val bundle = Bundle()
        val videos = PlayVideos(data)
        bundle.putSerializable(PlayFragmentNew.getArgList(), videos)
        bundle.putSerializable(PlayFragmentNew.getArgData(),
            presenter.getGirl())
        bundle.putBoolean(PlayFragmentNew.getArgLocked(),
            presenter.getGirl()?.locked ?: false)
        bundle.putInt(PlayFragmentNew.getArgPosition(), position)
        bundle.putString(PlayFragmentNew.getArgAuthorId(), authorId)
        bundle.putString(PlayFragmentNew.getArgAuthorType(), authorType)

        // Mock authors take the unlock count from config. Others use the presenter's value, or 0.
        bundle.putInt(PlayFragmentNew.getArgUnlockNum(),
            if (authorType == "mock") {
                (CommonConfig.getInstance().getMockOpenMomentsNum())
            } else {
                (presenter.getOpenMomentsNum() ?: 0)
            })
        val intent = Intent(context, PlayActivityNew::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    lateinit var followStatus: String

    var avatarLoadFailed = false

    lateinit var authorId: String

    lateinit var authorUdid: String
    var adChoicesContainer: LinearLayout? = null
    var isShowAd = false

    var followModule: FollowModule? = null

    var keyboardHeightProvider: KeyboardHeightProvider? = null

    /**
     * 返回键
     */
    fun onBackPressedCompat() {
        activity?.let { ActivityCompat.finishAfterTransition(it) }
    }

    lateinit var whatsappAccount: String

    private var mHits: LongArray = LongArray(10)

    var cardId:Int?=null

    private var index = 0

    lateinit var authorAvator: String
    lateinit var authorName: String
    lateinit var videoId: String
    lateinit var privilegeType:String
    var needShowPrivilegeExpired = false
    var showPrivilegePop = false


    var fansContentsLayout: View? = null
    lateinit var stayProfileLongRunnable: Runnable


    var chatId = 0
    lateinit var authorType: String
    lateinit var authorAge: String

    var recommendAdapter: AuthorRecommendAdapter? = null
    var hasAddItemGap = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page trail is saved before this page changes it, so onDestroyView can put it back.
        consumptionSecondPreviousPageBak = SensorLogReporter.getPreviousPageAlt()
        consumptionPreviousPageBak = SensorLogReporter.getPreviousPageDefault()
        consumptionTriggerPageBak = SensorLogReporter.getTriggerPageDefault()
        val appConfig = CommonConfig.getInstance()
        appConfig.setAuthorPageOpenCount(appConfig.getAuthorPageOpenCount() + 1)
        hasDestroy = false

        followModule =
            FollowModule(pageUrl, EntryChannelKeys.other)

        val repository = DisposableManager.instance
        repository.setCompositeDisposable(compositeDisposable)
        // The presenter must exist before the passed Girl is stored in it.
        presenter = AuthorPresenterImpl(repository, this, argFrom)
        val bundle = arguments

        if (arguments?.get(ARG_DATA) != null) {
            presenter.setGirl(bundle?.get(ARG_DATA) as Girl)
            val girl = presenter.getGirl()
            // The room info from the arguments is dropped.
            girl?.roomInfo=null
        }
        initData()

    }

    /**
     * 创建了绑定的资源
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding =
            FragmentAuthorNewBinding.inflate(inflater, container, false)
        rootView = binding?.root
        return rootView
    }

    /**
     * 销毁页面绑定的资源
     */
    override fun onDestroyView() {
        ThreadUtil.cancelMainTask(stayProfileLongRunnable)
        // This puts back the page trail saved in onCreate, then shifts it one step. The order
        // matters: each setter reads a value before the next line overwrites it.
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        SensorLogReporter.setFirstPageName(UserSession.getCurrentPageName())
        SensorLogReporter.setSecondPageName(UserSession.getCurrentPageName())
        SensorLogReporter.setTriggerPageDefault(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getPreviousPageAlt())
        SensorLogReporter.setPreviousPageAlt(UserSession.getCurrentPageName())
        hasDestroy = true
        keyboardHeightProvider?.close()
        binding?.thumb?.releaseAnim()
        super.onDestroyView()
        followModule?.release()

    }

    //500毫秒内连续点击10次后触发
    fun onDisplaySettingButton(mode: Int) {
        // Each tap must come within 500 ms of the one before it, not all ten within 500 ms. Taps
        // at 0, 400, 800 … 3600 ms count, and a 600 ms gap starts over at one. mHits[0] == 0 marks
        // a fresh run.
        val curTime = System.currentTimeMillis()
        if (mHits[0] == 0.toLong()) {
            mHits[0] = curTime
            index = 1
            return
        } else if (curTime - mHits[index - 1] > 500) {
            mHits = LongArray(10)
            mHits[0] = curTime
            index = 1
            return
        } else {
            mHits[index] = curTime
        }
        // The tenth tap fires the action. The array is cleared but index is not, so the next tap
        // hits the mHits[0] == 0 branch and starts again at one.
        index++
        if (index == 10) {
            ToastUtils.showToast("success")
            mHits = LongArray(10)
            // Mode 1 flips the debug switch. Mode 2 sets the env flag and copies the user id plus
            // the stored info value, one per line, to the clipboard.
            if (mode == 1) {
                val accountHolder = CommonConfig
                accountHolder.getInstance().setDebugSwitchOn(!accountHolder.getInstance().isDebugSwitchOn())
            }
            if (mode == 2) {

                val prefs = MmkvPreferences.instances
                prefs.storeValue(PrefKeys.EnvKeys.getEnvFlagKey(), true)
                SystemUtil.copyText(UserIdManager.userId + "\n" + prefs.getString(
                    PrefKeys.AdKeysHolder.getInfoKey(), ""), context!!)
            }
        }
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        if (height > 0) {
            // A positive height means the keyboard is showing, so the edit popup is lifted 100dp
            // to stay above it. Any other value puts it back at 0 and keeps the absolute height in
            // xHeight.
            editCpPop?.decorView?.setTranslationY(-DensityUtils.dpToPx(100F).toFloat())
        } else {
            xHeight = abs(height)
            editCpPop?.decorView?.translationY = 0f

        }
    }

    override fun onPause() {
        liveController?.release()
        // Keyboard callbacks are cut while paused. onResume adds the listener back and creates the
        // provider only once.
        keyboardHeightProvider?.setListener(null)
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        if (keyboardHeightProvider == null) {
            keyboardHeightProvider = KeyboardHeightProvider(activity).apply { start() }
        }
        keyboardHeightProvider?.setListener(this)

        if (AdManager.isConfigAvailable()) {
            // The open count was already raised in onCreate. With an interval of 3, the ad shows
            // on opens 4, 7, 10… isShowAd keeps it to one ad per fragment, however often it
            // resumes.
            if (CommonConfig.getInstance().getAuthorPageOpenCount() > 1 && (CommonConfig.getInstance()
                    .getAuthorPageOpenCount() - 1) % CommonConfig.getInstance().getAdInterval() == 0 && !isShowAd
            ) {
                isShowAd = true
                AdManager.showInterstitialAd()
            }
        }

        val activity = activity
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK)
        }
    }

    override fun onStop() {
        super.onStop()
        ThreadUtil.runOnPoolThread {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity != null) {
            StatusBarHelper.setTranslucent(activity)

            // 获取状态栏高度
            val statusBarHeight = StatusBarHelper.getStatusBarHeight(activity)
            // The bar is 48dp plus the status bar. At density 3 with a 72px status bar, that is
            // 144 + 72 = 216px. The top padding keeps its content below the translucent status
            // bar.
            val topTitleHeight = DensityUtils.dpToPx(48f) + statusBarHeight


            // 设置顶部View的高度
            val layoutParams = binding?.topTitle?.layoutParams
            layoutParams?.height = topTitleHeight
            binding?.topTitle?.layoutParams = layoutParams
            binding?.topTitle?.setPadding(0,
                StatusBarHelper.getStatusBarHeight(activity),
                0, 0
            )
        }

        initView()
        refreshLoadData()

        // Fires after getStayProfileLongSeconds seconds, e.g. 5 → 5000 ms. onDestroyView cancels
        // it.
        ThreadUtil.runOnMainThreadDelayed(stayProfileLongRunnable,
            (CommonConfig.getInstance().getStayProfileLongSeconds() * 1000).toLong())
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            keyboardHeightProvider?.start()
        }
    }

    fun refreshLoadData() {
        // Chat girls and udids longer than 10 characters load by udid, not by author id.
        if ((authorType.isNotBlank() && authorType == "chatGirl") ||
            (authorUdid.isNotEmpty() && authorUdid.length > 10)
        ) {
            presenter.loadGirlInfo(authorUdid, 1)
            return
        }
        if (!hasDestroy) {
            // "-1" means no author id was passed, so the id of the stored Girl is used. With no
            // Girl, nothing loads.
            if (authorId != "-1") {
                presenter.loadAuthorDetail(authorId, videoId)
                return
            }
            presenter.getGirl()?.let {
                presenter.loadAuthorDetail(it.authorId, videoId)
            }
        } else if (data.isEmpty()) {
            presenter.getGirl()?.let {
                presenter.release()
                presenter.loadAuthorDetail(authorId, videoId)
            }
        }
    }


}
