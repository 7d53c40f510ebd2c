/*
 * Puts a new profile fragment in its container on first creation only, and relies on the fragment
 * manager to restore it after that. It overrides activity results only to log the result code and
 * data intent after the default handling.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.content.Intent
import android.os.Bundle

import com.example.config.base.BaseActivity
import com.example.config.DebugLogger

import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.ProfileActivityBinding
import lover.heart.date.sweet.sweetdate.profile.ui.profile.ProfileFragment

class ProfileActivity : BaseActivity() {
    private var binding: ProfileActivityBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProfileActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ProfileFragment.newInstance())
                .commitNow()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // String templating prints a null data intent as the text null.
        DebugLogger.debug("wocao","result $resultCode$data")
    }
}
