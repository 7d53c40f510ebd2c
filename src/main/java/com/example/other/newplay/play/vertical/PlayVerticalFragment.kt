/*
 * Shows a vertically paged, full-screen list of Girl video cards and plays the card that the
 * ViewPagerLayoutManager settles on, pausing and releasing the one scrolled away. The fragment
 * arguments supply the starting list and page. initView wires up the layout manager and its page
 * listener, then initList attaches a PlayVerticalAdapter whose item callbacks open a video call, a
 * chat, the author page, a report popup or a gift popup. When few cards remain or the bottom is
 * reached, presenter.loadHotGirls is called, and replaceList and updateList push results into the
 * adapter. Two delayed main-thread runnables share state: cacheRunnable preloads the next card
 * 2000 ms after a page settles, and resumeRunnable resumes currentPlayer 1000 ms after onResume.
 * Gift sending first reads the latest chat id from the GreenDao chat table on the IO dispatcher,
 * then shows one reused popup.
 */
package com.example.other.newplay.play.vertical

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.LogKeys
import app.analytics.UserSession
import com.example.cache.AvatarLoader
import com.example.cache.DoubleUrlVideoFull
import com.example.cache.VideoCacheManager
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ThreadUtil
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItemDao
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.singleClick
import com.example.config.view.DividerItemDecoration
import com.example.config.view.OnViewPagerListener
import com.example.config.view.ViewPagerLayoutManager
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.databinding.PlayVerticalBinding
import com.example.other.play.GiftAdapter
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PlayVerticalFragment : BasePayFragment(), GirlListView {
    companion object {
     private val TAG = "PlayVerticalFragment"
     /**
      * Argument keys read in onCreate: GIRL_LIST holds a serializable ArrayList<Girl>,
      * CURRENT_GIRL a Girl, and CURRENT_POS the page index to start on.
      */
     val GIRL_LIST = "GIRL_LIST"
     val CURRENT_GIRL = "CURRENT_GIRL"
     val CURRENT_POS = "CURRENT_POS"
     @JvmStatic
     fun newInstance(bundle: Bundle?): PlayVerticalFragment{
// The bundle is set as the arguments unchanged, so a null bundle starts with an empty list at
// position 0.
return PlayVerticalFragment().apply {
  setArguments(bundle)
}
}
}
    /**
     * Set in onCreateView; until then the binding getter returns null, which is why the view code
     * checks binding before use.
     */
    private var _binding: PlayVerticalBinding? = null
    override lateinit var presenter: GiftSendContract
private val binding: PlayVerticalBinding?
get() = _binding
/**
 * The list handed to PlayVerticalAdapter in initList; addCache reads it by index to find the card
 * after the current one.
 */
var girlList: kotlin.collections.ArrayList<Girl>? = null
var currentGirl: Girl? = null
var cacheRunnable: Runnable? = null
/**
 * Index of the page on screen: taken from the arguments, incremented by switchToNext before it
 * scrolls, and overwritten in onPageSelected.
 */
var currentPosition: kotlin.Int = 0
var isToVideoCall: kotlin.Boolean = false
var chatId: kotlin.Int = 0
var giftPopu: QMUINormalPopup<*>? = null
var giftCoinNum: AppCompatTextView? = null
private var giftSelectListener: GiftSelectListener? = null
/**
 * Player of the page now playing, set by the adapter's onPlayerReady and by page selection;
 * onPause and onDestroy pause it, and resumeRunnable resumes it.
 */
var currentPlayer: DoubleUrlVideoFull? = null
var resumeRunnable: Runnable? = null
var gsyVideoOptionBuilder: GSYVideoOptionBuilder = GSYVideoOptionBuilder()
var playVerticalAdapter: PlayVerticalAdapter? = null
var playListLayoutManager: ViewPagerLayoutManager? = null
val dao: ChatItemDao = GreenDaoManager.getInstance().getmDaoSession().getChatItemDao()
/**
 * Lets the first resumeRunnable run skip resumePlay; every later run resumes currentPlayer.
 */
var isFirstIn: kotlin.Boolean = true
val giftData: kotlin.collections.ArrayList<GiftModel> = ArrayList<GiftModel>()
override fun onCreate(savedInstanceState: Bundle?) {
super.onCreate(savedInstanceState)
// Each key is checked for presence before the cast, so missing keys leave the defaults: a null
// list, no current girl and position 0.
if (arguments?.get(GIRL_LIST) != null) {
  girlList = arguments?.getSerializable(GIRL_LIST) as kotlin.collections.ArrayList<Girl>
}
if (arguments?.get(CURRENT_GIRL) != null) {
  currentGirl = arguments?.getSerializable(CURRENT_GIRL) as Girl
}
if (arguments?.get(CURRENT_POS) != null) {
  currentPosition = arguments?.getInt(CURRENT_POS) ?: 0
}

// The presenter is created before any view exists. With a passed list, its offset starts at the
// number of cards already held; with no list, the presenter keeps its own default.
presenter = HotGirlListPresenter(this)

if (girlList != null) {
  (presenter as HotGirlListPresenter).offset = girlList!!.size
}
}

/**
 * Sets isToVideoCall even when detached, but builds the log and intent only while a context
 * exists. A failure while logging is printed and does not stop navigation.
 */
private fun toVideoPlay(data: Girl) {
isToVideoCall = true
if (context != null) {
  val logJson: JSONObject = JSONObject()
  try {
    logJson.put(LogKeys.getTabName(), "video_call")
    logJson.put(LogKeys.getClType(), "BUTTON")
    logJson.put(LogKeys.getReflectedValue(), "REDIRECT")
    logJson.put(LogKeys.locale(), data.locale ?: "")
    logJson.put("author_id_str", data.authorId)
    logJson.put("page_url", "recommend_video_play")
    UiLogHandler.getInstance().reportClick(logJson)
  } catch (e: Exception) {
    e.printStackTrace()
  }
  // The same five page-name calls come before each navigation in toChatDetail and toAuthor; only
  // the target page differs.
  SensorLogReporter.setSecondPageName(UserSession.getVerticalPlayPage())
  SensorLogReporter.setFirstPageName(UserSession.videoCallPage())
  SensorLogReporter.setPreviousPageAlt(UserSession.getVerticalPlayPage())
  SensorLogReporter.setPreviousPageDefault(UserSession.getVerticalPlayPage())
  SensorLogReporter.setTriggerPageDefault(UserSession.videoCallPage())
  val playVideoIntent =  Intent(requireContext(), PlayVideoNewActivity::class.java)
  playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, data)
  playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
  playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "play_vertical")
  playVideoIntent.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
  playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
  // A null or blank type is sent as "mock".
  if (data.type?.isNotBlank() == true) {
    playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, data.type)
  } else {
    playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock")
  }
  // The ids fall back to each other: with authorId "a1" and a null udid, both AUTHOR_ID and
  // AUTHOR_UDID carry "a1".
  if (data.authorId?.isNotBlank() == true) {
    playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, data.authorId)
  } else {
    playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, data.udid)
  }
  if (data.udid?.isNotBlank() == true) {
    playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, data.udid)
  } else {
    playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, data.authorId)
  }
  playVideoIntent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "recommend_page")
  startActivity(playVideoIntent)
}
}

