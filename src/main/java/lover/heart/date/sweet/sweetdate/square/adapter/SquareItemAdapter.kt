/*
 * Feeds a RecyclerView with two kinds of rows, chosen by each model's adapterType: a moment card
 * for ZeroTwoCodes.zero and an auto-playing image banner for ZeroTwoCodes.getTwo(). The adapter
 * owns the datas list. setData replaces it, using a background DiffUtil pass when the sizes match;
 * upData appends to it; deleteItem, deleteItemsByAuthorId and upLike edit it in place and send
 * matching notify calls. Moment holders keep a reference to that same list and route every
 * tappable view to one SquareItemClickListener. Each holder captures that listener when it is
 * created, so the listener must be set before rows are made. Banner rows start autoplay when
 * attached to the window and stop it when detached.
 */
package lover.heart.date.sweet.sweetdate.square.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.RequestBuilder
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.ChannelInfo
import com.example.config.AppContextHolder
import com.example.config.model.BannerModel
import com.example.config.model.MomentsModelList
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.config.view.ShowUnfoldTextView
import com.example.config.view.SpaceItemDecoration
import com.example.other.chat.list.diffcallback.SquareItemDiffCallBack
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoaderInterface
import lover.heart.date.sweet.sweetdate.App
import app.constants.ZeroTwoCodes
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * context is used for avatar Glide requests and for each row's GridLayoutManager, and the width
 * property reads it once at construction.
 */
class SquareItemAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = "SquareItemAdapter"

    /**
     * Counts every row, banner rows included, since banners are entries in datas like moments.
     */
    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * Backing list for all rows. It is public and mutable, and this same instance is handed to
     * every SquareItemAdapterViewHolder, which indexes it by adapterPosition at tap time. Change
     * it through the methods below so RecyclerView gets matching notifications.
     */
    var datas = ArrayList<MomentsModelList>()

    //接口
    private var squareItemAdapterListener: SquareItemClickListener? = null

    //Item点击回调接口
    interface SquareItemClickListener {
        /**
         * The tapped view itself is passed, so one implementation can tell avatar, like, follow,
         * report, translate and whole-card taps apart by that view. position is the holder's
         * adapterPosition and monent is the entry at that index in datas.
         */
        fun onItemClick(view: View, position: Int, monent: MomentsModelList)
    }

    /**
     * Removes only the first entry whose id equals the given one; later entries with the same id
     * stay. The break is required because the index range was fixed before the removal, and
     * continuing past it would read beyond the shortened list.
     */
    fun deleteItem(momentsModelList: MomentsModelList) {
        if (datas.isNotEmpty()) {
            for (i in datas.indices) {
                if (datas[i].id == momentsModelList.id) {
                    datas.remove(datas[i])
                    notifyItemRemoved(i)
                    // Rows after the removed one shift up and are rebound. For example, with 5
                    // items and a match at i = 1, 4 remain, so itemCount = 4 - 1 = 3 and positions
                    // 1 to 3 are refreshed. Removing the last item gives 0 and skips the call.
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
     * Drops every moment whose author udid or deviceId equals authorId. A null or blank id returns
     * early, so it cannot match authors whose fields are blank. Because matches may be scattered,
     * the whole list is redrawn, and only when something was actually removed.
     */
    fun deleteItemsByAuthorId(authorId: String?) {
        if (authorId.isNullOrBlank()) return
        if (datas.isEmpty()) return
        val removed = datas.removeAll { momentModel ->
            momentModel.user.udid == authorId || momentModel.user.deviceId == authorId
        }
        if (removed) {
            notifyDataSetChanged()
        }
    }

    /**
     * In-range positions report the model's own adapterType (the inner return leaves the function
     * directly); any other position falls back to 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (datas.isNotEmpty() && datas.size > position) {
            return datas[position].adapterType
        } else {
            0
        }
    }

    /**
     * Equal, non-empty sizes take the diff path; any other case (either list empty, or the sizes
     * differ) swaps the contents and redraws everything. monents must not be datas itself, because
     * clear() would then empty both before addAll.
     */
    fun setData(monents: ArrayList<MomentsModelList>) {
        if (datas.isNotEmpty() && monents.isNotEmpty() && datas.size == monents.size) {
            val runnable = Runnable {
                // The diff compares the current list with monents on a pool thread, so a large
                // list does not block the UI thread.
                val diffResult =
                    DiffUtil.calculateDiff(SquareItemDiffCallBack(this.datas, monents))
                // Swapping the contents and dispatching the diff happen together on the UI thread.
                // This keeps the adapter's size and the dispatched notifications in agreement when
                // RecyclerView applies them.
                ThreadUtil.runOnUiThread(Runnable {
                    datas.clear()
                    datas.addAll(monents)
                    diffResult.dispatchUpdatesTo(this@SquareItemAdapter)
                })
            }
            ThreadUtil.runOnPoolThread(runnable)
        } else {
            datas.clear()
            datas.addAll(monents)
            this.notifyDataSetChanged()
        }
    }

    /**
     * 设置Item点击监听事件
     * @param squareItemAdapterListener
     */
    fun setSquareOnItemClickListener(squareItemAdapterListener: SquareItemClickListener) {
        this.squareItemAdapterListener = squareItemAdapterListener
    }

    /**
     * Appends a page after the existing rows. For example, 10 rows plus 5 new ones notify an
     * insert of 5 starting at position 10. An empty page adds nothing and sends no notification.
     */
    fun upData(monents: ArrayList<MomentsModelList>) {
        val size = datas.size
        datas.addAll(monents)
        if (monents.size > 0) {
            notifyItemRangeInserted(size, monents.size)
        }
    }

    /**
     * Sets user.followed on the first moment whose author udid equals likeUdid and redraws only
     * that row. Other moments by the same author keep their previous followed state, and the
     * moment's own liked flag is not changed. An empty udid does nothing.
     */
    fun upLike(isLiked: Boolean, likeUdid: String) {
        if (likeUdid.isNotEmpty()) {
            val size = datas.size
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
     * Binding reads adapterType from the model and casts the holder to match, relying on
     * getItemViewType having returned the same value when the holder was created. A row whose type
     * is neither code is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val momentsModelList = datas[position]
        val adapterType = momentsModelList.adapterType
        if (adapterType == ZeroTwoCodes.zero) {
            holder as SquareItemAdapterViewHolder
            // A new image adapter is built on every bind, so a recycled card never keeps the
            // previous moment's images. MAX_GRID_SPANS and width are passed in.
            val squareItemImageAdapter = SquareItemImageAdapter(MAX_GRID_SPANS, width)

            //图片列表使用 GridLayoutManager，每项占用的列数由 variableSpanSizeLookup 决定
            val itemManager: GridLayoutManager by lazy {
                GridLayoutManager(context, MAX_GRID_SPANS)
            }
            holder.image_list?.let {
                itemManager.spanSizeLookup = squareItemImageAdapter.variableSpanSizeLookup
                it.layoutManager = itemManager
            }
            holder.image_list?.adapter = squareItemImageAdapter
            squareItemImageAdapter.setImageData(momentsModelList.resourceList)
            //如果是自己发的信息 显示删除按钮图片
            if (momentsModelList.user.udid == ChannelInfo.instance.userId) {
                holder.square_report?.setImageResource(R.drawable.icon_square_delete)
            } else {
                holder.square_report?.setImageResource(R.drawable.icon_square_report)
            }
            // Both branches load the author's avatar into item_area with a circle crop and differ
            // only in the error drawable. item_area!! means the card layout must contain that
            // view.
            if (!momentsModelList.user.userType.isNullOrEmpty() && momentsModelList.user.userType == "chatGirl") {
                val circleRequest: RequestBuilder<Drawable> =
                    ImageLoader2.with(context)
                        .load(CacheKeyGlideUrl(momentsModelList.user.avatar))
                        .error(com.brasabex.video.live.R.drawable.icon1)
                        .transform(
                            CircleCropTransform(
                                AppContextHolder.appContext
                            )
                        )
                circleRequest.into(holder.item_area!!)
            } else {
                val circleRequest: RequestBuilder<Drawable> =
                    ImageLoader2.with(context)
                        .load(CacheKeyGlideUrl(momentsModelList.user.avatar))
                        .error(R.drawable.default_icon_round)
                        .transform(
                            CircleCropTransform(
                                AppContextHolder.appContext
                            )
                        )
                circleRequest.into(holder.item_area!!)
            }
            // The content view is shown when the moment has text, and the translate button only
            // when a translation exists.
            if (momentsModelList.content.isNullOrEmpty()) {
                holder.item_content?.visibility = View.GONE
            } else {
                holder.item_content?.visibility = View.VISIBLE
                holder.item_content?.setTextContent(momentsModelList.content)
            }
            if (momentsModelList.translateContent.isNullOrEmpty()) {
                holder.item_translate?.visibility = View.GONE
            } else {
                holder.item_translate?.visibility = View.VISIBLE
            }
            // isTranslate controls whether the translation is shown under the text. Clearing the
            // text when hidden stops a recycled row from showing an earlier translation, and
            // item_content.setIsShow receives the same state.
            if (momentsModelList.isTranslate) {
                holder.translate_content?.visibility = View.VISIBLE
                holder.translate_content?.text = momentsModelList.translateContent
                holder.item_content?.setIsShow(true)
            } else {
                holder.translate_content?.visibility = View.GONE
                holder.translate_content?.text = ""
                holder.item_content?.setIsShow(false)
            }
            holder.item_name?.text = momentsModelList.user.nickname
            holder.item_time?.text =
                TimeUtils.formatRelativeTime(momentsModelList.createTime)
            holder.item_country?.text = momentsModelList.user.country
            holder.item_like_num?.text = momentsModelList.likeCount.toString()
            holder.item_comment_num?.text = momentsModelList.commentCount
            // The level badge is hidden when levelDesc is null or empty, so an empty badge is
            // never shown.
            if (momentsModelList.user.levelDesc.isNullOrEmpty()) {
                holder.item_level?.visibility = View.GONE
            } else {
                holder.item_level?.visibility = View.VISIBLE
                holder.item_level?.text = momentsModelList.user.levelDesc
            }
            //根据adapter中的flag来显示  当前数据是否被点赞   和   关注
            if (momentsModelList.liked) {
                holder.item_like_image?.setImageResource(R.drawable.ic_icon_square_like_yes)
            } else {
                holder.item_like_image?.setImageResource(R.drawable.ic_icon_square_like)
            }
            // A followed author's label comes from a string resource, while the unfollowed label
            // is the literal "Follow". The background and icon switch with it.
            if (momentsModelList.user.followed) {
                holder.follow_ll?.setBackgroundResource(R.drawable.square_followed_bg)
                holder.follow_tv?.let {
                    it.text = it.resources.getString(R.string.recommend_tab_ILike)
                }
                holder.follow_image?.setImageResource(R.drawable.icon_square_followed)
            } else {
                holder.follow_ll?.setBackgroundResource(R.drawable.square_follow_bg)
                holder.follow_tv?.text = "Follow"
                holder.follow_image?.setImageResource(R.drawable.icon_square_follow)
            }
            // A userType of "chatGirl" selects the girl age icon and background; any other
            // userType gets the male pair.
            if (momentsModelList.user.userType.isNotEmpty() && momentsModelList.user.userType == "chatGirl") {
                holder.age_image?.setImageResource(R.drawable.item_girl)
                holder.age_image?.setBackgroundResource(R.drawable.square_item_age_girl_bg)
            } else {
                holder.age_image?.setImageResource(R.drawable.item_male)
                holder.age_image?.setBackgroundResource(R.drawable.square_item_age_bg)
            }

            //自己的动态不显示关注按钮
            if (momentsModelList.user.udid != ChannelInfo.instance.userId) {
                holder.follow_ll?.let {
                    // For other users' moments, the follow button is shown only when the author's
                    // userType is "chatGirl". Own moments always hide it.
                    if (momentsModelList.user.userType.isNotEmpty() && momentsModelList.user.userType == "chatGirl") {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
            } else {
                holder.follow_ll?.visibility = View.GONE
            }
        } else if (momentsModelList.adapterType == ZeroTwoCodes.getTwo()) {
            // Every bind reinstalls the loader, images, listeners and timing on the Banner.
            // Autoplay itself begins in onViewAttachedToWindow through start().
            holder as SquareBannerViewHolder
            holder.banner?.let { mBanner ->
                //Banner图片加载
                val imageLoaderInterface = object : ImageLoaderInterface<View> {
                    override fun createImageView(context: Context?): View {
                        return LayoutInflater.from(context)
                            .inflate(R.layout.item_banner_child_square, null)
                    }

                    override fun displayImage(context: Context?, path: Any?, view: View?) {
                        val bannerModel = path as BannerModel
                        val url = bannerModel.imageUrl
                        val item_imageview: ImageView =
                            view?.findViewById(R.id.banner_iv) ?: return

                        // FIT_XY stretches the image to fill the page regardless of its aspect
                        // ratio.
                        item_imageview.scaleType = ImageView.ScaleType.FIT_XY
                        ImageLoader2.with(AppContextHolder.appContext)
                            .load(CacheKeyGlideUrl(url))
                            .placeholder(R.drawable.banner_default)
                            .error(R.drawable.banner_default)
                            .into(item_imageview)
                    }
                }
                mBanner.setImageLoader(imageLoaderInterface)

                mBanner.setImages(momentsModelList.bannerList)
                // All three callbacks are empty, so page changes trigger nothing here.
                mBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
                // 设置点击事件
                mBanner.setOnBannerListener {
                    // it is the index of the tapped page in bannerList. A null list or a null
                    // entry makes the tap do nothing; otherwise the entry's title and clickUrl go
                    // to LinkClickUtils.openLink.
                    val bannerModel = momentsModelList.bannerList?.get(it)
                    bannerModel?.let {
                        var title: String? = it.title
                        var clickUrl: String? = it.clickUrl
                        LinkClickUtils.openLink(title, clickUrl, true)
                    }
                }
                // 开始自动轮播
                mBanner.isAutoPlay(true)
                // Pages advance every 1800 ms and show a circle indicator.
                mBanner.setDelayTime(1800)
                mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
            }
        }
    }

    /**
     * ZeroTwoCodes.zero gets the moment card layout; every other view type gets the banner layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        //holder 为多视图  创建方式为 根据参数判断区分
        if (viewType == ZeroTwoCodes.zero) {
            val view = LayoutInflater.from(parent.context)
                .inflate(lover.heart.date.sweet.sweetdate.R.layout.adapter_square_item, parent, false)
            // The holder receives the listener as it is set at this moment, plus the live datas
            // list, so later setData or delete calls are visible to its click handlers.
            return SquareItemAdapterViewHolder(view, squareItemAdapterListener, datas)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(lover.heart.date.sweet.sweetdate.R.layout.item_square_banner_list_layout, parent, false)
            return SquareBannerViewHolder(view)
        }
    }

    /**
     * Autoplay runs only while the banner row is on screen. banner!! requires the banner id in
     * item_square_banner_list_layout.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is SquareBannerViewHolder) {
            holder.banner!!.start()
        }
    }

    /**
     * Stopping on detach keeps an off-screen banner from continuing to page.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is SquareBannerViewHolder) {
            holder.banner!!.stopAutoPlay()
        }
    }

    //最外层多视图holder
    class SquareItemAdapterViewHolder(
        view: View,
        b: SquareItemAdapter.SquareItemClickListener?,
        c: ArrayList<MomentsModelList>,
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Every view is looked up once here and stored as nullable, so binding skips any view the
         * layout lacks. item_area is the exception, as onBindViewHolder force-unwraps it.
         */
        var square_all: ConstraintLayout? =
            view.findViewById(lover.heart.date.sweet.sweetdate.R.id.square_all)
        var image_list: RecyclerView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_image_list)
        var item_content: ShowUnfoldTextView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_content)
        var item_area: ImageView? =
            view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_area)
        var item_name: TextView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_name)

        var item_country: TextView? =
            view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_country)
        var item_time: TextView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_time)
        var item_like_num: TextView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_like_num)
        var item_comment_num: TextView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_comment_num)
        var item_like_image: ImageView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_like_image)
        var like_ll: LinearLayout? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.square_like_ll)
        var follow_ll: LinearLayout? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_follow_ll)
        var follow_image: ImageView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_follow_image)
        var follow_tv: TextView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_follow_tv)
        var square_report: ImageView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.square_report)
        var item_translate: TextView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_translate)
        var translate_content: TextView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_translate_content)
        var age_image: ImageView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_age_image)
        var item_level: TextView? = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.item_level)

        //接口
        var squareItemAdapterListener: SquareItemAdapter.SquareItemClickListener? = b

        /**
         * Click handlers are wired once per holder, not per bind. Each one reads adapterPosition
         * at tap time and ignores taps while it is negative, such as during a removal. It then
         * passes the entry at that index of the shared list c.
         */
        init {
            // Grid images are spaced 1.5 dp apart on both axes, converted to pixels through
            // AutoSizeUtils.
            image_list?.addItemDecoration(
                SpaceItemDecoration(
                    horizontal = AutoSizeUtils.dp2px(App.getInstance(), 1.5f),
                    vertical = AutoSizeUtils.dp2px(App.getInstance(), 1.5f)
                )
            )
            // On finger-up inside the image grid, itemView also gets performClick, so a tap on the
            // images is reported as a card tap. Returning false lets the grid keep handling the
            // event itself.
            image_list?.setOnTouchListener { view, motionEvent ->
                when (motionEvent.action) {
                    MotionEvent.ACTION_UP -> {
                        itemView.performClick()
                    }
                }
                false
            }

            // Every tap target below forwards to the same callback in the same way; only the view
            // passed along differs.
            square_all?.singleClick {
                if (adapterPosition >= 0) {
                    b?.onItemClick(
                        it,
                        adapterPosition,
                        c[adapterPosition]
                    )
                }
            }
            follow_ll?.singleClick {
                if (adapterPosition >= 0) {
                    b?.onItemClick(
                        it,
                        adapterPosition,
                        c[adapterPosition]
                    )
                }
            }
            // The expandable text reports taps through its own OnTextClickListener rather than
            // singleClick, and passes the widget that was tapped.
            item_content?.setOnTextOnClickListener(object : ShowUnfoldTextView.OnTextClickListener {
                override fun onTextClick(widget: View) {
                    if (adapterPosition >= 0) {
                        b?.onItemClick(
                            widget,
                            adapterPosition,
                            c[adapterPosition]
                        )
                    }
                }
            })
            item_area?.singleClick {
                if (adapterPosition >= 0) {
                    b?.onItemClick(
                        it,
                        adapterPosition,
                        c[adapterPosition]
                    )
                }
            }
            // This handler is also reached through performClick from the image grid's touch
            // listener above.
            itemView?.singleClick {
                if (adapterPosition >= 0) {
                    b?.onItemClick(
                        it,
                        adapterPosition,
                        c[adapterPosition]
                    )
                }
            }
            like_ll?.singleClick {
                if (adapterPosition >= 0) {
                    b?.onItemClick(
                        it,
                        adapterPosition,
                        c[adapterPosition]
                    )
                }
            }
            square_report?.singleClick {
                if (adapterPosition >= 0) {
                    b?.onItemClick(
                        it,
                        adapterPosition,
                        c[adapterPosition]
                    )
                }
            }
            item_translate?.singleClick {
                if (adapterPosition >= 0) {
                    b?.onItemClick(
                        it,
                        adapterPosition,
                        c[adapterPosition]
                    )
                }
            }
        }
    }

    /**
     * Inflates and loads pages the same way as the loader built in onBindViewHolder, but with
     * non-null parameters and no early return when banner_iv is missing.
     */
    open class BannerImageLoader : ImageLoaderInterface<View> {
        private val TAG = "BannerImageLoader"
        override fun createImageView(context: Context?): View {
            return LayoutInflater.from(context)
                .inflate(R.layout.item_banner_child_square, null)
        }

        override fun displayImage(context: Context, path: Any?, view: View) {
            val bannerModel = path as BannerModel
            val url = bannerModel.imageUrl
            val item_imageview =
                view.findViewById<ImageView>(R.id.banner_iv)

            item_imageview.scaleType = ImageView.ScaleType.FIT_XY
            ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(url))
                .placeholder(R.drawable.banner_default)
                .error(R.drawable.banner_default)
                .into(item_imageview)
        }

    }

    //用于多视图加载的Banner 的ViewHolder
    class SquareBannerViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Nullable lookup, yet onViewAttachedToWindow and onViewDetachedFromWindow force-unwrap
         * it, so the layout must contain the banner id.
         */
        var banner: Banner? =
            view.findViewById(lover.heart.date.sweet.sweetdate.R.id.banner)
    }

    //最外层Item 配置
    private val MAX_GRID_SPANS = 6
    /**
     * Value from DensityUtils.getScreenWidth(context), read once when the adapter is built and
     * passed to every SquareItemImageAdapter. MAX_GRID_SPANS, 6, is the column count of every
     * image grid.
     */
    var width = DensityUtils.getScreenWidth(context)

}
