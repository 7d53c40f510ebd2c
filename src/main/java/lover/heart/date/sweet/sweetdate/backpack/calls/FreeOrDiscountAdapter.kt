/*
 * Binds a list of Girl records into adapter_free_or_discount rows, laying out the price area by
 * the adapter's type string: free, discount or anything else. The list lives in datas: setData
 * replaces its contents, upData appends to it, and both then refresh every row. Clicks on a row or
 * on its message icon go to a single OnItemClickListener, which is read at click time, so it can
 * be set after rows are bound.
 */
package lover.heart.date.sweet.sweetdate.backpack.calls

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.constants.CardTypes
import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R.drawable
import com.example.config.R.string
import com.example.config.singleClick
import com.example.config.model.Girl
import java.util.ArrayList
import lover.heart.date.sweet.sweetdate.R

/**
 * type is checked on every bind, so a change only reaches rows bound afterwards.
 */
class FreeOrDiscountAdapter(var type: String) :
    RecyclerView.Adapter<FreeOrDiscountAdapter.FreeOrDiscountViewHolder>() {


    /**
     * Each view is looked up once per holder and cast without a null check, so the layout must
     * contain all thirteen ids.
     */
    class FreeOrDiscountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var girl_img: ImageView? = view.findViewById<View>(R.id.girl_img) as ImageView
        var girl_name: TextView? = view.findViewById<View>(R.id.girl_name) as TextView
        var girl_age: TextView? = view.findViewById<View>(R.id.girl_age) as TextView
        var sign_tv: TextView? = view.findViewById<View>(R.id.sign_tv) as TextView
        var price: TextView? = view.findViewById<View>(R.id.price) as TextView
        var oriPrice: TextView? = view.findViewById<View>(R.id.oriPrice) as TextView
        var oriPrice_vi: View? = view.findViewById<View>(R.id.oriPrice_vi) as View
        var item_country: TextView? = view.findViewById<View>(R.id.item_country) as TextView //国家
        var rem_play_txt: TextView? = view.findViewById<View>(R.id.rem_play_txt) as TextView
        var to_message:  ImageView? = view.findViewById<View>(R.id.to_message) as ImageView
        var iv_status: ImageView? = view.findViewById<View>(R.id.iv_status) as ImageView
        var rem_play_ll : LinearLayout? = view.findViewById<View>(R.id.rem_play_ll) as LinearLayout
        var item_cl: ConstraintLayout? = view.findViewById<View>(R.id.item_cl) as ConstraintLayout
    }

    var datas: ArrayList<Girl> = ArrayList()
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = FreeOrDiscountViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_free_or_discount, parent, false
        )
    )

    override fun getItemCount(): Int = datas.size

    override fun onBindViewHolder(holder: FreeOrDiscountViewHolder, position: Int) {
        val girlInfo = datas[position]
        holder.girl_name?.text = girlInfo.nickname

        holder.girl_age?.text = girlInfo.age.toString()
        holder.sign_tv?.text = girlInfo.description

        holder.girl_img?.let {
            ImageLoader2.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(girlInfo.avatar))
                .placeholder(drawable.icon_recommend_lodaing)
                .error(drawable.icon_recommend_lodaing)
                .into(it)
        }
        holder.item_country?.text = girlInfo.locale

        // Both the message icon and the whole row pass the same Girl to the listener.
        holder.to_message?.singleClick {
            onItemClickListener?.onItemClick(it,girlInfo)
        }
        holder.item_cl?.singleClick {
            onItemClickListener?.onItemClick(it,girlInfo)
        }

        // Free rows show a fixed label as the price and the normal rate in oriPrice; toInt drops
        // any fractional part of the rate.
        if (type == CardTypes.free) {
            holder.price?.text = AppContextHolder.appContext.getString(string.backpack_dialog_tv7)
            girlInfo.coinsPerMin?.let {
                val coinNum = it.toInt()
                holder.oriPrice?.let {
                    it.text = AppContextHolder.appContext.getString(string.backpack_dialog_tv6, coinNum.toString())
                }
            }
        }else if (type == CardTypes.discount) {
            // The old price and oriPrice_vi are shown only when the old price is higher than the
            // current one: old 60 against current 40 shows both, while 40 against 40 goes to the
            // else branch.
            if (girlInfo.oriCoinsPerMin != null && girlInfo.coinsPerMin != null && girlInfo.oriCoinsPerMin!! > girlInfo.coinsPerMin!!.toInt()) {
                holder.oriPrice?.visibility = View.VISIBLE
                holder.oriPrice_vi?.visibility = View.VISIBLE
                holder.price?.text = AppContextHolder.appContext.getString(string.backpack_dialog_tv6, girlInfo.coinsPerMin.toString())
                holder.oriPrice?.let {
                    it.text = AppContextHolder.appContext.getString(string.backpack_dialog_tv6, girlInfo.oriCoinsPerMin.toString())
                }
            } else {
                holder.price?.text = AppContextHolder.appContext. getString(string.backpack_dialog_tv6, girlInfo.coinsPerMin.toString())
                // INVISIBLE hides the old price but keeps its space in the layout, unlike the GONE
                // used for other types.
                holder.oriPrice?.visibility = View.INVISIBLE
                holder.oriPrice_vi?.visibility = View.INVISIBLE
            }
        }else{
            // Any type other than free or discount hides the whole price area.
            holder.oriPrice?.visibility = View.GONE
            holder.price?.visibility = View.GONE
            holder.oriPrice_vi?.visibility = View.GONE
        }

        // Only the exact strings Living and Online show the status row, with the raw status as its
        // text; any other value, including null, hides it.
        when(girlInfo.girlOnlineStatus) {
            "Living" -> {
                holder.rem_play_ll?.visibility  = View.VISIBLE
                holder.iv_status?.setImageResource(drawable.living_image)
                holder.rem_play_txt?.text = girlInfo.girlOnlineStatus
            }
            "Online" -> {
                holder.rem_play_ll?.visibility  = View.VISIBLE
                holder.iv_status?.setImageResource(drawable.online)
                holder.rem_play_txt?.text = girlInfo.girlOnlineStatus
            }
            else -> {
                holder.rem_play_ll?.visibility  = View.GONE
            }
        }
    }

    /**
     * Copies the given items into datas instead of keeping the caller's list; if the argument is
     * datas itself, clear empties it first and the adapter ends up with no items.
     */
    fun setData(data: ArrayList<Girl>) {
        datas.clear()
        datas.addAll(data)
        notifyDataSetChanged()

    }

    override fun onViewAttachedToWindow(holder: FreeOrDiscountViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: FreeOrDiscountViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    fun setOnFreeOrDiscountItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, girlInfo: Girl)
    }

    /**
     * Appends without removing duplicates and refreshes all rows, not just the new ones.
     */
    fun upData(list: ArrayList<Girl>) {
        this.datas.addAll(list)
        this.notifyDataSetChanged()
    }
}
