/*
 * Feeds the VIP popup's three-page ViewPager2 with fragments the popup holds, fetched by position
 * from getFragment.
 */
package com.example.config.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * VIP弹窗的ViewPager适配器，Fragment实例由弹窗提供
 */
class VipPagerAdapter(
    private val vipPopup: BuyEasyVipPopup,
    activity: FragmentActivity
) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 3 // 固定3页VIP页面
    override fun createFragment(position: Int): Fragment {
        val fragment= vipPopup.getFragment(position)
        // Throws if getFragment returns null for a position.
        return fragment !!
    }
}
