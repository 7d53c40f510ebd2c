/*
 * Base activity that screens extend to share startup, window and teardown behavior. onCreate picks
 * a splash path by API level and overrides display density before super.onCreate. It then makes
 * the status bar transparent, locks portrait, adds the secure-window flag unless allowed,
 * registers with RxBus and routes back presses to onBackPressedCompat. Each lifecycle callback
 * pushes its ActivityEvent into one BehaviorSubject, which the lifecycle and bind methods expose
 * so Rx streams end with the activity. getResources and setCustomDensity both take density values
 * from CommonConfig.AccountManager when all three are set, and otherwise from the application's
 * metrics.
 */
package com.example.config.base

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.example.config.AdManager
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.StatusBarHelper
import com.hwangjr.rxbus.RxBus
import com.openmediation.sdk.OmAds
import com.tencent.bugly.crashreport.CrashReport
import com.trello.rxlifecycle4.LifecycleTransformer
import com.trello.rxlifecycle4.RxLifecycle
import com.trello.rxlifecycle4.android.ActivityEvent
import com.trello.rxlifecycle4.android.RxLifecycleAndroid
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

open class BaseComponentActivity : ComponentActivity() {
    /**
     * Subclasses return true to get StatusBarHelper.setDarkStatusBar, but onCreate applies it only
     * when the R.bool.iswhite_status resource is also true.
     */
    open fun isDarkStatusBarModel(): Boolean {
        return false
    }

    private val TAG = "BaseComponentActivity"

    /**
     * A BehaviorSubject replays the latest event to new subscribers, so a stream bound after
     * onResume still sees RESUME and RxLifecycle can work out where it should end.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()
    /**
     * hide() keeps callers from casting back to the subject and emitting events themselves.
     */
    open fun lifecycle(): Observable<ActivityEvent> = lifecycleSubject.hide()
    /**
     * RxLifecycle pairs the latest event with its opposite: a stream bound after START completes
     * on STOP, and one bound after CREATE completes on DESTROY.
     */
    open fun <T> bindToLifecycle(): LifecycleTransformer<T> = RxLifecycleAndroid.bindActivity(lifecycleSubject)
    open fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> =
        RxLifecycle.bindUntilEvent(lifecycleSubject, event)

    /**
     * It exists only from onCreate until onDestroy and is null outside that span, so subclasses
     * must reach it with ?.
     */
    protected var compositeDisposable: CompositeDisposable? = null

    // Android 12 / 12L (API 31, 32)
    val shouldAvoidSplashScreen = Build.VERSION.SDK_INT == Build.VERSION_CODES.S || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 31 and 32 the splash library is skipped and AppTheme2 is set directly; on every
        // other level installSplashScreen runs, and it has to come before super.onCreate.
        if (shouldAvoidSplashScreen) {
            setTheme(R.style.AppTheme2)
        } else {
            installSplashScreen()
        }
        compositeDisposable = CompositeDisposable()
        // This runs before super.onCreate so that views inflated afterwards pick up the replaced
        // density.
        setCustomDensity(this, application)
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(ActivityEvent.CREATE)
        setStatusTransparent()
        if(resources.getBoolean(R.bool.iswhite_status)&& isDarkStatusBarModel()){
            StatusBarHelper.setDarkStatusBar(this)
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // FLAG_SECURE is decided only here; a later change to isAllowScreenCapture takes effect
        // only through clearSetScreenCapture or another updateSetScreenCapture call.
        updateSetScreenCapture()
        RxBus.get().register(this)
        // The callback stays enabled, so every back press reaches onBackPressedCompat; the default
        // finishes, and subclasses override it to intercept.
        onBackPressedDispatcher.addCallback {
            onBackPressedCompat()
        }
    }
    open fun onBackPressedCompat() {
        finish()
    }

