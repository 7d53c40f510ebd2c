/*
 * Hosts an AddVipFragment in R.id.container and passes it the launch intent's string extras. On
 * first creation it builds the fragment from four extras, each with a default, and commits it at
 * once. When a later intent arrives for the same activity, two of its extras go to that fragment
 * through newTabType. The addFragment field links these two paths and has to point at the fragment
 * that is actually attached.
 */
package com.example.coin.ui.add

import android.content.Intent
import android.os.Bundle

import com.example.config.R
import com.example.config.base.BaseActivity
import com.example.config.databinding.AddActivityBinding

import app.analytics.EventKeys

class AddVipActivity : BaseActivity() {
    private var binding: AddActivityBinding? = null
    var addFragment: AddVipFragment? = null

    override fun isDarkStatusBarModel(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.setAllowScreenCapture(true)
        super.onCreate(savedInstanceState)
        binding = AddActivityBinding.inflate(layoutInflater)
       setContentView(binding!!.root)


        // Runs only on first creation. After recreation the restored fragment is kept and
        // looked up into addFragment, so onNewIntent still reaches it.
        if (savedInstanceState == null) {
            // A missing PARAMS_ARG or PARAMS_ARG2 becomes an empty string, a missing PARAMS_ARG1
            // falls back to EventKeys.getAddBuyVip(), and a missing PARAMS_ARG3 falls back to
            // "VIP".
            val oneArgument = intent.getStringExtra("PARAMS_ARG") ?: ""
            val twoArgument = intent.getStringExtra("PARAMS_ARG2") ?: ""
            val threeArgument = intent.getStringExtra("PARAMS_ARG1") ?: EventKeys.getAddBuyVip()
            val translation = intent.getStringExtra("PARAMS_ARG3") ?: "VIP"

            addFragment = AddVipFragment.newInstance(oneArgument, twoArgument, threeArgument, translation)
            addFragment?.let {
                // commitNow attaches the fragment synchronously, so it is already in the container
                // before onCreate returns.
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, it)
                    .commitNow()
            }
        } else {
            addFragment = supportFragmentManager.findFragmentById(R.id.container) as? AddVipFragment
        }
    }


    /**
     * Only PARAMS_ARG and PARAMS_ARG1 are read here, with the same defaults as in onCreate. The
     * PARAMS_ARG2 and PARAMS_ARG3 extras of a new intent are not passed on.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val oneArgument = intent?.getStringExtra("PARAMS_ARG") ?: ""
        val threeArgument = intent?.getStringExtra("PARAMS_ARG1") ?: EventKeys.getAddBuyVip()
        // If no AddVipFragment was found or created, the new intent has no effect.
        addFragment?.newTabType(oneArgument, threeArgument)

    }

}
