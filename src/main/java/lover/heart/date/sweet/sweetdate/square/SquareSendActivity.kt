package lover.heart.date.sweet.sweetdate.square

import android.os.Bundle
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.ActivitySquareDetailsBinding

/**
 * Hosts SquareSendFragment, where the user writes and posts a moment; the extras are handed to it
 * as its arguments.
 */
class SquareSendActivity : BaseActivity() {
    private var binding: ActivitySquareDetailsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySquareDetailsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // After a recreation the fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.square_fl, SquareSendFragment.newInstance(intent.extras))
                .commitNow()
        }
    }
}
