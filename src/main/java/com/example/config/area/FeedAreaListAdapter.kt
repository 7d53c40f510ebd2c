/*
 * Shows each TagList's showName in a TextView and highlights one row as selected. The selected row
 * is the adapter position held in mCurrentLocation, which setLocation changes. Each bind compares
 * the row's position with it and sets the background, text color and font.
 */
package com.example.config.area

import android.graphics.Typeface
import android.os.Build
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppManager
import com.example.config.R
import com.example.config.model.TagList
import androidx.core.content.ContextCompat

class FeedAreaListAdapter(resId: Int, data: MutableList<TagList>?) :
    BaseQuickAdapter<TagList, BaseViewHolder>(resId, data) {

    /**
     * Adapter position of the highlighted row; it starts at 0, so the first row is highlighted
     * until a location is set.
     */
    var mCurrentLocation = 0

    /**
     * A null location is ignored and the old selection stays. Nothing is rebound here, so rows
     * already on screen keep their style until the adapter rebinds them.
     */
    fun setLocation(location: Int?) {
        if (location == null) {
            return
        }
        mCurrentLocation = location
    }

    override fun convert(holder: BaseViewHolder, item: TagList) {
        val areaView = holder.getView<TextView>(R.id.item_area)
        // Matching uses the holder's adapter position, so a location of 2 highlights the third
        // row.
        if (holder.adapterPosition == mCurrentLocation) {
            areaView.setBackgroundResource(R.drawable.feed_area_list_select_bg)
            areaView.setTextColor(
                ContextCompat.getColor(
                    context, R.color.feed_area_text_select_color
                )
            )
            // Resources.getFont exists only from API 26, so older devices fall back to a bold
            // system sans-serif.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                areaView.typeface = AppManager.appContext
                    .resources.getFont(R.font.metropolis_extrabold)
            } else {
                areaView.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            }
        } else {
            areaView.setBackgroundResource(R.drawable.feed_area_list_normal_bg)
            areaView.setTextColor(
                ContextCompat.getColor(
                    context, R.color.feed_area_text_normal_color
                )
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                areaView.typeface = AppManager.appContext
                    .resources.getFont(R.font.metropolis_medium)
            } else {
                areaView.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            }
        }
        areaView.text = item.showName
    }
}
