/*
 * Guide step where the user picks one of three relationship types shown as image options. addView
 * puts the three CheckImageViews into arrayView, and hasChecked enables Continue. Continue saves
 * the label of the checked option under relationshipKey, then opens GuideThirdActivity and logs
 * REDIRECT.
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
import lover.heart.date.sweet.sweetdate.databinding.ActivityGuideSecondBinding
import org.json.JSONObject

class GuideSecondActivity : GuideAbstractActivity() {
    private var binding: ActivityGuideSecondBinding? = null


    override fun getContentView(): View? {
        binding = ActivityGuideSecondBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun addView() {
        arrayView!!.add(binding!!.checkImageView1)
        arrayView!!.add(binding!!.checkImageView2)
        arrayView!!.add(binding!!.checkImageView3)
    }

    /**
     * Only ever enables Continue; no code here disables it.
     */
    override fun hasChecked() {
        binding?.tvContinue?.isEnabled = true
    }

    override fun getPageName(): String {
        return "Boot_page_3"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding?.checkImageView1?.setImage(R.drawable.guide_2_1)
        binding?.checkImageView2?.setImage(R.drawable.guide_2_2)
        binding?.checkImageView3?.setImage(R.drawable.guide_2_3)
        binding?.checkImageView1?.setTvText("Hookup")
        binding?.checkImageView2?.setTvText("Short-term relationship")
        binding?.checkImageView3?.setTvText("Long-term ralationship")

        binding?.tvContinue?.singleClick {
            val checkedView = getCheckedView()
            // The stored strings match the labels set above character for character. The else
            // branch covers checkImageView3 and any other id, so its value is also the fallback.
            if (checkedView == lover.heart.date.sweet.sweetdate.R.id.checkImageView1) {
                MmkvPreferences.getDefault().putString(
                    PrefKeys.relationshipKey,
                    "Hookup"
                )
            } else if (checkedView == lover.heart.date.sweet.sweetdate.R.id.checkImageView2) {
                MmkvPreferences.getDefault().putString(
                    PrefKeys.relationshipKey,
                    "Short-term relationship"
                )
            } else {
                MmkvPreferences.getDefault().putString(
                    PrefKeys.relationshipKey,
                    "Long-term ralationship"
                )
            }

            // Unlike GuideFourthActivity and GuideFiveActivity, no task-clearing flags are set and
            // this screen is not finished, so Back from GuideThirdActivity returns here.
            // GuideUtils.finishGuide is not called from this step.
            var intent = Intent(this@GuideSecondActivity, GuideThirdActivity::class.java)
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
        }
    }
}
