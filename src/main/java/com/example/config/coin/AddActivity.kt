/*
 * Hosts one AddFragment in R.id.container and passes it the buy reason and animation type taken
 * from the launching intent. It stores the intent's payMsgType in CommonConfig, and uses
 * VideoChatKeys.otherKey when that extra is missing or empty. The back press is handed to the
 * fragment when one is held.
 */
package com.example.config.coin

import android.os.Bundle
import com.example.coin.ui.add.AddFragment
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.base.BaseActivity
import com.example.config.databinding.AddActivityBinding
import app.constants.ErrorCodes2
import app.constants.VideoChatKeys

class AddActivity : BaseActivity() {
    private var binding: AddActivityBinding? = null
    var addFragment: AddFragment? = null

    override fun onBackPressedCompat() {
        // When addFragment is null, the Elvis branch falls back to the default back handling.
        addFragment?.onBackPressed() ?: super.onBackPressedCompat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setAllowScreenCapture(true)
        super.onCreate(savedInstanceState)
        binding = AddActivityBinding.inflate(layoutInflater)
        val view = binding?.root
        setContentView(view)

        val ext1 = intent.getStringExtra(payMsgType)
        if (ext1.isNullOrEmpty()) {
            CommonConfig.getInstance().setPayMsgType(VideoChatKeys.otherKey)
        } else {
            CommonConfig.getInstance().setPayMsgType(ext1)
        }

        // When the launching intent lacks these extras, they default to "add_buy_coin" and an
        // empty string.
        val buyReason = intent.getStringExtra(AddFragment.buyReasonKey) ?: "add_buy_coin"
        val animType = intent.getStringExtra(AddFragment.animTypeKey) ?: ""

        // After recreation the fragment manager restores the fragment, so addFragment is taken
        // from the container.
        if (savedInstanceState == null) {
            val f = AddFragment.newInstance(ErrorCodes2.failedCode, buyReason = buyReason, animType = animType)
            addFragment = f
            addFragment?.let {
                // commitNow runs the transaction at once, so the fragment is attached before
                // onCreate returns.
                supportFragmentManager.beginTransaction().replace(R.id.container, it).commitNow()
            }
        } else {
            // as? leaves addFragment null if the container holds no AddFragment, and back presses
            // then use the default handling.
            addFragment = supportFragmentManager.findFragmentById(R.id.container) as? AddFragment
        }
    }

    companion object {
        private val payMsgType = "payMsgType"
    }
}
