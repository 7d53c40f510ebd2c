/*
 * Opens a game picked in the game center bottom sheet by calling LinkClickUtils.openGame with the
 * game's type (empty when null), the literal "false", the current user id twice and the profile
 * feature key.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.profile

import com.example.config.LinkClickUtils
import com.example.config.dialog.GameCenterBottomSheetDialog
import com.example.config.model.GameInfo
import app.analytics.FeatureKeys
import app.analytics.UserSession

/**
 * 游戏中心链接点击监听
 */
class GameCenterLinkClickListener : GameCenterBottomSheetDialog.OnGameCenterClickListener {

    override fun onGameSelected(gameInfo: GameInfo) {
        LinkClickUtils.openGame(
            gameInfo.type ?: "",
            "false",
            UserSession.getUserId(),
            FeatureKeys.getProfile(),
            UserSession.getUserId()
        )
    }
}
