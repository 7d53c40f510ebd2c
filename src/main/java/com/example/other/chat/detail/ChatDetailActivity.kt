/*
 * Hosts one chat screen. onCreate prepares chat state through CommonConfig, inflates the layout,
 * and then either builds a ChatFragment from the intent extras or, after recreation, picks up the
 * fragment the fragment manager restored. Message fetches, message updates, back presses and focus
 * changes are passed on to that fragment, with base behaviour used when there is none. The
 * companion gives callers the extra keys for the launching intent, and a COIN_OUT_POP bus handler
 * shows a coin pop-up.
 */
package com.example.other.chat.detail

import android.os.Bundle
import app.constants.ActivityEntryKeys
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.base.BasePayActivity
import com.example.config.model.HistoryListModel
import com.example.other.R
import com.example.other.databinding.ChatDetailActivityBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

class ChatDetailActivity : BasePayActivity() {
    val TAG: String = ChatDetailActivity::class.java.simpleName

    private var binding: ChatDetailActivityBinding? = null
    /**
     * Stays null when ChatFragment.newInstance returns null or no ChatFragment sits in the
     * container, and every forwarding method then does nothing.
     */
    var chatFragment: ChatFragment? = null

    companion object {
        private const val ARG_AUTHOR_ID = "param1"
        private const val ARG_NICKNAME = "param2"
        private const val ARG_AVATAR = "param3"
        private const val ARG_FROM = "from"
        private const val ARG_GIRL = "data"
        private const val ARG_AGE = "age"
        private const val ARG_LOCALE = "locale"
        private const val ARG_DESC = "desc"
        private const val ARG_CHAT_ID = "param10"
        private const val ARG_AUTHOR_TYPE = "type"
        private const val ARG_GENDER = "gender"
        private const val ARG_UDID = "udid"

        private const val ARG_VACCOUNT_PARAM = "vaccount"

        private const val HELLO = "like"
        private const val WHATSAPP = "unLockWhatsappNum"
        private const val SYSMSG = "SYSMSG"
        private const val CHAT_SOURCE = "chatSource"

        fun getAuthorIdKey(): String = ARG_AUTHOR_ID

        fun getNicknameKey(): String = ARG_NICKNAME

        fun getAvatarKey(): String = ARG_AVATAR

        fun getFromKey(): String = ARG_FROM

        fun getDataKey(): String = ARG_GIRL

        fun getAgeKey(): String = ARG_AGE

        fun getLocaleKey(): String = ARG_LOCALE

        fun getDescKey(): String = ARG_DESC

        fun getChatIdKey(): String = ARG_CHAT_ID

        fun getAuthorTypeKey(): String = ARG_AUTHOR_TYPE

        fun getGenderKey(): String = ARG_GENDER

        fun getUdidKey(): String = ARG_UDID

        /**
         * getIsOfficialKey returns this same string, so both flags share one Bundle entry and the
         * value written last wins.
         */
        fun getVaccountKey(): String = ARG_VACCOUNT_PARAM

        /** An official account's chat opens as a V-account chat. */
        fun getIsOfficialKey(): String = ARG_VACCOUNT_PARAM

        /** Where the chat was opened from, as a number. */
        fun getChatSourceKey(): String = CHAT_SOURCE

        fun getLikeKey(): String = HELLO

        fun getSysmsgKey(): String = SYSMSG
    }

    override fun isDarkStatusBarModel(): Boolean {
        return true
    }

    override fun fetchMsg(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) {
        chatFragment?.fetchMsg(anotherId, chatId, hideMsgWindow)
    }

    /**
     * ChatFragment.onBackPressed returning true means it handled the press; only false or a
     * missing fragment falls through to the base back handling.
     */
    override fun onBackPressedCompat() {
        if (chatFragment != null) {
            if (!chatFragment!!.onBackPressed()) {
                super.onBackPressedCompat()
            }
        } else {
            super.onBackPressedCompat()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonConfig.getInstance().prepareChatPage()
        CommonConfig.getInstance().refreshChatPage()
        AppLogger.info(TAG, "onCreate")
        binding = ChatDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // A null state means a fresh launch; on recreation the fragment manager has already
        // re-added the fragment, and building another here would stack a second one in the
        // container.
        if (savedInstanceState == null) {
            val fragment = ChatFragment.newInstance(intent.extras, ActivityEntryKeys.getAloneActivity())
            chatFragment = fragment
            if (fragment != null) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitNow()
            }
        } else {
            // The safe cast gives null if the container is empty or holds another fragment type.
            chatFragment = supportFragmentManager.findFragmentById(R.id.container) as? ChatFragment
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (chatFragment != null) {
            chatFragment!!.onWindowFocusChanged(hasFocus)
        }
    }

    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinishPop(action: String) {
        // The action string is ignored; the pop-up opens only while this screen is in front.
        if (isFront) {
            openCoinFinishPop2()
        }
    }

    override fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) {
        chatFragment?.updateMsgView(anotherId, chatId, data)
    }
}