/**
 * Opens ChatDetailActivity. The author id prefers authorId over udid, but the UDID key follows the
 * type: udid for "chatGirl" and authorId for every other type.
 */
private fun toChatDetail(data: Girl) {
isToVideoCall = false
SensorLogReporter.setSecondPageName(UserSession.getVerticalPlayPage())
SensorLogReporter.setFirstPageName(UserSession.getChatDetailPage())
SensorLogReporter.setPreviousPageAlt(UserSession.getVerticalPlayPage())
SensorLogReporter.setPreviousPageDefault(UserSession.getVerticalPlayPage())
SensorLogReporter.setTriggerPageDefault(UserSession.getChatDetailPage())
val intent =  Intent(requireContext(), ChatDetailActivity::class.java)
val bundle = Bundle()
if (data.authorId?.isNotBlank() == true) {
  bundle.putString(ChatDetailActivity.getAuthorIdKey(), data.authorId)
} else {
  bundle.putString(ChatDetailActivity.getAuthorIdKey(), data.udid)
}
bundle.putString(ChatDetailActivity.getNicknameKey(), data.nickname)
// Uses the first avatar's url, or an empty string when there is no avatar list.
bundle.putString(ChatDetailActivity.getAvatarKey(), data.avatarList?.get(0)?.url ?: "")
bundle.putSerializable(ChatDetailActivity.getDataKey(), data)
bundle.putString(ChatDetailActivity.getAuthorTypeKey(), data.type)
bundle.putString(ChatDetailActivity.getGenderKey(), "female")
bundle.putString(ChatDetailActivity.getFromKey(), "video_vertical_2")
if ("chatGirl" == data.type) {
  bundle.putString(ChatDetailActivity.getUdidKey(), data.udid)
} else {
  bundle.putString(ChatDetailActivity.getUdidKey(), data.authorId)
}
intent.putExtras(bundle)
startActivity(intent)
}

