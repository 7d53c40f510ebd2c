/*
 * Runs the launch screen. It fetches the start-up config and room status, then either shows a
 * cached first-screen image with its own countdown or waits on a three-second default timer. A
 * splash ad can arrive through an RxBus event and replace that timer with a visible, skippable
 * countdown. Every exit path ends in jump(), which runs only once and sends the user to the
 * deletion page, an underage popup, a guide, login or info page, or HomeActivity, carrying over
 * the incoming extras and data. An update dialog halts both countdowns and calls jump when it is
 * destroyed.
 */
package lover.heart.date.sweet.sweetdate.landing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.WindowInfoTracker
import app.constants.GuideStartKeys
import app.constants.PrefKeys
import app.misc.LandingVideoHelper
import app.misc.NotificationHelper
import app.misc.PushResultHandler
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AdManager
import com.example.config.AnalyticsEventLogger
import com.example.config.AppLogger
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.FacebookDeepLinkHandler
import com.example.config.FirstScreenManager
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.ViewUtils
import com.example.config.base.BaseActivity
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.dialog.UpdateDialog
import com.example.config.model.CommandModel
import com.example.config.model.FirstScreenConfig
import com.example.config.model.NewAppInfo
import com.example.config.singleClick
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.ActivityNewLandingBinding
import lover.heart.date.sweet.sweetdate.databinding.AdmobViewgroupBinding
import lover.heart.date.sweet.sweetdate.deleteaccount.DeleteAccountActivity
import lover.heart.date.sweet.sweetdate.guide.GuideSixActivity
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import network.ApiLocator
import org.json.JSONObject

class LandingActivity : BaseActivity() {
    private var animationView: LottieAnimationView? = null
    private var timer: CountDownTimer? = null
    private var firstScreenTimer: CountDownTimer? = null
    private var close: TextView? = null
    private var closeLayout: View? = null
    private var binding: ActivityNewLandingBinding? = null
    /**
     * Cleared by onPause; once it is false, initTimer skips the three-second wait and jumps at
     * once.
     */
    var isFirstIn = true
    private var customIntent: Intent? = null
    /**
     * Set by onPause and cleared by onResume after it restarts the timer path; the ad countdown's
     * onFinish also reads it and does not jump while paused.
     */
    var hasPause = false
    /**
     * True while the cached first-screen image owns the launch; splashAdLoaded ignores ad events
     * during that time.
     */
    private var isFirstScreenShowing = false
    /**
     * While true, the default timer's finish, showCloseLayout and startFirstScreenTimer do not
     * move on; the dialog's ON_DESTROY clears it.
     */
    private var isUpdateDialogShowing = false

    private var currentTime = System.currentTimeMillis()
    private var APP_ICON = "APP_ICON"
    var authorId = ""
    var terminatePath=""

    companion object {
        private val TAG = "NewLandingActivity"
        private val AD_PAGE = "startPage"
    }

