/*
 * Sets up process-wide services when the app process starts. attachBaseContext stores the instance
 * first. onCreate then initializes MMKV and AppManager ahead of super.onCreate, loads config and
 * registers MyObserver on the process lifecycle. It also starts navigation and message polling,
 * caches the user ID, requests the install referrer until one is stored, configures Facebook and
 * starts ads. initSdks (crash reporting, player and video cache) is posted to run 500 ms later.
 * MyObserver moves polling, timers and the foreground flag between foreground and background, and
 * the memory callbacks trim image caches.
 */
package lover.heart.date.sweet.sweetdate

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.RemoteException
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics.AdjustTracker
import app.analytics.SensorsTracker
import app.constants.PrefKeys
import app.misc.CrashHandler
import app.misc.MainThreadHelper
import app.network.ApiProvider
import app.network.ParamsInterceptor
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.bumptech.glide.Glide
import com.example.cache.VideoCacheManager
import com.example.config.AdManager
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DirsUtils
import com.example.config.FacebookDeepLinkHandler
import com.example.config.ImageLoader2
import com.example.config.MmkvPreferences
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.base.SoundEffectManager
import com.example.config.base.TigerSoundManager
import com.example.other.AppNavigator
import com.example.other.LiveRoomEventBridge
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.firebase.FirebaseApp
import com.hwangjr.rxbus.RxBus
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import navigation.GirlInfoSaver
import navigation.MsgPoller
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import registry.ServiceLocator
import startup.StartupTasks
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class App : Application() {
    private fun initAnalytics() {
        FacebookDeepLinkHandler.instance.fetchDeferredDeepLink()
    }

    private fun initHooks() {
    }

    /**
     * Turns on auto-init and fully initializes the SDK before changing its logging settings.
     */
    private fun initFacebook() {
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.setIsDebugEnabled(false)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    private fun initStub() {
    }

    /**
     * Posted from onCreate with a 500 ms delay, so crash reporting, player options and the video
     * cache registration happen after onCreate has returned.
     */
    private fun initSdks() {
        CrashHandler.instance.init(applicationContext)

        // Bugly is set up only when BUGLY_APP_ID is non-empty. The device ID and the user ID both
        // come from ChannelInfo.userId.
        if (BUGLY_APP_ID.isNotEmpty()) {
            val strategy = CrashReport.UserStrategy(applicationContext)
            strategy.setDeviceID(ChannelInfo.userId)
            CrashReport.initCrashReport(
                applicationContext,
                BUGLY_APP_ID,
                false,
                strategy
            )
            CrashReport.setUserId(ChannelInfo.userId)
        }

        // initPlayer applies its option list to GSYVideoManager. The player manager is then set to
        // Exo2PlayerManager, as attachBaseContext also does.
        initPlayer()
        PlayerFactory.setPlayerManager(Exo2PlayerManager::class.java)

        ServiceLocator.register(VideoCacheManager::class.java)
    }

    /**
     * Results arrive in InstallReferrerListener, which ends the connection. A SecurityException
     * from startConnection is printed and dropped, which leaves the flag unset, so the next launch
     * asks again.
     */
    private fun requestInstallReferrer() {
        val referrerClient = InstallReferrerClient.newBuilder(this).build()
        try {
            referrerClient.startConnection(InstallReferrerListener(referrerClient))
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    private fun initPlayer() {
        val videoOptions: MutableList<VideoOptionModel> = ArrayList()
        // 修改检测视频流大小为 128kb
        val probeSizeOption = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 128000)
        videoOptions.add(probeSizeOption)

        val packetBufferingOption = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
        videoOptions.add(packetBufferingOption)

        GSYVideoManager.instance().setOptionModelList(videoOptions)
    }

    /**
     * Runs before onCreate, so instance, getInstance() and AppManager.appContext are usable by
     * everything later in startup. Reading instance before this point throws, because it is
     * lateinit.
     */
    override fun attachBaseContext(base: Context) {
        AppManager.appContext = this
        instance = this
        PlayerFactory.setPlayerManager(Exo2PlayerManager::class.java)
        super.attachBaseContext(base)
    }

    /**
     * Installs the navigator and live-room bridge into GirlInfoSaver before starting MsgPoller.
     * MyObserver later restarts and stops polling as the process moves between foreground and
     * background.
     */
    fun initNavigation() {
        // Initialize the navigator implementation
        GirlInfoSaver.navigator = AppNavigator()

        // Initialize the live room bridge implementation
        GirlInfoSaver.liveRoomBridge = LiveRoomEventBridge()
        MsgPoller.start()
    }

    /**
     * Registered on ProcessLifecycleOwner, so onResume runs when the process as a whole comes to
     * the foreground and onStop runs once it has gone to the background, not for each activity.
     */
    class MyObserver : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            CommonConfig.getInstance().onForeground()
            RxBus.get().post("NOTIFY_APP_FOREGROUNDED_RESUME", "")
            MsgPoller.start()

            // isForeground is read before it is set to true below. Native ads therefore reload
            // only when AdManager.isSdkInitialized is true and the process was not already marked
            // foreground. Moving the assignment above this check would stop the reload.
            if (AdManager.isSdkInitialized && !CommonConfig.isForeground) {
                AdManager.loadNativeAds()
            }

            if (!CommonConfig.isForeground) {
                CommonConfig.isForeground = true
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            CommonConfig.getInstance().pauseTasks()
            CommonConfig.getInstance().stopTimers()
            MsgPoller.stop()
            CommonConfig.getInstance().setBackground(true)

            RxBus.get().post("NOTIFY_APP_BACKGROUND", "")

            // Clearing isForeground here is what lets the next onResume reload native ads.
            if (CommonConfig.isForeground) CommonConfig.isForeground = false

            CommonConfig.getInstance().saveState()

            SystemUtil.release(null)
        }
    }

    override fun onCreate() {
        // MMKV is initialized first because MmkvPreferences is read later in onCreate and by the
        // install referrer listener.
        MMKV.initialize(this, MMKVLogLevel.LevelError)
        AppManager.init(this)
        super.onCreate()
        DirsUtils.init(this)

        CommonConfig.getInstance().initConfig()
        // observer lives in the companion, so when it is already set it is removed before being
        // added again. This keeps at most one registration on the process lifecycle.
        if (observer == null) {
            observer = MyObserver()
        } else {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(
                observer!!
            )
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(
            observer!!
        )

        FirebaseApp.initializeApp(this)
        AutoSize.checkAndInit(this)

        initNavigation()
        com.example.config.coin.PayRoute.init(this)

        // 初始化用户id
        val userId = ChannelInfo.userId
        AppLogger.debug(tag, "init1: $userId")


        // 加载参数
        ParamsInterceptor.loadAdIdIfMissing()

        CommonConfig.getInstance().initAfterLaunch()
        // The referrer is requested until InstallReferrerListener stores one and sets this flag. A
        // blank referrer leaves the flag unset, so the referrer is requested again on the next
        // launch.
        if (!MmkvPreferences.getDefault().getBoolean(
                PrefKeys.installReferrerFlagKey(),
                false
            )
        ) {
            requestInstallReferrer()
        }

        initAnalytics()

        AutoSizeConfig.getInstance().setCustomFragment(true)

        MainThreadHelper.postDelayed(Runnable { this.initSdks() }, 500)

        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)

        SoundEffectManager.getInstance().initSoundPool(this)
        TigerSoundManager.getInstance().initSoundPool(this)

        // Auto-logging of app events is turned on here. CrashShieldHandler checks this flag before saving
        // crash data.
        initFacebook()

        val preferences = MmkvPreferences.getDefault()
        // 缓存userId
        if (preferences.getString(PrefKeys.AdKeysHolder.userIdKey(), "").isNullOrBlank()) {
            preferences.putString(PrefKeys.AdKeysHolder.userIdKey(), userId)
        }
        AdjustTracker.init(this)
        initHooks()

        initStub()

        StartupTasks.start(this)

        AdManager.appKey = resources.getString(R.string.ad_app_key)
        // The ad SDK starts only when the ad_app_key string resource is neither null nor empty.
        if (!AdManager.appKey.isNullOrEmpty()) {
            AdManager.initSdk()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // 自定义 ImageCache的，清理缓存
        ImageLoader2.get(this).clearMemory()
        AppLogger.debug("imageCache", "on low memory")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // TRIM_MEMORY_UI_HIDDEN is 20. The running-state levels (5, 10, 15) and UI hidden clear
        // Glide's memory cache, while background levels such as 40, 60 and 80 skip it.
        // ImageLoader2 is trimmed at every level.
        if (level <= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        ImageLoader2.get(this).trimMemory(level)
        AppLogger.debug("imageCache", "ontrimemory" + level)
    }

    /**
     * True only when some running process named after this app's package has foreground
     * importance; a null or empty process list gives false. It reads the companion instance, so it
     * depends on attachBaseContext having run.
     */
    val isMainProcess: Boolean
        get() {
            val am =
                instance.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val processInfos = am.runningAppProcesses
            if (processInfos == null || processInfos.isEmpty()) {
                return false
            }
            for (i in processInfos) {
                if (i.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    continue
                }
                if (i.processName != instance.packageName) {
                    continue
                }
                return true
            }
            return false
        }

    /**
     * On OK, a non-blank referrer is stored, together with the flag, only if no referrer is stored
     * yet. It is then passed to the params interceptor and the Sensors common properties. The
     * client connection is ended after OK, including on RemoteException, while the other listed
     * codes are only logged.
     */
    internal class InstallReferrerListener(private val referrerClient: InstallReferrerClient) :
        InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            when (responseCode) {
                InstallReferrerResponse.OK -> try {
                    val response = referrerClient.installReferrer
                    if (!response.installReferrer.isNullOrBlank()) {
                        val preferences =
                            MmkvPreferences.getDefault()
                        if (preferences.getString(
                                PrefKeys.AdKeysHolder.installReferrerKey(),
                                ""
                            ).isNullOrBlank()
                        ) {
                            preferences.putBoolean(PrefKeys.installReferrerFlagKey(), true)
                            preferences.putString(
                                PrefKeys.AdKeysHolder.installReferrerKey(),
                                response.installReferrer
                            )
                            // 给interceptor
                            ApiProvider.getParamsInterceptor()
                                ?.setReferrer(response.installReferrer)
                            SensorsTracker.registerCommonProperties()
                            AppLogger.info(tag, "InstallReferrer:" + response.installReferrer)
                        }
                    }
                    ToastUtils.showIfDebug("" + response)
                    referrerClient.endConnection()
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    referrerClient.endConnection()
                }

                InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->                 // API not available on the current Play Store app.
                    AppLogger.debug(tag, "FEATURE_NOT_SUPPORTED")

                InstallReferrerResponse.SERVICE_UNAVAILABLE ->                 // Connection couldn't be established.
                    AppLogger.debug(tag, "SERVICE_UNAVAILABLE")
            }
        }

        /**
         * A disconnect is only logged. No reconnect is attempted, and the flag stays as it was.
         */
        override fun onInstallReferrerServiceDisconnected() {
            AppLogger.debug(tag, "onInstallReferrerServiceDisconnected")
        }
    }

    companion object {
        private const val BUGLY_APP_ID = "YOUR_BUGLY_APP_ID"
        private val tag = "App"
        private var observer: MyObserver? = null
        private lateinit var instance: App

        /** The running application, set when it is created. */
        @JvmStatic
        fun getInstance(): App = instance
    }
}