/**
 * RxBus subscriber on tag VERTICAL_FULL_AD: status "1" hides the video-call and next buttons, and
 * any other string shows them again.
 */
@Subscribe(
  thread = EventThread.MAIN_THREAD,
  tags = arrayOf<Tag>(Tag("VERTICAL_FULL_AD"))
)
fun hideLine(status: String) {
if ("1" == status) {
  requireActivity().runOnUiThread(object : Runnable {
    override fun run() {
      binding?.toVideo?.setVisibility(View.GONE)
      binding?.next?.setVisibility(View.GONE)
    }
  })
} else {
  requireActivity().runOnUiThread(object : Runnable {
    override fun run() {
      binding?.toVideo?.setVisibility(View.VISIBLE)
      binding?.next?.setVisibility(View.VISIBLE)
    }
  })
}
}

private fun initList() {
// The adapter is created once, on an empty list when none was passed. When the view is recreated,
// the existing adapter is reattached, so replaceList and updateList always find an adapter.
if (playVerticalAdapter == null) {
  girlList = girlList ?: ArrayList<Girl>()
  if (girlList != null) {
  playVerticalAdapter = PlayVerticalAdapter(girlList!!,
    object : PlayVerticalAdapter.ItemActionListener {
      override fun onPlayerReady(player: DoubleUrlVideoFull) {
        currentPlayer = player
      }

      override fun onVideoClick(girl: Girl) {
       toVideoPlay(girl)
      }

      override fun onChatClick(girl: Girl) {
        toChatDetail(girl)
      }

      override fun onGiftClick(girl: Girl) {
        sendGirlGiftMainLaunch(girl)
      }

      override fun onCardClick(girl: Girl, view: View) {
        toAuthor(girl)
      }

      override fun showNoData() {
      }

      override fun onReportClick(girl: Girl) {
        // The report target prefers udid over authorId whenever udid is not blank; the popup is
        // anchored to the next button.
        var authorId: String? = girl.authorId
        var udid = girl.udid
       if(!udid.isNullOrBlank()){
         authorId = girl.udid
       }
        authorId?.let { showReportPopu(it, binding?.next!!) }
      }
    })
  // Attaching the adapter is skipped while the view does not exist; the adapter is still kept for
  // the next view.
  if (binding != null && binding!!.videoList != null) {
      binding!!.videoList.setAdapter(playVerticalAdapter)
    }
  }
}else {
    if (binding != null && binding!!.videoList != null) {
      binding!!.videoList.setAdapter(playVerticalAdapter)
    }
  }
// The scroll to currentPosition is posted to the UI thread so it runs after the adapter is
// attached; at position 0 the list stays on its first page.
requireActivity().runOnUiThread(object : Runnable {
override fun run() {
  playListLayoutManager?.scrollToPosition(currentPosition)
}
})
}

/**
 * Suspends while the chat table is queried, then shows the gift popup for this Girl. An empty or
 * "0" authorId is replaced by udid on the Girl object itself, so the query and later gift sends
 * use that id.
 */
