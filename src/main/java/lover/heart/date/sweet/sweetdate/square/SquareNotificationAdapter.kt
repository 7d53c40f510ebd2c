/*
 * Binds notification items into list rows, and convert picks one row state per item.type (like,
 * follow, comment, reply, replyComment) by hiding or showing sections and filling their texts and
 * images. The add*Style helpers append text to a SpannableStringBuilder and style just that text
 * with a size and colour, and the get*MessageStyle methods build whole messages from them for the
 * follow, reply and replyComment rows. Taps on the reply button and on the source moment block go
 * through toMoments, which opens SquareDetailsActivity. Taps on the avatar first write page names
 * into SensorLogReporter and then open the author's profile.
 */
package lover.heart.date.sweet.sweetdate.square

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.R as ConfigR
import com.example.config.TimeUtils
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.CommentModelData
import com.example.config.model.MomentsModelList
import com.example.config.model.square.NotificationItem
import com.example.config.singleClick
import com.brasabex.video.live.R as LiveR
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsActivity
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsFragment
import app.constants.NotificationType
import app.constants.PageKeys
import app.analytics.UserSession
import app.navigation.AppNavigator

/**
 * resId is the row layout handed to BaseQuickAdapter, and convert expects that layout to hold
 * every view id it looks up.
 */
