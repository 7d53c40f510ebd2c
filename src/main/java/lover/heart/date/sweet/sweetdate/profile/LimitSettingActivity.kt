/*
 * A settings screen with one toggle for a boolean limit flag stored in MMKV preferences. onCreate
 * loads the stored flag into limitStatus and draws its icon. Each tap flips the flag, redraws the
 * icon, writes the flag back and posts a refresh event on RxBus. The bar gets top padding equal to
 * the status bar height and 10dp at the bottom.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.os.Bundle

import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.StatusBarHelper
import com.example.config.DensityUtils
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus

import lover.heart.date.sweet.sweetdate.databinding.ProfileLimitSettingActivityBinding

import app.constants.PrefKeys

class LimitSettingActivity : BasePayActivity() {
    val TAG: String = LimitSettingActivity::class.java.getSimpleName()



    private var binding: ProfileLimitSettingActivityBinding? = null

    var limitStatus=false;
    override fun isDarkStatusBarModel(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DebugLogger.info(TAG, "onCreate")
        binding = ProfileLimitSettingActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        binding?.back?.singleClick {
            onBackPressedCompat()
        }
        binding?.bar?.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, DensityUtils.dp2px(10F))
        StatusBarHelper.setLightStatusBar(this)

        // Defaults to false when nothing has been stored yet.
        limitStatus= MmkvPreferences.getDefault().getBoolean(PrefKeys.limitStatusKey,false)
        updateLimitStatus()

        binding?.limitStatusIv?.singleClick {
            // Both branches do the same three steps with opposite values: set the field, redraw,
            // then persist. The icon therefore changes before the write.
            if(limitStatus){
                limitStatus=false
                updateLimitStatus()
                MmkvPreferences.getDefault().putBoolean(PrefKeys.limitStatusKey,limitStatus)
            }else{
                limitStatus=true
                updateLimitStatus()
                MmkvPreferences.getDefault().putBoolean(PrefKeys.limitStatusKey,limitStatus)
            }

            // Posted after every tap, whatever the new state, with an empty payload under a fixed
            // tag.
            RxBus.get().post("RECOMMEND_REFRESH_ITEM", "")

        }


    }

    /**
     * Reads only the field, so callers must update limitStatus before calling this.
     */
    private fun updateLimitStatus() {
        if(limitStatus){
            binding?.limitStatusIv?.setImageResource(R.drawable.icon_limit_close)
        }else{
            binding?.limitStatusIv?.setImageResource(R.drawable.icon_limit_open)
        }
    }

}
