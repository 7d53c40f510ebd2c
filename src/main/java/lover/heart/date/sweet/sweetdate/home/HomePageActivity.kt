package lover.heart.date.sweet.sweetdate.home

import android.os.Bundle
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.R

/**
 * The main screen. HomeActivity (and a push opened while the app runs) starts it with the launch
 * extras and data; it hosts HomeFragment, which holds the tab bar and its pages, and hands those
 * extras to it as its arguments (authorId, terminatePath, backStart, notification …).
 */
class HomePageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        // After a recreation the fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            val fragment = HomeFragment.newInstance(TAG)
            intent.extras?.let { fragment.arguments?.putAll(it) }
            supportFragmentManager.beginTransaction()
                .replace(R.id.home_page_container, fragment, TAG)
                .commitNow()
        }
    }

    companion object {
        private const val TAG = "HomePageActivity"
    }
}
