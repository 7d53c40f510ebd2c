package com.example.other.outfit

import android.os.Bundle
import android.widget.FrameLayout
import com.example.config.base.BaseActivity
import com.example.other.R

/**
 * The user's own outfits: hosts MyOutfitFragment, opened on the tab given by the "ARG_TYPE" extra
 * (a CoupleItemKeys value; none opens the first tab).
 */
class MyOutfitActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        if (savedInstanceState == null) {
            val type = intent?.getStringExtra(MyOutfitFragment.ARG_TYPE) ?: ""
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, MyOutfitFragment.newInstance(type))
                .commitNow()
        }
    }
}
