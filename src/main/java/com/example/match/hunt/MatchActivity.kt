package com.example.match.hunt

import android.os.Bundle
import com.example.config.base.BaseActivity

/** Screen of the match page, [MatchFragmentNew]. */
class MatchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, MatchFragmentNew())
                .commit()
        }
    }
}
