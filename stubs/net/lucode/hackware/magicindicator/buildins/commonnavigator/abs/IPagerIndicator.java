// Replaces MagicIndicator's IPagerIndicator (not served): the view that marks the selected tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The laid-out bounds of every tab title, in the navigator's content coordinates. */
    void onPositionDataProvide(List<PositionData> dataList);
}
