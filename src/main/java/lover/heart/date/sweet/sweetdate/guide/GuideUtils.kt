package lover.heart.date.sweet.sweetdate.guide

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps the pages of the first-run flow (terms, login and the guide pages) as they are shown, so
 * that the flow can close all of them at once when it hands over to the home screen or quits.
 */
object GuideUtils {
    private val pages = ArrayList<WeakReference<Activity>>()

    /**
     * Called from each page's onResume; a page is recorded once, and pages already destroyed are
     * dropped.
     */
    fun trackResume(activity: Activity) {
        pages.removeAll { it.get()?.isDestroyed != false }
        if (pages.none { it.get() === activity }) {
            pages.add(WeakReference(activity))
        }
    }

    /**
     * Finishes every recorded page that is still open and forgets them.
     */
    fun finishGuide() {
        val open = pages.mapNotNull { it.get() }
        pages.clear()
        open.filter { !it.isFinishing }.forEach { it.finish() }
    }
}
