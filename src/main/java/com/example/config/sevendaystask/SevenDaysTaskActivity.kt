/*
 * Shows the seven-day task screen: the user's coin balance, a background image, and a
 * SevenDaysTaskFragment created with newInstance(true) inside R.id.content. onCreate inflates the
 * view binding before calling initStatusBar and initView, because both reach every view through
 * that binding. The balance is read from the account manager when the screen is built. It is read
 * again only when an "UPDATE_TASK" event reaches updateCoin on the main thread. Tapping the coin
 * area records the current and source page names on the reporter, then opens AddActivity.
 */
package com.example.config.sevendaystask

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.CommonConfig
import com.example.config.DisplayUtils
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.singleClick
import com.example.config.base.BaseActivity
import com.example.config.coin.AddActivity
import com.example.config.databinding.ActivitySevenDaysTsakBinding
import com.example.config.log.umeng.log.SensorLogReporter
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import app.analytics.UserSession

class SevenDaysTaskActivity : BaseActivity() {
    private var binding: ActivitySevenDaysTsakBinding? = null
    private fun initStatusBar() {
        // Sizes the placeholder view to the system status bar height, so the content below it
        // starts under the bar.
        val params = binding?.statusBar?.layoutParams
        params?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = DisplayUtils.statusBarHeight()
        }
        // Reassigning the changed params makes the view request a new layout at the new size.
        binding?.statusBar?.layoutParams = params
    }

    private fun initView() {
        binding?.back?.singleClick {
            finish()
        }
        binding?.coinsTv?.text = "${CommonConfig.AccountManager.getInstance().coins}"
        supportFragmentManager.beginTransaction().add(R.id.content, SevenDaysTaskFragment.newInstance(true))
            .commit()
        // The image is decoded as a bitmap and set on taskBg through a custom target.
        ImageLoader2.with(this).asBitmap().load(R.drawable.seven_days_task_bg).into(object :
            SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                binding?.taskBg?.setImageBitmap(resource)
            }
        })

        binding?.coinsCl?.singleClick {
            // Both page names are stored on the reporter before AddActivity starts.
            SensorLogReporter.setSecondPageName(UserSession.getCurrentPageName())
            SensorLogReporter.setFirstPageName(UserSession.getSourcePageName())
            startActivity(Intent(this, AddActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySevenDaysTsakBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        initStatusBar()
        initView()
    }

    @Subscribe(
        tags = [Tag("UPDATE_TASK")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * The event payload is not used; the balance is always reread from the account manager.
     */
    fun updateCoin(data: String) {
        binding?.coinsTv?.text = "${CommonConfig.AccountManager.getInstance().coins}"
    }
}
