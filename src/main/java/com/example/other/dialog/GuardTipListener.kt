/*
 * Implements BuyGuardGirlPopup.LoveLevelClickListener with an empty body and adds no members.
 */
package com.example.other.dialog

import com.example.config.view.BuyGuardGirlPopup

class GuardTipListener : BuyGuardGirlPopup.LoveLevelClickListener {
}
