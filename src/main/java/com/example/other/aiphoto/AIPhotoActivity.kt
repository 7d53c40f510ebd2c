/*
 * Runs a screen where the user picks a photo of themselves and the server makes a generated photo
 * of them with a chosen girl. The picked image is transcoded (GIFs are skipped), uploaded and
 * checked by detectAvatar. Only then is createAiPhoto called, either with the girl the screen was
 * opened with or with one chosen in a dialog. Progress comes from getAiPhotoStatus, polled every 3
 * seconds by a coroutine until the status stops being generating; pushes on the AI photo path also
 * trigger a reload. Every response replaces aiPhotoStatus, and canCreate and updateStatus read it
 * to decide which views show and what the main image and buttons do.
 */
package com.example.other.aiphoto

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.AnimFileManager
import com.example.config.base.BaseActivity
import com.example.config.AppLogger
import com.example.config.StatusBarHelper
import com.example.config.CacheKeyGlideUrl
import com.example.config.LoadingDialogHelper
import com.example.config.ImageLoader2
import com.example.config.DensityUtils
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.MediaPathUtil
import com.example.config.ToastUtils
import com.example.config.ViewClickUtils
import com.example.config.model.AIPhotoHistoryModel
import com.example.config.model.AIPhotoStatus
import com.example.config.model.CommandModel
import com.example.config.model.CommonResponse
import com.example.config.model.CommonResponseT
import com.example.config.model.Girl
import com.example.config.view.BuyEasyPopupNew
import com.example.other.databinding.ActivityAiPhotoBinding
import app.constants.CallPathConfig
import app.constants.CoupleFeatureKeys
import app.constants.GenerateStatus
import app.constants.ResultStates
import network.ApiLocator
import app.capture.UploadManager
import transcode.Transcoder
import transcode.TranscodeListener as TranscodeCallback
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File

/**
 * One status object drives the whole screen. Each successful status response replaces it
 * wholesale, and the views are then redrawn from it, so no view state is kept apart from
 * aiPhotoStatus and generatingCount.
 */
class AIPhotoActivity : BaseActivity() {
    /**
     * Holds the last successful status response. While it is null, canCreate returns true, so the
     * screen starts in the empty, ready-to-create state.
     */
    private var aiPhotoStatus: AIPhotoStatus? = null
    /**
     * Comes from the PARAM_GIRL extra or from the selection dialog. Its udid scopes status
     * requests, with an empty string when it is null, and also filters which pushes cause a
     * reload.
     */
    var currentGirl: Girl? = null
    /**
     * Set only after detectAvatar accepts the upload with code 0. It is then sent to
     * createAiPhoto, as an empty string when null.
     */
    var currentUserUrl: String? = null
    /**
     * True only when the activity was opened with a girl. generateAnotherOne then keeps
     * currentGirl instead of clearing it, so a new photo skips the selection dialog.
     */
    var isFromGirl = false
    var loadingDialog: Dialog? = null
    var launcher: ActivityResultLauncher<*>? = null
    private var binding: ActivityAiPhotoBinding? = null
    /**
     * Holds the polling coroutine. There is at most one, because startUpdateTimer cancels the old
     * job before it launches a new one.
     */
    private var photoUpdateJob: Job? = null
    /**
     * Last photoInQueue value seen. Any value above 0 shows the animated count badge.
     */
    var generatingCount = 0
    var generatingAnimator: ValueAnimator? = null
    /**
     * Stays -1 unless initData finds the aiCouplePhoto privilege. It is passed to the selection
     * dialog.
     */
    private var minLoveLevel = -1
    override fun onBackPressedCompat() {
        super.onBackPressedCompat()
    }

