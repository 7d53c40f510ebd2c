/*
 * Shows the fourth onboarding page, where the user picks one of four body-type options by picture
 * and label; Continue opens GuideFiveActivity and reports a click event. The base class owns
 * arrayView and the lifecycle hooks. getContentView must run before addView, because addView
 * dereferences binding with !! and would throw while it is null. The first option is clicked on
 * start so a choice exists from the outset.
 */
package lover.heart.date.sweet.sweetdate.guide

import app.analytics.LogKeys
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.config.R
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.setClickInterval
import lover.heart.date.sweet.sweetdate.databinding.ActivityGuideThirdBinding
import org.json.JSONObject

class GuideThirdActivity : GuideAbstractActivity() {

    /**
     * Assigned only in getContentView; every later use depends on that having run.
     */
    private var binding: ActivityGuideThirdBinding? = null

    override fun addView() {
        val views = arrayView!!
        views.add(binding!!.checkImageView1)
        views.add(binding!!.checkImageView2)
        views.add(binding!!.checkImageView3)
        views.add(binding!!.checkImageView4)
    }

    override fun getContentView(): View? {
        binding = ActivityGuideThirdBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun getPageName(): String {
        return "Boot_page_4"
    }

    /**
     * The only place in this class that enables the Continue button.
     */
    override fun hasChecked() {
        binding?.tvContinue?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the base onCreate has not inflated the binding yet, this whole setup block is
        // skipped.
        binding?.apply {
            checkImageView1.setImage(R.drawable.guide_3_1)
            checkImageView2.setImage(R.drawable.guide_3_2)
            checkImageView3.setImage(R.drawable.guide_3_3)
            checkImageView4.setImage(R.drawable.guide_3_4)

            checkImageView1.setTvText("Slim")
            checkImageView2.setTvText("Average")
            checkImageView3.setTvText("Fit")
            checkImageView4.setTvText("Plumpish")

            // Navigation happens before logging, so a failure while building or sending the event
            // is only printed and never blocks the move to the next page.
            tvContinue.setClickInterval {
                startActivity(Intent(this@GuideThirdActivity, GuideFiveActivity::class.java))
                val json = JSONObject()
                try {
                    LogKeys.apply {
                        json.put(typeKey(), "BUTTON")
                        json.put(nameKey(), "lets_start")
                        json.put(actionKey(), "REDIRECT")
                        json.put("page_url", this@GuideThirdActivity.getPageName())
                    }
                    // 埋点
                    UiLogHandler.getInstance().reportClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // 默认选中第一项
        binding?.checkImageView1?.performClick()
    }

}