private suspend fun sendGirlGift(girl: Girl) {
if (girl.authorId.isNullOrEmpty() || "0" == girl.authorId) {
  girl.authorId = girl.udid
}

val chatCountInfoList= withContext(Dispatchers.IO) {
    //主要查询参数,SQL中 where 条件
    dao.queryBuilder().where(
        ChatItemDao.Properties.DbAuthorId.eq(girl.authorId)
      //过滤查询条件
        ).orderAsc(ChatItemDao.Properties.Id).build().list()
}
// The fragment can be detached or lose its view while the IO query runs, so no view work is done
// after that.
if (!isAdded || binding == null) return
// Rows come back ordered by ascending Id, so the last one has the highest Id. For rows with Ids 3
// and 7, chatId comes from row 7; with no rows it is 0.
if (chatCountInfoList.size > 0) {
  val chatCountInfo = chatCountInfoList[chatCountInfoList.size - 1]
  chatId = chatCountInfo.chatId
} else {
  chatId = 0
}
// The popup is built only on the first call. Its gift list stays that of that first call. The
// Girl in GiftSelectListener, chatId and the coin count are refreshed on every call.
if (giftPopu == null) {
  val view = LayoutInflater.from(requireContext()).inflate(R.layout.popu_gift_pan, null)
  val giftList: RecyclerView? = view.findViewById(R.id.gift_list)
  val rootContainer: View? = view.findViewById(R.id.container)
  giftCoinNum = view.findViewById(R.id.coin_num)
  val recharge: AppCompatTextView? = view.findViewById(R.id.recharge)
  // giftData is refilled from CommonConfig only here; a null gift list leaves the popup empty.
  giftData.clear()
  CommonConfig.getInstance().getGiftList()?.let {
    giftData.addAll(it)
  }
  // The gift grid has four columns and scrolls vertically.
  giftList?.setLayoutManager(GridLayoutManager(requireContext(), 4, RecyclerView.VERTICAL, false))
  giftSelectListener = GiftSelectListener(girl)
  giftList?.setAdapter(GiftAdapter(giftData!!, giftSelectListener!!))
  giftList?.addItemDecoration(
    DividerItemDecoration(
      requireContext(),
      2
    )
  )
  // Recharge opens AddActivity without closing the popup.
  recharge?.singleClick {
    startActivity( Intent(requireContext(), AddActivity::class.java))
  }
  giftPopu = QMUIPopups.popup(requireContext(), -1, -1).preferredDirection(0)
    .view(view)
    .dismissIfOutsideTouch(true)
    .dimAmount(0.6f)
    .arrow(false)
    .animStyle(3)
    .onDismiss {
    }
  // Tapping the popup's root container closes it, besides the outside-touch dismissal set above.
  rootContainer?.singleClick { giftPopu?.dismiss() }
}
// Points the reused listener at the Girl of this tap, so the gift goes to the card just tapped.
giftSelectListener?.girl = girl
// The coin count is reread each time the popup opens.
giftCoinNum?.setText(CommonConfig.getInstance().getCoins().toString())
giftPopu?.show(binding!!.videoList)
}

private fun sendGirlGiftMainLaunch(girl: Girl) {
// Each tap gets a new main-thread scope; the isAdded check in sendGirlGift ends the work once the
// fragment is gone.
CoroutineScope(Dispatchers.Main).launch {
  sendGirlGift(girl)
}
}

/**
 * Increments currentPosition before the smooth scroll: from page 2 it scrolls to 3, and
 * onPageSelected then stores 3 again. Nothing happens while the layout manager is null.
 */
private fun switchToNext() {
if (playListLayoutManager != null) {
  playListLayoutManager!!.smoothScrollToPosition(binding!!.videoList, null, ++currentPosition)
}
}

override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
_binding = PlayVerticalBinding.inflate(inflater, container, false)
return binding?.root
}

/**
 * Opens AuthorDetailActivity. The author id falls back to udid, and the type is put only when it
 * is not blank.
 */
private fun toAuthor(data: Girl) {
isToVideoCall = false
val bundle  = Bundle()

if(data.authorId?.isNotBlank() ==true){
  bundle.putString(AuthorFragment.getAuthorIdKey(), data.authorId)
} else {
  bundle.putString(AuthorFragment.getAuthorIdKey(), data.udid)
}

bundle.putString(AuthorFragment.getAuthorUdidKey(), data.udid)
bundle.putString(AuthorFragment.getAuthorAvatorKey(), data.avatarList?.get(0)?.url)
bundle.putString(AuthorFragment.getAuthorNameKey(), data.nickname)
if (data.type?.isNotBlank()==true){
  bundle.putString(AuthorFragment.getAuthorTypeKey(), data.type)
}
SensorLogReporter.setSecondPageName(UserSession.getVerticalPlayPage())
SensorLogReporter.setFirstPageName(UserSession.getAuthorDetailPage())
SensorLogReporter.setPreviousPageAlt(UserSession.getVerticalPlayPage())
SensorLogReporter.setPreviousPageDefault(UserSession.getVerticalPlayPage())
SensorLogReporter.setTriggerPageDefault(UserSession.getAuthorDetailPage())
val intent =Intent(requireContext(), AuthorDetailActivity::class.java)
intent.putExtras(bundle)
startActivity(intent)
}

