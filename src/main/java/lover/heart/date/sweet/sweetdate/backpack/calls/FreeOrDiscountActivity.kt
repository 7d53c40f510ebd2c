/*
 * Hosts one FreeOrDiscountFragment: onCreate inflates the backpack layout, passes three intent
 * extras to the fragment's newInstance and places it in back_pack_fl.
 */
package lover.heart.date.sweet.sweetdate.backpack.calls

import android.os.Bundle
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.ActivityAllBackPackBinding

class FreeOrDiscountActivity : BaseActivity() {
    private  var binding: ActivityAllBackPackBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllBackPackBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // Missing extras fall back to an empty string or -1, so the fragment never receives null
        // arguments.
        val params_type = intent.getStringExtra("PARAMS_TYPE")?:""
        val params_id = intent.getIntExtra("PARAMS_ID",-1)
        val previous_page = intent.getStringExtra("PREVIOUS_PAGE")?:""
        val fragment = FreeOrDiscountFragment.newInstance(params_type, params_id, previous_page)
        // commitNow runs the replace at once, so the fragment is attached before onCreate returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.back_pack_fl, fragment)
            .commitNow()
        StatusBarHelper.setStatusBar(this)
    }
}
