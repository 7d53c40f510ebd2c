/*
 * Shows the coin log screen by applying the status bar style and edge-to-edge layout, inflating
 * the activity layout and placing a WalletFragment in its coin container.
 */
package com.example.config.coin.log

import android.graphics.Color
import android.os.Bundle
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import com.example.config.databinding.ActivityCoinLogBinding

class CoinLogActivity : BaseActivity() {
    private var binding: ActivityCoinLogBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.applyStatusBarStyle(this, Color.WHITE, 0)
        StatusBarHelper.applyEdgeToEdge(this)
        binding = ActivityCoinLogBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // The fragment is added only on first creation, so after recreation the fragment the
        // manager restores is kept. commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.coin_container, WalletFragment.Companion.newInstance())
                .commitNow()
        }
    }
}
