/*
 * Previews one outfit animation picked by id and preview type, and shows a preview image, a
 * loading bar and a tip text around it. onCreate finds the outfit model and builds the file name,
 * and for ride and avatar frame types with an animation URL it starts getting the file into the
 * local dir. onViewCreated sets up the views for each type. The file can be ready before or after
 * the view exists, so both paths check isViewCreated, isCopy and isInit, and whichever finishes
 * second starts playback: init() then play() for rides on animView, or playSvga() for avatar
 * frames on svgaView.
 */
package com.example.other.outfit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.qgame.animplayer.AnimConfig
import data.callback.VideoEventListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.AnimFileManager
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.DirsUtils
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.OutfitAnimationUtil
import com.example.config.R
import com.example.config.ViewClickUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.model.OutfitAnimationModel
import com.example.config.model.gift.GiftModel
import com.example.config.view.svgaframe.SvgaCache
import com.example.other.databinding.FragmentPreviewOutfitBinding
import com.tencent.qgame.animplayer.util.ScaleType
import java.io.File
import app.constants.CoupleItemKeys

/**
 * 装扮动画预览 Fragment
 */
class PreviewOutfitAnimFragment : BaseJavisFragment() {
    /**
     * Read in onCreate; it is -1 only when the fragment has no arguments at all, because getInt
     * gives 0 for a missing key.
     */
    private var animId: Int? = null
    private var binding: FragmentPreviewOutfitBinding? = null
    private var previewType: String? = null
    /**
     * Fallback image URL, used when the outfit model has no imageUrl of its own.
     */
    private var previewImage = ""
    private var outfitItem: OutfitAnimationModel? = null
    /**
     * Set in onCreate for ride and avatar frame types only; other types keep it empty, so
     * loadAnimFile returns at once for them.
     */
    private var fileName = ""
    /**
     * Set in onViewCreated and cleared in onDestroyView; load callbacks check it so they never
     * start playback without a view.
     */
    private var isViewCreated = false
    /**
     * Resolved on first use; every load, play and delete path builds its file as "$dir/$fileName".
     */
    private val dir: String by lazy {
        DirsUtils.getDirPath(
            "GIFMP4"
        )
    }
    /**
     * True once playback has been started for the current view, so a second trigger does not start
     * it again; reset in onDestroyView.
     */
    private var isInit = false
    /**
     * Set by the load callbacks when the file is in place and never cleared, so a recreated view
     * can play the file without loading it again.
     */
    private var isCopy = false
    /**
     * True only after the SVGA item was loaded and handed to svgaView; onResume restarts the SVGA
     * animation only then.
     */
    private var isSVgaStart = false
    private var failed = false
    /**
     * Marks a real pause, so onResume restarts ride playback only after one, and not on the first
     * resume.
     */
    private var isPaused = false

