/*
 * Handles a game picked in the game-center bottom sheet. It first reports the icon click with the
 * current link source, then opens the game's link.
 */
package com.example.other.chat.list

import app.analytics.FeatureKeys
import app.analytics.LinkParams
import app.analytics.UserSession
import com.example.config.LinkClickUtils
import com.example.config.dialog.GameCenterBottomSheetDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.GameInfo

class GameItemClickListener : GameCenterBottomSheetDialog.OnGameCenterClickListener {

    override fun onGameSelected(gameInfo: GameInfo) {
        SensorLogReporter.logGameIconClick(gameInfo.type, LinkParams.getSource())
        // A null game type is sent as an empty string rather than skipping the call.
        LinkClickUtils.openLink(gameInfo.type ?: "", "false", UserSession.getUserId(), FeatureKeys.getMessage(), UserSession.getUserId())
    }
}