    /**
     * After a pause (isFirstIn false) this jumps right away; on first entry it waits just over
     * three seconds, stops the Lottie view and jumps, unless the account blocks the splash or the
     * update dialog is open.
     */
    private fun initTimer() {
        if (!isFirstIn) {
            jump()
        } else {
            currentTime = System.currentTimeMillis()
            // 3001 ms with a 1000 ms interval, so the countdown runs just past three seconds; the
            // ticks are unused here.
            val loadForOneMinute: Long = 3000 + 1

            timer = object : CountDownTimer(loadForOneMinute, 1000) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    if (animationView != null) {
                        animationView?.pauseAnimation()
                        animationView?.cancelAnimation()
                        animationView?.removeAllAnimatorListeners()
                    }


                    // Only an explicit false lets this timer jump; otherwise another path, such as
                    // an ad event, a close click or the update dialog, must call jump.
                    if (CommonConfig.AccountManager.getInstance().isSplashBlocked()==false && !isUpdateDialogShowing) {
                        jump()
                    }


                }
            }
            timer?.start()
        }
    }

    /** The server asks for an update: the launch waits on the dialog and goes on once it is skipped or the store opens. */
    private fun showUpdateDialog(info: NewAppInfo?) {
        // The flag is set and both countdowns are cancelled, so neither the default timer nor the
        // first-screen timer can jump past the dialog.
        isUpdateDialogShowing = true
        timer?.cancel()
        firstScreenTimer?.cancel()
        val dialog = UpdateDialog.newInstance(CommandModel().apply {
            data = CommandModel.DataBean().apply { title = info?.newAppName; desc = info?.newAppWindowMsg }
        })
        dialog.show(supportFragmentManager, "UpdateDialog")
        // Only the dialog's ON_DESTROY ends the wait: it clears the flag and calls jump, whose
        // hasFinish guard turns any repeat call into a no-op.
        dialog.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) { isUpdateDialogShowing = false; jump() } })
    }

    private fun showFailedMessage(adType: String, result: String) {
        var message = "${adType}failed,"
        message = message + result
        AppLogger.error(CommonConfig.AccountManager.getInstance().logTag, message)
        NotificationHelper.showMessageIfEnabled(message)
    }

    /**
     * Starts two independent Rx requests on the IO scheduler, with results delivered on the main
     * thread; errors are only logged and never stop the launch.
     */
    private fun initData() {
        // The start-up config and the account's state (balance, VIP); the pages after this one read them from CommonConfig.
        ApiLocator.getApi().getConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                CommonConfig.getInstance().setConfigData(it)
                CommonConfig.getInstance().setIndexTabList(it.indexTabList)
                // Kept for the next launch, whose showFirstScreenIfNeed loads it (its image is cached meanwhile).
                FirstScreenManager.save(it.getFirstScreenConfigList())
                if (it.needUpdate) showUpdateDialog(it.newAppInfo)
            }, { AppLogger.error(TAG, "config: ${it.message}") })
        ApiLocator.getApi().getRoomStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ CommonConfig.getInstance().setRoomStatusData(it) }, { AppLogger.error(TAG, "room status: ${it.message}") })
        // The push URI comes from the intent's data, or else from a "uri_data" string extra; it is
        // reported and the source recorded as PUSH only when one exists.
        val uri = intent.data ?: intent.getStringExtra("uri_data")?.let { Uri.parse(it) }
        if (uri != null) {
            PushResultHandler.reportOnline(uri)
            CommonConfig.AccountManager.getInstance().recordSource("PUSH")
        }


        // The launch report and the link handlers run on every creation, with or without a push
        // URI.
        UiLogHandler.getInstance().reportLaunch()

        AnalyticsEventLogger.instance.resolveDynamicLink(this, intent)
        FacebookDeepLinkHandler.instance.handleIntent(intent)
    }

    @SuppressLint("DiscouragedApi")
    private fun initView() {
        close = findViewById(R.id.close)
        closeLayout = findViewById(R.id.close_layout)

        // When the ad SDK is already up, the splash ad loads at once through a direct call with an
        // ignored empty argument; otherwise the AD_IS_INITIALIZATION event triggers it later.
        if (AdManager.isSdkInitialized) {
            adInitialization("")
        }

        binding?.logoImage?.setImageResource(
            ViewUtils.getLogoRes()
        )

        // A shown first screen drives the launch itself (its countdown jumps, a failed load calls
        // initAnimate), so the default timer must not start as well.
        if (showFirstScreenIfNeed()) {
            return
        }

        initAnimate()

    }

    /**
     * 初始化动画
     */
    private fun initAnimate() {
        // Called on first entry, from onResume after a pause, and from a failed first-screen load.
        initTimer()
    }

    /**
     * The single exit of the launch: hasFinish makes every later call return at once, so timers,
     * events, the dialog and clicks can all call it. Routing order: a pending account deletion
     * first, then an underage birthday, then the saved agreement and the server's show-flags, else
     * HomeActivity; each branch copies this intent's extras and data into the next intent.
     */
    fun jump() {
        if (hasFinish) {
            return
        }
        hasFinish = true

        hideFirstScreen()
        if (animationView != null) {
            animationView?.pauseAnimation()
            animationView?.cancelAnimation()
            animationView?.removeAllAnimatorListeners()
        }
        // onCreate set this flag to false; it becomes true only once the launch leaves.
        CommonConfig.AccountManager.getInstance().setSplashShowing(true)
        // A missing or empty birthday skips the age check entirely.
        val birthday =
            MmkvPreferences.getDefault().getString(
                PrefKeys.AdKeysHolder.birthdayKey(),
                ""
            ) ?: ""
        if (CommonConfig.AccountManager.getInstance().isAccountDeleting()) {
            val intent = Intent(this, DeleteAccountActivity::class.java)
            this@LandingActivity.intent.extras?.let { intent.putExtras(it) }
            this@LandingActivity.intent.data?.let { newIntent ->
                intent.setData(newIntent)
            }
            startActivity(intent)
            finish()
        } else if (birthday.isNotEmpty() && !TimeUtils.isAdult(birthday)) {

            // Guests get a "Quit" button that only finishes this activity; signed-in users get OK
            // and then go through the same routing as the adult branch below.
            val title = if (CommonConfig.AccountManager.getInstance().isGuestMode()) {
                "Quit"
            } else resources.getString(
                com.example.config.R.string.ok
            )
            val popupView = PopuWindowsHint.showUnderageWarningPopup(
                this@LandingActivity,
                "",
                title
            ) {
                if (CommonConfig.AccountManager.getInstance().isGuestMode()) {
                    finish()
                } else {
                    // The routing runs only after the popup's button is pressed, not while the
                    // popup is open.
                    if (!MmkvPreferences.getDefault().getBoolean(
                            PrefKeys.agreeKey(),
                            false
                        )
                    ) {
                        // `!= false` counts a null config or a null flag as true, so with no
                        // config loaded yet the agreement page is shown.
                        if (CommonConfig.AccountManager.getInstance().getConfigData()?.showInitAgreePage != false) {
                            val intent = Intent(this, GuideStartActivity::class.java)
                            this@LandingActivity.intent.extras?.let { intent.putExtras(it) }
                            this@LandingActivity.intent.data?.let { newIntent ->
                                intent.setData(newIntent)
                            }
                            startActivity(intent)
                            finish()
                        } else if (CommonConfig.AccountManager.getInstance().getConfigData()?.showInitLoginPage != false) {
                            val intent = Intent(this, SelectLoginActivity::class.java).apply {
                                putExtra("STARTNAME", GuideStartKeys.landingStart)
                            }
                            this@LandingActivity.intent.extras?.let { intent.putExtras(it) }
                            this@LandingActivity.intent.data?.let { newIntent ->
                                intent.setData(newIntent)
                            }
                            startActivity(intent)
                            finish()
                        } else if (CommonConfig.AccountManager.getInstance().getConfigData()?.showInitInfoPage != false) {
                            val intent = Intent(this, GuideSixActivity::class.java)
                            this@LandingActivity.intent.extras?.let { intent.putExtras(it) }
                            this@LandingActivity.intent.data?.let { newIntent ->
                                intent.setData(newIntent)
                            }
                            startActivity(intent)
                            finish()
                        } else {
                            MmkvPreferences.getDefault().putBoolean(
                                PrefKeys.agreeKey(), true
                            )
                            MmkvPreferences.getDefault().putBoolean(
                                PrefKeys.infoKey(), true
                            )
                            customIntent=Intent(this, HomeActivity::class.java)
                            intent.extras?.let { customIntent?.putExtras(it) }
                            intent.data?.let { newIntent ->
                                customIntent?.setData(newIntent)
                            }
                            startActivity(customIntent)
                            finish()
                        }
                    } else {
                        customIntent=Intent(this, HomeActivity::class.java)
                        intent.extras?.let { customIntent?.putExtras(it) }
                        intent.data?.let { newIntent ->
                            customIntent?.setData(newIntent)
                        }
                        startActivity(customIntent)
                        finish()
                    }


                }
            }
            popupView.show(binding?.logoImage, this@LandingActivity, "showUnder18Popup LandingActivity")
        } else {
            // With no saved agreement, the server flags pick the first enabled page in the order
            // agreement, login, info.
            if (!MmkvPreferences.getDefault().getBoolean(PrefKeys.agreeKey(), false)) {
                if (CommonConfig.AccountManager.getInstance().getConfigData()?.showInitAgreePage != false) {
                    val intent = Intent(this, GuideStartActivity::class.java)
                    this@LandingActivity.intent.extras?.let { intent.putExtras(it) }
                    this@LandingActivity.intent.data?.let { newIntent ->
                        intent.setData(newIntent)
                    }
                    startActivity(intent)
                    finish()
                } else if (CommonConfig.AccountManager.getInstance().getConfigData()?.showInitLoginPage != false) {
                    val intent = Intent(this, SelectLoginActivity::class.java).apply {
                        putExtra("STARTNAME", GuideStartKeys.landingStart)
                    }
                    this@LandingActivity.intent.extras?.let { intent.putExtras(it) }
                    this@LandingActivity.intent.data?.let { newIntent ->
                        intent.setData(newIntent)
                    }
                    startActivity(intent)
                    finish()
                } else if (CommonConfig.AccountManager.getInstance().getConfigData()?.showInitInfoPage != false) {
                    val intent = Intent(this, GuideSixActivity::class.java)
                    this@LandingActivity.intent.extras?.let { intent.putExtras(it) }
                    this@LandingActivity.intent.data?.let { newIntent ->
                        intent.setData(newIntent)
                    }
                    startActivity(intent)
                    finish()
                } else {
                    MmkvPreferences.getDefault().putBoolean(
                        PrefKeys.agreeKey(), true
                    )
                    MmkvPreferences.getDefault().putBoolean(
                        PrefKeys.infoKey(), true
                    )
                    customIntent=Intent(this, HomeActivity::class.java)
                    intent.extras?.let { customIntent?.putExtras(it) }
                    intent.data?.let { newIntent ->
                        customIntent?.setData(newIntent)
                    }
                    startActivity(customIntent)
                    finish()
                }
            } else {
                // The agreement is already saved, so the user goes straight to HomeActivity.
                customIntent=Intent(this, HomeActivity::class.java)
                intent.extras?.let { customIntent?.putExtras(it) }
                intent.data?.let { newIntent ->
                    customIntent?.setData(newIntent)
                }
                startActivity(customIntent)
                finish()
            }
        }
    }

    private fun logAdLoaded(currentTime: Long, adTracker: String) {
        val time = System.currentTimeMillis()
        val durationForRequest = time - currentTime
        val reportData = JSONObject()
        try {
            reportData.put("duration_time", durationForRequest)
            reportData.put("ad_id", adTracker)
            reportData.put("ad_location", AD_PAGE)
            reportData.put("task_result", "success")
            UiLogHandler.getInstance()
                .reportTask(SensorsLogConst.Tasks.AD_REQUEST_TIME, reportData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logAdError(currentTime: Long, adTracker: String) {
        val currentTimeMillis = System.currentTimeMillis()
        val durationForRequest = currentTimeMillis - currentTime
        val reportData = JSONObject()
        try {
            reportData.put("duration_time", durationForRequest)
            reportData.put("ad_location", AD_PAGE)
            reportData.put("ad_id", adTracker)
            reportData.put("task_result", "fail")
            UiLogHandler.getInstance()
                .reportTask(SensorsLogConst.Tasks.AD_REQUEST_TIME, reportData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the stored intent, so a later jump forwards the newest extras and data.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Set once by jump; showCloseLayout also checks it, so the close button never appears after
     * leaving.
     */
    private var hasFinish = false

    private var hasLogImpression = false


    override fun onCreate(savedInstanceState: Bundle?) {


            // The AutoSize decision is made before super.onCreate and before the layout is
            // inflated.
            val autoSizeEnable = AutoSize.checkInit()
            if (autoSizeEnable) {
                // Listed models always stop AutoSize for this activity; other models stop it only
                // once isStopAutoSize's collection finds a folding feature.
                if (CommonConfig.AccountManager.getInstance().getAutoSizeDisabledModels().contains(Build.MODEL)) {
                    AutoSizeConfig.getInstance().stop(this)
                } else {
                    val autoSizeEnableFold = isStopAutoSize(this)
                    if (autoSizeEnableFold) {
                        AutoSizeConfig.getInstance().stop(this)
                    }
                }
            }

        setAllowScreenCapture(true)
        super.onCreate(savedInstanceState)

        // Reset at start; jump sets it to true when the launch leaves.
        CommonConfig.AccountManager.getInstance().setSplashShowing(false)

        StatusBarHelper.applyTo(this)
        binding = ActivityNewLandingBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // Only the Indian locale swaps the background; other locales keep the layout's default.
        if(LandingVideoHelper.isIndianLocale()){
            binding?.root?.setBackgroundResource(
                R.drawable.landing_bg_in
            )
            
        }

        binding?.appName?.setText(resources.getString(R.string.app_name))

        CommonConfig.AccountManager.getInstance().onStartupBegin()

        // The pool-thread block may still be running when onStartupEnd, initData and initView run
        // below.
        ThreadUtil.runOnPoolThread {
            CommonConfig.AccountManager.getInstance().setLaunchFlag(true)
            CommonConfig.AccountManager.getInstance().initConfig()
        }

        CommonConfig.AccountManager.getInstance().onStartupEnd()

        // 初始化数据
        initData()

        // 初始化视图
        initView()



    }

    /**
     * Through repeatOnLifecycle, collection starts each time the activity reaches STARTED and is
     * cancelled below it. Each layout gets a new FoldingFeatureCollector around the same holder,
     * so once one layout shows a fold the holder stays true.
     */
    private fun isStopAutoSize(activity: Activity): Boolean {
        val autoSizeEnableFold = Ref.BooleanRef()
        try {
            lifecycleScope.launch(Dispatchers.Main) {
                lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    WindowInfoTracker.getOrCreate(activity)
                        .windowLayoutInfo(activity)
                        .collect {
                            FoldingFeatureCollector(autoSizeEnableFold).emit(it)
                            // The flag is returned before any layout info arrives, so the stop
                            // happens here.
                            if (autoSizeEnableFold.element) AutoSizeConfig.getInstance().stop(activity)
                        }
                }
            }
        } catch (e: Exception) {

        }

        return autoSizeEnableFold.element
    }


    override fun onStart() {
        super.onStart()
    }

    /**
     * A resume after a pause calls initAnimate; since onPause cleared isFirstIn, initTimer then
     * jumps straight away.
     */
    override fun onResume() {
        if (hasPause) {
            initAnimate()
            hasPause = false
        }

        super.onResume()
    }

    override fun onPause() {
        hasPause = true
        isFirstIn = false
        super.onPause()
    }

    /**
     * The first-screen countdown is cancelled here and not restarted; on return, onResume's path
     * jumps instead.
     */
    override fun onStop() {
        super.onStop()
        AppLogger.debug("onStop", "onStop")
        if (animationView != null) {
            animationView?.removeAllAnimatorListeners()
            animationView?.cancelAnimation()
        }

        firstScreenTimer?.cancel()
    }

    /**
     * Cancels both countdowns so neither can fire jump after destruction, and releases the current
     * native ad.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debug("onStop", "onDestroy")
        CommonConfig.AccountManager.getInstance().setCallback(null)

        AdManager.destroyCurrentNativeAd()
        firstScreenTimer?.cancel()
        timer?.cancel()
    }

    /**
     * Ignored while the first screen shows; otherwise it cancels the default timer, inflates the
     * ad stub if needed, shows the ad in it and starts the skippable countdown.
     */
    @Subscribe(tags = [Tag("SPLASH_AD_LOADED")], thread = EventThread.MAIN_THREAD)
    fun splashAdLoaded(ignore: String) {
        if (isFirstScreenShowing) {
            return
        }
        timer?.cancel()

        // A ViewStub has a parent only until its first inflate, so a later ad event reuses the
        // existing binding instead of inflating again.
        if (binding?.splashAd?.parent != null) {
            binding?.splashAd?.inflate()?.let {
                admobViewgroupBinding = AdmobViewgroupBinding.bind(it)
            }
        }
        isSplashAd = true

        admobViewgroupBinding?.viewGroup?.let {
            AdManager.showSplashAdIn(
                it
            )
        }
        showCloseLayout()

    }

    /**
     * Does nothing after leaving or while the update dialog is open; otherwise it shows the close
     * views, wires both to jump and replaces the default timer with a visible countdown.
     */
    private fun showCloseLayout() {
        if (hasFinish || isUpdateDialogShowing) {
            return
        }


        close!!.visibility = View.VISIBLE
        closeLayout!!.visibility = View.VISIBLE
        close!!.singleClick {
            jump()
        }
        closeLayout!!.singleClick {
            jump()
        }


        val loadForOneMinute: Long = 3000 + 1

        timer?.cancel()
        // Ticks from 3001 ms show "3s", "2s", "1s"; the finish shows "0s" and jumps unless paused,
        // in which case onResume's path jumps later.
        timer = object : CountDownTimer(loadForOneMinute, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                close!!.text = "${millisUntilFinished / 1000}s"

            }

            override fun onFinish() {
                close!!.text = "0s"
                if (!hasPause) {
                    jump()
                }
            }
        }
        timer?.start()
    }

    var isSplashAd = false

    /**
     * Loads the splash ad; its SPLASH_AD_LOADED event then reaches splashAdLoaded.
     */
    @Subscribe(tags = [Tag("AD_IS_INITIALIZATION")], thread = EventThread.MAIN_THREAD)
    fun adInitialization(ignore: String) {


        AdManager.loadSplashAd()

    }

    /**
     * Lets ad code end the launch; jump's guard makes extra events harmless.
     */
    @Subscribe(tags = [Tag("AD_JUMP")], thread = EventThread.MAIN_THREAD)
    fun adJump(ignore: String) {


        jump()

    }

    @Subscribe(tags = [Tag("wvsds")], thread = EventThread.MAIN_THREAD)
    fun newJump(ignore: String) {
        if (hasLogImpression) {
            jump()
        }
    }

    private fun initExo() {

    }


    private var admobViewgroupBinding: AdmobViewgroupBinding? = null

    private fun showLoadingMessage(adType: String) {
        val message = "load  $adType ad"
        NotificationHelper.showMessageIfEnabled(message)
        AppLogger.warn(CommonConfig.AccountManager.getInstance().logTag, "load $adType ad")
    }

    /**
     * Returns true only when a saved config has a non-empty url. From then on the image load
     * decides the flow: a failure falls back to the default timer, and success starts the
     * first-screen countdown.
     */
    private fun showFirstScreenIfNeed(): Boolean {
        val config = FirstScreenManager.load() ?: return false
        val url = config.url
        if (url.isNullOrEmpty()) {
            return false
        }

        isFirstScreenShowing = true
        timer?.cancel()
        binding?.firstScreenLayout?.visibility = View.VISIBLE
        // Tapping the image opens its redirect; a config without a redirectUrl makes the tap do
        // nothing.
        binding?.firstScreenLayout?.singleClick {
            openFirstScreenRedirect(config)
        }

        ImageLoader2.with(this)
            .load(CacheKeyGlideUrl(url))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // On a failed load the launch falls back to the normal three-second timer.
                    hideFirstScreen()
                    initAnimate()

                    // Returning false lets Glide go on with its own handling of the failure.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    startFirstScreenTimer(config)
                    // Returning false lets Glide still set the drawable into firstScreenImage.
                    return false
                }
            })
            .into(binding!!.firstScreenImage)

        return true
    }

    /**
     * Skipped while the update dialog is open; the dialog's destruction then calls jump instead.
     */
    private fun startFirstScreenTimer(config: FirstScreenConfig) {
        if (isUpdateDialogShowing) {
            return
        }
        // A null duration gives 5 s and zero or negative gives 1 s; for example 5 builds a 5001 ms
        // countdown.
        val duration = (config.duration ?: 5).coerceAtLeast(1)

        // Only an explicit true allows skipping; otherwise the button is disabled, dimmed to 0.75
        // alpha and its listener removed.
        val canSkip = config.canSkip == true
        binding?.firstScreenSkip?.isEnabled = canSkip
        binding?.firstScreenSkip?.alpha = if (canSkip) 1f else 0.75f

        if (canSkip) {
            binding?.firstScreenSkip?.singleClick {
                hideFirstScreen()
                jump()
            }
        } else {
            binding?.firstScreenSkip?.setOnClickListener(null)
        }

        firstScreenTimer?.cancel()
        firstScreenTimer = object : CountDownTimer((duration * 1000L) + 1, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Clamped to at least 1, so the label never shows 0s before onFinish; for example,
                // 5001 ms left shows "(5s)".
                val remainSeconds = (millisUntilFinished / 1000L).coerceAtLeast(1)
                binding?.firstScreenSkip?.text = "${resources.getString(com.example.config.R.string.skip)} (${remainSeconds}s)"
            }

            // When the countdown runs out, the first screen hides and the launch leaves, whether
            // or not skipping was allowed.
            override fun onFinish() {
                binding?.firstScreenSkip?.text = "${resources.getString(com.example.config.R.string.skip)} (0s)"
                hideFirstScreen()
                jump()
            }
        }
        firstScreenTimer?.start()
    }

    /**
     * Without a redirectUrl the tap is ignored and the countdown goes on; with one, the click is
     * reported, the URL is saved under redirectKey and the launch leaves.
     */
    private fun openFirstScreenRedirect(config: FirstScreenConfig) {
        val redirectUrl = config.redirectUrl

        if (redirectUrl.isNullOrEmpty()) {
            return
        }

        // The click event is sent with an empty payload.
        val reportData = JSONObject()
        try {
            UiLogHandler.getInstance()
                .reportEvent(SensorsLogSender.Events.click_splash_screen, reportData)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        hideFirstScreen()

        MmkvPreferences.getDefault().putString(PrefKeys.redirectKey(), redirectUrl)
        jump()
    }

    /**
     * jump calls this too, so it can run twice; nulling the timer turns later cancel calls into
     * no-ops.
     */
    private fun hideFirstScreen() {
        isFirstScreenShowing = false
        firstScreenTimer?.cancel()
        firstScreenTimer = null
        binding?.firstScreenLayout?.visibility = View.GONE
    }
}
