package com.example.other.chat.detail

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.constants.ActivityEntryKeys
import com.example.config.KeyboardHelper
import com.example.config.base.BasePayActivity
import com.example.other.R
import com.example.other.databinding.ActivityChatViewPagerPlayerBinding

/**
 * A chat (ChatFragment, from the intent's extras) with the input bar and the media panel owned by
 * the host, so the panel can sit below the pager of the author's media. The fragment reports
 * through updateKeyboardAndMediaVisibility whether the keyboard or a panel is up.
 */
class ChatViewPagerPlayerActivity : BasePayActivity() {
    private var binding: ActivityChatViewPagerPlayerBinding? = null
    lateinit var editMsg: EditText

    /** The panel below the input; NONE while the input is closed. */
    var keyboardType: KeyboardManager.KeyboardType? = KeyboardManager.KeyboardType.NONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewBinding = ActivityChatViewPagerPlayerBinding.inflate(layoutInflater)
        binding = viewBinding
        setContentView(viewBinding.root)
        editMsg = viewBinding.editMsg
        if (savedInstanceState == null) {
            ChatFragment.newInstance(intent.extras, ActivityEntryKeys.getAloneActivity())?.let {
                supportFragmentManager.beginTransaction().replace(R.id.container, it).commitNow()
            }
        }
    }

    /**
     * Shows the media panel at [height] pixels while the input is open; closing ([show] false)
     * hides both the keyboard and the panel.
     */
    fun updateKeyboardAndMediaVisibility(show: Boolean, height: Int) {
        val panel = binding?.mediaPanel ?: return
        if (show) {
            panel.layoutParams = panel.layoutParams.apply { this.height = height }
            panel.visibility = View.VISIBLE
        } else {
            keyboardType = KeyboardManager.KeyboardType.NONE
            panel.visibility = View.GONE
            KeyboardHelper.hideKeyboard(this)
        }
    }

    override fun isDarkStatusBarModel(): Boolean {
        return true
    }
}

/** Opens the soft keyboard on this input; it should have the focus. */
fun EditText.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
