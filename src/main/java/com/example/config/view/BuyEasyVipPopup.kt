package com.example.config.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import app.constants.MedalLevels
import com.example.coin.ui.add.PopVipFragment

/**
 * Popup offering the three VIP levels, one page each (bronze, silver, golden). Swiping sets
 * [currentLevel] to the level shown.
 */
class BuyEasyVipPopup(activity: FragmentActivity) : PopupWindow(
    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
) {
    /** The VIP level of the page shown: one of MedalLevels.bronze, silver or golden. */
    var currentLevel: String = MedalLevels.bronze

    private val fragments = arrayOfNulls<Fragment>(3)
    private val pager = ViewPager2(activity)

    init {
        pager.adapter = VipPagerAdapter(this, activity)
        pager.registerOnPageChangeCallback(VipPageChangeCallback(this))
        contentView = pager
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
    }

    /** The page for [position] (0 to 2), made once and kept. */
    fun getFragment(position: Int): Fragment? {
        if (position !in fragments.indices) return null
        return fragments[position] ?: PopVipFragment.newInstance(position).also { fragments[position] = it }
    }
}
