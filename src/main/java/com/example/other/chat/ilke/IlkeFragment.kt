/*
 * Shows a pull-to-refresh, load-more list of Girl items that IlkePresenterImpl fills by calling
 * back into the View methods below (replaceList, updateList, showError, showNoData and the
 * finish-loading calls). Row taps open either the author page or the chat screen, and follow taps
 * go through FollowModule. Methods annotated with RxBus tags refresh the list, remove a reported
 * row or update a row's follow state. The view binding exists only between onCreateView and
 * onDestroyView, so every view access is null-safe and does nothing once the view is gone. A
 * separate set of methods builds an emoji popup and animates a like button and six emoji views in
 * step with it.
 */
package com.example.other.chat.ilke

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.StatusBarHelper
import com.example.config.singleClick
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.databinding.FragmentIlkeBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.shuyu.gsyvideoplayer.GSYVideoManager
import app.analytics.UserSession
import app.constants.EntryChannelKeys
import app.constants.EventTags
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import io.reactivex.disposables.CompositeDisposable
import event.FollowEvent

/**
 * Implements the contract's View, so the presenter built in onCreate drives every list and spinner
 * change through the overrides below.
 */
class IlkeFragment : BasePayFragment(), IlkeContract.View {
    /**
     * Non-null only from onCreateView until onDestroyView; binding exposes it as nullable, so a
     * presenter or bus callback that arrives after the view is destroyed falls through the ?.
     * chains instead of crashing.
     */
    private var _binding: FragmentIlkeBinding? = null
    private val binding get() = _binding

    /**
     * Assigned in onCreate; any refreshData or loadMoreData call before then would throw
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: IlkePresenter
    var ilkeLayoutManager: LinearLayoutManager? = null
    /**
     * lastFirstP and lastLastP hold the last completely visible first and last positions seen by
     * the scroll listener; they start at 0 and become -1 when no position could be read.
     */
    var lastFirstP = 0
    var lastLastP = 0
    /**
     * Created in onCreate with pageUrl and released in onDestroyView.
     */
    var followModule: FollowModule? = null

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"
        private const val ARG_PARAM4 = "from"
        private const val pageUrl = "follwing_list_page"
        @JvmStatic
        fun newInstance(bundle: Bundle?): IlkeFragment {
            val fragment = IlkeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    init {
        // Set in the initializer, so PAGE already has its value when the first lifecycle callback
        // runs.
        PAGE = "Ilike"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created here, before the view exists, so that it is in place before
        // onFragmentFirstVisible and the listeners wired in initView call it.
        presenter = IlkePresenterImpl(this)
        followModule = FollowModule(pageUrl, EntryChannelKeys.other)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentIlkeBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // followModule is released before the binding is cleared; the module itself stays
        // assigned.
        followModule?.release()
        _binding = null
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The first load is triggered by first visibility rather than by view creation.
        presenter.refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Wires the whole screen in one pass: status-bar padding, layout manager, adapter, scroll
     * tracking, refresh header and footer, and the retry and match buttons.
     */
    fun initView() {
        val activity = getActivity()
        if (activity != null) {
            // The top padding equals the status bar height, so the content starts below the status
            // bar.
            binding?.mainLayout?.setPadding(0, StatusBarHelper.getStatusBarHeight(activity), 0, 0)
        }
        val list = binding?.list
        if (list != null) {
            val layoutManager = LinearLayoutManager(list.context)
            list.layoutManager = layoutManager
            // The manager is also kept in a field because the scroll listener reads visible
            // positions from it.
            ilkeLayoutManager = layoutManager
            // Whole-row taps and video-call taps both open the author page; only the message
            // button opens chat.
            val ilkeAdapter = ILikeAdapterNew(
                true,
                object : ILikeAdapterNew.ItemActionListener {
                    override fun onItemClick(girl: Girl) {
                        toAuthor(girl)
                    }

                    override fun onVideoCallClick(girl: Girl) {
                        toAuthor(girl)
                    }

                    override fun onMessageClick(girl: Girl) {
                        toMsg(girl)
                    }

                    // The row's current liked flag decides the request: true sends UNFOLLOW and
                    // false sends FOLLOW. A null girl is ignored, and a null locale or nickname is
                    // sent as an empty string. The flag is not changed here; the adapter learns of
                    // follow changes through showFollowState.
                    override fun onFollowClick(girl: Girl?) {
                        if (girl != null) {
                            if (girl.liked) {
                                // Already followed, unfollow
                                followModule?.follow(
                                    FollowModule.FollowType.UNFOLLOW,
                                    girl.authorId,
                                    girl.locale ?: "",
                                    girl.nickname ?: ""
                                )
                            } else {
                                // Not followed yet, follow
                                followModule?.follow(
                                    FollowModule.FollowType.FOLLOW,
                                    girl.authorId,
                                    girl.locale ?: "",
                                    girl.nickname ?: ""
                                )
                            }
                        }
                    }

                    // The adapter's own empty signal is routed to showError, which hides the list
                    // and shows the tip.
                    override fun showNoData() {
                        showError()
                    }
                })

            ilkeAdapter.isShowStatus = true

            list.adapter = ilkeAdapter
        }
        // On each scroll step, compares the completely visible first and last positions with the
        // stored ones and calls pauseVideo only when one changes. For example, if the first
        // position moves from 2 to 3, lastFirstP becomes 3 and pauseVideo(3) runs once.
        binding?.list?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstP = ilkeLayoutManager?.findFirstCompletelyVisibleItemPosition()
                if (firstP == null || firstP != lastFirstP) {
                    // When the layout manager is missing, -1 is stored, and pauseVideo returns
                    // early for that value.
                    lastFirstP = firstP ?: -1
                    pauseVideo(lastFirstP)
                }

                val lastP = ilkeLayoutManager?.findLastCompletelyVisibleItemPosition()
                if (lastP == null || lastP != lastLastP) {
                    lastLastP = lastP ?: -1
                    pauseVideo(lastLastP)
                }
            }
        })

