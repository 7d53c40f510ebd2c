/*
 * Keeps BuyEasyVipPopup.currentLevel in step with the VIP pager, mapping pages 0, 1 and 2 to
 * bronze, silver and golden.
 */
package com.example.config.view

import androidx.viewpager2.widget.ViewPager2
import app.constants.MedalLevels

/**
 * ViewPager页面变化回调
 * 用于监听VIP页面切换，更新当前等级
 */
class VipPageChangeCallback(
    private val vipPopup: BuyEasyVipPopup
) : ViewPager2.OnPageChangeCallback() {


    /**
     * 页面切换回调重写方法
     * @param position 新页面的位置索引 (0-2)
     *
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // Any other position leaves currentLevel unchanged.
        if (position == 0) {
            vipPopup.currentLevel = MedalLevels.bronze
        }

        if (position == 1) {
            vipPopup.currentLevel = MedalLevels.silver
        }

        if (position == 2) {
            vipPopup.currentLevel = MedalLevels.golden
        }


    }
}
