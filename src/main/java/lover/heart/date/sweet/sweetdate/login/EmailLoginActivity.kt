/*
 * Hosts the email login screen: onCreate inflates the view binding, sets it as content, sets up
 * the status bar against the back button and applies status bar padding, then initView makes the
 * back button close the activity.
 */
package lover.heart.date.sweet.sweetdate.login

import android.os.Bundle
import com.example.config.ViewClickUtils
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.databinding.ActivityLoginEmailBinding

/**
 * 用邮箱登录 ui
 */
class EmailLoginActivity : BaseActivity() {
    private var binding: ActivityLoginEmailBinding? = null

    private fun initView() {
        binding?.emailLoginBack?.let {
            ViewClickUtils.onSingleClick(it) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginEmailBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // The non-null assertion relies on the inflate call above having just assigned the
        // binding.
        StatusBarHelper.setupStatusBar(this, binding!!.emailLoginBack)
        StatusBarHelper.applyStatusBarPadding(this)
        initView()
    }
}
