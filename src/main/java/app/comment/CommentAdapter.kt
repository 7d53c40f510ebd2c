/*
 * Feeds an ExpandableListView with two-level comment data: each group row is a top-level
 * CommentModelData, and its child rows are the replies in its commentList. Rows are inflated once
 * and keep their view holder in the view tag. Click and long-click listeners are attached the
 * first time a row is bound; each later bind only rewrites the position tags whose ids those
 * listeners were built with. For a group's last reply row, the adapter adds a divider from a
 * shared pool, plus a load-more LinkView when totalNumber exceeds the loaded replies. A row that
 * stops qualifying hands these views back to the pool. A tapped LinkView is kept in linkViewMap
 * under "view" while replyLoadMoreCallback loads more, until clearLinkView resets it.
 */
package app.comment

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.example.config.R
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.DensityUtils
import com.example.config.AppContextHolder
import com.example.config.TimeUtils
import com.example.config.model.CommentModelData
import com.example.config.view.comment.LinkView
import com.example.config.view.CircleCropTransform
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.Queue

/**
 * authorId is compared with each commenter's udid to decide whether the author badge shows.
 * replyLoadMoreCallback receives the load-more requests raised by LinkView taps.
 */
class CommentAdapter(
    context: Context,
    authorId: String,
    replyLoadMoreCallback: ChatView
) :
    BaseExpandableListAdapter() {
    private val TAG = "CommentAdapter"
    /**
     * Backing data, one entry per group row. The remove methods change it in place, and getGroups
     * hands it out, so the screen picks up changes through notifyDataSetChanged.
     */
    private var groups = ArrayList<CommentModelData>()
    private var context: Context? = null
    private var inflater: LayoutInflater? = null
    private val authorId: String
    /**
     * Shared pool of spare LinkViews and divider Views, moved between reply rows as the list
     * recycles them.
     */
    private var linkViewPool: LinkViewPool? = null
    /**
     * Holds at most one LinkView, the one showing its loading state, always under the key "view";
     * the 4 is only an initial capacity.
     */
    private var linkViewMap: HashMap<String, LinkView>? = null
    private val replyLoadMoreCallback: ChatView


    /**
     * Both callbacks are read through their getters at click time, so a listener set after rows
     * exist still receives their clicks.
     */
    private var childListener: ChildClickCallback? = null
    private var groupListener: GroupClickCallback? = null

    init {
        this.context = context
        this.authorId = authorId
        linkViewPool = LinkViewPool()
        linkViewMap = HashMap(4)
        inflater = LayoutInflater.from(context)
        this.replyLoadMoreCallback = replyLoadMoreCallback
    }


    fun setChildListener(childListener: ChildClickCallback) {
        this.childListener = childListener
    }

    fun setGroupListener(groupListener: GroupClickCallback) {
        this.groupListener = groupListener
    }

    fun getChildListener(): ChildClickCallback? {
        return childListener
    }

    fun getGroupListener(): GroupClickCallback? {
        return groupListener
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it should call
     * notifyDataSetChanged afterwards.
     */
    fun getGroups(): ArrayList<CommentModelData> {
        return groups
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    /**
     * A group whose commentList is null reports zero replies.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (groups[groupPosition].commentList == null) 0 else groups[groupPosition].commentList.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return groups[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return groups[groupPosition].commentList[childPosition]
    }

    /**
     * Ids are plain positions and hasStableIds is false, so an id does not follow its comment when
     * a removal shifts the list.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }


    /**
     * Removes the first element equal to the given comment. The list is refreshed even when
     * nothing matched.
     */
    fun removeGroupComment(commentModelData: CommentModelData) {
        groups.remove(commentModelData)
        notifyDataSetChanged()
    }


    /**
     * The caller passes only the reply, not its group, so every group's reply list is searched and
     * the first equal reply in each is removed.
     */
    fun removeChildComment(childData: CommentModelData) {
        for (group in groups) {
            if (group.commentList != null && group.commentList.isNotEmpty()) {
                group.commentList.remove(childData)
            }
        }
        notifyDataSetChanged()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        return bindGroupView(convertView, groupPosition, parent)
    }

    /**
     * Reuses convertView when one is given, otherwise inflates item_comment_group and stores a new
     * GroupViewHolder in its tag. It then fills the row from groups[groupPosition] and returns
     * that same view. Every property set in one branch (visibility, colour, icon) is set again in
     * the other, so nothing carries over from the group the recycled view showed before.
     */
    fun bindGroupView(
        convertView: View?,
        groupPosition: Int,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        val groupViewHolder: GroupViewHolder?
        if (convertView == null) {
            convertView = inflater?.inflate(
                R.layout.item_comment_group,
                parent,
                false
            )
            groupViewHolder = GroupViewHolder(convertView,
                    groupListener,
                    groupPosition)
            convertView?.tag = groupViewHolder
        } else {
            // A recycled view is expected to carry the GroupViewHolder stored when it was
            // inflated.
            groupViewHolder = convertView.tag as GroupViewHolder?
        }
        val groupData: CommentModelData = groups[groupPosition]
        groupViewHolder?.getNameView()?.setText(groupData.fromUser.nickname)

        groupViewHolder?.getContentView()?.setText(groupData.content)
        if (groupData.liked) {
            groupViewHolder?.getLikeImage()
                ?.setImageResource(R.drawable.ic_icon_square_like_yes)
        } else {
            groupViewHolder?.getLikeImage()
                ?.setImageResource(R.drawable.ic_icon_square_like)
        }
        groupViewHolder?.getLikeCountView()?.setText(groupData.likeCount.toString())
        groupViewHolder?.getTimeView()?.setText(TimeUtils.formatDateOrTime(groupData.createTime))
        // The level label is shown only for a non-empty levelDesc and set to GONE otherwise, so a
        // reused row does not keep the previous user's label.
        if (groupData.fromUser.levelDesc != null && groupData.fromUser.levelDesc.isNotEmpty()) {
            groupViewHolder?.getLevelView()?.visibility = View.VISIBLE
            groupViewHolder?.getLevelView()?.setText(groupData.fromUser.levelDesc)
        } else {
            groupViewHolder?.getLevelView()?.visibility = View.GONE
        }
        // Users of type "chatGirl" get a different placeholder and error image, and the sex and
        // girl views are shown. Other users get INVISIBLE for those views, which still reserves
        // their space, unlike GONE.
        if (groupData.fromUser.userType.isNotEmpty() && groupData.fromUser.userType == "chatGirl") {
            ImageLoader2.with(context!!).load(CacheKeyGlideUrl(groupData.fromUser.avatar))
                .placeholder(R.drawable.hunt23)
                .error(R.drawable.hunt23)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .into(groupViewHolder?.getAreaView()!!)
            groupViewHolder?.getSexView()?.setVisibility(View.VISIBLE)
            groupViewHolder?.getGirlView()?.setVisibility(View.VISIBLE)
        } else {
            ImageLoader2.with(context!!).load(CacheKeyGlideUrl(groupData.fromUser.avatar))
                .placeholder(R.drawable.default_icon_round)
                .error(R.drawable.default_icon_round)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .into(groupViewHolder?.getAreaView()!!)
            groupViewHolder?.getSexView()?.setVisibility(View.INVISIBLE)
            groupViewHolder?.getGirlView()?.setVisibility(View.INVISIBLE)
        }
        // The clickCallback tag marks a view that already has its listener, so later binds skip
        // this block and only refresh the position tag below.
        if (convertView?.getTag(R.id.clickCallback) == null) {
            val clickPosition = intArrayOf(R.id.clickGPosition)
            // The listener is given the id of the position tag, not a position, so one object can
            // serve whichever group the recycled view shows now.
            val groupListener = object : ItemClickListener(convertView, *clickPosition) {
                override fun onItemClick(v: View?, vararg positionIds: Int) {
                    val callback = getGroupListener()
                    if (callback != null) {
                        // positionIds[0] is the group position this row was last bound with;
                        // groups is indexed with it at the moment of the click.
                        val commentData: CommentModelData = groups[positionIds[0]]
                        callback.onGroupClick(v!!, positionIds[0], commentData)
                    }
                }
            }
            // The like button, avatar, report icon and the whole row share one listener. The
            // callback tells them apart by the View it receives.
            groupViewHolder?.getLikeLayout()?.setOnClickListener(groupListener)
            groupViewHolder?.getAreaView()?.setOnClickListener(groupListener)
            groupViewHolder?.getReportView()?.setOnClickListener(groupListener)

            convertView?.setOnClickListener(groupListener)
            convertView?.setTag(R.id.clickCallback, groupListener)
        }
        // Long clicks follow the same once-per-view pattern under their own tag, so the two checks
        // do not depend on each other.
        if (convertView?.getTag(R.id.clickLongCallback) == null) {
            val clickPosition = intArrayOf(R.id.clickGPosition)
            val groupLongListener = object : ItemLongClickListener(convertView, *clickPosition) {
                override fun onItemLongClick(v: View?, vararg positionIds: Int) {
                    val callback = getGroupListener()
                    if (callback != null) {
                        val commentData: CommentModelData = groups[positionIds[0]]
                        callback.onGroupLongClick(v!!, positionIds[0], commentData)
                    }
                }
            }
            convertView?.setOnLongClickListener(groupLongListener)
            convertView?.setTag(R.id.clickLongCallback, groupLongListener)
        }
        // Rewritten on every bind, so the id handed to both listeners leads to the group this row
        // shows now, even on a recycled view.
        convertView?.setTag(R.id.clickGPosition, groupPosition)

        // A deleted comment shows the delete marker and dims its name and content colours. Both
        // branches set all three so that recycled rows switch cleanly.
        if (groupData.deleted) {
            groupViewHolder?.getDeleteView()?.visibility = View.VISIBLE
            groupViewHolder?.getNameView()?.setTextColor(Color.parseColor("#4D999999"))
            groupViewHolder?.getContentView()
                ?.setTextColor(ContextCompat.getColor(context!!, R.color.square_comment_delete))

        } else {
            groupViewHolder?.getDeleteView()?.visibility = View.GONE
            groupViewHolder?.getNameView()?.setTextColor(Color.parseColor("#FFFF8445"))
            groupViewHolder?.getContentView()
                ?.setTextColor(ContextCompat.getColor(context!!,
                    R.color.match_tip1_textcolor))

        }
        // The author badge appears when the commenter's udid equals the authorId given to the
        // constructor.
        if (groupData.fromUser.udid == authorId) {
            groupViewHolder?.getAuthorView()?.visibility = View.VISIBLE
        } else {
            groupViewHolder?.getAuthorView()?.visibility = View.GONE
        }

        return convertView!!
    }

    /**
     * Binds the reply row. For a holder that is a BaseViewHolder2, it then adds or removes the
     * load-more LinkView, and last it places or returns the divider. The LinkView step comes first
     * so that the divider on the last row ends up below the LinkView.
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var childView = bindChildView(convertView, parent, groupPosition, childPosition)

        if (childView.getTag() != null) {
            val holder = childView.getTag()
            if (holder is BaseViewHolder2) {
                bindLinkView(groupPosition, childPosition, holder, isLastChild, parent)
            }
        }
        // isLastChild decides the divider, so only a group's last reply row keeps one.
        attachDivider(childView, isLastChild)

        return childView

    }

    /**
     * Works like bindGroupView, but uses item_comment_item and the reply at
     * commentList[childPosition]. The positions are range-checked first. When they fall outside
     * the current data, the view is returned without rebinding and without new position tags.
     */
    fun bindChildView(
        convertView: View?,
        parent: ViewGroup?,
        groupPosition: Int,
        childPosition: Int
    ): View {
        var convertView = convertView
        val childViewHoler: ChildViewHolder?
        if (convertView != null) {
            childViewHoler = convertView.tag as ChildViewHolder?
        } else {
            convertView = inflater?.inflate(
                R.layout.item_comment_item,
                parent,
                false
            )
            childViewHoler = ChildViewHolder(convertView!!,
                    childListener,
                    groupPosition,
                    childPosition)
            convertView.tag = childViewHoler
        }
        val childData: CommentModelData
        // Example: with 2 groups and 3 replies in group 1, (1, 2) binds the third reply, while (1,
        // 3) or (2, 0) takes the early return below.
        if (groups.size > groupPosition && groups[groupPosition].commentList.size > childPosition) {
            childData = groups[groupPosition].commentList[childPosition]
            childViewHoler?.getNameView()?.setText(childData.fromUser.nickname)
            // The text is the localized reply prefix, a space, the addressee's nickname, a colon,
            // then the reply text.
            childViewHoler?.getContentView()?.setText(AppContextHolder.appContext.resources.getString(R.string.square_details_edit_Reply)
                    + " "
                    + (childData.toUser)?.nickname
                    + ":"
                    + (childData.content))
            if (childData.liked) {
                childViewHoler?.getLikeImage()
                    ?.setImageResource(R.drawable.ic_icon_square_like_yes)
            } else {
                childViewHoler?.getLikeImage()
                    ?.setImageResource(R.drawable.ic_icon_square_like)
            }
            childViewHoler?.getLikeCountView()?.setText(childData.likeCount.toString())
            childViewHoler?.getTimeView()?.setText(TimeUtils.formatDateOrTime(childData.createTime))
            if (childData.fromUser.levelDesc != null && childData.fromUser.levelDesc.isNotEmpty()) {
                childViewHoler?.getLevelView()?.visibility = View.VISIBLE
                childViewHoler?.getLevelView()?.setText(childData.fromUser.levelDesc)
            } else {
                childViewHoler?.getLevelView()?.visibility = View.GONE
            }
            // Same avatar and badge rule as on group rows, keyed on the reply author's userType.
            if (childData.fromUser.userType.isNotEmpty() && childData.fromUser.userType == "chatGirl") {
                ImageLoader2.with(context!!).load(CacheKeyGlideUrl(childData.fromUser.avatar))
                    .placeholder(R.drawable.hunt23)
                    .error(R.drawable.hunt23)
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(childViewHoler?.getAreaView()!!)
                childViewHoler?.getSexView()?.setVisibility(View.VISIBLE)
                childViewHoler?.getGirlView()?.setVisibility(View.VISIBLE)
            } else {
                ImageLoader2.with(context!!).load(CacheKeyGlideUrl(childData.fromUser.avatar))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(childViewHoler?.getAreaView()!!)
                childViewHoler?.getSexView()?.setVisibility(View.INVISIBLE)
                childViewHoler?.getGirlView()?.setVisibility(View.INVISIBLE)
            }

            if (childData.fromUser.udid == authorId) {
                childViewHoler?.getAuthorView()?.visibility = View.VISIBLE
            } else {
                childViewHoler?.getAuthorView()?.visibility = View.GONE
            }
        } else {
            return convertView!!
        }

        // Built once per view as for groups, but with both position tag ids, so the callback gets
        // the group and the reply.
        if (convertView!!.getTag(R.id.clickCallback) == null) {
            val clickPosition = intArrayOf(R.id.clickGPosition, R.id.clickCPosition)
            val childListener: ItemClickListener =
                object : ItemClickListener(convertView, *clickPosition) {
                    override fun onItemClick(v: View?, vararg positionIds: Int) {
                        // Positions are checked again at click time because the data may have
                        // shrunk since the bind, for example after removeChildComment. Clicks that
                        // are out of range are dropped.
                        if (groups.size > positionIds[0] && groups[positionIds[0]].commentList.size > positionIds[1]) {
                            val callback = getChildListener()
                            if (callback != null) {
                                val commentData: CommentModelData =
                                    groups[positionIds[0]]
                                val replyData: CommentModelData = groups[positionIds[0]].commentList[positionIds[1]]
                                callback.onChildClick(
                                    v!!,
                                    positionIds[0],
                                    positionIds[1],
                                    commentData,
                                    replyData
                                )
                            }
                        }
                    }
                }
            childViewHoler?.getLikeLayout()?.setOnClickListener(childListener)
            childViewHoler?.getAreaView()?.setOnClickListener(childListener)
            childViewHoler?.getReportView()?.setOnClickListener(childListener)
            convertView?.setOnClickListener(childListener)
            convertView!!.setTag(R.id.clickCallback, childListener)
        }

        // Long clicks use the same two position tags and the same range check before calling
        // onChildLongClick.
        if (convertView!!.getTag(R.id.clickLongCallback) == null) {
            val longClickPosition = intArrayOf(R.id.clickGPosition, R.id.clickCPosition)
            val childListener: ItemLongClickListener =
                object : ItemLongClickListener(convertView, *longClickPosition) {
                    override fun onItemLongClick(v: View?, vararg positionIds: Int) {
                        if (groups.size > positionIds[0] && groups[positionIds[0]].commentList.size > positionIds[1]) {
                            val callback = getChildListener()
                            if (callback != null) {
                                val commentData: CommentModelData =
                                    groups[positionIds[0]]
                                val replyData: CommentModelData = groups[positionIds[0]].commentList[positionIds[1]]
                                callback.onChildLongClick(
                                    v!!,
                                    positionIds[0],
                                    positionIds[1],
                                    commentData,
                                    replyData
                                )
                            }
                        }
                    }
                }
            convertView?.setOnLongClickListener(childListener)
            convertView!!.setTag(R.id.clickLongCallback, childListener)
        }


        // Both position tags are refreshed on every bind that passed the range check.
        convertView?.setTag(R.id.clickGPosition, groupPosition)
        convertView?.setTag(R.id.clickCPosition, childPosition)

        if (childData.deleted) {
            childViewHoler?.getDeleteView()?.visibility = View.VISIBLE
            childViewHoler?.getNameView()?.setTextColor(Color.parseColor("#4D999999"))
            childViewHoler?.getContentView()
                ?.setTextColor(ContextCompat.getColor(context!!, R.color.square_comment_delete))
        } else {
            childViewHoler?.getDeleteView()?.visibility = View.GONE
            childViewHoler?.getNameView()?.setTextColor(Color.parseColor("#FFFF8445"))
            childViewHoler?.getContentView()
                ?.setTextColor(ContextCompat.getColor(context!!, R.color.match_tip1_textcolor))
        }
        return convertView!!
    }


    /**
     * Shows or removes the load-more LinkView inside the reply row's rootView, and remembers it in
     * the viewTag tag. It is needed only on a group's last reply, and only while totalNumber is
     * greater than the number of loaded replies. For example, with totalNumber 12 and 3 loaded
     * replies, child 2 gets a LinkView. Once all 12 are loaded, the same row gives its LinkView
     * back to the pool.
     */
    private fun bindLinkView(
        groupPosition: Int,
        childPosition: Int,
        baseHolder: BaseViewHolder2,
        isLastChild: Boolean,
        parent: ViewGroup?
    ) {
        var linkViewTag: Any? = baseHolder.rootView?.getTag(R.id.viewTag)
        val groupData = groups[groupPosition]
        if (isLastChild && groupData.totalNumber > groupData.commentList.size) {
            // A row that already has a LinkView keeps it: reset returns it to its idle state, and
            // its position tags are pointed at this group and child.
            if (linkViewTag != null) {
                val linkView = linkViewTag as LinkView
                linkView.reset()
                linkView.setTag(R.id.clickGPosition, groupPosition)
                linkView.setTag(R.id.clickCPosition, childPosition)
                return
            }
            // Otherwise one is taken from the pool, which creates a new LinkView when it has none.
            var convertView: LinkView? = null
            if (linkViewPool != null) {
                convertView = linkViewPool!!.pollLinkView(parent?.context, inflater)
            }
            // A pooled LinkView keeps its first listener through getConvertViewClickCallback, so a
            // listener is made only for a fresh LinkView.
            if (convertView?.getConvertViewClickCallback() == null) {
                val clickPosition = intArrayOf(R.id.clickGPosition, R.id.clickCPosition)
                val linkClickListener: ItemClickListener =
                    object : ItemClickListener(convertView, *clickPosition) {
                        override fun onItemClick(v: View?, vararg positionIds: Int) {
                            // A tap first resets any other LinkView still loading. It then
                            // switches this one to its progress state (getPro shown, getLayout
                            // hidden) and records it in linkViewMap, so clearLinkView can reset it
                            // later.
                            clearLinkView()
                            convertView?.getPro()?.setVisibility(View.VISIBLE)
                            convertView?.getLayout()?.setVisibility(View.GONE)
                            if (replyLoadMoreCallback != null) {
                                linkViewMap!!["view"] = convertView!!
                                // Asks for more replies for positionIds[0], the group this
                                // LinkView was last tagged with, and passes that group's data.
                                replyLoadMoreCallback.onLoadMoreReplies(
                                    positionIds[0],
                                    groups[positionIds[0]]
                                )
                            }
                        }
                    }
                convertView!!.getLayout()!!.setOnClickListener(linkClickListener)
                convertView.setConvertViewClickCallback(linkClickListener)
            }
            convertView!!.setTag(R.id.clickGPosition, groupPosition)
            convertView.setTag(R.id.clickCPosition, childPosition)
            // Appended as the last child of rootView, below the reply content.
            baseHolder.rootView?.addView(convertView)
            baseHolder.rootView?.setTag(R.id.viewTag, null)
            baseHolder.rootView?.setTag(R.id.viewTag, convertView)
        } else {
            // When the row is not the last reply, or every reply is loaded, a LinkView left on
            // this recycled row goes back to the pool and the tag is cleared.
            if (linkViewTag != null) {
                val linkView = linkViewTag as LinkView
                // Dropped from linkViewMap first, so that clearLinkView cannot later reset a view
                // the pool may give to another row.
                if (linkViewMap!!["view"] === linkView) linkViewMap!!.remove("view")
                linkViewPool!!.recycleLinkView(linkView)
                baseHolder.rootView?.setTag(R.id.viewTag, null)
            }
        }
    }

    /**
     * When attach is true, puts a divider at the end of the reply row's rootView; otherwise
     * returns any divider the row holds to the pool. The divider is tracked in the dividerTag tag.
     * itemView must be non-null, and a view without a holder tag is left untouched.
     */
    private fun attachDivider(itemView: View?, attach: Boolean) {
        val dividerTag: Any? = itemView!!.getTag(R.id.dividerTag)
        val holder: Any = itemView.getTag() ?: return
        if (attach) {
            val baseHolder = holder as BaseViewHolder2
            if (dividerTag == null) {
                val divider = linkViewPool!!.pollDivider(itemView.context)
                baseHolder.rootView?.addView(divider)
                itemView.setTag(R.id.dividerTag, null)
                itemView.setTag(R.id.dividerTag, divider)
            } else {
                val divider = dividerTag as View
                // If bindLinkView added a LinkView after the divider, the divider is no longer the
                // last child, so it is removed and added again to stay at the bottom.
                if (divider !== baseHolder.rootView?.getChildAt(baseHolder.rootView!!.getChildCount() - 1)) {
                    baseHolder.rootView?.removeViewInLayout(divider)
                    if (baseHolder.rootView != null) {
                        baseHolder.rootView?.addView(divider)
                    }
                }
            }
        } else {
            if (dividerTag != null) {
                holder as BaseViewHolder2
                val divider = dividerTag as View
                linkViewPool!!.recycleDivider(divider)
                itemView.setTag(R.id.dividerTag, null)
            }
        }
    }

    /**
     * Hands out the live map holding the loading LinkView, so the code that handles load-more can
     * reach it.
     */
    fun getLinkViews(): HashMap<String, LinkView>? {
        return linkViewMap
    }

    /**
     * Resets the LinkView stored under "view" and empties the map. It does nothing when no
     * LinkView is loading.
     */
    fun clearLinkView() {
        val linkViewTag = linkViewMap?.get("view") ?: return
        val linkView = linkViewTag as LinkView
        linkView.reset()
        linkViewMap?.clear()
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Caches the group row's subviews, each looked up once from the inflated item_comment_group
     * view.
     */
    internal inner class GroupViewHolder
        (
        itemView: View?,
        listener: GroupClickCallback?,
        groupPosition: Int
    ) {
        private var nameView: TextView? = null
        private var levelView: TextView? = null
        private var timeView: TextView? = null
        private var areaView: ImageView? = null
        private var contentView: TextView? = null
        private var likeLayout: LinearLayout? = null
        private var likeImage: ImageView? = null
        private var likeCountView: TextView? = null
        private var sexView: ImageView? = null
        private var girlView: TextView? = null
        private var deleteView: ImageView? = null
        private var authorView: TextView? = null
        private var reportView: ImageView? = null
        private var allView: ConstraintLayout? = null
        private val listener: GroupClickCallback?

        init {
            nameView = itemView?.findViewById(R.id.group_name)
            allView=itemView?.findViewById(R.id.group_all)
            contentView = itemView?.findViewById(R.id.group_content)
            timeView = itemView?.findViewById(R.id.group_time)
            likeLayout = itemView?.findViewById(R.id.group_like_ll)
            likeImage = itemView?.findViewById(R.id.group_like_image)
            likeCountView = itemView?.findViewById(R.id.group_like_num)
            areaView = itemView?.findViewById(R.id.group_area)
            deleteView = itemView?.findViewById(R.id.group_delete)
            sexView = itemView?.findViewById(R.id.group_sex)
            girlView = itemView?.findViewById(R.id.group_girl)
            authorView = itemView?.findViewById(R.id.group_author)
            levelView = itemView?.findViewById(R.id.group_level)
            reportView = itemView?.findViewById(R.id.group_report)
            this.listener = listener
        }

        fun getNameView(): TextView? {
            return nameView
        }

        fun getLikeLayout(): LinearLayout? {
            return likeLayout
        }
        fun getReportView(): ImageView? {
            return reportView
        }

        fun getLikeImage(): ImageView? {
            return likeImage
        }

        fun getLikeCountView(): TextView? {
            return likeCountView
        }

        fun getContentView(): TextView? {
            return contentView
        }

        fun getTimeView(): TextView? {
            return timeView
        }

        fun getAreaView(): ImageView? {
            return areaView
        }

        fun getSexView(): ImageView? {
            return sexView
        }

        fun getGirlView(): TextView? {
            return girlView
        }

        fun getDeleteView(): ImageView? {
            return deleteView
        }

        fun getLevelView(): TextView? {
            return levelView
        }

        fun getAuthorView(): TextView? {
            return authorView
        }

    }

    /**
     * Caches a reply row's subviews. It extends BaseViewHolder2 so that getChildView, bindLinkView
     * and attachDivider can reach rootView.
     */
    internal inner class ChildViewHolder(
        itemView: View,
        listener: ChildClickCallback?,
        groupPosition: Int,
        childPosition: Int
    ) : BaseViewHolder2(itemView) {
        private var nameView: TextView? = null
        private var levelView: TextView? = null
        private var timeView: TextView? = null
        private var areaView: ImageView? = null
        private var contentView: TextView? = null
        private var likeLayout: LinearLayout? = null
        private var likeImage: ImageView? = null
        private var likeCountView: TextView? = null
        private var sexView: ImageView? = null
        private var girlView: TextView? = null
        private var deleteView: ImageView? = null
        private var authorView: TextView? = null
        private var reportView: ImageView? = null
        private val listener: ChildClickCallback?

        init {
            nameView = itemView.findViewById(R.id.child_name)
            contentView = itemView.findViewById(R.id.child_content)
            timeView = itemView.findViewById(R.id.child_time)
            likeLayout = itemView.findViewById(R.id.child_like_ll)
            likeImage = itemView.findViewById(R.id.child_like_image)
            likeCountView = itemView.findViewById(R.id.child_like_num)
            areaView = itemView.findViewById(R.id.child_area)
            deleteView = itemView.findViewById(R.id.child_delete)
            sexView = itemView.findViewById(R.id.child_sex)
            girlView = itemView.findViewById(R.id.child_girl)
            authorView = itemView.findViewById(R.id.child_author)
            levelView = itemView.findViewById(R.id.child_level)
            reportView = itemView.findViewById(R.id.child_report)
            this.listener = listener
        }

        fun getNameView(): TextView? {
            return nameView
        }

        fun getLikeImage(): ImageView? {
            return likeImage
        }

        fun getLikeCountView(): TextView? {
            return likeCountView
        }

        fun getContentView(): TextView? {
            return contentView
        }

        fun getTimeView(): TextView? {
            return timeView
        }

        fun getAreaView(): ImageView? {
            return areaView
        }

        fun getSexView(): ImageView? {
            return sexView
        }

        fun getGirlView(): TextView? {
            return girlView
        }

        fun getDeleteView(): ImageView? {
            return deleteView
        }

        fun getLevelView(): TextView? {
            return levelView
        }

        fun getAuthorView(): TextView? {
            return authorView
        }
        fun getReportView(): ImageView? {
            return reportView
        }
        fun getLikeLayout(): LinearLayout? {
            return likeLayout
        }
    }

    /**
     * Gives reply rows the LinearLayout found by R.id.reply_rootView; LinkViews and dividers are
     * added to and removed from it.
     */
    internal abstract class BaseViewHolder2(itemView: View) {
        val rootView: LinearLayout? // 跟布局
        init {
            rootView = itemView.findViewById(R.id.reply_rootView);
        }
    }

    /**
     * Two FIFO queues of spare views. A poll creates a new view when its queue is empty, so it
     * never comes back empty-handed. Recycling detaches a view from its parent before queuing it.
     */
    internal class LinkViewPool {
        private var linkViewQueue: Queue<LinkView>? = null
        private var dividerQueue: Queue<View>? = null
        /**
         * A single LayoutParams object, made on first use and shared by every divider this pool
         * creates.
         */
        private var dividerParams: LinearLayout.LayoutParams? = null
        init {
            linkViewQueue = ArrayDeque()
            dividerQueue = ArrayDeque()
        }

        fun offerDivider(context: Context?) {
            if (dividerParams == null) {
                // Full width and 3 pixels tall.
                dividerParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 3
                )
            }
            val divider = View(context)
            divider.setBackgroundColor(Color.parseColor("#0DFFFFFF"))
            // Margins of 60dp left, 20dp top and 15dp right, converted to pixels, applied again to
            // the shared params for each new divider.
            dividerParams?.setMargins(
                DensityUtils.dp2px(60f),
                DensityUtils.dp2px( 20f),
                DensityUtils.dp2px( 15f),
                0)
            divider.setLayoutParams(dividerParams)
            dividerQueue!!.offer(divider)
        }

        fun offerLinkView(context: Context?, inflater: LayoutInflater?) {
            linkViewQueue!!.offer(LinkView(context, inflater!!))
        }

        fun pollDivider(context: Context?): View {
            if (dividerQueue!!.isEmpty()) {
                offerDivider(context)
            }
            return dividerQueue!!.poll()
        }

        fun pollLinkView(context: Context?, inflater: LayoutInflater?): LinkView {
            if (linkViewQueue!!.isEmpty()) {
                offerLinkView(context, inflater)
            }
            return linkViewQueue!!.poll()
        }

        /**
         * The divider must still be attached to a parent ViewGroup. It is detached before queuing
         * so that another row can add it.
         */
        fun recycleDivider(divider: View?) {
            if (divider != null) {
                (divider.parent as ViewGroup).removeView(divider)
                dividerQueue!!.offer(divider)
            }
        }

        /**
         * Same rule as dividers, and the LinkView is also reset, so one that was loading comes
         * back idle.
         */
        fun recycleLinkView(linkView: LinkView?) {
            if (linkView != null) {
                (linkView.parent as ViewGroup).removeView(linkView)
                linkView.reset()
                linkViewQueue!!.offer(linkView)
            }
        }
    }

    /**
     * Receives taps and long taps on reply rows, with both positions plus the group and reply read
     * from groups at click time.
     */
    interface ChildClickCallback {
        fun onChildClick(
            v: View,
            groupPosition: Int,
            childPosition: Int,
            groupData: CommentModelData,
            replyData: CommentModelData
        )

        fun onChildLongClick(
            v: View,
            groupPosition: Int,
            childPosition: Int,
            groupData: CommentModelData,
            replyData: CommentModelData
        )
    }

    /**
     * Receives taps and long taps on group rows, with the group read from groups at click time.
     */
    interface GroupClickCallback {
        fun onGroupClick(v: View, groupPosition: Int, groupData: CommentModelData)
        fun onGroupLongClick(v: View, groupPosition: Int, groupData: CommentModelData)
    }
}
