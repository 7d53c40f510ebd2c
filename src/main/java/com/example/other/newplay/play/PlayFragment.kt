/*
 * Shows one Video from the fragment arguments, either as a looping full-screen video in player2
 * or, when the Video's type is "picture", as a still image in photo. onCreate parses the arguments
 * through initData before any view exists, so argType and video are settled when onViewCreated
 * runs initView and then playVideo. Cover images are tried one URL at a time: loadCover picks the
 * URL at coverUrlIndex, and the retry callback handed to its listener increments that index and
 * calls loadCover again. On pause any playing video is paused and a play task is reported while
 * currentTime is not -1.
 */
package com.example.other.newplay.play

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.VideoCallListItem
import com.example.config.singleClick
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.databinding.FragmentOnPhoneBinding
import com.hwangjr.rxbus.RxBus
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import app.analytics.LogKeys
import app.constants.PageNames
import org.json.JSONObject

class PlayFragment : BaseJavisFragment(), PlayView {

    companion object {
        /**
         * ARG_TYPE holds the type string and ARG_DATA a Video; initView and playVideo act only on
         * the ARG_TYPE_VIDEO and ARG_TYPE_IMAGE values, so any other type string takes neither
         * branch.
         */
        private const val ARG_TYPE = "param1"
        private const val ARG_TYPE_VIDEO = "type_video"
        private const val ARG_TYPE_IMAGE = "ARG_TYPE_IMAGE"
        private const val ARG_DATA = "param2"

        @JvmStatic
        fun newInstance(bundle: Bundle?) = PlayFragment().apply {
            // The bundle is read in onCreate, so it must hold a String under ARG_TYPE and a Video
            // under ARG_DATA, or the casts in initData throw.
            arguments = bundle
        }
    }

    private val binding get() = _binding
    var rootView: View? = null

    var hasLeft = false
    /**
     * Every read of argData uses safe calls, so a null value only leaves the author and video
     * fields of the logs without values.
     */
    var argData: VideoCallListItem? = null
    var argType = ARG_TYPE_VIDEO
    private var _binding: FragmentOnPhoneBinding? = null
    var video: Video? = null

    private var gsyVideoOptionBuilder = GSYVideoOptionBuilder()

    /**
     * A value of -1 means nothing to report; logPlayTask skips while it is -1 and sets it back to
     * -1 after reporting, so each value is reported at most once.
     */
    var currentTime: Int = -1
    /**
     * logPlayTask divides this by 100, so a progress of 45 is logged as 0.45.
     */
    var currentProgress: Int = -1