/**
 * Debounces preloading: each call cancels the pending runnable, so only a page kept for 2000 ms
 * triggers a preload. With 5 cards, position 3 preloads index 4 and position 4 preloads nothing.
 * Lists of one card or fewer never preload.
 */
private fun addCache(position: Int) {
if (cacheRunnable != null) {
  DebugLogger.info(
    TAG,
    "cacheRunnable removeOnUiThread"
  )
  ThreadUtil.cancelMainTask(cacheRunnable!!)
}


cacheRunnable = Runnable {
  DebugLogger.info(
    TAG,
    "cacheRunnable run"
  )
  // 只有最后一个会去执行这个
  if (girlList != null && girlList!!.size > 1) {
    if (position < girlList!!.size - 1) {
      //要去预缓存下个
      val nextGirl: Girl = girlList!![position + 1]!!
      toCache(nextGirl)
    }
  }
  cacheRunnable = null
}

ThreadUtil.runOnMainThreadDelayed(cacheRunnable!!, 2000)
}

/**
 * First preloads the first cover of the first resource, or an empty string when there is none. A
 * video card then also preloads its first play url; any other card preloads that first cover
 * again. Exceptions are printed and swallowed.
 */
private fun toCache(data: Girl) {
VideoCacheManager.preload(data.resourceList?.firstOrNull()?.coverList?.firstOrNull() ?: "")
if (data.video) {
  try {
    var videoUrl: String = kotlin.String()
    if (data.resourceList != null && data.resourceList!!.isNotEmpty()) {
      if (!data.resourceList!![0].link.isNullOrEmpty()) {
        // The cache key joins link and id: link "v/" with id 12 gives "v/12"; with no link, the id
        // alone is used.
        videoUrl = data.resourceList!![0].link + data.resourceList!![0].id
      } else {
        videoUrl = data.resourceList!![0].id.toString()
      }
      VideoCacheManager.getInstance()
        .preload(
          AppManager.appContext, data.resourceList!![0].playUrlList
            ?.get(0), videoUrl, null
        ) {
        }
    }
  } catch (e: Exception) {
    e.printStackTrace()
  }
} else {
  try {
    if (data.resourceList != null && data.resourceList!!.isNotEmpty()) {
      VideoCacheManager.preload(data.resourceList!![0].coverList?.get(0))
    }
  } catch (e: Exception) {
    e.printStackTrace()
  }
}
}

/**
 * Marks vertical play as active in CommonConfig. The null check on resumeRunnable keeps repeated
 * resumes from scheduling a second resume.
 */
override fun onResume() {
super.onResume()
CommonConfig.getInstance().setVerticalPlayActive(true)
if (resumeRunnable == null) {
  resumeRunnable = Runnable {
    if (currentPlayer != null) {
      if (isFirstIn) isFirstIn = false else currentPlayer!!.resumePlay()
    }
    resumeRunnable = null
  }
  ThreadUtil.runOnMainThreadDelayed(resumeRunnable!!, 1000)
}
}

/**
 * Pauses currentPlayer and cancels a pending resume, so a pause within 1000 ms of resuming does
 * not restart playback later. The global GSYVideoManager player is also paused; any error there is
 * ignored.
 */
override fun onPause() {
super.onPause()
if (currentPlayer != null) {
  currentPlayer!!.onVideoPause()
}
if (resumeRunnable != null) {
  ThreadUtil.cancelMainTask(resumeRunnable!!)
}
resumeRunnable = null
try {
  if (GSYVideoManager.instance().isPlaying) {
    GSYVideoManager.instance().pause()
  }
} catch (e: Throwable) {
}
}

