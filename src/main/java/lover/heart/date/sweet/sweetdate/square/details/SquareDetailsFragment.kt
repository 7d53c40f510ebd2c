/*
 * Shows one square post with its author header, media banner, like and comment counts, and a
 * two-level comment thread, and lets the user like, comment, reply, report, delete and follow from
 * it. onCreate reads the arguments into squareId, authorId and commentData and creates the
 * presenter; onViewCreated calls initView, which wires the toolbar, the comment list and the
 * buttons and then asks the presenter for the post and the first comments. The presenter answers
 * through the SquareDetailView callbacks, which fill the views and set momentsUser and isLike.
 * squareSendComment is the shared reply target: initSquareSendComment fills in its ids before the
 * send button posts it. RxBus handlers react to follow and report events, and each subscription
 * made here adds its Disposable to compositeDisposable.
 */
package lover.heart.date.sweet.sweetdate.square.details

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.PopuWindows.showPopup
import com.example.config.R
import com.example.config.KeyboardHelper
import com.example.config.StatusBarHelper
import com.example.config.TextHelper
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.dialog.CommentReportDialog
import com.example.config.dialog.SquareReportDialog
import com.example.config.follow.FollowModule
import com.example.config.singleClick
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommentModelData
import com.example.config.model.Girl
import com.example.config.model.MomentsModelList
import com.example.config.model.MomentsUser
import com.example.config.model.Video
import com.example.config.model.square.MediaResource
import com.example.config.model.square.SquareSendComment
import com.example.config.view.AvatarFrameView
import com.example.config.view.CircleCropTransform
import com.example.other.play.PlayUserVideoActivity
import com.google.android.material.appbar.AppBarLayout
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoaderInterface
import app.comment.ChatView
import app.comment.CommentAdapter
import app.constants.CommentKeys
import app.constants.EntryChannelKeys
import app.constants.PageKeys
import app.constants.ReportActionKeys
import event.FollowEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.databinding.FragmentSquareDetailsBinding
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity
import lover.heart.date.sweet.sweetdate.square.adapter.SquareCommentExpandableAdapter
import app.navigation.AppNavigator
import network.ApiLocator
import org.json.JSONObject
import app.popup.PopupHelper
import java.io.Serializable
import java.util.ArrayList
import java.util.Locale
import kotlin.math.abs

