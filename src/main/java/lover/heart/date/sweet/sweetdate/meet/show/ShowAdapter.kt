/*
 * A RecyclerView adapter that shows one profile card per Girl in `data`, with a nested horizontal
 * list of her resources, her avatar, name, age, rating, description and location. Card-level taps
 * go to the host's GirlClickListener. Taps inside the nested list first report a click event
 * through UiLogHandler. A tap on a locked item is then forwarded as an item click, and a tap on a
 * video or picture opens PlayActivityNew with her resources. addData appends rows and replace
 * swaps all rows, and both redraw every row.
 */
package lover.heart.date.sweet.sweetdate.meet.show

import app.analytics.LogKeys
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.CountryHelper
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.PlayVideos
import com.example.config.model.Video
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragmentNew
import com.willy.ratingbar.ScaleRatingBar
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

class ShowAdapter(var listener: GirlClickListener) :
    RecyclerView.Adapter<ShowAdapter.ShowViewHolder>() {

    /**
     * Converts 0 dp to pixels, so this holds 0 on any screen density.
     */
    var widthGap: Int = AutoSizeUtils.dp2px(App.getInstance(), 0F)

    var data: ArrayList<Girl> = ArrayList()

    /**
     * Keeps the existing rows and adds the new ones at the end, then redraws the whole list. An
     * empty newData still triggers the refresh but never calls showNoData.
     */
    fun addData(newData: List<Girl>) {
        data.addAll(newData)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        // Both branches give data.size, so an empty list reports 0 rows.
        return if (data.isNotEmpty()) data.size else 0
    }

    /**
     * The list is cleared before adding, so girls becomes the full contents. showNoData runs after
     * the refresh and only when the new list is empty, for example replace(emptyList()).
     */
    fun replace(girls: List<Girl>) {
        data.clear()
        data.addAll(girls)
        notifyDataSetChanged()
        if (data.size == 0) listener.showNoData()
    }

    /**
     * Holders are recycled, so every view state set below must be set on each bind. Otherwise a
     * row could show values left over from another girl.
     */
    override fun onBindViewHolder(holder: ShowViewHolder, position: Int) {
        if (data.isNotEmpty()) {
            val girl = data[position]
            // When resourceList is null the nested adapter is set to null, so a recycled row does
            // not keep showing the previous girl's images.
            girl.resourceList?.let { girlResources ->
                holder.girl_img_rv.setHasFixedSize(true)
                // A new layout manager and a new nested adapter are built on every bind. The
                // callbacks below capture this bind's girl and girlResources.
                holder.girl_img_rv.layoutManager  =
                    LinearLayoutManager(
                        holder.girl_img_rv.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                val adapter =
                    ShowItemAdapter(
                        girlResources,
                        girl.locked,
                        object : ShowItemAdapter.ShowItemListener {
                            // Logs an AVATOR/REDIRECT event that includes the nickname, then hands
                            // off to onItemClick with the whole row view, as a card tap does. A
                            // failure while building the log is printed and the hand-off still
                            // runs.
                            override fun onLockedClick() {
                                val jsonObject = JSONObject()
                                try {
                                    jsonObject.put(LogKeys.nicknameKey(), girl.nickname)
                                    jsonObject.put(LogKeys.typeKey(), "AVATOR")
                                    jsonObject.put(LogKeys.actionKey(), "REDIRECT")
                                    jsonObject.put("author_id_str", girl.authorId)
                                    jsonObject.put("page_url_parameter", "title=show")
                                    jsonObject.put("page_url", "Meet")
                                    UiLogHandler.getInstance().reportClick(jsonObject)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                listener.onItemClick(girl, holder.itemView)
                            }

                            // Logs CARD/OPEN without the nickname, then opens the player screen.
                            // The player gets the girl, her locked flag and the tapped position.
                            override fun onVideoClick(video: Video, position: Int) {

                                val jsonObject = JSONObject()
                                try {

                                    jsonObject.put(LogKeys.typeKey(), "CARD")
                                    jsonObject.put(LogKeys.actionKey(), "OPEN")
                                    jsonObject.put("author_id_str", girl.authorId)
                                    jsonObject.put("page_url_parameter", "title=show")
                                    jsonObject.put("page_url", "Meet")
                                    UiLogHandler.getInstance().reportClick(jsonObject)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                val bundle = Bundle()
                                // The whole resource list is wrapped, not just the tapped video.
                                // The video argument is never put in the bundle, so only position
                                // tells which item was tapped.
                                val playVideos = PlayVideos(girlResources)
                                bundle.putSerializable(PlayFragmentNew.getArgList(), playVideos)
                                bundle.putSerializable(PlayFragmentNew.getArgData(), girl)
                                bundle.putBoolean(PlayFragmentNew.getArgLocked(), girl.locked)
                                bundle.putInt(PlayFragmentNew.getArgPosition(), position)
                                val intent =
                                    Intent(holder.girl_img_rv.context, PlayActivityNew::class.java)
                                intent.putExtras(bundle)
                                // Launches through the nested list's context, which is the context
                                // the row was inflated with.
                                holder.girl_img_rv.context.startActivity(intent)

                            }

                            // Sends the same log event and the same extras as onVideoClick, so
                            // pictures and videos open the same player screen.
                            override fun onPictureClick(video: Video, position: Int) {
                                val jsonObject = JSONObject()
                                try {

                                    jsonObject.put(LogKeys.typeKey(), "CARD")
                                    jsonObject.put(LogKeys.actionKey(), "OPEN")
                                    jsonObject.put("author_id_str", girl.authorId)
                                    jsonObject.put("page_url_parameter", "title=show")
                                    jsonObject.put("page_url", "Meet")
                                    UiLogHandler.getInstance().reportClick(jsonObject)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                val bundle = Bundle()
                                val playVideos = PlayVideos(girlResources)
                                bundle.putSerializable(PlayFragmentNew.getArgList(), playVideos)
                                bundle.putSerializable(PlayFragmentNew.getArgData(), girl)
                                bundle.putBoolean(PlayFragmentNew.getArgLocked(), girl.locked)
                                bundle.putInt(PlayFragmentNew.getArgPosition(), position)
                                val intent =
                                    Intent(holder.girl_img_rv.context, PlayActivityNew::class.java)
                                intent.putExtras(bundle)
                                holder.girl_img_rv.context.startActivity(intent)
                            }
                        })
                holder.girl_img_rv.adapter = adapter
            } ?: run { holder.girl_img_rv.adapter = null }

            // rawUrl is the first avatar's url, or null when avatarList is null. The authorId and
            // the full avatar list are passed as well. The image is circle-cropped and cached on
            // disk in every form.
            AvatarLoader.getInstance().loadAvatarWithRetry(
                rawUrl = girl.avatarList?.get(0)?.url,
                girl.authorId,
                girl.avatarList,
                holder.girl_img,
                RequestOptions()
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions()
            )
            holder.girl_name.text = girl.nickname
            holder.girl_age.text = girl.age.toString()
            // The rating is derived from the authorId's hash, so the same author always gets the
            // same stars. Kotlin's % keeps the sign: a hash of 7 gives 1 and a rating of 4.5. A
            // hash of -4 gives -1, which falls to the last branch and a rating of 4.
            if (girl.authorId.hashCode() % 3 == 0) holder.rating.rating = 5F
            else if (girl.authorId.hashCode() % 3 == 1) holder.rating.rating = 4.5F
            else holder.rating.rating = 4F
            // The description is hidden when it is null or blank. The else branch must make it
            // visible again because a recycled row may have hidden it.
            if (girl.description.isNullOrBlank()) holder.girl_desc.visibility = View.GONE
            else {

                holder.girl_desc.apply {
                    visibility = View.VISIBLE
                    text = girl.description
                }
            }
            // The location is hidden when there is no locale. Otherwise the row shows the country
            // name that CountryHelper builds from the locale and authorId.
            if (girl.locale.isNullOrBlank()) holder.location_tv.visibility = View.GONE
            else {

                holder.location_tv.apply {
                    visibility = View.VISIBLE
                    text = CountryHelper.getCountryName(girl.locale, girl.authorId)
                }
            }

            // Click handlers are set again on each bind so they point at the girl now bound to
            // this row.
            holder.to_message.singleClick {
                listener.onMessageClick(girl, holder.to_message)
            }
            holder.to_video.singleClick {
                listener.onVideoClick(girl, holder.to_video)
            }
            holder.girl_item_view.singleClick {
                listener.onItemClick(girl, holder.girl_item_view)
            }

            // A click on the image list is handled like a click on the whole item
            holder.girl_img_rv.singleClick {
                // The card view, not the image list, is passed to the listener.
                listener.onItemClick(girl, holder.girl_item_view)
            }
        }
    }

    /**
     * The single row layout is inflated with attachToRoot false, because RecyclerView attaches
     * rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.show_rv_item, parent, false)
        return ShowViewHolder(view)
    }

    /**
     * Views are looked up once when the holder is created, so binding does no findViewById work.
     */
    class ShowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var girl_item_view: ConstraintLayout = itemView.findViewById(R.id.girl_item_view)
        var girl_img_rv: RecyclerView = itemView.findViewById(R.id.girl_img_rv)
        var girl_img: ImageView = itemView.findViewById(R.id.girl_img)
        var girl_name: TextView = itemView.findViewById(R.id.girl_name)
        var girl_age: TextView = itemView.findViewById(R.id.girl_age)
        var girl_desc: TextView = itemView.findViewById(R.id.girl_desc)
        var location_tv: TextView = itemView.findViewById(R.id.location_tv)
        var rating: ScaleRatingBar = itemView.findViewById(R.id.rating)
        var to_message: FrameLayout = itemView.findViewById(R.id.to_message)
        var to_video: FrameLayout = itemView.findViewById(R.id.to_video)
    }

    /**
     * Implemented by the host. The three click methods receive the tapped girl and a view, and
     * showNoData is called only from replace.
     */
    interface GirlClickListener {
        fun onMessageClick(girl: Girl, view: View)
        fun onVideoClick(girl: Girl, view: View)
        fun onItemClick(girl: Girl, view: View)
        fun showNoData()
    }
}
