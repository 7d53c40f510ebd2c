package com.example.config.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages of a profile card: per page, a new fragment of the given one's class and arguments, hosted by [host]. */
class CardDetailFragmentAdapter(
    private val fragments: List<Fragment>,
    host: Fragment,
) : FragmentStateAdapter(host) {
    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment =
        fragments[position].javaClass.getDeclaredConstructor().newInstance().apply { arguments = fragments[position].arguments }
}
