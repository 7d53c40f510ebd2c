/*
 * Runs a five-reel, three-row slot machine screen. A spin sends the bet, line count, any free-spin
 * token and girlId to the server, splits the 15 returned symbols into one list per reel, scrolls
 * the reels one after another, and later highlights winning cells and plays win videos with coin
 * labels. Control flows from the start button or auto menu through startBtn or autoRun to toRun,
 * then to processDatas and start; the next auto spin waits in runRunnable until numberAnimation or
 * the video and coin animation callbacks post it. The fields status, autoTimes, isNextRun,
 * freeTimes, isStart and isStop are shared by these paths and decide whether another spin may
 * begin. onViewCreated must collect the five RecyclerViews and onResume must create their adapters
 * and layout managers, because processDatas, start and animation index all three lists by reel.
 */
package com.example.config.tiger


import com.example.config.view.SpeedLinearLayoutManger
import app.analytics.UserSession
import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.qgame.animplayer.AnimConfig
import data.callback.VideoEventListener
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnimFileManager
import com.example.config.GiftImageLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DirsUtils
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.TigerSoundManager
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentTigerBinding
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.AnimationUrlModel
import com.example.config.model.CommonResponseT
import com.example.config.model.ConsumeLogModel
import com.example.config.model.TigerTopDataList
import com.example.config.model.gift.GiftModel
import com.example.config.model.tiger.TigerBody
import com.example.config.model.tiger.TigerRes
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.tencent.qgame.animplayer.util.ScaleType
import com.yy.mobile.rollingtextview.strategy.Direction
import app.constants.AnimTypeKeys
import app.constants.GameTypes
import app.constants.GenderTypes
import app.constants.PrefKeys
import constants.ResourceTypes
import app.constants.SoundIds
import app.constants.SwitchState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import app.network.ApiProvider
import app.text.strategy.StrategyFactory
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class TigerFragment : BaseJavisFragment() {
    companion object {
        const val PARAM_GIRL_ID = "PARAM_GIRL_ID"

        @JvmStatic
        fun newInstance(girlId: String): TigerFragment {
            return TigerFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_GIRL_ID, girlId)
                }
            }
        }
    }

    private var tigerBody: TigerBody? = null

    private var tigerBetAdapter: TigerBetAdapter? = null

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Set to true once a roll request is subscribed, and checked by toRun so no second request
     * goes out while one is open. In this class it is cleared on an empty or failed response, on a
     * request error and in onStop.
     */
    var isStart = false
    private var _binding: FragmentTigerBinding? = null
    internal val binding get() = _binding
    /**
     * Local copy of the coin balance from CommonConfig, refreshed in onViewCreated and on each
     * UPDATE_TASK event. Together with trialCoins it decides whether a paid spin or an auto run is
     * allowed.
     */
    var totalCoins = 0
    private val pageUrl = "slotPage"

    private var gameCoinsRule = ""

    /**
     * The bet per spin. It starts from the room's default bet, or 2 when there is none.
     * onViewCreated snaps it onto slotGameBetCoinList, numL, numR and the bet list change it, and
     * loadTopData forces it to freeBetCoins while free spins remain.
     */
    private var numInt = CommonConfig.getInstance().getRoomStatusData()?.slotGameDefaultBetCoins ?: 2
    /**
     * Bet steps in ascending order. onViewCreated replaces them with the room's list when that
     * list is not empty, and the stepping and snapping code assume ascending order.
     */
    private var slotGameBetCoinList: ArrayList<Int> = arrayListOf(2, 4, 10, 20, 50, 100)
    /**
     * Number of lines sent with every roll request and given to tigerLineView when the bet
     * changes. No shown code changes it.
     */
    private var lineNumInt = 10
    /**
     * The pending delayed next spin, kept so onDestroyView and onStop can cancel it with
     * ThreadUtil.cancelMainTask. Each runnable that is posted here sets it back to null after
     * calling toRun.
     */
    var runRunnable: Runnable? = null
    /**
     * 1 while an auto run is active and 2 otherwise. autoRun sets it to 1. It returns to 2 when
     * autoTimes runs out, when coins run short during auto play, when the user presses the start
     * button with no free spins left, and in onStop.
     */
    var status = 2
    /**
     * True from onStop or onDestroyView until the next onStart. Queued next-spin runnables check
     * it and return without spinning, and hideBigAwardCoinAnim skips the coin sound while it is
     * set.
     */
    var isStop = false
    /**
     * Adapter position that every reel smooth-scrolls to in startTick. start sets it to 62 before
     * each spin.
     */
    var playAdds = 0
    /**
     * Symbol ids of reel 1, filled by processDatas from grid cells 0, 5 and 10. c2Datas to c5Datas
     * hold the next columns in the same way.
     */
    private val c1Datas: MutableList<String> = ArrayList<String>()
    private val c2Datas: MutableList<String> = ArrayList<String>()
    private val c3Datas: MutableList<String> = ArrayList<String>()
    private val c4Datas: MutableList<String> = ArrayList<String>()
    private val c5Datas: MutableList<String> = ArrayList<String>()
    /**
     * The reel RecyclerViews c1 to c5 in order. Index i here matches index i in cDatas, cAdapters
     * and layoutManagers.
     */
    private val cViews: MutableList<RecyclerView> = ArrayList<RecyclerView>()
    /**
     * Symbol list per reel that is given to the matching adapter. processDatas rebuilds it as
     * c1Datas to c5Datas on every roll.
     */
    private val cDatas: MutableList<MutableList<String>> = ArrayList<MutableList<String>>()
    /**
     * onResume appends five adapters on each pass and binds entries 0 to 4 to the reels.
     * onViewCreated clears this list, but it does not clear cDatas.
     */
    private val cAdapters: MutableList<TigerAdapter> = ArrayList<TigerAdapter>()
    /**
     * Layout managers bound to the reels in onResume. start switches each one to fast scrolling,
     * and animation reads their first visible position to find the winning child view.
     */
    private val layoutManagers: MutableList<SpeedLinearLayoutManger> = ArrayList<SpeedLinearLayoutManger>()

    /**
     * Auto spins still to run. autoRun sets it to the chosen count, and numberAnimation decrements
     * it after each spin that has lucky lines. For example, autoRun(10) leaves 9 after the first
     * winning spin.
     */
    var autoTimes: Int = 0
    /**
     * Set when a spin finishes while the win video is still visible. The next auto spin then
     * waits: the video listener or the coin SVGA's onFinished callback posts toRun and clears the
     * flag.
     */
    var isNextRun: Boolean = false
    /**
     * Free spins left. While it is above 0, toRun and startBtn skip the coin check and toRun sends
     * the stored free token. The count comes from roll responses and from loadTopData.
     */
    private var freeTimes: Int = 0 //免费试玩次数
    /**
     * Win video type checked by the video listener to choose the coin label timing and the sound
     * to stop. showAnim replaces it with NORMAL_WIN when a big or jackpot file is missing.
     */
    var currentMp4Type: String = ""

    private var isSoundOpen = true

    private var isCallOpen = true

    /**
     * Amount shown on the award label when a win video starts. hideBigAwardCoinAnim resets it to 0
     * when the label has faded out.
     */
    var totalBigAwards = 0

    /**
     * Analytics page names saved before the buy popup shifts them, and restored and cleared when
     * it is dismissed. A value is stored only while the field is empty, so repeated opens keep the
     * earliest names.
     */
    var rechargeTriggerPageBackup: String = ""
    var rechargePreviousPageBackup: String = ""
    /**
     * Layout created by show to host this fragment beside another view. While it is non-null,
     * onBackPressed handles back by calling close, and close removes it from its parent and sets
     * it to null.
     */
    var container: ConstraintLayout? = null

    /**
     * Previous-page name passed to show, written into the consume log for paid spins unless the
     * party branch overrides it.
     */
    var consumption_previous_page: String? = null

    var girlId: String = ""
    var partyHostId: String = ""
    var partyHostCountry: String = ""
    var partyType: String = ""
    /**
     * True only after getTigerTopData returns code 0. Until then the start button, bet selector
     * and auto button show the init-failure toast instead of acting.
     */
    private var initFinish = false

    //试玩承接方式
    private var showGameCoins = false

    //试玩币信息
    var trialCoins = 0

    /**
     * Index of numInt in slotGameBetCoinList. onViewCreated, numL, numR and onBetSelected keep it
     * in step; loadTopData does not change it when it forces a free-spin bet.
     */
    private var numPosition = 0

    //是否伸缩
    private var betFold = true

    /**
     * RxBus handler for the UPDATE_TASK tag on the main thread. It ignores its argument and
     * rereads the balance from CommonConfig.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_TASK")])
    fun updateCoin(i: String) {
        totalCoins = CommonConfig.getInstance().getCoins()
        binding?.userCoinNumTotal?.text = totalCoins.toString()
    }

    /**
     * RxBus handler for the UPDATE_SLOT_GAME_POOL_SIZE tag. It redraws the pool total through
     * updateTigerLapNum and ignores its argument.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_SLOT_GAME_POOL_SIZE")])
    fun updateTigerLapNumNotifation(arg: String?) {
        updateTigerLapNum()
    }

    var buyVipAndCoinPopup: BuyEasyPopupNew? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the tiger game as the current page state. onDestroyView resets it to an empty
        // string.
        CommonConfig.getInstance().setPageState(GameTypes.TIGER)
        arguments?.let {
            girlId = it.getString(PARAM_GIRL_ID) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentTigerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The order matters here. The bet is snapped first so initView shows a valid numInt, and the
     * reel views are collected before anything indexes cViews.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorLogReporter.setGameSourceName(GameTypes.TIGER)
        val roomBetCoinList = CommonConfig.getInstance().getRoomStatusData()?.slotGameBetCoinList
        if (!roomBetCoinList.isNullOrEmpty()) {
            // The room list replaces the default bet steps, and the loop below snaps numInt onto
            // it.
            slotGameBetCoinList = CommonConfig.getInstance().getRoomStatusData()?.slotGameBetCoinList!!
            //定位当前下注额在档位列表中的位置
            var index = 0
            // Walks the ascending list to choose the bet. For [2,4,10,20,50,100]: a bet of 4
            // matches at index 1 and is kept; a bet of 15 lies between 10 and 20, so it becomes 10
            // at index 2; a bet of 500 is above every step, so the last step wins, giving 100 at
            // index 5. A bet below the first step keeps its value with position 0.
            while (index < slotGameBetCoinList.size) {
                val betCoins = slotGameBetCoinList[index]
                val nextIndex = index + 1
                val nextBetCoins =
                    if (nextIndex < slotGameBetCoinList.size) slotGameBetCoinList[nextIndex] else betCoins
                // The first step at or above numInt gives the position, and numInt keeps its
                // value.
                if (betCoins >= numInt) {
                    numPosition = index
                    break
                }
                // numInt falls strictly between this step and the next, so it is rounded down to
                // this step.
                if (betCoins < numInt && nextBetCoins > numInt) {
                    numInt = betCoins
                    numPosition = index
                    break
                }
                // On the last step the next value equals the current one, so neither check above
                // can match a larger numInt, and the bet is clamped to the last step.
                if (nextIndex == slotGameBetCoinList.size) {
                    numInt = betCoins
                    numPosition = index
                }
                index = nextIndex
            }
        }
        // Clears the per-view lists so a recreated view does not keep RecyclerViews, adapters or
        // managers from an earlier view. The reels are then added in c1 to c5 order, which is the
        // order processDatas and animation rely on.
        cViews.clear()
        cAdapters.clear()
        layoutManagers.clear()
        cViews.add(binding?.c1!!)
        cViews.add(binding?.c2!!)
        cViews.add(binding?.c3!!)
        cViews.add(binding?.c4!!)
        cViews.add(binding?.c5!!)
        totalCoins = CommonConfig.getInstance().getCoins()
        binding?.userCoinNumTotal?.text = totalCoins.toString()
        // Shows the pool limit from CommonConfig, or 0 when none is set. updateTigerLapNum later
        // applies a 3000 fallback and a room minimum.
        binding?.tvLapCoinTotal?.setText((CommonConfig.getInstance().lapCoinLimit() ?: 0).toString())
        // 拦截触摸，避免传递到下层视图
        binding?.tLayout?.setOnTouchListener { _, _ -> true }
        // initView needs the snapped numInt and the inflated binding. loadTopData comes last and
        // sets initFinish, which gates the start, bet and auto buttons.
        initView()
        loadAnimFile()
        preloadBigAnim()
        initAnimView()
        loadTopData()
    }

    /**
     * Ends playback and marks the fragment stopped so queued next-spin runnables do nothing. It
     * then cancels any pending runRunnable.
     */
    override fun onDestroyView() {
        SensorLogReporter.setGameSourceName("")
        CommonConfig.getInstance().setPageState("")
        isStop = true
        binding?.avWin?.stopPlay()
        soundPause()
        super.onDestroyView()
        binding?.normalCoinGetAnim?.stopAnimation()
        val mainRunnable = runRunnable
        if (mainRunnable != null) {
            ThreadUtil.cancelMainTask(mainRunnable)
        }
    }

    /**
     * Handles back only when the fragment was shown through show, which set container. Otherwise
     * it returns false and leaves back handling to the host.
     */
    fun onBackPressed(): Boolean {
        if(container != null){
            close()
            return true
        }
        return false
    }

    /**
     * Removes the fragment at once, even after state is saved, then detaches the container from
     * its parent and sets it to null so the next show builds a new one.
     */
    fun close() {
        (activity as FragmentActivity?)?.let {
            val fragmentManager = it.supportFragmentManager
            fragmentManager.beginTransaction()
                .remove(this@TigerFragment)
                .commitNowAllowingStateLoss()
        }
        container?.let {
            (it.parent as ViewGroup).removeView(it)
            container = null
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Labels the five auto options with the counts 200, 100, 50, 25 and 10. onViewClicked passes
     * the same counts to autoRun.
     */
    override fun onResume() {
        super.onResume()
        binding?.let { binding->
            binding.auto1?.let { auto1 ->
                auto1.text = "200 " + getString(R.string.auto_spin)
            }
            binding.auto2?.let { auto2 ->
                auto2.text = "100 " + getString(R.string.auto_spin)
            }
            binding.auto3?.let { auto3 ->
                auto3.text = "50 " + getString(R.string.auto_spin)
            }
            binding.auto4?.let { auto4 ->
                auto4.text = "25 " + getString(R.string.auto_spin)
            }
            binding.auto5?.let { auto5 ->
                auto5.text = "10 " + getString(R.string.auto_spin)
            }
        }

        // Placeholder J, Q and K symbols so the reels show something before the first roll. All
        // five cDatas entries point to this one list until processDatas replaces them.
        val tigerDatas = ArrayList<String>()
        tigerDatas.add("J")
        tigerDatas.add("Q")
        tigerDatas.add("K")
        // Each resume appends five adapters and managers. Only entries 0 to 4 are bound in the
        // next loop, so later entries stay unused.
        for (i in cViews.indices) {
            cDatas.add(tigerDatas)
            cAdapters.add(TigerAdapter(activity))
            layoutManagers.add(SpeedLinearLayoutManger(activity, androidx.recyclerview.widget.RecyclerView.VERTICAL, false))
        }
        for (i in cViews.indices) {
            cAdapters[i].setTigerPicIds(cDatas[i])
            cViews[i].setAdapter(cAdapters[i])
            cViews[i].setLayoutManager(layoutManagers[i])
            cViews[i].setHasFixedSize(true)
            cViews[i].scrollToPosition(0)
        }
    }

    /**
     * Sets up the win video view. The listener shows the award label with timing for each win
     * type, stops the matching sound when playback ends, and for other types or on failure
     * re-enables the start button and resumes a pending auto spin.
     */
    private fun initAnimView() {
        binding?.avWin?.enableVersion1(true)
        binding?.avWin?.setScaleType(ScaleType.FIT_CENTER)
        binding?.avWin?.setAnimListener(object : VideoEventListener {
            // Win types get a delayed fade-in of the award label. For JACKPOT_WIN the
            // bigAwardCoinTv label waits 3300 ms and fades in over 700 ms, and the 3000 and 1000
            // values go on to HideAwardAnimListener as the hide delay and hide duration. BIG_WIN
            // uses the same label with no wait. NORMAL_WIN uses normalAwardCoinTv. Any other type
            // shows no label.
            override fun onVideoStart() {
                ThreadUtil.runOnMainThread(Runnable {
                    binding?.avWin?.visibility = View.VISIBLE
                })
                if (currentMp4Type == AnimTypeKeys.JACKPOT_WIN) {
                    startShowCoinsAnim(
                        binding?.bigAwardCoinTv!!,
                        totalBigAwards,
                        3300,
                        700,
                        3000,
                        1000
                    )
                } else if (currentMp4Type == AnimTypeKeys.BIG_WIN) {
                    startShowCoinsAnim(binding?.bigAwardCoinTv!!, totalBigAwards, 0, 300, 2200, 500)
                } else if (currentMp4Type == AnimTypeKeys.NORMAL_WIN) {
                    startShowCoinsAnim(
                        binding?.normalAwardCoinTv!!,
                        totalBigAwards,
                        0,
                        300,
                        1700,
                        100
                    )
                }
            }

            // Stops the sound of the finished type. For the three win types the start button stays
            // disabled here, and the next spin waits for the label's hide animation and the coin
            // SVGA after it.
            override fun onVideoComplete() {
                var sound: String? = ""
                if (currentMp4Type == AnimTypeKeys.JACKPOT_WIN) {
                    sound = SoundIds.getJackpotWinSound()
                } else if (currentMp4Type == AnimTypeKeys.FREE_SPIN) {
                    sound = SoundIds.getFreeSpinSound()
                } else if (currentMp4Type == AnimTypeKeys.BIG_WIN) {
                    sound = SoundIds.getBigWinSound()
                } else if (currentMp4Type == AnimTypeKeys.NORMAL_WIN) {
                    sound = SoundIds.getNormalWinSound()
                }
                soundPauseOne(sound)

                // Non-win videos, such as FREE_SPIN, end the spin here. The video is hidden, the
                // start button is re-enabled, and a deferred auto spin is posted 100 ms later
                // unless the fragment has stopped.
                if (currentMp4Type != AnimTypeKeys.JACKPOT_WIN && currentMp4Type != AnimTypeKeys.BIG_WIN && currentMp4Type != AnimTypeKeys.NORMAL_WIN) {
                    ThreadUtil.runOnMainThread(Runnable {
                        binding?.avWin?.visibility = View.GONE
                        binding?.startBtn?.isEnabled = true
                        binding?.startBtn?.isClickable = true
                    })
                    if (isNextRun) {
                        runRunnable = Runnable {
                            if (isStop) {
                                return@Runnable
                            }
                            toRun()
                            runRunnable = null
                        }
                        ThreadUtil.runOnMainThreadDelayed(runRunnable, 100)
                        isNextRun = false
                    }
                }
            }

            override fun onVideoDestroy() {

            }

            override fun onVideoRender(i: Int, aFrame: AnimConfig?) {
                ThreadUtil.runOnMainThread(Runnable {})
            }

            // A failed video must not block play. The view is hidden and the start button
            // re-enabled, and a deferred auto spin runs after 1000 ms instead of 100 ms.
            override fun onFailed(i: Int, s: String?) {
                ThreadUtil.runOnMainThread(Runnable {
                    binding?.avWin?.setVisibility(View.GONE)
                    binding?.startBtn?.isEnabled = true
                    binding?.startBtn?.isClickable = true
                })
                if (isNextRun) {
                    runRunnable = Runnable {
                        if (isStop) {
                            return@Runnable
                        }
                        toRun()
                        runRunnable = null
                    }
                    runRunnable?.let { ThreadUtil.runOnMainThreadDelayed(it, 1000) }
                    isNextRun = false
                }
            }
        })
    }

    /**
     * Plays the win video from the GIFMP4 directory as name plus CommonConfig's suffix. If a
     * jackpot or big win file is missing, it falls back to the NORMAL_WIN file that loadAnimFile
     * fetches.
     */
    fun showAnim(gifName: String?) {
        binding?.avWin?.setVisibility(View.VISIBLE)
        var filePath =
            DirsUtils.getDirPath("GIFMP4") + "/" + gifName + CommonConfig.getInstance().fileSuffix()
        var mp4File = File(filePath)
        // The fallback also changes currentMp4Type. For example, a missing BIG_WIN file makes
        // onVideoStart use the NORMAL_WIN timing and the normalAwardCoinTv label.
        if ((gifName == AnimTypeKeys.JACKPOT_WIN || gifName == AnimTypeKeys.BIG_WIN) && !mp4File.exists()) {
            currentMp4Type = AnimTypeKeys.NORMAL_WIN
            filePath =
                DirsUtils.getDirPath("GIFMP4") + "/" + currentMp4Type + CommonConfig.getInstance().fileSuffix()
            mp4File = File(filePath)
        }
        // startPlay is called on a new background thread. The listener's visibility and button
        // changes are posted back to the main thread.
        Thread {
            binding?.avWin?.startPlay(mp4File)
        }.start()
    }


    /**
     * Splits the flat result list into reels. The list is read as a 3×5 grid, row by row, so cell
     * n belongs to column n % 5 and row n / 5. Indices above 14 are ignored, and a shorter list
     * gives shorter reels.
     */
    private fun processDatas(tigerRes: TigerRes) {
        val tigerPicIds = tigerRes.data.results
        c1Datas.clear()
        c2Datas.clear()
        c3Datas.clear()
        c4Datas.clear()
        c5Datas.clear()
        for (i in cViews.indices) {
            cDatas[i].clear()
        }
        // The walk goes backwards, so each reel list holds its rows from bottom to top. For
        // example, c1Datas becomes [results[10], results[5], results[0]].
        var i: Int = tigerPicIds.size - 1
        while (i >= 0) {
            if ((i == 0) || (i == 5) || (i == 10)) {
                c1Datas.add(tigerPicIds[i])
            }
            if ((i == 1) || (i == 6) || (i == 11)) {
                c2Datas.add(tigerPicIds[i])
            }
            if ((i == 2) || (i == 7) || (i == 12)) {
                c3Datas.add(tigerPicIds[i])
            }
            if ((i == 3) || (i == 8) || (i == 13)) {
                c4Datas.add(tigerPicIds[i])
            }
            if ((i == 4) || (i == 9) || (i == 14)) {
                c5Datas.add(tigerPicIds[i])
            }
            i--
        }

        // Replaces the shared placeholder list with one list per reel. Each adapter then gets its
        // list and its reel scrolls back to position 0 before start spins it.
        cDatas.clear()
        cDatas.add(c1Datas)
        cDatas.add(c2Datas)
        cDatas.add(c3Datas)
        cDatas.add(c4Datas)
        cDatas.add(c5Datas)
        for (i in cViews.indices) {
            cAdapters[i].setTigerPicIds(cDatas[i])
            cViews[i].scrollToPosition(0)
        }
    }

    /**
     * Fetches only the NORMAL_WIN video into the GIFMP4 directory. showAnim falls back to this
     * file when a larger win file is missing, and the completion callback does nothing.
     */
    private fun loadAnimFile() {
        val fileNames = arrayOf<String>(
            AnimTypeKeys.NORMAL_WIN + CommonConfig.getInstance().fileSuffix()
        )

        context?.let {
            AnimFileManager.loadAnimFiles(
                it,
                DirsUtils.getDirPath("GIFMP4"),
                fileNames
            ) { }
        }
    }

    /**
     * Makes sure the big win, free spin and jackpot animations exist as gift files. The request is
     * skipped when all three are already present.
     */
    private fun preloadBigAnim() {
        val bigWinFile = File(GiftImageLoader.getGiftFilePath(AnimTypeKeys.BIG_WIN))
        val freeSpinFile = File(GiftImageLoader.getGiftFilePath(AnimTypeKeys.FREE_SPIN))
        val jackpotWinFile = File(GiftImageLoader.getGiftFilePath(AnimTypeKeys.JACKPOT_WIN))
        if (bigWinFile.exists() && freeSpinFile.exists() && jackpotWinFile.exists()) {
            return
        }
        // Builds a download entry for each non-empty URL in the response and passes them to
        // AnimFileManager on the io scheduler. Errors are ignored, and the subscription goes into
        // compositeDisposable.
        ApiProvider.getApi().getAnimationResources(ResourceTypes.ANIMATION)
            .subscribeOn(Schedulers.io())
            .subscribe({ t: CommonResponseT<AnimationUrlModel> ->
                val giftModels = ArrayList<GiftModel>()
                if (!t.data?.bigWin.isNullOrEmpty()) {
                    val model = GiftModel()
                    model.name = AnimTypeKeys.BIG_WIN
                    model.animationUrl = t.data?.bigWin
                    giftModels.add(model)
                }
                if (!t.data?.freeSpin.isNullOrEmpty()) {
                    val model = GiftModel()
                    model.name = AnimTypeKeys.FREE_SPIN
                    model.animationUrl = t.data?.freeSpin
                    giftModels.add(model)
                }
                if (!t.data?.jackpotWin.isNullOrEmpty()) {
                    val model = GiftModel()
                    model.name = AnimTypeKeys.JACKPOT_WIN
                    model.animationUrl = t.data?.jackpotWin
                    giftModels.add(model)
                }
                if (giftModels.isNotEmpty()) {
                    AnimFileManager.loadGiftAnims(AppManager.appContext, giftModels) { }
                }
            }, { e: Throwable ->
            }, {
            }, { disposable: Disposable ->
                compositeDisposable?.add(disposable)
            })
    }

    /**
     * Highlights the winning cells of each lucky line and then continues or ends an auto run.
     * Nothing here runs, including the auto countdown, when the result has no lucky lines.
     */
    fun numberAnimation(tigerRes: TigerRes) {
        if (tigerRes.data.luckyLines.size > 0) {
            for (i in tigerRes.data.luckyLines.indices) {
                // luckyElementsIndex lists cell numbers separated by spaces. For example, "0 6 12"
                // animates cell 0 of reel 1, cell 6 of reel 2 and cell 12 of reel 3.
                val lineElementsIndexes = tigerRes.data.luckyLines[i].luckyElementsIndex.split(" ".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                lineElementsIndexes.iterator().forEach { animation(it) }
            }
            if (status == 1) {
                // One auto spin has been used. While any remain and the activity is alive, the
                // next spin is scheduled; otherwise the run ends below.
                autoTimes--
                if (autoTimes > 0) {
                    val currentActivity = activity
                    if (currentActivity != null && !currentActivity.isDestroyed) {
                        // While the win video is on screen, the next spin is only flagged. The
                        // video or coin animation callbacks start it once the award display has
                        // finished.
                        if (binding?.avWin?.visibility == View.VISIBLE) {
                            isNextRun = true
                            return
                        }
                        val latestActivity = activity
                        if (latestActivity != null && !latestActivity.isDestroyed) {
                            // With no video showing, the next auto spin starts 2000 ms later. It
                            // is stored in runRunnable so onStop and onDestroyView can cancel it.
                            runRunnable = Runnable { numberAnimationTick(this) }
                            ThreadUtil.runOnMainThreadDelayed(runRunnable, 2000)
                        }
                        return
                    }
                }
                // The auto run is over. Controls are unlocked and the button label goes back to
                // spin.
                status = 2
                enable()
                binding?.startBtn?.setBackgroundResource(R.drawable.tiger_spin_bg)
                binding?.startBtn?.setText(getString(R.string.spin))
            }
        }
    }

    /**
     * Body of the delayed auto spin. It does nothing once the fragment has stopped, and it clears
     * runRunnable after starting the spin.
     */
    private fun numberAnimationTick(fragment: TigerFragment) {
        if (fragment.isStop) {
            return
        }
        fragment.toRun()
        fragment.runRunnable = null
    }


    //播放中奖动画
    private fun animation(position: String) {
        // Plays the scale animation on one grid cell. Cell p is in reel p % 5 and row p / 5.
        // getChildAt picks one of the three attached child views: row 0 uses (first visible + 2) %
        // 3, row 1 uses (first + 1) % 3, and row 2 uses first % 3. For example, cell 7 with first
        // visible position 4 animates child 2 of c3. Unknown strings do nothing.
        val scaleAnimation = AnimationUtils.loadAnimation(
            activity,
            R.anim.tiger_img_scalse
        )
        when (position) {
            "0" -> binding?.c1?.getChildAt((layoutManagers[0].findFirstVisibleItemPosition() + 2) % 3)
                ?.startAnimation(scaleAnimation)

            "1" -> binding?.c2?.getChildAt((layoutManagers[1].findFirstVisibleItemPosition() + 2) % 3)
                ?.startAnimation(scaleAnimation)

            "2" -> binding?.c3?.getChildAt((layoutManagers[2].findFirstVisibleItemPosition() + 2) % 3)
                ?.startAnimation(scaleAnimation)

            "3" -> binding?.c4?.getChildAt((layoutManagers[3].findFirstVisibleItemPosition() + 2) % 3)
                ?.startAnimation(scaleAnimation)

            "4" -> binding?.c5?.getChildAt((layoutManagers[4].findFirstVisibleItemPosition() + 2) % 3)
                ?.startAnimation(scaleAnimation)

            "5" -> binding?.c1?.getChildAt((layoutManagers[0].findFirstVisibleItemPosition() + 1) % 3)
                ?.startAnimation(scaleAnimation)

            "6" -> binding?.c2?.getChildAt((layoutManagers[1].findFirstVisibleItemPosition() + 1) % 3)
                ?.startAnimation(scaleAnimation)

            "7" -> binding?.c3?.getChildAt((layoutManagers[2].findFirstVisibleItemPosition() + 1) % 3)
                ?.startAnimation(scaleAnimation)

            "8" -> binding?.c4?.getChildAt((layoutManagers[3].findFirstVisibleItemPosition() + 1) % 3)
                ?.startAnimation(scaleAnimation)

            "9" -> binding?.c5?.getChildAt((layoutManagers[4].findFirstVisibleItemPosition() + 1) % 3)
                ?.startAnimation(scaleAnimation)

            "10" -> binding?.c1?.getChildAt(layoutManagers[0].findFirstVisibleItemPosition() % 3)
                ?.startAnimation(scaleAnimation)

            "11" -> binding?.c2?.getChildAt(layoutManagers[1].findFirstVisibleItemPosition() % 3)
                ?.startAnimation(scaleAnimation)

            "12" -> binding?.c3?.getChildAt(layoutManagers[2].findFirstVisibleItemPosition() % 3)
                ?.startAnimation(scaleAnimation)

            "13" -> binding?.c4?.getChildAt(layoutManagers[3].findFirstVisibleItemPosition() % 3)
                ?.startAnimation(scaleAnimation)

            "14" -> binding?.c5?.getChildAt(layoutManagers[4].findFirstVisibleItemPosition() % 3)
                ?.startAnimation(scaleAnimation)

            else -> {}
        }
    }

    /**
     * Locks the bet arrows, rules, auto and bet selector while a spin runs. The start button is
     * not included, so it stays usable to stop an auto run.
     */
    private fun disable() {
        binding?.numL?.isEnabled = false
        binding?.numR?.isEnabled = false
        binding?.faq?.isEnabled = false
        binding?.auto?.isEnabled = false
        binding?.llBet?.isEnabled = false
    }

    fun enable() {
        binding?.numL?.isEnabled = true
        binding?.numR?.isEnabled = true
        binding?.faq?.isEnabled = true
        binding?.auto?.isEnabled = true
        binding?.llBet?.isEnabled = true
    }

    /**
     * Starts one spin. The controls are locked first. Without free spins the bet must not exceed
     * coins plus trial coins; for example, a bet of 20 with 15 coins and 10 trial coins is
     * allowed. When coins are short the buy popup opens, and an active auto run is ended.
     */
    fun toRun() {

        disable()
        val timeFree = freeTimes
        if (timeFree == 0 && numInt > totalCoins + trialCoins) {
            ToastUtils.showToast(resources.getString(R.string.no_enough_coin))
            showBuyPop()

            if (status == 1) {
                autoTimes = 0
                status = 2
                enable()
                binding?.startBtn?.setBackgroundResource(R.drawable.tiger_spin_bg)
                binding?.startBtn?.setText(getString(R.string.spin))
            }
            return
        } else {
            var freeToken = ""
            // A free spin sends the token stored by an earlier roll response; a paid spin sends an
            // empty token.
            if (timeFree > 0) {
                freeToken = MmkvPreferences.getDefault()
                    .getString(PrefKeys.getFreeTokenKey(), "") ?: ""
            }
            // Guards against a second request while one is open.
            if (!this.isStart) {
                binding?.progressBar?.visibility = View.VISIBLE
                binding?.winCoinNum?.text = "0"

                compositeDisposable?.add(ApiProvider.getApi().slotMachineRoll(
                    numInt,
                    lineNumInt,
                    freeToken,
                    girlId
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ res: TigerRes? ->
                        binding?.progressBar?.visibility = View.GONE
                        // A response counts only when it has data with at least one result.
                        // Anything else goes to the failure branch below.
                        if (res != null && res.data != null
                            && res.data.results != null && res.data.results.size > 0
                        ) {
                            CommonConfig.getInstance().setPrizePool(res.data.prizePool)
                            // The server granted or continued free spins. The count and token are
                            // saved to preferences so loadTopData and later spins can use them,
                            // the free spin cells are highlighted, and the bet selector stays
                            // locked.
                            if(res.data.freeTimes > 0){
                                freeTimes = res.data.freeTimes
                                MmkvPreferences.getDefault().putInt(PrefKeys.getFreeTimesKey(), freeTimes)
                                MmkvPreferences.getDefault().putString(PrefKeys.getFreeTokenKey(), res.data.freeToken)
                                binding?.tvFreeTimes?.text = getString(R.string.free_spin) + ":  " + freeTimes
                                binding?.tvFreeTimes?.visibility = View.VISIBLE
                                freeAnimation(res)

                                //试玩时禁用面额修改入口
                                binding?.llBet?.isEnabled = false

                            }else{
                                // No free spins in this response. If some were active, their saved
                                // count and token are cleared. Otherwise this was a paid spin and
                                // a consume event is reported.
                                if(freeTimes > 0){
                                    freeTimes = 0
                                    MmkvPreferences.getDefault().putInt(PrefKeys.getFreeTimesKey(), freeTimes)
                                    MmkvPreferences.getDefault().putString(PrefKeys.getFreeTokenKey(), "")
                                    binding?.tvFreeTimes?.visibility = View.GONE
                                }else{
                                    SensorLogReporter.logSpinSlot(numInt)
                                    val consumeLogModel = ConsumeLogModel()
                                    consumeLogModel.num = numInt
                                    consumeLogModel.source_channel= UserSession.getCurrentPageName()
                                    consumeLogModel.trigger_page = UserSession.getCurrentPageName()
                                    consumeLogModel.previous_page= consumption_previous_page
                                    consumeLogModel.game_num = res.data.gameNum

                                    // Inside a party the consume log also carries the party type
                                    // and host fields, and previous_page comes from UserSession
                                    // instead of the value passed to show.
                                    if (CommonConfig.getInstance()
                                            .isPartyOwner || CommonConfig.getInstance()
                                            .isPartyMember
                                    ) {
                                        consumeLogModel.party_type = partyType
                                        consumeLogModel.partyHostCountry = partyHostCountry
                                        consumeLogModel.partyHostId = partyHostId
                                        consumeLogModel.previous_page = UserSession.previousPageName()
                                    }

                                    SensorLogReporter.reportConsume(consumeLogModel)
                                }

                                // Outside auto play the bet selector is unlocked again. During
                                // auto play it stays locked until the run ends.
                                if(status != 1){
                                    //恢复面额修改入口
                                    binding?.llBet?.isEnabled = true
                                }
                            }

                            // The reel lists must be filled before the reels start scrolling to
                            // the new symbols.
                            processDatas(res)
                            start(res)
                        } else {
                            // An empty or unsuccessful response resets the request guard and the
                            // start button so the user can try again. The server message is shown
                            // only when it is not empty.
                            this.isStart = false
                            binding?.startBtn?.setEnabled(true)
                            binding?.startBtn?.setClickable(true)
                            if (res != null && res.message != null && res.message.isNotEmpty()) {
                                ToastUtils.showToast(res.message ?: "")
                            }
                            SensorLogReporter.logRequestFailed(
                                res?.message ?: "",
                                GameTypes.TIGER,
                                "run"
                            )
                        }
                    }) { e: Throwable ->
                        this.isStart = false
                        // On a request error the spin guard and button are reset. The top data is
                        // also reloaded, which refreshes initFinish and the free spin state.
                        binding?.startBtn?.setEnabled(true)
                        binding?.startBtn?.setClickable(true)
                        binding?.progressBar?.visibility = View.GONE
                        loadTopData()
                        SensorLogReporter.logRequestFailed(
                            e.message ?: "",
                            GameTypes.TIGER,
                            "run"
                        )
                    })
                // Set after subscribing. Because results arrive through the main-thread scheduler,
                // the callbacks run after this line when toRun is called on the main thread.
                this.isStart = true
            }
        }
    }

    /**
     * Loads the jackpot notices, free spin state and trial coin info with the saved free token. A
     * code 0 response sets initFinish, which unlocks the start, bet and auto buttons.
     */
    fun loadTopData() {
        val freeToken = MmkvPreferences.getDefault()
            .getString(PrefKeys.getFreeTokenKey(),"") ?: ""

        compositeDisposable?.add(ApiProvider.getApi().getTigerTopData(freeToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: CommonResponseT<TigerTopDataList> ->
                if (t.code == 0) {
                    val tigerTopDataList = t.data
                    if (!tigerTopDataList?.noticeList.isNullOrEmpty()) {
                        binding?.jackpotTopUsersLayout?.visibility = View.VISIBLE
                        // Joins every notice with a trailing space into one line. For example,
                        // notices "A" and "B" become "A B ".
                        val showText = tigerTopDataList?.noticeList?.map { it.content + " " }?.joinToString("") ?: ""
                        binding?.tvJackpotTopUsers?.text = showText
                        binding?.tvJackpotTopUsers?.requestFocus()
                    } else {
                        binding?.jackpotTopUsersLayout?.visibility = View.GONE
                    }


                    // Restores the free spin count from the server. The label is shown only when
                    // the count is above 0.
                    if (tigerTopDataList?.freeBetCount != null) {
                        freeTimes = tigerTopDataList.freeBetCount ?: 0
                        if (freeTimes > 0) {
                            binding?.tvFreeTimes?.text = getString(R.string.free_spin) + ":  " + freeTimes
                            binding?.tvFreeTimes?.visibility = View.VISIBLE
                        }
                    }

                    // With free spins left, the bet is forced to the server's free bet amount, and
                    // the bet selector and auto button are locked so it cannot change.
                    val freeBetCoins = tigerTopDataList?.freeBetCoins ?: 0
                    if (freeBetCoins > 0 && freeTimes > 0) {
                        numInt = tigerTopDataList?.freeBetCoins ?: 0
                        binding?.coinNum?.text = numInt.toString()
                        refreshBetList()
                        binding?.llBet?.isEnabled = false
                        binding?.auto?.isEnabled = false
                    }

                    //请求到房间试玩币信息初始化
                    trialCoins = tigerTopDataList?.gameCoins ?: 0
                    // Whether the trial coin panel is shown, plus the rules text for its hint
                    // popup. updateGameTrialCoins applies both.
                    showGameCoins = tigerTopDataList?.showGameCoins ?: false
                    gameCoinsRule = tigerTopDataList?.gameCoinsRule ?: ""
                    updateGameTrialCoins()


                    initFinish = true
                } else {
                    // Failure keeps the start, bet and auto buttons inactive and shows the
                    // init-failure toast.
                    initFinish = false
                    showInitFail()

                    SensorLogReporter.logRequestFailed(
                        t.msg ?: "",
                        GameTypes.TIGER,
                        "init"
                    )
                }
            }) { e: Throwable ->
                initFinish = false
                showInitFail()
                binding?.jackpotTopUsersLayout?.visibility = View.GONE

                SensorLogReporter.logRequestFailed(
                    e.message ?: "",
                    GameTypes.TIGER,
                    "init"
                )
            })
    }

    /**
     * Applies a bet chosen from the dropdown. The list collapses, and the new bet is removed from
     * the choices by refreshBetList.
     */
    private fun onBetSelected(bet: Int) {
        binding?.betOptionsRv?.visibility = View.GONE
        betFold = true
        binding?.autoTimesLayout?.visibility = View.INVISIBLE
        numInt = bet
        // The dropdown items come from slotGameBetCoinList through refreshBetList, so the chosen
        // bet is found in it.
        numPosition = slotGameBetCoinList.indexOf(bet)
        binding?.coinNum?.text = numInt.toString()
        binding?.coinNum?.requestLayout()
        refreshBetList()
        setTotal()
    }

    /**
     * Shows the bet and sound state, sets up the rolling pool counter and the bet dropdown, wires
     * every button, and loads the coin SVGA. The start, bet and auto buttons act only once
     * initFinish is true.
     */
    fun initView(){
        binding?.coinNum?.text = numInt.toString()
        this.updateSoundState()

        // resources.getFont needs API 26, so older devices use the default sans-serif typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding?.tvLapCoinTotal?.typeface = resources.getFont(R.font.super_corn)
        } else {
            binding?.tvLapCoinTotal?.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
        }
        // The pool total rolls its digits 0 to 9 upwards over 1000 ms with ease-in-out timing.
        binding?.tvLapCoinTotal?.setAnimationDuration(1000)
        binding?.tvLapCoinTotal?.setCharStrategy(
            StrategyFactory.createDirectional(Direction.SCROLL_UP)
        )
        binding?.tvLapCoinTotal?.addCharOrder("0123456789")
        binding?.tvLapCoinTotal?.setAnimationInterpolator(AccelerateDecelerateInterpolator())
        binding?.tvLapCoinTotal?.addAnimatorListener(TigerRollingListener())

        tigerBetAdapter = TigerBetAdapter()
        binding?.betOptionsRv?.layoutManager = LinearLayoutManager(getContext())
        binding?.betOptionsRv?.adapter = tigerBetAdapter
        refreshBetList()

        // Picking a bet in the dropdown goes through onBetSelected, which keeps numPosition in
        // step.
        tigerBetAdapter?.setOnItemClickListener { bet -> this.onBetSelected(bet) }



        binding?.jackpotTopUsersLayout?.singleClick { layout ->
            this.onJackpotTopUsersClick(layout)
        }

        binding?.jackpotHistoryIv?.singleClick { v ->
            this.onJackpotHistoryClick(v)
        }

        binding?.rewardRankIv?.singleClick { v ->
            this.onRewardRankClick(v)
        }

        // Tapping the root calls onBackPressed, which closes the screen only when it was shown
        // through show.
        binding?.clTigerRoot?.singleClick { clTigerRoot ->
            onBackPressed()
        }

        binding?.startBtn?.setOnClickListener { v ->
            if(initFinish){
                startBtn()
            }else{
                showInitFail()
            }
        }

        binding?.llBet?.setOnClickListener { v ->
            if(initFinish){
                this.onViewClicked(v)
            }else{
                showInitFail()
            }
        }

        binding?.numL?.setOnClickListener { v ->
            this.onViewClicked(v)
        }

        binding?.numR?.setOnClickListener { v ->
            this.onViewClicked(v)
        }

        binding?.faq?.singleClick { v ->
            this.onViewClicked(v)
        }

        binding?.auto?.singleClick { v ->
            if(initFinish){
                this.onViewClicked(v)
            }else{
                showInitFail()
            }
        }

        //手动勾选自动
        binding?.auto1?.singleClick { v ->
            this.onViewClicked(v)
        }
        binding?.auto2?.singleClick { v ->
            this.onViewClicked(v)
        }
        binding?.auto3?.singleClick { v ->
            this.onViewClicked(v)
        }
        binding?.auto4?.singleClick { v ->
            this.onViewClicked(v)
        }
        binding?.auto5?.singleClick { v ->
            this.onViewClicked(v)
        }

        binding?.coinWrapper?.singleClick { v ->
            this.onViewClicked(v)
        }
        // The coin SVGA is the last step of a win display. When it finishes, its sound stops, the
        // view is hidden, and a deferred auto spin is posted 100 ms later unless the fragment has
        // stopped.
        binding?.normalCoinGetAnim?.setCallback(object: SVGACallback{
            override fun onFinished() {
                soundPauseOne(SoundIds.getCoinSound())
                binding?.normalCoinGetAnim?.stopAnimation()
                binding?.normalCoinGetAnim?.visibility = View.GONE
                if(isNextRun){
                    runRunnable =
                        Runnable {
                            if (isStop) {
                                return@Runnable
                            }
                            toRun()
                            runRunnable = null
                        }
                    ThreadUtil.runOnMainThreadDelayed(runRunnable, 100)
                    isNextRun = false
                }
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

            override fun onRepeat() {
            }

            override fun onPause() {

            }
        })
        // Decodes tiger_coins_in.svga from the assets into the coin view. A decode error is
        // ignored, and the view then has nothing to play.
        val loader = SVGAParser(context)
        loader.decodeFromAssets("tiger_coins_in.svga", object : SVGAParser.ParseCompletion{
            override fun onError() {

            }

            override fun onComplete(videoItem: SVGAVideoEntity) {
                binding?.normalCoinGetAnim?.setVideoItem(videoItem)
            }
        })

        binding?.soundButton?.singleClick { v: View? ->
            this.onSoundClick()
        }

        // The call switch is read from CommonConfig, where onCallClick saves it.
        isCallOpen = CommonConfig.getInstance().getCallState() != SwitchState.close
        updateCallState()

        binding?.callButton?.singleClick { view: View? ->
            this.onCallClick()
        }

    }


    /**
     * Flips sound on or off. The choice is kept only in this field, which starts as true for each
     * new fragment.
     */
    private fun onSoundClick() {
        isSoundOpen = !isSoundOpen
        updateSoundState()
    }

    /**
     * Flips the call switch and saves it in CommonConfig. updateCallState then reads it back to
     * choose the icon.
     */
    private fun onCallClick() {
        isCallOpen = !isCallOpen
        var state: String =
            if (isCallOpen) {
                SwitchState.open
            } else {
                SwitchState.close
            }
        CommonConfig.getInstance().setCallState(state)
        updateCallState()
    }


    private fun soundPause() {
        TigerSoundManager.getInstance().pauseAll()
    }

    /**
     * A null type is passed on as an empty string.
     */
    fun soundPauseOne(soundType: String?) {
        TigerSoundManager.getInstance().pauseSoundByType(soundType ?: "")
    }

    /**
     * Plays a sound only while sound is switched on.
     */
    fun playSound(soundType: String?) {
        if (isSoundOpen) {
            TigerSoundManager.getInstance().playSoundByType(soundType ?: "")
        }
    }

    /**
     * Starts the reel spin for a roll result. The bet list collapses, old lines are cleared, every
     * reel switches to fast scrolling, and reels start from c1 after 5 ms.
     */
    private fun start(aves: TigerRes) {
        binding?.betOptionsRv?.visibility = View.GONE
        betFold = true

        binding?.tigerLineView?.clearLines()


        for (i in layoutManagers.indices) {
            layoutManagers.get(i).setSpeedFast()
        }
        // Every reel scrolls to adapter position 62.
        playAdds = 62
        binding?.c1?.postDelayed({ startTick(this, aves, 1) }, 5)
    }

    // 依次启动每一列的滚动，最后一列挂上滚动结束监听
    private fun startTick(fragment: TigerFragment, aves: TigerRes, level: Int) {
        // Starts reel number level and posts the next reel 5 ms later, so reel k starts about 5·k
        // ms after start.
        var rv: RecyclerView? = null
        when (level) {
            1 -> rv = fragment.binding?.c1
            2 -> rv = fragment.binding?.c2
            3 -> rv = fragment.binding?.c3
            4 -> rv = fragment.binding?.c4
            else -> rv = fragment.binding?.c5
        }
        rv?.smoothScrollToPosition(fragment.playAdds)
        // Reels 1 to 4 pass the chain on to the next reel. Reel 5 ends the chain.
        if (level < 5) {
            when (level) {
                1 -> rv = fragment.binding?.c2
                2 -> rv = fragment.binding?.c3
                3 -> rv = fragment.binding?.c4
                else -> rv = fragment.binding?.c5
            }
            rv?.postDelayed({ startTick(fragment, aves, level + 1) }, 5)
        } else {
            // Old scroll listeners are removed first so a listener from an earlier spin cannot
            // react to this one. The new TigerScrollListener gets the fragment and the roll
            // result.
            fragment.binding?.c5?.clearOnScrollListeners()
            fragment.binding?.c5?.addOnScrollListener(TigerScrollListener(fragment, aves))
        }
    }


    /**
     * isStop is cleared before super so spins can be queued again, and the background music
     * restarts when sound is on.
     */
    override fun onStart() {
        isStop = false
        super.onStart()
        if (isSoundOpen) {
            TigerSoundManager.getInstance().playBgm(this.context)
        }
    }

    /**
     * Stopping ends any auto run. Controls are unlocked only when no free spins remain, because
     * free spins keep the bet locked. The pending next spin is cancelled.
     */
    override fun onStop() {
        isStop = true
        isStart = false
        soundPause()
        super.onStop()

        if (status == 1) {
            if (freeTimes <= 0) {
                enable()
            }
            status = 2
            binding?.startBtn?.isEnabled = true
            binding?.startBtn?.isClickable = true
            binding?.startBtn?.setBackgroundResource(R.drawable.tiger_spin_bg)
            binding?.startBtn?.text = getString(R.string.spin)
            runRunnable?.let { ThreadUtil.cancelMainTask(it) }
        }
    }

    /**
     * Routes the panel buttons by view id: bet dropdown toggle, buy popup, bet step down and up,
     * rules sheet, auto menu, and the five auto counts.
     */
    fun onViewClicked(view: View) {
        if (view.id == R.id.ll_bet) {

            // betFold true means the dropdown is hidden. Each tap shows or hides the list and
            // flips the flag.
            if (betFold) {
                binding?.betOptionsRv?.visibility = View.VISIBLE
            } else {
                binding?.betOptionsRv?.visibility = View.GONE
            }
            betFold = !betFold
        } else if (view.id == R.id.coin_wrapper) {
            showBuyPop()
        } else if (view.id == R.id.numL) {
            binding?.tigerLineView?.setLineCount(lineNumInt);
            binding?.autoTimesLayout?.visibility = View.INVISIBLE;
            // Steps down one bet level. At index 0 the bet stays the same; for example, with
            // [2,4,10] at index 0, numL keeps 2.
            if (numPosition > 0) {
                numInt = slotGameBetCoinList[--numPosition]
            }
            binding?.coinNum?.text = numInt.toString()
            setTotal();
        } else if (view.id == R.id.numR) {
            binding?.tigerLineView?.setLineCount(lineNumInt)
            binding?.autoTimesLayout?.visibility = View.INVISIBLE
            // Steps up one bet level and stops at the last one. For example, with [2,4,10] at
            // index 2, numR keeps 10.
            if (numPosition < slotGameBetCoinList.size - 1) {
                numInt = slotGameBetCoinList[++numPosition]
            }
            binding?.coinNum?.text = numInt.toString()
            setTotal()
        } else if (view.id == R.id.faq) {
            binding?.autoTimesLayout?.visibility = View.INVISIBLE
            val dialog = TigerRulesNewBottomSheetDialog.newInstance()
            dialog.show(childFragmentManager, "TigerRulesNewBottomSheetDialog")
        } else if (view.id == R.id.auto) {
            showAutoTimesChoose()

        } else if (view.id == R.id.auto1) {
            autoRun(200)
        } else if (view.id == R.id.auto2) {
            autoRun(100)
        } else if (view.id == R.id.auto3) {
            autoRun(50)
        } else if (view.id == R.id.auto4) {
            autoRun(25)
        } else if (view.id == R.id.auto5) {
            autoRun(10)
        }
    }

    /**
     * Starts an auto run of the given count. Without free spins the run is refused only when
     * neither the whole run nor one spin fits the balance. For example, a bet of 10 for 50 spins
     * with 30 coins costs 500, but one 10-coin spin fits, so it starts.
     */
    private fun autoRun(times: Int) {
        //试玩币可以用来自动玩
        if(freeTimes == 0 && numInt * times > totalCoins + trialCoins && numInt > totalCoins + trialCoins){
            ToastUtils.showToast(resources.getString(R.string.no_enough_coin))
            showBuyPop()
            return
        }
        binding?.autoTimesLayout?.visibility= View.INVISIBLE
        // Puts the fragment into auto mode and relabels the start button as stop. toRun then sends
        // the first spin.
        autoTimes = times
        disable()
        status = 1
        binding?.startBtn?.setBackgroundResource(R.drawable.tiger_spin_bg)
        binding?.startBtn?.setText(getString(R.string.stop))
        this.toRun()
    }

    /**
     * Opens the jackpot history sheet only while the activity is alive and not finishing.
     */
    private fun onJackpotTopUsersClick(layout: ConstraintLayout?) {
        if (activity == null || activity!!.isDestroyed || requireActivity().isFinishing) {
            return;
        }
        var dialog = TigerHistoryBottomSheetDialog.create()
        dialog?.show(childFragmentManager, "TigerHistoryBottomSheetDialog")

    }


    private fun onJackpotHistoryClick(view: ImageView?) {
        if (activity == null || activity!!.isDestroyed || requireActivity().isFinishing) {
            return
        }
        var dialog = TigerHistoryBottomSheetDialog.create()

        dialog?.show(childFragmentManager, "TigerHistoryBottomSheetDialog")

    }

    /**
     * Opens the reward ranking sheet for GenderTypes.boy, with the same check on the activity.
     */
    private fun onRewardRankClick(view: ImageView) {
        if (activity == null || activity!!.isDestroyed || requireActivity().isFinishing) {
            return
        }
        var dialog = TigerRankBottomSheetDialog.newInstance(GenderTypes.boy)
        dialog?.show(childFragmentManager, "TigerRankBottomSheetDialog")

    }

    //显示二级菜单
    private fun showAutoTimesChoose() {

        // Toggles the auto count menu. When it opens, it takes the auto button's width and sits
        // just above it.
        if (binding?.autoTimesLayout?.visibility == View.VISIBLE) {
            binding?.autoTimesLayout?.visibility = View.INVISIBLE
        } else {
            binding?.autoTimesLayout?.visibility = View.VISIBLE
            val layoutParams = binding?.autoTimesLayout?.layoutParams as ConstraintLayout.LayoutParams

            binding?.auto?.let { layoutParams.width = it.width }
            val location = IntArray(2)
            binding?.auto?.getLocationOnScreen(location)
            // Top margin is the auto button's screen y minus the menu height. For example, y 1800
            // and height 500 give 1300. Before the menu is laid out its height is 0, so the margin
            // equals the button's y.
            layoutParams.topMargin = location[1] - (binding?.autoTimesLayout?.height ?: 0)
            binding?.autoTimesLayout?.layoutParams = layoutParams
        }

    }

    //弹窗
    private fun openFAQ() {
        val inflater = LayoutInflater.from(activity)

        val view = inflater.inflate(R.layout.pop_tiger_tip, null)
        val mPopWindow = PopupWindow(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true
        )

        (view.findViewById<View>(R.id.free1) as TextView).text = "-20" + " " + getString(R.string.free_spin)
        (view.findViewById<View>(R.id.free2) as TextView).text = "-15" + " " + getString(R.string.free_spin)
        (view.findViewById<View>(R.id.free3) as TextView).text = "-10" + " " + getString(R.string.free_spin)
        mPopWindow.isOutsideTouchable = true
        mPopWindow.isClippingEnabled = false
        mPopWindow.setBackgroundDrawable(BitmapDrawable())
        view.setOnClickListener { v: View? -> mPopWindow.dismiss() }


        if (!mPopWindow.isShowing) {
            mPopWindow.showAtLocation(binding?.coinNum!!, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Opens the coin purchase popup. The analytics page names shift first: the second page becomes
     * the old first page, and the first page becomes the current page. The originals are restored
     * on dismiss.
     */
    private fun showBuyPop() {
        if (rechargeTriggerPageBackup.isEmpty()) {
            rechargeTriggerPageBackup = SensorLogReporter.getFirstPageName()
        }
        if (rechargePreviousPageBackup.isEmpty()) {
            rechargePreviousPageBackup = SensorLogReporter.getSecondPageName()
        }
        SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
        SensorLogReporter.setFirstPageName(UserSession.getCurrentPageName())

        // Any throwable while building or showing the popup is printed and ignored.
        try {
            activity?.let { activity ->
                buyVipAndCoinPopup = ViewUtils.showBuyEasyPopup(
                    activity,
                    pageUrl,
                    1,
                    0,
                    "",
                    TigerBuyCallbackOne(),
                    object : ViewUtils.PopDismissListener {
                        override fun onDismiss() {
                            if (rechargeTriggerPageBackup.isNotEmpty()) {
                                SensorLogReporter.setFirstPageName(rechargeTriggerPageBackup)
                                rechargeTriggerPageBackup = ""
                            }
                            if (rechargePreviousPageBackup.isNotEmpty()) {
                                SensorLogReporter.setSecondPageName(rechargePreviousPageBackup)
                                rechargePreviousPageBackup = ""
                            }
                        }
                    },
                    TigerBuyCallbackThree(),
                    "",
                    "",
                    "",
                    UserSession.getCurrentPageName(),
                    "",
                    "",
                    "",
                    "",
                    0
                )

                // The popup appears at the bottom of the window only while the activity is neither
                // finishing nor destroyed.
                buyVipAndCoinPopup?.let {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        it.showAtLocation(
                            activity.window.decorView,
                            Gravity.BOTTOM, 0, 0
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Handles a tap on the start button. Without free spins the balance is checked first. During
     * an auto run the tap stops the run, but not while free spins remain. Otherwise it starts one
     * manual spin.
     */
    fun startBtn(){
        binding?.autoTimesLayout?.visibility= View.INVISIBLE
        var timeFree = freeTimes
        if(timeFree == 0 && numInt > totalCoins + trialCoins){
            ToastUtils.showToast(resources.getString(R.string.no_enough_coin))
            showBuyPop()

            return
        }
        if(status == 1){
            // Stopping only sets status back to 2. A spin already in progress still finishes, and
            // numberAnimation then schedules nothing more.
            if(timeFree <= 0){
                enable()
                status = 2
                binding?.startBtn?.setBackgroundResource(R.drawable.tiger_spin_bg)
                binding?.startBtn?.setText(getString(R.string.spin))
            }
            return
        }
        toRun()
    }

    /**
     * Shows the fragment inside a container added next to brotherView and logs the page view. The
     * container is created only once and stays until close removes it.
     */
    fun show(
        parentActivity: FragmentActivity,
        brotherView: View,
        consumption_previous_page: String,
        source_channel: String
    ) {
        this.consumption_previous_page = consumption_previous_page

        if (container == null) {
            // The container gets the fixed id that the replace transaction below targets.
            container = ConstraintLayout(parentActivity).also { it.id = R.id.tiger_fragment_parent }
            // It is added only when brotherView's parent is a ViewGroup.
            var parent = brotherView.parent
            if(parent != null){
                ((parent) as? ViewGroup)?.addView(container)
            }
        }
        val fragmentManager = parentActivity.supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // The replace runs at once, even after state is saved, so the fragment is attached when
        // show returns.
        transaction
            .replace(R.id.tiger_fragment_parent, this)
            .commitNowAllowingStateLoss()

        SensorLogReporter.logSlotPageShow(consumption_previous_page,source_channel)

    }



    private fun setTotal() {
    }

    /**
     * Shows the pool size: the configured limit, or 3000 when there is none, raised to at least
     * the room's minimum, which also defaults to 3000. For example, a limit of 1200 with a minimum
     * of 3000 shows 3000.
     */
    private fun updateTigerLapNum() {
        var tigerLapSlotPoolSize =
            CommonConfig.getInstance().lapCoinLimit() ?: 3000
        val tigerFeedShowSlotGameMinPoolSize =
            CommonConfig.getInstance().getRoomStatusData()?.feedShowSlotGameMinCoins ?: 3000
        if (tigerLapSlotPoolSize < tigerFeedShowSlotGameMinPoolSize) {
            tigerLapSlotPoolSize = tigerFeedShowSlotGameMinPoolSize
        }
        binding?.tvLapCoinTotal?.setText(tigerLapSlotPoolSize.toString())

    }

    /**
     * Plays the scale animation on each free spin cell, using the same cell numbers 0 to 14 as
     * lucky lines. A missing or empty index list does nothing.
     */
    private fun freeAnimation(tigerRes: TigerRes?) {
        if (tigerRes == null || tigerRes.data == null || tigerRes.data.freeSpinIndexes == null
            || tigerRes.data.freeSpinIndexes.size <= 0) {
            return;
        }
        for(i in 0 until tigerRes.data.freeSpinIndexes.size){
            animation(tigerRes.data.freeSpinIndexes.get(i).toString())
        }

    }

    /**
     * The toast is shown only while the fragment is attached, because getString needs a context.
     */
    private fun showInitFail(){
        if(isAdded && context != null){
            ToastUtils.showToast(getString(R.string.slot_init_fail))
        }
    }

    /**
     * Fills the dropdown with every bet level except the current one. For example,
     * [2,4,10,20,50,100] with bet 10 gives [2,4,20,50,100].
     */
    fun refreshBetList(){
        val newSlotGameBetCoinList: ArrayList<Int> = ArrayList()
        for(i in slotGameBetCoinList){
            if(i != numInt){
                newSlotGameBetCoinList.add(i)
            }
        }
        tigerBetAdapter?.setTigerBets(newSlotGameBetCoinList)
    }

    /**
     * Shows or hides the trial coin panel and its amount. The hint button's click handler is set
     * each time the panel is shown.
     */
    fun updateGameTrialCoins() {
        if (!showGameCoins) {
            binding?.clFreeCoin?.visibility = View.GONE
        } else {
            binding?.clFreeCoin?.visibility = View.VISIBLE
            binding?.tvFreeCoin?.text = trialCoins.toString()
            binding?.ivFreeFaq?.singleClick { v ->
                this.onFreeFaqClick()
            }
        }
    }

    /**
     * Shows the trial coin rules text from loadTopData in a hint popup anchored to the hint icon.
     */
    private fun onFreeFaqClick() {
        activity?.let { activity ->
            val hintPopup = PopuWindowsHint.showHint(
                activity,
                activity.getString(R.string.tips_str),
                gameCoinsRule,
                activity.getString(R.string.ok),
                {}
            )
            val ivFreeFaq = binding?.ivFreeFaq
            if (ivFreeFaq != null && hintPopup != null) {
                hintPopup.show(ivFreeFaq, this.activity, "TigerFragment ivFreeFaq")
            }
        }
    }

    /**
     * Updates the sound icon and starts or pauses audio to match. Because initView calls it,
     * background music starts when the view is created with sound on.
     */
    private fun updateSoundState() {
        if (isSoundOpen) {
            binding?.soundButton?.setImageResource(R.drawable.tiger_sound_open)
            TigerSoundManager.getInstance().playBgm(context)
        } else {
            binding?.soundButton?.setImageResource(R.drawable.tiger_sound_close)
            soundPause()
        }
    }

    /**
     * The icon follows the call state saved in CommonConfig, so any value other than close shows
     * as open.
     */
    private fun updateCallState(){
        if (CommonConfig.getInstance().getCallState() == SwitchState.close) {
            binding?.callButton?.setImageResource(R.drawable.tiger_call_close)
        } else {
            binding?.callButton?.setImageResource(R.drawable.tiger_call_open)
        }
    }

    /**
     * Makes the award label visible with the amount and fades it in. HideAwardAnimListener
     * receives the hide delay, this fragment, the label and the hide duration.
     */
    private fun showBigAwardCoinAnim(
        coinTv: TextView,
        totalCoins: Int,
        coinsShowDuration: Long,
        coinsHideDelayTime: Long,
        coinsHideDuration: Long
    ) {

        coinTv.visibility = View.VISIBLE
        coinTv.text = totalCoins.toString()

        val coinsShowAnim = ObjectAnimator.ofFloat(
            coinTv,
            "alpha",
            0.0f,
            1.0f
        )

        coinsShowAnim.duration = coinsShowDuration
        coinsShowAnim.addListener(HideAwardAnimListener(
            coinsHideDelayTime,
            this,
            coinTv,
            coinsHideDuration
        ))
        coinsShowAnim.start()
    }

    /**
     * Waits showAnimDelayTime ms on the main thread before starting the fade-in.
     */
    private fun startShowCoinsAnim(coinTv: TextView, totalCoins: Int, showAnimDelayTime: Long, coinsShowDuration: Long, coinsHideDelayTime: Long, coinsHideDuration: Long) {
        ThreadUtil.runOnMainThreadDelayed(Runnable {
            showBigAwardCoinAnim(coinTv, totalCoins, coinsShowDuration, coinsHideDelayTime, coinsHideDuration)
        }, showAnimDelayTime)

    }

    /**
     * Fades the award label out. When the fade ends, the win display is torn down and the coin
     * SVGA starts, and its onFinished callback in initView resumes a deferred auto spin.
     */
    fun hideBigAwardCoinAnim(txtView: TextView, coinsHideDuration: Long) {
        val coinsHideAnim = ObjectAnimator.ofFloat(
            txtView,
            "alpha",
            1.0f,
            0.0f
        )
        coinsHideAnim.setDuration(coinsHideDuration)
        coinsHideAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                binding?.normalCoinGetAnim?.visibility = View.VISIBLE
                // Restarts the coin SVGA from frame 0 and plays it.
                binding?.normalCoinGetAnim?.stepToFrame(0, true)
                if(!isStop) {
                    playSound(SoundIds.getCoinSound())
                }

                // Resets the award amount so a later video without a new amount does not show the
                // old one.
                totalBigAwards = 0

                // The video, the label and the start button are handled on the main thread. The
                // start button is only re-enabled here for win types, because onVideoComplete
                // leaves it disabled for them.
                ThreadUtil.runOnMainThread(Runnable {
                    binding?.avWin?.stopPlay()
                    binding?.avWin?.visibility = View.GONE
                    txtView.visibility = View.GONE

                    binding?.startBtn?.isEnabled = true
                    binding?.startBtn?.isClickable = true
                })
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        coinsHideAnim.start()
    }
}
