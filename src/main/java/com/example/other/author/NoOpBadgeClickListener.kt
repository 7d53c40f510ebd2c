/*
 * Badge click listener for MedalAdapter that ignores every clicked badge.
 */
package com.example.other.author

import com.example.config.model.BadgeBean

class NoOpBadgeClickListener : MedalAdapter.BadgeClickListener {
    override fun onBadgeClick(item: BadgeBean) {

    }
}
