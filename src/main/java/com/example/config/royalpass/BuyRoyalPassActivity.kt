package com.example.config.royalpass

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.example.config.base.BaseActivity

/** Hosts the royal pass store; the intent's extras are handed to [BuyRoyalPassFragment] as they are. */
class BuyRoyalPassActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        if (savedInstanceState == null) {
            val fragment = BuyRoyalPassFragment().apply { arguments = intent.extras ?: Bundle() }
            supportFragmentManager.beginTransaction().replace(container.id, fragment).commit()
        }
    }
}
