package com.example.config.tiger

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.DensityUtils
import com.example.config.R

/**
 * One reel of the slot machine: the symbols of [setTigerPicIds] from top to bottom, each a
 * square picture.
 */
class TigerAdapter(private val context: Context?) : RecyclerView.Adapter<TigerAdapter.Holder>() {
    private val ids = ArrayList<String>()

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    fun setTigerPicIds(list: List<String>) {
        ids.clear()
        ids.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = DensityUtils.dp2px(56f)
        val image = ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val res = symbolRes(ids[position])
        if (res != 0) holder.image.setImageResource(res) else holder.image.setImageDrawable(null)
    }

    override fun getItemCount(): Int = ids.size

    companion object {
        /** The picture of a reel symbol. */
        fun symbolRes(id: String): Int = when (id) {
            "9" -> R.drawable.tiger_10
            "10" -> R.drawable.tiger_j
            "J" -> R.drawable.tiger_q
            "Q" -> R.drawable.tiger_k
            "K" -> R.drawable.tiger_a
            "F" -> R.drawable.tiger_s
            "W" -> R.drawable.tiger_w
            else -> 0
        }
    }
}
