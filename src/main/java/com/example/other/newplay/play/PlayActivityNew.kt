package com.example.other.newplay.play

import android.os.Bundle
import android.widget.FrameLayout
import com.example.config.base.BasePayActivity
import com.example.other.R

/**
 * Full-screen player of an author's videos and pictures: hosts PlayFragmentNew, which gets this
 * activity's extras (the list, the start position, the lock state and the free count) as its
 * arguments.
 */
class PlayActivityNew : BasePayActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.container }
        setContentView(container)
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PlayFragmentNew.newInstance(intent.extras))
                .commitNow()
        }
    }
}
