package lover.heart.date.sweet.sweetdate.message

import android.os.Bundle
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.ActivitySquareDetailsBinding

/**
 * Hosts FollowGirlTabFragment, the tabs of the girls the user follows and of the loved-girl
 * ranking, opened on the follow tab.
 */
class FollowGirlTabActivity : BaseActivity() {
    private var binding: ActivitySquareDetailsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySquareDetailsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.square_fl, FollowGirlTabFragment.newInstance(true))
                .commitNow()
        }
    }
}
