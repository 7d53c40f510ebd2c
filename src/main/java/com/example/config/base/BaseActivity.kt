/*
 * Prepares every screen around its creation: it picks a splash or plain theme, fixes display
 * density and font scale, makes the status bar transparent, locks portrait, blocks screenshots
 * unless allowed, and ties the screen to RxBus and the ad SDK lifecycle. Density is set in three
 * places that work together: setCustomDensity before super.onCreate, getResources on every lookup,
 * and autoSizeApply, which getResources posts to the main thread and onConfigurationChanged calls
 * directly without its time limit. The disposable container and the RxBus registration live from
 * onCreate to onDestroy.
 */
package com.example.config.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.addCallback
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.example.config.AdManager
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.model.HistoryListModel
import com.hwangjr.rxbus.RxBus
import com.openmediation.sdk.OmAds
import com.tencent.bugly.crashreport.CrashReport
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig

/**
 * 所有Activity的基类
 */
@Suppress("DEPRECATION")
@StabilityInferred(parameters = 0)
open class BaseActivity : RxAppCompatActivity() {
    private val TAG = "BaseActivity"
    //是否允许截屏
    var isAllowScreenCapture: Boolean = false
        /**
         * The setter gets its own JVM name because the property's default setter name would clash
         * with setAllowScreenCapture(Boolean) below.
         */
        @JvmName("setAllowScreenCaptureValue") set

    /** Same as setting [isAllowScreenCapture]; call it before onCreate, which applies it. */
    fun setAllowScreenCapture(allow: Boolean) {
        isAllowScreenCapture = allow
    }
    /**
     * Evaluated once per instance and true only on API 31 and 32, where onCreate sets AppTheme2
     * instead of installing the splash screen.
     */
    val shouldAvoidSplashScreen: Boolean =
        Build.VERSION.SDK_INT==Build.VERSION_CODES.S||Build.VERSION.SDK_INT==Build.VERSION_CODES.S_V2
    /**
     * Created in onCreate, then disposed and set to null in onDestroy, so it is null before
     * onCreate and after onDestroy.
     */
    var compositeDisposable: CompositeDisposable? = null
        protected set
    /**
     * Read in onStop; it defaults to true, so sounds pause when the screen stops unless
     * setSoundPause(false) was called.
     */
    private var needSoundPause = true

