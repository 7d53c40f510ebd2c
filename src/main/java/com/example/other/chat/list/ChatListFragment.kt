/*
 * Shows the chat conversation list together with a horizontal row of live users, a bar of entrance
 * buttons and a notice bar for gift and award broadcasts. A ChatListPresenterImpl is built in
 * onCreate with the entrance type and loads the list on resume, on pull-to-refresh and on some bus
 * events; it answers through the view callbacks, which fill a ChatListAdapter and the live-row
 * LiveGirlAdapter. Methods annotated with RxBus tags receive the same kinds of updates from
 * elsewhere on the main thread, along with visibility toggles for entrances and badges. Views are
 * reached through the nullable binding set in onCreateView, and initView must set both adapters
 * before the adapter casts in the update paths find anything to update. The entrance type switches
 * the fragment into an embedded live-room mode, and visibility changes attach the banner ad and
 * start or stop the row animations.
 */
package com.example.other.chat.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.appcompat.R as AppCompatR
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AdManager
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.LinkClickUtils
import com.example.config.MmkvPreferences
import com.example.config.R as ConfigR
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.dialog.GameCenterBottomSheetDialog
import com.example.config.giftwall.GiftWallActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.BigAwardNoticeBean
import com.example.config.model.ConfigData
import com.example.config.model.GiftWall
import com.example.config.model.Girl
import com.example.config.model.MsgList
import com.example.config.singleClick
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.CircleCropTransform
import com.example.config.view.WrapContentLinearLayoutManager
import com.example.other.CallHistoryActivity
import com.example.other.LikeActivity
import com.example.other.PrivacySetting.PrivacySettingActivity
import com.example.other.R
import com.example.other.aiphoto.AIPhotoActivity
import com.example.other.chat.LiveGirlAdapter
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.chat.groupList.GroupActivity
import com.example.other.databinding.AdmobBannerBinding
import com.example.other.databinding.FragmentChatListLayoutBinding
import com.example.other.databinding.FragmentChatListLayoutEmptyBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Calendar
import app.constants.ChatMsgTypes
import app.constants.EventTags
import app.constants.FeatureFlags
import app.constants.HomeRoomKeys
import medal.LiveListArgs
import app.constants.NotifyKeys
import app.constants.PageNames
import app.constants.PrefKeys
import app.analytics.FeatureKeys
import app.analytics.LinkParams
import app.analytics.LogKeys
import app.analytics.UserSession
import app.notify.NoticeBar
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import org.json.JSONObject

class ChatListFragment : BaseViewPagerFragment(), ChatListView {
    /**
     * Log tag passed to DebugLogger in the update paths.
     */
    private val TAG = "ChatListFragment"

    init {
        // Assigns the inherited PAGE value in the initializer, so it is set before any lifecycle
        // callback runs.
        PAGE = "chat_list"
    }

    val bannerList: SnapshotStateList<String> = mutableStateListOf()
    /**
     * Compose snapshot state; composables reading it recompose when a new string is assigned.
     */
    var tigerCoins by mutableStateOf("")

    /**
     * Assigned in onCreateView. Every UI access goes through the nullable binding getter, so a
     * call made before inflation touches no view.
     */
    private var _binding: FragmentChatListLayoutBinding? = null
    /**
     * Read from the ARG_COLUMN_COUNT argument in onCreate and stays 1 when no arguments were
     * passed.
     */
    private var columnCount = 1
    /**
     * When it equals HomeRoomKeys.getRoomLive(), the fragment runs in live-room mode. Game center
     * rows are filtered out, the live row and button bar are hidden, bottom padding replaces
     * status bar handling, and item taps are posted to OPEN_LIVE_ROOM_DETAIL_CHAT instead of
     * opening an activity.
     */
    private var entranceType: String? = null

    private val binding get() = _binding

    var adChoicesContainer: LinearLayout? = null
    var adView: View? = null
    /**
     * Bound from the admobBanner ViewStub the first time a banner can be shown; it stays null
     * until then, so banner attachment is skipped.
     */
    private var admobView: AdmobBannerBinding? = null

    /**
     * Bound from the emptyTipVs stub on the first showNoData that finds an empty adapter. Until
     * then the calls that hide the tip in the update paths do nothing.
     */
    private var emptyView: FragmentChatListLayoutEmptyBinding? = null
    /**
     * Created once in initNotifyView; it stays null if the notify stub gave no view, and then the
     * gift and award handlers drop their notices.
     */
    var allStationNotifyController: NoticeBar? = null
    var notifyRootView: View? = null

    private var buyCountDownPopPop: BuyCountdownPopup? = null

    /**
     * Assigned in onCreate; a handler that reaches presenter before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: ChatListPresenter

    /**
     * Bus entry for a single changed conversation. It patches that row and then has the adapter
     * recount unread badges.
     */
    @Subscribe(tags = [Tag("UPDATE_MSG_LIST_ITEM")], thread = EventThread.MAIN_THREAD)
    fun updateItem(updateItem: MsgList.ItemList) {
        DebugLogger.info(TAG, "MsgList.ItemList")
        updateMsgItem(updateItem)
        updateUnread("")
    }

    /**
     * Same single-row path as the UPDATE_MSG_LIST_ITEM handler, reached through a second tag.
     */
    @Subscribe(tags = [Tag("UPDATE_MSG_LIST_ITEM_FROM_COMMON")], thread = EventThread.MAIN_THREAD)
    fun updateMsgItemFromCommon(item: MsgList.ItemList) {
        DebugLogger.info(TAG, "updateMsgItemFromCommon MsgList.ItemList")
        updateMsgItem(item)
        updateUnread("")
    }

