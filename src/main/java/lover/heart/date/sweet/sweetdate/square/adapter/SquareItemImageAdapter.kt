/*
 * Renders the cover image of each media item into a grid and computes how many grid spans each
 * cell takes so that the cells fill whole rows. setImageData stores the list and precomputes
 * per-item spans into indexCounts. variableSpanSizeLookup rebuilds its own copy of the spans from
 * the same generator when the layout manager invalidates its cache. onBindViewHolder reads
 * indexCounts to choose the pixel width that the image is loaded at.
 */
package lover.heart.date.sweet.sweetdate.square.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.R.drawable
import com.example.config.model.square.MediaResource
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R

/**
 * MAX_GRID_SPANS is the span count of the grid; the widths chosen in onBindViewHolder assume it is
 * 6.
 */
class SquareItemImageAdapter(var MAX_GRID_SPANS: Int, width: Int?) :
    RecyclerView.Adapter<SquareItemImageAdapter.SquareItemImageViewHolder>() {
    private var squareItemImageListener: SquareItemImageListener? = null
    var width: Int? = width
    var imageList: ArrayList<MediaResource> = arrayListOf()
    /**
     * Span size for each position, filled by setImageData; it stays empty until data is set.
     */
    var indexCounts: List<Int> = emptyList()
    /**
     * Fills every row with three cells of a third of the grid each, and gives the leftover items
     * larger spans. With 6 spans, 4 items become [2,2,2,6] and 5 items become [2,2,2,3,3].
     */
    private fun generateSpanCountForItems(totalItems: Int): List<Int> {
        val spanCountForItems =  ArrayList<Int>()
        if(totalItems%3==0){
            for (i in (0 until totalItems)) {
                spanCountForItems.add(MAX_GRID_SPANS/3)
            }
        }else if(totalItems%3==1){
            // One leftover item takes the full width of its own last row.
            for (i in (0 until totalItems)) {
                if(i==totalItems-1){
                    spanCountForItems.add(MAX_GRID_SPANS)
                }else{
                    spanCountForItems.add(MAX_GRID_SPANS/3)
                }
            }
        }else if(totalItems%3==2){
            // Two leftover items split the last row in halves.
            for (i in (0 until totalItems)) {
                if(i==totalItems-1){
                    spanCountForItems.add(MAX_GRID_SPANS/2)
                }else if(i==totalItems-2){
                    spanCountForItems.add(MAX_GRID_SPANS/2)
                }else{
                    spanCountForItems.add(MAX_GRID_SPANS/3)
                }
            }
        }
        return spanCountForItems
    }
    /**
     * Hand this lookup to the GridLayoutManager; it keeps its own span list instead of reading
     * indexCounts.
     */
    val variableSpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        private var indexSpanCounts: List<Int> =
            emptyList()

        override fun getSpanSize(position: Int): Int {
            // Positions beyond the computed list, including every position before the first
            // invalidation, take 3 spans.
            return if (indexSpanCounts.size > position) indexSpanCounts[position] else 3
        }

        override fun invalidateSpanIndexCache() {
            super.invalidateSpanIndexCache()
            // Recomputes from the adapter's current itemCount, so the spans follow whatever list
            // is set at that moment.
            indexSpanCounts = generateSpanCountForItems(itemCount)
        }
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    fun setImageData(imageData: ArrayList<MediaResource>?) {
        // The old list is emptied even when null is passed, but the view is only refreshed when
        // data is non-null.
        imageList.clear()
        if (imageData != null) {
            // The adapter keeps the caller's list object itself, so later changes to it made by
            // the caller show up here.
            imageList = imageData
            indexCounts=generateSpanCountForItems(imageData.size)
            this.notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: SquareItemImageViewHolder, position: Int) {
        if (imageList.size > 0) {
            //根据每一项所占的列数决定图片的加载宽度
            if (indexCounts.isNotEmpty()&&width!=null) {
                if(indexCounts.size>position){
                    // A 6-span cell is full width. If 30dp is 90px, then a width of 1080 loads a
                    // 990px image.
                    if(indexCounts[position]==6){
                        ImageLoader2.with(App.getInstance())
                            .load(
                                CacheKeyGlideUrl(imageList[position].cover)
                            )
                            .placeholder(drawable.square_list_image_bg)
                            .override(width!! - DensityUtils.dpToPx(30f))
                            .error(drawable.square_list_image_bg)
                            .into(holder.girl_img)
                    }else if(indexCounts[position]==3){
                        // A 3-span cell is half the row: (1080 - 90) / 2 = 495px in the same
                        // example.
                        ImageLoader2.with(App.getInstance())
                            .load(
                                CacheKeyGlideUrl(imageList[position].cover)
                            )
                            .placeholder(drawable.square_list_image_bg)
                            .override((width!! - DensityUtils.dpToPx(30f)) / 2)
                            .error(drawable.square_list_image_bg)
                            .into(holder.girl_img)
                    }else if(indexCounts[position]==2){
                        // A 2-span cell is a third of the row: 990 / 3 = 330px. Any other span
                        // value loads no image.
                        ImageLoader2.with(App.getInstance())
                            .load(
                                CacheKeyGlideUrl(imageList[position].cover)
                            )
                            .placeholder(drawable.square_list_image_bg)
                            .override((width!! - DensityUtils.dpToPx(30f)) / 3)
                            .error(drawable.square_list_image_bg)
                            .into(holder.girl_img)
                    }
                }
            }
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SquareItemImageViewHolder {
        // Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
        val view: View =
            LayoutInflater.from(parent.context).inflate(
                R.layout.adatper_square_image_item,
                parent,
                false
            )
        return SquareItemImageViewHolder(view)
    }


    class SquareItemImageViewHolder//每一个item
        (itemView: View) : RecyclerView.ViewHolder(itemView) {
        //每一个item下的控件
        var girl_img: ImageView = itemView.findViewById(R.id.girl_img)
    }

    fun setSquareItemImageListener(squareItemImageListener: SquareItemImageListener) {

    }


    interface SquareItemImageListener {


    }
}
