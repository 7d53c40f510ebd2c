package com.example.config.luckygift

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The tabs of a rank page: one given fragment per tab. */
class AllLuckyGirlPagerAdapter(
    manager: FragmentManager,
    private val fragments: List<Fragment>,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(manager, lifecycle) {
    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
