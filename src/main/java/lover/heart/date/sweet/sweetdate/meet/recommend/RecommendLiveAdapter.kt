/*
 * Shows a grid of recommended streamer cards from a list of LiveRecommendItem and reports each
 * card that comes on screen. The list in data is the single source for item count, binding, show
 * logging and removal, and it changes only through addData, replace and removeById, each of which
 * notifies the RecyclerView. onCreateViewHolder records the screen width that onBindViewHolder
 * later uses to size every card. Binding picks one of three looks: a feed card cover, a party
 * room, or a normal stream. Clicks go back through RecommendListener with the item and the
 * position it had at bind time.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.GameInfoHelper
import com.example.config.ImageLoader2
import com.example.config.R.color
import com.example.config.R.drawable
import com.example.config.singleClick
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.view.CircleCropTransform
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import com.example.config.SystemUtil
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.LiveStateKeys
import app.constants.StreamStatusKeys
import java.util.Locale

class RecommendLiveAdapter(var listener: RecommendListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_AD = 0
        const val TYPE_NORMAL = 1
    }

    private val TAG = "RecommendLiveAdapter"
    /**
     * Backing list for every card. getAllData hands out this same list rather than a copy, so a
     * caller that edits it must notify the adapter itself.
     */
    var data: ArrayList<LiveRecommendItem> = ArrayList()
    /**
     * Stays 0 until the first onCreateViewHolder call fills it, so card sizes depend on a holder
     * having been created first.
     */
    var screenWidth: Int = 0
    var widthGap: Int = AutoSizeUtils.dp2px(App.getInstance(), 0f)
    /**
     * Appends to the end and refreshes the whole list; it does not check for items already
     * present.
     */
    fun addData(newData: List<LiveRecommendItem>) {
        data.addAll(newData)
        notifyDataSetChanged()
    }

    fun getAllData(): ArrayList<LiveRecommendItem> {
        return data
    }

    override fun getItemCount(): Int {
        // An empty list gives 0, the same as the size would, so the count is always data.size.
        return if (data != null && !data.isNullOrEmpty()) {
            data.size
        } else {
            0
        }
    }

    class RecommendLiveHolder(view: View) : RecyclerView.ViewHolder(view) {
        var card_layout: ConstraintLayout = view.findViewById(R.id.card_layout)
        var girl_img: ImageView = view.findViewById(R.id.girl_img)
        var girl_name: TextView = view.findViewById(R.id.girl_name)
        var girl_country: TextView = view.findViewById(R.id.girl_country)
        var age_layout: ConstraintLayout = view.findViewById(R.id.age_layout)
        var girl_age: TextView = view.findViewById(R.id.girl_age)
        var play_ll: LinearLayout = view.findViewById(R.id.rem_play_ll)
        var live_status: ImageView = view.findViewById(R.id.live_status)
        var iv_status: ImageView = view.findViewById(R.id.iv_status)
        var play_txt: AppCompatTextView = view.findViewById(R.id.rem_play_txt)
        val lock = view.findViewById<ImageView>(R.id.lock)
        val all_view_cl = view.findViewById<ConstraintLayout>(R.id.all_view_cl)
        val game_view = view.findViewById<LinearLayout>(R.id.game_view)
        val party_user_num_ll = view.findViewById<LinearLayout>(R.id.party_user_num_ll)
        val party_gift_coins_ll = view.findViewById<LinearLayout>(R.id.party_gift_coins_ll)
        var party_gift_coins_value: TextView = view.findViewById(R.id.party_gift_coins_value)
        var game_name_tv: TextView = view.findViewById(R.id.game_name_tv)
        var party_user_num_value: TextView = view.findViewById(R.id.party_user_num_value)
        var game_iv: ImageView = view.findViewById(R.id.game_iv)
        var avatarIv: ImageView = view.findViewById(R.id.avatar)
    }

    /**
     * Joins the flag text from CountryHelper and the country name with one space, dropping any
     * blank part. For example, a blank flag with country "Peru" gives "Peru", and two blank inputs
     * give an empty string, which makes onBindViewHolder hide the country view.
     */
    private fun formatCountryEmojiText(countryCode: String?, country: String?): String {
        return listOf(CountryHelper.toFlagEmoji(countryCode), country.orEmpty())
            .filter { it.isNotBlank() }
            .joinToString(" ")
    }

    /**
     * The age shows only when the room status config exists without safeUser set to true, or is
     * missing altogether, and the age is above 0. A safeUser value of true hides every age.
     */
    private fun shouldShowAge(age: Int): Boolean {
        val switches = CommonConfig.getInstance().roomStatusData
        return switches?.safeUser != true && age > 0
    }

    interface RecommendListener {
        fun onItemClick(lveItem: LiveRecommendItem, view: View, position: Int)
        fun showNoData()
    }

    /**
     * Reports a card show only when configData has printGirlCardShow set to true. Any exception
     * while building or sending the JSON is printed and dropped, so a failed report never reaches
     * the caller.
     */
    fun itemShowLog(authorId: String, locale: String?) {
        val switches = CommonConfig.getInstance().configData
        if (switches != null && switches.printGirlCardShow == true) {
            DebugLogger.info(
                RecommendLiveAdapter::class.java.simpleName,
                "itemShowLog authorId:" + authorId
            )
            var jsonObject = JSONObject()
            try {
                jsonObject.put(LogKeys.authorId(), authorId)
                jsonObject.put(LogKeys.sessionId, UserSession.getSessionId())
                jsonObject.put(LogKeys.locale(), locale ?: "")
                UiLogHandler.getInstance().reportCardShow(jsonObject)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        DebugLogger.debug("recommend", "onBindViewHolder: " + holder.toString())
        // An empty list returns early and leaves the holder's old content in place.
        if (data.isNullOrEmpty()) return
        val item = data[position]
        holder as RecommendLiveHolder
        // Two cards share the width left after 22dp of spacing. For example, with screenWidth 1080
        // and 22dp equal to 66px, the width is (1080 - 66) / 2 = 507 and the height is (int)(507 *
        // 1.3) = 659.
        val imgWidth = (screenWidth - DensityUtils.dp2px(22f)) / 2
        val imgHeight = (imgWidth * 1.3).toInt()

        holder.card_layout.layoutParams.width = imgWidth
        holder.card_layout.layoutParams.height = imgHeight

        // The listener receives the position from this bind. That is why removeById rebinds the
        // cards after a removal, so that later clicks report current positions.
        holder.card_layout?.singleClick {
            listener?.onItemClick(item, holder.card_layout, position)
        }

        // A feed card shows only its cover image and hides the whole overlay of name, country, age
        // and status, so none of the fields below are bound for it.
        if (item.feedCardItem != null) {
            holder.all_view_cl.visibility = View.GONE
            holder.girl_img?.let {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(item.feedCardItem?.feedCardCoverUrl))
                    .placeholder(drawable.icon_recommend_lodaing)
                    .error(drawable.icon_recommend_lodaing)
                    .override(imgWidth, imgHeight)
                    .transform(CenterCrop())
                    .into(it)
            }
        } else {
            // Holders are recycled, so the overlay hidden by a feed card must be made visible
            // again here.
            holder.all_view_cl.visibility = View.VISIBLE

            // In a party, the party cover fills the large image and the streamer's liveCover goes
            // into the small round avatar view. Normal streams put liveCover into the large image
            // instead and hide the avatar.
            if (item.liveStatus == LiveStateKeys.partying) {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(item.partyInfo?.cover))
                    .placeholder(drawable.icon_recommend_lodaing)
                    .error(drawable.icon_recommend_lodaing)
                    .transform(CenterCrop())
                    .into(holder.girl_img)
                // Load streamer avatar for party mode
                val avatarOptions =
                    RequestOptions().placeholder(drawable.icon_recommend_lodaing)
                        .transform(CircleCropTransform(AppManager.appContext))
                val crossFade = DrawableTransitionOptions.withCrossFade()
                AvatarLoader.getInstance().loadAvatarWithRetry(
                    item.liveCover, item.streamerInfo?.udid, null, holder.avatarIv,
                    avatarOptions, crossFade
                )
                holder.avatarIv?.setVisibility(View.VISIBLE)
            } else {
                val normalOptions = RequestOptions()
                    .placeholder(drawable.icon_recommend_lodaing)
                    .error(drawable.icon_recommend_lodaing)
                    .centerCrop()
                val crossFade = DrawableTransitionOptions.withCrossFade()
                AvatarLoader.getInstance().loadAvatarWithRetry(
                    item.liveCover, item.streamerInfo?.udid, null, holder.girl_img,
                    normalOptions, crossFade
                )
                holder.avatarIv?.setVisibility(View.GONE)
            }

            // Party titles scroll as a single-line marquee. A TextView marquee runs only while the
            // view is selected, which is why isSelected and focus are set. Streamer names are cut
            // off with an ellipsis instead.
            holder.girl_name?.let {
                if (item.liveStatus == LiveStateKeys.partying) {
                    it.text = item.partyInfo?.title
                    it.ellipsize = TextUtils.TruncateAt.MARQUEE
                    it.setSingleLine(true)
                    it.isSelected = true
                    it.isFocusable = true
                    it.isFocusableInTouchMode = true
                    it.requestFocus()
                } else {
                    it.text = item.streamerInfo?.nickname
                    it.ellipsize = TextUtils.TruncateAt.END
                }
                it.setShadowLayer(
                    3f, DensityUtils.dp2px(0f).toFloat(),
                    DensityUtils.dp2px(1f).toFloat(),
                    ContextCompat.getColor(AppManager.appContext, color.shadow_color)
                )
            }
            val countryText =
                formatCountryEmojiText(item.streamerInfo?.countryCode, item.streamerInfo?.country)
            holder.girl_country.text = countryText
            // A blank country text hides the view instead of leaving an empty gap.
            holder.girl_country.visibility = if (countryText.isBlank()) View.GONE else View.VISIBLE
            holder.girl_country.setShadowLayer(
                3f, DensityUtils.dp2px(0f).toFloat(),
                DensityUtils.dp2px(1f).toFloat(),
                ContextCompat.getColor(AppManager.appContext, color.shadow_color)
            )

            holder.age_layout.visibility = if (shouldShowAge(item.streamerInfo?.age ?: 0)) View.VISIBLE else View.GONE
            // The text is set even when the layout is hidden, and a missing age shows as "0".
            holder.girl_age.text = "${item.streamerInfo?.age ?: 0}"
            holder.girl_age.setShadowLayer(
                1f, DensityUtils.dp2px(0f).toFloat(),
                DensityUtils.dp2px(1f).toFloat(),
                ContextCompat.getColor(AppManager.appContext, color.shadow_color)
            )

            // Resets every status view to its default before the branches below. Otherwise a
            // recycled holder would keep the views a previous item turned on.
            holder.play_ll?.visibility = View.VISIBLE
            holder.live_status.visibility = View.GONE
            holder.party_gift_coins_ll.visibility = View.GONE
            holder.party_user_num_ll.visibility = View.GONE
            holder.game_view.visibility = View.GONE

            // Each live state shows one set of status views. Living shows the live tag with the
            // text "Live", a video call shows only live_status, and a party shows gift coins plus
            // either the user count or the game. Any other state shows liveEnd in play_txt.
            if (item.liveStatus == StreamStatusKeys.living) {
                holder.iv_status.visibility = View.VISIBLE
                holder.iv_status.setImageResource(drawable.feed_tag_live)
                holder.play_txt.text = "Live"
                holder.play_txt.setShadowLayer(
                    3f, DensityUtils.dp2px(0f).toFloat(),
                    DensityUtils.dp2px(1f).toFloat(),
                    ContextCompat.getColor(AppManager.appContext, color.shadow_color)
                )
            } else if (item.liveStatus == LiveStateKeys.callVideoing) {
                holder.iv_status.visibility = View.GONE
                holder.play_ll?.visibility = View.GONE
                holder.live_status?.visibility = View.VISIBLE
            } else if (item.liveStatus == LiveStateKeys.partying) {
                holder.iv_status.visibility = View.GONE
                holder.play_ll?.visibility = View.GONE
                holder.live_status?.visibility = View.GONE
                holder.party_gift_coins_ll?.visibility = View.VISIBLE
                // Values of 1000 or more are shown in thousands with one decimal in the default
                // locale's format. For example, 2340 becomes "2.3k", while 999 stays "999". A
                // missing value shows "0".
                holder.party_gift_coins_value.text =
                    (if ((item.partyInfo?.giftValues ?: 0) >= 1000) String.format(
                        "%.1fk",
                        (item.partyInfo?.giftValues ?: 0) / 1000.0
                    ) else "${item.partyInfo?.giftValues ?: 0}")
                holder.party_gift_coins_value?.setShadowLayer(
                    3f, DensityUtils.dp2px(0f).toFloat(),
                    DensityUtils.dp2px(1f).toFloat(),
                    ContextCompat.getColor(AppManager.appContext, color.shadow_color)
                )
                // A party with no gameType shows its user count. Otherwise it shows the game icon
                // and name, with the name's first letter upper-cased using Locale.ROOT, so "abc"
                // becomes "Abc".
                if (item.partyInfo?.gameType.isNullOrEmpty()) {
                    holder.party_user_num_ll.visibility = View.VISIBLE
                    holder.party_user_num_value.text = "${item.partyInfo?.userCount ?: 0}"
                    holder.party_user_num_value?.setShadowLayer(
                        3f, DensityUtils.dp2px(0f).toFloat(),
                        DensityUtils.dp2px(1f).toFloat(),
                        ContextCompat.getColor(AppManager.appContext, color.shadow_color)
                    )
                } else {
                    holder.game_view.visibility = View.VISIBLE
                    ImageLoader2.with(AppManager.appContext)
                        .load(GameInfoHelper.getGameIcon(item.partyInfo?.gameType))
                        .placeholder(GameInfoHelper.getGameDrawable(item.partyInfo?.gameType))
                        .error(GameInfoHelper.getGameDrawable(item.partyInfo?.gameType))
                        .into(holder.game_iv)
                    holder.game_name_tv.text =
                        item.partyInfo?.gameType?.replaceFirstChar { it1 ->
                            it1.uppercase(Locale.ROOT)
                        }
                }

            } else {
                holder.iv_status.visibility = View.GONE
                holder.play_txt.text = StreamStatusKeys.liveEnd
            }
            // The lock is reset to hidden first, so a null paidLive leaves it hidden rather than
            // carrying over from a recycled holder.
            holder.lock.visibility = View.GONE
            item.paidLive?.let {
                if (it) {
                    holder.lock.visibility = View.VISIBLE
                } else {
                    holder.lock.visibility = View.GONE
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every position uses the normal type, so onCreateViewHolder ignores viewType and always
        // inflates the same layout.
        return TYPE_NORMAL
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val activity: Context = parent.context
        // Refreshes the width on each holder creation, and onBindViewHolder reads it for sizing.
        screenWidth =  SystemUtil.getScreenWidth(activity)
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recommend_live_layout, parent, false)
        return RecommendLiveHolder(view)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder as RecommendLiveHolder
        // layoutPosition can be -1 or point past the end after the list changes, so it is checked
        // against data before the item is read.
        if (data != null && holder.layoutPosition >= 0 && holder.layoutPosition < data.size) {
            val item = data.get(holder.layoutPosition)
            // Missing streamer info is logged with empty strings instead of skipping the report.
            val authorId = item?.streamerInfo?.udid ?: ""
            val locale = item?.streamerInfo?.country ?: ""
            itemShowLog(authorId, locale)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder as RecommendLiveHolder
    }

    /**
     * Finds the first item whose streamer udid matches and removes it with an animated removal. It
     * then rebinds every card after that index so their stored click positions shift down. For
     * example, with 5 items and a match at index 1, itemCount becomes 4 and positions 1 to 3 are
     * rebound.
     */
    fun removeById(girlUdid: String) {
        DebugLogger.info(TAG, "name:${this} removeById girlUdid:${girlUdid}")
        if (!data.isNullOrEmpty()) {
            for (i in 0 until data.size) {
                val item = data.get(i)
                if (item?.streamerInfo?.udid == girlUdid) {
                    DebugLogger.info(
                        TAG,
                        "name:${this} removeById girlUdid:${girlUdid} index:${i}"
                    )
                    data.removeAt(i)
                    notifyItemRemoved(i)
                    // This is false only when the removed item was the last one, because nothing
                    // after it needs rebinding.
                    if (itemCount - i > 0) {
                        notifyItemRangeChanged(i, itemCount - i)
                    }
                    // Stops at the first match, so only the first card with this udid is removed.
                    break
                }
            }
        }
    }

    /**
     * Replaces the whole list and refreshes every card. An empty replacement also calls showNoData
     * on the listener.
     */
    fun replace(girls: List<LiveRecommendItem>) {
        data.clear()
        data.addAll(girls)
        notifyDataSetChanged()
        if (data.size == 0) {
            listener?.showNoData()
        }
    }
}
