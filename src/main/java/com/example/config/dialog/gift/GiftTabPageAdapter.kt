/*
 * Serves a fixed list of already-built fragments as ViewPager2 pages, with one page per list entry
 * and each position returning the fragment at that index.
 */
package com.example.config.dialog.gift

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class GiftTabPageAdapter(
     var mList: List<Fragment>,
    fm: FragmentManager,  lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    override fun createFragment(position: Int): Fragment {
        return mList[position]
    }

    override fun getItemCount(): Int {  //should return the number of panes we have
        return mList.size
    }

}