    /**
     * currentGirl is read before initView and loadPhotoStatus because the status request uses its
     * udid. Passing true to loadPhotoStatus lets a photo that is already generating start the
     * polling loop.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiPhotoBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        launcher = SystemUtil.registerImagePicker(this, 1) { result ->
            val uri = result[0] as Uri
            showLoading("")
            decodeAndUploadImg(null, uri)
        }
        val intent = intent
        if (intent != null) {
            val b = intent.extras
            if (b != null) {
                currentGirl = b.getSerializable(PARAM_GIRL) as? Girl
            }
        }
        if (currentGirl != null) {
            isFromGirl = true
        }
        StatusBarHelper.fitStatusBar(this, binding!!.barLayout)
        initView()
        initData()
        loadPhotoStatus(true)
    }

    /**
     * The dialog is built with minLoveLevel. A selection is stored in currentGirl first, so later
     * pushes and status requests are scoped to that girl, and then the photo is created.
     */
    private fun chooseGirl() {
        val dialog = AIPhotoApplicableGirlsDialog.newInstance(minLoveLevel)
        dialog.myListener = (object : AIPhotoApplicableGirlsDialog.GirlSelectListener {
            override fun onGirlSelected(girl: Girl) {
                currentGirl = girl
                createPhoto(girl)
            }
        })
        dialog.show(supportFragmentManager, "")
    }

