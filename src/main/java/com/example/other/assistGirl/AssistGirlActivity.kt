package com.example.other.assistGirl

import android.os.Bundle
import android.widget.FrameLayout
import com.example.config.base.BaseActivity
import com.example.other.R

/**
 * The girls the user can assist (a wealth-level privilege): hosts AssistGirlFragment.
 */
class AssistGirlActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, AssistGirlFragment.newInstance())
                .commitNow()
        }
    }
}
