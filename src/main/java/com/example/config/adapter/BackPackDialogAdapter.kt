/*
 * Shows Girl cards, each with avatar, name, age and a price area whose layout depends on the type
 * string given at construction. onBindViewHolder can resize each card from the width field, fills
 * the texts, picks one of three price layouts by type, and loads the avatar at a size taken from
 * the screen width. Taps on a card's message icon go to onItemClickListener with the row's adapter
 * position. Each holder keeps the listener value current when onCreateViewHolder ran, so the
 * listener has to be set before the list creates its holders.
 */
package com.example.config.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.CardTypes
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.RoundImageView

class BackPackDialogAdapter(var data: ArrayList<Girl>, var type: String, var width: Int) :
    RecyclerView.Adapter<BackPackDialogAdapter.BackPackDialogViewHolder>() {

    class BackPackDialogViewHolder(
        view: View,
        onItemClickListener: BackPackDialogItemClickListener?
    ) : RecyclerView.ViewHolder(view) {
        var girl_img: RoundImageView? = null
        var girl_name: TextView? = null
        var girl_age: TextView? = null
        var price: TextView? = null
        var oriPrice: TextView? = null
        var oriPrice_vi: View? = null
        var to_message: ImageView? = null

        /**
         * Child views are looked up once per holder, so binds only reassign data; the click
         * handler reads adapterPosition at tap time, so it reports the row's current position, not
         * the one at creation.
         */
        init {
            girl_img = view.findViewById<View>(R.id.girl_img) as RoundImageView
            girl_name = view.findViewById<View>(R.id.girl_name) as TextView
            girl_age = view.findViewById<View>(R.id.girl_age) as TextView
            price = view.findViewById<View>(R.id.price) as TextView
            oriPrice = view.findViewById<View>(R.id.oriPrice) as TextView
            to_message = view.findViewById<View>(R.id.to_message) as ImageView
            oriPrice_vi = view.findViewById<View>(R.id.oriPrice_vi) as View
            to_message?.run {
                singleClick {
                    val onItemClickListener1 = onItemClickListener
                    onItemClickListener1?.onItemClick(it, adapterPosition)
                }
            }


        }
    }

    override fun onBindViewHolder(holder: BackPackDialogViewHolder, position: Int) {
        // A width of 0 keeps the layout's own item size; otherwise three cards share the width
        // less 69dp, e.g. width 1080 with dp2px(69f) = 207 gives (1080 - 207) / 3 = 291 px, and
        // integer division drops any remainder.
        if (width != 0) {
            val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.width = (width - DensityUtils.dp2px(69f)) / 3
            layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
            holder.itemView.layoutParams = layoutParams
        }
        val girl = data[position]
        holder.girl_name?.text = girl.nickname
        holder.girl_age?.text = girl.age.toString()

        when (type) {
            // price gets a fixed string resource instead of a rate, and this branch leaves the
            // visibility of the price views as it is.
            CardTypes.priceType -> {
                holder.price?.text =
                    AppContextHolder.appContext
                        .getString(R.string.backpack_dialog_tv7)
                // oriPrice shows coinsPerMin when it is non-null. Otherwise its text is
                // cleared.
                val s = girl.coinsPerMin
                holder.oriPrice?.text = s?.let {
                        AppContextHolder.appContext
                            .getString(R.string.backpack_dialog_tv6, it.toString())
                } ?: ""
            }
            CardTypes.priceOrigType -> {
                // The original price shows only when both rates exist and the original is higher,
                // e.g. 60 against 40; equal rates such as 40 and 40 go to the else branch.
                if (
                    girl.oriCoinsPerMin != null
                    && girl.coinsPerMin != null
                    && (girl.oriCoinsPerMin!! > girl.coinsPerMin!!)
                ) {
                    holder.oriPrice?.visibility = View.VISIBLE
                    holder.oriPrice_vi?.visibility = View.VISIBLE
                    holder.price?.text =
                        AppContextHolder.appContext
                            .getString(R.string.backpack_dialog_tv6, girl.coinsPerMin.toString())

                    holder.oriPrice?.text =
                        AppContextHolder.appContext
                            .getString(R.string.backpack_dialog_tv6, girl.oriCoinsPerMin.toString())
                } else {
                    holder.price?.text = girl.coinsPerMin?.let {
                        AppContextHolder.appContext
                            .getString(R.string.backpack_dialog_tv6, it.toString())
                    } ?: ""
                    // INVISIBLE keeps the room the original price views take in the layout, unlike
                    // GONE below.
                    holder.oriPrice?.visibility = View.INVISIBLE
                    holder.oriPrice_vi?.visibility = View.INVISIBLE
                }
            }
            else -> {
                // Any other type hides all three price views and takes away their space.
                holder.oriPrice?.visibility = View.GONE
                holder.price?.visibility = View.GONE
                holder.oriPrice_vi?.visibility = View.GONE
            }
        }
        // This local value shadows the width field and sizes only the avatar request: screen width
        // less 30dp, divided by 3, with a height 1.16 times that, e.g. 330 px wide gives a 330 x
        // 382 request.
        val width = (DensityUtils.getScreenWidth(AppContextHolder.appContext) - DensityUtils.dp2px(30f)) / 3
        holder.girl_img?.run {
            ImageLoader2.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(girl.avatar))
                .placeholder(R.drawable.icon_recommend_lodaing).override(width, (width * 1.16).toInt())
                .error(R.drawable.icon_recommend_lodaing).into(this)
        }
    }

    /**
     * The listener is passed as it is now, so setting a new one later does not reach holders
     * already created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackPackDialogViewHolder {
        return BackPackDialogViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_dialog_backpack, parent, false),
            onItemClickListener
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    var onItemClickListener: BackPackDialogItemClickListener? = null

    fun setOnBackPackDialogItemClickListener(onItemClickListener: BackPackDialogItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface BackPackDialogItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

}
