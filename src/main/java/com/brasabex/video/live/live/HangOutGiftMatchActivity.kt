package com.brasabex.video.live.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.example.config.base.BaseActivity
import com.example.config.model.VideoCallBean

/**
 * Entered from a blurred subscription Zego call's tip: the user goes on to a new match paid with
 * gifts. It opens the video chat screen (LiveActivity), which matches a new call, and closes
 * itself; the free gift bets, the girl of the call left, its call type and blur index are handed
 * on as extras.
 */
class HangOutGiftMatchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val live = Intent(this, LiveActivity::class.java)
        intent.extras?.let { live.putExtras(it) }
        startActivity(live)
        finish()
    }

    companion object {
        const val GIFT_FREE_BET = "giftFreeBet"
        const val GIRL_ID = "girlId"
        const val VIDEO_CALL_TYPE = "videoCallType"
        const val BLUR_INDEX = "blurIndex"

        @JvmStatic
        fun launch(context: Context, giftFreeBet: Int?, data: VideoCallBean?, videoCallType: String, blurIndex: Int) {
            context.startActivity(Intent(context, HangOutGiftMatchActivity::class.java).apply {
                giftFreeBet?.let { putExtra(GIFT_FREE_BET, it) }
                putExtra(GIRL_ID, data?.girlId)
                putExtra(VIDEO_CALL_TYPE, videoCallType)
                putExtra(BLUR_INDEX, blurIndex)
            })
        }
    }
}
