/*
 * Feeds a RecyclerView an endless strip of drawable icons. Every position maps onto one of ten
 * slots, and each slot picks a drawable once, based on the constructor's i, and keeps it in data.
 * Each bind then loads that drawable through ImageCache at the size measured from the first bound
 * icon.
 */
package com.example.match.hunt

import android.content.Context
import android.graphics.Bitmap
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.ImageCache
import com.example.config.R

class HuntIconAdatper(context: Context, i: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class HuntIconViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var icon: ImageView = view.findViewById(com.example.match.R.id.icon)
    }

    /**
     * Maps the slot number, as a string, to a drawable resource id. It is filled lazily by
     * onBindViewHolder, so a slot keeps the same icon for the adapter's lifetime.
     */
    val data = ArrayMap<String, Int>()
    /**
     * -1 means not yet measured. The first posted measurement sets both width and height, and
     * every later bind reuses them.
     */
    var width:Int = -1
    var height:Int = -1
    var i:Int = 0

    init {
        this.i = i
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HuntIconViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_head, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 23 becomes slot 3, so positions 3, 13 and 23 all show the same icon.
        val newPosition = position % 10
        val viewHolder = holder as HuntIconViewHolder
        var resId = data[newPosition.toString()]

        if(resId == null){
            resId = getRandomIconId(newPosition)
            data[newPosition.toString()] = resId
        }

        if(width == -1){    
            // The icon's measured size is only known after layout, so the size is read in a post.
            // Binds that arrive before the first post has run each post their own.
            viewHolder.icon.post(Runnable {
                width = viewHolder.icon.measuredWidth
                height = viewHolder.icon.measuredHeight

                ImageCache.getInstance().loadImage(resId, width, height, object :ImageCache.ImageLoadCallback{
                    override fun onBitmapLoaded(newChatBitmap: Bitmap) {
                        viewHolder.icon.setImageBitmap(newChatBitmap)
                    }
                })
            })
        }else{
            ImageCache.getInstance().loadImage(resId, width, height, object :ImageCache.ImageLoadCallback{
                override fun onBitmapLoaded(newChatBitmap: Bitmap) {
                    viewHolder.icon.setImageBitmap(newChatBitmap)
                }

            })
        }
    }

    /**
     * Maps a slot to a drawable named hunt plus a number offset by i. With i = 2, slot 3 gives 3 +
     * 1 + 10 = 14, so hunt14; i = 1 and i = 3 use offsets 0 and 20. Any other i builds the name
     * from the slot number followed by 1.
     */
    private fun getRandomIconId(position: Int):Int{
        val id:Int
        val mPosition = (position+1)

        when(i){
            1 -> {
                id = mPosition
                AppLogger.debug("random:","1,$id")
            }
            2 -> {
                val id1 = mPosition + 10
                id = id1
                AppLogger.debug("random:","2,$id1")
            }
            3 -> {
                val id2 = mPosition + 20
                id = id2
                AppLogger.debug("random:","3,$id2")
            }
            else -> return AppManager.appContext.resources.getIdentifier("hunt"+position+"1", "drawable", AppManager.appContext.packageName)
        }

        return AppManager.appContext.resources.getIdentifier("hunt"+id, "drawable", AppManager.appContext.packageName)
    }

}
