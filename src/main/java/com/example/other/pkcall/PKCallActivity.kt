/*
 * Hosts one PKCallFragment built from the launching intent's extras and forwards window-focus
 * changes to it. While that fragment reference is set, back is intercepted by a two-button
 * confirmation popup whose action asks the fragment to finish. Otherwise back falls through to the
 * base activity. The fragment is committed synchronously in onCreate, so it is attached before
 * focus or back events reach it.
 */
package com.example.other.pkcall

import android.os.Bundle
import app.analytics.ItemTypes
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.R
import com.example.config.base.BaseActivity
import com.example.other.R as OtherR
import com.example.other.databinding.ActivityPkcallBinding
import app.constants.BackgroundModes

class PKCallActivity : BaseActivity() {

    private var binding: ActivityPkcallBinding? = null
    var pkCallFragment: PKCallFragment? = null

    override fun onBackPressedCompat() {
        if (pkCallFragment != null) {
            // The lambda given to the popup finishes the fragment with the manual background mode.
            // The popup may come back null, and then nothing is shown.
            val popupWindow = PopuWindowsHint.createTwoButtonPopup(
                this@PKCallActivity,
                "",
                resources.getString(R.string.threesome_verify_close__desc),
                resources.getString(R.string.ok),
                resources.getString(R.string.cancel),
                {
                    pkCallFragment?.finish(
                        BackgroundModes.manually, ItemTypes.getTypeOne(),
                    )
                },
            )
            popupWindow?.show(
                window.decorView,
                this@PKCallActivity,
                "PKCallActivity onBackPressedCompat",
            )
        } else {
            super.onBackPressedCompat()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPkcallBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        intent.extras.let {
            pkCallFragment = PKCallFragment.newInstance(it)
        }
        // The commit runs at once, so the fragment is attached when onCreate returns, and it does
        // not throw if state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(OtherR.id.container, pkCallFragment!!)
            .commitNowAllowingStateLoss()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (pkCallFragment != null) {
            pkCallFragment?.onWindowFocusChanged(hasFocus)
        }
    }
}
