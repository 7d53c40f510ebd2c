/*
 * Shows a post's top-level comments in a RecyclerView, and each row holds a nested RecyclerView of
 * its replies, driven by a new SquareCommentChildAdapter. itemList is the single source of rows:
 * setData replaces it, upData appends a page, sendCommentData inserts a new comment or reply,
 * upChildData appends loaded replies, and the delete methods remove entries. Taps and long-presses
 * resolve the holder's current adapter position and forward the row to CommentListener. Avatar
 * frame animations follow the view lifecycle: binding clears the cached svgaMap entry, attaching
 * either loads the frame or replays a cached entity, and detaching stops it.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.model.CommentModelData
import com.example.config.singleClick
import com.example.config.view.AvatarFrameView
import com.example.config.view.CircleCropTransform
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * 动态评论的适配器
 */
class SquareCommentExpandableAdapter(
    var context: Context,
    var authorId: String //作者的id
) : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * Index in this list equals adapter position; replies are kept in each element's commentList
     * rather than as rows here.
     */
    var itemList: ArrayList<CommentModelData> = ArrayList()
    /**
     * Null means taps do nothing; each child adapter receives the value current at bind time, so a
     * listener set later reaches replies only after rows are rebound.
     */
    var commentListener: CommentListener? = null

    /**
     * 删除有子评论的里的一项子评论
     */
    fun deleteItemChild(childData: CommentModelData) {
        // Removes the reply by equality from every parent's list; no notify call is made, so the
        // caller must refresh the affected row.
        for (i in itemList.indices) {
            if (itemList[i].commentList != null && itemList[i].commentList!!.isNotEmpty() && childData != null) {
                itemList[i].commentList!!.remove(childData)
            }
        }
    }

    /**
     * 删除列表中的一项父评论
     */
    fun deleteItemGroup(i: Int, commentModelData: CommentModelData) {
        // i must be the index commentModelData had before removal, since releaseItem and
        // notifyItemRemoved both use it.
        itemList.remove(commentModelData)
        releaseItem(i)
        notifyItemRemoved(i)
        // Rows after i moved up by one, so they are rebound to refresh positions captured at bind;
        // e.g. 5 rows left and i = 2 gives changeCount 3, rebinding 2..4.
        val changeCount = itemList.size - i
        if (changeCount > 0) notifyItemRangeChanged(i, changeCount)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept in the base class field until onDetachedFromRecyclerView clears it.
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemListElement: CommentModelData = itemList[position]
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        holder as SquareCommentExpandableAdapterViewHolder
        if (holder.group_name != null) holder.group_name!!.text = itemListElement.fromUser.nickname
        if (holder.group_content != null) holder.group_content!!.text = itemListElement.content
        if (itemListElement.liked) {
            if (holder.like_image != null) holder.like_image!!.setImageResource(R.drawable.ic_icon_square_like_yes)
        } else {
            if (holder.like_image != null) holder.like_image!!.setImageResource(R.drawable.ic_icon_square_like)
        }
        if (holder.like_num != null) holder.like_num!!.text = itemListElement.likeCount.toString()
        if (holder.group_time != null) holder.group_time!!.text = TimeUtils.formatRelativeTime(itemListElement.createTime)
        // The level label is hidden for a null or empty levelDesc and shown with its text
        // otherwise.
        if (itemListElement.fromUser.levelDesc == null || itemListElement.fromUser.levelDesc!!.isEmpty()) {
            if (holder.group_level != null) holder.group_level!!.visibility = View.GONE
        } else {
            if (holder.group_level != null) holder.group_level!!.visibility = View.VISIBLE
            if (holder.group_level != null) holder.group_level!!.text = itemListElement.fromUser.levelDesc
        }
        // 聊天款
        if (itemListElement.fromUser.userType.isNotEmpty() && itemListElement.fromUser.userType == "chatGirl") {
            // "chatGirl" users get the hunt23 placeholder and visible sex and girl marks; others
            // get the default round icon and INVISIBLE marks, which keep their layout space. The
            // avatarIv!! throws if the layout has no group_area.
            ImageLoader2.with(context)
                    .load(CacheKeyGlideUrl(itemListElement.fromUser.avatar))
                    .placeholder(R.drawable.hunt23)
                    .error(R.drawable.hunt23)
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(holder.group_area?.avatarIv!!)
            if (holder.group_sex != null) holder.group_sex!!.visibility = View.VISIBLE
            if (holder.group_girl != null) holder.group_girl!!.visibility = View.VISIBLE
        } else {
            ImageLoader2.with(context)
                    .load(CacheKeyGlideUrl(itemListElement.fromUser.avatar))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(holder.group_area?.avatarIv!!)
            if (holder.group_sex != null) holder.group_sex!!.visibility = View.INVISIBLE
            if (holder.group_girl != null) holder.group_girl!!.visibility = View.INVISIBLE
        }

        //svg数据
        holder.group_area?.reset()
        // A recycled holder may now show a different user, so the cached frame for this position
        // is dropped and the next attach reloads it.
        svgaMap[position] = null

        // 删除
        if (itemListElement.deleted) {
            // Deleted comments show the delete icon and dimmed name and content colours; the else
            // branch restores them because holders are reused.
            if (holder.group_delete != null) holder.group_delete!!.visibility = View.VISIBLE
            if (holder.group_name != null) holder.group_name!!.setTextColor(Color.parseColor("#4D999999"))
            if (holder.group_content != null) holder.group_content!!.setTextColor(ContextCompat.getColor(context, R.color.square_comment_delete))
        } else {
            if (holder.group_delete != null) holder.group_delete!!.visibility = View.GONE
            if (holder.group_name != null) holder.group_name!!.setTextColor(Color.parseColor("#FFFF8445"))
            if (holder.group_content != null) holder.group_content!!.setTextColor(ContextCompat.getColor(context, R.color.match_tip1_textcolor))
        }

        // 作者评论标签
        if (itemListElement.fromUser.udid == authorId) {
            // The author tag appears only when the commenter's udid equals the post author's id.
            if (holder.group_author != null) holder.group_author!!.visibility = View.VISIBLE
        } else {
            if (holder.group_author != null) holder.group_author!!.visibility = View.GONE
        }

        // 子评论view
        if (itemListElement.commentList != null && itemListElement.commentList!!.isNotEmpty()) {
            if (holder.child_rv != null) holder.child_rv!!.visibility = View.VISIBLE
        } else {
            if (holder.child_rv != null) holder.child_rv!!.visibility = View.GONE
        }
        // A new child adapter is built on every bind with the bind-time position and listener,
        // which is why position shifts are followed by rebinding.
        val squareCommentChildAdapter = SquareCommentChildAdapter(context, authorId, position, itemListElement, commentListener)
        if (holder.child_rv != null) holder.child_rv!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        if (holder.child_rv != null) holder.child_rv!!.adapter = squareCommentChildAdapter

        // 一列的点击
        holder.group_like_ll?.singleClick {
            // The position is read at tap time, not captured at bind, so inserts and removals
            // since binding don't send the wrong item; NO_POSITION during removal is skipped. The
            // row, avatar, like area and report icon all report through onGroupClick.
            if (commentListener != null) {
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) commentListener!!.onGroupClick(it, pos, itemList[pos])
            }
        }
        holder.group_area?.singleClick {
            if (commentListener != null) {
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) commentListener!!.onGroupClick(it, pos, itemList[pos])
            }
        }
        holder.group_report?.singleClick {
            val pos = holder.adapterPosition
            if (commentListener != null && pos != RecyclerView.NO_POSITION)
                commentListener!!.onGroupClick(it, pos, itemList[pos])
        }
        holder.itemView.singleClick {
            if (commentListener != null) {
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) commentListener!!.onGroupClick(it, pos, itemList[pos])
            }
        }
        // Returns true so the long press is consumed even when no listener is set.
        holder.itemView.setOnLongClickListener {
            val pos = holder.adapterPosition
            if (commentListener != null && pos != RecyclerView.NO_POSITION) {
                commentListener!!.onGroupLongClick(it, pos, itemList[pos])
            }
            true
        }
        if (holder.line != null) holder.line!!.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated against parent for layout params without attaching, as RecyclerView adds the
        // view itself.
        return SquareCommentExpandableAdapterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment_group, parent, false))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // bindingAdapterPosition can be -1 or stale while items are being removed, so it is
        // bounds-checked before use.
        if (itemList.isNotEmpty() && holder.bindingAdapterPosition < itemList.size && holder.bindingAdapterPosition >= 0) {
            val pos = holder.bindingAdapterPosition
            holder as SquareCommentExpandableAdapterViewHolder
            // Null right after a bind; the frame id falls back to -1 when the user has none, and
            // the map and position are handed to setFrameFromServer.
            val animItem = svgaMap[pos] as SVGAVideoEntity?
            val item = itemList[pos]
            if (animItem == null) {
                holder.group_area?.setFrameFromServer(item.fromUser?.avatarFrameOutfitId ?: -1, pos, svgaMap)
            } else {
                // A cached entity is replayed directly instead of being fetched again.
                holder.group_area?.frameView?.setVideoItem(animItem)
                holder.group_area?.frameView?.startAnimation()
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Only holders still mapped to a valid row stop their frame animation.
        if (itemList.isNotEmpty() && holder.bindingAdapterPosition < itemList.size && holder.bindingAdapterPosition >= 0) {
            (holder as SquareCommentExpandableAdapterViewHolder).group_area?.stopAnim()
        }
    }

    /**
     * Left empty; in this adapter animation is started and stopped only from the attach and detach
     * callbacks.
     */
    override fun resumeAndStartAnim(headerView: AvatarFrameView?, position: Int) {
    }

    override fun resumeAnim() {
    }

    override fun stopAnim() {
    }

    override fun release() {
        // Passes the ids of the avatar frame view and the reply list to the base release.
        release(R.id.group_area, R.id.child_rv)
    }

    /**
     * 发送评论后，将评论添加到列表或对应的父评论中
     */
    fun sendCommentData(commentData: CommentModelData) {
        // 添加到列表
        if (commentData.parentId == "0" && commentData.rootParentId == "0") {
            // Both parent ids "0" mark a top-level comment; it goes to the top and every position
            // shifts, so the whole list is refreshed.
            itemList.add(0, commentData)
            notifyDataSetChanged()
        } else {
            // A reply is matched to the top-level comment whose id equals rootParentId, prepended
            // to its replies, and the row rebound to build a fresh child adapter; with no match
            // nothing changes.
            for (i in itemList.indices) {
                if (itemList[i].id == commentData.rootParentId) {
                    if (itemList[i].commentList == null) {
                        itemList[i].commentList = arrayListOf(commentData)
                    } else {
                        itemList[i].commentList!!.add(0, commentData)
                    }
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * 首次setData加载列表
     */
    fun setData(itemLists: ArrayList<CommentModelData>) {
        // Elements are copied into the existing list, so later changes to the caller's list don't
        // reach the adapter.
        this.itemList.clear()
        this.itemList.addAll(itemLists)
        notifyDataSetChanged()
    }

    /**
     * 设置评论列表的点击回调
     */
    fun setOnCommentClickListener(commentListener: CommentListener) {
        // Takes effect for clicks at once, but child adapters only receive it on their next bind.
        this.commentListener = commentListener
    }

    /**
     * 接口：评论列表item的点击、点赞点击回调
     */
    interface CommentListener {
        /** The "load more" link under a comment's replies was tapped. */
        fun onLoadMoreReplies(groupPosition: Int, data: CommentModelData)
        /**
         * The view argument tells the listener which of the four tapped targets fired.
         */
        fun onGroupClick(view: View, groupPosition: Int, data: CommentModelData)
        fun onGroupLongClick(view: View, groupPosition: Int, data: CommentModelData)
        /**
         * The child callbacks are not called here; the listener is handed to
         * SquareCommentChildAdapter for reply rows.
         */
        fun onChildClick(view: View, groupPosition: Int, groupData: CommentModelData, childData: CommentModelData)
        fun onChildLongClick(view: View, groupPosition: Int, groupData: CommentModelData, childData: CommentModelData)
    }

    /**
     * 子view加载更多评论，父列表中的一个子列表中添加更多子项
     */
    fun upChildData(it: ArrayList<CommentModelData>) {
        // 添加到列表
        for (i in itemList.indices) {
            // The whole page is matched by the rootParentId of its first reply, so an empty list
            // throws and all replies must share that root.
            if (itemList[i].id == it[0].rootParentId) {
                // e.g. commentNum 3 plus a page of 5 gives 8; commentList!! requires the parent to
                // already hold replies.
                itemList[i].commentNum += it.size
                itemList[i].commentList!!.addAll(it)
                notifyItemChanged(i)
            }
        }
    }

    /**
     * 加载更多评论
     */
    fun upData(it: ArrayList<CommentModelData>) {
        // The old size is taken before adding and is where the new rows start: 10 rows plus 5
        // notifies 10..14. An empty page sends no notification.
        val itemCount = itemList.size
        itemList.addAll(it)
        if(it.size > 0) notifyItemRangeInserted(itemCount, it.size)
    }


    /**
     * Looks up each row's views once at creation so binding does no lookups; the nullable fields
     * let bind skip views a layout lacks, while child_rv and line are declared non-null and must
     * exist.
     */
    class SquareCommentExpandableAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 一级评论的view
        var group_name: TextView? = null
        var group_all: ConstraintLayout? = null
        var group_content: TextView? = null
        var group_time: TextView? = null
        var group_like_ll: LinearLayout? = null
        var like_image: ImageView? = null
        var like_num: TextView? = null
        var group_area: AvatarFrameView? = null
        var group_delete: ImageView? = null
        var group_sex: ImageView? = null
        var group_girl: TextView? = null
        var group_author: TextView? = null
        var group_level: TextView? = null
        var group_report: ImageView? = null
        var child_rv: RecyclerView
        var line: View

        init {
            group_name = view.findViewById(R.id.group_name)
            group_all = view.findViewById(R.id.group_all)
            group_content = view.findViewById(R.id.group_content)
            group_time = view.findViewById(R.id.group_time)
            group_like_ll = view.findViewById(R.id.group_like_ll)
            // The field names drop the "group_" prefix their view ids carry.
            like_image = view.findViewById(R.id.group_like_image)
            like_num = view.findViewById(R.id.group_like_num)
            group_area = view.findViewById(R.id.group_area)
            group_delete = view.findViewById(R.id.group_delete)
            group_sex = view.findViewById(R.id.group_sex)
            group_girl = view.findViewById(R.id.group_girl)
            group_author = view.findViewById(R.id.group_author)
            group_level = view.findViewById(R.id.group_level)
            group_report = view.findViewById(R.id.group_report)
            child_rv = view.findViewById(R.id.child_rv)
            line = view.findViewById(R.id.line)
        }
    }

}
