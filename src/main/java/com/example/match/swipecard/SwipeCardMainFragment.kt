/*
 * Runs a one-card-at-a-time swipe deck of authors. The head of `data` is shown either as a
 * looping, muted video or as an auto-scrolling image strip. A progress bar moves to the next card
 * when it runs out. Cards come from a cached list in CommonConfig or from the presenter, and both
 * paths end in setData. switchToNext drops the head, asks the presenter for more cards when three
 * or fewer remain, and shows the free-end panel once at most one card is left. Playback only runs
 * while leavePage is exactly false. onPause, onResume and onFragmentVisibleChange switch it, along
 * with isResume, isVisibleChangeStop and the camera preview.
 */
package com.example.match.swipecard

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.cache.VideoCacheManager
import com.example.config.AnimationUtil
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.ZegoEngineHolder
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.ReportPopup
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.WhatsAppResponse
import com.example.config.singleClick
import com.example.config.view.AutoScrollRecyclerView
import com.example.match.R as MatchR
import com.example.match.databinding.FragmentSwipeCardMainBinding
import com.example.match.hunt.HuntPresenter
import com.example.match.hunt.HuntPresenter2
import com.example.match.hunt.HuntView
import com.example.match.hunt.MatchRepository
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.call.AuthorImagesAdapter
import com.example.other.play.PlayVideoNewActivity
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.GSYVideoType

import app.analytics.UserSession
import app.network.ApiProvider

import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas

import medal.CallSourceKeys
import app.constants.ProfileSourceChannels
import app.constants.EntryChannelKeys
import app.constants.PrefKeys
import app.constants.ProfileKeys
import app.constants.PurchaseSourceKeys
import app.constants.SwipeActions
import app.constants.TaskResultCode
import app.constants.VipPrivilegeKeys

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

class SwipeCardMainFragment : BasePayFragment(), HuntView {

    val TAG = "SwipeCardMainFragment"
    /**
     * Page name passed to the skip, like and duration logs, to FollowModule and to the call screen
     * intent.
     */
    val Page_Url = "swipeCard"
    /**
     * Counts cards in a row that were advanced by the progress bar alone. Skip, like and the
     * popup's confirm button reset it to 0. The first expiry moves on (count 1). The second expiry
     * (count 2) shows a confirm popup instead.
     */
    var autoPlayCount = 0
    /**
     * Progress bar length in milliseconds, read once when the fragment object is built. A config
     * value of 10 gives a 10000 ms bar.
     */
    var timeLine = CommonConfig.getInstance().swipeTimeLine * 1000L
    /**
     * Countdown shown on the free-end panel. It is cancelled when a non-empty batch arrives or the
     * view is destroyed, and it nulls itself on finish.
     */
    var freeEndTimer: CountDownTimer? = null
    /**
     * Card queue. Index 0 is the card on screen and index 1 is the one being preloaded. setData
     * either replaces the list (local source) or appends to it (server source).
     */
    private var data: ArrayList<Girl>? = ArrayList()
    override lateinit var presenter: HuntPresenter
    /**
     * Set in onCreateView. Every view access in the class goes through `?.`, so calls made without
     * a view do nothing.
     */
    private var fragmentSwipeCardMainBinding: FragmentSwipeCardMainBinding? = null
    /**
     * Tri-state flag: null before any visibility change, true after the page was hidden, false
     * after it was shown while resumed. onResume only acts when it is false.
     */
    private var isVisibleChangeStop: Boolean? = null
    /**
     * Null until the first onResume, then true in onResume and false in onPause.
     */
    private var isResume: Boolean? = null
    /**
     * play, startTimer and switchToNext all return unless this is exactly false, so the null value
     * before the first activation also blocks playback.
     */
    private var leavePage: Boolean? = null
    /**
     * Stays "-1" until a card with an authorId is shown. A card whose authorId is null keeps the
     * previous id, so the equality checks in play and playImageList fail and nothing starts for
     * it.
     */
    var currentPlayAuthorId = "-1"
    /**
     * Set to the binding's player in initView and cleared in play before a card loads. onPrepared
     * sets it again, and every pause path calls onVideoPause on it before nulling it.
     */
    var currentPlayer: NoLoadWithDoubleUrlVideo? = null
    /**
     * Card on screen, always data[0] after play. The watchdog timer and loading callbacks compare
     * against it by identity.
     */
    var bean: Girl? = null

    // 免费结束提示控件
    private var vsEndView: View? = null
    private var tv_buy_vip: TextView? = null
    private var tv_desc: TextView? = null
    var tv_free_count_down: TextView? = null
    private var tv_free_reset: TextView? = null
    private var cl_free_end_root: ConstraintLayout? = null
    private lateinit var followModule: FollowModule

