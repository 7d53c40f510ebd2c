package com.example.other.chat.fansContent

import android.os.Bundle
import com.example.config.DebugLogger
import com.example.config.base.BasePayActivity
import com.example.config.model.Girl
import com.example.other.R
import com.example.other.databinding.ActivityFansContentBinding

/**
 * Hosts FansContentFragment for the girl passed as ARG_GIRL_DATA, opened from the page named by
 * ARG_PREVIOUS_PAGE.
 */
class FansContentActivity : BasePayActivity() {
    val TAG: String = FansContentActivity::class.java.simpleName
    private var binding: ActivityFansContentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLogger.info(TAG, "onCreate")
        binding = ActivityFansContentBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            val girl = intent.getSerializableExtra(FansContentFragment.ARG_GIRL_DATA) as? Girl
            val previousPage = intent.getStringExtra(FansContentFragment.ARG_PREVIOUS_PAGE) ?: ""
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, FansContentFragment.newInstance(girl, previousPage))
                .commitNow()
        }
    }

    override fun isDarkStatusBarModel(): Boolean {
        return true
    }
}
