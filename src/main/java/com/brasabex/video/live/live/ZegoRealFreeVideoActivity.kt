package com.brasabex.video.live.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.example.config.base.BaseActivity

/**
 * Entered from a blurred free Zego call's tip: the user goes on to a real free video chat. It
 * opens the video chat screen (LiveActivity), which matches a new call, and closes itself; the
 * call type and blur index it was started with are handed on as extras.
 */
class ZegoRealFreeVideoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val live = Intent(this, LiveActivity::class.java)
        intent.extras?.let { live.putExtras(it) }
        startActivity(live)
        finish()
    }

    companion object {
        const val VIDEO_CALL_TYPE = "videoCallType"
        const val BLUR_INDEX = "blurIndex"

        @JvmStatic
        fun launch(context: Context, videoCallType: String, blurIndex: Int) {
            context.startActivity(Intent(context, ZegoRealFreeVideoActivity::class.java).apply {
                putExtra(VIDEO_CALL_TYPE, videoCallType)
                putExtra(BLUR_INDEX, blurIndex)
            })
        }
    }
}
