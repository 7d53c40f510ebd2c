/*
 * Hosts a StrangerChatListFragment in the chat detail layout and returns true from
 * isDarkStatusBarModel. The fragment is created only on a fresh start. After recreation the
 * fragment manager restores it, and strangerChatListFragment stays null.
 */
package com.example.other.chat.list

import android.os.Bundle
import com.example.config.base.BasePayActivity
import com.example.config.DebugLogger
import com.example.other.R
import com.example.other.databinding.ChatDetailActivityBinding
import app.constants.HomeRoomKeys

class StrangerChatListActivity: BasePayActivity() {

    val TAG = StrangerChatListActivity::class.java.simpleName

    private var binding: ChatDetailActivityBinding? = null
    var strangerChatListFragment: StrangerChatListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLogger.info(TAG, "onCreate")
        binding =  ChatDetailActivityBinding.inflate(layoutInflater);
        setContentView(binding?.root)
        if (savedInstanceState == null) {
            val source = HomeRoomKeys.getHome();
            // A missing TITLE extra gives an empty streamer name.
            val streamerName = intent.extras?.getString("TITLE")?: ""
            strangerChatListFragment = StrangerChatListFragment.newInstance(1,source,streamerName);
            strangerChatListFragment?.let {
                // commitNow attaches the fragment before onCreate returns.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, it)
                    .commitNow()
            }
        }
    }

    override fun isDarkStatusBarModel(): Boolean {
        return true
    }
}