    /**
     * Nothing in this class resets the index, so each failed load permanently moves it one URL
     * further along the list.
     */
    var coverUrlIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = PlayNewPresenter(HomeRepository.getInstance(), this)
        // Parsing here means argType is final before onViewCreated decides which views to show.
        initData()
    }

    override lateinit var presenter: PlayPresenter

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().post("SWIPE_CARD2_REPLAY", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment itself returns this view for the container.
        _binding = FragmentOnPhoneBinding.inflate(inflater, container, false)
        rootView = binding?.root
        return rootView
    }

    private fun finishPage() {
        // The rate prompt is posted only while the stored hasRate flag is false, and the flag is
        // written right after, so it is requested once while that flag persists.
        if (!MmkvPreferences.getDefault().getBoolean("hasRate", false)) {
            RxBus.get().post("SHOW_RATE", "s")
            MmkvPreferences.getDefault().putBoolean("hasRate", true)
        }

        try {
            // findNavController throws IllegalStateException when no NavController is found, and
            // the empty catch makes finishPage return quietly then.
            findNavController().navigateUp()
        } catch (e: Exception) {
        }

    }

    private fun initData() {
        // A missing bundle or ARG_TYPE entry makes this cast throw, because null cannot be cast to
        // String.
        argType = arguments?.get(ARG_TYPE) as String

        // Example: ARG_TYPE "type_video" with a Video whose type is "picture" ends with argType
        // ARG_TYPE_IMAGE, so initView shows the photo and playVideo starts nothing.
        if ((argType == ARG_TYPE_VIDEO)) {
            video = arguments?.get(ARG_DATA) as Video
            argType = if (video?.type == "picture") {
                ARG_TYPE_IMAGE
            } else {
                ARG_TYPE_VIDEO
            }
        } else {
            video = arguments?.get(ARG_DATA) as Video
        }
    }

    fun loadCover(coverList: ArrayList<String>?, videoId: Long) {
        // Once coverUrlIndex reaches the list size, e.g. 3 for a three-URL list, nothing is
        // requested and the retry chain stops, leaving the error drawable from the last failed
        // load.
        if (coverList != null && coverList.isNotEmpty() && coverList.size > coverUrlIndex) {
            val coverUrl = coverList[coverUrlIndex]

            // The views are forced with !!, so this must only run after onCreateView has set the
            // binding; the listener gets this URL plus a retry callback bound to the same list and
            // id.
            ImageLoader2.with(binding?.icon!!)

                .load(CacheKeyGlideUrl( coverUrl))

                .error(R.drawable.error)
                .listener(CoverRequestListener(videoId, coverUrl, CoverRetryCallback(this, coverList, videoId)))

                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding?.photo!!)

        }

    }

    private fun naviagteToAuthor(girl: Girl) {
        hasLeft = true
        binding?.player?.onVideoPause()

        // Log building errors are caught and printed, so a JSON failure never blocks the
        // navigation that follows.
        try {
            val data = JSONObject()
            data.put(LogKeys.elementKey(), "AVATOR")
            data.put(LogKeys.actionKey(), "REDIRECT")
            data.put("page_url", "calling")
            data.put("author_name", argData?.girlInfo?.nickname)
            data.put("video_id", argData?.videoId)
            data.put("tag_name", argData?.videoId)

            UiLogHandler.getInstance().reportClick(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val bundle = Bundle()
        val key = AuthorFragment.getDataKey()
        bundle.putSerializable(key, girl)


        // Example: authorId "" with udid "u1" puts "u1" under both the author id key and the udid
        // key.
        if (!girl.authorId.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorIdKey(), girl.authorId)
        } else {
            bundle.putString(AuthorFragment.getAuthorIdKey(), girl.udid)

        }

        bundle.putString(AuthorFragment.getAuthorUdidKey(), girl.udid)


        // A null or blank type is sent to the author page as "mock".
        if (!girl.type.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), girl.type)
        } else {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), "mock")

        }

        SensorLogReporter.setSecondPageName(PageNames.callPage())
        SensorLogReporter.setFirstPageName(PageNames.authorPage)

        SensorLogReporter.setPreviousPageAlt(PageNames.callPage())
        SensorLogReporter.setPreviousPageDefault(PageNames.callPage())

        SensorLogReporter.setTriggerPageDefault(PageNames.authorPage)
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun playVideo() {
        // The show type is a static GSYVideoType setting, so it applies to every player in the
        // process, not just this one.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL)

        // Only the video type plays; for the image type playVideo changes nothing but the show
        // type.
        if ((argType == ARG_TYPE_VIDEO)) {
            val list = video?.playUrlList
            if (list?.isNotEmpty() == true) {
                // Only the first play URL is used; any later entries are ignored.
                val url = list[0]

                ThreadUtil.runOnMainThread {
                    binding?.player2!!.let {
                        if (gsyVideoOptionBuilder != null) {
                            // The same builder is configured and applied to player2; the progress
                            // listener writes secProgress into the time view on each update.
                            gsyVideoOptionBuilder
                                .setIsTouchWiget(false)
                                .setUrl(url)
                                .setCacheWithPlay(true)
                                .setRotateViewAuto(false)
                                .setLockLand(false)
                                .setPlayTag("test")
                                .setShowFullAnimation(false)
                                .setNeedShowWifiTip(false)
                                .setNeedLockFull(false)
                                .setLooping(true)
                                .setThumbPlay(true)
                                .setReleaseWhenLossAudio(true)
                                .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                                    DebugLogger.debug(
                                        "progress",
                                        "$progress,sec$secProgress,position:$currentPosition,duration:$duration"
                                    )
                                    binding?.time?.setText("" + secProgress)
                                }.build(it)
                        }


                        it.link = video?.link

                        // The back button pauses playback instead of leaving the page.
                        singleClick(it.backButton) {
                            binding?.player2?.onVideoPause()
                        }

                        // Callbacks are set before startPlayLogic so errors from the very first
                        // start reach PlayErrorCallback.
                        it.setVideoAllCallBack(PlayErrorCallback())
                        it.startPlayLogic()
                    }
                }

            } else {
                // An empty or missing play URL list shows a toast and leaves the player unstarted.
                ToastUtils.showToast("Wrong play url, please try again.")
            }
        }
    }

    fun initView() {
        if (argType == ARG_TYPE_VIDEO) {
            // For video only onPhoneGroup and player2 change; photo keeps the visibility from the
            // layout.
            binding?.onPhoneGroup?.visibility = View.GONE
            binding?.player2?.visibility = View.VISIBLE

        } else if (argType == ARG_TYPE_IMAGE) {
            binding?.onPhoneGroup?.visibility = View.GONE
            binding?.player2?.visibility = View.GONE
            binding?.photo?.visibility = View.VISIBLE
            // A missing cover list or id becomes an empty list and 0; an empty list makes
            // loadCover return at once.
            val coverList = video?.coverList ?: arrayListOf<String>()
            loadCover(coverList, video?.id?.toLong() ?: 0)

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        playVideo()
    }

    override fun onPause() {
        try {
            // Any Throwable from the shared player manager is swallowed so logPlayTask and
            // super.onPause still run.
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().pause()

            }
        } catch (e: Throwable) {
        }
        logPlayTask()
        super.onPause()
    }

    fun logPlayTask() {
        if (currentTime != -1) {
            try {
                val data = JSONObject()
                data.put("duration_time", currentTime)
                data.put("video_id", argData?.videoId)
                data.put("author_name", argData?.girlInfo?.nickname)
                data.put("progress", currentProgress.toDouble()/100)
                data.put("page_url", "calling")
                data.put(LogKeys.authorIdKey(), argData?.girlInfo?.authorId)
                data.put(LogKeys.authorIdKey(), argData?.girlInfo?.locale)

                UiLogHandler.getInstance()
                    .reportTask(SensorsLogConst.Tasks.PLAYER_NEW, data)

                // Reset only after the report call returns; if building or reporting throws,
                // currentTime keeps its value and the next pause tries again.
                currentTime = -1

            } catch (e: Exception) {
            }

        }

    }

}
