/*
 * Declares an internal listener for BuyGuardGirlPopup that adds no members.
 */
package com.example.other.groupChat

import com.example.config.view.BuyGuardGirlPopup

internal class GroupChatFragmentCallback :
    BuyGuardGirlPopup.LoveLevelClickListener {
}
