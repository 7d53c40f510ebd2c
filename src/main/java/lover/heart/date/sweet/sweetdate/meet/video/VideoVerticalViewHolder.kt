package lover.heart.date.sweet.sweetdate.meet.video

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.cache.IconCoverUrlVideoFull
import com.example.config.R
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.willy.ratingbar.ScaleRatingBar

/**
 * A full-screen video page of the vertical video list (item_video_vertical): the girl's video
 * player with her avatar, name, place, age, rating and the call, chat, gift and report buttons.
 */
open class VideoVerticalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val gsyVideoPlayer: IconCoverUrlVideoFull = view.findViewById(R.id.gsy_video_player)

    /** Each page builds its player's options afresh on every bind. */
    val gsyVideoOptionBuilder = GSYVideoOptionBuilder()
    val icon: ImageView = view.findViewById(R.id.icon)
    val author: TextView = view.findViewById(R.id.author)
    val location: TextView = view.findViewById(R.id.location)
    val age: TextView = view.findViewById(R.id.age)
    val desc: TextView = view.findViewById(R.id.desc)
    val rating: ScaleRatingBar = view.findViewById(R.id.rating)
    val likeNum: TextView? = view.findViewById(R.id.like_num)
    val sb: ImageView = view.findViewById(R.id.sb)
    val to_call: ImageView = view.findViewById(R.id.to_call)
    val to_chat: ImageView = view.findViewById(R.id.to_chat)
    val send_gift: ImageView? = view.findViewById(R.id.send_gift)
    val dot_animation: LottieAnimationView? = view.findViewById(R.id.dot_animation)
    val priceLayout: LinearLayout = view.findViewById(R.id.price_layout)

    /** The call price; the ad page (item_video_ad) has none. */
    val price: TextView? = view.findViewById(R.id.price)
    val report: ImageView? = view.findViewById(R.id.report)
}