        // These are shared static fields on ClassicsFooter, so they change the text of every
        // footer in the process, not just this screen's. They are set before this fragment's
        // footer is created.
        ClassicsFooter.REFRESH_FOOTER_FINISH = "load finished～"
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "no more data～"
        ClassicsFooter.REFRESH_FOOTER_LOADING = "loading～"

        // The header and footer are built with the application context, not the activity.
        binding?.swipe?.setRefreshHeader(MaterialHeader(AppContextHolder.appContext))
        binding?.swipe?.setRefreshFooter(ClassicsFooter(AppContextHolder.appContext))
        binding?.swipe?.setOnLoadMoreListener {
            presenter.loadMoreData()
        }
        // Pauses any video playing through GSYVideoManager before reloading. Any Throwable from
        // the player is swallowed so that the refresh still runs.
        binding?.swipe?.setOnRefreshListener {
            try {
                if (GSYVideoManager.instance().isPlaying()) {
                    GSYVideoManager.instance().pause()
                }
            } catch (th: Throwable) {
            }
            presenter.refreshData()
        }
        // Tapping the no-data tip retries a full load.
        binding?.noDataTip?.singleClick {
            presenter.refreshData()
        }
        // Posts to RxBus first and then finishes the host activity, so the post goes out before
        // the screen closes.
        binding?.matchBtn?.singleClick {
            RxBus.get().post("SHOW_MSG_LIST", EventTags.showFollowState)
            getActivity()?.finish()
        }
    }

    private fun hideSoftInput() {
        // Hides the soft keyboard using the window token of the activity's decor view.
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val binder: IBinder? = activity?.window?.decorView?.windowToken
        manager.hideSoftInputFromWindow(binder, 0)
    }

    /**
     * -1 is the value stored when no position was readable. Any other position is looked up as a
     * view holder and checked against IlkeViewHolder.
     */
    private fun pauseVideo(position: Int?) {
        if (position == -1) return
        val holder = binding?.list?.findViewHolderForAdapterPosition(position!!)
        if (holder != null && holder is IlkeViewHolder) {
        }
    }

    /**
     * Shows the list in every case, but replaces the adapter's items and hides the tip only for
     * non-empty data. An empty result leaves the old rows and the tip's visibility as they were.
     */
    override fun replaceList(data: List<Girl>) {
        binding?.list?.visibility = View.VISIBLE
        val adapter = binding?.list?.adapter
        if (adapter != null) {
            if (!data.isEmpty()) {
                binding?.noDataTip?.visibility = View.GONE
                (adapter as ILikeAdapterNew).replace(data)
            }
        }
    }

    /**
     * Appends a page to the adapter. Unlike replaceList, it hides the tip even when the page is
     * empty.
     */
    override fun updateList(data: List<Girl>) {
        binding?.list?.visibility = View.VISIBLE
        val adapter = binding?.list?.adapter
        if (adapter != null) {
            binding?.noDataTip?.visibility = View.GONE
            (adapter as ILikeAdapterNew).addData(data)
        }
    }

    /**
     * Used for errors, for the adapter's empty signal and by checkError. The tip and the list are
     * never visible together here.
     */
    override fun showError() {
        binding?.noDataTip?.visibility = View.VISIBLE
        binding?.list?.visibility = View.GONE
    }

    override fun showNoMoreData() {
        // Ends load-more in the no-more-data state, which is different from hideLoadMore's plain
        // finish.
        binding?.swipe?.finishLoadMoreWithNoMoreData()
    }

    override fun hideLoadMore() {
        binding?.swipe?.finishLoadMore()
    }

    override fun hideRefresh() {
        binding?.swipe?.finishRefresh()
    }

    override fun getmCompositeDisposable(): CompositeDisposable {
        // Creates the base class's disposable container on first request and stores it, so every
        // later call returns the same instance.
        return compositeDisposable ?: CompositeDisposable().also { compositeDisposable = it }
    }

    /**
     * The six emoji views are found in the popup layout the first time showEmojiPopu builds it.
     * The animation methods target them, so they stay null until then.
     */
    var emoji1: ImageView? = null
    var emoji2: ImageView? = null
    var emoji3: ImageView? = null
    var emoji4: ImageView? = null
    var emoji5: ImageView? = null
    var emoji6: ImageView? = null
    /**
     * likeBtn, likeCloseBtn and clickView are dereferenced with !! in the popup code, so they must
     * be non-null before showEmojiPopu runs.
     */
    var likeBtn: ImageView? = null
    var likeCloseBtn: ImageView? = null
    var emojiPopup: QMUINormalPopup<*>? = null
    var clickView: View? = null
    /**
     * True while the popup is closed. showEmojiPopu reads it to decide between opening and
     * closing, and both dismiss paths set it back to true.
     */
    var emojiPopupDimiss = true


    /**
     * Works as a toggle: if the popup is open, it closes it and returns. Otherwise it builds the
     * popup once, caches it in emojiPopup, shows it anchored to clickView, turns the like button
     * away and scales the emojis in.
     */
    private fun showEmojiPopu(girl: Girl) {
        if (!emojiPopupDimiss) {
            dismissEmojiPopu(likeBtn!!, likeCloseBtn!!)
            return
        }
        if (emojiPopup == null) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.popu_emoji, null)

            emoji1 = contentView.findViewById(R.id.emoji_1)
            emoji2 = contentView.findViewById(R.id.emoji_2)
            emoji3 = contentView.findViewById(R.id.emoji_3)
            emoji4 = contentView.findViewById(R.id.emoji_4)
            emoji5 = contentView.findViewById(R.id.emoji_5)
            emoji6 = contentView.findViewById(R.id.emoji_6)

            // Shared by the click listener and onDismiss. Once an emoji is picked, it stops
            // onDismiss from reversing the like-button transition, because scaleLikeBtn has
            // already restored the button.
            var hasClickEmoji = false

            // Maps the tapped view id to one of six drawables and stores it both on likeBtn and in
            // girl.emojiRes. An id outside the six leaves the image unchanged, but the popup still
            // closes.
            val listener = View.OnClickListener { v ->
                val id = v.id
                if (id == R.id.emoji_1) {
                    likeBtn!!.setImageResource(com.example.config.R.drawable.emoji1)
                    girl.emojiRes = com.example.config.R.drawable.emoji1
                }
                else if (id == R.id.emoji_2) {
                    likeBtn!!.setImageResource(com.example.config.R.drawable.emoji2)
                    girl.emojiRes = com.example.config.R.drawable.emoji2
                }
                else if (id == R.id.emoji_3) {
                    likeBtn!!.setImageResource(com.example.config.R.drawable.emoji3)
                    girl.emojiRes = com.example.config.R.drawable.emoji3
                }
                else if (id == R.id.emoji_4) {
                    likeBtn!!.setImageResource(com.example.config.R.drawable.emoji4)
                    girl.emojiRes = com.example.config.R.drawable.emoji4
                }
                else if (id == R.id.emoji_5) {
                    likeBtn!!.setImageResource(com.example.config.R.drawable.emoji5)
                    girl.emojiRes = com.example.config.R.drawable.emoji5
                }
                else if (id == R.id.emoji_6) {
                    likeBtn!!.setImageResource(com.example.config.R.drawable.emoji6)
                    girl.emojiRes = com.example.config.R.drawable.emoji6
                }

                // The dismiss starts the 300 ms emoji shrink and closes the popup after 200 ms,
                // while scaleLikeBtn fades the like button back in during the same window.
                dismissEmojiPopu(likeBtn!!, likeCloseBtn!!)
                hasClickEmoji = true

                //click, show like btn fedd in animation.
                scaleLikeBtn(likeBtn!!, likeCloseBtn!!)
                clickView!!.singleClick { }
            }


            emoji1!!.setOnClickListener(listener)
            emoji2!!.setOnClickListener(listener)
            emoji3!!.setOnClickListener(listener)
            emoji4!!.setOnClickListener(listener)
            emoji5!!.setOnClickListener(listener)
            emoji6!!.setOnClickListener(listener)

            // The width is the screen width minus 40 dp, converted to pixels. For example, on a
            // 1080 px screen at density 3, 40 dp is 120 px, so the popup is 960 px wide. The edge,
            // offset and dim values are also converted from dp.
            emojiPopup = QMUIPopups.popup(
                context, CommonConfig.getInstance().getScreenWidth() - QMUIDisplayHelper.dp2px(context, 40)
            )
                .preferredDirection(0)
                .view(contentView)
                .edgeProtection(QMUIDisplayHelper.dp2px(context, 20))
                .offsetX(QMUIDisplayHelper.dp2px(context, 20))
                .offsetYIfTop(QMUIDisplayHelper.dp2px(context, 10))
                .offsetYIfBottom(QMUIDisplayHelper.dp2px(context, 5))
                .dismissIfOutsideTouch(true)
                .dimAmount(0.6f)
                .arrow(false)
                .animStyle(4)
                .onDismiss {
                    // Runs on every close, whether from an outside touch or from dismissEmojiPopu,
                    // so the toggle flag is always reset.
                    emojiPopupDimiss = true
                    if (!hasClickEmoji) {
                        AppLogger.debug("imageview2", "" + likeBtn!!)
                        //没有点击emoji之前，关闭顾虑，即点击like消失后的效果
                        reTransitionLikeBtn(likeBtn!!, likeCloseBtn!!)
                    }
                }
        }
        // The flag is cleared before show, so the next call to showEmojiPopu takes the close
        // branch.
        emojiPopupDimiss = false;
        emojiPopup?.show(clickView!!)
        transitionLikeBtn(likeBtn!!, likeCloseBtn!!)
        scaleEmoji()
    }

    /**
     * Marks the popup closed right away and starts the emoji scale-out. The actual dismiss is
     * posted to the main thread 200 ms later, so the emojis are mostly shrunk before the popup
     * disappears.
     */
    private fun dismissEmojiPopu(likeBtn: ImageView, likeCloseBtn: ImageView) {
        emojiPopupDimiss = true
        reScaleEmoji()
        ThreadUtil.runOnMainThreadDelayed({
            emojiPopup?.dismiss()
        }, 200)
    }

    private fun reScaleEmoji() {
        // The same two holders are shared by all six animators. They run together for 300 ms,
        // scaling each emoji from 1 to 0; scaleEmoji is the exact reverse.
        val a = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
        val b = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
        val rotationAnim = ObjectAnimator.ofPropertyValuesHolder(emoji1, a, b)
        val rotationAnim2 = ObjectAnimator.ofPropertyValuesHolder(emoji2, a, b)
        val rotationAnim3 = ObjectAnimator.ofPropertyValuesHolder(emoji3, a, b)
        val rotationAnim4 = ObjectAnimator.ofPropertyValuesHolder(emoji4, a, b)
        val rotationAnim5 = ObjectAnimator.ofPropertyValuesHolder(emoji5, a, b)
        val rotationAnim6 = ObjectAnimator.ofPropertyValuesHolder(emoji6, a, b)

        val animatorSet3 = AnimatorSet()
        animatorSet3.duration = 300
        animatorSet3.play(rotationAnim6).with(rotationAnim5).with(rotationAnim4).with(rotationAnim3).with(rotationAnim2)
            .with(rotationAnim)
        animatorSet3.start()
    }

    /**
     * Plays the reverse of reScaleEmoji and is called right after the popup is shown.
     */
    private fun scaleEmoji() {
        //emoji scale up
        val a = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
        val b = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        val rotationAnim = ObjectAnimator.ofPropertyValuesHolder(emoji1, a, b)
        val rotationAnim2 = ObjectAnimator.ofPropertyValuesHolder(emoji2, a, b)
        val rotationAnim3 = ObjectAnimator.ofPropertyValuesHolder(emoji3, a, b)
        val rotationAnim4 = ObjectAnimator.ofPropertyValuesHolder(emoji4, a, b)
        val rotationAnim5 = ObjectAnimator.ofPropertyValuesHolder(emoji5, a, b)
        val rotationAnim6 = ObjectAnimator.ofPropertyValuesHolder(emoji6, a, b)

        val animatorSet3 = AnimatorSet()
        animatorSet3.duration = 300
        animatorSet3.play(rotationAnim6).with(rotationAnim5).with(rotationAnim4).with(rotationAnim3).with(rotationAnim2)
            .with(rotationAnim)
        animatorSet3.start()
    }

    /**
     * Resets the like button and plays its fade-in and bounce animation.
     */
    private fun scaleLikeBtn(likeBtn: ImageView?, likeCloseBtn: ImageView) {
        // Clears the -90 degree rotation left by transitionLikeBtn and hides the close button. The
        // 100 ms fade-in then finishes halfway through the 200 ms bounce from 1 to 1.2 and back to
        // 1.
        likeBtn!!.rotation = 0f
        likeCloseBtn.visibility = View.GONE
        val alphaAnim = ObjectAnimator.ofFloat(likeBtn, "alpha", 0f, 1f)
        alphaAnim.duration = 100
        val scaleXAnim = ObjectAnimator.ofFloat(likeBtn, "scaleX", 1f, 1.2f, 1f)
        val scaleYAnim = ObjectAnimator.ofFloat(likeBtn, "scaleY", 1f, 1.2f, 1f)
        scaleXAnim.duration = 200
        scaleYAnim.duration = 200
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim)
        animatorSet.start()
    }

    /**
     * show like btn transition anim
     */
    private fun transitionLikeBtn(likeBtn: ImageView, likeCloseBtn: ImageView) {
        // Over 300 ms, fades likeBtn from 1 to 0 and rotates both buttons from 0 to -90 degrees
        // using one shared rotation holder.
        val a = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val c = PropertyValuesHolder.ofFloat("rotation", 0f, -90f)
        val rotationAnim = ObjectAnimator.ofPropertyValuesHolder(likeBtn, a, c)
        val rotationAnim2 = ObjectAnimator.ofPropertyValuesHolder(likeCloseBtn, c)
        val animatorSet3 = AnimatorSet()
        animatorSet3.duration = 300
        animatorSet3.play(rotationAnim).with(rotationAnim2)
        animatorSet3.start()
    }

    /**
     * Undoes transitionLikeBtn value for value over the same 300 ms. It is called from onDismiss
     * when the popup closes without an emoji pick.
     */
    private fun reTransitionLikeBtn(likeBtn: ImageView, likeCloseBtn: ImageView) {
        val a = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val c = PropertyValuesHolder.ofFloat("rotation", -90f, 0f)
        val rotationAnim = ObjectAnimator.ofPropertyValuesHolder(likeBtn, a, c)
        val rotationAnim2 = ObjectAnimator.ofPropertyValuesHolder(likeCloseBtn, c)
        val animatorSet3 = AnimatorSet()
        animatorSet3.duration = 300
        animatorSet3.play(rotationAnim).with(rotationAnim2)
        animatorSet3.start()
    }

    /**
     * 跳转到作者详情页
     */
    private fun toAuthor(item: Girl) {
        val bundle = Bundle()
        // A null or blank authorId falls back to udid for the author id key, while udid is also
        // sent on its own key.
        if (!item.authorId.isNullOrBlank()) {
            bundle.putString(AuthorFragment.Companion.getAuthorIdKey(), item.authorId)
        } else {
            bundle.putString(AuthorFragment.Companion.getAuthorIdKey(), item.udid)
        }
        bundle.putString(AuthorFragment.Companion.getAuthorUdidKey(), item.udid)
        bundle.putString(
            AuthorFragment.Companion.getAuthorAvatorKey(),
            item.avatarList?.get(0)?.url
        )
        bundle.putString(AuthorFragment.Companion.getAuthorNameKey(), item.nickname)
        if (!item.type.isNullOrBlank()) {
            bundle.putString(AuthorFragment.Companion.getAuthorTypeKey(), item.type)
        } else {
            // A null or blank type is sent as "mock".
            bundle.putString(AuthorFragment.Companion.getAuthorTypeKey(), "mock")
        }

        // The analytics page names are set before startActivity, so they are already in place when
        // the author page starts.
        SensorLogReporter.setSecondPageName(UserSession.getIlikePage())
        SensorLogReporter.setFirstPageName(UserSession.authorPage)
        SensorLogReporter.setPreviousPageAlt(UserSession.getTriggerPage())
        SensorLogReporter.setPreviousPageDefault(UserSession.getIlikePage())
        SensorLogReporter.setTriggerPageDefault(UserSession.authorPage)

        val intent = Intent(getContext(), AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * 跳转到聊天界面
     */
    private fun toMsg(item: Girl) {
        SensorLogReporter.setSecondPageName(UserSession.getIlikePage())
        SensorLogReporter.setFirstPageName(UserSession.chatPage())
        SensorLogReporter.setPreviousPageAlt(UserSession.getTriggerPage())
        SensorLogReporter.setPreviousPageDefault(UserSession.getIlikePage())
        SensorLogReporter.setTriggerPageDefault(UserSession.chatPage())
        val intent = Intent(getContext(), ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), item.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), item.nickname)
        bundle.putString(ChatDetailActivity.getAvatarKey(), item.avatarList?.get(0)?.url)
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), item.type)
        // A null gender is sent as "female".
        bundle.putString(ChatDetailActivity.getGenderKey(), item.gender ?: "female")
        // For the "chatGirl" type, the udid key carries authorId; every other type sends udid.
        if ("chatGirl" == item.type) {
            bundle.putString(ChatDetailActivity.getUdidKey(), item.authorId)
        } else {
            bundle.putString(ChatDetailActivity.getUdidKey(), item.udid)
        }
        // The whole item is sent as a Serializable extra, so Girl must implement Serializable.
        bundle.putSerializable(ChatDetailActivity.getDataKey(), item)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun toAddCoin() {
        // Records the source and trigger pages, then opens AddActivity with no extras.
        SensorLogReporter.setSecondPageName(UserSession.getTriggerPage())
        SensorLogReporter.setFirstPageName(UserSession.getSourcePage())
        startActivity(Intent(getContext(), AddActivity::class.java))
    }

    @Subscribe(
        tags = [Tag("REFRESH_ILKE_DATA")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * The action string is ignored; any post on this tag triggers a full reload.
     */
    fun openBuyCountDown(action: String) {
        presenter.refreshData()
    }

    @Subscribe(
        tags = [Tag("REFRESH_SGDSGSD")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Same as openBuyCountDown, but for a different tag; the argument is unused.
     */
    fun refresh(action: String) {
        presenter.refreshData()
    }

    @Subscribe(
        tags = [Tag("REPORT_AUTHOR")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * A null udid is ignored. Otherwise the matching row is removed from the adapter by udid, with
     * no reload.
     */
    fun reportAuthor(udid: String?) {
        if (udid == null) return
        //移除记录
        val adapter = binding?.list?.adapter
        if (adapter != null) {
            (adapter as ILikeAdapterNew).removeById(udid)
        }
    }

    @Subscribe(
        tags = [Tag("FOLLOW_EVENT")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Passes the event's follow flag and udid to the adapter so the matching row can update in
     * place. Nothing happens while the view is destroyed.
     */
    fun showFollowState(followModel: FollowEvent) {
        binding?.list?.let { recyclerView ->
            recyclerView.adapter?.let { adapter ->
                (adapter as ILikeAdapterNew).updateFollowState(
                    followModel.isFollowed,
                    followModel.udid
                )
            }
        }
    }

    /**
     * Acts only while the list view exists. A missing adapter or an adapter with zero items
     * switches to the tip; otherwise it leaves the screen alone.
     */
    override fun checkError() {
        binding?.list?.let {
            val adapter = binding?.list?.adapter ?: run {
                showError()
                return
            }
            if (adapter.getItemCount() == 0) {
                showError()
            }
        }
    }

    override fun showNoData() {
        // Stops both the refresh and load-more spinners before swapping the list for the tip, so
        // neither one keeps spinning over the empty state.
        hideRefresh()
        hideLoadMore()
        binding?.list?.visibility = View.GONE
        binding?.noDataTip?.visibility = View.VISIBLE
    }
}
