/*
 * Tracks live activities and the resumed one, and keeps at most one default and one typed overlay
 * view per activity class on that activity's decor view. init must run first: it stores the
 * application context, loads two environment flags and registers a lifecycle listener. The
 * listener adds activities to the stack on create, drops them on destroy, and updates the
 * current-activity soft reference on resume. addView2 attaches an overlay to the current activity
 * and records it by class simple name; removeView2, removeViewFromActivity and the destroy
 * callback detach it and drop that record.
 */
package com.example.config

import app.analytics.AdjustTracker
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.ProxyBillingActivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tencent.bugly.crashreport.CrashReport
import app.constants.PrefKeys
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.system.exitProcess
import app.network.GsonAdapterFactory

/**
 * Suppressed because the object holds a Context, Activities and Views in static state.
 */
@SuppressLint("StaticFieldLeak")
object AppContextHolder {
  /**
   * Set by init; reading it earlier, for example through isAppInForeground, throws
   * UninitializedPropertyAccessException.
   */
  lateinit var appContext: Context

  // ✅ 用于管理需要全局常驻的 View
  private val pinnedViews = ConcurrentHashMap<String, View>()
  /**
   * Keys are activity class simple names, so two instances of one class share a slot and the later
   * addView2 overwrites the earlier entry.
   */
  private val typedViews = ConcurrentHashMap<String, View>()

  // ✅ 用于管理当前页面的 Activity 引用
  private var currentActivityRef: SoftReference<Activity>? = null

  private const val TAG = "Common"

  val gson = GsonBuilder().registerTypeAdapterFactory(GsonAdapterFactory()).create()
  private val activityStack = mutableListOf<Activity>()

  /**
   * Any non-empty type selects typedViews; callers pass this value for the second overlay slot.
   */
  private const val viewType = "2"
  private const val primaryType = "default"

  // 页面名称映射表
  private val pageNames = hashMapOf<String, String>().apply {
    put("LiveActivity", "video_chat")
    put("ChatDetailActivity", "Dialogue")
    put("PlayVideoNewActivity", "video_call")
    put("HomePageActivity", "home_page")
  }

  fun detachActivityViews(activity: Activity) {
    pinnedViews[activity.javaClass.simpleName]?.let { removeViewFromActivity(activity, it) }
    typedViews[activity.javaClass.simpleName]?.let { removeViewFromActivity(activity, it, viewType) }
  }

  fun finishAllActivities() {
    // Even if a finish call throws, finally still clears the stack and exits the process with
    // status 0.
    try {
      activityStack.forEach { it?.finish() }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      activityStack.clear()
      exitProcess(0)
    }
  }

