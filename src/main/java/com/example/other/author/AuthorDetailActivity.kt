/*
 * Hosts one author screen in R.id.container, chosen from the intent extras on first creation:
 * UserFragment when the author type extra is "real", AuthorFragment when the open-moments flag is
 * set, otherwise NewAuthorFragment. Only NewAuthorFragment is kept in a field, and it alone
 * receives window-focus changes. An RxBus subscription on COIN_OUT_POP shows the coin-finish
 * popup.
 */
package com.example.other.author

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import com.example.config.CommonConfig
import com.example.config.WindowCutoutHelper
import com.example.config.base.BasePayActivity
import com.example.other.R
import com.example.other.databinding.ChatDetailActivityBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

class AuthorDetailActivity : BasePayActivity() {
    /**
     * Set on a fresh start; after recreation it points to the restored fragment.
     */
    private var newAuthorFragment: NewAuthorFragment? = null
    private var binding: ChatDetailActivityBinding? = null

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        newAuthorFragment?.onWindowFocusChanged(hasFocus)
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("COIN_OUT_POP")]
    )
    /**
     * The event's action string is not used, and nothing is shown unless isFront is true.
     */
    fun openCoinFinishPop(action: String) {
        if (isFront) {
            openCoinFinishPop()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonConfig.getInstance().onAuthorDetailCreate()
        CommonConfig.getInstance().afterAuthorDetailCreate()
        // The short-edges cutout mode exists from API 28. The attributes are copied, changed and
        // assigned back so that the window applies them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            WindowCutoutHelper.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            window.attributes = lp
        }
        binding = ChatDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        val extras = intent.extras
        // After recreation the fragment manager has already restored the fragment, so no new one
        // is added here.
        if (savedInstanceState == null) {
            val type = extras?.getString(AuthorFragment.getAuthorTypeKey())
            val openMoments = extras?.getBoolean(AuthorFragment.openMomentsKey, false)
            // type "real" is checked first and wins over the open-moments flag. A missing extras
            // bundle leaves openMoments null, which counts as false.
            if (type == "real") {
                supportFragmentManager.beginTransaction().replace(
                    R.id.container, UserFragment.newInstance(extras)
                ).commitNow()
            } else if (openMoments == true) {
                supportFragmentManager.beginTransaction().replace(
                    R.id.container, AuthorFragment.newInstance(extras)
                ).commitNow()
            } else {
                newAuthorFragment = NewAuthorFragment.newInstance(extras)
                supportFragmentManager.beginTransaction().replace(
                    R.id.container, newAuthorFragment!!
                ).commitNow()
            }
        } else {
            // as? yields null when the restored fragment is a UserFragment or AuthorFragment.
            newAuthorFragment = supportFragmentManager.findFragmentById(R.id.container) as? NewAuthorFragment
        }
    }

    override fun onBackPressedCompat() {
        ActivityCompat.finishAfterTransition(this)
    }
}
