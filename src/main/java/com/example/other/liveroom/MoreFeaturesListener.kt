/*
 * Sends the action string picked in the live room's more-features sheet to the matching activity
 * call. A type string that matches no branch does nothing.
 */
package com.example.other.liveroom

import com.example.config.LinkClickUtils
import com.example.config.ChannelInfo
import com.example.other.dialog.LiveRoomMoreFeaturesBottomSheetDialog
import com.example.other.wealthlevel.WealthLevelRulesBottomSheetDialog
import app.constants.CallPathConfig
import app.constants.ConnectStateKeys
import app.constants.FragmentType
import app.constants.RoomActions

class MoreFeaturesListener(private val activity: LiveRoomActivity) :
    LiveRoomMoreFeaturesBottomSheetDialog.FeatureSelectListener {

    override fun onFeatureSelected(type: String) {
        when (type) {
            RoomActions.clearScreen -> {
                // The clear-screen layer is shown only when it exists and is hidden. A null
                // binding makes the comparison false, so nothing happens.
                if (activity.binding?.clearScreen?.isShowing == false) {
                    activity.binding?.clearScreen?.show()
                }
            }

            RoomActions.message -> {
                activity.showPrivateMsgList()

            }

            RoomActions.lianMai -> {
                // The status is set to connecting before mikeClick. Any tap that comes while the
                // status is not none is ignored, so a request cannot be repeated.
                if (activity.connectMikeStatus == ConnectStateKeys.none) {
                    activity.connectMikeStatus = ConnectStateKeys.connecting
                    activity.mikeClick()
                }
            }

            RoomActions.task -> {
                WealthLevelRulesBottomSheetDialog.create(FragmentType.wealthLevel).show(
                    activity.supportFragmentManager,
                    "WealthLevelRulesBottomSheetDialog"
                )
            }

            RoomActions.setting -> {
                // Picks the last host entry with the current user's id and hasHost true. If the
                // user is not in hostList, or enterLive is null, the settings panel is not opened.
                var joinUserInfo =
                    activity.enterLive?.hostList?.lastOrNull { it.udid == ChannelInfo.userId && it.hasHost == true }
                if (joinUserInfo != null) {
                    activity.partySetting(joinUserInfo)
                }

            }

            RoomActions.outfit -> {
                // Hands handleLink an empty link along with the live room call path.
                LinkClickUtils.handleLink("", CallPathConfig.liveRoomPath)
            }

        }
    }

}
