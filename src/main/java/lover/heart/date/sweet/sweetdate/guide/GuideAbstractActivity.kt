/*
 * Base class for guide activities that offer a single choice among CheckImageView options.
 * onCreate chooses how to handle the splash screen, locks the screen to portrait, inflates the
 * subclass content, lets the subclass fill arrayView, and then registers itself as the check
 * callback on each view. When a view reports a change, hasChecked runs, a click is logged for that
 * view, and every other view is reset, which makes the options behave like radio buttons. onResume
 * reports a page show.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.analytics.LogKeys
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.log.umeng.log.UiLogHandler
import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView
import org.json.JSONObject
import ui.check.CheckChangeListener
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

/**
 * 介绍页面Activity
 */
abstract class GuideAbstractActivity : AppCompatActivity(), CheckChangeListener {
    /**
     * True only on API 31 and 32 (S and S_V2). On those versions the activity gets a plain theme
     * instead of installSplashScreen.
     */
    val shouldAvoidSplashScreen = Build.VERSION.SDK_INT == Build.VERSION_CODES.S || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2

    /**
     * The subclass fills this list in addView. Every entry must be a CheckImageView, because the
     * loops below cast without checking and any other view type throws ClassCastException.
     */
    var arrayView: ArrayList<View>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (shouldAvoidSplashScreen) {
            setTheme(R.style.AppTheme2)
        } else {
            installSplashScreen()
        }
        super.onCreate(savedInstanceState)
        StatusBarHelper.applyStatusBar(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Calling getContentView lets the subclass inflate its binding, so addView must come after
        // this line.
        setContentView(getContentView())
        addView()
        // This call must come after addView, since only views already in arrayView receive the
        // callback.
        setOnCheckChangedCallback()
    }

    abstract fun getPageName(): String?

    private fun logPageShow(pageName: String) {
        UiLogHandler.getInstance().reportPageShow(pageName)
    }

    abstract fun addView()

    abstract fun getContentView(): View?

    override fun onResume() {
        // A null page name is reported as an empty string.
        logPageShow(getPageName() ?: "")
        super.onResume()
        GuideUtils.trackResume(this)
    }

   abstract fun hasChecked()

    override fun onCheckChanged(view: View?) {
        val views = arrayView!!
        hasChecked()
        for (i in views) {
            if (i == view) {
                val props = JSONObject()
                try {
                    props.put(LogKeys.typeKey(), "BUTTON")
                    if (i is CheckImageView) {
                        props.put(LogKeys.contentKey(), i.tvtextStr)
                    }
                    props.put(LogKeys.actionKey(), "SELECTED")
                    props.put("page_url", getPageName())
                    UiLogHandler.getInstance().reportClick(props)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else (i as CheckImageView).reset()
        }
    }

    fun getCheckedView(): Int {
        for (i in arrayView!!) {
            // Returns the id of the first checked view in list order, or -1 when no view is
            // checked.
            if ((i as CheckImageView).isChecked()) return i.getId()
        }
        return -1
    }

    fun setOnCheckChangedCallback() {
        for (i in arrayView!!) {
            (i as CheckImageView).setOnCheckChangedCallback(this)
        }
    }
}
