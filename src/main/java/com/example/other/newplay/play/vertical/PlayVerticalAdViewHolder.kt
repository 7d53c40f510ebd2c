package com.example.other.newplay.play.vertical

import android.view.View

/**
 * The promoted page of PlayVerticalAdapter (item_landing_ad); it shows a girl the same way as a
 * normal page.
 */
class PlayVerticalAdViewHolder(view: View) : PlayVerticalViewHolder(view)
