/*
 * Reacts to one BusyPopGirlAdapter row's video events by switching which views show. Once the
 * video is prepared, the player replaces the background image. When playback completes or fails,
 * the background comes back. The connect view is hidden in every case.
 */
package com.example.other.play

import android.view.View
import com.example.config.view.RoundVideoView
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import player.PlayerManager

class BusyPopGirlVideoCallback(
    private val holder: BusyPopGirlAdapter.BusyGirlViewHolder,
    private val player: RoundVideoView
) : GSYSampleCallBack() {

    /**
     * Also marks this player's PlayerManager entry as playing, the same way the adapter does
     * before it starts playback.
     */
    override fun onPrepared(url: String?, vararg objects: Any) {
        super.onPrepared(url, *objects)
        holder.girl_background.visibility = View.GONE
        holder.connect.visibility = View.GONE
        player.setVisibility(View.VISIBLE)
        val orNull = PlayerManager.getManagers()[player.getKey()]
        orNull?.setPlaying(true)
    }

    override fun onAutoComplete(url: String?, vararg objects: Any) {
        super.onAutoComplete(url, *objects)
        player.setVisibility(View.GONE)
        holder.connect.visibility = View.GONE
        holder.girl_background.visibility = View.VISIBLE
    }

    override fun onPlayError(url: String?, vararg objects: Any) {
        super.onPlayError(url, *objects)
        holder.girl_background.visibility = View.VISIBLE
        player.setVisibility(View.GONE)
        holder.connect.visibility = View.GONE
    }
}