    companion object {
        const val ANIM_ID = "ANIM_ID"
        const val PREVIEW_TYPE = "PREVIEW_TYPE"
        const val PREVIEW_IMAGE = "PREVIEW_IMAGE"

        @JvmStatic
        fun newInstance(
            id: Int,
            previewType: String,
            previewImage: String,
        ) = create(id, previewType, previewImage)

        /**
         * Arguments go into a Bundle so they survive fragment recreation; onCreate reads them
         * back.
         */
        fun create(
            id: Int,
            previewType: String,
            previewImage: String,
        ): PreviewOutfitAnimFragment {
            val fragment = PreviewOutfitAnimFragment()
            val args = Bundle()
            args.putInt(ANIM_ID, id)
            args.putString(PREVIEW_TYPE, previewType)
            args.putString(PREVIEW_IMAGE, previewImage)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Runs on the main thread, from onViewCreated or from a load callback posted there, and it
     * needs a non-null binding.
     */
    private fun init() {
        binding?.animView?.enableVersion1(true)
        //填充方式
        binding?.animView?.setScaleType(ScaleType.FIT_XY)
        // Player events change views only through runOnMainThread, because they may arrive on
        // another thread.
        binding?.animView?.setAnimListener(object : VideoEventListener {
            override fun onVideoDestroy() {
                //=== 注意不需要处理什么 ===
            }

            override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
            }

            override fun onVideoStart() {
                //================== 注意需要处理话 Loading 图和背景图  =========
                ThreadUtil.runOnMainThread {
                    binding?.loadingBar?.visibility = View.GONE
                    binding?.previewIv?.visibility = View.GONE
                }
            }

            override fun onVideoComplete() {
            }

            // On failure the static preview comes back and the broken file is deleted off the main
            // thread, so it is not left in dir.
            override fun onFailed(errorType: Int, errorMsg: String?) {
                AppLogger.error("PreviewOutfitAnimFragment", errorMsg)
                //================== 注意需要处理成原始 Loading 图和背景图  =========
                ThreadUtil.runOnMainThread {
                    binding?.loadingBar?.visibility = View.GONE
                    binding?.previewIv?.visibility = View.VISIBLE
                }
                failed = true
                //删除播放失败的动画文件
                ThreadUtil.runOnPoolThread { AnimFileManager.deleteFile("$dir/$fileName") }
            }
        })
        // Set before play so that later triggers see playback as started.
        isInit = true
        play(fileName)
    }

    /**
     * Gets the animation file into dir in one of three ways: copy a bundled asset, download a ride
     * through a GiftModel, or ensure an SVGA file through the outfit model. Each callback sets
     * isCopy and then, on the main thread, starts playback only if the view exists and nothing has
     * started yet; otherwise onViewCreated starts it later.
     */
    private fun loadAnimFile(fileName: String?) {
        if (fileName.isNullOrEmpty()) return
        // With no context, nothing loads and isCopy stays false, so playback never starts.
        val context = this.context ?: return
        if (previewType == CoupleItemKeys.ride) {
            if (AnimFileManager.hasAssetFile(context, fileName)) {
                AnimFileManager.copyAssetFiles(context, dir, arrayOf(fileName)) {
                    isCopy = true
                    ThreadUtil.runOnMainThread {
                        if (isViewCreated && !isInit && isCopy) {
                            init()
                        }
                    }
                }
            } else {
                // Local copy of the mutable property so the null check holds inside the block.
                val outfitItem = outfitItem
                if (outfitItem != null) {
                    val model = GiftModel()
                    model.animationUrl = outfitItem.animationUrl ?: ""
                    // Target path for the download: the same "$dir/$fileName" that play() reads
                    // later.
                    model.MP4Locacl = "$dir/$fileName"
                    model.name = outfitItem.id.toString()
                    AnimFileManager.loadGiftAnims(context, arrayListOf(model)) {
                        isCopy = true
                        ThreadUtil.runOnMainThread {
                            if (isViewCreated && !isInit && isCopy) {
                                init()
                            }
                        }
                    }
                }
            }
        } else {
            val outfitItem = outfitItem
            if (outfitItem != null) {
                val model = ArrayList<OutfitAnimationModel>()
                // The target path is written onto outfitItem itself before it is passed on.
                outfitItem.svgaLocacl = "$dir/$fileName"
                model.add(outfitItem)
                AnimFileManager.ensureFiles(context, model) {
                    isCopy = true
                    ThreadUtil.runOnMainThread {
                        if (isViewCreated && !isInit && isCopy) {
                            playSvga()
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts playback on a new thread for each call. The binding is read on that thread and may
     * already be null, which the safe calls absorb. The loop count is set right after startPlay.
     */
    private fun play(fileName: String) {
        Thread {
            val file = File("$dir/$fileName")
            binding?.animView?.startPlay(file)
            //循环次数
            binding?.animView?.setLoop(Int.MAX_VALUE)
        }.start()
    }

    /**
     * Marks playback started before the async load, then decodes the file through SvgaCache keyed
     * by the outfit id. On success it hides the loading bar and preview image, sets loops to -1
     * and steps to frame 0 with playing on. On a null item it shows the preview image again and
     * deletes the file.
     */
    private fun playSvga() {
        val context = this.context ?: return
        isInit = true
        val file = File("$dir/$fileName")
        SvgaCache.loadAsync(
            context = context,
            key = "${outfitItem?.id}",
            file = file,
            isForever = false
        ) { item ->
            if (item != null) {
                isSVgaStart = true
                binding?.loadingBar?.visibility = View.GONE
                binding?.previewIv?.visibility = View.GONE
                binding?.svgaView?.loops = -1
                binding?.svgaView?.videoItem = item
                binding?.svgaView?.stepToFrame(0, true)
            } else {
                isSVgaStart = false
                binding?.loadingBar?.visibility = View.GONE
                binding?.previewIv?.visibility = View.VISIBLE
                failed = true
                //删除播放失败的动画文件
                ThreadUtil.runOnPoolThread { AnimFileManager.deleteFile("$dir/$fileName") }
            }
        }
    }

    /**
     * For ride and avatar frame types, fileName is animId followed by the type's suffix; for
     * example, animId 12 gives "12" plus the ride suffix. Loading starts here, before any view
     * exists, which is why the readiness flags are needed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        animId = arguments?.getInt(ANIM_ID) ?: -1
        previewImage = arguments?.getString(PREVIEW_IMAGE) ?: ""
        previewType = arguments?.getString(PREVIEW_TYPE)
        // Null when no outfit matches the id; then nothing loads and only the preview image can
        // show.
        outfitItem = animId?.let { OutfitAnimationUtil.findOutfitById(it) }
        if (previewType == CoupleItemKeys.ride) {
            fileName = "${animId}${CommonConfig.AccountManager.getInstance().getRideFileSuffix()}"
            if (!outfitItem?.animationUrl.isNullOrEmpty()) {
                loadAnimFile(fileName)
            }
        } else if (previewType == CoupleItemKeys.avatarFrame) {
            fileName = "${animId}${CommonConfig.AccountManager.getInstance().getAvatarFrameFileSuffix()}"
            if (!outfitItem?.animationUrl.isNullOrEmpty()) {
                loadAnimFile(fileName)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment manager adds the root to the container.
        binding = FragmentPreviewOutfitBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Stops both players and drops the listener so late events have no view to touch. It resets
     * the per-view flags but keeps isCopy, so a new view can replay the loaded file.
     */
    override fun onDestroyView() {
        binding?.animView?.stopPlay()
        binding?.animView?.setAnimListener(null)
        binding?.svgaView?.stopAnimation()
        binding = null
        isViewCreated = false
        isInit = false
        isSVgaStart = false
        isPaused = false
        super.onDestroyView()
    }

    /**
     * After onDestroyView the binding is already null, so these calls only act if the view was
     * never torn down.
     */
    override fun onDestroy() {
        binding?.animView?.stopPlay()
        binding?.animView?.setAnimListener(null)
        binding?.svgaView?.stopAnimation()
        super.onDestroy()
    }

    /**
     * SVGA is only paused, but animView is fully stopped, so ride playback must be started again
     * on resume.
     */
    override fun onPause() {
        super.onPause()
        binding?.svgaView?.pauseAnimation()
        binding?.animView?.stopPlay()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (isViewCreated && isSVgaStart) {
            binding?.svgaView?.startAnimation()
        }
        // Needs isPaused, so the first resume after creation does not start a second ride playback
        // next to the one from init.
        if (isViewCreated && isInit && isCopy && isPaused && previewType == CoupleItemKeys.ride) {
            play(fileName)
        }
        isPaused = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        if (previewType == CoupleItemKeys.ride) {
            // The outfit's own imageUrl is preferred, with previewImage as the fallback; both are
            // cached on disk.
            binding?.previewIv?.let { previewIv ->
                if (outfitItem?.imageUrl.isNullOrEmpty()) {
                    ImageLoader2.fromContext(AppContextHolder.appContext)
                        .load(CacheKeyGlideUrl(previewImage))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(previewIv)
                } else {
                    ImageLoader2.fromContext(AppContextHolder.appContext)
                        .load(CacheKeyGlideUrl(outfitItem?.imageUrl))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(previewIv)
                }
            }
            // Without an animation URL nothing will load, so the loading bar would spin forever.
            if (outfitItem?.animationUrl.isNullOrEmpty()) {
                binding?.loadingBar?.visibility = View.GONE
            }
            binding?.svgaView?.visibility = View.GONE
            // Covers the case where the file was ready before the view existed.
            if (!isInit && isCopy && isViewCreated && !outfitItem?.animationUrl.isNullOrEmpty()) {
                init()
            }
            binding?.tipsDesc?.text =
                CommonConfig.AccountManager.getInstance().getRidePreviewTip()
        } else if (previewType == CoupleItemKeys.avatarFrame) {
            binding?.previewIv?.let { previewIv ->
                if (outfitItem?.imageUrl.isNullOrEmpty()) {
                    ImageLoader2.fromContext(AppContextHolder.appContext)
                        .load(CacheKeyGlideUrl(previewImage))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(previewIv)
                } else {
                    ImageLoader2.fromContext(AppContextHolder.appContext)
                        .load(CacheKeyGlideUrl(outfitItem?.imageUrl))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(previewIv)
                }
            }
            if (outfitItem?.animationUrl.isNullOrEmpty()) {
                binding?.loadingBar?.visibility = View.GONE
            }
            binding?.animView?.visibility = View.GONE
            // Starts the SVGA here when the file was ready before the view existed.
            if (!isSVgaStart && isCopy && isViewCreated && !outfitItem?.animationUrl.isNullOrEmpty()) {
                playSvga()
            }
            binding?.tipsDesc?.text =
                CommonConfig.AccountManager.getInstance().getAvatarFramePreviewTip()
        } else if (previewType == CoupleItemKeys.cpNickname) {
            // Nickname preview is static, so all animation views and the spinner are hidden. The
            // frame comes from animId, with fixed sample nicknames.
            binding?.loadingBar?.visibility = View.GONE
            binding?.animView?.visibility = View.GONE
            binding?.svgaView?.visibility = View.GONE
            binding?.cpNickname?.let {
                it.visibility = View.VISIBLE
                //设置展示的画框
                it.setCpBackground(animId ?: -1)
                    .setStartNickname("Jack")//男方昵称
                    .setEndNickname("Rose")//女方昵称
                    .enableCpNickname(true, 25)//开启昵称展示
                    .setTextSize(14F)
            }
            binding?.tipsDesc?.text = CommonConfig.AccountManager.getInstance().getCpPreviewTip()
            binding?.loadingBar?.visibility = View.GONE
        } else if (previewType == CoupleItemKeys.cpAvatar) {
            binding?.animView?.visibility = View.GONE
            binding?.svgaView?.visibility = View.GONE
            binding?.cpNickname?.visibility = View.GONE
            binding?.loadingBar?.visibility = View.GONE
            binding?.tipsDesc?.text = CommonConfig.AccountManager.getInstance().getCpPreviewTip()
            // Avatar preview shows a default icon inside a frame picked by animId.
            binding?.cpIcon?.let {
                it.visibility = View.VISIBLE
                ImageLoader2.fromFragment(this)
                    .load(com.example.config.R.drawable.default_cp_icon_round)
                    .error(com.example.config.R.drawable.default_cp_icon_round).into(it.avatarIv)
                it.setFramePreview(
                    animId ?: -1,
                    R.drawable.default_cp_girl_icon_round
                )
            }
        }

        // Debounced, so rapid taps finish the host activity only once.
        binding?.exitBtn?.let {
            ViewClickUtils.setOnDebouncedClick(it) {
                activity?.finish()
            }
        }
    }
}
