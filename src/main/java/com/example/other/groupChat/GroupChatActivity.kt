package com.example.other.groupChat

import android.os.Bundle
import com.example.config.DebugLogger
import com.example.config.base.BasePayActivity
import com.example.other.R
import com.example.other.databinding.ChatDetailActivityBinding

/**
 * Hosts GroupChatFragment; the intent's extras (GroupChatFragment's ARG_* keys) become its
 * arguments.
 */
class GroupChatActivity : BasePayActivity() {
    val TAG: String = GroupChatActivity::class.java.simpleName
    private var binding: ChatDetailActivityBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLogger.info(TAG, "onCreate")
        binding = ChatDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, GroupChatFragment.newInstance(intent.extras))
                .commitNow()
        }
    }

    override fun isDarkStatusBarModel(): Boolean {
        return true
    }
}
