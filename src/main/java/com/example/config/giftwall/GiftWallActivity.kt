/*
 * Hosts GiftWallFragment in R.id.container and logs a gift wall show event with the page that
 * opened it. That page comes from the FROM_PAGE extra, falling back to
 * NotifyKeys.getMessageDetail().
 */
package com.example.config.giftwall

import android.os.Bundle
import com.example.config.R
import com.example.config.base.BaseActivity
import com.example.config.databinding.ActivityGiftWallBinding
import com.example.config.log.umeng.log.SensorLogReporter
import app.constants.NotifyKeys

class GiftWallActivity : BaseActivity() {
    companion object {
        const val FROM_PAGE = "FROM_PAGE"
    }

    private var binding: ActivityGiftWallBinding? = null

    var giftWallFragment: GiftWallFragment? = null
    var fromPage: String = NotifyKeys.getMessageDetail()

    override fun onBackPressedCompat() {
        super.onBackPressedCompat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setAllowScreenCapture(true)
        super.onCreate(savedInstanceState)

        binding = ActivityGiftWallBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        intent?.let {
            // A missing extra keeps the default, so fromPage is never null.
            fromPage = it.getStringExtra(FROM_PAGE) ?: NotifyKeys.getMessageDetail()
        }
        // Runs only on first creation. After recreation the fragment manager restores the fragment
        // itself, so giftWallFragment stays null and the show event is not logged again.
        if (savedInstanceState == null) {
            giftWallFragment = GiftWallFragment.newInstance()
            giftWallFragment?.let {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, it)
                        .commitNow()
            }
            SensorLogReporter.logGiftWallShow(fromPage)
        }
    }

}
