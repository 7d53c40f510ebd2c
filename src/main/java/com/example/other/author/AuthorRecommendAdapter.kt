/*
 * Shows a list of Girl records as recommendation cards, all inflated from one layout, and passes
 * taps back through a listener. setDate replaces the adapter's list and forces a full rebind.
 * onBindViewHolder then fills one card from a Girl's online status, party info, live flags and
 * label. It hides the optional sections first and shows only the ones the current item needs,
 * because holders are recycled between items. The holder looks up its views once when it is
 * created, and the listener receives the item together with its bound position.
 */
package com.example.other.author

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.constants.FreeTicketTypes
import app.constants.TabCategories
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.GameInfoHelper
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.config.view.RoundImageView
import com.example.other.R.id
import com.example.other.R.layout

class AuthorRecommendAdapter(
    val callback: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the cards. It is filled only through setDate, and getItemCount reports its
     * size.
     */
    val data = ArrayList<Girl>()

    override fun getItemCount() = data.size;

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Takes the bound position and keeps it in index, which the click listener reuses. A
        // click therefore reports the position held at bind time, even if items move before the
        // tap.
        val index = position
        val item = data[index];

        val girl = item
        val partyInfo = girl.partyInfo
        (holder as RecommendViewHolder).apply {

            // In the Partying state the name line shows the party title as a marquee. A TextView
            // only scrolls a marquee when it is single-line and selected or focused, which is why
            // these flags are set here. Other states show the nickname, cut off with an ellipsis
            // at the end.
            girlNameTV?.let {
                if (girl.girlOnlineStatus == "Partying") {
                    it.text = partyInfo?.title
                    it.ellipsize = TextUtils.TruncateAt.MARQUEE
                    it.isSingleLine = true
                    it.isSelected = true
                    it.isFocusable = true
                    it.isFocusableInTouchMode = true
                    it.requestFocus()
                } else {
                    it.text = girl.nickname
                    it.ellipsize = TextUtils.TruncateAt.END
                }
            }
            if (girl.girlOnlineStatus == "Partying") {

                // A Partying card uses the party cover as the large background. It also loads the
                // first avatar, circle-cropped, into the small avatar view and makes that view
                // visible.
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(partyInfo?.cover ?: ""))
                    .placeholder(com.example.config.R.drawable.guide_3_1)
                    .error(com.example.config.R.drawable.guide_3_1)
                    .into(girlImageView)
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(girl.avatarList?.firstOrNull()?.url ?: ""))
                    .placeholder(com.example.config.R.drawable.guide_3_1)
                    .error(com.example.config.R.drawable.guide_3_1)
                    .transform(CircleCropTransform(AppManager.appContext))
                    .into(avatarIv)
                avatarIv?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                // Any other card puts the first avatar into the large background and hides the
                // small avatar view.
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(girl.avatarList?.firstOrNull()?.url ?: ""))
                    .placeholder(com.example.config.R.drawable.guide_3_1)
                    .error(com.example.config.R.drawable.guide_3_1)
                    .into(girlImageView)
                avatarIv?.let {
                    it.visibility = View.GONE
                }
            }

            // The live badge starts out hidden and is shown again only by the living check further
            // down.
            live_status.visibility = View.GONE

            girl_country?.text = girl.locale ?: ""
            girl_country?.setShadowLayer(3f, DensityUtils.toPx(0f), DensityUtils.toPx(1f), ContextCompat.getColor(AppManager.appContext, R.color.shadow_color))

            // The gift, user-count and game sections start out hidden, and only the Partying
            // branch below shows any of them again.
            party_gift_coins_ll.visibility = View.GONE
            party_user_num_ll.visibility = View.GONE
            game_view.visibility = View.GONE
            // Living and Online show the status text with their own icon. Partying hides the
            // status text and shows the party details instead. Any other status hides the status
            // text.
            if (girl.girlOnlineStatus == "Living") {
                onlineStatus.visibility = View.VISIBLE
                onlineStatus.text = girl.girlOnlineStatus
                onlineStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.living_image, 0, 0, 0)
                onlineStatus.setShadowLayer(3f, DensityUtils.toPx(0f), DensityUtils.toPx(1f), ContextCompat.getColor(AppManager.appContext, R.color.shadow_color))
            } else if (girl.girlOnlineStatus == "Online") {
                onlineStatus.visibility = View.VISIBLE
                onlineStatus.text = girl.girlOnlineStatus
                onlineStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online, 0, 0, 0)
                onlineStatus.setShadowLayer(3f, DensityUtils.toPx(0f), DensityUtils.toPx(1f), ContextCompat.getColor(AppManager.appContext, R.color.shadow_color))
            } else if (girl.girlOnlineStatus == "Partying") {
                onlineStatus.visibility = View.GONE
                party_gift_coins_ll?.visibility = View.VISIBLE
                // A gift total of 1000 or more is shown in thousands with one decimal, so 1234
                // becomes "1.2k". Smaller totals are shown as they are, so 999 stays "999". A
                // missing party or total shows "0".
                val items = partyInfo?.giftValues ?: 0
                val giftValues =
                    if (items >= 1000) {
                        String.format("%.1fk", items / 1000.0)
                    } else {
                        items.toString()
                    }
                party_gift_coins_value.text = giftValues
                party_gift_coins_value.setShadowLayer(3f, DensityUtils.toPx(0f), DensityUtils.toPx(1f), ContextCompat.getColor(AppManager.appContext, R.color.shadow_color))
                // A party without a game type shows its user count. A party with a game type shows
                // that game's icon and its name with the first letter in upper case, so "ludo"
                // becomes "Ludo".
                if (partyInfo?.gameType.isNullOrEmpty()) {
                    party_user_num_ll.visibility = View.VISIBLE
                    party_user_num_value.text = ((partyInfo?.userCount ?: 0)).toString()
                    party_user_num_value.setShadowLayer(3f, DensityUtils.toPx(0f), DensityUtils.toPx(1f), ContextCompat.getColor(AppManager.appContext, R.color.shadow_color))
                } else {
                    game_view.visibility = View.VISIBLE
                    ImageLoader2.with(AppManager.appContext)
                        .load(GameInfoHelper.getGameIcon(partyInfo?.gameType))
                        .placeholder(GameInfoHelper.getGameDrawable(partyInfo?.gameType))
                        .error(GameInfoHelper.getGameDrawable(partyInfo?.gameType))
                        .into(game_iv)
                    game_name_tv.text = partyInfo?.gameType?.replaceFirstChar { it.uppercase() }
                }
            } else {
                onlineStatus.visibility = View.GONE
            }
            // This check runs after the status chain above, so it overrides it. With the badge
            // live status, the text is hidden and the badge image is shown. Any other living card
            // relabels the status text as "Live" with the live icon.
            if (girl.living == true) {
                if (girl.liveStatus == FreeTicketTypes.badgeLiveStatus) {
                    onlineStatus.visibility = View.GONE
                    live_status.visibility = View.VISIBLE
                } else {
                    onlineStatus.visibility = View.VISIBLE
                    onlineStatus.text = "Live"
                    onlineStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_tag_live, 0, 0, 0)
                    onlineStatus.setShadowLayer(3f, DensityUtils.toPx(0f), DensityUtils.toPx(1f), ContextCompat.getColor(AppManager.appContext, R.color.shadow_color))

                }
            }

            // Each bind sets the listener again through singleClick, so a recycled view reports
            // the item it currently shows.
            itemView.singleClick {
                callback.onItemClick(item, index)
            }
            // The label area starts out INVISIBLE, which keeps its space in the layout. Each known
            // label category picks its own background. Any other label falls back to the top
            // background and shows the label text itself.
            cl_hot.visibility = View.INVISIBLE
            hot_label.visibility = View.INVISIBLE
            item?.label?.let { label ->
                cl_hot.visibility = View.VISIBLE
                if (label == TabCategories.newTab) {
                    hot_bg.setImageResource(R.drawable.item_recommend_new_bg)
                } else if (label == TabCategories.hot) {
                    hot_bg.setImageResource(R.drawable.item_recommend_hot_bg)
                } else if (label == TabCategories.star) {
                    hot_bg.setImageResource(R.drawable.item_recommend_star_bg)
                } else if (label == TabCategories.lucky) {
                    hot_bg.setImageResource(R.drawable.item_recommend_lucky)
                } else {
                    hot_bg.setImageResource(R.drawable.item_recommend_top_bg)
                    hot_label.visibility = View.VISIBLE
                    hot_label.text = label
                }

            }
        }
    }

    /**
     * There is only one view type, so viewType is ignored. attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return RecommendViewHolder(
            LayoutInflater.from(parent.context).inflate(
                layout.item_recommend_author_page, parent,
                false
            )
        )
    }

    /**
     * An empty list is ignored and leaves the current cards in place. A non-empty list has its
     * elements copied into data, and then every card is rebound.
     */
    fun setDate(newData: List<Girl>) {
        if (newData.isNotEmpty()) {
            this.data?.let {
                it.clear()
                it.addAll(newData)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks up every view once per holder. Properties declared with an explicit non-null type fail
     * at construction if their id is missing from the layout. The others are platform types, and
     * the bind code reaches some of them with safe calls.
     */
    inner class  RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val girlImageView = itemView.findViewById<RoundImageView>(id.girl_background)
        val onlineStatus = itemView.findViewById<TextView>(id.online_status)
        val videoCall = itemView.findViewById<ImageView>(id.video_call)
        val live_status = itemView.findViewById<ImageView>(id.live_status)
        val girlNameTV = itemView.findViewById<TextView>(id.girl_name)
        val girl_country = itemView.findViewById<TextView>(id.girl_country)
        val cl_hot = itemView.findViewById<ConstraintLayout>(id.cl_hot)
        var hot_label = itemView.findViewById<TextView>(id.tv_hot_label)
        var hot_bg = itemView.findViewById<ImageView>(id.hot_bg)

        val game_view = itemView.findViewById<LinearLayout>(id.game_view)
        val party_user_num_ll = itemView.findViewById<LinearLayout>(id.party_user_num_ll)
        val party_gift_coins_ll = itemView.findViewById<LinearLayout>(id.party_gift_coins_ll)
        var party_gift_coins_value: TextView = itemView.findViewById(id.party_gift_coins_value)
        var game_name_tv: TextView = itemView.findViewById(id.game_name_tv)
        var party_user_num_value: TextView = itemView.findViewById(id.party_user_num_value)
        var game_iv: ImageView = itemView.findViewById(id.game_iv)

        var avatarIv: ImageView = itemView.findViewById(id.avatar)

    }

    /**
     * Receives the tapped Girl and the position that was captured when its card was last bound.
     */
    interface OnItemClickListener{
        fun onItemClick(item: Girl, position: Int)
    }
}
