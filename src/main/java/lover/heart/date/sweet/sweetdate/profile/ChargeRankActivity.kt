/*
 * Shows a girl rank fragment over a full-screen background image. onCreate inflates the binding,
 * sizes the status bar spacer, then calls initView. initView wires the back button, loads the
 * background bitmap asynchronously and adds the fragment for the Girl passed in the intent. Both
 * helpers need binding to be set first: every view access goes through the nullable binding and
 * does nothing while it is null.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.DisplayUtils
import com.example.config.ImageLoader2
import com.example.config.base.BaseActivity
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.other.rank.GirlRankTabFragment

import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.ActivityChargeRankBinding

class ChargeRankActivity :BaseActivity() {
    private var binding: ActivityChargeRankBinding? = null

    var girl: Girl? = null
    /**
     * Gives the spacer view full width and the device status bar height, so the content below
     * starts under the status bar.
     */
    fun initStatusBar() {
        val layoutParams = binding?.statusBar?.layoutParams
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = DisplayUtils.getStatusBarHeight()
        binding?.statusBar?.layoutParams = layoutParams
    }

    fun initView(){
        binding?.back?.singleClick {
            finish()
        }

        ImageLoader2
            .with(this)
            .asBitmap()
            .load(com.example.config.R.drawable.icon_rank_bg_new)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Glide calls this when the bitmap is ready, which may be after onCreate has
                    // returned.
                    binding?.background?.setImageBitmap(resource)
                }
            })

        val intent = intent
        val key = GirlRankTabFragment.girlKey
        // Gives null when the extra is absent, and that null is passed to the fragment factory as
        // is.
        girl = intent.getSerializableExtra(key) as Girl?
        if (supportFragmentManager.findFragmentById(R.id.content) == null) {
            supportFragmentManager.beginTransaction().add(R.id.content, GirlRankTabFragment.create(girl)).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChargeRankBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        initStatusBar()
        initView()
    }
}
