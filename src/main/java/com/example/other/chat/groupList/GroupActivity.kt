package com.example.other.chat.groupList

import android.os.Bundle
import com.example.config.DebugLogger
import com.example.config.base.BasePayActivity
import com.example.other.R
import com.example.other.databinding.ActivityGroupListBinding

/** Hosts GroupListFragment, the list of the user's fans group chats. */
class GroupActivity : BasePayActivity() {
    val TAG: String = GroupActivity::class.java.simpleName
    private var binding: ActivityGroupListBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLogger.info(TAG, "onCreate")
        binding = ActivityGroupListBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, GroupListFragment.newInstance())
                .commitNow()
        }
    }

    override fun isDarkStatusBarModel(): Boolean {
        return true
    }
}
