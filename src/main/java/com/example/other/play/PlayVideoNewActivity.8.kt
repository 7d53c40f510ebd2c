package com.example.other.play

import android.graphics.Color
import android.view.View
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.setDebouncedClickListener
import com.example.config.view.CircleTextProgressbar
import com.example.other.databinding.ActivityPlayNewBinding
import keyboard.KeyboardHeightListener

/**
 * 视频播放页面
 */
class PlayVideoNewActivity : BasePayActivity(), ChatView, KeyboardHeightListener {

    var binding: ActivityPlayNewBinding? = null // 布局文件

    /**
     * Every view goes through the nullable binding, so calling this before binding is set changes
     * no views.
     */
    private fun initTimeRemainProgressBar() {
        binding?.pbTimeRemain?.setProgressColor(Color.parseColor("#FF3774"))
        // An alpha byte of 00 makes the outline transparent even though its width is set below.
        binding?.pbTimeRemain?.setOutLineColor(Color.parseColor("#00ffffff"))
        binding?.pbTimeRemain?.setOutLineWidth(DensityUtils.dpToPx(1f))
        binding?.pbTimeRemain?.setProgressLineWidth(DensityUtils.dpToPx(2f))
        binding?.pbTimeRemain?.setStartLocation(270f)
        binding?.pbTimeRemain?.setThumb(R.drawable.current_progress, DensityUtils.dpToPx(28f), DensityUtils.dpToPx(25f))
        val currentSku = ViewUtils.currentSku()
        if (currentSku != null) {
            binding?.tvTimeRemainPrice?.text = "$" + currentSku.price
            // Only the part before the first space is kept. For example, the title "100 Coins"
            // shows as "100".
            val endIndex = currentSku.title.indexOf(" ")
            // Titles without a space are shown whole
            val titleSubStr = if (endIndex >= 0) currentSku.title.substring(0, endIndex) else currentSku.title
            binding?.tvTimeRemainCoins?.text = titleSubStr
        }
        binding?.pbTimeRemain?.start(0, object : CircleTextProgressbar.CountdownListener {
            override fun onCountdown(totalTime: Int, countdownTime: Long, currentValue: String) {
                when (currentValue) {
                    "10" -> {

                    }
                    "0" -> {
                        // The countdown text is compared as a string, so the panel is hidden only
                        // when the text reads exactly "0".
                        binding?.timeRemainCountDownCl?.visibility = View.GONE
                    }
                }
            }
        })
        binding?.timeRemainCountDownCl?.setDebouncedClickListener {
            this.openChat("coinsPerVideoCall", 1, true, false, false)
        }
    }

}