    /**
     * Posts the girl's udid and the uploaded image URL. Code 0 starts polling; any other code
     * shows the server message. The loading dialog is raised before the null check.
     */
    private fun createPhoto(girl: Girl?) {
        showLoading("")
        if (girl == null) {
            return
        }
        ApiLocator.getApi().createAiPhoto(girl.udid, currentUserUrl?:"")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: CommonResponse ->
                    hideLoading()
                    if (response.code == 0) {
                        // Polling makes its first status request immediately, so the generating
                        // state appears without waiting 3 seconds.
                        startUpdateTimer()
                    } else {
                        ToastUtils.showToast(response.msg?:"")
                    }
                },
                { e: Throwable ->
                    if (isFinishing || isDestroyed) {
                        return@subscribe
                    }
                    hideLoading()
                    ToastUtils.showToast(getString(R.string.failed))
                })
    }

    /**
     * updateStatus runs while aiPhotoStatus is still null, so the first frame is the
     * ready-to-create layout until the first response arrives.
     */
    private fun initView() {
        updateStatus()
        ViewClickUtils.onSingleClick(binding!!.backBtn) { finish() }
        // A finished photo opens the preview. Outside finished, canCreate being false can only
        // mean generating, so both inner branches call fetchPhoto. Tapping during generation
        // therefore starts another pick, which the queue count then reflects.
        ViewClickUtils.onSingleClick(binding!!.ivSpace) {
            if (aiPhotoStatus?.photoInfo?.status == GenerateStatus.finished) {
                // The preview gets a one-item list at position 0 and is flagged as not coming from
                // history. The history id is 0 because this entry is the current photo.
                val list: ArrayList<AIPhotoHistoryModel> = ArrayList<AIPhotoHistoryModel>()
                val url = aiPhotoStatus?.photoInfo?.photoUrl?:""
                val sourceUrl = aiPhotoStatus?.photoInfo?.rawPhotoUrl?:""
                val cdnUrl: String? = aiPhotoStatus?.photoInfo?.photoUrlCdn?:""
                val girlAvatar = aiPhotoStatus?.photoInfo?.girlAvatar
                val girlUDID = aiPhotoStatus?.photoInfo?.girlUdid
                val girlNickName = aiPhotoStatus?.photoInfo?.girlNickname
                list.add(
                    AIPhotoHistoryModel(
                        0,
                        sourceUrl,
                        url,
                        cdnUrl,
                        girlUDID,
                        girlNickName,
                        girlAvatar
                    )
                )

                val intent = Intent(this@AIPhotoActivity, AIPhotoPreviewActivity::class.java)
                val b = Bundle()
                b.putSerializable("param_data", list)
                b.putInt("param_position", 0)
                b.putBoolean("param_is_history", false)
                intent.putExtras(b)
                startActivity(intent)
            } else {
                if (canCreate()) {
                    fetchPhoto()
                } else {
                    if (aiPhotoStatus?.photoInfo?.status == GenerateStatus.generating) {
                        fetchPhoto()
                    }
                }
            }
        }
        ViewClickUtils.onSingleClick(binding!!.historyBtn) {
            val intent = Intent(this@AIPhotoActivity, AIPhotoHistoryActivity::class.java)
            startActivity(intent)
        }
        // The queue badge is another way into history, by replaying the history button's click.
        ViewClickUtils.onSingleClick(binding!!.countGenerating) {
            binding?.historyBtn?.performClick()
        }
        ViewClickUtils.onSingleClick(binding!!.useBtn) { useAsAvatar() }
        // This button has two jobs. When a photo can be created it acts like tapping the image,
        // and updateStatus labels it create_now. When the photo is finished it saves the photo,
        // labelled save_to_device. While generating it is hidden.
        ViewClickUtils.onSingleClick(binding!!.saveBtn) {
            if (canCreate()) {
                binding!!.ivSpace.performClick()
            } else {
                if (aiPhotoStatus?.photoInfo?.status == GenerateStatus.finished) {
                    // Saves rawPhotoUrl, while the image on screen is loaded from photoUrlCdn.
                    aiPhotoStatus?.photoInfo?.rawPhotoUrl?.let { saveToDevice(it) }
                }
            }
        }
        // For a finished photo, clearing photoInfo makes canCreate true, so the screen resets to
        // the empty layout and the image click goes to fetchPhoto. For a generating photo,
        // photoInfo is kept so polling and the loading views carry on, and the click still reaches
        // fetchPhoto through the generating branch.
        ViewClickUtils.onSingleClick(binding!!.generateAnotherOne) {
            if (!isFromGirl) {
                currentGirl = null
            }
            val status = aiPhotoStatus?.photoInfo?.status
            if (status != GenerateStatus.generating) {
                aiPhotoStatus?.photoInfo = null
                binding!!.generateAnotherOne.visibility = View.GONE
            }
            updateStatus()
            binding!!.ivSpace.performClick()
        }

        ViewClickUtils.onSingleClick(binding!!.questionBtn) {
            val hintPopup: HintPopup =
                PopuWindowsHint.showHintPopup(
                    this,
                    getString(R.string.rules_str),
                    getString(R.string.ai_photo_rule),
                    getString(R.string.ok),
                    {
                    },
                    false, true, false, false, null
                )
            // The popup is built before this check, but it is only anchored while the activity is
            // still alive.
            if (isFinishing || isDestroyed) {
                return@onSingleClick
            }
            hintPopup.showAtAnchor(binding!!.questionBtn, this, "ai_photo")
        }
    }

    /**
     * Runs on the main thread for PUSH_NOTIFICATION events. It reloads the status only for the AI
     * photo path, and only when no girl is selected or the push's authorId matches the current
     * girl's udid. A missing authorId becomes "-1".
     */
    @Subscribe(tags = [Tag("PUSH_NOTIFICATION")], thread = EventThread.MAIN_THREAD)
    fun pushNotify(model: CommandModel?) {
        if (model?.data?.uri != null && !model.data!!.uri!!.isEmpty()) {
            val uri = Uri.parse(model.data!!.uri!!)
            val path: String? = uri.path
            val udid = uri.getQueryParameter("authorId")?:"-1"
            if (path == CallPathConfig.aiPhotoPath) {
                if (currentGirl == null || udid == currentGirl!!.udid) {
                    // Passing false means this reload never starts polling. It still stops polling
                    // if the photo is no longer generating.
                    loadPhotoStatus(false)
                }
            }
        }
    }

    /**
     * Scans the config's privilege list. If several entries have the aiCouplePhoto type, the last
     * one wins; a null level becomes -1.
     */
    private fun initData() {
        val userData=CommonConfig.getInstance().getConfigData()
        userData?.lovePriviledgeList?.forEach {
            if(it.type==CoupleFeatureKeys.aiCouplePhoto)
            {
                minLoveLevel=it.level?:-1
            }
        }
    }
    /**
     * Cancels the animator and the polling job before super.onDestroy so that neither touches the
     * binding after the activity is torn down.
     */
    override fun onDestroy() {
        cancelGeneratingCountAnim()
        stopUpdateTask()
        super.onDestroy()
    }

    /**
     * Shows the badge and starts its animation while items are queued, and hides it and releases
     * the animator when the queue is empty.
     */
    private fun calCreating() {
        if (generatingCount > 0) {
            binding?.countGenerating?.visibility = View.VISIBLE
            startGeneratingCountAnim()
        } else {
            binding?.countGenerating?.visibility = View.GONE
            cancelGeneratingCountAnim()
        }
    }

    /**
     * Reuses an animator that already exists. The update listener reloads the string on each
     * frame, so a new generatingCount appears without a restart.
     */
    private fun startGeneratingCountAnim() {
        var baseText = getString(R.string.ai_photo_count_generating, generatingCount.toString())

        if (generatingAnimator == null) {
            val suffixes = arrayOf("", ".", "..", "...")
            // ofInt(0, 4) runs linearly over 1500 ms through the values 0 to 4. index % 4 turns 4
            // back into 0, so the suffix cycles "", ".", "..", "..." and value 3 shows "...".
            generatingAnimator = ValueAnimator.ofInt(0, suffixes.size).apply {
                duration = 1500
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { animation ->
                    val index = animation.animatedValue as Int
                    baseText = getString(R.string.ai_photo_count_generating,
                        generatingCount.toString())
                    binding?.countGenerating?.text = baseText + suffixes[index % suffixes.size]
                }
            }
        }

        // Stops a second call from restarting an animator that is already running, which would
        // reset the dots mid-cycle.
        if (generatingAnimator?.isRunning != true) {
            generatingAnimator?.start()
        }
    }

    /**
     * Removing the listeners and dropping the reference means the next start builds a fresh
     * animator.
     */
    private fun cancelGeneratingCountAnim() {
        generatingAnimator?.cancel()
        generatingAnimator?.removeAllUpdateListeners()
        generatingAnimator = null
    }

    /**
     * Free uses come first: a remainFreeCount above 0 goes straight to the picker. Otherwise
     * coinsPerTime is compared with the user's coins. With a cost of 50, a balance of 30 opens the
     * purchase popup and returns, while a balance of 50 passes because the check is strictly
     * greater. A null status counts as 0 free uses at 0 cost.
     */
    private fun fetchPhoto() {
        val remainFreeCount = aiPhotoStatus?.remainFreeCount?:0
        if (remainFreeCount <= 0) {
            val coinsNeed = aiPhotoStatus?.coinsPerTime?:0
            if (coinsNeed > CommonConfig.getInstance().getCoins()) {
                ToastUtils.showToast(getString(R.string.no_enough_coin))
                showBuyVipAndCoins(1,
                    0,
                    "",
                    "",
                    "",
                    "ai_photo",
                    "",
                    "",
                    "",
                    "",
                    "aiPhoto",
                    object : ViewUtils.ClickCallBack {
                        // Both callbacks are empty, so a purchase does not resume the pick; the
                        // user has to tap again.
                        override fun enoughClick(type: Int) {
                        }
                    },
                    object : BillingRepository.BuyCallBack {
                        override fun buySuccess(type: Int) {
                        }

                        override fun buyFailed(reason: String) {
                        }
                    }
                )
                return
            }
        }
        launcher?.let { SystemUtil.launchImagePicker(it, "PICK_IMAGE") }
    }

    /**
     * Forwards its arguments to ViewUtils.showBuyEasyPopup along with the current girl's locale,
     * and resets the window when the popup is dismissed. The popup is shown at the bottom of the
     * window through ivSpace, and any exception thrown while showing it is ignored.
     */
    fun showBuyVipAndCoins(
        type: Int, index: Int,
        btnStr: String, notEnoughStr: String, notEnoughBtStr: String, buyReason: String,
        author_id: String, girlIconUrl: String,
        checkBoxStr: String, buyLabelStr: String,
        buyType: String, clickCallBack: ViewUtils.ClickCallBack, buyCallBack: BillingRepository.BuyCallBack
    ) {
        if (isFinishing || isDestroyed) {
            return
        }
        val bepn: BuyEasyPopupNew? = ViewUtils.showBuyEasyPopup(this,
            "ai_photo",
            type,
            index,
            buyType, clickCallBack, object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    resetWindow()
                }
            }, buyCallBack, btnStr, notEnoughStr, notEnoughBtStr, buyReason, author_id,
            girlIconUrl, checkBoxStr, buyLabelStr, -1, false, null, null, null, currentGirl?.locale?:"", 0.0, null, false
        )
        if (bepn != null) {
            try {
                bepn.showAtLocation(binding?.ivSpace!!, Gravity.BOTTOM, 0, 0)
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Each successful response updates the badge only when the queue size changed, then replaces
     * aiPhotoStatus and redraws. Errors and non-zero codes only show a toast and leave both the
     * old status and the polling as they were.
     */
    private fun loadPhotoStatus(init: Boolean = false) {
        ApiLocator.getApi().getAiPhotoStatus(currentGirl?.udid?:"")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: CommonResponseT<AIPhotoStatus> ->
                    if (response.code == 0) {
                        if (generatingCount != (response.data?.photoInQueue ?: 0)) {
                            generatingCount = response.data?.photoInQueue ?: 0
                            calCreating()
                        }
                        aiPhotoStatus = response.data
                        updateStatus()
                        // Only the first load starts polling. Later generating responses come from
                        // the loop, which keeps itself running.
                        if (response.data?.photoInfo?.status == GenerateStatus.generating) {
                            if (init) {
                                startUpdateTimer()
                            }
                        }

                        // Any state other than generating ends the polling, including a missing
                        // photoInfo. This is how the loop stops once a photo is finished.
                        if (response.data?.photoInfo?.status != GenerateStatus.generating) {
                            stopUpdateTask()
                        }
                    } else {
                        ToastUtils.showToast(response.msg?:"")
                    }
                },
                { e: Throwable ->
                    if (isFinishing || isDestroyed) {
                        return@subscribe
                    }
                    ToastUtils.showToast(getString(R.string.failed))
                })
    }

    /**
     * One dialog is created lazily and reused, so the message is only applied on the first call.
     */
    fun showLoading(message: String) {
        if (isFinishing || isDestroyed) {
            return
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogHelper.createLoadingDialog(this, message, false)
        }
        loadingDialog!!.show()
    }

    private fun hideLoading() {
        if (isFinishing || isDestroyed) {
            return
        }
        loadingDialog?.dismiss()
    }

    companion object {
        const val PARAM_GIRL: String = "param_girl"
    }

    /**
     * Writes into the transcode directory. ignoreBy(0) sets the size limit to 0 for every image
     * that passes the filter. A successful transcode continues to the upload, and a transcode
     * error hides the loading dialog.
     */
    private fun decodeAndUploadImg(path: String?, b: Uri) {
        val output =
            MediaPathUtil.getTranscodeDir(AppContextHolder.appContext) + File.separator
        try {
            Transcoder.with(this)
                .load(b)
                .ignoreBy(0)
                .setTargetDir(output)
                // GIF images are left untouched
                .filter { source: String? ->
                    source != null && !source.isEmpty() && !source.lowercase()
                        .endsWith(".gif")
                }
                .setCompressListener(object : TranscodeCallback {
                    override fun onStart() {
                        ToastUtils.showIfDebug("start transcode")
                    }

                    override fun onSuccess(file: File?) {
                        AppLogger.debug("transcode2:", "" + file?.absolutePath)
                        // A null result file is passed on as an empty path.
                        val path = file?.path?:""
                        uploadToAliYun(path, b.toString())
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        ToastUtils.showToast("transcode img failed")
                        hideLoading()
                    }
                })
                .launch()
        } catch (e: Throwable) {
            ToastUtils.showToast("transcode img failed:" + e.localizedMessage)
        }
    }

    /**
     * prepare is called before every upload. A returned URL is checked by detectAvatar and, if
     * accepted, becomes currentUserUrl. Then the photo is created with the known girl, or the
     * selection dialog opens. Progress and cancel events are ignored.
     */
    private fun uploadToAliYun(pickImage: String, contentUri: String) {
        UploadManager.getInstance().prepare()
        UploadManager.getInstance().upload("", pickImage, object : UploadManager.UploadCallback {
            override fun onUploadProgress(uploadedSize: Long, totalSize: Long) {
            }

            override fun onUploadSucceed(fileUrl: String?) {
                if (fileUrl != null) {
                    ApiLocator.getApi().detectAvatar(fileUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { response: CommonResponse ->
                                if (response.code == 0) {
                                    currentUserUrl = fileUrl
                                    // Loading is hidden before branching. createPhoto raises it
                                    // again, while the selection dialog leaves it hidden.
                                    ThreadUtil.runOnMainThread {
                                        hideLoading()
                                        if (currentGirl != null) {
                                            createPhoto(currentGirl)
                                        } else {
                                            chooseGirl()
                                        }
                                    }
                                } else {
                                    val msg =
                                        response.msg ?: resources.getString(R.string.upload_failed)
                                    ToastUtils.showToast(msg)
                                    hideLoading()
                                }
                            },
                            { e: Throwable ->
                                if (isFinishing || isDestroyed) {
                                    return@subscribe
                                }
                                val msg = resources.getString(R.string.upload_failed)
                                ToastUtils.showToast(msg)
                                hideLoading()
                            })
                }
                // A successful upload with no URL only clears the loading dialog, with no message.
                if (fileUrl == null) {
                    hideLoading()
                }
                AppLogger.debug("upload", "onUploadVideoSucceed" + fileUrl)
            }

            override fun onUploadFailed(fileUrl: String?) {
                hideLoading()
                ToastUtils.showToast("set icon failed " + fileUrl)
            }

            override fun onUploadCancel(fileUrl: String?) {
            }
        })
    }

    /**
     * Safe to call repeatedly; clearing the field lets startUpdateTimer tell that no loop is
     * running.
     */
    fun stopUpdateTask() {
        photoUpdateJob?.cancel()
        photoUpdateJob = null
    }

    /**
     * Draws one of three layouts. The ready-to-create layout shows the add icon and the create
     * button. The generating layout shows the loading animation and creatingTips. The finished
     * layout shows the CDN image with 15 dp rounded corners plus the use and save buttons. The
     * bottom tip is refreshed in every case.
     */
    private fun updateStatus() {
        binding?.bottomTip?.text = aiPhotoStatus?.tips?:""

        if (canCreate()) {
            binding?.ivSpace?.setImageResource(R.drawable.bg_ai_photo_image)
            binding?.addIv?.visibility = View.VISIBLE
            binding!!.generateAnotherOne.visibility = View.GONE
            binding!!.loadingTitle.visibility = View.GONE
            binding!!.loadingContent.visibility = View.GONE
            binding!!.loadingView.visibility = View.GONE
            binding!!.loadingView.cancelAnimation()
            binding!!.useBtn.visibility = View.GONE
            binding!!.saveBtn.visibility = View.VISIBLE
            binding!!.saveBtn.text = getString(R.string.create_now)
        } else {
            binding!!.addIv.visibility = View.GONE
            if (aiPhotoStatus?.photoInfo?.status == GenerateStatus.generating) {
                binding?.ivSpace?.setImageResource(R.drawable.bg_ai_photo_image)
                binding?.generateAnotherOne?.visibility = View.VISIBLE
                binding?.useBtn?.visibility = View.GONE
                binding?.saveBtn?.visibility = View.GONE
                binding?.loadingTitle?.visibility = View.VISIBLE
                binding?.loadingContent?.visibility = View.VISIBLE
                binding?.loadingView?.visibility = View.VISIBLE
                binding?.loadingView?.playAnimation()
                binding?.loadingContent?.text = aiPhotoStatus?.photoInfo?.creatingTips?:""
            } else if (aiPhotoStatus?.photoInfo?.status == GenerateStatus.finished) {
                binding?.useBtn?.visibility = View.VISIBLE
                binding?.saveBtn?.visibility = View.VISIBLE
                binding?.loadingTitle?.visibility = View.GONE
                binding?.loadingContent?.visibility = View.GONE
                binding?.loadingView?.visibility = View.GONE
                binding?.loadingView?.cancelAnimation()
                if(!isFinishing&&!isDestroyed) {
                    binding?.saveBtn?.text = getString(R.string.save_to_device)
                }
                binding!!.ivSpace.let {
                    ImageLoader2.with(this).load(
                        CacheKeyGlideUrl(
                            aiPhotoStatus?.photoInfo?.photoUrlCdn?:""
                        )
                    )
                        .transform(RoundedCornersTransformation(
                            DensityUtils.dp2px(15f),
                            0))
                        .placeholder(R.drawable.bg_ai_photo_image)
                        .error(R.drawable.bg_ai_photo_image)
                        .into(it)
                }
                binding!!.generateAnotherOne.visibility = View.VISIBLE
            }
        }
    }

    // Polls the generation status every 3 seconds until the job is cancelled
    private fun startUpdateTimer() {
        // Cancelling first keeps a single loop. Each pass fires an asynchronous request without
        // waiting for it, so slow responses can overlap. lifecycleScope also ends the loop when
        // the activity is destroyed.
        stopUpdateTask()
        photoUpdateJob = lifecycleScope.launch {
            while (isActive) {
                loadPhotoStatus(false)
                delay(3000)
            }
        }
    }

    /**
     * The save runs on a pool thread. Only a result equal to ResultStates.success counts as saved,
     * and no result toast is shown once the activity is finishing.
     */
    private fun saveToDevice(url: String) {
        ToastUtils.showToastRes(R.string.saving)
        ThreadUtil.runOnPoolThread {
            AnimFileManager.saveImage(this, url) { isSuccess: String? ->
                if (isFinishing || isDestroyed) {
                    return@saveImage
                }
                if (ResultStates.success == isSuccess) {
                    ToastUtils.showToastRes(R.string.save_success)
                } else {
                    ToastUtils.showToastRes(R.string.failed)
                }
            }
        }
    }

    /**
     * Sets the generated photoUrl as the user's avatar. On code 0, UPDATE_EDIT_PROFILE is posted
     * on RxBus even if the activity is finishing; only the toast depends on the activity being
     * alive.
     */
    private fun useAsAvatar() {
        ApiLocator.getApi().editUserUrl(aiPhotoStatus?.photoInfo?.photoUrl?:"", "", "","")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: CommonResponse? ->
                    if (response?.code == 0) {
                        RxBus.get().post("UPDATE_EDIT_PROFILE", "")
                        if (isFinishing || isDestroyed) {
                            return@subscribe
                        }
                        ToastUtils.showToast(getString(R.string.success))
                    } else if (!isFinishing && !isDestroyed) {
                        ToastUtils.showToast(response?.msg ?: getString(R.string.failed))
                    }
                },
                { e: Throwable ->
                    if (isFinishing || isDestroyed) {
                        return@subscribe
                    }
                    ToastUtils.showToast(getString(R.string.failed))
                })
    }

    /**
     * Returns true when no status is loaded, when photoInfo is null, or when the status is
     * anything other than generating or finished. It returns false only for those two states.
     */
    fun canCreate(): Boolean {
        if (aiPhotoStatus == null) {
            return true
        }
        return aiPhotoStatus?.photoInfo?.status != GenerateStatus.generating && aiPhotoStatus?.photoInfo?.status != GenerateStatus.finished
    }
}