    /**
     * 自定义资源系数
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        res?.let {
            val configuration: Configuration? = res.configuration
            val metrics: DisplayMetrics = res.displayMetrics
            // Every resource lookup posts autoSizeApply to the main thread; its 6 second limit
            // keeps most of these posts from doing any work.
            ThreadUtil.runOnMainThread { autoSizeApply() }

            // Acts only when the font scale is not 1, seen as scaledDensity differing from
            // density; for example, density 3.0 with scaledDensity 3.45 resets fontScale to 1 and
            // rewrites the density values.
            if (configuration != null && metrics.scaledDensity != metrics.density) {
                configuration.fontScale = 1f
                val account = CommonConfig.getInstance()
                // Saved CommonConfig values are used only when all three are present; otherwise
                // the application context's current metrics are copied.
                if (account.scaledDensity != null &&
                    account.density != null && account.densityDpi != null
                ) {
                    configuration.densityDpi = account.densityDpi!!
                    metrics.scaledDensity = account.scaledDensity!!
                    metrics.density = account.density!!
                    metrics.densityDpi = account.densityDpi!!
                    // This branch also updates the application context's resources, not just this
                    // activity's.
                    AppContextHolder.appContext.resources.updateConfiguration(configuration, metrics)
                } else {
                    configuration.densityDpi =
                        AppContextHolder.appContext.resources.displayMetrics.densityDpi
                    AppContextHolder.appContext.resources.displayMetrics?.let {
                        metrics.scaledDensity = it.scaledDensity
                    }
                    AppContextHolder.appContext.resources.displayMetrics?.let {
                        metrics.density = it.density
                    }
                    AppContextHolder.appContext.resources.displayMetrics?.let {
                        metrics.densityDpi = it.densityDpi
                    }
                }
                res.updateConfiguration(configuration, metrics)
            }
        }
        return res!!
    }

    //重写onConfigurationChanged
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Passing true skips the 6 second limit, so the adapted density is applied straight after
        // a rotation or other configuration change, before the superclass handles it.
        autoSizeApply(true)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * 设置全局字体缩放系数
     */
    open fun setCustomDensity(activity: Activity, application: Application) {
        val appDisplayMetrics = activity.resources.displayMetrics
        val account = CommonConfig.getInstance()    //设置自定义的显示
        // Makes the same choice as getResources, but the font scale is not reset here.
        if (account.scaledDensity != null && account.density != null && account.densityDpi != null) {
            appDisplayMetrics?.scaledDensity = account.scaledDensity!!
            appDisplayMetrics?.density = account.density!!
            appDisplayMetrics?.densityDpi = account.densityDpi!!
            activity.resources.configuration.densityDpi = account.densityDpi!!
            resources.updateConfiguration(activity.resources.configuration, appDisplayMetrics)
        } else {
            //获取当前app的屏幕显示信息
            val metrics = application.resources.displayMetrics
            metrics?.scaledDensity?.let { appDisplayMetrics?.scaledDensity = it }
            metrics?.density?.let { appDisplayMetrics?.density = it }
            // The configuration's densityDpi changes only together with the metrics' densityDpi,
            // inside this let.
            metrics?.densityDpi?.let { densityDpi ->
                appDisplayMetrics?.densityDpi = densityDpi
                activity.resources.configuration?.let { configuration ->
                    configuration.densityDpi = densityDpi
                }
            }

            resources.updateConfiguration(activity.resources.configuration, appDisplayMetrics)
        }
    }

    //是否启用状态栏深色模式
    open fun isDarkStatusBarModel() = false
    /**
     * 关闭当前页面
     */
    open fun onBackPressedCompat() = finish()

    /**
     * 启动activity时的一些启动配置
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme or splash screen is chosen before super.onCreate, because installSplashScreen must
        // run before the activity is created.
        if (shouldAvoidSplashScreen) {
            setTheme(R.style.AppTheme2)
        } else {
            installSplashScreen()
        }
        compositeDisposable = CompositeDisposable()
        val application = application
        // Density is set before super.onCreate so the activity starts with the adjusted metrics.
        setCustomDensity(this, application)
        super.onCreate(savedInstanceState)
        //设置状态栏
        setStatusTransparent()
        // A light status bar needs both the iswhite_status resource flag and a subclass that
        // returns true from isDarkStatusBarModel.
        if (resources.getBoolean(R.bool.iswhite_status) && isDarkStatusBarModel()) {
            StatusBarHelper.setLightStatusBar(this)
        }

        //设置竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Runs only here, so isAllowScreenCapture must be set before onCreate; later changes need
        // another call or clearSetScreenCapture.
        updateSetScreenCapture()

        // Paired with the unregister call in onDestroy.
        RxBus.get().register(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            updateBottomNavigationPadding(window.decorView)
        }
        // Back presses go through the dispatcher to onBackPressedCompat, which subclasses can
        // override; by default it finishes the activity.
        onBackPressedDispatcher.addCallback {
            onBackPressedCompat()
        }
    }

    override fun onResume() {
        super.onResume()
        isFront = true
        // The same check in onPause keeps OmAds resume and pause calls paired.
        if (AdManager.isConfigAvailable()) {
            OmAds.onResume(this)
        }

    }

    /**
     * True only between onResume and onPause.
     */
    var isFront = false

    override fun onPause() {
        super.onPause()
        isFront = false
        if (AdManager.isConfigAvailable()) {
            OmAds.onPause(this)
        }

    }