/**
 * Cancels a pending preload, clears the active flag and pauses the player before the base class is
 * destroyed.
 */
override fun onDestroy() {
if (cacheRunnable != null) {
  ThreadUtil.cancelMainTask(cacheRunnable!!)
}
cacheRunnable = null
CommonConfig.getInstance().setVerticalPlayActive(false)
if (currentPlayer != null) {
  currentPlayer!!.onVideoPause()
}
super.onDestroy()
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
super.onViewCreated(view, savedInstanceState)
initView()
}

/**
 * The price shows as the call price followed by "/min". Back finishes the activity, and both next
 * and scaleDown advance one page.
 */
fun initView() {
if (binding != null && binding!!.videoList != null) {
  binding!!.price?.setText(CommonConfig.getInstance().getCallPrice().toString() + "/min")
  binding!!.back?.singleClick { if (activity != null) activity!!.finish() }
  binding!!.next?.singleClick { switchToNext() }
  binding!!.scaleDown?.singleClick { switchToNext() }
  val context = binding!!.videoList.context
  // The layout manager is null only when the list has no context; then no page listener is set and
  // switchToNext does nothing.
  playListLayoutManager =
    if (context != null) ViewPagerLayoutManager(context, RecyclerView.VERTICAL, false) else null
  if (playListLayoutManager != null) {
    playListLayoutManager!!.setOnViewPagerListener(object : OnViewPagerListener {
      // Pauses and releases the player of the page being left; both holder types are handled
      // alike.
      override fun onPageRelease(
        isNext: Boolean,
        position: Int
      ) {
        if (binding != null && binding!!.videoList != null) {
          val recyclerView: RecyclerView = binding!!.videoList
          val holder: RecyclerView.ViewHolder? = recyclerView.findViewHolderForLayoutPosition(position)
          if (holder != null && holder is PlayVerticalViewHolder) {
            holder.gsyVideoPlayer.onVideoPause()
            holder.gsyVideoPlayer.release()
          }
          if (holder != null && holder is PlayVerticalAdViewHolder) {
            holder.gsyVideoPlayer.onVideoPause()
            holder.gsyVideoPlayer.release()
          }
        }
      }

      override fun onInitComplete() {
        if (playVerticalAdapter != null) {
          val girls: kotlin.collections.ArrayList<Girl>? = playVerticalAdapter!!.allData
          if (girls != null) {
            val girl = girls[0]
          }
        }
        // Only a start position above 0 starts that page's player and schedules a preload here; at
        // position 0 nothing is started in this callback.
        if (currentPosition > 0) {
          if (binding != null && binding!!.videoList != null) {
            val recyclerView: RecyclerView = binding!!.videoList
            val holder: RecyclerView.ViewHolder? =
              recyclerView.findViewHolderForLayoutPosition(currentPosition)
            if (holder != null) {
              if (holder is PlayVerticalViewHolder) {
                binding?.next?.setVisibility(View.VISIBLE)
                holder.gsyVideoPlayer.startPlayLogic()
                currentPlayer = holder.gsyVideoPlayer
              } else if (holder is PlayVerticalAdViewHolder) {
                binding?.next?.setVisibility(View.VISIBLE)
                holder.gsyVideoPlayer.startPlayLogic()
                currentPlayer = holder.gsyVideoPlayer
              }
            }
          }
          addCache(currentPosition)
        }
      }

      // Reaching the bottom asks the presenter for more cards. A laid-out holder has its player
      // started and recorded as currentPlayer. When the holder is not yet laid out, any playing
      // global player is paused instead.
      override fun onPageSelected(
        position: Int,
        isBottom: Boolean
      ) {
        if (isBottom) {
          presenter.loadHotGirls()
        }
        if (binding != null && binding!!.videoList != null) {
          val recyclerView: RecyclerView = binding!!.videoList
          val holder: RecyclerView.ViewHolder? =
            recyclerView.findViewHolderForLayoutPosition(position)
          if (holder != null) {
            if (holder is PlayVerticalViewHolder) {
              binding?.next?.setVisibility(View.VISIBLE)
              holder.gsyVideoPlayer.startPlayLogic()
              currentPlayer = holder.gsyVideoPlayer
            } else if (holder is PlayVerticalAdViewHolder) {
              binding?.next?.setVisibility(View.VISIBLE)
              holder.gsyVideoPlayer.startPlayLogic()
              currentPlayer = holder.gsyVideoPlayer
            }
          } else {
            try {
              if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().pause()
              }
            } catch (e: Throwable) {
            }
          }
        }
        // The preload is scheduled before currentPosition is updated; addCache uses its own
        // position argument.
        addCache(position)
        currentPosition = position
      }
    })
  }
  binding?.videoList?.setLayoutManager(playListLayoutManager)
  initList()
  // Loads more when fewer than 5 cards remain from the current page: 12 cards at position 8 leave
  // 4, so it loads. A null list counts as 0 and also loads.
  if ((if (girlList != null) girlList!!.size - currentPosition else 0) < 5) {
    presenter.loadHotGirls()
  }
}
}

