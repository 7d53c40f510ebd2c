/*
 * First guide step, where the user picks an age range. Its binding is inflated through
 * getContentView during the base onCreate, and addView registers the three options there. By the
 * time this onCreate continues, the views are already wired as a single choice. It sets their
 * images and labels, then attaches a throttled continue click that stores the chosen range in MMKV
 * preferences, opens GuideThirdActivity and logs the click. Finally it simulates a click on the
 * first option.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.constants.PrefKeys
import app.analytics.LogKeys
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ViewClickUtils
import com.example.config.log.umeng.log.UiLogHandler
import lover.heart.date.sweet.sweetdate.R.id
import lover.heart.date.sweet.sweetdate.databinding.ActivityGuideFirstBinding
import org.json.JSONObject

/**
 * 介绍页面1
 */
class GuideFirstActivity : GuideAbstractActivity() {

    private var binding: ActivityGuideFirstBinding? = null

    override fun getPageName(): String = "Boot_page_2"

    override fun getContentView(): View? {
        binding = ActivityGuideFirstBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun addView() {
        // The order of these calls sets the order of arrayView, which is the order getCheckedView
        // searches.
        arrayView!!.add(binding!!.checkImageView1)
        arrayView!!.add(binding!!.checkImageView2)
        arrayView!!.add(binding!!.checkImageView3)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        binding?.checkImageView1?.setImage(R.drawable.guide_1_1)
        binding?.checkImageView2?.setImage(R.drawable.guide_1_2)
        binding?.checkImageView3?.setImage(R.drawable.guide_1_3)

        binding?.checkImageView1?.setTvText("18-30")
        binding?.checkImageView2?.setTvText("30+")
        binding?.checkImageView3?.setTvText("No age limit")


        binding?.tvContinue?.let { view ->
            ViewClickUtils.setOnIntervalClick(view) {
                // getCheckedView returns -1 when no option is checked. Both -1 and any id other
                // than the first two options fall into the else branch and store "No age limit".
                val age: Int = getCheckedView()
                if (age == id.checkImageView1)
                    MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getAgeKey(), "Age：18-30")
                else if (age == id.checkImageView2)
                    MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getAgeKey(), "Age：30+")
                else
                    MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getAgeKey(), "Age：No age limit")

                // This activity is not finished here, so it stays on the back stack beneath
                // GuideThirdActivity.
                startActivity(Intent(this, GuideThirdActivity::class.java))
                val props = JSONObject()
                try {
                    props.put(LogKeys.typeKey(), "BUTTON")
                    props.put(LogKeys.contentKey(), "lets_start")
                    props.put(LogKeys.actionKey(), "REDIRECT")
                    props.put("page_url", getPageName())
                    UiLogHandler.getInstance().reportClick(props)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        binding?.checkImageView1?.performClick()
    }

    override fun hasChecked() {
        // Continue is enabled once any option reports a change; nothing in this class disables it
        // again.
        binding?.tvContinue?.isEnabled = true
    }


}
