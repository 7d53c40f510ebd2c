/*
 * Binds a staggered grid of moments. Each cell shows the post text, the author name and an avatar
 * with an animated frame, the like state and an optional cover from the first media item. The
 * cover uses one of three modes chosen on each bind: fans-only with a light blur, locked with a
 * strong blur for non-VIP users, or plain. When the cover's size is not cached on its
 * MediaResource, a bitmap load into a cover target measures it first. Avatar frame animations are
 * tracked per position in the inherited svgaMap: binding clears the entry, attaching either
 * fetches the frame or replays the stored one, and detaching stops it. The list-editing methods
 * notify RecyclerView of data changes, and clicks inside a cell reach one listener.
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
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ChannelInfo
import com.example.config.singleClick
import com.example.config.model.MomentsModelList
import com.example.config.view.AvatarFrameView
import jp.wasabeef.glide.transformations.BlurTransformation
import com.example.config.view.CircleCropTransform
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import lover.heart.date.sweet.sweetdate.R.id
import lover.heart.date.sweet.sweetdate.R.layout
import app.constants.MediaTypes

class SquareStaggeredGridItemAdapter(var context: Context) : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {
    
    private val MAX_GRID_SPANS = 6
    
    private var squareItemAdapterListener: SquareItemAdapterListener? = null
    /**
     * View holders keep a reference to this same list object to look up the clicked item. It is
     * therefore changed in place by every method here; assigning a new list would leave existing
     * holders reading the old one.
     */
    var datas = ArrayList<MomentsModelList>()
    /**
     * Read once at construction. The cover targets use half of it minus 11dp as the column width,
     * so a change of screen width is only seen if this is reassigned.
     */
    var width = DensityUtils.getScreenWidth(context)
    
    private val TAG = "SquareItemAdapter"
    
    interface SquareItemAdapterListener {
        /**
         * Every clickable part of a cell calls this: the whole cell, the avatar area, the like row
         * and both report icons. Implementations tell them apart by the view passed in.
         */
        fun onItemClick(view: View, poisition: Int, momentsModelList: MomentsModelList)
    }
    
    override fun getItemCount(): Int = datas.size
    
    // 每个位置使用独立的视图类型
    override fun getItemViewType(position: Int): Int = position
    
    /**
     * getItemViewType returns the position, so the pool only gives a recycled holder back to the
     * same position. Any position that scrolls in without a holder inflates a new one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(layout.adapter_square_staggered_grid_item, parent, false)
        
        // The listener is captured at creation. Holders made before setSquareOnItemClickListener
        // keep whatever listener was set then, possibly null, and ignore clicks in that case.
        return SquareItemAdapterViewHolder(view, squareItemAdapterListener, datas)
    }
    
    /**
     * Appends and announces only the new range. Example: with 10 items shown and 5 added, the
     * insert starts at index 10 with count 5. An empty list adds nothing and sends no
     * notification.
     */
    fun upData(monents: ArrayList<MomentsModelList>) {
        val startIndex = this.datas.size
        this.datas.addAll(monents)
        if (monents.size > 0) {
            notifyItemRangeInserted(startIndex, monents.size)
        }
        
    }
    
    /**
     * Sets user.followed on the first moment whose author udid matches and rebinds only that row.
     * An empty udid does nothing, and later moments by the same author keep their old value.
     */
    fun upLike(isLiked: Boolean, likeUdid: String) {
        if (likeUdid.isNotEmpty()) {
            var size = datas.size
            for (i in 0 until size) {
                if (datas[i].user.udid == likeUdid) {
                    datas[i].user.followed = isLiked
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }
    
    /**
     * With equal non-empty sizes, the items are replaced in place and rows 0..size-1 are rebound
     * without insert or remove animations; for example, 20 shown and 20 given. Any other case,
     * such as 20 shown and 15 given or an empty input, clears the list and redraws everything.
     */
    fun setData(monents: java.util.ArrayList<MomentsModelList>) {
        if (this.datas.isNotEmpty() && monents.isNotEmpty() && this.datas.size == monents.size) {
            this.datas.clear()
            this.datas.addAll(monents)
            notifyItemRangeChanged(0, this.datas.size)
        } else {
            datas.clear()
            this.datas.addAll(monents)
            notifyDataSetChanged()
        }
    }
    
    fun setSquareOnItemClickListener(squareItemAdapterListener: SquareItemAdapterListener) {
        this.squareItemAdapterListener = squareItemAdapterListener
    }
    
    /**
     * Each branch below sets every overlay's visibility explicitly, because a rebound holder, for
     * example after notifyItemChanged, still carries the state from its previous bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val momentsModelList = datas[position]
        val squareItemAdapterViewHolder = holder as SquareItemAdapterViewHolder
        squareItemAdapterViewHolder.item_content?.visibility = View.VISIBLE
        if (momentsModelList.content.isNullOrEmpty()) {
            squareItemAdapterViewHolder.item_content?.visibility = View.GONE
        } else {
            squareItemAdapterViewHolder.item_content?.visibility = View.VISIBLE
            squareItemAdapterViewHolder.item_content?.text = momentsModelList.content
        }
        
        // Moments by the signed-in user get delete icons, and all others get report icons. Both
        // icon slots are set here, and the media branches decide which slot is visible.
        if (momentsModelList.user.udid == ChannelInfo.instance.userId) {
            squareItemAdapterViewHolder.square_report?.setImageResource(R.drawable.icon_square_delete_top)
            squareItemAdapterViewHolder.square_report1?.setImageResource(R.drawable.icon_square_delete_bottom)
        } else {
            squareItemAdapterViewHolder.square_report?.setImageResource(R.drawable.icon_square_report_top)
            squareItemAdapterViewHolder.square_report1?.setImageResource(R.drawable.icon_square_report_bottom)
        }
        squareItemAdapterViewHolder.item_name?.text = momentsModelList.user.nickname
        
        // Both avatar loads need item_area in the layout, since avatarIv is read with !!. Only the
        // error drawable differs for "chatGirl" authors.
        if (!momentsModelList.user.userType.isNullOrEmpty() && momentsModelList.user.userType == "chatGirl") {
            ImageLoader2.with(context)
                .load(CacheKeyGlideUrl(momentsModelList.user.avatar))
                .error(com.brasabex.video.live.R.drawable.icon1)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .into(squareItemAdapterViewHolder.item_area?.avatarIv!!)
            
        } else {
            ImageLoader2.with(context)
                .load(CacheKeyGlideUrl(momentsModelList.user.avatar))
                .error(R.drawable.default_icon_round)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .into(squareItemAdapterViewHolder.item_area?.avatarIv!!)
        }
        // Clearing this position's entry makes onViewAttachedToWindow fetch the frame again. It
        // also stops resumeAndStartAnim from starting an animation until a new one is stored.
        squareItemAdapterViewHolder.item_area?.reset()
        svgaMap.put(position, null)
        
        if (momentsModelList.liked) {
            squareItemAdapterViewHolder.item_like_image?.setImageResource(R.drawable.ic_item_icon_square_like_yes)
        } else {
            squareItemAdapterViewHolder.item_like_image?.setImageResource(R.drawable.ic_square_like)
        }
        squareItemAdapterViewHolder.item_like_num?.text = momentsModelList.likeCount.toString()
        // like_ll is made visible before the fans-only branch may hide it again. This order lets a
        // holder last bound as fans-only show its like row for other content.
        squareItemAdapterViewHolder.like_ll?.visibility = View.VISIBLE
        
        if (momentsModelList.resourceList != null && momentsModelList.resourceList.isNotEmpty()) {
            squareItemAdapterViewHolder.square_image?.visibility = View.VISIBLE
            
            // With more than one resource, the first one's type picks the badge: a picture shows
            // the count (3 for three resources), and anything else shows the video icon. A single
            // resource shows neither badge.
            if (momentsModelList.resourceList.size > 1) {
                if (momentsModelList.resourceList[0].type == MediaTypes.picture) {
                    squareItemAdapterViewHolder.video_image?.visibility = View.GONE
                    squareItemAdapterViewHolder.photo_num?.visibility = View.VISIBLE
                    squareItemAdapterViewHolder.photo_num?.text =
                        momentsModelList.resourceList.size.toString()
                } else {
                    squareItemAdapterViewHolder.photo_num?.visibility = View.GONE
                    squareItemAdapterViewHolder.video_image?.visibility = View.VISIBLE
                }
                
            } else {
                squareItemAdapterViewHolder.photo_num?.visibility = View.GONE
                squareItemAdapterViewHolder.video_image?.visibility = View.GONE
            }
            
            // With media, the top report icon is used. The no-media branch at the end shows the
            // bottom one instead.
            squareItemAdapterViewHolder.square_report?.visibility = View.VISIBLE
            squareItemAdapterViewHolder.square_report1?.visibility = View.GONE
            squareItemAdapterViewHolder.bottom_cl?.setBackgroundResource(R.drawable.recommend_item_blur)
            // Only the first resource is shown. Its localWidth and localHeight decide whether the
            // view is sized at once or measured through a cover target.
            val ref = momentsModelList.resourceList[0]
            
            // ifFansContent is compared with true, so null counts as false. It is checked before
            // showBlur and wins when both are set. This mode also hides the likes, the report icon
            // and the photo count.
            if (momentsModelList.ifFansContent == true) {
                squareItemAdapterViewHolder.guard_cl?.visibility = View.VISIBLE
                squareItemAdapterViewHolder.square_vip?.visibility = View.GONE
                squareItemAdapterViewHolder.square_lock?.visibility = View.GONE
                squareItemAdapterViewHolder.photo_num?.visibility = View.GONE
                squareItemAdapterViewHolder.like_ll?.visibility= View.GONE
                squareItemAdapterViewHolder.square_report?.visibility=View.GONE
                squareItemAdapterViewHolder.square_image?.let {
                    // With a cached size, the view is sized at once and the cover loads straight
                    // into it. Assigning layoutParams to itself makes the view request a layout
                    // with the edited values.
                    if (ref.localWidth > 0 && ref.localHeight > 0) {
                        it.layoutParams?.let { lp ->
                            lp.width = ref.localWidth
                            lp.height = ref.localHeight
                        }
                        it.layoutParams = it.layoutParams
                        ImageLoader2.with(it)
                            .load(
                                CacheKeyGlideUrl(ref.cover)
                            )
                            .placeholder(R.drawable.square_list_image_bg)
                            .transform(BlurTransformation(15,1))
                            .error(R.drawable.square_list_image_bg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(it)
                    } else {
                        // With no cached size, a bitmap-only load that skips the memory cache goes
                        // to BlurCoverTarget. The target sizes the view, stores the size on ref
                        // and starts the displayed load.
                        ImageLoader2.with(it)
                            .asBitmap()
                            .load(CacheKeyGlideUrl(ref.cover))
                            .placeholder(R.drawable.square_list_image_bg)
                            .transform(BlurTransformation(15,1))
                            .error(R.drawable.square_list_image_bg)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(BlurCoverTarget(holder, this, ref))
                    }
                }
            } else {
                // Locked mode applies only while showBlur is true and the current user is not VIP.
                // refreshItem clears showBlur to leave this mode.
                if (momentsModelList.showBlur==true && !CommonConfig.getInstance().isVip()){
                    squareItemAdapterViewHolder.square_vip?.visibility = View.VISIBLE
                    squareItemAdapterViewHolder.square_lock?.visibility = View.VISIBLE
                    squareItemAdapterViewHolder.photo_num?.visibility = View.GONE
                    squareItemAdapterViewHolder.guard_cl?.visibility = View.GONE
                    squareItemAdapterViewHolder.square_image?.let {
                        if (ref.localWidth > 0 && ref.localHeight > 0) {
                            it.layoutParams?.let { lp ->
                                lp.width = ref.localWidth
                                lp.height = ref.localHeight
                            }
                            it.layoutParams = it.layoutParams
                            ImageLoader2.with(it)
                                .load(
                                    CacheKeyGlideUrl(ref.cover)
                                )
                                .placeholder(R.drawable.square_list_image_bg)
                                .transform(BlurTransformation(25,5))
                                .error(R.drawable.square_list_image_bg)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(it)
                        } else {
                            // StrongBlurCoverTarget measures and stores the size the same way,
                            // then displays the cover with the stronger blur.
                            ImageLoader2.with(it)
                                .asBitmap()
                                .load(CacheKeyGlideUrl(ref.cover))
                                .placeholder(R.drawable.square_list_image_bg)
                                .transform(BlurTransformation(25,5))
                                .error(R.drawable.square_list_image_bg)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(StrongBlurCoverTarget(holder, this, ref))
                        }
                    }
                }else{
                    // Plain mode covers every remaining case: showBlur false or null, or a VIP
                    // user. Sizes stored earlier by a blurred target are reused here.
                    squareItemAdapterViewHolder.square_vip?.visibility = View.GONE
                    squareItemAdapterViewHolder.square_lock?.visibility = View.GONE
                    squareItemAdapterViewHolder.guard_cl?.visibility = View.GONE
                    squareItemAdapterViewHolder.square_image?.let {
                        if (ref.localWidth > 0 && ref.localHeight > 0) {
                            it.layoutParams?.let { lp ->
                                lp.width = ref.localWidth
                                lp.height = ref.localHeight
                            }
                            it.layoutParams = it.layoutParams
                            ImageLoader2.with(it)
                                .load(
                                    CacheKeyGlideUrl(ref.cover)
                                )
                                .placeholder(R.drawable.square_list_image_bg)
                                .error(R.drawable.square_list_image_bg)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(it)
                        } else {
                            // PlainCoverTarget does not store the measured size, so this path
                            // repeats on each bind of the item unless a blurred target stored one
                            // earlier.
                            ImageLoader2.with(it)
                                .asBitmap()
                                .load(CacheKeyGlideUrl(momentsModelList.resourceList[0].cover))
                                .placeholder(R.drawable.square_list_image_bg)
                                .error(R.drawable.square_list_image_bg)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(PlainCoverTarget(holder, this, ref))
                        }
                    }
                }
                
            }
        } else {
            // No media: the cover and all its overlays are hidden, the bottom report icon is
            // shown, and the bottom area gets a flat color instead of the blurred background.
            squareItemAdapterViewHolder.photo_num?.visibility = View.GONE
            squareItemAdapterViewHolder.square_image?.visibility = View.GONE
            squareItemAdapterViewHolder.square_report?.visibility = View.GONE
            squareItemAdapterViewHolder.square_report1?.visibility = View.VISIBLE
            squareItemAdapterViewHolder.square_vip?.visibility = View.GONE
            squareItemAdapterViewHolder.square_lock?.visibility = View.GONE
            squareItemAdapterViewHolder.video_image?.visibility = View.GONE
            squareItemAdapterViewHolder.guard_cl?.visibility = View.GONE
            squareItemAdapterViewHolder.bottom_cl?.setBackgroundColor(Color.parseColor("#0AFFFFFF"))
        }
    }
    
    /**
     * Pauses the avatar frame animations through the base class, which is given the id of the
     * frame view.
     */
    override fun stopAnim() {
        pauseAnim(id.item_area)
    }
    
    /**
     * Needs a valid index and an author whose avatarFrameOutfitId is positive. A null headerView
     * passes the animating check but then has nothing to start.
     */
    override fun resumeAndStartAnim(headerView: AvatarFrameView?, position: Int) {
        if (datas.isNotEmpty() && position < datas.size && position >= 0) {
            datas[position].user?.let {
                val frameId = it.avatarFrameOutfitId
                if (frameId == null || frameId.toInt() <= 0) return
                // Returns without action while frameView is animating.
                if (headerView != null && headerView.frameView?.isAnimating == true) return
                // frameView.startAnimation() is only called once an animation has been cached for this
                // position.
                if (svgaMap.containsKey(position) && svgaMap[position] != null) {
                    headerView?.frameView?.startAnimation()
                }
            }
        }
    }
    
    override fun resumeAnim() {
        resumeAnim(id.item_area)
    }
    
    override fun release() {
        release(id.item_area)
    }
    
    /**
     * Runs on every attach, including views scrolled back in. It uses the animation stored for the
     * position if there is one and otherwise asks the frame view to fetch it.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (datas.isNotEmpty()) {
            val pos = holder.bindingAdapterPosition
            // bindingAdapterPosition is -1 when the holder has no adapter position, and the range
            // check drops that case.
            if (pos < datas.size && pos >= 0) {
                val squareItemAdapterViewHolder = holder as SquareItemAdapterViewHolder
                val animItem = svgaMap[pos]
                val moments = datas[pos]
                if (animItem == null) {
                    squareItemAdapterViewHolder.item_area?.apply {
                        val frameId = moments.user?.avatarFrameOutfitId ?: -1
                        // -1 is passed when the author or the frame id is missing. The position
                        // and svgaMap go along so the result can be keyed by position.
                        setFrameFromServer(frameId, pos, svgaMap)
                    }
                } else {
                    // A stored animation is set and started directly, with no new fetch.
                    squareItemAdapterViewHolder.item_area?.frameView?.setVideoItem(animItem)
                    squareItemAdapterViewHolder.item_area?.frameView?.startAnimation()
                }
            }
        }
    }
    
    /**
     * Stops the avatar frame animation when a bound view leaves the screen. Holders without a
     * valid position are skipped.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (datas.isNotEmpty()) {
            if (holder.bindingAdapterPosition < datas.size && holder.bindingAdapterPosition >= 0) {
                val item_area = (holder as SquareItemAdapterViewHolder).item_area
                item_area?.stopAnim()
            }
        }
    }
    
    /**
     * Clears any Glide request tied to the cover ImageView, so a load started for the previous
     * bind does not finish on the recycled view.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as SquareItemAdapterViewHolder).square_image?.let {
            ImageLoader2.with(AppContextHolder.appContext).clear(it)
        }
    }
    
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept in the inherited field while attached and released on detach, so the adapter does
        // not hold a RecyclerView it no longer serves.
        this.recyclerView = recyclerView
    }
    
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }
    
    /**
     * Looks up each child view once. A field stays null if the inflated layout lacks that id,
     * which is why the bind code uses ?. throughout.
     */
    class SquareItemAdapterViewHolder(
        view: View,
        squareItemAdapterListener: SquareItemAdapterListener?,
        datas: ArrayList<MomentsModelList>
    ) : RecyclerView.ViewHolder(view) {
        var item_content: TextView? = null
        var item_area: AvatarFrameView? = null
        var item_name: TextView? = null
        var like_ll: LinearLayout? = null
        var item_like_image: ImageView? = null
        var item_like_num: TextView? = null
        var square_image: ImageView? = null
        var square_report: ImageView? = null
        var square_report1: ImageView? = null
        var photo_num: TextView? = null
        var bottom_cl: ConstraintLayout? = null
        var square_vip: ImageView? = null
        var square_lock: ImageView? = null
        var guard_cl: ConstraintLayout? = null
        var video_image: ImageView? = null
        
        init {
            item_content = view.findViewById(id.item_content)
            item_area = view.findViewById(id.item_area)
            item_name = view.findViewById(id.item_name)
            like_ll = view.findViewById(id.square_like_ll)
            item_like_image = view.findViewById(id.item_like_image)
            item_like_num = view.findViewById(id.item_like_num)
            square_image = view.findViewById(id.square_image)
            square_report = view.findViewById(id.square_report)
            square_report1 = view.findViewById(id.square_report1)
            photo_num = view.findViewById(id.photo_num)
            bottom_cl = view.findViewById(id.bottom_cl)
            square_vip = view.findViewById(id.square_vip)
            square_lock = view.findViewById(id.square_lock)
            guard_cl = view.findViewById(id.guard_cl)
            video_image = view.findViewById(id.video_image)
            item_area?.let {
                // adapterPosition is -1 while the holder has no position, for example during a
                // removal, so clicks then are ignored instead of indexing datas.
                it.singleClick { view ->
                    if (adapterPosition >= 0 && squareItemAdapterListener != null) {
                        squareItemAdapterListener.onItemClick(
                            view,
                            adapterPosition,
                            datas[adapterPosition]
                        )
                    }
                }
            }
            // A tap anywhere else in the cell reports the whole item view.
            itemView.singleClick { view ->
                if (adapterPosition >= 0 && squareItemAdapterListener != null) {
                    squareItemAdapterListener.onItemClick(
                        view,
                        adapterPosition,
                        datas[adapterPosition]
                    )
                }
            }
            // Like-row taps go to the same listener. Changing the like state is left to the
            // caller.
            like_ll?.singleClick {
                if (adapterPosition >= 0 && squareItemAdapterListener != null) {
                    squareItemAdapterListener.onItemClick(it, adapterPosition, datas[adapterPosition])
                }
            }
            // The top report icon is shown only for items with media.
            square_report?.let {
                it.singleClick { view ->
                    if (adapterPosition >= 0 && squareItemAdapterListener != null) {
                        squareItemAdapterListener.onItemClick(
                            view,
                            adapterPosition,
                            datas[adapterPosition]
                        )
                    }
                }
            }
            
            // The bottom report icon is shown only for items without media, so at most one of the
            // two report handlers is reachable at a time.
            square_report1?.let {
                it.singleClick { view ->
                    if (adapterPosition >= 0 && squareItemAdapterListener != null) {
                        squareItemAdapterListener.onItemClick(
                            view,
                            adapterPosition,
                            datas[adapterPosition]
                        )
                    }
                }
            }
            
        }
        
    }
    
    /**
     * Removes the first moment with the same id and stops. If no id matches, nothing happens.
     */
    fun deleteItem(momentsModelList: MomentsModelList) {
        var mDataSize = datas.size
        if (!datas.isEmpty()) {
            for (i in 0 until mDataSize) {
                if (datas[i].id  == momentsModelList.id) {
                    datas.remove(datas[i])
                    notifyItemRemoved(i)
                    // Rows after the removed one are rebound because their positions, and with
                    // them their view types and svgaMap keys, have shifted. Example: with 8 items,
                    // removing index 3 leaves 7, and indices 3..6 are rebound (count 4).
                    val itemCount = datas.size - i
                    if (itemCount > 0) {
                        notifyItemRangeChanged(i, itemCount)
                    }
                    break
                }
            }
        }
    }
    /**
     * Clearing showBlur makes the next bind take the plain branch, or the fans-only one if set,
     * and reuse any size a blurred target stored. Out-of-range positions are ignored.
     */
    fun refreshItem(position:Int){
        if (position>=0 &&position<datas.size){
            datas[position].showBlur=false
            notifyItemChanged(position)
        }
    }

    /**
     * Does nothing for a null or blank id or an empty list.
     */
    fun deleteItemsByAuthorId(authorId: String?) {
        if (authorId.isNullOrBlank()) return
        if (datas.isEmpty()) return

        // Matches on udid or deviceId and removes every moment by that author, not just the first.
        val removed = datas.removeAll { moment ->
            val authorUdid = moment.user.udid
            val authorDeviceId = moment.user.deviceId
            authorUdid == authorId || authorDeviceId == authorId
        }

        if (removed) {
            // Removed rows can be scattered, so the whole list is redrawn, and only when something
            // was removed.
            notifyDataSetChanged()
        }
    }
}