class SquareDetailsFragment : BaseJavisFragment(), SquareDetailView {
    /**
     * Set in onCreateView. Nearly every view access goes through getBinding() with safe calls, so
     * a presenter or network callback that arrives while there is no view changes nothing on
     * screen.
     */
    private var _binding: FragmentSquareDetailsBinding? = null
    private fun getBinding() = _binding
    /**
     * Written by the app bar offset listener in initView: it becomes true once the app bar has
     * scrolled at least the height of detailsTop, and false again when it scrolls back.
     */
    var isAppBar = false
    val TAG = "SquareDetailsFragment"
    override lateinit var presenter: SquareDetailsPresenter
    /**
     * The post's author, set by updateList. The comment button, the send button and
     * sendCommentsData check it first, so none of them can act before the post has loaded.
     */
    private var momentsUser: MomentsUser? = null
    var squareId: String? = null
    var authorId: String? = null
    var authorCountry: String? = null
    /**
     * Mirrors whether the current user likes the post. updateList sets it from the server and
     * getLike sets it after a toggle; the like button passes it to presenter.toggleLike and also
     * uses it to decide whether to log the like event.
     */
    private var isLike: Boolean = false
    private var commentAdapter: CommentAdapter? = null
    private var newCommentAdapter: SquareCommentExpandableAdapter? = null
    private val MAX_GRID_SPANS = 6
    /**
     * The comment this page was opened to reply to. When it is non-null, updateList makes it the
     * reply target and raises the keyboard instead of setting up a top-level comment.
     */
    private var commentData: CommentModelData? = null
    /**
     * The raw value read from COMMENT_MODEL_DATA in onCreate; when present it is cast into
     * commentData.
     */
    private var comment: Serializable? = null
    /**
     * One draft object reused for every send. initSquareSendComment overwrites its ids each time a
     * reply target is chosen, and the send button fills in content just before passing it to
     * presenter.sendComment.
     */
    private var squareSendComment = SquareSendComment()
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var isKeyboardShow = false
    /**
     * Holds the absolute value of the last non-positive height reported, and is added to the next
     * positive height. Example: a close reported as -50 stores 50, so a following open at 800
     * lifts the chat layout by 850; a close reported as 0 stores 0.
     */
    private var xHeight = 0
    /**
     * Moves chatLayout with the soft keyboard. onResume attaches it to keyboardHeightProvider and
     * onPause detaches it, so it only runs while the fragment is resumed.
     */
    private var keyboardHeightObserver: KeyboardHeightListener = object : KeyboardHeightListener {
        override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
            if (height > 0) {
                isKeyboardShow = true
                if (null != getBinding()) {
                    // A negative translationY lifts the input bar above the keyboard; a duration
                    // of 0 makes it jump straight there instead of animating.
                    getBinding()!!.chatLayout.animate()
                        .translationY(-(height + xHeight).toFloat()).setDuration(0).start()
                }
            } else {
                //用户关闭键盘事件
                isKeyboardShow = false
                xHeight = abs(height)
                if (null != getBinding()) {
                    // Slides the input bar back to its laid-out position once the keyboard is
                    // gone.
                    getBinding()!!.chatLayout.animate().translationY(0f).start()
                }
            }
        }
    }
    /**
     * Created in onCreate; the follow button in updateList calls it with FOLLOW or UNFOLLOW for
     * the post author.
     */
    private var followModule: FollowModule? = null
    /**
     * Defaults to the moment tab key and is replaced by the value passed under SOURCE_CHANNEL;
     * onCreate only uses it in the page-show log event.
     */
    private var source_channel: String? = PageKeys.getMomentTab()

    /**
     * Sets up the comment list used by this screen: a vertical list, the expandable adapter, one
     * listener that routes every tap and long press to a network call, a popup or a reply target,
     * and a scroll listener that requests more comments. context and authorId are read with !!, so
     * it must run after onCreate has filled authorId and while the fragment is attached; initView
     * calls it from onViewCreated.
     */
    private fun initNewCommentList() {
        getBinding()?.detailsCommentList?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        newCommentAdapter = SquareCommentExpandableAdapter(context!!, authorId!!)
        getBinding()?.detailsCommentList?.adapter = newCommentAdapter
        newCommentAdapter?.setOnCommentClickListener(object : SquareCommentExpandableAdapter.CommentListener {
            override fun onLoadMoreReplies(groupPosition: Int, data: CommentModelData) {
                // Requests the replies under one top-level comment; its commentNum goes along with
                // its id. The result comes back through updateChildListComments.
                squareId?.let { presenter.loadChildComments(it, data.id, data.commentNum) }
            }

            override fun onGroupClick(view: View, groupPosition: Int, data: CommentModelData) {
                // The adapter reports the tapped view, so its id decides between like, open the
                // profile, report, or reply when any other part of the row is tapped.
                when (view.id) {
                    R.id.group_like_ll -> {
                        // The current liked flag picks the request: a liked comment gets
                        // commentDisLike, an unliked one commentLike. Local state changes only
                        // after the server returns code 0, and the error handler is empty, so on a
                        // failure the row keeps its old state. Example: liked with likeCount 5, a
                        // successful dislike leaves it unliked at 4.
                        if (data.liked) {
                            ApiLocator.getApi().commentDisLike(data.id).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                                    if (result.code == 0) {
                                        data.liked = false
                                        data.likeCount -= 1
                                        // Redraws only this group's row, which also shows the new
                                        // count.
                                        newCommentAdapter?.notifyItemChanged(groupPosition)
                                    }
                                }, { error ->

                                }, {
                                }, { disposable ->
                                    compositeDisposable?.add(disposable)
                                })
                        } else {
                            ApiLocator.getApi().commentLike(data.id).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                                    if (result.code == 0) {
                                        data.liked = true
                                        data.likeCount += 1
                                        newCommentAdapter?.notifyItemChanged(groupPosition)
                                    }
                                }, { error ->

                                }, {
                                }, { disposable ->
                                    compositeDisposable?.add(disposable)
                                })
                        }
                    }

                    R.id.group_area -> {
                        context?.let {
                            // Records the current page and module as the previous and source pages
                            // for analytics before leaving for the author's profile; the child row
                            // and the post header set the same five values in the same order.
                            SensorLogReporter.setPreviousPageDefault(UserSession.getPage())
                            SensorLogReporter.setPreviousPageAlt(UserSession.getModule())
                            SensorLogReporter.setSourcePageName(UserSession.getSourcePage())
                            SensorLogReporter.setFirstPageName(UserSession.getPage())
                            SensorLogReporter.setSecondPageName(UserSession.getModule())

                            AppNavigator.openAuthorDetail(it, data.fromUser)
                        }
                    }

                    R.id.group_report -> {
                        activity?.let {
                            val transaction = activity?.supportFragmentManager
                            transaction?.let {
                                // Debug-only toast with the nickname of the commenter being
                                // reported.
                                ToastUtils.showIfDebug(data.fromUser.nickname.toString())
                                // Top-level comments are reported with the first comment key;
                                // replies use getCommentTwo.
                                CommentReportDialog.newInstance(
                                    data, CommentKeys.getCommentOne()
                                ).show(transaction, "CommentReportDialog")
                            }
                        }

                    }

                    else -> {
                        // A tap on the rest of a top-level row replies to it: the comment's id is
                        // both parentId and rootParentId, and the keyboard opens.
                        initSquareSendComment(
                            data.fromUser.deviceId,
                            data.id,
                            data.id,
                            resources.getString(R.string.square_details_edit_Reply) + data.fromUser.nickname,
                            true
                        )
                    }
                }
            }

            // A long press offers delete, behind a confirmation popup, when the comment belongs to
            // the current user, and reply or report otherwise. The popup's click1 to click3 slots
            // mean different actions per menu: in the delete menu only click2 does anything, in
            // the reply/report menu click1 replies and click3 reports.
            override fun onGroupLongClick(view: View, groupPosition: Int, data: CommentModelData) {
                ToastUtils.showIfDebug(data.fromUser.nickname.toString())
                activity?.let { safeActivity ->
                    if (data.fromUser.udid == ChannelInfo.getUserId()) {
                        PopupHelper.createSquarePopup(
                            safeActivity,
                            ReportActionKeys.getDelete(),
                            click1 = { },
                            click2 = {
                                // Ask for confirmation before deleting the comment
                                PopuWindowsHint.createHintPopup(
                                    safeActivity,
                                    resources.getString(R.string.square_pop_delete1),
                                    resources.getString(R.string.square_pop_delete_content1),
                                    resources.getString(R.string.pop_confirm),
                                    resources.getString(R.string.popu_show_no_coin_tv2),
                                    {
                                        // Requires squareId to be non-null; on code 0 the group is
                                        // removed by the position captured when the popup was
                                        // opened.
                                        ApiLocator.getApi().commentDel(data.id, squareId!!)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ result ->
                                                if (result.code == 0) {
                                                    newCommentAdapter?.deleteItemGroup(groupPosition, data)
                                                }
                                            }, { error ->

                                            }, {
                                            }, { disposable ->
                                                compositeDisposable?.add(disposable)
                                            })
                                    }
                                ).showPopup(view, safeActivity, "onLongGroupComment")
                            },
                            click3 = { }
                        ).showPopup(view, safeActivity, "onLongGroupComment showPopReportAndDelete")
                    } else {
                        PopupHelper.createSquarePopup(
                            safeActivity,
                            ReportActionKeys.getReportOrReply(),
                            click1 = {
                                initSquareSendComment(
                                    data.fromUser.deviceId,
                                    data.id,
                                    data.id,
                                    resources.getString(R.string.square_details_edit_Reply) + data.fromUser.nickname,
                                    true
                                )
                            },
                            click2 = { },
                            click3 = {
                                activity?.supportFragmentManager?.let { transaction ->
                                    CommentReportDialog.newInstance(
                                        data, CommentKeys.getCommentOne()
                                    ).show(transaction, "CommentReportDialog")
                                }
                            }
                        ).showPopup(view, this@SquareDetailsFragment.activity, "onLongGroupComment showPopReportAndDelete1")
                    }
                }
            }

            // Same split as the group long press, but deleting one's own reply sends the request
            // straight away with no confirmation popup.
            override fun onChildLongClick(
                view: View,
                groupPosition: Int,
                groupData: CommentModelData,
                childData: CommentModelData
            ) {
                context?.let { safeContext ->
                    if (childData.fromUser.udid == ChannelInfo.getUserId()) {
                        PopupHelper.createSquarePopup(
                            safeContext,
                            ReportActionKeys.getDelete(),
                            click1 = { },
                            click2 = {
                                ApiLocator.getApi().commentDel(childData.id, squareId!!)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ result ->
                                        if (result.code == 0) {
                                            // Removes the reply from its group, then redraws the
                                            // group's row so the thread and its count update.
                                            newCommentAdapter?.deleteItemChild(childData)
                                            newCommentAdapter?.notifyItemChanged(groupPosition)
                                        }
                                    }, { error ->

                                    }, {
                                    }, { disposable ->
                                        compositeDisposable?.add(disposable)
                                    })
                            },
                            click3 = { }
                        ).showPopup(view, this@SquareDetailsFragment.activity, "onLongChildComment showPopReportAndDelete")
                    } else {
                        PopupHelper.createSquarePopup(
                            safeContext,
                            ReportActionKeys.getReportOrReply(),
                            click1 = {
                                initSquareSendComment(
                                    childData.fromUser.deviceId,
                                    childData.id,
                                    groupData.id,
                                    resources.getString(R.string.square_details_edit_Reply) + childData.fromUser.nickname,
                                    true
                                )
                            },
                            click2 = { },
                            click3 = {
                                activity?.supportFragmentManager?.let { transaction ->
                                    CommentReportDialog.newInstance(
                                        childData, CommentKeys.getCommentTwo()
                                    ).show(transaction, "CommentReportDialog")
                                }
                            }
                        ).showPopup(view, this@SquareDetailsFragment.activity, "initNewCommentList showPopReportAndDelete")
                    }
                }
            }

            // Same dispatch as onGroupClick, applied to one reply inside a group; each change to a
            // reply redraws its parent group's row.
            override fun onChildClick(
                view: View,
                groupPosition: Int,
                groupData: CommentModelData,
                childData: CommentModelData
            ) {
                when (view.id) {
                    R.id.child_like_ll -> {
                        if (childData.liked) {
                            ApiLocator.getApi().commentDisLike(childData.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ result ->
                                    if (result.code == 0) {
                                        childData.liked = false
                                        childData.likeCount -= 1
                                        newCommentAdapter?.notifyItemChanged(
                                            groupPosition
                                        )
                                    }
                                }, { error ->

                                }, {
                                }, { disposable ->
                                    compositeDisposable?.add(disposable)
                                })
                        } else {
                            ApiLocator.getApi().commentLike(childData.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ result ->
                                    if (result.code == 0) {
                                        childData.liked = true
                                        childData.likeCount += 1
                                        newCommentAdapter?.notifyItemChanged(
                                            groupPosition
                                        )
                                    }
                                }, { error ->

                                }, {
                                }, { disposable ->
                                    compositeDisposable?.add(disposable)
                                })
                        }
                    }

                    R.id.child_area -> {
                        context?.let {
                            SensorLogReporter.setPreviousPageDefault(UserSession.getPage())
                            SensorLogReporter.setPreviousPageAlt(UserSession.getModule())
                            SensorLogReporter.setSourcePageName(UserSession.getSourcePage())
                            SensorLogReporter.setFirstPageName(UserSession.getPage())
                            SensorLogReporter.setSecondPageName(UserSession.getModule())
                            AppNavigator.openAuthorDetail(it, childData.fromUser)
                        }
                    }

                    R.id.child_report -> {
                        activity?.let {
                            val transaction = activity?.supportFragmentManager
                            transaction?.let {
                                // Replies are reported with the second comment key.
                                CommentReportDialog.newInstance(
                                    childData,
                                    CommentKeys.getCommentTwo()
                                ).show(transaction, "CommentReportDialog")
                            }
                        }
                    }

                    else -> {
                        // Replying to a reply: parentId is the child's id and rootParentId is the
                        // group's id.
                        initSquareSendComment(
                            childData.fromUser.deviceId,
                            childData.id,
                            groupData.id,
                            resources.getString(R.string.square_details_edit_Reply) + childData.fromUser.nickname,
                            true
                        )
                    }
                }
            }
        })
        // Requests more comments when the user scrolls to the end of a list that holds at least 10
        // items and the presenter is not already loading. Example: 12 items, first visible
        // position 5, 7 visible gives 5 + 7 = 12, which is at least 12, so a request starts if the
        // other checks pass.
        getBinding()?.detailsCommentList?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast holds because initNewCommentList installed a LinearLayoutManager on
                // this list.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0
                    && totalItemCount >= 10 && !presenter.isLoading()
                ) {
                    squareId?.let {
                        // Shows the loading text during the request; updateListComments,
                        // commentsCheckError or showLoadMoreEnd replaces it.
                        getBinding()?.loadingTv?.visibility = View.VISIBLE
                        getBinding()?.loadingTv?.setText(R.string.comment_item_hint1)
                        // The same "0" argument as the first load in initView; the answer arrives
                        // through updateListComments or showLoadMoreEnd.
                        presenter.loadComments(it, "0")
                    }
                }
            }
        })
    }

    /**
     * 旧评论列表
     */
    private fun initOldCommentList() {
        // Builds the other comment adapter, CommentAdapter, with the same click behaviour as
        // initNewCommentList. Differences: squareId is read with !! instead of let, likes refresh
        // the whole list, and deletes remove comments by object instead of position.
        // reportCommentOne and reportCommentTwo also update commentAdapter when it exists.
        commentAdapter = CommentAdapter(context!!, authorId!!,object : ChatView {
            override fun onLoadMoreReplies(groupPosition: Int, data: CommentModelData) {
                // Fails with a NullPointerException if squareId is null.
                presenter.loadChildComments(squareId!!, data.id, data.commentNum)
            }
        })
        commentAdapter!!.setGroupListener(object : CommentAdapter.GroupClickCallback {
            override fun onGroupClick(view: View, groupPosition: Int, data: CommentModelData) {
                when (view.id) {
                    R.id.group_like_ll -> {
                        if (data.liked) {
                            ApiLocator.getApi().commentDisLike(data.id).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                                    if (result.code == 0) {
                                        data.liked = false
                                        data.likeCount -= 1
                                        // Redraws the whole list rather than one row, since this
                                        // path has no single-row refresh.
                                        commentAdapter?.notifyDataSetChanged()
                                    }
                                }, { error ->

                                }, {
                                }, { disposable ->
                                    compositeDisposable?.add(disposable)
                                })
                        } else {
                            ApiLocator.getApi().commentLike(data.id).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                                    if (result.code == 0) {
                                        data.liked = true
                                        data.likeCount += 1
                                        commentAdapter?.notifyDataSetChanged()
                                    }
                                }, { error ->

                                }, {
                                }, { disposable ->
                                    compositeDisposable?.add(disposable)
                                })
                        }
                    }

                    R.id.group_area -> {
                        context?.let {
                            SensorLogReporter.setPreviousPageDefault(UserSession.getPage())
                            SensorLogReporter.setPreviousPageAlt(UserSession.getModule())
                            SensorLogReporter.setSourcePageName(UserSession.getSourcePage())
                            SensorLogReporter.setFirstPageName(UserSession.getPage())
                            SensorLogReporter.setSecondPageName(UserSession.getModule())
                            AppNavigator.openAuthorDetail(it, data.fromUser)
                        }
                    }

                    R.id.group_report -> {
                        activity?.let {
                            val transaction = activity?.supportFragmentManager
                            transaction?.let {
                                CommentReportDialog.newInstance(
                                    data, CommentKeys.getCommentOne()
                                ).show(transaction, "CommentReportDialog")
                            }
                        }

                    }

                    else -> {
                        initSquareSendComment(
                            data.fromUser.deviceId,
                            data.id,
                            data.id,
                            resources.getString(R.string.square_details_edit_Reply) + data.fromUser.nickname,
                            true
                        )
                    }
                }
            }

            // Owner-or-not split as in the other list: one's own comment gets a confirmed delete,
            // anyone else's gets reply or report.
            override fun onGroupLongClick(view: View, groupPosition: Int, data: CommentModelData) {
                activity?.let { safeActivity ->
                    if (data.fromUser.udid == ChannelInfo.getUserId()) {
                        PopupHelper.createSquarePopup(
                            safeActivity,
                            ReportActionKeys.getDelete(),
                            click1 = { },
                            click2 = {
                                PopuWindowsHint.createHintPopup(
                                    safeActivity,
                                    resources.getString(R.string.square_pop_delete1),
                                    resources.getString(R.string.square_pop_delete_content1),
                                    resources.getString(R.string.pop_confirm),
                                    resources.getString(R.string.popu_show_no_coin_tv2),
                                    {
                                        ApiLocator.getApi().commentDel(data.id, squareId!!)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ result ->
                                                if (result.code == 0) {
                                                    // Removes the group by object, so it needs no
                                                    // position.
                                                    commentAdapter?.removeGroupComment(data)
                                                }
                                            }, { error ->

                                            }, {
                                            }, { disposable ->
                                                compositeDisposable?.add(disposable)
                                            })
                                    }
                                ).showPopup(view, safeActivity, "onLongGroupCommentsss")
                            },
                            click3 = { }
                        ).showPopup(view, safeActivity, "showPopReportAndDelete onLongGroupCommentsss")
                    } else {
                        PopupHelper.createSquarePopup(
                            safeActivity,
                            ReportActionKeys.getReportOrReply(),
                            click1 = {
                                initSquareSendComment(
                                    data.fromUser.deviceId,
                                    data.id,
                                    data.id,
                                    resources.getString(R.string.square_details_edit_Reply) + data.fromUser.nickname,
                                    true
                                )
                            },
                            click2 = { },
                            click3 = {
                                activity?.supportFragmentManager?.let { transaction ->
                                    CommentReportDialog.newInstance(
                                        data, CommentKeys.getCommentOne()
                                    ).show(transaction, "CommentReportDialog")
                                }
                            }
                        ).showPopup(view, this@SquareDetailsFragment.activity, "showPopReportAndDelete onLongGroupComment1")
                    }
                }
            }
        })
        // Click handling for replies in the CommentAdapter list; these callbacks also receive the
        // child's position, which the code here does not read.
        commentAdapter?.setChildListener(object : CommentAdapter.ChildClickCallback {
            override fun onChildClick(
                view: View,
                groupPosition: Int,
                childPosition: Int,
                groupData: CommentModelData,
                childData: CommentModelData
            ) {
                when (view.id) {
                    R.id.child_like_ll -> {
                        if (childData.liked) {
                            ApiLocator.getApi().commentDisLike(childData.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ result ->
                                    if (result.code == 0) {
                                        childData.liked = false
                                        childData.likeCount -= 1
                                        commentAdapter?.notifyDataSetChanged()
                                    }
                                }, { error ->

                                }, {
                                }, { disposable ->
                                    compositeDisposable?.add(disposable)
                                })
                        } else {
                            ApiLocator.getApi().commentLike(childData.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ result ->
                                    if (result.code == 0) {
                                        childData.liked = true
                                        childData.likeCount += 1
                                        commentAdapter?.notifyDataSetChanged()
                                    }
                                }, { error ->

                                }, {
                                }, { disposable ->
                                    compositeDisposable?.add(disposable)
                                })
                        }
                    }

                    R.id.child_area -> {
                        context?.let {
                            SensorLogReporter.setPreviousPageDefault(UserSession.getPage())
                            SensorLogReporter.setPreviousPageAlt(UserSession.getModule())
                            SensorLogReporter.setSourcePageName(UserSession.getSourcePage())
                            SensorLogReporter.setFirstPageName(UserSession.getPage())
                            SensorLogReporter.setSecondPageName(UserSession.getModule())
                            AppNavigator.openAuthorDetail(it, childData.fromUser)
                        }
                    }

                    R.id.child_report -> {
                        activity?.let {
                            val transaction = activity?.supportFragmentManager
                            transaction?.let {
                                CommentReportDialog.newInstance(
                                    childData,
                                    CommentKeys.getCommentTwo()
                                ).show(transaction, "CommentReportDialog")
                            }
                        }
                    }

                    else -> {
                        // Reply to a reply: addressed to the child's author, with the group id
                        // kept as the root.
                        initSquareSendComment(
                            childData.fromUser.deviceId,
                            childData.id,
                            groupData.id,
                            resources.getString(R.string.square_details_edit_Reply) + childData.fromUser.nickname,
                            true
                        )
                    }
                }
            }

            override fun onChildLongClick(
                view: View,
                groupPosition: Int,
                childPosition: Int,
                groupData: CommentModelData,
                childData: CommentModelData
            ) {
                // A long press on one's own reply deletes it at once with no confirmation; other
                // users' replies get reply and report.
                context?.let { safeContext ->
                    if (childData.fromUser.udid == ChannelInfo.getUserId()) {
                        PopupHelper.createSquarePopup(
                            safeContext,
                            ReportActionKeys.getDelete(),
                            click1 = { },
                            click2 = {
                                ApiLocator.getApi().commentDel(childData.id, squareId!!)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ result ->
                                        if (result.code == 0) {
                                            // Removes the reply from the CommentAdapter by object.
                                            commentAdapter?.removeChildComment(childData)
                                        }
                                    }, { error ->

                                    }, {
                                    }, { disposable ->
                                        compositeDisposable?.add(disposable)
                                    })
                            },
                            click3 = { }
                        ).showPopup(view, this@SquareDetailsFragment.activity, "onLongChildComment11 showPopReportAndDelete")
                    } else {
                        PopupHelper.createSquarePopup(
                            safeContext,
                            ReportActionKeys.getReportOrReply(),
                            click1 = {
                                initSquareSendComment(
                                    childData.fromUser.deviceId,
                                    childData.id,
                                    groupData.id,
                                    resources.getString(R.string.square_details_edit_Reply) + childData.fromUser.nickname,
                                    true
                                )
                            },
                            click2 = { },
                            click3 = {
                                activity?.supportFragmentManager?.let { transaction ->
                                    CommentReportDialog.newInstance(
                                        childData, CommentKeys.getCommentTwo()
                                    ).show(transaction, "CommentReportDialog")
                                }
                            }
                        ).showPopup(view, this@SquareDetailsFragment.activity, "onLongChildComment22 showPopReportAndDelete")
                    }
                }
            }
        })
    }

    /**
     * Points squareSendComment at whoever the next comment answers and resets the input box.
     * Top-level comments use "0" for both parent ids, replies to a group use the group id twice,
     * and replies to a reply use the child id and the group id. Requires squareId to be non-null.
     * The text is always cleared, so any half-typed draft is lost when the target changes. isInput
     * chooses between focusing the box with the keyboard shown and hiding the keyboard.
     */
    fun initSquareSendComment(
        toUdid: String,
        parentId: String,
        rootParentId: String,
        edit_hint: String,
        isInput: Boolean = true
    ) {
        // Requires squareId; the sender is always the signed-in user's id.
        squareSendComment.momentId = squareId!!
        squareSendComment.udid = ChannelInfo.getUserId()
        squareSendComment.toDeviceId = toUdid
        squareSendComment.parentId = parentId
        squareSendComment.rootParentId = rootParentId
        getBinding()?.detailsEdit?.setText("")
        getBinding()?.detailsEdit?.hint = edit_hint
        if (isInput) {
            getBinding()?.detailsEdit?.requestFocus()
            KeyboardHelper.showSoftInput()
        } else {
            activity?.let { KeyboardHelper.hideSoftInput(it) }
        }
    }

    /**
     * Wires the screen once the view exists, in this order: status bar padding, the back button,
     * title fading, the comment list, the first loads, then the like, comment and send buttons.
     * The comment list has to exist before the loads start, so that their callbacks find an
     * adapter.
     */
    private fun initView() {

        activity?.let {
            // allCl is read with !!, so the layout must contain it.
            StatusBarHelper.fitStatusBar(
                it,
                getBinding()?.allCl!!
            )

        }
        getBinding()?.itemTitle?.titleReturn?.visibility = View.VISIBLE
        getBinding()?.itemTitle?.titleReturn?.singleClick { view: ImageView ->
            activity?.finish()
        }
        getBinding()?.appBarLayout?.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val mOffset = -verticalOffset
                val mScrollRange = appBarLayout.totalScrollRange.toFloat()
                val mPercent = mOffset / mScrollRange
                val alpha = (mPercent * 255).toInt()
                getBinding()?.itemTitle?.clRoot?.setBackgroundColor(Color.argb(alpha, 16, 11, 20))
                // The detailsTop height, or 0 when it cannot be read; isAppBar becomes true once
                // the scroll reaches it. Example: a height of 300 and an offset of -320 give true.
                var collapsingToolbarLayout =
                    if (getBinding()?.detailsTop?.clRoot?.height == null) 0
                    else getBinding()?.detailsTop?.clRoot?.height
                isAppBar = verticalOffset <= -collapsingToolbarLayout!!
            })
        initNewCommentList()
        //网络请求数据
        squareId?.let {
            // Post and first comments are requested only when squareId is set; their results come
            // back through updateList and replaceList or updateListComments.
            presenter.loadSquareDetail(it)
            presenter.loadComments(it, "0")
        }

        // The like event is logged only when the tap is about to like; the toggle itself always
        // goes to the presenter with the current state, and the result comes back through getLike.
        getBinding()?.detailsTop?.squareLikeLl?.singleClick { view: LinearLayout ->
            if (!isLike) {
                val jobj = JSONObject()
                jobj.put(LogKeys.getMomentId(), squareId)
                jobj.put(LogKeys.authorId(), authorId)
                jobj.put(LogKeys.getPageSource(), "moment_detail")
                jobj.put(LogKeys.authorCountry(), authorCountry)
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.tap_moment_like,
                    jobj
                )
            }
            presenter.toggleLike(isLike, squareId!!)
        }
        // Does nothing until updateList has set momentsUser; afterwards it opens the keyboard for
        // a top-level comment addressed to the author.
        getBinding()?.detailsTop?.itemCommentLl?.singleClick { view: LinearLayout ->
            if (momentsUser != null) {
                initSquareSendComment(
                    momentsUser!!.deviceId,
                    "0",
                    "0",
                    resources.getString(R.string.square_details_edit_hint),
                    true
                )
            }
        }
        // Taps within 2000 ms of the last one are ignored. Signed-out users are sent to login. A
        // comment is not sent when its trimmed text is empty, when the lower-cased text fails
        // TextHelper.isClean, or when the post has not loaded yet; the last case returns with no
        // message.
        getBinding()?.detailsSend?.singleClick(2000) { view: TextView ->
            if (CommonConfig.AccountManager.getInstance().isLoggedIn()) {
                var content = getBinding()?.detailsEdit?.text.toString().trim()
                if (content.isEmpty()) {
                    ToastUtils.showToast(resources.getString(R.string.square_details_toast1))
                    return@singleClick
                }
                val lowerContent = content.lowercase(Locale.getDefault())
                if (!TextHelper.isClean(lowerContent)) {
                    ToastUtils.showToast("Contains illegal vocabulary.")
                    return@singleClick
                }
                if (momentsUser == null) return@singleClick
                // The trimmed text is stored, so leading and trailing spaces are never sent.
                squareSendComment.content = content;
                presenter.sendComment(squareSendComment)
                // Only top-level comments, whose parent ids are both "0", are logged as a new
                // moment comment; replies are sent without this event.
                if (squareSendComment.parentId == "0" && squareSendComment.rootParentId == "0") {
                    val jobj = JSONObject()
                    jobj.put(LogKeys.getMomentId(), squareId)
                    jobj.put(LogKeys.authorId(), authorId)
                    jobj.put(LogKeys.getPageSource(), "moment_detail")
                    jobj.put(LogKeys.authorCountry(), authorCountry)
                    UiLogHandler.getInstance().reportEvent(
                        SensorsLogSender.Events.write_moment_comment,
                        jobj
                    )
                }
            } else {
                startActivity(Intent(activity, SelectLoginActivity::class.java));
            }
        }

    }


    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    companion object {
        const val SQUARE_ID = "SQUARE_ID"
        const val AUTHOR_UDID = "AUTHOR_UDID"
        const val AUTHOR_COUNTRY = "AUTHOR_COUNTRY"
        const val COMMENT_MODEL_DATA = "COMMENT_MODEL_DATA"
        private val SOURCE_CHANNEL = "source_channel"
        /**
         * Lets other classes read the private source channel key.
         */
        fun getSourceChannel(): String {
            return SOURCE_CHANNEL
        }

        /**
         * Packs the post id, author id, author country, an optional comment to reply to and the
         * entry channel into the arguments that onCreate unpacks. A null data is stored as a null
         * Serializable, which onCreate treats as "no reply target".
         */
        fun newInstance(
            squareId: String,
            authorId: String,
            authorCountry: String,
            data: CommentModelData?,
            source_channel: String
        ): SquareDetailsFragment {
            val fragment = SquareDetailsFragment()
            val args = Bundle()
            args.putString(SQUARE_ID, squareId)
            args.putString(AUTHOR_UDID, authorId)
            args.putString(AUTHOR_COUNTRY, authorCountry)
            args.putSerializable(COMMENT_MODEL_DATA, data)
            args.putString(getSourceChannel(), source_channel)
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Gives the view interface the same CompositeDisposable that this class's own subscriptions
     * are added to.
     */
    override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }

    /**
     * Called when the post cannot be loaded: shows a toast and closes the activity.
     */
    override fun checkError() {
        ToastUtils.showToast(resources.getString(R.string.square_details_toast))
        activity?.finish()
    }

    /**
     * A failed comment request only hides the loading text; the comments already shown stay.
     */
    override fun commentsCheckError() {
        getBinding()?.loadingTv?.visibility = View.GONE
    }

    /**
     * Hides the loading text and hands the new comments to the adapter's upData.
     */
    override fun updateListComments(itemList: ArrayList<CommentModelData>) {
        getBinding()?.loadingTv?.visibility = View.GONE
        newCommentAdapter?.upData(itemList)
    }

    /**
     * Replies for one group, requested through loadChildComments, go to upChildData.
     */
    override fun updateChildListComments(itemList: ArrayList<CommentModelData>) {
        newCommentAdapter?.upChildData(itemList)
    }

    /**
     * Fills the header, banner and counters from the loaded post and attaches the click handlers
     * that depend on it. Runs only while a context exists and c is non-null. Setting momentsUser
     * here enables commenting. Each call installs its listeners again, and they capture this c, so
     * later taps act on the most recently loaded post.
     */
    override fun updateList(c: MomentsModelList?) {
        context?.let { context ->
            c?.let {
                //用户头像
                getBinding()?.itemTitle?.itemArea?.let { it1 ->
                    if (c.user.userType.length > 0 && c.user.userType == "chatGirl") {
                        ImageLoader2.with(context)
                            .load(CacheKeyGlideUrl(c.user.avatar))
                            .error(com.brasabex.video.live.R.drawable.icon1)
                            .transform(CircleCropTransform(context))
                            .into(it1.avatarIv)
                    } else {
                        ImageLoader2.with(context)
                            .load(CacheKeyGlideUrl(c.user.avatar))
                            .error(R.drawable.default_icon_round)
                            .transform(
                                CircleCropTransform(
                                    context
                                )
                            )
                            .into(it1.avatarIv)
                    }
                }
                // -1 is passed when the user or the frame id is null.
                getBinding()?.itemTitle?.itemArea
                    ?.setFrameFromServer(c.user?.avatarFrameOutfitId ?: -1)
                //作者信息
                momentsUser = c.user
                // Owner check for the report button uses authorId from the arguments, not the
                // loaded post's user id; the owner gets a delete icon and everyone else a report
                // icon.
                if (authorId == ChannelInfo.getUserId()) {
                    getBinding()?.detailsTop?.squareReport?.setImageResource(R.drawable.icon_square_delete)
                } else {
                    getBinding()?.detailsTop?.squareReport?.setImageResource(R.drawable.icon_square_report)
                }
                getBinding()?.detailsTop?.squareReport?.singleClick { view: ImageView ->
                    activity?.let {
                        if (authorId == ChannelInfo.getUserId()) {
                            PopuWindowsHint.createHintPopup(
                                it,
                                resources.getString(R.string.square_pop_delete),
                                resources.getString(R.string.square_pop_delete_content),
                                resources.getString(R.string.pop_confirm),
                                resources.getString(R.string.popu_show_no_coin_tv2),
                                {
                                    // After a confirmed delete with code 0, the post object is
                                    // posted on RxBus under "DELETE_SQUARE" for other subscribers,
                                    // and the page closes.
                                    ApiLocator.getApi().squareDel(c.id)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ result ->
                                            if (result.code == 0) {
                                                RxBus.get().post("DELETE_SQUARE", c)
                                                activity?.finish()
                                            }
                                        }, { error ->

                                        }, {
                                        }, { disposable ->
                                            compositeDisposable?.add(disposable)
                                        })
                                }
                            ).showPopup(view, it, "SquareDetailsFragment detailsTop")
                        } else {
                            val transaction = activity?.supportFragmentManager
                            transaction?.let {
                                SquareReportDialog.newInstance(c)
                                    .show(transaction, "SquareReportDialog")
                            }
                        }
                    }
                }
                //回复消息部分
                if (commentData != null) {
                    initSquareSendComment(
                        commentData!!.fromUser.deviceId,
                        commentData!!.id,
                        commentData!!.rootParentId ?: "",
                        resources.getString(R.string.square_details_edit_Reply) + commentData!!.fromUser.nickname,
                        true
                    )
                } else {
                    initSquareSendComment(
                        c.user.deviceId,
                        "0",
                        "0",
                        resources.getString(R.string.square_details_edit_hint),
                        false
                    )
                }
                getBinding()?.itemTitle?.itemName?.text = c.user.nickname
                getBinding()?.itemTitle?.itemCountry?.text = c.user.country
                //时间内容部分
                getBinding()?.detailsTop?.itemTime?.text =
                    TimeUtils.formatRelativeTime(c.createTime)
                //内容
                if (c.content.isNullOrEmpty()) {
                    getBinding()?.detailsTop?.itemContent?.visibility = View.GONE
                    getBinding()?.detailsTop?.itemTranslate?.visibility = View.GONE
                } else {
                    getBinding()?.detailsTop?.itemContent?.setTextContent(c.content)
                    getBinding()?.detailsTop?.itemContent?.visibility = View.VISIBLE
                    getBinding()?.detailsTop?.itemTranslate?.visibility =
                        if (c.translateContent.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
                // The translate toggle keeps its state in c.isTranslate, so it flips between
                // showing the translation and the original text.
                getBinding()?.detailsTop?.itemTranslate?.singleClick { view: TextView ->
                    if (c.isTranslate) {
                        c.isTranslate = false
                        getBinding()?.detailsTop?.itemTranslateContent?.visibility = View.GONE
                        getBinding()?.detailsTop?.itemTranslateContent?.text = ""
                        getBinding()?.detailsTop?.itemContent?.setIsShow(true)
                    } else {
                        c.isTranslate = true
                        getBinding()?.detailsTop?.itemTranslateContent?.visibility = View.VISIBLE
                        getBinding()?.detailsTop?.itemTranslateContent?.text = c.translateContent
                        getBinding()?.detailsTop?.itemContent?.setIsShow(false)
                    }
                }

                //关注部分
                //作者信息部分
                if (c.user.followed) {
                    getBinding()?.itemTitle?.itemFollowLl?.setBackgroundResource(R.drawable.square_followed_bg)
                    getBinding()?.itemTitle?.itemFollowTv?.text =
                        resources.getString(R.string.recommend_tab_ILike)
                    getBinding()?.itemTitle?.itemFollowImage?.setImageResource(R.drawable.icon_square_followed)
                } else {
                    getBinding()?.itemTitle?.itemFollowLl?.setBackgroundResource(R.drawable.square_follow_bg)
                    getBinding()?.itemTitle?.itemFollowTv?.text =
                        resources.getString(R.string.follow)
                    getBinding()?.itemTitle?.itemFollowImage?.setImageResource(R.drawable.icon_square_follow)
                }
                // The follow button is hidden on one's own post, and among other authors it is
                // shown only for the "chatGirl" type.
                if (c.user.udid == ChannelInfo.getUserId()) {
                    getBinding()?.itemTitle?.itemFollowLl?.visibility = View.GONE
                } else {
                    if (c.user.userType.length > 0 && c.user.userType == "chatGirl") {
                        getBinding()?.itemTitle?.itemFollowLl?.visibility = View.VISIBLE
                    } else {
                        getBinding()?.itemTitle?.itemFollowLl?.visibility = View.GONE
                    }
                }
                getBinding()?.itemTitle?.itemArea?.singleClick { view: AvatarFrameView ->
                    SensorLogReporter.setPreviousPageDefault(UserSession.getPage())
                    SensorLogReporter.setPreviousPageAlt(UserSession.getModule())
                    SensorLogReporter.setSourcePageName(UserSession.getSourcePage())
                    SensorLogReporter.setFirstPageName(UserSession.getPage())
                    SensorLogReporter.setSecondPageName(UserSession.getModule())
                    AppNavigator.openAuthorDetail(context, c.user)
                }
                //图片或视频
                if (!c.resourceList.isNullOrEmpty()) {
                    getBinding()?.itemImageBanner?.visibility = View.VISIBLE
                    val screenWidth = DensityUtils.getScreenWidth(context)
                    ImageLoader2.with(App.getInstance())
                        .asBitmap()
                        .load(CacheKeyGlideUrl(c.resourceList.get(0).cover))
                        .error(R.drawable.square_list_image_bg)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                val imageWidth = resource.width // 获取图片的原始宽度
                                val imageHeight = resource.height // 获取图片的原始高度

                                val itemImageBanner = getBinding()?.itemImageBanner
                                val layoutParams = itemImageBanner?.layoutParams
                                // Height to width of the first cover picks one of three heights,
                                // all at full screen width. Example on a 1080 px screen: a ratio
                                // above 4/3 gives 1080 / 3 * 4 = 1440, a ratio below 0.5 gives
                                // 540, and an 800 x 600 cover (0.75) gives 810. Integer division
                                // comes first, so a 1081 px screen also gives 1440.
                                val ratio =
                                    imageHeight.toFloat() / imageWidth.toFloat() // 计算图片的高宽比

                                if (ratio > 4f / 3f) {
                                    // 高度大于宽度的 4:3 比例，按照 3:4 比例设置宽度和高度
                                    layoutParams?.width = screenWidth
                                    layoutParams?.height = screenWidth / 3 * 4
                                } else if (ratio < 0.5f) {
                                    // 宽度大于高度的 2:1 比例，按照 2:1 比例设置宽度和高度
                                    layoutParams?.width = screenWidth
                                    layoutParams?.height = screenWidth / 2
                                } else {
                                    // 高度和宽度比例符合要求，按比例设置宽度和高度
                                    layoutParams?.width = screenWidth
                                    layoutParams?.height = (ratio * screenWidth).toInt()
                                }

                                getBinding()?.itemImageBanner?.layoutParams = layoutParams
                                // The full resource list goes to the loader so each page can tell
                                // whether there is more than one item.
                                getBinding()?.itemImageBanner?.setImageLoader(
                                    object : BannerImageLoader(c.resourceList) {}
                                )
                                getBinding()?.itemImageBanner?.isAutoPlay(false)
                                getBinding()?.itemImageBanner?.setImages(c.resourceList)
                                getBinding()?.itemImageBanner?.setBannerStyle(1)
                                // Tapping a page opens the player with a Video made from that
                                // resource's cover and type and a Girl made from the author, with
                                // a missing udid, avatar or nickname replaced by an empty string.
                                getBinding()?.itemImageBanner?.setOnBannerListener(OnBannerListener { position ->
                                    val type = c.resourceList.get(position).type
                                    val cover = c.resourceList.get(position).cover
                                    val video = Video(cover = cover, type = type, userType = c.user?.userType)

                                    val fromUser = Girl(
                                        c.user?.udid ?: "",
                                        c.user?.avatar ?: "",
                                        c.user?.nickname ?: ""
                                    )
                                    fromUser.locale = c.user?.country
                                    fromUser.cgLibrary = c.user?.cgLibrary
                                    val intent = Intent(
                                        activity, PlayUserVideoActivity::class.java
                                    )
                                    intent.putExtra("DATA_ARG", video)
                                    intent.putExtra("ART_GIRL_DATA", fromUser)
                                    startActivity(intent)
                                })
                                getBinding()?.itemImageBanner?.start()

                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })


                }
                //点赞模块
                isLike = c.liked
                if (c.liked) {
                    getBinding()?.detailsTop?.itemLikeImage?.setImageResource(R.drawable.ic_icon_square_like_yes)
                } else {
                    getBinding()?.detailsTop?.itemLikeImage?.setImageResource(R.drawable.ic_icon_square_like)
                }
                // getLike later adjusts this number by one by parsing this text, so it has to stay
                // a plain integer.
                getBinding()?.detailsTop?.itemLikeNum?.text = c.likeCount.toString()
                getBinding()?.detailsTop?.itemCommentNum?.text = c.commentCount
                getBinding()?.detailsCommentNum?.text =
                    resources.getString(R.string.comment) + " " + c.commentCount
                // The follow or unfollow choice reads c.user.followed. The FOLLOW_EVENT subscriber
                // keeps that flag for this author and refreshes the button's look.
                getBinding()?.itemTitle?.itemFollowLl?.singleClick { view: LinearLayout ->
                    if (c.user.followed) {
                        followModule?.follow(
                            FollowModule.FollowType.UNFOLLOW,
                            c.user.udid, c.user.country, c.user.nickname
                        )
                    } else {
                        followModule?.follow(
                            FollowModule.FollowType.FOLLOW,
                            c.user.udid, c.user.country, c.user.nickname
                        )
                    }
                }
                //头像下一行，性别，昵称，等级部分
                if (c.user.userType.length > 0 && c.user.userType == "chatGirl") {
                    getBinding()?.itemTitle?.itemAgeImage?.setImageResource(R.drawable.item_girl)
                    getBinding()?.itemTitle?.itemAgeImage?.setBackgroundResource(R.drawable.square_item_age_girl_bg)
                } else {
                    getBinding()?.itemTitle?.itemAgeImage?.setImageResource(R.drawable.item_male)
                    getBinding()?.itemTitle?.itemAgeImage?.setBackgroundResource(R.drawable.square_item_age_bg)
                }
                // The level label is shown only when levelDesc has text.
                if (!c.user.levelDesc.isNullOrEmpty()) {
                    getBinding()?.itemTitle?.itemLevel?.visibility = View.VISIBLE
                    getBinding()?.itemTitle?.itemLevel?.text = c.user.levelDesc
                } else {
                    getBinding()?.itemTitle?.itemLevel?.visibility = View.GONE
                }

            }
        }
    }

    /**
     * Replaces the list with a fresh first page: the adapter is released first, then filled. An
     * empty page shows the no-data text instead.
     */
    override fun replaceList(itemList: ArrayList<CommentModelData>) {
        newCommentAdapter?.release()
        if (itemList.isNotEmpty()) {
            getBinding()?.loadingTv?.visibility = View.GONE
            newCommentAdapter?.setData(itemList)
        } else {
            getBinding()?.loadingTv?.visibility = View.VISIBLE
            getBinding()?.loadingTv?.setText(R.string.square_details_nodata)
        }

    }

    /**
     * After a comment is posted, the reply target returns to a top-level comment on the post with
     * the keyboard hidden, and the new comment goes to the adapter. Nothing happens while the
     * fragment has no context, and the target is reset only once momentsUser is known.
     */
    override fun sendCommentsData(commentData: CommentModelData) {
        context?.let {
            if (momentsUser != null) {
                initSquareSendComment(
                    momentsUser!!.deviceId,
                    "0",
                    "0",
                    resources.getString(R.string.square_details_edit_hint),
                    false
                )
            }
            newCommentAdapter?.sendCommentData(commentData)
        }

    }

    /**
     * Reuses the no-data text to show that no more comments came back.
     */
    override fun showLoadMoreEnd() {
        getBinding()?.loadingTv?.visibility = View.VISIBLE
        getBinding()?.loadingTv?.setText(R.string.square_details_nodata)
    }

    /**
     * Required by SquareDetailView; this screen has nothing to do here.
     */
    override fun hideRefresh() {

    }


    /**
     * Applies the toggle result without reloading: updates isLike and the icon, then moves the
     * shown count by one from its current text. Example: "12" becomes "13" on like and "11" on
     * unlike.
     */
    override fun getLike(isLike: Boolean) {
        this.isLike = isLike;
        var num =
            getBinding()?.detailsTop?.itemLikeNum?.getText().toString()
        if (isLike) {
            getBinding()?.detailsTop?.itemLikeImage?.setImageResource(R.drawable.ic_icon_square_like_yes)
            getBinding()?.detailsTop?.itemLikeNum?.setText((num.toInt() + 1).toString())
        } else {
            getBinding()?.detailsTop?.itemLikeImage?.setImageResource(R.drawable.ic_icon_square_like)
            getBinding()?.detailsTop?.itemLikeNum?.setText((num.toInt() - 1).toString())
        }
    }

    /**
     * Reads the arguments before anything uses them; missing string keys become empty strings and
     * a missing channel becomes the moment tab. It then logs the page-show event with those values
     * and creates the follow module and the keyboard height provider, which onResume, onPause and
     * onWindowFocusChanged use.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        presenter = SquareDetailPresenter(this)
        arguments?.apply {
            squareId = getString(SQUARE_ID, "")
            authorId = getString(AUTHOR_UDID, "")
            authorCountry = getString(AUTHOR_COUNTRY, "")
            comment = getSerializable(COMMENT_MODEL_DATA)
            if (comment != null) {
                // Only a non-null value is cast, so commentData stays null when no comment was
                // passed.
                commentData = comment as CommentModelData
            }
            source_channel = getString(SOURCE_CHANNEL, PageKeys.getMomentTab())
        }
        val jobj = JSONObject()
        jobj.put(LogKeys.getMomentId(), squareId)
        jobj.put(LogKeys.authorId(), authorId)
        jobj.put(LogKeys.authorCountry(), authorCountry)
        jobj.put(LogKeys.sourceChannel(), source_channel)
        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.moment_detail_pageshow, jobj)
        followModule =
            FollowModule("MomentsDetails", EntryChannelKeys.getOther())
        keyboardHeightProvider = KeyboardHeightProvider(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The binding is created here, before onViewCreated calls initView.
        _binding = FragmentSquareDetailsBinding.inflate(inflater, container, false)
        return getBinding()?.root
    }

    /**
     * The avatar animation and the adapter are released before the superclass call, and the
     * keyboard provider is closed after it.
     */
    override fun onDestroy() {
        getBinding()?.itemTitle?.itemArea?.releaseAnim()
        newCommentAdapter?.release()
        super.onDestroy()
        keyboardHeightProvider?.close()
    }

    /**
     * Detaching the listener while paused keeps keyboard events from moving the input bar when the
     * screen is not in front.
     */
    override fun onPause() {
        super.onPause()
        keyboardHeightProvider?.setListener(null)
    }

    override fun onResume() {
        super.onResume()
        keyboardHeightProvider?.setListener(keyboardHeightObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Fragments have no such callback of their own, so this runs only when the hosting activity
     * forwards its window focus; the keyboard provider starts once the window has focus.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            keyboardHeightProvider?.start()
        }
    }

    /**
     * Banner page loader. The banner passes each item of resourceList in as path, so displayImage
     * can cast it to MediaResource. It is open because updateList creates it as an anonymous
     * subclass.
     */
    open class BannerImageLoader : ImageLoaderInterface<View> {
        constructor(resourceList: ArrayList<MediaResource>) {
            this.resourceList = resourceList
        }

        var resourceList: ArrayList<MediaResource>

        override fun createImageView(context: Context?): View {
            // Each banner page is a new inflation of the square banner item layout, with no
            // parent.
            return LayoutInflater.from(context)
                .inflate(R.layout.item_banner_child_square, null)!!
        }

        override fun displayImage(context: Context, path: Any?, view: View) {

            val mediaResource: MediaResource = path as MediaResource
            val imgUrl = mediaResource.cover
            val imageView: ImageView = view.findViewById(R.id.banner_iv)
            val vidIndicator: View = view.findViewById(R.id.banner_in)
            // The indicator shows on every page when the post has more than one media item and is
            // hidden when it has one.
            if (resourceList.size > 1) {
                vidIndicator.visibility = View.VISIBLE
            } else {
                vidIndicator.visibility = View.GONE
            }
            // Loads the cover fitted inside the view, falling back to a blur drawable on failure.
            ImageLoader2.with(App.getInstance())
                .load(CacheKeyGlideUrl(imgUrl))
                .fitCenter()
                .error(R.drawable.blur1)
                .into(imageView)

        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [Tag("FOLLOW_EVENT")]
    )
    /**
     * Runs on the main thread for FOLLOW_EVENT posts. momentsUser.followed changes only when the
     * event's udid is the author's, which keeps the next follow tap choosing the right action, but
     * the button look is repainted for every event whatever its udid.
     */
    fun showFollowState(followModel: FollowEvent) {
        if (momentsUser?.udid == followModel.udid) momentsUser?.followed = followModel.isFollowed
        if (followModel.isFollowed) {
            getBinding()?.itemTitle?.itemFollowLl?.setBackgroundResource(R.drawable.square_followed_bg)
            getBinding()?.itemTitle?.itemFollowTv?.text =
                resources.getString(R.string.recommend_tab_ILike)
            getBinding()?.itemTitle?.itemFollowImage?.setImageResource(R.drawable.icon_square_followed)
        } else {
            getBinding()?.itemTitle?.itemFollowLl?.setBackgroundResource(R.drawable.square_follow_bg)
            getBinding()?.itemTitle?.itemFollowTv?.text = resources.getString(R.string.follow)
            getBinding()?.itemTitle?.itemFollowImage?.setImageResource(R.drawable.icon_square_follow)
        }
    }


    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [Tag("REPORT_COMMENT_ONE")]
    )
    /**
     * Removes a reported top-level comment from both adapters. In the expandable adapter it is
     * looked up with indexOf, so equality decides the match, and nothing happens when it is not
     * found.
     */
    fun reportCommentOne(messageEvent: CommentModelData) {
        commentAdapter?.removeGroupComment(messageEvent)
        newCommentAdapter?.let { adapter ->
            val position = adapter.itemList.indexOf(messageEvent)
            if (position >= 0) adapter.deleteItemGroup(position, messageEvent)
        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [Tag("REPORT_COMMENT_TWO")]
    )
    /**
     * Removes a reported reply from both adapters, then redraws the whole expandable list because
     * the group's position is not known here.
     */
    fun reportCommentTwo(commentModelData: CommentModelData) {
        commentAdapter?.removeChildComment(commentModelData)
        newCommentAdapter?.deleteItemChild(commentModelData)
        newCommentAdapter?.notifyDataSetChanged()
    }


    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [Tag("REPORT_SQUARE")]
    )
    /**
     * A reported post is no longer shown: the page closes.
     */
    fun reportSquare(momentsModelList: MomentsModelList) {
        activity?.finish()
    }


}