    override fun onDestroy() {
        // DESTROY is emitted before disposal and before super.onDestroy, so streams bound to the
        // lifecycle end while the activity is still intact.
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        // A failure while disposing goes to Bugly instead of propagating, so super.onDestroy and
        // the RxBus unregister still run.
        try {
            compositeDisposable?.dispose()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
        compositeDisposable = null
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onPause() {
        // PAUSE and STOP are emitted before their super calls, while START and RESUME come after
        // theirs.
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        super.onPause()
        // OmAds receives pause and resume only while AdManager reports a config, so without one
        // the ad SDK sees neither call.
        if(AdManager.isConfigAvailable()) {
            OmAds.onPause(this)
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
        if(AdManager.isConfigAvailable()) {
            OmAds.onResume(this)
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)
        super.onStop()
        // When any activity stops, every SoundEffectManager stream pauses, including one started
        // by another screen.
        SoundEffectManager.getInstance().pauseAll()
    }


    /**
     * This runs on every resources lookup and changes things only when scaledDensity differs from
     * density. For example, with density 3.0 and scaledDensity 3.6 (font scale 1.2), fontScale is
     * reset to 1 and the metrics are rewritten; when the two match, the resources come back
     * untouched.
     */
    override fun getResources(): Resources {
        // 禁止app字体大小跟随系统字体大小调节
        val resources = super.getResources()
        if (resources != null) {
            val configuration = resources.configuration
            var displayMetrics = resources.displayMetrics
            if (configuration != null && displayMetrics.scaledDensity != displayMetrics.density) {
                configuration.fontScale = 1f
                val configProvider= CommonConfig.AccountManager.getInstance()
                // With all three provider values present, they go into this activity's metrics and
                // are also pushed into the application's resources. Otherwise the values are
                // copied from the application context, and the application's resources are left as
                // they are.
                if(configProvider.getScaledDensity() != null &&  configProvider.getDensity() != null &&  configProvider.getDensityDpi() != null){
                    configuration.densityDpi =  configProvider.getDensityDpi()!!
                    displayMetrics.scaledDensity= configProvider.getScaledDensity()!!
                    displayMetrics.density= configProvider.getDensity()!!
                    displayMetrics.densityDpi= configProvider.getDensityDpi()!!
                    val app = AppManager.appContext
                    val appResources = app.resources
                    appResources.updateConfiguration(configuration, displayMetrics)
                }else{
                    configuration.densityDpi= AppManager.appContext.getResources().displayMetrics.densityDpi
                    displayMetrics.scaledDensity = AppManager.appContext.getResources().displayMetrics?.scaledDensity?:displayMetrics.scaledDensity
                    displayMetrics.density = AppManager.appContext.getResources().displayMetrics?.density?:displayMetrics.density
                    displayMetrics.densityDpi = AppManager.appContext.getResources().displayMetrics?.densityDpi?:displayMetrics.densityDpi
                }
                // This writes the new fontScale and metrics back into the Resources object this
                // activity returns.
                resources.updateConfiguration(configuration, displayMetrics)
            }
        }
        return resources
    }
    /**
     * It makes the same source choice as getResources but edits the DisplayMetrics object in
     * place, leaves fontScale alone and never calls updateConfiguration. Only the fallback branch
     * also sets configuration.densityDpi.
     */
    open fun setCustomDensity(activity: Activity, application: Application) {
        val appDisplayMetrics: DisplayMetrics = activity.resources.displayMetrics
        val configProvider= CommonConfig.AccountManager.getInstance()

        if(configProvider.getScaledDensity() != null &&  configProvider.getDensity() != null &&  configProvider.getDensityDpi() != null){
            appDisplayMetrics?.scaledDensity = configProvider.getScaledDensity()!!
            appDisplayMetrics?.density = configProvider.getDensity()!!
            appDisplayMetrics?.densityDpi = configProvider.getDensityDpi()!!
        }else{
            var appDisplayMetrics2 = application.resources.displayMetrics
            appDisplayMetrics2?.scaledDensity?.let {
                appDisplayMetrics?.scaledDensity = it
            }
            appDisplayMetrics2?.density?.let {
                appDisplayMetrics?.density = it
            }
            appDisplayMetrics2?.densityDpi?.let {
                appDisplayMetrics?.densityDpi = it
                val resources = activity.resources
                val configuration = resources.configuration
                configuration?.densityDpi  = it
            }
        }
    }

    var isAllowScreenCapture: Boolean = false
        @JvmName("setAllowScreenCaptureValue") set

    /** Same as setting [isAllowScreenCapture]; call it before onCreate, which applies it. */
    fun setAllowScreenCapture(allow: Boolean) {
        isAllowScreenCapture = allow
    }
    /**
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS let the
     * transparent statusBarColor take effect. LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content
     * draw under the bar.
     */
    fun setStatusTransparent(){
        val window = window
        window.statusBarColor = Color.TRANSPARENT
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.decorView.systemUiVisibility = option
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }
    /**
     * This can be called at any time to lift FLAG_SECURE, which again allows screenshots and
     * screen recording of this window.
     */
    fun clearSetScreenCapture() {
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    /**
     * It only ever adds the flag and never clears it. A null config counts as testFunction not
     * being true, so the flag is added in that case.
     */
    fun updateSetScreenCapture() {
        if (isAllowScreenCapture) {
            return
        }
        if (CommonConfig.AccountManager.getInstance().getConfigData()?.testFunction != true) {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }
}
