/*
 * Hosts the edit-profile fragment and sends the back action to it. On API 28 and up it sets a
 * display cutout mode on the window before inflating the layout. The fragment reference is either
 * created fresh or found again after recreation, so onBackPressedCompat can reach it in both
 * cases.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.example.config.base.BaseActivity
import com.example.config.WindowCutoutHelper

import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.EditProfileActivityBinding
import lover.heart.date.sweet.sweetdate.profile.ui.editprofile.EditProfileFragment

class EditProfileActivity : BaseActivity() {
    private var binding: EditProfileActivityBinding? = null

    var fragment: EditProfileFragment? = null

    /**
     * While a fragment is held, back goes only to backupPress, and super is not called. Default
     * back handling runs only when there is no fragment.
     */
    override fun onBackPressedCompat() {
        if (fragment == null) {
            super.onBackPressedCompat()
        } else {
            fragment?.backupPress()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes: WindowManager.LayoutParams = window.attributes
            WindowCutoutHelper.setCutoutMode(
                attributes,
                1
            )
            window.attributes = attributes
        }

        binding = EditProfileActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        if (savedInstanceState == null) {
            fragment = EditProfileFragment.create()
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment!!)
                .commitNow()
        } else {
            // The safe cast yields null if the container holds another fragment or none, and that
            // null falls back to default back handling.
            fragment = supportFragmentManager.findFragmentById(R.id.container) as? EditProfileFragment
        }
    }
}
