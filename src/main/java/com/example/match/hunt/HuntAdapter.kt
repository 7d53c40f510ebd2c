/*
 * Binds each Girl to a hunt card and loads the author's avatar into two image views.
 * onBindViewHolder resets the like and pass labels, sizes the layout, fills the text and wires
 * clicks. The clicks log through UiLogHandler and then call the ItemListener. The first avatar
 * load goes through AvatarLoader.loadAvatarWithRetry. loadUserAvatar (thumb) and loadUserAvatar2
 * (icon) form a retry loop with AvatarRetryListener and AvatarRetryListener2: each failed load
 * schedules the next avatar, which attaches a fresh listener. mList is shared by insertData,
 * getItemCount and onBindViewHolder.
 */
package com.example.match.hunt

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.StatusBarHelper
import com.example.config.R.drawable
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.AutoScrollRecyclerView
import com.example.config.view.CircleCropTransform
import com.example.match.R
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import app.analytics.LogKeys
import org.json.JSONObject

/**
 * mList is held by reference and appended to by insertData. Any other change to it must be
 * followed by a matching notify call, or getItemCount and the displayed rows will disagree.
 */
class HuntAdapter(private val mList: ArrayList<Girl>, var listener: ItemListener) : RecyclerView.Adapter<HuntAdapter.ViewHolder>() {


