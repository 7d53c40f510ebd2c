/*
 * Hosts a rank tab fragment in one container. On first creation it reads a gift-wall flag and a
 * target type from the launching intent, and passes them with the alone key to the fragment
 * factory.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.os.Bundle

import com.example.config.base.BaseActivity
import app.constants.HomeAloneKeys
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.profile.ui.rank.HomeRankTabFragment

class AloneRankActivity: BaseActivity() {
    var homeRankTabFragment: HomeRankTabFragment?=null
    var isGiftWall:Boolean=false
    var toType:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.other.R.layout.alone_rank_activity)
        // Runs only on first creation. After recreation the fragment manager restores the
        // fragment, so homeRankTabFragment, isGiftWall and toType keep their defaults of null,
        // false and null.
        if (savedInstanceState == null) {
            // A missing intent or a missing extra both give false.
            isGiftWall = intent?.getBooleanExtra(HomeRankTabFragment.IS_GIFT_WALL,false)?:false
            toType = intent?.getStringExtra(HomeRankTabFragment.TO_TYPE)
            homeRankTabFragment = HomeRankTabFragment.newInstance(HomeAloneKeys.alone,isGiftWall,toType)
            homeRankTabFragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, it)
                    .commitNow()
            }
        }
    }
}
