/*
 * Coordinates Google Play in-app review requests so that only one review dialog runs at a time. It
 * keeps a fetched ReviewInfo for reuse and holds one caller that arrives while a fetch is running.
 * A fetch starts either from preloadReviewInfo, whose result is cached or handed to the waiting
 * caller, or from launchReview through requestAndLaunch, which shows the dialog as soon as the
 * fetch succeeds. These paths share the requesting and launching flags, the cached ReviewInfo, and
 * the pending activity and callback. Every launch ends in onLaunchComplete, which clears the cache
 * so the next review fetches a fresh ReviewInfo.
 */
package com.example.config

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.tencent.bugly.crashreport.CrashReport
import java.lang.ref.WeakReference

object GoogleInAppReviewUtils {

    @Volatile
    private var reviewManager: ReviewManager? = null
    @Volatile
    private var reviewInfo: ReviewInfo? = null
    /**
     * True from the start of a requestReviewFlow call until its completion listener runs. While it
     * is set, a second fetch is refused or queued.
     */
    @Volatile
    private var requesting = false
    /**
     * Set just before launchReviewFlow and cleared in onLaunchComplete. launchReview answers false
     * while it is set.
     */
    @Volatile
    private var launching = false
    /**
     * Set by preloadReviewInfo so that onRequestComplete knows to cache its result. Cleared by
     * reset.
     */
    @Volatile
    private var preloadRequested = false
    /**
     * Holds at most one waiting caller. A newer launchReview call made while requesting replaces
     * the stored activity and callback.
     */
    @Volatile
    private var pendingActivity: WeakReference<Activity>? = null
    @Volatile
    private var pendingCallback: ((Boolean) -> Unit)? = null

    /**
     * Created from the application context on first use and reused afterwards, so the manager does
     * not hold on to the Activity that first asked for it.
     */
    private fun getReviewManager(activity: Activity): ReviewManager {
        reviewManager?.let { return it }
        return ReviewManagerFactory.create(activity.applicationContext).also {
            reviewManager = it
        }
    }

    private fun isActivityAlive(activity: Activity): Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * Drops the cached info and the waiting caller without invoking that caller's callback.
     */
    fun reset() {
        reviewInfo = null
        preloadRequested = false
        pendingActivity = null
        pendingCallback = null
    }

    /**
     * The checks run in a fixed order. A dead activity or a running launch answers false at once.
     * Cached info launches directly. A running fetch queues the caller. Otherwise a new fetch is
     * started and launched.
     */
    fun launchReview(activity: Activity?, onFinished: ((Boolean) -> Unit)?) {
        val liveActivity = activity?.takeIf { isActivityAlive(it) }
        if (liveActivity == null) {
            onFinished?.invoke(false)
            return
        }
        if (launching) {
            onFinished?.invoke(false)
            return
        }

        val cachedInfo = reviewInfo
        if (cachedInfo != null) {
            launchReviewFlow(liveActivity, cachedInfo, onFinished)
            return
        }

        // The queued caller gets the dialog only if the running fetch came from preloadReviewInfo.
        // A fetch from requestAndLaunch ends in cancelPending, which answers the queued caller
        // false.
        if (requesting) {
            pendingActivity = WeakReference(liveActivity)
            pendingCallback = onFinished
            return
        }

        requestAndLaunch(liveActivity, onFinished)
    }

    fun preloadReviewInfo(activity: Activity?) {
        val liveActivity = activity?.takeIf { isActivityAlive(it) } ?: return
        // If a fetch is already running, only preloadRequested is marked. onRequestComplete then
        // caches the result, provided that fetch was started here.
        if (reviewInfo != null) return
        preloadRequested = true
        if (requesting) return

        requesting = true
        getReviewManager(liveActivity).requestReviewFlow()
            .addOnCompleteListener { task ->
                onRequestComplete(task)
            }
    }

    private fun requestAndLaunch(activity: Activity, onFinished: ((Boolean) -> Unit)?) {
        if (requesting) {
            onFinished?.invoke(false)
            return
        }
        requesting = true
        getReviewManager(activity).requestReviewFlow()
            .addOnCompleteListener { task ->
                onRequestAndLaunchComplete(activity, onFinished, task)
            }
    }

    private fun onRequestAndLaunchComplete(
        activity: Activity,
        onFinished: ((Boolean) -> Unit)?,
        task: Task<ReviewInfo>
    ) {
        // requesting is cleared first so that callers arriving from now on are no longer queued
        // behind this fetch.
        requesting = false
        if (task.isSuccessful) {
            launchReviewFlow(activity, task.result, onFinished)
            // The queued caller is answered false after this launch starts; it does not get a
            // dialog of its own.
            cancelPending()
            return
        }
        logError("requestAndLaunchReviewFlow failed", task.exception)
        cancelPending()
        onFinished?.invoke(false)
    }

    /**
     * A queued caller takes the result directly, and the result is not cached. Otherwise it is
     * cached only while preloadRequested is still set, so a reset between the fetch and its
     * completion discards the result.
     */
    private fun onRequestComplete(task: Task<ReviewInfo>) {
        requesting = false
        if (task.isSuccessful) {
            val info = task.result
            val pending = pendingActivity
            if (pending != null) {
                launchPendingFlow(info)
            } else if (preloadRequested) {
                reviewInfo = info
            }
            return
        }

        logError("requestReviewFlow failed", task.exception)
        cancelPending()
    }

    private fun launchPendingFlow(info: ReviewInfo) {
        val activity = pendingActivity?.get()
        val callback = pendingCallback
        // The pending fields are cleared before launching so that a later cancelPending cannot
        // answer this caller a second time.
        pendingActivity = null
        pendingCallback = null

        // The weak reference may have been cleared, or the activity finished, while the fetch ran.
        if (activity == null || !isActivityAlive(activity)) {
            callback?.invoke(false)
            return
        }

        launchReviewFlow(activity, info, callback)
    }

    private fun launchReviewFlow(
        activity: Activity,
        info: ReviewInfo,
        onFinished: ((Boolean) -> Unit)?
    ) {
        launching = true
        getReviewManager(activity).launchReviewFlow(activity, info)
            .addOnCompleteListener { task ->
                onLaunchComplete(onFinished, task)
            }
    }

    private fun onLaunchComplete(
        onFinished: ((Boolean) -> Unit)?,
        task: Task<Void>
    ) {
        // Both the flag and the state are cleared before onFinished runs, so a callback that calls
        // launchReview again is not refused.
        launching = false
        // launch 之后不复用旧 ReviewInfo。
        reset()
        if (!task.isSuccessful) {
            logError("launchReviewFlow failed", task.exception)
        }
        onFinished?.invoke(task.isSuccessful)
    }

    private fun cancelPending() {
        val callback = pendingCallback
        // The fields are cleared before the callback runs, so a callback that re-enters
        // launchReview sees no queued caller.
        pendingActivity = null
        pendingCallback = null
        callback?.invoke(false)
    }

    private fun logError(message: String, throwable: Throwable?) {
        // A ReviewException adds its errorCode to the message. Any non-null throwable is also
        // posted to CrashReport.
        if (throwable is ReviewException) {
            Log.e("GoogleInAppReviewUtils", "$message, errorCode:${throwable.errorCode}", throwable)
        } else {
            Log.e("GoogleInAppReviewUtils", message, throwable)
        }
        if (throwable != null) {
            CrashReport.postCatchedException(throwable)
        }
    }

}
