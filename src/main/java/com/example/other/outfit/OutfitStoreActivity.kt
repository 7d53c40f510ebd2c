package com.example.other.outfit

import android.os.Bundle
import android.widget.FrameLayout
import com.example.config.base.BaseActivity
import com.example.other.R

/**
 * The outfit store: hosts OutfitStoreFragment, opened on the tab given by the "ARG_TAB_TYPE" extra
 * (a CoupleItemKeys value; none opens the first tab).
 */
class OutfitStoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        if (savedInstanceState == null) {
            val tabType = intent?.getStringExtra(OutfitStoreFragment.ARG_TAB_TYPE) ?: ""
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, OutfitStoreFragment.newInstance(tabType))
                .commitNow()
        }
    }
}
