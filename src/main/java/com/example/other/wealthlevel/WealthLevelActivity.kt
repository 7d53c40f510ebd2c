/*
 * Hosts WealthLevelsAndTasksFragment in R.id.container. The starting tab comes from the "TAB_TYPE"
 * extra.
 */
package com.example.other.wealthlevel

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import app.constants.WealthTaskKeys
import com.example.config.base.BaseActivity
import com.example.other.R
import com.example.other.databinding.ActivityWealthLevelBinding

@StabilityInferred(parameters = 0)
class WealthLevelActivity : BaseActivity() {
    private var binding: ActivityWealthLevelBinding?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding=ActivityWealthLevelBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // Falls back to the wealth-level tab when the intent or the extra is missing.
        val type = intent?.getStringExtra("TAB_TYPE") ?: WealthTaskKeys.wealthLevel
        // replace runs on every onCreate, so after recreation a fresh fragment takes the old one's
        // place. commitNow attaches it before onCreate returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, WealthLevelsAndTasksFragment.newInstance(type))
            .commitNow()
    }



}