    /**
     * Called by AvatarRetryListener after a failed thumb load, with the next avatar's url. A null
     * url becomes "" before resolveUrl. The listener gets the resolved url, and its start index
     * comes from matching that url against avatarList; with no match it starts at 0. Example with
     * three avatars: index 0 fails, then index 1 loads after 100 ms; index 1 fails, then index 2;
     * index 2 fails, 3 is not below the size, and the chain ends.
     */
    fun loadUserAvatar(url: String?, girl: Girl, hold: ViewHolder, avatarList: ArrayList<Girl.AvatarBean>?) {
        val signedUrl = com.example.cache.AvatarLoader.getInstance().resolveUrl(
                girl.authorId,
                url ?: ""
        )
        // Paths starting with "file:/" are loaded as plain strings. Every other URL is wrapped in
        // CacheKeyGlideUrl.
        ImageLoader2.with(hold.thumb)
                .load(if (signedUrl.startsWith("file:/")) signedUrl else CacheKeyGlideUrl(signedUrl))
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(AvatarRetryListener(
                        /* url2 = */ signedUrl,
                        /* avatarList = */ avatarList,
                        /* adapter = */ this,
                        /* girl = */ girl,
                        /* holder = */ hold,
                        /* authorUid2 = */ girl.authorId?.toLongOrNull()
                ))
                .into(hold.thumb)

    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * 添加多条数据
     */
    fun insertData(t: MutableList<Girl>) {
        // start is the first new position. With 5 items and 3 added, positions 5 to 7 are
        // reported; an empty list reports a range of zero.
        val start = this.mList.size
        mList.addAll(t)
        notifyItemRangeInserted(start, t.size)
    }


    /**
     * Same retry loop as loadUserAvatar, but for the icon with a circle crop. AvatarRetryListener2
     * calls back into this method, so every retry keeps the crop and the icon target.
     */
    fun loadUserAvatar2(url: String?, girl: Girl, hold: ViewHolder, avatarList: ArrayList<Girl.AvatarBean>?) {
        val signedUrl = com.example.cache.AvatarLoader.getInstance().resolveUrl(
                girl.authorId,
                url ?: ""
        )
        ImageLoader2.with(hold.icon)
                .load(if (signedUrl.startsWith("file:/")) signedUrl else CacheKeyGlideUrl(signedUrl))
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .listener(AvatarRetryListener2(
                        /* url2 = */ signedUrl,
                        /* avatarList = */ avatarList,
                        /* adapter = */ this,
                        /* girl = */ girl,
                        /* holder = */ hold,
                        /* authorUid2 = */ girl.authorId?.toLongOrNull()
                ))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(hold.icon)
    }

    /**
     * Views are recycled, so the swipe labels are made invisible again on each bind.
     */
    override fun onBindViewHolder(hold: ViewHolder, position: Int) {
        val girl: Girl = mList.get(position)
        hold.like.alpha = 0f
        hold.pass.alpha = 0f
        val activity = AppContextHolder.getCurrentActivity()
        // The spacer takes the status bar height only when a current activity exists; otherwise it
        // keeps whatever height it already had.
        if (activity != null) {
            val params = hold.gap_line1.layoutParams
            params.height = StatusBarHelper.getStatusBarHeight(activity)
        }

        val displayMetrics = hold.itemView.context.resources.displayMetrics
        // The gradient covers a quarter of the screen height, so 2400 px gives 600 px.
        hold.gradient.layoutParams.height = displayMetrics.heightPixels / 4

        val imgOptions = DrawableTransitionOptions.withCrossFade()


        // Starts from the first avatar's url, or null when avatarList is null. The whole list is
        // passed along so the loader can move to later entries.
        com.example.cache.AvatarLoader.getInstance().loadAvatarWithRetry(
            girl.avatarList?.get(0)?.url,
            girl.authorId,
            girl.avatarList,
            hold.thumb,
            RequestOptions(),
            imgOptions
        )



        // The icon uses the same first url, adds a circle crop, and shows a blurred round
        // placeholder while loading.
        com.example.cache.AvatarLoader.getInstance().loadAvatarWithRetry(
            girl.avatarList?.get(0)?.url,
            girl.authorId,
            girl.avatarList,
            hold.icon,
            RequestOptions().transform(
                com.example.config.view.CircleCropTransform(
                    com.example.config.AppContextHolder.appContext
                )
            ).placeholder(drawable.girl_blur_round),
            imgOptions
        )


        hold.author.text = girl.nickname
        hold.country.text = girl.locale
        girl.age = girl.age
        hold.heart_num.text = "${girl.followCount}"

        Log.d("hunt_test", "name:${girl.nickname}")


        // The status text is hidden on every bind and is never shown here.
        hold.authorStatus.visibility = View.GONE
        // close, message and stopSpeech are nullable, so the safe call skips wiring when the view
        // is absent.
        hold.close?.singleClick {
            listener?.close()
        }

        // The try block covers only building and reporting the log. A failure there is printed,
        // and onGirlClick still runs.
        hold.author_cover_click.singleClick {
            var jsonObject = JSONObject();
            try {

                jsonObject.put(LogKeys.elementTypeKey(), "CARD")
                jsonObject.put(LogKeys.elementNameKey(), "video_player")
                jsonObject.put(LogKeys.actionKey(), "REDIRECT")
                jsonObject.put("page_url", "video_call")
                jsonObject.put("author_id_str", girl.authorId)

                UiLogHandler.getInstance().reportClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener?.onGirlClick(girl)
        }

        // message and stopSpeech open the same girl as the card, but they log nothing.
        hold.message?.singleClick {
            listener?.onGirlClick(girl)
        }

        hold.stopSpeech?.singleClick {
            listener?.onGirlClick(girl)
        }

        // Avatar clicks log element type AVATOR with no element name, then open the girl like the
        // card does.
        hold.icon.singleClick {
            var jsonObject = JSONObject();

            try {
                jsonObject.put(LogKeys.elementTypeKey(), "AVATOR")
                jsonObject.put(LogKeys.actionKey(), "REDIRECT")
                jsonObject.put("page_url", "video_call")
                jsonObject.put("author_id_str", girl.authorId)

                UiLogHandler.getInstance().reportClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener?.onGirlClick(girl)
        }
    }

    /**
     * RecyclerView passes the view type as the second argument; it is unused because every row
     * inflates item_hunt_girl.
     */
    override fun onCreateViewHolder(vg: ViewGroup, position: Int): ViewHolder {
        val inflater = LayoutInflater.from(vg.context).inflate(R.layout.item_hunt_girl, vg, false)
        return ViewHolder(inflater)
    }

    /**
     * onGirlClick receives the bound Girl from card, avatar, message or stopSpeech clicks; close
     * comes from the close button.
     */
    interface ItemListener {
        fun onGirlClick(girl: Girl)
        fun close()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var gap_line1: View
        val heart: LottieAnimationView
        val thumb: ImageView
        val connect: ImageView
        val author_cover_click: View
        val like: AppCompatTextView
        val pass: AppCompatTextView
        val icon: ImageView
        val authorImg: AutoScrollRecyclerView
        val author: AppCompatTextView
        val heart_num: AppCompatTextView
        val country: AppCompatTextView
        val authorPlayer: NoLoadWithDoubleUrlVideo
        val authorPlayerCover: ImageView
        val authorStatus: AppCompatTextView
        var whatapp_account_layout: LinearLayout
        var whatapp_account: TextView
        val connecting: LottieAnimationView
        val gradient: View
        val authorLayout: ConstraintLayout
        var likeBtn: ImageView
        var whatsapp_info: FrameLayout
        var whatapp_need_coin: ImageView
        var gsyVideoOptionBuilder: GSYVideoOptionBuilder? = null
        var message: ImageView? = null
        var stopSpeech: ImageView? = null
        var close: ImageView? = null;

        /**
         * ratio is ignored: both swipe labels are hidden whatever value is passed.
         */
        fun hideAction(ratio: Float) {
            like.visibility = View.GONE
            pass.visibility = View.GONE
        }

        /**
         * Only one label shows at a time: like becomes visible with the given alpha, and pass is
         * hidden.
         */
        fun setLikeAlpha(value: Float) {
            pass.visibility = View.GONE
            like.visibility = View.VISIBLE
            like.alpha = value
        }

        /**
         * The absolute value lets a negative swipe amount drive opacity, so -0.4 gives alpha 0.4.
         */
        fun setPassAlpha(value: Float) {
            like.visibility = View.GONE
            pass.visibility = View.VISIBLE
            pass.alpha = Math.abs(value)
        }


        /**
         * Each view is looked up once per holder. The non-null vals must all be assigned here,
         * since they have no initializers.
         */
        init {
            gradient = itemView.findViewById(R.id.gradient)
            heart = itemView.findViewById(R.id.heart)
            thumb = itemView.findViewById(R.id.thumb)
            connect = itemView.findViewById(R.id.connect)
            like = itemView.findViewById(R.id.like)
            pass = itemView.findViewById(R.id.pass)
            icon = itemView.findViewById(R.id.icon)
            authorImg = itemView.findViewById(R.id.author_img)
            author = itemView.findViewById(R.id.author)
            heart_num = itemView.findViewById(R.id.heart_num)
            country = itemView.findViewById(R.id.location)
            authorPlayerCover = itemView.findViewById(R.id.author_player_cover)
            connecting = itemView.findViewById(R.id.connecting)
            authorPlayer = itemView.findViewById(R.id.author_player)
            authorStatus = itemView.findViewById(R.id.author_status)
            authorLayout = itemView.findViewById(R.id.author_layout)
            likeBtn = itemView.findViewById(R.id.like_btn)
            whatsapp_info = itemView.findViewById(R.id.whatsapp_info)
            whatapp_need_coin = itemView.findViewById(R.id.whatapp_need_coin)
            whatapp_account_layout = itemView.findViewById(R.id.whatapp_account_layout)
            whatapp_account = itemView.findViewById(R.id.whatapp_account)
            gap_line1 = itemView.findViewById(R.id.gap_line1)
            message = itemView.findViewById(R.id.message)
            stopSpeech = itemView.findViewById(R.id.stop_speech)
            close = itemView.findViewById(R.id.close)
            author_cover_click = itemView.findViewById(R.id.author_cover_click)

        }


    }


}
