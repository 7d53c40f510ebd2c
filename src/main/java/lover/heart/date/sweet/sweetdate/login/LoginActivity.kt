/*
 * Hosts the main login screen: onCreate inflates the view binding, sets it as content and sets up
 * the status bar against the back button, then initView makes that button close the activity.
 */
package lover.heart.date.sweet.sweetdate.login

import android.os.Bundle
import com.example.config.ViewClickUtils
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.databinding.LoginActivityBinding

/**
 * 登录 ui
 */
class LoginActivity : BaseActivity() {
    private var binding: LoginActivityBinding? = null

    private fun initView() {
        binding?.loginBack?.let {
            ViewClickUtils.onSingleClick(it) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // Unlike the email login activity, no status bar padding is applied here; the non-null
        // assertion relies on the inflate just above.
        StatusBarHelper.setupStatusBar(this, binding!!.loginBack)
        initView()
    }
}
