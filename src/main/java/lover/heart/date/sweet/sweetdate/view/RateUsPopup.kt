/*
 * Shows a full-screen rate-us popup over the current activity and keeps it in a file-level field
 * from build until dismiss. The popup opens in star mode with five stars lit. With more than three
 * stars, the button launches the in-app review and dismisses. With three or fewer, it turns the
 * same views into a feedback form whose submit forwards non-blank text. On dismiss, the listener
 * resets the review helper if no review was launched, then nulls the field so the next call
 * rebuilds the popup.
 */
package lover.heart.date.sweet.sweetdate.view

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import app.analytics.LogKeys
import app.constants.PrefKeys
import app.misc.PushResultHandler

import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.GoogleInAppReviewUtils
import com.example.config.MmkvPreferences
import com.example.config.singleClick
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R

import org.json.JSONObject

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Built when shown and dropped when dismissed; the description text is set on each show.
 */
private var popupWindow: PopupWindow? = null
/**
 * Set only when the rate button launches a review; onPopupDismissed reads it to decide on the
 * reset and then clears it.
 */
private val rated = AtomicBoolean(false)

/**
 * Returns early when rate-us is disabled or there is no current activity; strings come from the
 * receiver, but the popup is shown over the current activity.
 */
fun Activity.showRateUs(desc: String?) {
    if (!CommonConfig.AccountManager.getInstance().isRateUsEnabled()) {
        return
    }
    val activity = AppManager.getCurrentActivity() ?: return
    // The popup is built only when the field is null, so the star count and mode flag below live
    // for one popup instance and start fresh after each dismiss.
    if (popupWindow == null) {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.popu_rate, null)
        popupWindow = PopupWindow(view, MATCH_PARENT, MATCH_PARENT, true)

        val star = AtomicInteger()
        // True while in star mode; the button sets it to false to switch to the feedback form, and
        // nothing sets it back for this instance.
        val rateStar = AtomicBoolean(true)
        val rateTitle: TextView = view.findViewById(R.id.rate_title)
        val rateDesc: TextView = view.findViewById(R.id.rate_desc)
        val feedEt: EditText = view.findViewById(R.id.feed_et)
        feedEt.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        val rateIv: ImageView = view.findViewById(R.id.rate_img)
        val rateStars: LinearLayout = view.findViewById(R.id.rate_star)
        val star1: ImageView = view.findViewById(R.id.star1)
        val star2: ImageView = view.findViewById(R.id.star2)
        val star3: ImageView = view.findViewById(R.id.star3)
        val star4: ImageView = view.findViewById(R.id.star4)
        val star5: ImageView = view.findViewById(R.id.star5)
        val rateBtn: Button = view.findViewById(R.id.rate_btn)
        val next: TextView = view.findViewById(R.id.next)
        star1.setImageResource(com.example.config.R.drawable.yellow_star)
        star2.setImageResource(com.example.config.R.drawable.yellow_star)
        star3.setImageResource(com.example.config.R.drawable.yellow_star)
        star4.setImageResource(com.example.config.R.drawable.yellow_star)
        star5.setImageResource(com.example.config.R.drawable.yellow_star)
        rateBtn.isEnabled = true
        // All stars start lit with a count of 5, so pressing the button without tapping a star
        // takes the review path.
        star.set(5)
        // A tap on a star rates that many: it and the stars before it stay lit, the rest dim.
        val stars = listOf(star1, star2, star3, star4, star5)
        stars.forEachIndexed { i, it ->
            it.setOnClickListener {
                // Example: tapping star3 (i = 2) sets the count to 3, keeps star1 to star3 at
                // alpha 1 and dims star4 and star5 to 0.3.
                star.set(i + 1)
                stars.forEachIndexed { j, other -> other.alpha = if (j <= i) 1f else 0.3f }
            }
        }
        singleClick(rateBtn) {
            if (rateStar.get()) {
                // rated is set before dismiss so the dismiss listener skips the review reset.
                if (star.get() > 3) {
                    rated.set(true)
                    GoogleInAppReviewUtils.launchReview(AppManager.getCurrentActivity(), ::onStoreResult)
                    popupWindow!!.dismiss()
                } else {
                    // One to three stars keep the popup open: the image and star row are hidden,
                    // the text field is shown and the button becomes submit.
                    rateStar.set(false)
                    rateBtn.text = getString(com.example.config.R.string.submit)
                    next.text = getString(com.example.config.R.string.no)
                    rateTitle.text = getString(com.example.config.R.string.feedback)
                    rateDesc.text = getString(com.example.config.R.string.please)
                    rateIv.visibility = View.INVISIBLE
                    rateStars.visibility = View.INVISIBLE
                    feedEt.visibility = View.VISIBLE
                }
            } else {
                // Input made only of characters at or below a space is ignored and the popup stays
                // open; otherwise the untrimmed text is sent.
                if (feedEt.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    PushResultHandler.onFeedbackReceived(feedEt.text.toString())
                    popupWindow!!.dismiss()
                    Toast.makeText(
                        App.getInstance()!!.applicationContext,
                        getString(com.example.config.R.string.thanks),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        }
        singleClick(next) {
            // Closing here leaves rated false, so the listener resets the review helper.
            dismissPopup(next)
        }
        singleClick(view.findViewById<View>(R.id.container)) {
            ignoreClick(it)
        }
        popupWindow!!.isOutsideTouchable = false
        popupWindow!!.setOnDismissListener(::onPopupDismissed)
        popupWindow!!.setBackgroundDrawable(ColorDrawable(0))
    }
    // An already-showing popup is left as is; otherwise the description is refreshed, falling back
    // to the enjoy string for null or blank desc.
    if (!popupWindow!!.isShowing) {
        popupWindow!!.contentView.findViewById<TextView>(R.id.rate_desc).text =
            if (desc.isNullOrBlank()) getString(com.example.config.R.string.enjoy) else desc
        try {
            rated.set(false)
            popupWindow!!.showAtLocation(
                activity.window.decorView,
                Gravity.CENTER, 0, 0
            )
            CommonConfig.AccountManager.getInstance().onRateUsShown()
            // Review info is preloaded when the popup appears, ahead of any launchReview from the
            // rate button.
            GoogleInAppReviewUtils.preloadReviewInfo(activity)
            // Analytics failures are only printed and do not affect the shown popup.
            try {
                val properties = JSONObject()
                properties.put(LogKeys.sourceKey(), "live_talent")
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.app_rating_trigger,
                    properties
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (ignored: Throwable) {
        }
    }
}

/**
 * The rated key is stored as true whatever result the review flow reports.
 */
private fun onStoreResult(bool: Boolean) {
    MmkvPreferences.getDefault().putBoolean(PrefKeys.AdKeysHolder.ratedKey(), true)
}

private fun dismissPopup(view: TextView) {
    popupWindow!!.dismiss()
}

private fun ignoreClick(view: View) {
    // Nothing to do..
}

/**
 * Runs on every dismiss; clearing the field means the next showRateUs builds a new popup.
 */
private fun onPopupDismissed() {
    if (!rated.get()) {
        GoogleInAppReviewUtils.reset()
    }
    rated.set(false)
    popupWindow = null
}