    /**
     * Load watchdog for the current video, restarted by each onStartPrepared through
     * countDownForNext.
     */
    var nextTimer: CountDownTimer? = null
    /**
     * Set when play shows a card. switchToNext passes it to the duration log of the card being
     * left.
     */
    private var startTime = 0L
    /**
     * Delayed step posted by the watchdog. It nulls itself after running, whether or not it
     * switched cards.
     */
    var loadFailRunnable: Runnable? = null

    //是否正常播放视频
    var isPlayNormal = false

    /** like按钮提示：前3次点击显示提示，之后隐藏 */
    private var likeClickCount = 0
    private val likeRemindShowCount = 3

    /**
     * Stored counts 0, 1 and 2 show the hint and 3 hides it. Only values up to 3 are ever saved,
     * so a reloaded count stays in that range.
     */
    private fun checkLikeRemindVisibility() {
        if (likeClickCount < likeRemindShowCount) {
            fragmentSwipeCardMainBinding?.tvRemind?.visibility = View.VISIBLE
        } else {
            fragmentSwipeCardMainBinding?.tvRemind?.visibility = View.GONE
        }
    }

    /**
     * Cancels any earlier watchdog so only one is live. The 8001 ms timer ignores its ticks. On
     * finish it checks that the same card object is still shown and has not prepared, then posts a
     * 300 ms step that checks identity again. That way a card skipped in the meantime does not
     * cause the next one to be skipped too.
     */
    private fun countDownForNext(girl: Girl) {
        nextTimer?.cancel()
        nextTimer = object : CountDownTimer(8 * 1000L + 1, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // 如果8s后依然没有成功播放，则直接切换下一个视频
                if (!isPlayNormal && bean === girl) {
                    loadFailRunnable = Runnable {
                        if (bean === girl) {
                            bean?.taskResult = TaskResultCode.pending
                            switchToNext()
                        }
                        loadFailRunnable = null
                    }
                    ThreadUtil.runOnMainThreadDelayed(loadFailRunnable, 300)
                }
            }
        }
        nextTimer?.start()
    }

    /**
     * The presenter has to exist here, because loadData in onActivityCreated may call
     * presenter.loadList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HuntPresenter2(MatchRepository.create(compositeDisposable), this)
        followModule = FollowModule(Page_Url, EntryChannelKeys.swipeCard)
    }

    /**
     * Runs after onViewCreated, so the binding is available for status bar fitting before loadData
     * can call play.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            StatusBarHelper.fitStatusBar(it, fragmentSwipeCardMainBinding?.clInfoLayout)
        }

        loadData()
    }

    /**
     * Cancels the old countdown first so two timers never write the same label.
     */
    private fun freeEndTimerStart(time: Long) {
        freeEndTimer?.cancel()
        freeEndTimer = FreeEndCountDownTimer(time, this).start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSwipeCardMainBinding.inflate(inflater)
        fragmentSwipeCardMainBinding = binding
        // A new view has its own stub, so the free-end view is inflated again from it.
        vsEndView = null
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Restores the persisted like count and wires the click handlers, the SVGA line animation and
     * its size. Card content itself is filled in later by play.
     */
    private fun initView() {
        likeClickCount = MmkvPreferences.getDefault().getInt(PrefKeys.Swipe.likeClickCountKey, 0)
        checkLikeRemindVisibility()
        fragmentSwipeCardMainBinding?.bpLoading?.setPorgressColor("#FF4444")
        currentPlayer = fragmentSwipeCardMainBinding?.authorPlayer
        // A manual skip resets the auto-advance count, so the popup only appears after two
        // unattended expiries in a row.
        fragmentSwipeCardMainBinding?.tvSkip?.singleClick {
            autoPlayCount = 0
            bean?.let { SensorLogReporter.logSkipClick(girl = it, pageUrl = Page_Url) }
            switchToNext()
        }
        fragmentSwipeCardMainBinding?.ivReport?.singleClick { view ->
            activity?.let {
                if (currentPlayAuthorId.isEmpty() || currentPlayAuthorId == "-1") {
                    //防止currentPlayAuthorId作者数据不真实
                    return@singleClick
                }
                // The report dialog receives the id of the card currently on screen. The check
                // above rules out the "-1" placeholder and an empty id.
                ReportPopup.showReportDialog(
                    context = it,
                    authorId = mutableListOf(currentPlayAuthorId),
                    type = "0",
                    anchor = view,
                    scene = ProfileKeys.profile,
                    onClickReportDialog = ReportCallback(this)
                )
            }
        }

        //动画资源加载
        SVGAParser(context).decodeFromAssets("swipe_like_line.svga",
            object : SVGAParser.ParseCompletion {
                override fun onError() {
                }

                // With loops set to 1, the line plays once each time play() steps it back to frame
                // 0 for a new card.
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    fragmentSwipeCardMainBinding?.svgaIvLine?.setVideoItem(videoItem)
                    fragmentSwipeCardMainBinding?.svgaIvLine?.loops = 1
                }
            })

        //动画大小
        val lineWidth = CommonConfig.getInstance().screenWidth / 2 - DensityUtils.dp2px(52f)
        // The height is half the width. If dp2px(52f) returns 156 on a 1080 px wide screen, the
        // line is 540 − 156 = 384 px wide and 192 px high.
        val lineHeight = lineWidth / 2
        fragmentSwipeCardMainBinding?.svgaIvLine?.layoutParams?.width = lineWidth
        fragmentSwipeCardMainBinding?.svgaIvLine?.layoutParams?.height = lineHeight

        // Every tap increments the count, but it is only saved while it is 3 or less, which is
        // enough to keep the hint hidden later. Setting liked makes switchToNext record no skip
        // for this card. The animation listener ends with the match popup.
        fragmentSwipeCardMainBinding?.ivSwipeLike?.singleClick { likeIv ->
            likeClickCount++
            if (likeClickCount <= likeRemindShowCount) {
                MmkvPreferences.getDefault().putInt(PrefKeys.Swipe.likeClickCountKey, likeClickCount)
            }
            checkLikeRemindVisibility()
            bean?.liked = true
            bean?.authorId?.let {
                ApiProvider.recordAction(it, SwipeActions.like)
            }
            bean?.let { SensorLogReporter.logLikeClick(girl = it, pageUrl = Page_Url) }

            autoPlayCount = 0
            likeIv.apply {
                //清除动画
                clearAnimation()
                scaleX = 1f
                scaleY = 1f
                alpha = 1f

                //动画设置
                val animatorSet: AnimatorSet = AnimationUtil.likeClickAnimator(likeIv)
                animatorSet.addListener(LikeAnimationListener(this@SwipeCardMainFragment))
                animatorSet.start()
            }
        }

        // Rounds the camera preview surface that previewUserCamera draws into.
        fragmentSwipeCardMainBinding?.viewFinder?.setRadius(DensityUtils.dp2px(10f))
        fragmentSwipeCardMainBinding?.viewFinder?.applyRadius()

        // The info block and the cover both open the detail screen for the card on screen at the
        // time of the click.
        fragmentSwipeCardMainBinding?.clInfoLayout?.singleClick {
            bean?.let { toAuthor(it) }
        }
        fragmentSwipeCardMainBinding?.authorCoverClick?.singleClick {
            bean?.let { toAuthor(it) }
        }

    }

    /**
     * A null or empty cache asks the presenter for a list. An empty but non-null cache is adopted
     * first, so the server result is appended to it. A non-empty cache is passed as a local list
     * and replaces `data` as it is.
     */
    private fun loadData() {
        val cacheList = CommonConfig.getInstance().swipeCacheList
        if (cacheList == null || cacheList.isEmpty()) {
            //预加载 或者是 clear缓存为空时
            if (CommonConfig.getInstance().swipeCacheList != null) {
                this.data = CommonConfig.getInstance().swipeCacheList
            }
            presenter.loadList()
        } else {
            setData(CommonConfig.getInstance().swipeCacheList!!, true)
        }
    }


    // video播放
    private fun play() {
        // Shows data[0]. It preloads data[1], pauses the previous player, fills the cover and text
        // fields, and then takes the video branch or the image branch. It returns at once when the
        // page is inactive or `data` is null.
        AppLogger.info(TAG, "play leavePage:$leavePage")
        GSYVideoType.setShowType(4)
        if (leavePage != false || data == null) {
            return
        }

        if (data!!.size > 0) {
            bean = data!![0]
            // 当前播放空判断
            if (bean == null) {
                // switchToNext drops this null head and calls play again, as long as more than one
                // entry is left.
                switchToNext()
                return
            }
            // Preloads the next card's avatar, and either its first play URL or every image cover.
            // The preload callback puts the returned URL at the front of playUrlList, so when that
            // card becomes the head, setUrl picks up the cached one. Exceptions are swallowed so a
            // preload failure cannot stop the current card.
            if (data!!.size > 1) {
                // 预加载下一个
                val secBean = data!![1]
                VideoCacheManager.preload(secBean.avatarList?.get(0)?.url)
                try {
                    if (secBean.video) {
                        if (secBean.resourceList != null && !secBean.resourceList!!.isEmpty()
                            && !secBean.resourceList!![0].playUrlList.isNullOrEmpty()) {
                            VideoCacheManager.getInstance().preload(AppContextHolder.appContext,
                                secBean.resourceList!![0].playUrlList[0], secBean.resourceList!![0].link, null) {
                                secBean.resourceList!![0].playUrlList?.add(0, it!!)
                            }
                        }
                    } else if (secBean.resourceList != null && !secBean.resourceList!!.isEmpty()) {
                        for (item in secBean.resourceList) {
                            VideoCacheManager.preload(item.coverList?.get(0))
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // 当前播放中的视频暂停
            if (currentPlayer != null) {
                currentPlayer?.onVideoPause()
                currentPlayer = null
            }
            // 播放事件起点
            startTime = System.currentTimeMillis() // 播发时间

            // 加载封面图
            val options: DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
            fragmentSwipeCardMainBinding?.thumb?.let { thumb ->
                val url = bean?.avatarList?.get(0)?.url
                val authorId = bean?.authorId
                AvatarLoader.getInstance().loadAvatarWithRetry(url, authorId, bean?.avatarList, thumb, RequestOptions(), options)
            }

            fragmentSwipeCardMainBinding?.author?.text = bean?.nickname
            fragmentSwipeCardMainBinding?.tvLocation?.text = bean?.locale
            fragmentSwipeCardMainBinding?.tvAge?.text = bean?.age.toString()
            fragmentSwipeCardMainBinding?.tvDesc?.text = bean?.description
            fragmentSwipeCardMainBinding?.tvPrice?.text = bean?.coinsPerMin.toString()

            // 这几个布局放进去，是为了图片、视频切换时的显示隐藏操作
            val authorPlayerCover = fragmentSwipeCardMainBinding?.authorPlayerCover ?: return
            val authorImg = fragmentSwipeCardMainBinding?.authorImg //图片轮播元素
            val connect = fragmentSwipeCardMainBinding?.connect //加载中提示
            val authorStatus = fragmentSwipeCardMainBinding?.authorStatus
            val authorPlayer = fragmentSwipeCardMainBinding?.authorPlayer


            //视频作者
            if (bean != null && bean!!.video) {
                authorPlayer?.visibility = View.VISIBLE
                connect?.visibility = View.VISIBLE
                authorImg?.visibility = View.GONE
                if (bean?.resourceList != null && !bean?.resourceList!!.isEmpty()) {
                    // onStartPrepared arms the watchdog. onPrepared hides the cover and hints,
                    // starts the progress bar and mutes. onPlayError shows "She has left" but
                    // still starts the progress bar, so the deck moves on after timeLine.
                    GSYVideoOptionBuilder().setIsTouchWiget(false)
                        .setUrl(bean?.resourceList?.get(0)?.playUrlList?.get(0)).setCacheWithPlay(true).setRotateViewAuto(false)
                        .setLockLand(false).setPlayTag(bean?.resourceList?.get(0)?.link).setIsTouchWiget(false)
                        .setShowFullAnimation(false).setNeedShowWifiTip(false).setNeedLockFull(false).setLooping(true)
                        .setThumbPlay(false).setReleaseWhenLossAudio(true)
                        .setVideoAllCallBack(object : GSYSampleCallBack() {
                            override fun onStartPrepared(url: String?, vararg objects: Any?) {
                                isPlayNormal = false
                                bean?.taskResult = TaskResultCode.pending
                                authorStatus?.visibility = View.GONE
                                connect?.visibility = View.VISIBLE
                                bean?.let { countDownForNext(it) }
                                super.onStartPrepared(url, *objects)
                            }

                            override fun onPrepared(url: String?, vararg objects: Any?) {
                                isPlayNormal = true
                                bean?.taskResult = TaskResultCode.playSuccess
                                authorStatus?.visibility = View.GONE
                                authorPlayerCover.visibility = View.GONE
                                connect?.visibility = View.GONE

                                startTimer()
                                com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(true)
                                //当前的播放视频
                                currentPlayer = authorPlayer
                                super.onPrepared(url, *objects)
                            }

                            override fun onPlayError(url: String?, vararg objects: Any?) {
                                isPlayNormal = false
                                bean?.taskResult = TaskResultCode.playError
                                authorStatus?.text = "She has left"
                                authorStatus?.visibility = View.VISIBLE
                                connect?.visibility = View.GONE
                                startTimer()
                                super.onPlayError(url, *objects)
                            }
                        }).build(authorPlayer)

                    authorPlayer?.coverUrlList = bean?.resourceList?.get(0)?.coverList ?: ArrayList()
                    authorPlayer?.playUrlList = bean?.resourceList?.get(0)?.playUrlList ?: ArrayList() // 播放集合
                    // Falls back to 0 when the first resource has no id.
                    authorPlayer?.videoId = bean?.resourceList?.get(0)?.id?.toLong() ?: 0L
                    authorPlayer?.loadCoverImage(bean?.resourceList?.get(0)?.coverList?.get(0) ?: "",
                        R.drawable.black_corner, R.drawable.black_corner)

                    bean?.authorId?.let {
                        currentPlayAuthorId = it
                    }
                    // Playback, the line animation and the like-button pulse only start when the
                    // id just stored matches this card. The return keeps the "offline" lines below
                    // from running.
                    if (currentPlayAuthorId == bean?.authorId) {
                        fragmentSwipeCardMainBinding?.authorPlayer?.startPlayLogic()
                        fragmentSwipeCardMainBinding?.svgaIvLine?.stepToFrame(0, true)
                        fragmentSwipeCardMainBinding?.ivSwipeLike?.let {
                            AnimationUtil.likePulseAnimator(it).start()
                        }
                    }
                    return
                }
                authorStatus?.text = "offline"
                authorStatus?.visibility = View.VISIBLE
            } else { //照片作者
                // Image author: the strip gets a horizontal adapter over all resources and the
                // card is marked imageShown. playImageList then reveals the strip and starts the
                // progress bar.
                if (bean?.resourceList != null && !bean?.resourceList!!.isEmpty()) {
                    authorPlayer?.visibility = View.GONE
                    authorStatus?.visibility = View.GONE
                    connect?.visibility = View.VISIBLE
                    if (bean?.resourceList != null && !bean?.resourceList!!.isEmpty()) {
                        ToastUtils.showIfDebug("images scrolling")
                        authorImg?.adapter = AuthorImagesAdapter(bean?.resourceList!!)
                        authorImg?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        bean?.taskResult = TaskResultCode.imageShown
                    } else {
                        bean?.taskResult = TaskResultCode.offline
                    }
                    bean?.authorId?.let {
                        currentPlayAuthorId = it
                    }
                    bean?.let { playImageList(it, connect, authorPlayerCover, authorImg) }
                } else {
                    authorStatus?.text = "offline"
                    authorStatus?.visibility = View.VISIBLE

                    bean?.taskResult = TaskResultCode.offline
                }
            }
        }
    }

    private fun playImageList(bean: Girl, connect: ImageView?, authorCover: ImageView?, authorImg: AutoScrollRecyclerView?) {
        // Only acts if the card is still the current author. It then hides the loading hint and
        // cover, starts auto-scrolling and starts the progress bar.
        if (currentPlayAuthorId == bean.authorId) {
            connect?.visibility = View.GONE
            authorCover?.visibility = View.GONE
            authorImg?.visibility = View.VISIBLE
            authorImg?.start()
            startTimer()
        }
    }

    /**
     * 预加载数据
     */
    private fun preloadItem(t: List<Girl>) {
        // Preloads only the first card of the incoming batch. When the batch is appended, that
        // card may sit further back than index 1. The callers guarantee a non-empty list, because
        // t[0] would throw otherwise.
        val list1 = t[0]
        if (list1.video) {
            if (t[0].resourceList != null && !t[0].resourceList!!.isEmpty()
                && !t[0].resourceList!![0].playUrlList.isNullOrEmpty()) {
                VideoCacheManager.getInstance().preload(AppContextHolder.appContext,
                    t[0].resourceList!![0].playUrlList[0], t[0].resourceList!![0].link, null) {
                    // Blank results from the cache manager are not added to the URL list.
                    if (it!!.isNotEmpty()) {
                        t.firstOrNull()?.resourceList?.firstOrNull()?.playUrlList?.add(0, it)
                    }
                }
            }
        } else {
            if (t[0].resourceList != null && !t[0].resourceList!!.isEmpty()) {
                for (item in t[0].resourceList!!) {
                    VideoCacheManager.preload(item.coverList?.get(0))
                }
            }
        }

        VideoCacheManager.preload(
            t[0].avatarList?.get(0)?.url
        )
    }

    /**
     * Starts the main camera preview into the rounded viewFinder with aspect fill. stopCamera is
     * its counterpart on pause and hide.
     */
    private fun previewUserCamera() {
        AppLogger.info(TAG, "previewUserCamera")
        ZegoEngineHolder.startPreviewMain(ZegoCanvas(fragmentSwipeCardMainBinding?.viewFinder).apply {
            viewMode = ZegoViewMode.ASPECT_FILL
        })
    }

    /**
     * The stub is inflated once per view and its children are cached. swipeFreeResetTime is
     * treated as epoch milliseconds. If it is 90 s ahead, the countdown starts at 90000 ms; if it
     * is already past, only the reset time is shown. A null reset time leaves both labels as they
     * were. The main swipe layout is hidden until setData shows it again.
     */
    private fun showFreeEnd() {
        if (vsEndView == null) {
            vsEndView = fragmentSwipeCardMainBinding?.vsEnd?.inflate()
            cl_free_end_root = vsEndView?.findViewById(MatchR.id.cl_free_end_root)
            tv_free_reset = vsEndView?.findViewById(MatchR.id.tv_free_reset)
            tv_desc = vsEndView?.findViewById(MatchR.id.tv_desc)
            tv_free_count_down = vsEndView?.findViewById(MatchR.id.tv_free_count_down)
            tv_buy_vip = vsEndView?.findViewById(MatchR.id.tv_buy_vip)
        }
        CommonConfig.getInstance().swipeFreeResetTime?.let {
            if (it > 0) {
                // 需要显示reset+倒计时
                tv_free_reset?.visibility = View.VISIBLE
                tv_free_reset?.text = Html.fromHtml(resources.getString(
                    R.string.fragment_swipe_card_free_end_reset_desc, "<font color='#FF4444'>" + TimeUtils.formatHourMinute(it) + "</font>"))
                val countDown = it - System.currentTimeMillis()
                if (countDown > 0) {
                    // 需要显示倒计时
                    tv_free_count_down?.visibility = View.VISIBLE
                    freeEndTimerStart(countDown)
                } else {
                    tv_free_count_down?.visibility = View.INVISIBLE
                }
            } else {
                tv_free_reset?.visibility = View.INVISIBLE
                tv_free_count_down?.visibility = View.INVISIBLE
            }
        }
        // Users who already have the unlimited-match privilege get no buy button.
        if (PayUtils.hasPrivilege(VipPrivilegeKeys.unlimitedMatch)) {
            tv_buy_vip?.visibility = View.INVISIBLE
        } else {
            tv_buy_vip?.visibility = View.VISIBLE
        }
        CommonConfig.getInstance().swipeFreeEndDesc?.let {
            tv_desc?.text = it
        }
        cl_free_end_root?.visibility = View.VISIBLE
        // If a lowest-price VIP sku exists, a countdown purchase popup opens centered on the
        // button, and its fallback action opens the regular buy dialog. Without a sku, that buy
        // dialog opens directly.
        tv_buy_vip?.singleClick {
            val skuModel = PayUtils.findLowPriceVip()
            if (skuModel != null) {
                val buyCountDownPopPop = ViewUtils.showBuyCountDownPop(
                    activity!!,
                    skuModel,
                    PAGE,
                    "-1",
                    BuyCountDownCallback(),
                    purchaseSource = PurchaseSourceKeys.vip,
                    entryChannel = EntryChannelKeys.swipeCard
                ) {
                    val becomeVip = activity?.getString(R.string.fragment_swipe_card_become_vip) ?: ""
                    showBuyVipAndCoins(0, 0, becomeVip, "", "", "Swipe Become Vip", "0", "", "", "", 0, true,
                        privilegeType = VipPrivilegeKeys.unlimitedMatch)
                }
                buyCountDownPopPop?.showAtLocation(tv_buy_vip, Gravity.CENTER, 0, 0)
            } else {
                val becomeVip = activity?.getString(R.string.fragment_swipe_card_become_vip) ?: ""
                showBuyVipAndCoins(0, 0, becomeVip, "", "", "Swipe Become Vip", "0", "", "", "", 0, true,
                    privilegeType = VipPrivilegeKeys.unlimitedMatch)
            }

        }
        fragmentSwipeCardMainBinding?.clSwipeMain?.visibility = View.GONE
    }

    /**
     * Restarts the progress bar for timeLine ms on the current card. It returns when the page is
     * inactive or `data` is empty.
     */
    private fun startTimer() {
        if (leavePage != false || data?.size == 0) {
            return
        }
        fragmentSwipeCardMainBinding?.bpLoading?.stopProgress()
        fragmentSwipeCardMainBinding?.bpLoading?.visibility = View.VISIBLE
        fragmentSwipeCardMainBinding?.bpLoading?.startProgress(timeLine, 1, 1)
        fragmentSwipeCardMainBinding?.bpLoading?.setOnBothLineProgressFinishListener {
            // Checked again on finish because the page may have been left while the bar was
            // running.
            if (leavePage == false) {
                autoPlayCount++
                if (autoPlayCount < 2) {
                    switchToNext()
                } else {
                    // 2次弹窗
                    val pauseTitle = resources.getString(R.string.fragment_swipe_card_notice)
                    val pauseContent = resources.getString(R.string.fragment_swipe_card_notice_content)
                    val pauseBtn = resources.getString(R.string.ok)
                    context?.let {
                        val bEndPopup = PopuWindowsHint.showConfirmPopup(it,
                            pauseTitle,
                            pauseContent,
                            pauseBtn,
                            {},
                            true,
                            false) { // 继续按钮监听
                            autoPlayCount = 0
                            switchToNext()
                        }
                        // The video is only paused when the popup can actually be shown on the
                        // root view.
                        rootView?.let { pv ->
                            bEndPopup.show(pv, activity, "fragmentSwipeCardMainBinding bpLoading")
                            currentPlayer?.onVideoPause()
                        }
                    }
                }
            }
        }
    }


    private fun stopCamera() {
        AppLogger.info(TAG, "stopCamera")
        ZegoEngineHolder.enableCamera(false)
    }

    /**
     * Replaces the finish listener with a no-op before stopping, so nothing advances the deck
     * afterwards. Only onDestroyView calls it.
     */
    private fun stopTimer() {
        fragmentSwipeCardMainBinding?.bpLoading?.setOnBothLineProgressFinishListener { }
        fragmentSwipeCardMainBinding?.bpLoading?.stopProgress()
        fragmentSwipeCardMainBinding?.bpLoading?.visibility = View.GONE
    }

    /**
     * 【点击Skip】
     * 1. 到最后一个时，显示免费结束提示
     * 2. 不足3个时，请求数据
     * 3. 播放下一个
     */
    fun switchToNext() {
        // Every entry point that moves the deck goes through here, so the match count, the skip
        // record and the duration log all happen once per card left.
        if (leavePage != false) return
        CommonConfig.getInstance().addMatchCount() // 增加匹配次数
        // पिछले लेखक की अस्वीकृति?
        bean?.let {
            if (!it.liked) {
                ApiProvider.recordAction(it.authorId, SwipeActions.skip)
            }
        }
        // 停止当前的播放状态
        fragmentSwipeCardMainBinding?.bpLoading?.stopProgress()
        fragmentSwipeCardMainBinding?.bpLoading?.visibility = View.GONE
        // पिछले लेखक को कितने सेकंड के लिए देखा?
        bean?.let {
            SensorLogReporter.logPlayerDuration(it, Page_Url, startTime)
        }

        // With one card or fewer left, nothing is removed and the free-end panel appears, so the
        // last card stays at data[0]. Example: 5 cards become 4 with no request, and 4 cards
        // become 3 with a loadList call. play then shows the new head.
        if ((data?.size ?: 0) <= 1) {
            showFreeEnd()
            return
        }

        if ((data?.size ?: 0) > 0) {
            data?.removeAt(0) // Skip 后移除第一个
            if (data!!.size <= 3) {
                presenter.loadList()
            }
            play()
        }

    }

    /**
     * Sets the page-name chain before opening the detail screen. The card itself is passed as
     * Serializable. The avatar falls back to item.avatar when avatarList is empty.
     */
    private fun toAuthor(item: Girl) {
        SensorLogReporter.setSecondPageName(UserSession.matchPage)
        SensorLogReporter.setFirstPageName(UserSession.authorPage)
        SensorLogReporter.setPreviousPageAlt(UserSession.swipePage)
        SensorLogReporter.setPreviousPageDefault(UserSession.matchPage)
        SensorLogReporter.setTriggerPageDefault(UserSession.authorPage)

        val intent = Intent(context, AuthorDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable(AuthorFragment.getDataKey(), item)
        bundle.putString(AuthorFragment.getAuthorIdKey(), item.authorId)
        bundle.putString(AuthorFragment.getAuthorNameKey(), item.nickname)
        if (!item.type.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), item.type)
        }

        bundle.putString(AuthorFragment.getAuthorAvatorKey(), if (item.avatarList.isNullOrEmpty()) item.avatar else item.avatarList?.get(0)
            .toString())
        bundle.putString(AuthorFragment.getAuthorUdidKey(), item.udid)
        bundle.putString(AuthorFragment.getSourceChannelKey(), ProfileSourceChannels.otherChannel)

        // The first resource id is sent only for video authors; photo authors get "-1". Any
        // exception is swallowed so the screen still opens.
        try {
            var videoId = "-1"
            if (item.resourceList.isNullOrEmpty()) {
                videoId = "-1"

            } else {
                videoId = item.resourceList?.get(0)?.let { it.id.toString() } ?: "-1"
            }

            if (item.video) {
                bundle.putString(AuthorFragment.getVideoIdKey(), videoId)
            } else {
                bundle.putString(AuthorFragment.getVideoIdKey(), "-1")
            }
        } catch (e: Exception) {
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Each id falls back to the other: a blank authorId sends udid, and a blank udid sends
     * authorId. A blank type becomes "mock". A cardId of -1 adds no card extra.
     */
    fun toCall(activity: Activity, girl: Girl, type: String, cardId: Int) {
        SensorLogReporter.setSecondPageName(UserSession.matchPage)
        SensorLogReporter.setFirstPageName(UserSession.callPage)
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getFirstPageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.matchPage)
        SensorLogReporter.setTriggerPageDefault(UserSession.callPage)

        val intent = Intent(activity, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, Page_Url)
        intent.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        if (!girl.type.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, girl.type)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock")
        }
        if (!girl.authorId.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.authorId)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.udid)
        }
        if (!girl.udid.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.udid)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.authorId)
        }
        if (cardId != -1) {
            intent.putExtra(PlayVideoNewActivity.CARD_ID, cardId)
        }
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, CallSourceKeys.swipe)
        activity.startActivity(intent)
    }

    /**
     * Of the HuntView callbacks in this class, only setData has a body. The others are empty.
     */
    override fun initViewData(restNum: Int?) {
    }

    override fun setData(t: ArrayList<Girl>, isFromLocal: Boolean) {
        // A non-empty local list is taken as it is; a server result is appended, so the card at
        // index 0 stays first. A new batch also stops the free-end countdown.
        if (!t.isEmpty()) {
            freeEndTimer?.cancel()
            // Only the new batch's first card is preloaded here. play handles the card after the
            // head.
            preloadItem(t)
            if (isFromLocal) data = t
            else {
                if (data == null) data = ArrayList()
                data?.addAll(t)
            }
            // 播放数据源是空不做操作
            if (data!!.size == 0) return
            // SWIPE内容展示
            fragmentSwipeCardMainBinding?.clSwipeMain?.visibility = View.VISIBLE

            // play runs again for the head card, so an appended batch rebinds the current card's
            // content.
            play()
        } else {
            // An empty result only ends the session when at most the current card is
            // left.
            if ((data?.size ?: 0) <= 1) {
                showFreeEnd()
            }
        }
    }

    override fun dismissDialog() {
    }

    override fun naviagteToAuthor(girl: Girl) {
    }

    override fun showList(itemList: List<Girl>) {
    }

    override fun showLoadDialog() {
    }

    override fun showloading() {
    }

    override fun hideloading() {
    }

    override fun showError() {
    }

    override fun showNoData() {
    }

    override fun startReal(realCost: Long) {
    }

    /**
     * Updates the free-end label once a second. On finish it asks the presenter for a new list,
     * whose result reaches setData, and nulls the fragment's field. It holds the fragment until it
     * finishes or onDestroyView cancels it.
     */
    class FreeEndCountDownTimer(time: Long, fragment: SwipeCardMainFragment) : CountDownTimer(time, 1000) {
        private val fragment = fragment
        override fun onTick(millisUntilFinished: Long) {
            fragment.tv_free_count_down?.text = TimeUtils.formatTimeSpaced(millisUntilFinished)
        }

        override fun onFinish() {
            fragment.presenter.loadList()
            fragment.freeEndTimer = null
        }
    }

    /**
     * The isReverse overloads only forward to the platform defaults. The real work happens in the
     * plain onAnimationEnd.
     */
    class LikeAnimationListener(private val fragment: SwipeCardMainFragment) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
            super.onAnimationEnd(animation, isReverse)
        }

        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            val activity = fragment.activity
            if (activity != null) {
                // Uses the card shown when the animation ends. If it has no first avatar URL, an
                // empty string is used.
                val url = fragment.bean?.avatarList?.get(0)?.url ?: ""
                PopuWindowsHint.showLikeMatchPopup(activity, url) {
                    fragment.bean?.let {
                        // Reads bean when the popup is clicked, so a card change in between opens
                        // the call for the newer card.
                        fragment.toCall(activity, it, it.type ?: "mock", -1)
                    }
                }
            }
        }

        override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
            super.onAnimationStart(animation, isReverse)
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    companion object {
        /**
         * Shared by all instances and set by the parent tab. onFragmentVisibleChange treats
         * anything other than true as hidden.
         */
        private var matchTabFragmentIsVisible: Boolean? = null

        @JvmStatic
        fun newInstance() = SwipeCardMainFragment().apply {
            arguments = Bundle()
        }

        fun setMatchTabFragmentIsVisible(matchTabFragmentIsVisible: Boolean?) {
            this.matchTabFragmentIsVisible = matchTabFragmentIsVisible
        }
    }

    /**
     * Hiding stops the camera, pauses the video and marks the page inactive. Showing again while
     * resumed moves to the next card if the page was hidden before, or plays the head if it was
     * never hidden. Either way the camera preview starts.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (!isVisible || matchTabFragmentIsVisible != true) {
            stopCamera()
            isVisibleChangeStop = true
            currentPlayer?.onVideoPause()
            currentPlayer = null
            leavePage = true
        } else {
            if (isResume == true) {
                leavePage = false
                if (isVisibleChangeStop == true) {
                    switchToNext()
                } else {
                    play()
                }
                previewUserCamera()
                isVisibleChangeStop = false
            }
        }
    }

    /**
     * Same teardown as hiding, but it records isResume as false rather than touching
     * isVisibleChangeStop.
     */
    override fun onPause() {
        super.onPause()
        stopCamera()
        isResume = false
        currentPlayer?.onVideoPause()
        currentPlayer = null
        leavePage = true
    }

    /**
     * Acts only after the page has been shown at least once while resumed. Coming back from a
     * pause then moves to a new card. leavePage is cleared first because switchToNext returns
     * otherwise. On the first resume, isVisibleChangeStop is still null, so only isResume is set
     * and the visibility callback starts playback.
     */
    override fun onResume() {
        if (isVisibleChangeStop == false) {
            leavePage = false
            if (isResume == false) {
                switchToNext()
            }
        }
        isResume = true
        if (isVisibleChangeStop == false) {
            previewUserCamera()
        }
        super.onResume()

    }

    /**
     * Cancels both timers and detaches the progress listener. The binding field is kept, and
     * onCreateView replaces it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        nextTimer?.cancel()
        freeEndTimer?.cancel()
        stopTimer()
        currentPlayer?.onVideoPause()
        currentPlayer = null
    }

    override fun showLikeResult(s: String) {

    }

    override fun updateWhatsapp(whatsAppResponse: WhatsAppResponse) {
    }
}
