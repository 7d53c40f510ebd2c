package lover.heart.date.sweet.sweetdate.square.my

import android.os.Bundle
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.ActivitySquareDetailsBinding

/**
 * Hosts MySquareFragment, the moments of one user (the signed-in user's own, or another's), named
 * by the DEVICEID, USERUDID and TYPE extras; missing extras are empty.
 */
class MySquareActivity : BaseActivity() {
    private var binding: ActivitySquareDetailsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySquareDetailsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        if (savedInstanceState == null) {
            val fragment = MySquareFragment.newInstance(
                intent.getStringExtra(MySquareFragment.DEVICEID) ?: "",
                intent.getStringExtra(MySquareFragment.USERUDID) ?: "",
                intent.getStringExtra(MySquareFragment.TYPE) ?: ""
            )
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.square_fl, fragment)
                .commitNow()
        }
    }
}