    /**
     * 页面销毁时基础的清理
     */
    override fun onDestroy() {
        // A failing dispose is reported to Bugly and does not stop the rest of the teardown.
        try {
            compositeDisposable?.dispose()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
        compositeDisposable = null
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    /**
     * 设置屏幕截图
     */
    fun updateSetScreenCapture() {
        // FLAG_SECURE is added unless capture is allowed or testFunction is true; null config data
        // counts as not true, so the flag is added. This method never clears the flag.
        if (!isAllowScreenCapture) {
            val account = CommonConfig.getInstance()
            if (account.configData?.testFunction != true) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    fun clearSetScreenCapture() {
        // Clears FLAG_SECURE whatever isAllowScreenCapture holds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * 适配状态栏的显示
     */
    fun setStatusTransparent() {
        val window: Window = window
        // A transparent statusBarColor takes effect only together with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, added below; the layout flags let content draw under
        // the bar.
        window.statusBarColor = Color.TRANSPARENT
        // 清除 FLAG_TRANSLUCENT_STATUS 标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 设置系统 UI 显示，确保状态栏可见
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    companion object {
        /**
         * Shared by all instances, so the 6 second window applies across every activity in the
         * process.
         */
        private var lastResDensityUpdate: Long = 0
    }

    /**
     * 自定义的Resources#updateConfiguration ,
     * activity#getResources中调用此方法
     * 尽量去少调用
     * 默认限制时间6s后
     */
    fun autoSizeApply(skipInterval: Boolean = false) {
        val res = super.getResources()
        res?.let {
            val metrics: DisplayMetrics = res.displayMetrics
            // Example: with the last update at 10000 ms, a call at 15000 ms is skipped because
            // 16000 is not below 15000, while a call at 16001 ms runs.
            if ((lastResDensityUpdate + 6000 < System.currentTimeMillis()) ||
                skipInterval
            ) {
                // The timestamp is saved before the checks, so a run that returns early still
                // restarts the 6 second window.
                lastResDensityUpdate = System.currentTimeMillis()
                //判断系数是否为空和高于 super.resources 版本是否一致
                if (AutoSize.getCalculateDensity() > 0) {
                    if (metrics.density == AutoSize.getCalculateDensity()) {
                        return
                    }
                    AutoSizeConfig.getInstance().applyAdapt(this, this)
                }
            }
        }
    }

    fun hideSoftInput() {
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val windowToken = window?.decorView?.windowToken
        // The token is passed as it is, even when the window is not attached and it is null.
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * 窗口变暗
     */
    open fun darkWindow() {
        val attributes = window.attributes;
        // resetWindow reverses both changes, setting alpha back to 1 and clearing the dim flag.
        attributes.alpha = 0.3f;
        window.attributes = attributes;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 重置窗口透明度
     */
    fun resetWindow() {
        val attributes = window.attributes;
        attributes.alpha = 1f;
        window.attributes = attributes;
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Empty hooks that subclasses override for messages.
     */
    open fun updateMsgView(
        anotherId: String?,
        chatId: Int,
        data: HistoryListModel
    ) {
    }

    open fun fetchMsg(
        anotherId: String?,
        chatId: Int?,
        hideMsgWindow: Boolean?
    ) {
    }

    fun setSoundPause(pause: Boolean) {
        needSoundPause = pause

    }

    override fun onStop() {
        super.onStop()
        if (needSoundPause) {
            // Pauses every sound effect whenever the screen stops, unless setSoundPause(false)
            // turned this off.
            SoundEffectManager.getInstance().pauseAll()
        }
    }

    fun updateBottomNavigationPadding(parentView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // Android 15 及以上
            // Each time insets arrive, the bottom padding becomes the system bars' bottom inset
            // and the other three sides are kept; a 48 px navigation bar gives a bottom padding of
            // 48.
            ViewCompat.setOnApplyWindowInsetsListener(parentView) { view, insets ->
                val navigationInsets =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars()) // 获取所有 Insets

                val bottomPadding = navigationInsets.bottom // 获取底部 padding
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomPadding)

                // Insets are returned unconsumed, so child views still receive them.
                insets
            }
        }
    }

}
