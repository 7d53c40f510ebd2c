package tracking

import android.app.Activity
import com.example.config.AppContextHolder
import java.lang.ref.WeakReference

/**
 * The page the logs name as the current one, and the guide (first-run) screens in flight.
 * trackResume records a resumed guide screen; clearGuideStack finishes every screen of the
 * guide once it is done, so back doesn't lead into it again.
 */
object PageTracker {
    private val guideScreens = ArrayList<WeakReference<Activity>>()
    private var lastResumed: WeakReference<Activity>? = null

    @JvmStatic
    fun trackResume(activity: Activity) {
        lastResumed = WeakReference(activity)
        if (guideScreens.none { it.get() === activity }) {
            guideScreens.add(WeakReference(activity))
        }
    }

    /** Finishes the tracked guide screens and every open screen of their package. */
    @JvmStatic
    fun clearGuideStack() {
        val packages = guideScreens.mapNotNull { it.get()?.javaClass?.`package`?.name }.toSet()
        guideScreens.mapNotNull { it.get() }.forEach { if (!it.isFinishing) it.finish() }
        AppContextHolder.getActivityStack().toList().forEach {
            if (it.javaClass.`package`?.name in packages && !it.isFinishing) it.finish()
        }
        guideScreens.clear()
    }

    /** Log name of the screen in front: the current activity's page name. */
    @JvmStatic
    fun currentPage(): String {
        val activity = AppContextHolder.getCurrentActivity() ?: lastResumed?.get() ?: return ""
        return AppContextHolder.getPageName(activity.javaClass.simpleName)
    }
}