    /**
     * Hops onto the UI thread through the activity, so the item is dropped when the fragment has
     * no activity. The cast gives null when no adapter is set yet, and then nothing changes. After
     * the adapter merges the item, an empty list switches to the empty state; otherwise any tip is
     * hidden and the swipe container is shown.
     */
    fun updateMsgItem(item: MsgList.ItemList) {
        DebugLogger.info(TAG, "updateMsgItem MsgList.ItemList")
        if (activity != null) {
            activity?.runOnUiThread {
                binding?.swipe?.isRefreshing = false
                val msgAdapter =
                    binding?.list?.getAdapter() as ChatListAdapter?
                msgAdapter?.let { adapter ->
                    adapter.updateItem(item)
                    // The count is checked after updateItem because the update itself may add or
                    // remove the row.
                    if (adapter.getItemCount() == 0) {
                        showNoData()
                    } else {
                        // emptyView is null until the empty stub was inflated once, so this hides
                        // the tip only if it was ever shown.
                        emptyView?.emptyTip?.let { it.visibility = View.GONE }

                        binding?.swipe?.let { swipe ->
                            swipe.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs from initView with an empty argument and on ADMIN_NOTIFY_UDID_CHANGE; the argument is
     * ignored and only the configured admin udid decides.
     */
    @Subscribe(tags = [Tag("ADMIN_NOTIFY_UDID_CHANGE")], thread = EventThread.MAIN_THREAD)
    fun updateAdminShow(arg: String?) {
        // The assistant icon shows only while an admin udid is set; without one the red dot goes too.
        if (CommonConfig.getInstance().getAdminUdid().isNullOrEmpty()) {
            binding?.ivAssistant?.let { it ->
                it.visibility = View.GONE
            }
            binding?.ivRedDot?.let { it ->
                it.visibility = View.GONE
            }
        } else {
            // Only the icon is shown here; the red dot keeps whatever visibility it had.
            binding?.ivAssistant?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Posted with false by the assistant icon click in initView; any value hides the red dot.
     */
    @Subscribe(tags = [Tag("SHOW_ADMIN_CHAT_DETILA")], thread = EventThread.MAIN_THREAD)
    fun showAdminChatDetail(arg: Boolean?) {
        binding?.ivRedDot?.visibility = View.GONE
    }

    /**
     * Presenter callback after a deletion. A game center row is removed by type; otherwise the row
     * is removed by user id, or by udid when the id is empty. Example: a chat with id "" and udid
     * "u7" removes "u7", and a chat with both empty removes nothing.
     */
    override fun deleteChat(chat: MsgList.ItemList) {
        ThreadUtil.runOnMainThread {
            binding?.list?.getAdapter()?.let {
                val msgAdapter = it as ChatListAdapter
                if (chat.type == ChatMsgTypes.getGameCenterType()) {
                    msgAdapter.removeGameCenter()
                } else if (!chat.user.id.isNullOrEmpty()) {
                    msgAdapter.removeById(chat.user.id)
                } else if (!chat.user.udid.isNullOrEmpty()) {
                    msgAdapter.removeById(chat.user.udid)
                }
            }
        }
    }

    /**
     * A null notice, or a controller that initNotifyView could not build, makes this a no-op.
     */
    @Subscribe(tags = [Tag("BIG_GIFT_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun bigGiftNotifyUpdate(giftWallNotice: GiftWall?) {
        giftWallNotice?.let {
            allStationNotifyController?.showGiftWall(it)
        }
    }

    /**
     * Hands the award notice to the notice bar together with an action that opens the notice's
     * game, using an empty game type when the bean has none.
     */
    @Subscribe(tags = [Tag("GAME_BIG_AWARD_NOTICE")], thread = EventThread.MAIN_THREAD)
    fun showGameBigAwardNotification(bigAwardNoticeBean: BigAwardNoticeBean?) {
        bigAwardNoticeBean?.let {
            allStationNotifyController?.showBigAward(it) {
                LinkClickUtils.openGame(
                    gameType = bigAwardNoticeBean.gameType.orEmpty(),
                    reqField = "false",
                    brandId = UserSession.gameNoticePage(),
                    appSource = FeatureKeys.getMessage(),
                    pagePath = UserSession.currentPage()
                )
            }
        }
    }

    /**
     * The serialized value is cast with as?, so a missing key or a value that is not a list
     * reaches updateLiveList as null and hides the row. The cast checks only the list type, not
     * its elements.
     */
    @Subscribe(tags = [Tag("CHAT_LIST_UPDATE_LIVE_LIST")], thread = EventThread.MAIN_THREAD)
    fun updateLiveListRx(bundle: Bundle) {
        DebugLogger.info(TAG, "updateLiveListRx LiveList")
        val serializable = bundle.getSerializable(LiveListArgs.getLiveListKey())
        updateLiveList(
            serializable as? MutableList<Girl>,
            bundle.getBoolean(LiveListArgs.getShowMoreLivingKey(), false)
        )
    }

    /**
     * Replaces the whole conversation list with a list posted on the bus, going through the same
     * path as the presenter callback.
     */
    @Subscribe(tags = [Tag("CHAT_LIST_UPDATE_MSG_LIST")], thread = EventThread.MAIN_THREAD)
    fun updateMsgListRx(itemList: ArrayList<MsgList.ItemList>) {
        DebugLogger.info(TAG, "updateMsgListRx MsgList.ItemList")
        updateMsgList(itemList)
    }

    /**
     * Overload of updateItem keyed by a String payload. Any UPDATE_MSG_LIST_DATA post reloads the
     * list through the presenter with argument 0, and the payload is ignored.
     */
    @Subscribe(tags = [Tag("UPDATE_MSG_LIST_DATA")], thread = EventThread.MAIN_THREAD)
    fun updateItem(msgList: String?) {
        presenter.loadMsgList(0)
    }

    /**
     * Presenter and bus callback for a full list. It runs on the UI thread through the activity
     * and stops the refresh spinner first. An empty input goes straight to showNoData without
     * touching the adapter, so the empty tip appears only if the adapter already holds no rows.
     */
    override fun updateMsgList(itemList: List<MsgList.ItemList>) {
        DebugLogger.info(TAG, "updateMsgList MsgList.ItemList")
        if (activity != null) {
            activity?.runOnUiThread {
                binding?.swipe?.isRefreshing = false
                if (itemList.isNotEmpty()) {
                    // In live-room mode game center rows are dropped. Example: three items, one of
                    // game center type, leave two for the adapter. If filtering leaves none, the
                    // itemCount check below shows the empty state.
                    val filterList = if (entranceType == HomeRoomKeys.getRoomLive()) {
                        itemList.filter { it.getType() != ChatMsgTypes.getGameCenterType() }
                    } else {
                        itemList
                    }
                    val msgAdapter =
                        binding?.list?.getAdapter() as ChatListAdapter?
                    msgAdapter?.let { adapter: ChatListAdapter ->
                        adapter.updateData(filterList)
                        if (adapter.itemCount == 0) {
                            showNoData()
                        } else {
                            emptyView?.emptyTip?.let { it.visibility = View.GONE }

                            binding?.swipe?.let { swipe ->
                                swipe.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    showNoData()
                }
            }
        }
    }

    /**
     * Presenter callback after a pin request. pinFlag is compared with the same FeatureFlags
     * values the menu passes to pinChat: isReleaseMode for pin and isDebugMode for unpin. The
     * matching branch sets needTop and moves or re-renders the row. A flag that matches neither
     * branch changes nothing.
     */
    override fun updatePinChat(chat: MsgList.ItemList, pinFlag: Boolean) {
        ThreadUtil.runOnMainThread {
            if (pinFlag == FeatureFlags.isReleaseMode()) {
                chat.needTop = true
                binding?.list?.getAdapter()?.let { msgAdapter: RecyclerView.Adapter<*> ->
                    (msgAdapter as ChatListAdapter).updateTop(chat)
                }
            } else if (pinFlag == FeatureFlags.isDebugMode()) {
                chat.needTop = false
                binding?.list?.getAdapter()?.let { msgAdapter: RecyclerView.Adapter<*> ->
                    (msgAdapter as ChatListAdapter).updateItem(chat, FeatureFlags.isDebugMode())
                }
            }
        }
    }

    /**
     * Makes the like-me entrance visible and loads the given icon into it with a placeholder. The
     * image is blurred with radius 10 and sampling 1, then circle-cropped with a width-2 border in
     * the given color.
     */
    override fun updateLikeMeIcon(iconUrl: String) {
        ThreadUtil.runOnMainThread {
            binding?.likeMeIv?.let { likeMeIv ->
                likeMeIv.visibility = View.VISIBLE
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(iconUrl))
                    .placeholder(ConfigR.drawable.icon_like_me_entrance)
                    .listener(AvatarLoadListener(likeMeIv))
                    .transform(
                        jp.wasabeef.glide.transformations.BlurTransformation(10, 1),
                        CircleCropTransform(AppManager.appContext, 2, Color.parseColor("#4dffffff"))
                    )
                    .into(likeMeIv)
            }
        }
    }

    override fun showError() {
    }

    /**
     * Stops only the pull-to-refresh spinner and leaves list and empty state alone.
     */
    override fun hideRefresh() {
        binding?.swipe?.isRefreshing = false
    }

    /**
     * Bus path that ends a refresh. It stops the spinner and shows the empty state if the adapter
     * holds no rows.
     */
    @Subscribe(tags = [Tag("REFRESHING_CANCEL")], thread = EventThread.MAIN_THREAD)
    fun cancelRefreshAnimate(s: String) {
        binding?.swipe?.isRefreshing = false
        showNoData()
    }

    /**
     * Builds the long-press menu for one conversation and returns early while the activity is
     * finishing or destroyed. Reflection reaches AppCompat's private popup helper to force item
     * icons, and on narrow screens it fixes the popup width. The field names must exist in the
     * AppCompat classes on the classpath, or getDeclaredField throws NoSuchFieldException.
     */
    @SuppressLint("RestrictedApi")
    private fun showMenu(context: Context, v: View, @MenuRes menuRes: Int, item: MsgList.ItemList) {
        if (getActivity() != null) {
            if (activity?.isFinishing == true) {
                return
            }
            if (activity?.isDestroyed == true) {
                return
            }

            val themeWrapper = ContextThemeWrapper(context, ConfigR.style.PopupMenuStyleChat)
            val popup = PopupMenu(themeWrapper, v)
            popup.menuInflater.inflate(menuRes, popup.menu)

            // Force the popup menu to show item icons
            val fMenuHelper = PopupMenu::class.java.getDeclaredField("mPopup")
            fMenuHelper.isAccessible = true
            val menuHelper = fMenuHelper.get(popup)

            val helper = menuHelper as MenuPopupHelper
            helper.setForceShowIcon(true)

            val display = activity!!.windowManager.defaultDisplay
            val point = Point()

            // 디스플레이 전체의 사이즈..  스크린 사이즈
            display.getRealSize(point)
            // Compares the smaller real display dimension in pixels with AppCompat's
            // cascading-menu threshold. Only below that threshold are the StandardMenuPopup fields
            // written on helper.getPopup().
            if (Math.min(point.x, point.y) < resources
                    .getDimensionPixelSize(
                        AppCompatR.dimen.abc_cascading_menus_min_smallest_width
                    )
            ) {
                val standardMenuPopup = Class.forName("androidx.appcompat.view.menu.StandardMenuPopup")
                // With mHasContentWidth set to true, the popup takes the width written into
                // mContentWidth next instead of its own.
                val mHasContentWidth = standardMenuPopup.getDeclaredField("mHasContentWidth")
                mHasContentWidth.isAccessible = true
                mHasContentWidth.setBoolean(helper.getPopup(), true)

                // popup menu width
                val mContentWidth = standardMenuPopup.getDeclaredField("mContentWidth")
                mContentWidth.isAccessible = true
                // The width is converted from dp: 190 on large screens, 160 otherwise.
                mContentWidth.setInt(
                    helper.getPopup(), DensityUtils.dpToPx(
                        if (ViewUtils.isLargeScreen()) 190f else 160f
                    )
                )
            }

            // Show below the touch point, or above it near the bottom of the list
            if (binding?.list!!.height - DensityUtils.dpToPx(90f) < binding?.list!!.y) {
                helper.show(binding?.list!!.x.toInt(), DensityUtils.dpToPx(30f))
            } else {
                helper.show(binding?.list!!.x.toInt(), -DensityUtils.dpToPx(30f))
            }

            // Set after show; it handles only the three ids and returns true for every click, so
            // the menu consumes the event. The logged user id falls back from id to udid to an
            // empty string.
            popup.setOnMenuItemClickListener { menuItem: MenuItem ->
                if (menuItem.itemId == R.id.unpin_chat) {

                    val chatFastEnter = JSONObject()
                    try {
                        chatFastEnter.put(LogKeys.getPageKey(), "Dialogue")
                        chatFastEnter.put(LogKeys.getUserIdKey(), item.user.id ?: item.user.udid ?: "")
                        chatFastEnter.put(LogKeys.localeKey(), item.user.locale ?: "")
                        chatFastEnter.put(LogKeys.actionKey(), "cancel_pin")
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.pin_chat, chatFastEnter)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // 发送请求
                    presenter.pinChat(item, FeatureFlags.isDebugMode())
                } else if (menuItem.itemId == R.id.pin_chat) {
                    var chatFastEnter = JSONObject()
                    try {
                        chatFastEnter.put(LogKeys.getPageKey(), "Dialogue")
                        chatFastEnter.put(LogKeys.getUserIdKey(), item.user.id ?: item.user.udid ?: "")
                        chatFastEnter.put(LogKeys.localeKey(), item.user.locale ?: "")
                        chatFastEnter.put(LogKeys.actionKey(), "pin")
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.pin_chat, chatFastEnter)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // 发送请求
                    presenter.pinChat(item, FeatureFlags.isReleaseMode())
                } else if (menuItem.itemId == R.id.delete_chat) {

                    // Deleting first logs the tap and then asks for confirmation; the presenter is
                    // called only from the confirm button in showDeleteChatPopu.
                    var chatFastEnter = JSONObject()
                    try {
                        chatFastEnter.put(LogKeys.getPageKey(), "Dialogue")
                        chatFastEnter.put(LogKeys.getUserIdKey(), item.user.id ?: item.user.udid ?: "")
                        chatFastEnter.put(LogKeys.localeKey(), item.user.locale ?: "")
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.delete_chat, chatFastEnter)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    showDeleteChatPopu(item)
                }
                true
            }
        }
    }

    /**
     * Shows a full-screen dimmed confirmation over the list. popu is declared before the click
     * lambdas so they capture the variable and see the popup assigned further down. Confirming
     * calls presenter.deleteChat, whose result comes back through deleteChat. A tap outside or on
     * cancel only dismisses.
     */
    fun showDeleteChatPopu(item: MsgList.ItemList) {
        var popu: QMUIPopup? = null
        val contentView: View = LayoutInflater.from(getContext()).inflate(R.layout.layout_delete_chat, null)

        val cancelGiveUp: TextView = contentView.findViewById(R.id.delete_chat_cancel)
        contentView.findViewById<TextView>(R.id.delete_chat_delete).singleClick {

            presenter.deleteChat(item)

            popu?.dismiss()
        }

        cancelGiveUp.singleClick() {
            popu?.dismiss()
        }

        popu = QMUIPopups.popup(getContext(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .preferredDirection(2)
            .view(contentView)
            .dismissIfOutsideTouch(true)
            .dimAmount(0.6f)
            .arrow(false)
            .animStyle(3)
            .onDismiss { popu?.dismiss() }

        // The popup is built before these checks, but it is shown only while the activity is
        // alive.
        if (activity?.isFinishing == true) {
            return
        }
        if (activity?.isDestroyed == true) {
            return
        }
        popu?.show(binding?.list!!)
    }

    /**
     * Resumes the assistant SVGA only when its view is visible and not already running; called
     * when the fragment becomes visible.
     */
    private fun startAssitantAnim() {
        if (binding?.svgaAssistant != null && binding?.svgaAssistant?.visibility == View.VISIBLE) {
            if (binding?.svgaAssistant != null && !binding?.svgaAssistant?.isAnimating!!) {
                binding?.svgaAssistant?.startAnimation()
            }

        }
    }

    /**
     * Counterpart of startAssitantAnim for when the fragment is hidden; it pauses rather than
     * stops, so the animation can resume from the same frame.
     */
    private fun pauseAssitantAnim() {
        if (binding?.svgaAssistant != null && binding?.svgaAssistant?.visibility == View.VISIBLE) {
            if (binding?.svgaAssistant != null && binding?.svgaAssistant?.isAnimating!!) {
                binding?.svgaAssistant?.pauseAnimation()
            }

        }
    }

    private fun hideAssitantAnim() {
        if (binding?.svgaAssistant != null && binding?.svgaAssistant?.visibility == View.VISIBLE) {
            if (binding?.svgaAssistant != null && binding?.svgaAssistant?.isAnimating!!) {
                binding?.svgaAssistant?.stopAnimation()
                binding?.svgaAssistant?.clear()
            }
            binding?.svgaAssistant?.visibility = View.GONE
        }
    }

    private fun showAssitantAnim() {
        if (binding?.svgaAssistant != null && binding?.svgaAssistant?.visibility == View.VISIBLE) {
            return
        }
        context?.let {
            SVGAParser(it).decodeFromAssets("assistant.svga",
                object : SVGAParser.ParseCompletion {
                    override fun onError() {
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        binding?.svgaAssistant?.visibility = View.VISIBLE
                        binding?.svgaAssistant?.setLoops(0)
                        binding?.svgaAssistant?.setVideoItem(videoItem)
                        binding?.svgaAssistant?.stepToFrame(0, true)
                    }
                })
        }
    }

    /**
     * Opens the stranger conversation list and passes the row's nickname as the "TITLE" extra.
     */
    private fun toStrangerChatList(item: MsgList.ItemList) {
        startActivity(
            Intent(
                context,
                StrangerChatListActivity::class.java
            ).putExtra("TITLE", item.user.nickname)
        )
    }

    /**
     * Opens the group list; the item's contents are not passed.
     */
    private fun toGroupChatList(item: MsgList.ItemList) {
        startActivity(
            Intent(getContext(), GroupActivity::class.java)
        )
    }

    /**
     * Needs a hosting activity, because the bottom sheet is shown on its supportFragmentManager
     * under a fixed tag.
     */
    private fun showGameCenterPop() {
        getActivity()?.let {
            val gameCenterBottomSheetDialog = GameCenterBottomSheetDialog.create()
            gameCenterBottomSheetDialog.setOnClickGameCenter(GameItemClickListener())
            gameCenterBottomSheetDialog.show(
                it.supportFragmentManager,
                "GameCenterBottomSheetDialog"
            )
        }
    }

    /**
     * In live-room mode the item is posted on the bus and the method returns before the page-name
     * logging and the activity launch. Otherwise it records the page names for SensorLogReporter,
     * then packs the user fields into a bundle for ChatDetailActivity.
     */
    private fun navigateToChatDetail(item: MsgList.ItemList) {
        if (entranceType == HomeRoomKeys.getRoomLive()) {
            RxBus.get().post("OPEN_LIVE_ROOM_DETAIL_CHAT", item)
            return
        }
        SensorLogReporter.setSecondPageName(UserSession.currentPage())
        SensorLogReporter.setFirstPageName(UserSession.chatListPage())
        SensorLogReporter.setPreviousPageAlt(UserSession.getChatDetailPage())
        SensorLogReporter.setPreviousPageDefault(UserSession.currentPage())
        SensorLogReporter.setTriggerPageDefault(UserSession.chatListPage())
        val intent = Intent(getContext(), ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), item.user?.id)
        bundle.putString(ChatDetailActivity.getNicknameKey(), item.user?.nickname)
        // The avatar is the first avatarList url when that list has entries, with an empty string
        // for a null url; otherwise it is avatar or an empty string. Example: an empty avatarList
        // with avatar "a.png" sends "a.png".
        bundle.putString(ChatDetailActivity.getAvatarKey(), if (item.user?.avatarList != null && item.user?.avatarList!!.size > 0) item.user?.avatarList?.get(0)?.url ?: "" else item.user?.avatar ?: "")
        bundle.putString(ChatDetailActivity.getLocaleKey(), item.user?.locale)
        // Falls back to 23 when the user or their age is null.
        bundle.putInt(ChatDetailActivity.getAgeKey(), item.user?.age ?: 23)
        bundle.putString(ChatDetailActivity.getDescKey(), item.user?.description)
        bundle.putString(ChatDetailActivity.getFromKey(), "wwssw")
        bundle.putInt(ChatDetailActivity.getChatIdKey(), item.chatId)
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), item.user?.type)
        bundle.putString(ChatDetailActivity.getGenderKey(), item.user?.gender)
        // For users of type "chatGirl" the user id is sent under the udid key; every other type
        // sends the real udid.
        if (item.user?.type == "chatGirl") {
            bundle.putString(ChatDetailActivity.getUdidKey(), item.user?.id)
        } else {
            bundle.putString(ChatDetailActivity.getUdidKey(), item.user?.udid)
        }
        item.user?.let {
            bundle.putBoolean(ChatDetailActivity.getVaccountKey(), it.isvAccount())
        }
        intent.putExtras(bundle)

        // TO_MSG_DETAIL is used as the request code.
        startActivityForResult(intent, TO_MSG_DETAIL)
    }

    /**
     * Reads the arguments before the presenter is built, so the presenter receives the entrance
     * type. Without arguments columnCount stays 1 and entranceType stays null, which is normal
     * mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            entranceType = it.getString(ARGEntranceType)
        }

        // 创建Presenter并绑定View
        presenter = ChatListPresenterImpl(this, entranceType)
    }

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned
     * root.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentChatListLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Shows the privacy-settings button only when the feature is enabled in config. The local flag
     * mirrors the stored tip preference and is captured by both click lambdas, so once either
     * click has stored true the other does not write it again. Each call registers the listeners
     * again, as happens on REFRESH_PROFILE_ADAPTER.
     */
    private fun initPrivacyBtn() {
        var flag: Boolean
        if (CommonConfig.getInstance().isPrivacySettingEnabled()) {
            binding?.callSetting?.visibility = View.VISIBLE
            flag = MmkvPreferences.getDefault().getBoolean(
                PrefKeys.getPrivacyTipKey(),
                false
            )
            if (flag) {
                binding?.tipSetting?.visibility = View.GONE
            }

            // Tapping the tip dismisses it for good by persisting the preference; later calls to
            // initPrivacyBtn then keep it hidden.
            binding?.tipSetting?.singleClick {
                binding?.tipSetting?.visibility = View.GONE
                MmkvPreferences.getDefault().putBoolean(
                    PrefKeys.getPrivacyTipKey(),
                    true
                )
                flag = true
            }
            // Opening the settings screen also dismisses the tip. The preference is written only
            // the first time, and the click is logged either way.
            binding?.callSetting?.singleClick {
                startActivity(Intent(activity, PrivacySettingActivity::class.java))
                binding?.tipSetting?.visibility = View.GONE
                if (!flag) {
                    MmkvPreferences.getDefault().putBoolean(
                        PrefKeys.getPrivacyTipKey(),
                        true
                    )
                    flag = true
                }

                try {
                    UiLogHandler.getInstance()
                        .reportEvent(SensorsLogSender.Events.click_msg_msgSetting, JSONObject())
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            binding?.callSetting?.visibility = View.GONE
        }

        backpackBannerInit()
    }

    private var gap = 0L
    val format = SimpleDateFormat("MM-dd")
    val timeFormat = SimpleDateFormat("HH:mm")
    var todayTime = -1L
    private fun calculateTime(sendTime: Long): String {
        if (todayTime == -1L) {
            val c = Calendar.getInstance()
            val today = (c[Calendar.YEAR]).toString() + "-" + (c[Calendar.MONTH] + 1) + "-" + c[Calendar.DAY_OF_MONTH] + "-00:00:00"
            val sdf = SimpleDateFormat("yyyy-MM-dd-hh:mm:ss")
            val date = sdf.parse(today)
            todayTime = date.time
        }
        gap = sendTime - todayTime
        if (gap < 0) {
            return format.format(sendTime)
        }
        return timeFormat.format(sendTime)
    }

    private fun backpackBannerInit() {
    }

    /**
     * Each return to the foreground refreshes the coin label from config and reloads the list with
     * argument 0.
     */
    override fun onResume() {
        super.onResume()
        binding?.coinNum?.text = "" + CommonConfig.getInstance().getCoins()
        presenter.loadMsgList(0)
    }

    /**
     * In live-room mode the bottom padding is removed and status bar handling is skipped;
     * otherwise the status bar treatment is applied to the bar view. initView runs last, after the
     * root padding is settled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (entranceType == HomeRoomKeys.getRoomLive()) {
            binding?.root?.let {
                it.setPadding(
                    it.paddingLeft,
                    it.paddingTop,
                    it.paddingRight,
                    0
                )
            }
        } else {
            getActivity()?.let {
                StatusBarHelper.applyStatusBar(it, binding?.bar!!)
            }
        }

        initView(view)
    }

    /**
     * Re-runs the privacy button setup, which re-reads the config switch and the stored tip flag;
     * the payload is ignored.
     */
    @Subscribe(tags = [Tag("REFRESH_PROFILE_ADAPTER")], thread = EventThread.MAIN_THREAD)
    fun refreshClocking(arg: String) {
        initPrivacyBtn()
    }

    /**
     * Removes the reported user's row by udid; a null udid or a missing adapter changes nothing.
     */
    @Subscribe(tags = [Tag("REPORT_AUTHOR")], thread = EventThread.MAIN_THREAD)
    fun reportAuthor(udid: String?) {
        if (udid != null) {
            binding?.list?.adapter?.let { (it as ChatListAdapter).removeById(udid) }
        }
    }

    /**
     * Refreshes the coin label from config; the message payload is ignored.
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(successMsg: String) {
        binding?.coinNum?.text = "" + CommonConfig.getInstance().getCoins()
    }

    /**
     * Sets up the whole screen in order: entrance states, the refresh listener, the live row and
     * list adapters, the click handlers, the admin icon, the notice bar, and finally the live-room
     * hiding. The adapters must be in place before the bus and presenter callbacks, which cast
     * them.
     */
    private fun initView(view: View) {

        updateRankOrVipCheckInEntrance()
        binding?.composeView?.visibility = View.GONE
        updateBannerEntrance("")
        initPrivacyBtn()

        binding?.swipe?.let {
            it.setOnRefreshListener { presenter.loadMsgList(0) }
        }

        updateAiPhotoEntrance("")

        binding?.aiPhotoBtn?.singleClick {
            startActivity(Intent(getContext(), AIPhotoActivity::class.java))
        }

        // A horizontal row with no item animator, so setLiveData replacements show without change
        // animations.
        binding?.liveList?.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        binding?.liveList?.setItemAnimator(null)
        binding?.liveList?.setAdapter(LiveGirlAdapter(LiveGirlActionListener()))

        binding?.list?.layoutManager =
            WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        binding?.list?.setItemAnimator(null)
        binding?.list?.setAdapter(ChatListAdapter(
            object : ChatListAdapter.OnItemClickListener {
                // No config data means no menu. A game center row gets popup_menu_chat2.
                // Official-account and stranger rows get none, as the existing comment says. Any
                // other row gets popup_menu_chat1 when pinned (needTop) and popup_menu_chat
                // otherwise.
                override fun onItemLongClick(v: View, item: MsgList.ItemList) {
                    val config: ConfigData? = CommonConfig.getInstance().getConfigData()
                    config?.let {
                        if (item.type == ChatMsgTypes.getGameCenterType()) {
                            context?.let { popMenuFrom ->
                                showMenu(popMenuFrom, v, R.menu.popup_menu_chat2, item)
                            }
                        } else if (config.officialAccount.udid == item.user.id || item.type == ChatMsgTypes.getStrangerType()) {
                            // 官方关注 和 陌生人入口不能置顶和删除
                        } else {
                            context?.let { popMenuFrom ->
                                if (item.needTop) {
                                    showMenu(popMenuFrom, v, R.menu.popup_menu_chat1, item)
                                } else {
                                    showMenu(popMenuFrom, v, R.menu.popup_menu_chat, item)
                                }
                            }
                        }
                    }
                }

                // Routes a tap by row type. A game center row without a uri opens the bottom
                // sheet, and one with a uri goes to the link handler with the chat-list source.
                // Stranger and group rows open their lists, and everything else opens the chat
                // detail.
                override fun onItemClick(item: MsgList.ItemList) {
                    if (item.type == ChatMsgTypes.getGameCenterType()) {
                        if (item.uri.isNullOrEmpty()) {
                            showGameCenterPop()
                        } else {
                            LinkClickUtils.handleLink("", item.uri, from = LinkParams.getChatListSource())
                        }
                    } else if (item.type == ChatMsgTypes.getStrangerType()) {
                        toStrangerChatList(item)
                    } else if (item.type == ChatMsgTypes.getGroupType()) {
                        toGroupChatList(item)
                    } else {
                        navigateToChatDetail(item)
                    }
                }
            }
        ))

        // The page names are set before AddActivity starts. The click log comes after, so a
        // logging failure does not block navigation.
        binding?.coins?.singleClick {
            SensorLogReporter.setSecondPageName(UserSession.currentPage())
            SensorLogReporter.setFirstPageName(UserSession.coinsPage())
            startActivity(Intent(getContext(), AddActivity::class.java))
            var chatFastEnter = JSONObject()
            try {
                chatFastEnter.put(LogKeys.getLocationKey(), "ICON")
                chatFastEnter.put(LogKeys.typeKey(), "coins")
                chatFastEnter.put(LogKeys.getStyleKey(), "POP_UP")
                chatFastEnter.put("page_url", "Message")
                UiLogHandler.getInstance().reportClick(chatFastEnter)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        // Posts OPEN_FOLLOW_GIRL_TAB_PAGE for another screen to switch tabs, then logs the click.
        binding?.followLl?.singleClick() {
            RxBus.get().post("OPEN_FOLLOW_GIRL_TAB_PAGE", "")
            try {
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.click_msg_follow,
                    JSONObject()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Opens LikeActivity with the like-me page type and logs the current page as the click
        // source.
        binding?.likeMeLl?.singleClick() {
            var intent = Intent(getContext(), LikeActivity::class.java)
            var bundle = Bundle()
            bundle.putString(LikeActivity.getPageType(), PageNames.getLikeMePage())
            intent.putExtras(bundle)
            startActivity(intent)
            var jsonData = JSONObject()
            try {
                jsonData.put(LogKeys.getPageKey(), UserSession.currentPage())
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.click_likeMeEntrance,
                    jsonData
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding?.callHistory?.singleClick {
            startActivity(Intent(getActivity(), CallHistoryActivity::class.java))
            try {
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.click_msg_callHistory,
                    JSONObject()
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        binding?.giftWall?.singleClick {
            var intent = Intent(getContext(), GiftWallActivity::class.java)
            intent.putExtra("FROM_PAGE", NotifyKeys.getMessageDetail())
            startActivity(intent)
            try {
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.click_msg_giftWall,
                    JSONObject()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding?.closeGirlLl?.singleClick() {
            RxBus.get().post(
                "CLOSE_GIRL_RANK_JUMP",
                ""
            )
            try {
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.click_msg_love_girl,
                    JSONObject()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Stops and hides the assistant animation if it is running. It then posts
        // SHOW_ADMIN_CHAT_DETILA, which hides the red dot, and stores the admin timestamp (0 when
        // absent) under the admin udid in the chat cache preferences. Nothing is stored when no
        // admin udid is set.
        binding?.ivAssistant?.singleClick {
            if (binding?.svgaAssistant != null && binding?.svgaAssistant?.isAnimating!!) {
                binding?.svgaAssistant?.stopAnimation()
                binding?.svgaAssistant?.clear()
                binding?.svgaAssistant?.visibility = View.GONE
            }

            RxBus.get().post("SHOW_ADMIN_CHAT_DETILA", false)
            CommonConfig.getInstance().getAdminUdid()?.let {
                MmkvPreferences.getOrCreate(PrefKeys.getChatCacheKey()).putLong(it,
                    CommonConfig.getInstance().getAdminTimestamp() ?: 0L, true)
            }
        }

        binding?.invisibleLl?.singleClick() {
            startActivity(Intent(getActivity(), PrivacySettingActivity::class.java))

            try {
                UiLogHandler.getInstance()
                    .reportEvent(SensorsLogSender.Events.click_msg_msgSetting, JSONObject())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The behavior follows the same isRankEnabled check that picks this entrance's label. When
        // enabled, it logs and posts SHOW_ALONE_RANK; otherwise, or when the value is null, it
        // opens the VIP screen.
        binding?.rankLl?.singleClick() {
            if (CommonConfig.getInstance().isRankEnabled() == true) {
                var jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.getPageKey(), UserSession.currentPage())
                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgTopRankIcon, jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                RxBus.get().post("SHOW_ALONE_RANK", "")
            } else {
                getActivity()?.let {
                    ViewUtils.openVip(it, "vip")
                }
            }
        }

        binding?.chatFreeBtn?.singleClick {
            SensorLogReporter.setSecondPageName(UserSession.currentPage())
            SensorLogReporter.setFirstPageName(UserSession.chatPage())
            startActivity(Intent(getContext(), AddVipActivity::class.java))
        }

        // Resets the admin notify counter to 0 before the assistant icon visibility is evaluated.
        CommonConfig.getInstance().setAdminNotifyCount(0)
        updateAdminShow("")

        initNotifyView()

        // In live-room mode the live row, button bar and divider lines are hidden after all
        // listeners are set.
        if (entranceType == HomeRoomKeys.getRoomLive()) {
            binding?.liveList?.visibility = View.GONE
            binding?.buttonLayout?.visibility = View.GONE
            binding?.barLine?.visibility = View.GONE
            binding?.line?.visibility = View.GONE
        }

    }

    /**
     * A ViewStub can be inflated only once, so the null check on notifyRootView guards the
     * inflation. After inflating, buttonLayout is constrained below the notice root and relaid
     * out. The controller is built once from that root with the screen height minus dpToPx(42.4f),
     * and stays null if inflation gave no view.
     */
    fun initNotifyView() {
        if (notifyRootView == null) {
            notifyRootView = binding?.vsAllStationNotify?.inflate()
            (binding?.buttonLayout?.layoutParams as ConstraintLayout.LayoutParams).topToBottom =
                ConfigR.id.cl_notify_rootview
            binding?.buttonLayout?.requestLayout()
        }
        if (allStationNotifyController == null) {
            allStationNotifyController = if (notifyRootView != null) NoticeBar(
                notifyRootView!!,
                CommonConfig.getInstance().getScreenHeight() - DensityUtils.dpToPx(42.4f)
            ) else null
        }
    }

    /**
     * In live-room mode the row is hidden and nothing else changes. liveList is cleared on the
     * calling thread. A null or empty list hides the row and hands the adapter an empty list
     * directly; otherwise the UI thread makes the row visible and refills liveList, and the
     * adapter receives that same list instance.
     */
    override fun updateLiveList(itemList: List<Girl>?, showMoreLiving: Boolean?) {
        if (entranceType == HomeRoomKeys.getRoomLive()) {
            binding?.liveList?.visibility = View.GONE
            return
        }
        liveList.clear()
        if (itemList == null || itemList.isEmpty()) {
            binding?.liveList?.visibility = View.GONE
            (binding?.liveList?.adapter as LiveGirlAdapter).setLiveData(ArrayList())
        } else {
            this.activity?.let {
                it.runOnUiThread {
                    binding?.liveList?.visibility = View.VISIBLE
                    if (showMoreLiving == true) {
                        liveList.addAll(itemList)
                        // When showMoreLiving is true, a Girl(true) entry is appended after the
                        // real items. Example: four live users with the flag set give the adapter
                        // five entries.
                        liveList.add(Girl(true))
                    } else {
                        liveList.addAll(itemList)
                    }
                    (binding?.liveList?.adapter as LiveGirlAdapter).setLiveData(liveList)
                }
            }
        }
    }

    /**
     * An empty string hides the badge. Any other value goes through toInt, which throws
     * NumberFormatException for non-numeric text. A positive count is stored in config and shown
     * unless config hides it; zero or a negative count stores 0 and hides the badge. Example: "5"
     * stores 5 and shows "5".
     */
    @Subscribe(tags = [Tag("UPDATE_LKME_UNREAD")], thread = EventThread.MAIN_THREAD)
    fun updateLikeMeUnread(s: String) {
        if (s.isEmpty()) {
            binding?.unreadNum?.visibility = View.GONE
        } else {
            val unreadCount = s.toInt()
            if (unreadCount > 0) {
                CommonConfig.getInstance().setLikeMeUnreadCount(unreadCount)
                if (CommonConfig.getInstance().isLikeMeUnreadHidden()) {
                    binding?.unreadNum?.visibility = View.GONE
                } else {
                    binding?.unreadNum?.visibility = View.VISIBLE
                    binding?.unreadNum?.text = s
                }
            } else {
                CommonConfig.getInstance().setLikeMeUnreadCount(0)
                binding?.unreadNum?.visibility = View.GONE
            }
        }
    }

    /**
     * Acts only when an adapter is set and holds no rows. The stub's parent is non-null only until
     * it is inflated, so the empty layout is inflated and bound once. Each call shows the tip
     * again and re-registers the button, which posts SHOW_MSG_LIST.
     */
    override fun showNoData() {
        if (getActivity() != null) {
            activity?.runOnUiThread {
                if (binding?.list?.adapter != null && (binding?.list?.adapter as ChatListAdapter).itemCount == 0) {
                    if (binding?.emptyTipVs?.parent != null) {
                        emptyView = FragmentChatListLayoutEmptyBinding.bind(
                            binding?.emptyTipVs?.inflate()!!
                        )
                    }
                    emptyView?.emptyTip?.let {
                        it.visibility = View.VISIBLE
                    }
                    emptyView?.matchBtn?.singleClick {
                        RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
                    }
                }
            }
        }
    }

    /**
     * Bus entry into showNoData; the argument is ignored.
     */
    @Subscribe(tags = [Tag("CHAT_LIST_SHOW_NO_DATA")], thread = EventThread.MAIN_THREAD)
    fun showNoDataRx(arg: String) {
        showNoData()
    }

    /**
     * Exposes the base class's compositeDisposable to the presenter through the view interface.
     */
    override fun getmCompositeDisposable(): CompositeDisposable? {
        return compositeDisposable
    }

    /**
     * When hidden, the fragment clears AdManager's shared container and listener so that ad
     * callbacks no longer reach this view, and it pauses the assistant and adapter animations.
     * When visible, it resumes those animations and places the banner once the ad SDK is
     * initialized. In both cases it finally starts or stops the live badges of the visible rows.
     */
    override fun onFragmentVisibleChangeNew(isVisible: Boolean) {
        super.onFragmentVisibleChangeNew(isVisible)
        if (!isVisible) {
            AdManager.adContainer = (null)
            AdManager.adListener = (null)
            pauseAssitantAnim()
            binding?.list?.adapter?.let { (it as ChatListAdapter).stopAnim() }
        } else {
            startAssitantAnim()
            if (AdManager.isSdkInitialized) {
                // With banner views ready, it attaches at once. Otherwise it registers a listener
                // that does the same work in onAdReady.
                if (AdManager.hasBannerViews) {
                    if (binding?.admobBanner?.parent != null) {
                        admobView = AdmobBannerBinding.bind(binding?.admobBanner?.inflate()!!)
                    }
                    binding?.swipe?.let {
                        // The bottom padding equals the banner height, so the last rows are not
                        // covered by the banner.
                        it.setPadding(
                            0,
                            0, 0,
                            AdManager.bannerHeight
                        )
                    }
                    admobView?.bannerAdContainer?.let {
                        AdManager.attachBannerToContainer(it)
                    }
                } else {
                    AdManager.adListener = (object : AdManager.AdCallback {
                        override fun onAdReady() {
                            if (binding?.admobBanner?.parent != null) {
                                admobView = AdmobBannerBinding.bind(binding?.admobBanner?.inflate()!!)
                            }
                            binding?.swipe?.let {
                                it.setPadding(
                                    0,
                                    0,
                                    0,
                                    AdManager.bannerHeight
                                )
                            }
                            admobView?.bannerAdContainer?.let {
                                AdManager.attachBannerToContainer(it)
                            }
                        }
                    })
                }
            }
            binding?.list?.adapter?.let { (it as ChatListAdapter).resumeAnim() }
        }
        liveAnimation(isVisible)
    }

    /**
     * Stops a running assistant animation and releases the adapter's resources before the base
     * class tears down.
     */
    override fun onDestroy() {
        if (binding?.svgaAssistant != null && binding?.svgaAssistant?.visibility == View.VISIBLE) {
            if (binding?.svgaAssistant != null && binding?.svgaAssistant?.isAnimating!!) {
                binding?.svgaAssistant?.stopAnimation()
                binding?.svgaAssistant?.clear()
            }

        }
        binding?.list?.adapter?.let { (it as ChatListAdapter).release() }
        super.onDestroy()
    }

    /**
     * The entrance is shown in every case. Its icon and label switch between rank and VIP check-in
     * on isRankEnabled == true, so a null value counts as disabled.
     */
    private fun updateRankOrVipCheckInEntrance() {
        binding?.rankLl?.visibility = View.VISIBLE
        if (CommonConfig.getInstance().isRankEnabled() == true) {
            binding?.rankIv?.setImageResource(ConfigR.drawable.icon_chat_list_rank)
            binding?.rankTv?.text = resources.getString(ConfigR.string.rank_str)
        } else {
            binding?.rankIv?.setImageResource(ConfigR.drawable.icon_chat_list_vip_check_in)
            binding?.rankTv?.text = resources.getString(ConfigR.string.vip_check_in)
        }
    }

    @Subscribe(tags = [Tag("RECOMMEND_RANK_SHOW")], thread = EventThread.MAIN_THREAD)
    fun updateRankEntrance(arg: String?) {
        updateRankOrVipCheckInEntrance()
    }

    @Subscribe(tags = [Tag("UPDATE_ADMIN_COINS_GUIDE_SHOW")], thread = EventThread.MAIN_THREAD)
    fun updateAdminCoinsGuideShow(arg: String?) {
    }

    @Subscribe(tags = [Tag("ADMIN_NOTIFY_MSG_INDEX")], thread = EventThread.MAIN_THREAD)
    fun updateAdminNotifyIndex(arg: String?) {
    }

    @Subscribe(tags = [Tag("REFRESH_FEED_ENTRANCE_ICON_LIST")], thread = EventThread.MAIN_THREAD)
    fun updateBannerEntrance(arg: String?) {
    }

    /**
     * The AI photo button is shown only when the room status data says true; missing data hides
     * it.
     */
    @Subscribe(tags = [Tag("UPDATE_AIPHOTO_ENTRANCE")], thread = EventThread.MAIN_THREAD)
    fun updateAiPhotoEntrance(arg: String?) {
        var showAiF = CommonConfig.getInstance().getRoomStatusData()?.showAiCouplePhoto ?: false
        if (showAiF == true) {
            binding?.aiPhotoBtn?.visibility = View.VISIBLE
        } else {
            binding?.aiPhotoBtn?.visibility = View.GONE
        }
    }

    @Subscribe(tags = [Tag("UPDATE_SLOT_GAME_POOL_SIZE")], thread = EventThread.MAIN_THREAD)
    fun updateTigerLapNumNotifation(arg: String?) {
    }

    private fun updateTigerLapNum() {
        var slotGameCoins = CommonConfig.getInstance().getTigerMinCoins() ?: 3000
        val minCoins = CommonConfig.getInstance().getRoomStatusData()?.feedShowSlotGameMinCoins ?: 3000
        if (slotGameCoins < minCoins) {
            slotGameCoins = minCoins
        }
        tigerCoins = slotGameCoins.toString()
    }

    var xy = IntArray(2)

    /**
     * Backing list for the live row. updateLiveList clears and refills it and passes it to the
     * adapter.
     */
    var liveList: MutableList<Girl> = ArrayList()

    /**
     * Walks the visible adapter positions first to last inclusive, but only under a
     * LinearLayoutManager. For each ChatListViewHolder whose position lies inside the adapter data
     * and whose user status is "Living", it starts or stops the frame animation on play_img.
     * Example: first 2 and last 5 check four holders. No visible rows gives a negative first, so
     * the loop is skipped.
     */
    fun liveAnimation(play: Boolean) {
        binding?.list?.layoutManager?.let {
            if (it is LinearLayoutManager) {
                val first = it.findFirstVisibleItemPosition()
                val last = it.findLastVisibleItemPosition()
                if (first >= 0 && first <= last) {
                    var i = first
                    while (true) {
                        val holder = binding?.list?.findViewHolderForAdapterPosition(i)
                        if (holder is ChatListViewHolder && binding?.list?.adapter is ChatListAdapter) {
                            val chatListAdapter = binding?.list?.adapter as ChatListAdapter
                            val size = chatListAdapter.data?.size ?: 0
                            if (holder.layoutPosition >= 0 && holder.layoutPosition < size) {
                                val msgItem = chatListAdapter.data?.get(holder.layoutPosition)
                                if ("Living" == msgItem?.user?.girlOnlineStatus) {
                                    // The as? cast skips images that are not frame animations, so
                                    // static drawables are left untouched.
                                    val drawableFrameAnimation = holder.play_img?.drawable as? AnimationDrawable
                                    if (play) {
                                        drawableFrameAnimation?.start()
                                    } else {
                                        drawableFrameAnimation?.stop()
                                    }
                                }
                            }
                        }

                        // The loop exits only after handling last, so the range is inclusive at
                        // both ends.
                        if (i == last) {
                            break
                        }
                        i++
                    }
                }
            }
        }
    }

    @Subscribe(tags = [Tag("LOAD_MSG_LIST")], thread = EventThread.MAIN_THREAD)
    fun loadMsg(arg: String) {
    }

    @Subscribe(tags = [Tag("REFRESH_MSG_LIST")], thread = EventThread.MAIN_THREAD)
    fun refreshMsg(arg: String) {
    }

    @Subscribe(tags = [Tag("SHOW_MSG_LIST")], thread = EventThread.MAIN_THREAD)
    fun switchTab(arg: String) {
    }

    @Subscribe(tags = [Tag("UPDATE_SHOW_FEED_BACK")], thread = EventThread.MAIN_THREAD)
    fun updateBackPackIcon(arg: String?) {
        backpackBannerInit()
    }

    @Subscribe(tags = [Tag("UPDATE_BACK_PACK_ENTRANCE_NEW")], thread = EventThread.MAIN_THREAD)
    fun updateBackpackEntrance(arg: String?) {
        backpackBannerInit()
    }

    /**
     * Has the adapter recompute its unread counts; the argument is ignored, and both single-row
     * handlers call this after patching a row.
     */
    @Subscribe(tags = [Tag("UPDATE_UNREAD_MSG_COUNT")], thread = EventThread.MAIN_THREAD)
    fun updateUnread(arg: String) {
        binding?.list?.adapter?.let { (it as ChatListAdapter).updateUnRead() }
    }

    @Subscribe(tags = [Tag("MATCH_VISIBLE_CHANGE")], thread = EventThread.MAIN_THREAD)
    fun onMatchVisibleChange(action: String) {
        "Message".equals(action)
    }

    private fun refresh() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == TO_MSG_DETAIL) {
            refresh()
        }
    }

    /**
     * Argument keys shared by newInstance and onCreate, plus the request code used when opening
     * chat detail.
     */
    companion object {
        const val ARG_COLUMN_COUNT = "column-count"
        const val ARGEntranceType = "EntranceType"
        const val TO_MSG_DETAIL = 4939

        /**
         * Packs the column count and entrance type into the arguments that onCreate reads back; a
         * null entrance type gives normal mode.
         */
        @JvmStatic
        fun newInstance(
            columnCount: Int,
            entranceType: String?): ChatListFragment {
            val fragment = ChatListFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            args.putString(ARGEntranceType, entranceType)
            fragment.setArguments(args)
            return fragment
        }
    }
}
