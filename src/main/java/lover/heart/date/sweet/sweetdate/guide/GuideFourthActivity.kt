/*
 * Guide step with two image choices, YES and NO, about trying new things. addView registers both
 * CheckImageViews in arrayView, and hasChecked enables Continue. The Continue handler maps
 * getCheckedView to a preference string, opens HomeActivity in a cleared task, logs REDIRECT and
 * ends the guide.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.singleClick
import com.example.config.log.umeng.log.UiLogHandler
import app.analytics.LogKeys
import app.constants.PrefKeys
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.databinding.ActivityGuideFourthBinding
import org.json.JSONObject

class GuideFourthActivity : GuideAbstractActivity() {
    private var binding: ActivityGuideFourthBinding? = null
    override fun getContentView(): View? {
        binding = ActivityGuideFourthBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun addView() {
        arrayView!!.add(binding!!.checkImageView1)
        arrayView!!.add(binding!!.checkImageView2)
    }

    /**
     * Only ever enables the button; nothing in this class disables it again.
     */
    override fun hasChecked() {
        binding?.tvContinue?.isEnabled = true
    }

    override fun getPageName(): String {
        return "Boot_page_5"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding?.checkImageView1?.setImage(R.drawable.guide_4_1)
        binding?.checkImageView2?.setImage(R.drawable.guide_4_2)
        binding?.checkImageView1?.setTvText("YES")
        binding?.checkImageView2?.setTvText("NO")

        binding?.tvContinue?.singleClick {
            // Any id other than checkImageView1 stores the negative answer, so only an exact match
            // with the first view records Want to try new things.
            if (getCheckedView() == lover.heart.date.sweet.sweetdate.R.id.checkImageView1) {
                MmkvPreferences.getDefault().putString(
                    PrefKeys.tryNewKey,
                    "Want to try new things"
                )
            } else {
                MmkvPreferences.getDefault().putString(
                    PrefKeys.tryNewKey,
                    "Don't want to try new things"
                )
            }

            var intent = Intent(this@GuideFourthActivity, HomeActivity::class.java)
            // NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task, so Back does
            // not return to this guide. finishGuide runs only after the click log is sent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

            val obj = JSONObject()
            try {
                obj.put(LogKeys.elementTypeKey(), "BUTTON")
                obj.put(LogKeys.elementIdKey, "lets_start")
                obj.put(LogKeys.actionKey(), "REDIRECT")
                obj.put("page_url", getPageName())
                UiLogHandler.getInstance().reportClick(obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            GuideUtils.finishGuide()
        }
    }
}
