package com.example.other.outfit

import android.os.Bundle
import android.widget.FrameLayout
import com.example.config.base.BaseActivity
import com.example.other.R

/**
 * Full-screen preview of an outfit's animation: hosts PreviewOutfitAnimFragment with the
 * "ANIM_ID", "PREVIEW_TYPE" and "PREVIEW_IMAGE" extras of the item.
 */
class PreviewOutfitAnimActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        if (savedInstanceState == null) {
            val id = intent?.getIntExtra(PreviewOutfitAnimFragment.ANIM_ID, -1) ?: -1
            val type = intent?.getStringExtra(PreviewOutfitAnimFragment.PREVIEW_TYPE) ?: ""
            val image = intent?.getStringExtra(PreviewOutfitAnimFragment.PREVIEW_IMAGE) ?: ""
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PreviewOutfitAnimFragment.newInstance(id, type, image))
                .commitNow()
        }
    }
}
