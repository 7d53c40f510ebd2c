/*
 * Shows a looping "searching" animation in a caller-supplied container. show() inflates the
 * layout, caches the AnimView and tip view, and asks AnimFileManager to prepare the mp4 in the
 * external directory. Once the preparation callback runs, setupAnimView configures the player and
 * startLoading plays the file on a new thread, but only if the file exists. The tip setters and
 * stopAnimation act on the cached views.
 */
package com.brasabex.video.live

import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.qgame.animplayer.AnimConfig
import data.callback.VideoEventListener
import com.example.config.AnimFileManager
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.util.ScaleType
import java.io.File

class MatchSearchingView(
    view: ViewGroup,
    context: Context
) {
    private var container: ViewGroup? = view
    private var context: Context? = context
    private var animView: AnimView? = null
    private var tipView: TextView? = null

    /**
     * This name is both what prepareFiles is asked for and the file later read from dir, so the
     * two uses stay in step.
     */
    private val fileName: String = "match_searching.mp4"
    private val dir: String by lazy { resolveExternalDir(context) }

    companion object {
        private fun resolveExternalDir(context: Context): String {
            return context.getExternalFilesDir(null)?.absolutePath
                ?: Environment.getExternalStorageDirectory().path
        }
        /**
         * Takes the instance as a parameter so the companion can reach its private fields. If the
         * file is missing, nothing plays and nothing reports it.
         */
        private fun loadAnimationFile(view: MatchSearchingView) {
            val file = File("${view.dir}/${view.fileName}")
            if (file.exists()) {
                view.animView?.startPlay(file)
            }
        }

        private fun onResourcesReady(view: MatchSearchingView) {
            view.setupAnimView()
        }
    }

    /**
     * Every playback event, including failures, is ignored.
     */
    private class AnimListener : VideoEventListener {
        override fun onVideoStart() { /* no-op */ }
        override fun onVideoRender(frameIndex: Int, info: AnimConfig?) { /* no-op */ }
        override fun onVideoComplete() { /* no-op */ }
        override fun onVideoDestroy() { /* no-op */ }
        override fun onFailed(code: Int, error: String?) { /* no-op */ }
    }

    private fun setupAnimView() {
        // A loop count of Int.MAX_VALUE makes the animation repeat for practical purposes without
        // end.
        animView?.setLoop(Int.MAX_VALUE)
        animView?.enableVersion1(true)
        animView?.setScaleType(ScaleType.FIT_XY)
        animView?.setAnimListener(AnimListener())
        // Playback begins only after the loop, scale and listener settings are applied.
        startLoading()
    }

    private fun playAnimation(path: String?) {
        // A null or empty path returns early, so no file is prepared and no animation plays.
        if (path.isNullOrEmpty()) return
        val pathArray = arrayOf(path)
        context?.let { ctx ->
            AnimFileManager.prepareFiles(ctx, dir, pathArray) {
                onResourcesReady(this@MatchSearchingView)
            }
        }
    }

    fun show() {
        context?.let {
            val view = LayoutInflater.from(it).inflate(R.layout.layout_match_searching, null)
            animView = view.findViewById<AnimView>(R.id.searching_anim_view)
            tipView = view.findViewById<TextView>(R.id.left_tip_tv)
            // animView is already assigned here, so the ready callback has a view to configure,
            // even though the layout is attached afterwards.
            playAnimation(fileName)

            container?.apply {
                removeAllViews()
                addView(view)
            }
        }
    }

    fun setTipText(text: String) {
        tipView?.text = text
    }

    fun setTipVisibility(visibility: Int) {
        tipView?.visibility = visibility
    }

    fun startLoading() {
        // Each call starts a new thread for the existence check and startPlay.
        Thread { loadAnimationFile(this@MatchSearchingView) }.start()
    }

    fun stopAnimation() {
        animView?.stopPlay()
    }
}
