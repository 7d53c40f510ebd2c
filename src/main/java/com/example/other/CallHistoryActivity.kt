/*
 * Hosts a CallHistoryMatchxFragment in R.id.container below a bar padded by the status bar height,
 * with a back button. The fragment is created only on first launch. After recreation the fragment
 * manager restores it, so callHistoryFragment stays null then.
 */
package com.example.other

import android.os.Bundle
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.BasePayActivity
import com.example.config.singleClick
import com.example.other.chat.callHistory.CallHistoryMatchxFragment
import com.example.other.databinding.ActivityCallHistoryBinding

class CallHistoryActivity : BasePayActivity() {
    var binding: ActivityCallHistoryBinding? = null
    var callHistoryFragment: CallHistoryMatchxFragment? = null
    val TAG = CallHistoryActivity::class.java.simpleName
    companion object{
        private const val PAGE_TYPE = "pageType"
    }
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        DebugLogger.info(TAG, "onCreate")
        binding = ActivityCallHistoryBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        if (savedInstanceState == null) {
            callHistoryFragment = CallHistoryMatchxFragment.newInstance(null)
            if (callHistoryFragment != null) {
                // commitNow runs the replace at once, so the fragment is attached before onCreate
                // continues.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, callHistoryFragment!!)
                    .commitNow()
            }
        }
        binding?.back?.singleClick {
            onBackPressedCompat()
        }
        // Top padding equal to the status bar height keeps the bar's content below the status bar.
        binding?.bar?.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0)
        StatusBarHelper.setupStatusBar(this)
    }

    // 修改状态栏颜色
    override fun isDarkStatusBarModel(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