/**
 * Replaces the adapter's contents, and does nothing while the view or adapter is missing.
 * Non-empty data makes the list visible; empty data leaves its visibility unchanged.
 */
override fun replaceList(data: kotlin.collections.List<Girl?>) {
if (binding != null && binding!!.videoList != null && binding!!.videoList.getAdapter() != null) {
  if (data.isNotEmpty()) {
    binding!!.videoList.visibility = View.VISIBLE
  }
  (binding!!.videoList.getAdapter() as PlayVerticalAdapter).replace(data)
}
}

/**
 * Appends to the adapter under the same view, adapter and visibility rules as replaceList.
 */
override fun updateList(data: kotlin.collections.List<Girl?>) {
if (binding != null && binding!!.videoList != null && binding!!.videoList.getAdapter() != null) {
  if (data.isNotEmpty()) {
    binding!!.videoList.visibility = View.VISIBLE
  }
  (binding!!.videoList.getAdapter() as PlayVerticalAdapter).addData(data)
}
}

// 弹出购买对话框
fun showBuyPop(productType: Int, isVideoCall: Boolean, isInit: Boolean, girl: Girl, chatId: Int = 0) {
// Applies the same id normalization as sendGirlGift, here also for a blank authorId, so
// girlAuthorUdid below is then the authorId.
if (girl.authorId == null || girl.authorId!!.isBlank() || "0" == girl.authorId) {
  girl.authorId = girl.udid
}

var mTitle = resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv21)
var fromId = "buy_recommend_gift"
var girlId = resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv23)
var girlAuthorId = resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv25)
var girlAuthorUdid = girl.authorId ?: girl.udid
// Without an avatar list, the url passed to resolveUrl is "-1".
var authorImg = AvatarLoader.getInstance().resolveUrl(
  girl.authorId ?: "",
  girl.avatarList?.get(0)?.url ?: "-1"
)
var authorType = resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv27)
var cc = girl.locale
showBuyVipAndCoins(
  productType, 0, mTitle, girlId, girlAuthorId, fromId,
  girlAuthorUdid, authorImg, "", authorType, chatId, false, cc ?: ""
)
}

/**
 * Tapping a gift the user cannot afford opens the buy dialog with product type 1: with 50 coins
 * and an 80-coin gift, the buy dialog opens. Otherwise the gift is sent to authorId for "mock"
 * cards and to udid for all other cards. The popup closes in both cases.
 */
private inner class GiftSelectListener(girl: Girl) :
  GiftAdapter.OnGiftClickListener {
  
  var girl: Girl = girl

  override fun onGiftClick(gift: GiftModel) {
    if (CommonConfig.getInstance().getCoins() < gift.coins) {
      var _fromType: Int
      _fromType = 1
      showBuyPop(_fromType, true, false, girl, chatId)
    } else {
      if ("mock" == girl.type) {
        presenter.sendGift(girl.authorId, girl.type, gift, chatId, girl)
      } else {
        presenter.sendGift(girl.udid, girl.type, gift, chatId, girl)
      }
    }
    giftPopu?.dismiss()
  }
}

/**
 * Creates the CompositeDisposable on first use and stores it, so later calls return the same
 * instance.
 */
override fun getmCompositeDisposable(): CompositeDisposable {
return compositeDisposable ?: CompositeDisposable().also { compositeDisposable = it }
}

override fun showSendGiftSuccess(gift: GiftModel) {
}

override fun checkError() {
}

override fun showError() {
}
}