  fun finishAllExceptHome() {
    // filter iterates over a copy, so removals made later in onActivityDestroyed don't touch the
    // list being iterated; entries leave the stack only when each activity is destroyed.
    try {
      // 只有当 Activity 不是 HomePageActivity 时才执行 finish
      activityStack.filter { it.javaClass.simpleName != "HomePageActivity" }
          .forEach { it.finish() }  // 直接销毁 Activity
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Returns the live list, not a copy; the lifecycle listener mutates it through this getter.
   */
  fun getActivityStack(): MutableList<Activity> = activityStack

  fun getCurrentActivity(): Activity? = currentActivityRef?.get()

  fun getCurrentAppCompatActivity(): AppCompatActivity? {
    return getCurrentActivity() as? AppCompatActivity
  }

  // ✅ 获取全部 PinnedViews
  fun getPinnedViews(): ConcurrentHashMap<String, View> = pinnedViews

  // ✅ 获取全部 TypedViews
  fun getTypedViews(): ConcurrentHashMap<String, View> = typedViews

  fun getViewType(): String = viewType

  /**
   * For example, "LiveActivity" gives "video_chat", while an unmapped name such as
   * "SettingsActivity" comes back unchanged.
   */
  fun getPageName(activityName: String): String {
    return pageNames[activityName] ?: activityName  // 如果不存在映射，返回原始名称
  }

  // ✅ 安全移除当前 Activity 中的 View2
  fun removeView2(view: View, type: String = "") {
    // Acts only on the current activity and skips a finishing one; the record is dropped only when
    // the view was a direct child of the decor view.
    currentActivityRef?.get()?.let { activity ->
      if (activity.isFinishing) return

      val decor = activity.window.decorView as ViewGroup
      if (decor.indexOfChild(view) != -1) {
        decor.removeView(view)
        if (type.isEmpty()) {
          pinnedViews.remove(activity.javaClass.simpleName)
        } else {
          typedViews.remove(activity.javaClass.simpleName)
        }
      }
    }
  }

  /**
   * Both flags default to false when nothing is stored.
   */
  fun init(appContext: Application) {
    this.appContext = appContext

    // 初始化 Env
    PrefKeys.setPrimaryEnvFlag(MmkvPreferences.getDefault().getBoolean(PrefKeys.EnvKeys.primaryEnvFlagKey(), false))
    PrefKeys.setSecondaryEnvFlag(MmkvPreferences.getDefault().getBoolean(PrefKeys.EnvKeys.secondaryEnvFlagKey(), false))

    appContext.registerActivityLifecycleCallbacks(ActivityLifecycleListener())
  }

  fun isAppInForeground(): Boolean {
    try {
      // Returns true only if a running process named after this package reports foreground
      // importance; an empty list or any exception gives false.
      val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      val runTask = activityManager.runningAppProcesses
      if (runTask == null || runTask.size == 0) return false

      for (taskInfo in runTask) {
        if (taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
            taskInfo.processName == appContext.packageName) {
          return true
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return false
  }

  fun isOnlyHomeOpen(): Boolean =
      getActivityStack().size == 1 && getActivityStack()[0].javaClass.simpleName == "HomePageActivity"

  private class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      getActivityStack().add(activity)
    }

    /**
     * removeViewFromActivity returns early for a finishing activity, so the overlay may still be
     * attached here; the two-argument remove then clears the record only if it still maps to this
     * same view.
     */
    override fun onActivityDestroyed(activity: Activity) {
      getActivityStack().remove(activity)
      getPinnedViews()[activity.javaClass.simpleName]?.let {
        removeViewFromActivity(activity, it)
        if (it.parent === activity.window.decorView) getPinnedViews().remove(activity.javaClass.simpleName, it)
      }
      getTypedViews()[activity.javaClass.simpleName]?.let {
        removeViewFromActivity(activity, it, getViewType())
        if (it.parent === activity.window.decorView) getTypedViews().remove(activity.javaClass.simpleName, it)
      }
    }

    /**
     * On resume, any overlay registered under this class name is detached, and every activity
     * except the billing proxy becomes the current one.
     */
    override fun onActivityResumed(activity: Activity) {
      AdjustTracker.onResume()
      if (activity is ProxyBillingActivity){
      } else {
        currentActivityRef = SoftReference(activity)
        setCurrentActivity(SoftReference(activity))
        getPinnedViews()[activity.javaClass.simpleName]?.let {
          removeViewFromActivity(activity, it)
        }
        getTypedViews()[activity.javaClass.simpleName]?.let {
          removeViewFromActivity(activity, it, getViewType())
        }
      }
    }

    override fun onActivityPaused(activity: Activity) {
      AdjustTracker.onPause()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
  }

  /**
   * 将传入的 View 安全地添加到当前 Activity。
   * 支持两个类型，一个是default
   * 一个是typeView
   * 这个的目的是可以在同一个界面上添加两个view
   *
   * 可以分别调用
   * addView2()
   * 和
   * addView2(，getViewType())。
   *
   * @param view 要添加的 View。
   * @param type 用于区分 default 和 typeView。
   */
  fun addView2(view: View, type: String = "") {
    // Does nothing without a current activity; a LiveActivity accepts the overlay only when the
    // account manager reports live view enabled.
    currentActivityRef?.get()?.let { activity ->
      if (!activity.javaClass.simpleName.contains("LiveActivity") ||
          (activity.javaClass.simpleName.contains("LiveActivity") &&
              CommonConfig.AccountManager.getInstance().isLiveViewEnabled())) {
        if (activity.isFinishing) return

        // 如果 View 已经有父布局，先移除
        view.parent?.let {
          // The view is detached from its old parent first because addView rejects a view that
          // already has a parent; a failure here goes to the crash report, and the add still runs.
          try {
            (it as ViewGroup).removeView(view)
          } catch (e: Exception) {
            CrashReport.postCatchedException(e)
          }
        }

        val decor = activity.window.decorView as ViewGroup
        // The overlay is added to the decor view, not the content view, so it lies over the whole
        // window.
        decor.addView(view)

        // 根据 type 管理 View 引用
        if (type.isEmpty()) {
          // 使用 pinnedViews 管理
          pinnedViews[activity.javaClass.simpleName] = view
        } else {
          // 使用 typedViews 管理
          typedViews[activity.javaClass.simpleName] = view
        }
      }
    }
  }

  fun setCurrentActivity(activity: SoftReference<Activity>) {
    currentActivityRef = activity
  }

  // ✅ 支持按 type 安全移除 View
  fun removeViewFromActivity(activity: Activity, view: View, type: String = "") {
    if (activity.isFinishing) return

    val decor = activity.window.decorView as ViewGroup
    if (decor.indexOfChild(view) != -1) {
      decor.removeView(view)
      if (type.isEmpty()) {
        pinnedViews.remove(activity.javaClass.simpleName)
      } else {
        typedViews.remove(activity.javaClass.simpleName)
      }
    }
  }
}
