/*
 * Declares a class implementing BuyGuardGirlPopup.LoveLevelClickListener, with no body.
 */
package com.example.other

import com.example.config.view.BuyGuardGirlPopup

class ChatImageCallback : BuyGuardGirlPopup.LoveLevelClickListener
