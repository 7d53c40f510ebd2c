/*
 * Shows a close-rank page fragment in the chat detail layout's container. The launch intent's
 * extras pass to the fragment factory as they are, and the base class is told to use a dark status
 * bar style.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.os.Bundle

import com.example.config.base.BasePayActivity
import com.example.config.DebugLogger
import com.example.other.R
import com.example.other.databinding.ChatDetailActivityBinding

import lover.heart.date.sweet.sweetdate.profile.ui.rank.CloseRankPageFragment

class CloseGirlActivity : BasePayActivity() {
    val TAG: String = CloseGirlActivity::class.java.getSimpleName()



    var closeRankPageFragment: CloseRankPageFragment? = null
    private var binding : ChatDetailActivityBinding ? = null


    override fun isDarkStatusBarModel(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DebugLogger.info(TAG, "onCreate")
        binding = ChatDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // The fragment is built only on first creation. After recreation the restored fragment is
        // kept, and closeRankPageFragment stays null.
        if (savedInstanceState == null) {
            closeRankPageFragment = CloseRankPageFragment.newInstance(getIntent().extras)
            closeRankPageFragment?.let {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, it)
                    .commitNow()
            }
        }
    }

    companion object {
    }

}