class SquareNotificationAdapter(resId: Int, data: MutableList<NotificationItem>?) :
    BaseQuickAdapter<NotificationItem, BaseViewHolder>(resId, data) {
    /**
     * Appends follow and styles only the added characters, with a size of fontSize in sp turned
     * into pixels and a fixed colour.
     */
    fun addFollowStyle(builder: SpannableStringBuilder, follow: String, fontSize: Float) {
        // TextAppearanceSpan is given no font family, style 0 and no link colour, so only the text
        // size and colour change.
        val styleSpan = TextAppearanceSpan(
            null, 0,
            DensityUtils.spToPx(fontSize),
            ColorStateList.valueOf(Color.parseColor("#FF4444")), null
        )
        // start and end are taken before the append, so the span covers exactly the new text. For
        // example, a builder of length 6 and follow of length 4 give a span from 6 to 10.
        val start = builder.length
        val end = builder.length + follow.length
        builder.append(follow)
        // EXCLUSIVE_EXCLUSIVE means text appended later at either edge is not styled, so a
        // following " : " or message keeps the default look.
        builder.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Works like addFollowStyle but uses its own colour, so a nickname stands apart from the rest
     * of the message.
     */
    fun addNikeNameStyle(builder: SpannableStringBuilder, nikeName: String, fontSize: Float) {
        val styleSpan = TextAppearanceSpan(
            null, 0,
            DensityUtils.spToPx(fontSize),
            ColorStateList.valueOf(Color.parseColor("#FF8445")), null
        )
        // Offsets are read before the append for the same reason as in addFollowStyle: the span
        // must cover only nikeName.
        val start = builder.length
        val end = builder.length + nikeName.length
        builder.append(nikeName)
        builder.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Builds the follow message from three parts: the follower's nickname plus a space, then a
     * styled resource string, then a plain resource string.
     */
    fun getFollowMessageStyle(item: NotificationItem): CharSequence {
        val ssb = SpannableStringBuilder()
        ssb.append(item.user?.nickname + " ")
        val follow = context.resources.getString(ConfigR.string.fragment_square_notification_tv3)
        // Only the middle resource string gets the 15sp styled span, and the nickname before it
        // and the text after it stay plain.
        addFollowStyle(ssb, follow, 15f)
        ssb.append(context.resources.getString(ConfigR.string.fragment_square_notification_tv4))
        return ssb
    }

    /**
     * Builds the reply line: a leading resource string, then the replier's nickname styled at
     * 15sp, then " : " and the comment content.
     */
    fun getReplyCommentMessageStyle(item: NotificationItem?): CharSequence {
        val ssb = SpannableStringBuilder()
        ssb.append(context.resources.getString(ConfigR.string.fragment_square_notification_tv2))
        ssb.append(" ")
        val nickName = item?.comment?.fromUser?.nickname
        // The styled span is added only for a non-empty nickname. With a null or empty one the
        // text goes straight from the leading string and space to " : ".
        if (nickName?.isNotEmpty() == true) {
            addNikeNameStyle(ssb, nickName, 15f)
        }
        ssb.append(" : ")
        ssb.append(item?.comment?.content.toString())
        return ssb
    }

    /**
     * Builds the quoted original comment as the nickname of replyComment's author styled at 13sp,
     * then " : " and that comment's content. The smaller size than the 15sp reply line sets the
     * quote apart.
     */
    fun getReplySrcCommentMessageStyle(item: NotificationItem?): CharSequence {
        val ssb = SpannableStringBuilder()
        val nickName = item?.replyComment?.fromUser?.nickname
        if (nickName?.isNotEmpty() == true) {
            addNikeNameStyle(ssb, nickName, 13f)
        }
        ssb.append(" : ")
        ssb.append(item?.replyComment?.content.toString())
        return ssb
    }

    /**
     * Starts SquareDetailsActivity for a moment. comment may be null, which opens the moment
     * without pointing at a comment.
     */
    fun toMoments(moment: MomentsModelList?, comment: CommentModelData?) {
        val intent = Intent(context, SquareDetailsActivity::class.java).apply {
            putExtra("SQUARE_ID", moment?.id)
            putExtra("AUTHOR_UDID", moment?.user?.udid)
            putExtra("AUTHOR_COUNTRY", moment?.user?.country)
            putExtra("COMMENT_MODEL_DATA", comment)
            // The source-channel extra uses a key from SquareDetailsFragment and marks the
            // moment-message page as where the details screen was opened from.
            putExtra(SquareDetailsFragment.getSourceChannel(), PageKeys.momentMessage)
        }
        context.startActivity(intent)
    }

    /**
     * Called for each row bind, so click listeners and visibility are set again every time a
     * recycled holder gets a new item.
     */
    override fun convert(holder: BaseViewHolder, item: NotificationItem) {
        // A tap anywhere on the row goes, through singleClick, to the adapter's item-click
        // handling with the holder's current adapter position.
        holder.itemView.singleClick {
            setOnItemClick(it, holder.adapterPosition)
        }
        // The notifier's avatar is loaded at 40dp by 40dp with a circle crop, and icon1 is shown
        // if the load fails.
        ImageLoader2
            .with(AppManager.appContext)
            .load(CacheKeyGlideUrl(item.user?.avatar))
            .error(LiveR.drawable.icon1)
            .override(DensityUtils.dpToPx(40f), DensityUtils.dpToPx(40f))
            .circleCrop()
            .into(holder.getView<ImageView>(R.id.iv_head))
        holder.getView<TextView>(R.id.tv_time).text = TimeUtils.formatRelativeTime(item.createTime)
        // The reply button opens the moment together with this item's comment.
        holder.getView<TextView>(R.id.tv_reply).singleClick {
            toMoments(item.moment, item.comment)
        }
        holder.getView<View>(R.id.cl_src).singleClick {
            // The source block opens the moment without a comment, and only when the item has a
            // moment.
            item.moment?.let { it1 -> toMoments(it1, null) }
        }
        holder.getView<ImageView>(R.id.iv_head).singleClick {
            // Nothing happens on an avatar tap when the item has no user.
            item.user?.let { it1 ->
                // record the page context for analytics before opening the author's profile
                SensorLogReporter.secondUser = UserSession.getCurrentPageName()
                SensorLogReporter.firstUser = UserSession.previousPageName()
                SensorLogReporter.previousUser = UserSession.getSourcePageName()
                SensorLogReporter.defaultUser = UserSession.getCurrentPageName()
                SensorLogReporter.moment_udid = UserSession.previousPageName()
                // The profile opens only after the SensorLogReporter fields above are set, so
                // whatever reads them during the navigation sees the current page names.
                AppNavigator.openAuthorDetail(context, it1)
            }
        }
        // item.type is matched in order against the NotificationType values, and only the first
        // matching branch runs. setGone(id, true) hides a view and false shows it.
        when (item.type) {
            // A like row shows the source moment and a fixed resource message, shows tv_src_like,
            // and hides the reply button and the quoted comment.
            NotificationType.like() -> {
                holder.setGone(R.id.cl_src, false)
                holder.setGone(R.id.cl_reply_content, false)
                holder.setGone(R.id.tv_reply, true)
                holder.setGone(R.id.tv_src_like, false)
                holder.setGone(R.id.ll_src_comment, true)
                // The source moment's author avatar is loaded at 70dp by 70dp, centre-cropped with
                // 5dp rounded corners, and show8 is shown if it fails. The comment, reply and
                // replyComment branches repeat this load.
                ImageLoader2
                    .with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(item.moment?.user?.avatar))
                    .error(ConfigR.drawable.show8)
                    .override(DensityUtils.dpToPx(70f), DensityUtils.dpToPx(70f))
                    .transform(CenterCrop(), RoundedCorners(DensityUtils.dpToPx(5f)))
                    .into(holder.getView<ImageView>(R.id.iv_src_head))
                holder.getView<TextView>(R.id.tv_name).text = item.user?.nickname
                holder.getView<TextView>(R.id.tv_reply_content).text =
                    context.resources.getString(
                        ConfigR.string.fragment_square_notification_tv5
                    )
                holder.getView<TextView>(R.id.tv_src_nikename).text = item.moment?.user?.nickname
                holder.getView<TextView>(R.id.tv_src_content).text = item.moment?.content
            }
            // A follow row hides the source block, the reply text, the reply button and
            // tv_src_like. The whole message goes into tv_name as styled text.
            NotificationType.follow() -> {
                holder.setGone(R.id.cl_src, true)
                holder.setGone(R.id.cl_reply_content, true)
                holder.setGone(R.id.tv_reply, true)
                holder.setGone(R.id.tv_src_like, true)
                holder.getView<TextView>(R.id.tv_name).text = getFollowMessageStyle(item)
            }
            // A comment row shows the source moment, the reply button and the plain comment
            // content, and hides tv_src_like and the quoted comment.
            NotificationType.comment() -> {
                holder.setGone(R.id.cl_src, false)
                holder.setGone(R.id.cl_reply_content, false)
                holder.setGone(R.id.tv_reply, false)
                holder.setGone(R.id.tv_src_like, true)
                holder.setGone(R.id.ll_src_comment, true)
                ImageLoader2
                    .with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(item.moment?.user?.avatar))
                    .error(ConfigR.drawable.show8)
                    .override(DensityUtils.dpToPx(70f), DensityUtils.dpToPx(70f))
                    .transform(CenterCrop(), RoundedCorners(DensityUtils.dpToPx(5f)))
                    .into(holder.getView<ImageView>(R.id.iv_src_head))
                holder.getView<TextView>(R.id.tv_name).text = item.user?.nickname
                holder.getView<TextView>(R.id.tv_reply_content).text = item.comment?.content
                holder.getView<TextView>(R.id.tv_src_nikename).text = item.moment?.user?.nickname
                holder.getView<TextView>(R.id.tv_src_content).text = item.moment?.content
            }
            // A reply row is the only one that both shows the reply button and fills
            // tv_src_comment. It pairs the styled reply line with the quoted original comment.
            NotificationType.reply() -> {
                holder.setGone(R.id.cl_src, false)
                holder.setGone(R.id.cl_reply_content, false)
                holder.setGone(R.id.tv_reply, false)
                holder.setGone(R.id.tv_src_like, true)
                holder.setGone(R.id.ll_src_comment, false)
                ImageLoader2
                    .with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(item.moment?.user?.avatar))
                    .error(ConfigR.drawable.show8)
                    .override(DensityUtils.dpToPx(70f), DensityUtils.dpToPx(70f))
                    .transform(CenterCrop(), RoundedCorners(DensityUtils.dpToPx(5f)))
                    .into(holder.getView<ImageView>(R.id.iv_src_head))
                holder.getView<TextView>(R.id.tv_name).text = item.user?.nickname
                holder.getView<TextView>(R.id.tv_reply_content).text =
                    getReplyCommentMessageStyle(item)
                holder.getView<TextView>(R.id.tv_src_comment).text =
                    getReplySrcCommentMessageStyle(item)
                holder.getView<TextView>(R.id.tv_src_nikename).text = item.moment?.user?.nickname
                holder.getView<TextView>(R.id.tv_src_content).text = item.moment?.content
            }
            // A replyComment row shows tv_src_like and the quoted original comment, hides the
            // reply button and uses a fixed resource string as the message.
            NotificationType.replyComment() -> {
                holder.setGone(R.id.cl_src, false)
                holder.setGone(R.id.cl_reply_content, false)
                holder.setGone(R.id.tv_reply, true)
                holder.setGone(R.id.tv_src_like, false)
                holder.setGone(R.id.ll_src_comment, false)
                ImageLoader2
                    .with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(item.moment?.user?.avatar))
                    .error(ConfigR.drawable.show8)
                    .override(DensityUtils.dpToPx(70f), DensityUtils.dpToPx(70f))
                    .transform(CenterCrop(), RoundedCorners(DensityUtils.dpToPx(5f)))
                    .into(holder.getView<ImageView>(R.id.iv_src_head))
                holder.getView<TextView>(R.id.tv_name).text = item.user?.nickname
                holder.getView<TextView>(R.id.tv_reply_content).text =
                    context.resources.getString(
                        ConfigR.string.fragment_square_notification_tv6
                    )
                holder.getView<TextView>(R.id.tv_src_comment).text =
                    getReplySrcCommentMessageStyle(item)
                holder.getView<TextView>(R.id.tv_src_nikename).text = item.moment?.user?.nickname
                holder.getView<TextView>(R.id.tv_src_content).text = item.moment?.content
            }
        }
    }
}
