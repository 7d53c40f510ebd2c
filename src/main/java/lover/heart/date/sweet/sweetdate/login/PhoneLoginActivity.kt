/*
 * Sets up the phone login screen. onCreate inflates the binding, pads the back button below the
 * status bar, makes the bar white with light icons, and then calls initView, which wires the back
 * button to close the activity.
 */
package lover.heart.date.sweet.sweetdate.login

import android.graphics.Color
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import com.example.config.singleClick
import lover.heart.date.sweet.sweetdate.databinding.ActivityLoginPhoneBinding

@StabilityInferred(parameters = 0)
class PhoneLoginActivity : BaseActivity() {

    /**
     * Assigned in onCreate before initView runs; initView reaches it only through null-safe calls.
     */
    private var binding: ActivityLoginPhoneBinding? = null

    private fun initView() {
        binding?.let {
            it.phoneLoginBack?.let { view ->
                view.singleClick {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginPhoneBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // The !! calls mean the layout must contain phoneLoginBack, or onCreate throws here.
        StatusBarHelper.setStatusBarPadding(this, binding!!.phoneLoginBack!!)
        StatusBarHelper.setStatusBarColor(this, Color.WHITE, 0)
        StatusBarHelper.setLightStatusBar(this)
        initView()
    }
}
