/*
 * A RecyclerView adapter that shows a list of AddCoinModel tasks as rows with a title, a button
 * and an icon. Each model's type picks its view type and its styling when bound: rate-us, sign-in
 * and lucky-wheel rows get their own icon and button background. A click on those rows passes the
 * model to the ItemClickCallback. Rate-us and sign-in clicks also send a click event through
 * UiLogHandler. The adapter's own type field only picks between the large and the small row
 * layout.
 */
package com.example.config.coin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AddCoinModel
import app.constants.TaskKeys
import app.analytics.LogKeys
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.json.JSONObject

class CoinAdapter(var type: Int, var list: ArrayList<AddCoinModel>, var callback: ItemClickCallback, var pageUrl: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Maps a model to a view type: rateUs gives 3, signIn gives 5, and any other type gives 7. For
     * example, a lucky-wheel model gives 7.
     */
    override fun getItemViewType(position: Int): Int {
        val model = list[position]

        if (model.type == TaskKeys.rateUs) {
            return 3
        } else if (model.type == TaskKeys.signIn) {
            return 5
        }
        return 7
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            val holder2 = holder as CoinAddSelectioinViewHolder
            holder2.name.text = list[position].title
            return
        }
        var holder1: CoinAddViewHolder = holder as CoinAddViewHolder
        holder1.name.text = list[position].title
        holder1.buy.text = list[position].btn
        holder1.buy.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.item_coin_btn_color))
        // Because holders are recycled, the countdown and star are hidden and the button colour is
        // reset on every bind; the rate-us branch shows them again.
        holder1.countdown.visibility = View.GONE
        holder1.rate_us_star?.visibility = View.GONE



        val type = list[position].type
        // One JSONObject is made per bind and shared by all clicks on that row; each click
        // overwrites the same keys before reporting.
        val param = JSONObject()

        if (type == TaskKeys.rateUs) {
            holder1.buy.backgroundResource = R.drawable.other_go_btn_bg
            holder1.icon.imageResource = R.drawable.coin_icon_zan
            holder1.countdown.visibility = View.VISIBLE
            holder1.countdown.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.item_coin_time_color3))
            holder1.countdown.text = AppContextHolder.appContext.getResources().getString(R.string.add_adapter_rateus_desc)
            holder1.rate_us_star?.visibility = View.VISIBLE

            holder.itemView.setOnClickListener {
                callback?.onItemClick(list[position])

                try {
                    param.put(LogKeys.elementTypeKey(), "BUTTON")
                    param.put(LogKeys.elementNameKey(), list[position].title)
                    param.put(LogKeys.actionKey(), "ADD")
                    param.put("page_url", pageUrl)

                    // A failure while filling or reporting the event only prints a stack trace.
                    // The item callback above has already run.
                    UiLogHandler.getInstance().reportClick(param)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (type == TaskKeys.signIn) {
            holder1.buy.backgroundResource = R.drawable.vip_buy_bg
            holder1.icon.imageResource = R.drawable.item_goldvip_big
            holder1.buy.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.item_coin_btn_color1))

            holder.itemView.setOnClickListener {
                callback?.onItemClick(list[position])

                try {
                    param.put(LogKeys.elementTypeKey(), "BUTTON")
                    param.put(LogKeys.elementNameKey(), list[position].title)
                    // Sign-in clicks are reported with action CHECK_IN, and rate-us clicks with
                    // ADD.
                    param.put(LogKeys.actionKey(), "CHECK_IN")
                    param.put("page_url", pageUrl)

                    UiLogHandler.getInstance().reportClick(param)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (type == TaskKeys.luckyWheel) {
            holder1.buy.backgroundResource = R.drawable.other_go_btn_bg
            holder1.icon.imageResource = R.drawable.coin_icon_lottery_game

            // Lucky-wheel clicks call the callback only; no click event is reported.
            holder.itemView.setOnClickListener {
                callback?.onItemClick(list[position])
            }
        }
    }

    fun removeTreasure() {
    }

    /**
     * Removes at most two rate-us entries: the first one found by the loop, then one left at the
     * new tail. For example, [signIn, rateUs, rateUs] becomes [signIn, rateUs] and then [signIn].
     * An empty list is left unchanged and nothing is notified.
     */
    fun removeRateUs() {
        if (list.isNotEmpty()) {
            val rateUsIdx = list.size - 1
            if (rateUsIdx in 0..list.size) {
                for (i in 0 until list.size) {
                    if (list[i].type == TaskKeys.rateUs) {
                        list.removeAt(i)
                        break
                    }

                    if (i == rateUsIdx) {
                        break
                    }
                }
            }


            val len = list.size
            if (len > 0) {
                if (list[len - 1].type == TaskKeys.rateUs) {
                    list.removeAt(len - 1)
                }
            }

            // The whole list is rebound, because more than one row position may have shifted.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            CoinAddSelectioinViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coin_selection, parent, false))
        } else {
            // Every view type other than 1 gets a CoinAddViewHolder. Its layout comes from the
            // adapter's type, not from viewType: 1 selects item_coin, and anything else selects
            // item_coin_small.
            CoinAddViewHolder(LayoutInflater.from(parent.context).inflate(if (type == 1) R.layout.item_coin else R.layout.item_coin_small, parent, false))
        }
    }

    /**
     * Receives the model of the row whose item view was clicked.
     */
    interface ItemClickCallback {
        fun onItemClick(item: AddCoinModel)
    }
}
