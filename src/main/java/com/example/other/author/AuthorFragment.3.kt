package com.example.other.author

import android.media.MediaPlayer
import android.view.View
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppExecutor
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import app.analytics.LogKeys
import app.constants.CallTypeKeys
import app.constants.SwipeActions
import com.hwangjr.rxbus.RxBus
import org.json.JSONObject

/**
 * Author profile screen. It wires the message, video call, follow and swipe buttons, switches the
 * blocked/like views, and loads the avatar.
 */
class AuthorFragment : BasePayFragment(), AuthorView {

    private var authorId: String? = null

    private var authorAvator: String? = null

    /**
     * The default "" matches neither "Follow" nor "Followed", so follow clicks do nothing until a
     * status is set.
     */
    private var followStatus: String? = ""//默认

    /**
     * Set on every follow click, even when followStatus matches no branch.
     */
    private var isFollowBtn = false

    private var followModule: FollowModule? = null

    private var mediaPlayer: MediaPlayer? = null

    private fun initView() {
        binding?.msgLayout?.setOnClickListener {
            var girl = presenter.getGirl()
            if (girl != null) {
                toMsg(girl)
                // toMsg has already run, so a logging failure caught below never blocks
                // navigation.
                val json = JSONObject()
                try {
                    json.put(LogKeys.nameKey(), "message")
                    json.put(LogKeys.typeKey(), "BUTTON")
                    json.put(LogKeys.actionKey(), "REDIRECT")
                    // org.json drops the key when authorId is null, while page_url_parameter below
                    // still reads "author_id=null".
                    json.put("author_id_str", authorId)
                    json.put("page_url", pageUrl)
                    json.put("page_url_parameter", "author_id=${authorId}")
                    UiLogHandler.getInstance().reportClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Same action and click log as msgLayout.
        binding?.msg?.setOnClickListener {
            var girl = presenter.getGirl()
            if (girl != null) {
                toMsg(girl)
                val json = JSONObject()
                try {
                    json.put(LogKeys.nameKey(), "message")
                    json.put(LogKeys.typeKey(), "BUTTON")
                    json.put(LogKeys.actionKey(), "REDIRECT")
                    json.put("author_id_str", authorId)
                    json.put("page_url", pageUrl)
                    json.put("page_url_parameter", "author_id=${authorId}")
                    UiLogHandler.getInstance().reportClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        binding?.videoCall?.setOnClickListener {
            val girl = presenter.getGirl()
            if (girl != null) {
                // The pop-up opens only from the callback given to checkVideoCall, not directly.
                ViewUtils.checkVideoCall(activity, girl, "author_video_call") {
                    toVideoCallPop(girl)
                }
            }
        }
        binding?.videoCallLayout?.setOnClickListener {
            val girl = presenter.getGirl()
            if (girl != null && activity != null) {
                ViewUtils.checkVideoCall(activity, girl, "author_video_call") {
                    toVideoCallPop(girl)
                }
            }
        }

        binding?.guardLayout?.setOnClickListener {
            clickGuard()
        }

        binding?.follow?.setOnClickListener {
            isFollowBtn = true
            // Exact string match; any other value leaves the follow state untouched.
            when (followStatus) {
                "Followed" -> {
                    followModule?.follow(
                        FollowModule.FollowType.UNFOLLOW,
                        authorId,
                        presenter?.getGirl()?.locale ?: "",
                        presenter?.getGirl()?.nickname ?: ""
                    )
                }

                "Follow" -> {
                    followModule?.follow(
                        FollowModule.FollowType.FOLLOW,
                        authorId,
                        presenter?.getGirl()?.locale ?: "",
                        presenter?.getGirl()?.nickname ?: ""
                    )
                    // Only on follow, never on unfollow. It runs as soon as follow() returns.
                    activity?.let { SystemUtil.afterFollow(it) }
                }
            }
        }
        binding?.skipSwipeBtn?.setOnClickListener {
            // The event goes out 500 ms after onBackPressedCompat has started leaving this screen.
            AppExecutor.runOnMainThreadDelayed({
                RxBus.get().post("SWIPE_BUTTON", SwipeActions.skip)
            }, 500
            )
            onBackPressedCompat()
        }

        binding?.likeSwipeBtn?.setOnClickListener {
            AppExecutor.runOnMainThreadDelayed({
                RxBus.get().post("SWIPE_BUTTON", SwipeActions.like)
            }, 500
            )
            onBackPressedCompat()
        }

    }

    /**
     * Read by setBlockedState; changing it alone does not update the views.
     */
    var blocked: Boolean = false

    // 根据拉黑状态切换 blockedBtn 和 like 的显示
    private fun setBlockedState() {
        if (blocked) {
            binding?.blockedBtn?.visibility = View.VISIBLE
            // With the live call type, the like view's visibility is never changed here.
            if (CommonConfig.getInstance().getCallType() != CallTypeKeys.live) {
                binding?.like?.visibility = View.GONE
            }
        } else {
            binding?.blockedBtn?.visibility = View.GONE
            if (CommonConfig.getInstance().getCallType() != CallTypeKeys.live) {
                binding?.like?.visibility = View.VISIBLE
            }
        }
    }

    // 加载头像
    fun loadIcon(
        url: String?,
        list: ArrayList<Girl.AvatarBean>?
    ) {
        val avatarLoader = AvatarLoader.getInstance()
        // A null url falls back to authorAvator.
        val targetUrl = avatarLoader.resolveUrl(
            authorId,
            url ?: authorAvator
        )
        // binding and thumb must be non-null here; the !! below throws otherwise.
        ImageLoader2.with(
            AppManager.getAppContext()
        ).load(CacheKeyGlideUrl(targetUrl))
            .listener(
                AuthorIconRetryListener(
                    authorUrl = targetUrl,
                    list = list,
                    receiver = this,
                    authorId = authorId?.toLongOrNull()
                )
            )
            .error(R.drawable.error)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA).into(binding?.thumb!!)
    }

    fun loadOptionIcon() {
        if (binding?.thumb != null) {
            val avatarLoader = AvatarLoader.getInstance()
            // The first avatar's url, else authorAvator when there is no girl, no list or an empty
            // list.
            val defaultUrl = presenter.getGirl()?.avatarList?.getOrNull(0)?.url ?: authorAvator
            val primaryAvatarUrl = presenter.getGirl()?.authorId
            val avatarList = presenter.getGirl()?.avatarList
            avatarLoader.loadAvatarWithRetry(
                defaultUrl = defaultUrl,
                primaryAvatarUrl = primaryAvatarUrl,
                avatarList = avatarList,
                imageView = binding?.thumb!!,
                requestOptions = RequestOptions()
                    .error(R.drawable.error)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA),
                transitionOptions = DrawableTransitionOptions(),
            )
        }
    }

}
