/*
 * Hosts an AllBackPackFragment in back_pack_fl, built from two string extras of the launching
 * intent.
 */
package lover.heart.date.sweet.sweetdate.backpack

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.ActivityAllBackPackBinding

@StabilityInferred(parameters = 0)
class AllBackPackActivity : BaseActivity() {
    private var binding: ActivityAllBackPackBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflatedBinding = ActivityAllBackPackBinding.inflate(layoutInflater)
        binding = inflatedBinding

        setContentView(inflatedBinding?.root)

        // A missing extra becomes an empty string, so the fragment always gets non-null arguments.
        val activityType = intent.getStringExtra("ACTIVITYTYPE") ?: ""
        val fragmentType = intent.getStringExtra("FRAGMENTTYPE") ?: ""

        // commitNow attaches the fragment synchronously before onCreate continues; replace drops
        // any fragment already in the container, such as one restored after recreation.
        supportFragmentManager.beginTransaction().replace(R.id.back_pack_fl, AllBackPackFragment.newInstance(activityType, fragmentType)).commitNow()
        StatusBarHelper.setup(this)
    }
}
