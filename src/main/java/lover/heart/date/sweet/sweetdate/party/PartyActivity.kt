/*
 * Shows the multi-host live recommendation list in its own screen. On creation it inflates the
 * layout, puts a RecommendMultLiveFragment into the container view and closes when the back view
 * is tapped.
 */
package lover.heart.date.sweet.sweetdate.party

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.example.config.base.BaseActivity
import com.example.config.singleClick
import com.example.other.R
import lover.heart.date.sweet.sweetdate.databinding.ActivityPartyBinding

@StabilityInferred(parameters = 0)
class PartyActivity : BaseActivity() {
    private var binding: ActivityPartyBinding? = null
    override fun isDarkStatusBarModel(): Boolean = true
    var recommendMultLiveFragment: RecommendMultLiveFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPartyBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        recommendMultLiveFragment = RecommendMultLiveFragment.newInstance(true)
        if(recommendMultLiveFragment!=null){
            // commitNow applies the replace before onCreate returns, and it must follow
            // setContentView so the container view already exists.
            supportFragmentManager.beginTransaction().replace(R.id.container, recommendMultLiveFragment!!).commitNow()
        }

        binding?.back?.singleClick {
            finish()
        }
    }
}
