/*
 * Binds the replies nested under one top-level comment to the rows of a RecyclerView. The parent
 * comment model supplies both the row count and each row's data. Every tap, long press or "load
 * more" request goes to a CommentListener with the group position and parent model, so the caller
 * knows which thread it came from. Avatar frames are animated through the base class's svgaMap:
 * binding clears a row's cached entry, attaching to the window requests or replays the frame, and
 * detaching stops it.
 */
package lover.heart.date.sweet.sweetdate.square.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.singleClick
import com.example.config.model.CommentModelData
import com.example.config.view.AvatarFrameView
import com.example.config.view.CircleCropTransform
import com.example.config.view.comment.LinkViewNew
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter

class SquareCommentChildAdapter : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating rows, loading avatars and resolving colours.
     */
    var context: Context
    // 评论当前动态的作者ID
    var authorId: String
    /**
     * groupPosition and groupCommentModelData are not read for display except the reply list; both
     * are passed unchanged to every listener callback.
     */
    var groupPosition: Int
    var groupCommentModelData: CommentModelData
    var commentListener: SquareCommentExpandableAdapter.CommentListener? = null


    /**
     * Returns 0 when commentList is null or empty, otherwise its size; onBindViewHolder and the
     * window callbacks index the same list.
     */
    override fun getItemCount(): Int {
        var size = 0
        if (!groupCommentModelData?.commentList.isNullOrEmpty()) {
            size = groupCommentModelData?.commentList?.size!!
        }
        return size
    }

    /**
     * Stores the RecyclerView in the base class's field, which onDetachedFromRecyclerView clears
     * again.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var commentModelData = groupCommentModelData?.commentList?.get(position)!!
        var viewHolder = holder as SquareCommentChildAdapterViewHolder

        viewHolder.child_name?.text = commentModelData.fromUser.nickname

        // Joins the reply label, a space, the target's nickname, a colon and the content, for
        // example "<label> Amy:hi".
        viewHolder.child_content?.text = AppManager.appContext.resources.getString(R.string.square_details_edit_Reply) + " " + commentModelData.toUser?.nickname+":"+commentModelData.content

        if (commentModelData.liked) {
            viewHolder.like_image?.setImageResource(R.drawable.ic_icon_square_like_yes)
        } else {
            viewHolder.like_image?.setImageResource(R.drawable.ic_icon_square_like)
        }

        viewHolder.like_num?.text = commentModelData.likeCount.toString()
        viewHolder.child_time?.text = TimeUtils.formatRelativeTime(commentModelData.createTime!!)

        if (commentModelData.fromUser.levelDesc.isNullOrEmpty()) {
            viewHolder.child_level?.visibility = View.GONE
        } else {
            viewHolder.child_level?.visibility = View.VISIBLE
            viewHolder.child_level?.text = commentModelData.fromUser.levelDesc
        }

        // Only authors whose userType is exactly "chatGirl" get the hunt23 placeholder and show
        // child_sex and child_girl. Others use default_icon_round and hide both with INVISIBLE, so
        // the row layout keeps their space.
        if (commentModelData.fromUser.userType.length > 0 && commentModelData.fromUser.userType == "chatGirl") {
            ImageLoader2.with(context!!).load(CacheKeyGlideUrl(commentModelData.fromUser.avatar)).placeholder(R.drawable.hunt23).error(R.drawable.hunt23).transform(CircleCropTransform(AppManager.appContext)).into(viewHolder.child_area?.avatarIv!!)
            viewHolder.child_sex?.visibility = View.VISIBLE
            viewHolder.child_girl?.visibility = View.VISIBLE
        }else{
            ImageLoader2.with(context!!).load(CacheKeyGlideUrl(commentModelData.fromUser.avatar)).placeholder(R.drawable.default_icon_round).error(R.drawable.default_icon_round).transform(CircleCropTransform(AppManager.appContext)).into(viewHolder.child_area?.avatarIv!!)
            viewHolder.child_sex?.visibility = View.INVISIBLE
            viewHolder.child_girl?.visibility = View.INVISIBLE
        }

        // Resetting the frame view and clearing svgaMap at this position stops a recycled row from
        // showing the previous occupant's frame. onViewAttachedToWindow then finds no cached item
        // and requests the frame again.
        viewHolder.child_area?.reset()
        svgaMap[position] = null
        // The author badge shows only when the reply's sender udid equals authorId.
        if (commentModelData.fromUser.udid == authorId) {
            viewHolder.child_author?.visibility = View.VISIBLE
        }else{
            viewHolder.child_author?.visibility = View.GONE
        }

        /** 删除评论*/
        if (commentModelData.deleted) {
            viewHolder.child_delete?.visibility = View.VISIBLE
            viewHolder.child_name?.setTextColor(Color.parseColor("#4D999999"));
            viewHolder.child_content?.setTextColor(ContextCompat.getColor(context!!,R.color.square_comment_delete))
        }else{
            viewHolder.child_delete?.visibility = View.GONE
            viewHolder.child_name?.setTextColor(Color.parseColor("#FFFF8445"));
            viewHolder.child_content?.setTextColor(ContextCompat.getColor(context!!,R.color.match_tip1_textcolor))
        }


        // The click handlers read viewHolder.adapterPosition when tapped rather than capturing
        // position, so they target the row's current index even if the list shifted after binding.
        // All four call onChildClick, and the listener tells them apart by the clicked view.
        viewHolder.like_ll?.singleClick(block = {
            commentListener?.onChildClick(it, groupPosition, groupCommentModelData, groupCommentModelData?.commentList?.get(viewHolder.adapterPosition)!!)
        })
        viewHolder.child_area?.singleClick(block = {
            commentListener?.onChildClick(it, groupPosition, groupCommentModelData, groupCommentModelData?.commentList?.get(viewHolder.adapterPosition)!!)
        })
        viewHolder.child_report?.singleClick(block = {
            commentListener?.onChildClick(it, groupPosition, groupCommentModelData, groupCommentModelData?.commentList?.get(viewHolder.adapterPosition)!!)
        })

        viewHolder.itemView?.singleClick(block = {
            commentListener?.onChildClick(it, groupPosition, groupCommentModelData, groupCommentModelData?.commentList?.get(viewHolder.adapterPosition)!!)
        })

        viewHolder.itemView.setOnLongClickListener {
            commentListener?.onChildLongClick(it, groupPosition, groupCommentModelData, groupCommentModelData?.commentList?.get(viewHolder.adapterPosition)!!)
            // Returning true consumes the long press, so the itemView's click handler does not
            // also fire.
            true
        }

        // Last loaded reply while more exist: append a "load more" link
        if (groupCommentModelData?.totalNumber!! > groupCommentModelData?.commentList?.size!! && position == groupCommentModelData?.commentList?.size!! - 1) {
            // Example: with totalNumber 5 and 3 loaded replies, only the row at position 2 gets a
            // LinkViewNew; with 3 of 3 loaded, no link is added. A tap marks the link clicked
            // before onLoadMoreReplies is invoked.
            var linkView = LinkViewNew(context)
            linkView.prepare()
            viewHolder.reply_rootView?.addView(linkView)
            linkView?.singleClick(block = {
                linkView?.markClicked()
                commentListener?.onLoadMoreReplies(groupPosition,groupCommentModelData)
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        var v = LayoutInflater.from(context!!).inflate(R.layout.item_comment_item, parent, false)
        return SquareCommentChildAdapterViewHolder(v)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun resumeAndStartAnim(headerView: AvatarFrameView?, position: Int) {
    }

    override fun stopAnim() {
    }

    override fun resumeAnim() {
    }

    /**
     * Frees frame resources through the base class release, keyed by the child_area view id.
     */
    override fun release() {
        release(R.id.child_area)
    }

    /**
     * bindingAdapterPosition is -1 for an unbound holder. That value, or any index past the list
     * end, returns early before the list is read.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (groupCommentModelData?.commentList.isNullOrEmpty()) {
            return
        }
        val position = holder.bindingAdapterPosition
        if (position >= (groupCommentModelData?.commentList?.size
                ?: 0) || position < 0) {
            return
        }
        val viewHolder = holder as SquareCommentChildAdapterViewHolder
        val svgaItem = svgaMap[position]
        val finalUserData = groupCommentModelData!!.commentList.get(position)
        if (svgaItem == null) {
            // The frame id is -1 when the author or their avatarFrameOutfitId is null. The id is
            // passed to the frame view together with the position and svgaMap.
            viewHolder.child_area?.setFrameFromServer(if (
                    finalUserData.fromUser == null ||
                    finalUserData.fromUser!!.avatarFrameOutfitId == null
            ) -1 else finalUserData.fromUser!!.avatarFrameOutfitId!!, position, svgaMap)
        } else {
            // When svgaMap already holds an item for this position, it is set and started directly
            // without another request.
            viewHolder.child_area?.frameView?.setVideoItem(svgaItem)
            viewHolder.child_area?.frameView?.startAnimation()
        }
    }

    /**
     * Uses the same empty-list and bounds guard as onViewAttachedToWindow before stopping the
     * frame animation.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (groupCommentModelData?.commentList.isNullOrEmpty()) {
            return
        }
        val position = holder.bindingAdapterPosition
        if (position >= (groupCommentModelData?.commentList?.size
                ?: 0) || position < 0) {
            return
        }
        val realHolder = holder as SquareCommentChildAdapterViewHolder
        realHolder.child_area?.stopAnim()
    }

    /**
     * commentListener may be null; every callback then does nothing because each call uses a safe
     * call.
     */
    constructor(context: Context, authorId: String, groupPosition: Int, groupCommentModelData: CommentModelData, commentListener: SquareCommentExpandableAdapter.CommentListener?) : super() {
        this.context = context
        this.authorId = authorId
        this.groupPosition = groupPosition
        this.groupCommentModelData = groupCommentModelData
        this.commentListener = commentListener
    }

    class SquareCommentChildAdapterViewHolder : RecyclerView.ViewHolder {

        var child_name: TextView? = null
        var child_content: TextView? = null
        var child_author: TextView? = null
        var child_time: TextView? = null
        var like_ll: LinearLayout? = null
        var like_image: ImageView? = null
        var like_num: TextView? = null
        var child_area: AvatarFrameView? = null
        var child_delete:ImageView? = null
        var child_report: ImageView? = null

        var child_sex: ImageView? = null
        var child_girl: TextView? = null
        var child_level: TextView? = null

        var reply_rootView: LinearLayout? =null
        /**
         * Looks up each child view once per inflated row. like_ll, like_image and like_num map to
         * the child_like_ll, child_like_image and child_like_num ids. A field stays null if the
         * layout lacks its id, and binding then skips it through safe calls.
         */
        constructor(view: View) : super(view) {
            child_name = view.findViewById(R.id.child_name)
            child_author = view.findViewById(R.id.child_author)
            child_content = view.findViewById(R.id.child_content)
            child_time = view.findViewById(R.id.child_time)
            like_ll = view.findViewById(R.id.child_like_ll)
            like_image = view.findViewById(R.id.child_like_image)
            like_num = view.findViewById(R.id.child_like_num)
            child_area = view.findViewById(R.id.child_area)
            child_delete = view.findViewById(R.id.child_delete)
            child_sex = view.findViewById(R.id.child_sex)
            child_girl = view.findViewById(R.id.child_girl)
            child_level = view.findViewById(R.id.child_level)
            child_report = view.findViewById(R.id.child_report)
            reply_rootView = view.findViewById(R.id.reply_rootView)
        }
    }
}
