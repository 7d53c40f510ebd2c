/*
 * Both sharing-popup callbacks do nothing, for callers that need a listener which ignores every
 * action.
 */
package com.example.coin.ui.add

import com.example.config.ShareHelper

// 默认空实现
internal class NoOpAddFragmentListener : ShareHelper.SharingPopupListener {
    override fun onPrimaryAction() {}
    override fun onSecondaryAction() {}
}
