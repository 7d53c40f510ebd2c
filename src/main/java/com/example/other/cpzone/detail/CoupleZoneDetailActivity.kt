package com.example.other.cpzone.detail

import android.os.Bundle
import com.example.config.DebugLogger
import com.example.config.base.BasePayActivity
import com.example.other.R
import com.example.other.databinding.ActivityCoupleZoneBinding

/**
 * Hosts CoupleZoneDetailFragment; the intent's extras (param_data, param_index, param_sound)
 * become its arguments.
 */
class CoupleZoneDetailActivity : BasePayActivity() {
    val TAG: String = CoupleZoneDetailActivity::class.java.simpleName
    private var binding: ActivityCoupleZoneBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLogger.info(TAG, "onCreate")
        binding = ActivityCoupleZoneBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            val fragment = CoupleZoneDetailFragment.newInstance()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitNow()
        }
    }

    override fun isDarkStatusBarModel(): Boolean {
        return true
    }
}
