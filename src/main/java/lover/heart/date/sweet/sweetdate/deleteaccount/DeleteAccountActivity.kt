/*
 * Runs the account-deletion screen, whose Compose content is driven by DeleteAccountViewModel and
 * the launching intent. Back handling picks one of three exits from CommonConfig flags: close
 * every activity, use the default back, or open HomeActivity carrying this intent's extras and
 * data and then finish.
 */
package lover.heart.date.sweet.sweetdate.deleteaccount

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.StatusBarHelper
import com.example.config.base.BaseComponentActivity
import lover.heart.date.sweet.sweetdate.HomeActivity

class DeleteAccountActivity : BaseComponentActivity() {

    val deleteAccountViewModel: DeleteAccountViewModel by viewModels()
    override fun onBackPressedCompat() {
        if (CommonConfig.getInstance().shouldExitOnBack()) {
            AppContextHolder.finishAllActivities()
        } else if (CommonConfig.getInstance().hasHomeActivity()) {
            super.onBackPressedCompat()
        } else {
            val intentHome = Intent(this, HomeActivity::class.java)
            // 将当前Intent的extras和data复制到新Intent中
            intent.extras?.let { intentHome.putExtras(it) }
            intent.data?.let { intentHome.data = it }
            startActivity(intentHome)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DeleteAccountScreen(deleteAccountViewModel, intent)
        }
        // Loading starts after setContent. The screen reads deleteData as Compose state, so the
        // fetched values reach it whenever the request completes.
        deleteAccountViewModel.initLoad()
        StatusBarHelper.applyStatusBar(this)
    }
}
