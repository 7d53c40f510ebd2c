/*
 * Lets the user write a square post with up to 9 picked images and sends it. On send, each image
 * runs a status pipeline shared with ImageTranscodeCallback and UploadCallback: decodeAndUploadImg
 * transcodes, uploadToAliYun uploads, and auditCheck asks the server to check the picture. Every
 * branch of that pipeline ends in checkUploadFinish, which waits until all non-add images reach a
 * terminal status. It calls momentAdd only if every image is success, building the resource list
 * from their urls. The SquareImage objects in the adapter's data hold the shared state, so the
 * callbacks change them directly.
 */
package lover.heart.date.sweet.sweetdate.square

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.LoadingDialogHelper
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.TextHelper
import com.example.config.ToastUtils
import com.example.config.singleClick
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.CommonResponse
import com.example.config.model.square.MediaResource
import com.example.config.model.square.SquareImage
import com.example.config.model.square.SquareSendBean
import com.hwangjr.rxbus.RxBus
import app.analytics.ResultKeys
import app.capture.MediaDirs
import app.capture.UploadManager
import app.constants.MediaTypes
import app.constants.ScheduleStatus
import app.network.ApiProvider
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import lover.heart.date.sweet.sweetdate.databinding.FragmentSquareSendBinding
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textResource
import transcode.Transcoder

class SquareSendFragment : BaseJavisFragment() {

    /**
     * Set in onCreateView and read through safe calls everywhere else.
     */
    var binding: FragmentSquareSendBinding? = null
    /**
     * Registered in onCreate with a limit of 9; fetchPhoto does nothing while it is null.
     */
    var launcher: ActivityResultLauncher<*>? = null

    /**
     * Created lazily by showLoading and reused for later sends.
     */
    var loadingDialog: Dialog? = null
    /**
     * Set once the server accepts the post. It blocks further momentAdd calls, makes a tap on the
     * result overlay finish the activity, and suppresses the cancel log in onDestroyView.
     */
    var isSendSuccess = false
    /**
     * Marks an addMoment request in flight, so a second checkUploadFinish that sees all images
     * succeeded does not post the moment again meanwhile.
     */
    @Volatile
    private var momentAddSending = false

    /**
     * True while the text is under 10 characters. updateSendButtonBg flips it only when the length
     * crosses that threshold, and tvSend refuses to send while it is true.
     */
    var sendContentIsEmpty = true
    /**
     * Scheduled 3000 ms after a successful post and cancelled in onDestroyView.
     */
    var finishRunnable = Runnable {
        activity?.finish()
    }

    val RESULT_PICK_IMAGE = 232

    /**
     * Replaced with a fresh bean at the start of each send, so content and resources from an
     * earlier attempt are dropped.
     */
    var squareSendBean = SquareSendBean()

    /**
     * Final pipeline step for one image. An image already marked success skips the request, so a
     * resend only re-checks images that have not passed. Without a url the status is left as it
     * was and only checkUploadFinish runs.
     */
    internal fun auditCheck(squareImage: SquareImage) {
        if (squareImage.scheduleStatus == ScheduleStatus.success) {
            checkUploadFinish()
            return
        }
        val publicUrl = squareImage.url
        AppLogger.info(TAG, "auditCheck begin imageUrl:$publicUrl")
        if (publicUrl != null) {
            // Marked auditing before the request, so checkUploadFinish treats the image as still
            // in progress.
            squareImage.scheduleStatus = ScheduleStatus.auditing
            ApiProvider.getApi().detectPicture(publicUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Code 0 means the picture passed. Any other code marks it fail and shows the
                    // server msg, or upload_failed when msg is null.
                    if (it.code == 0) {
                        AppLogger.info(TAG , "auditCheck success")
                        squareImage.scheduleStatus = ScheduleStatus.success
                        checkUploadFinish()
                    } else {
                        squareImage.scheduleStatus = ScheduleStatus.fail
                        val msg = it.msg ?: resources.getString(R.string.upload_failed)
                        AppLogger.info(TAG, "auditCheck fail $msg")
                        ToastUtils.showToast(msg)
                        checkUploadFinish()
                    }
                }, {
                    // A request error counts as a failed audit, so the batch can still reach a
                    // terminal state.
                    squareImage.scheduleStatus = ScheduleStatus.fail
                    val msg = resources.getString(R.string.upload_failed)
                    ToastUtils.showToast(msg)
                    checkUploadFinish()
                }, {
                }, { d: Disposable ->
                    compositeDisposable?.add(d)
                })
        } else {
            checkUploadFinish()
        }
    }

    /**
     * Called after every pipeline step of every image, but it acts only once no image is left in
     * progress. Its callers include transcode and upload callbacks, so the work is wrapped in
     * ThreadUtil.runOnMainThread before it reads adapter data and touches views.
     */
    internal fun checkUploadFinish() {
        ThreadUtil.runOnMainThread {
            val adapter = (binding?.rvImage?.adapter as SquareSendAdapter)
            var isUploadFinish = true
            // The add item is skipped. Any image still transcoding, transcoded, uploaded or
            // auditing keeps the batch open, and the method ends with no UI change. Example:
            // statuses success, auditing gives unfinished; the later audit callback comes back
            // here.
            loop@ for (image in adapter.data) {
                if (image.isAddItem) {
                    continue@loop
                }
                if (image.scheduleStatus != ScheduleStatus.success &&
                    image.scheduleStatus != ScheduleStatus.fail && image.scheduleStatus != ScheduleStatus.uploadFailed && image.scheduleStatus != ScheduleStatus.transcodeFailed &&
                    image.scheduleStatus != ScheduleStatus.skipped) {
                    isUploadFinish = false
                    break@loop
                }
            }
            // 所有的不是addItem都上传完成
            if (isUploadFinish) {
                // Example: statuses success, uploadFailed, success are all terminal, but
                // uploadFailed clears this flag, so the fail tip is shown instead of posting.
                var allAuditSuccess = true
                loop1@ for (image in adapter.data) {
                    if (image.isAddItem) {
                        continue@loop1
                    }
                    if (image.scheduleStatus != ScheduleStatus.success && (image.scheduleStatus == ScheduleStatus.fail || image.scheduleStatus == ScheduleStatus.uploadFailed || image.scheduleStatus == ScheduleStatus.transcodeFailed
                            || image.scheduleStatus == ScheduleStatus.skipped)) {
                        allAuditSuccess = false
                    }
                }
                if (allAuditSuccess) {
                    var allAuditSuccess = true
                    // This second pass requires every non-add image to be exactly success before
                    // anything is submitted.
                    loop2@ for (image in adapter.data) {
                        if (image.isAddItem) {
                            continue@loop2
                        }
                        if (image.scheduleStatus != ScheduleStatus.success) {
                            allAuditSuccess = false
                        }
                    }
                    if (allAuditSuccess) {
                        // 全部通过能够提交了
                        for (image in adapter.data) {
                            val mediaResource = MediaResource()
                            mediaResource.type = MediaTypes.picture
                            mediaResource.cover = image.url
                            if (!image.isAddItem) {
                                squareSendBean.resourceList?.add(mediaResource)
                            }
                        }
                        // momentAdd's own guard stops a duplicate post if this branch is reached
                        // again while the request is running or after it succeeded.
                        momentAdd()
                    } else {
                        AppLogger.info(TAG , "momentAdd allAuditSuccess:$allAuditSuccess")
                        val errorMsg = CommonConfig.getInstance().configData?.statusFeedPhotoDesc
                            ?: resources.getString(R.string.fragment_square_send_tv6)
                        // statusFeedPhotoDesc from remote config takes precedence over the bundled
                        // string. The loading dialog is closed and the list is redrawn after the
                        // status changes.
                        showFailTip(errorMsg)
                        hideLoading()
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    AppLogger.info(TAG , "momentAdd allUploadFinishStatus:$allAuditSuccess")
                    val errorMsg = CommonConfig.getInstance().configData?.statusFeedPhotoDesc
                        ?: resources.getString(R.string.fragment_square_send_tv6)
                    // Same failure handling as above, reached when any image ended in a failed
                    // status.
                    showFailTip(errorMsg)
                    hideLoading()
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Starts or resumes the pipeline for one image. A non-empty compressPath means an earlier send
     * already transcoded it, so the next step comes from its status: transcoded goes to upload and
     * uploaded goes to audit. Any other status, success or a failure, only rechecks the batch.
     */
    private fun decodeAndUploadImg(squareImage: SquareImage) {
        val compressPath = squareImage.compressPath
        val hasDecoded = if (compressPath == null || compressPath.isEmpty()) false else true
        if (hasDecoded) {
            if (squareImage.scheduleStatus == ScheduleStatus.transcoded) {
                uploadToAliYun(squareImage)
            } else if (squareImage.scheduleStatus == ScheduleStatus.uploaded) {
                auditCheck(squareImage)
            } else {
                checkUploadFinish()
            }
        } else {
            // Marked transcoding before the async transcode, so checkUploadFinish, when called for
            // other images, does not treat this one as finished.
            squareImage.scheduleStatus = ScheduleStatus.transcoding
            val ctx = AppContextHolder.appContext
            val targetDir = MediaDirs.getTranscodeDirCleared(ctx, false) + File.separator
            try {
                // A null localImageUri throws here and lands in the catch. The filter returns
                // false for empty paths and for paths ending in .gif in any letter case, and true
                // otherwise.
                Transcoder.with(context).load(squareImage.localImageUri!!).ignoreBy(0).setTargetDir(targetDir)
                    .filter { path ->
                        if (TextUtils.isEmpty(path) || path!!.lowercase().endsWith(".gif"))
                            false
                        else
                            true
                    }
                    .setCompressListener(
                        ImageTranscodeCallback(squareImage, this)
                    )
                    .launch()
            } catch (e: Throwable) {
                // Any failure while setting up the transcode is handled like a transcode error
                // reported by ImageTranscodeCallback.
                e.printStackTrace()
                ToastUtils.showToast("transcode img failed:" + e.localizedMessage)
                squareImage.scheduleStatus = ScheduleStatus.transcodeFailed
                checkUploadFinish()
            }
        }

    }

    /**
     * Skips dismissal when the fragment's context is not an Activity, or when that activity is
     * finishing or destroyed.
     */
    private fun hideLoading() {
        val activity = this.context as? Activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        loadingDialog?.dismiss()
    }

    /**
     * Posts squareSendBean. Success shows the success overlay, posts SQUARE_REFRESH on RxBus,
     * schedules finishRunnable and logs success. A non-zero code or an error shows the fail
     * overlay instead.
     */
    private fun momentAdd() {
        AppLogger.info(TAG, "momentAdd")
        if (momentAddSending || isSendSuccess) {
            return
        }
        momentAddSending = true
        ApiProvider.addMoment(squareSendBean, object: Observer<CommonResponse> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable?.add(d)
            }

            override fun onNext(t: CommonResponse) {
                // Cleared first, so a later send can retry whatever the response code is.
                momentAddSending = false
                AppLogger.info(TAG, "momentAdd result:${t.code}")
                binding?.clSendResult?.visibility = View.VISIBLE
                if (t.code == 0) {
                    binding?.ivResult?.setImageResource(R.drawable.icon_square_send_successfully)
                    binding?.tvResult?.textResource = R.string.fragment_square_send_tv1
                    isSendSuccess = true
                    RxBus.get().post("SQUARE_REFRESH", "")
                    ThreadUtil.runOnMainThreadDelayed(finishRunnable, 3000)
                    SensorLogReporter.logSendMoment(ResultKeys.getSuccess())
                } else {
                    val errorMsg = t.msg ?: resources.getString(R.string.fragment_square_send_tv2)
                    showFailTip(errorMsg)
                    SensorLogReporter.logSendMoment(ResultKeys.getFail())
                }
                hideLoading()
            }

            override fun onError(e: Throwable) {
                momentAddSending = false
                val errorMsg = resources.getString(R.string.fragment_square_send_tv2)
                showFailTip(errorMsg)
                hideLoading()
            }

            override fun onComplete() {
            }

        })
    }

    /**
     * Validates the trimmed text, which needs at least 10 characters, then either runs the image
     * pipeline or posts the text alone. Example: "   hello world   " trims to 11 characters and
     * passes; "  hi        " has 12 characters untrimmed, which enables the button, but trims to 2
     * and is rejected.
     */
    private fun send() {
        squareSendBean = SquareSendBean()
        val editable = binding?.etContent?.text
        val s = editable?.trim()
        if (s.isNullOrEmpty() || s.length < 10) {
            ToastUtils.showToastRes(R.string.fragment_square_send_tv5)
            binding?.etContent?.requestFocus()
            return
        }
        squareSendBean.content = s.toString()
        // Picked images are inserted before the trailing entry, so a non-add first entry means at
        // least one image was picked.
        val adapter = binding?.rvImage?.adapter as SquareSendAdapter?
        if (adapter != null && adapter.data.size > 0 && !adapter.data[0].isAddItem) {
            squareSendBean.momentType = MediaTypes.picture
            // momentAdd is not called on this path; checkUploadFinish calls it once all images
            // have passed audit.
            showLoading("")
            for (image in adapter.data) {
                if (!image.isAddItem) {
                    decodeAndUploadImg(image)
                }
            }
            return
        } else {
            // 没有图片和视频
            val s1 = squareSendBean.content?.trim()
            if (s1.isNullOrEmpty()) {
                ToastUtils.showToastRes(R.string.fragment_square_send_tv5)
                binding?.etContent?.requestFocus()
                return
            }
        }
        momentAdd()
    }

    /**
     * Reuses the result overlay with the failure icon. Tapping it hides the overlay again unless
     * the send succeeded.
     */
    private fun showFailTip(message: String) {
        binding?.apply {
            clSendResult.visibility = View.VISIBLE
            ivResult.setImageResource(R.drawable.icon_square_send_failed)
            tvResult.text = message
        }
    }

    /**
     * Creates the dialog once and shows it again on later sends. Nothing is shown while the
     * activity is finishing or destroyed.
     */
    private fun showLoading(message: String) {
        val activity = this.context as Activity
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogHelper.createLoadingDialog(activity, message, false)
            }
            loadingDialog!!.show()
        }
    }

    /**
     * Uses the untrimmed length. Example: going from 9 to 10 characters sets sendContentIsEmpty to
     * false and sets square_send_button_bg once; further typing changes nothing until the length
     * drops below 10.
     */
    private fun updateSendButtonBg() {
        val length = binding?.etContent?.text?.length ?: 0
        if (length >= 10) {
            if (sendContentIsEmpty) {
                sendContentIsEmpty = false
                binding?.tvSend?.backgroundResource = R.drawable.square_send_button_bg
            }
        } else {
            if (!sendContentIsEmpty) {
                sendContentIsEmpty = true
                binding?.tvSend?.backgroundResource = R.drawable.square_send_15_corner
            }
        }
    }

    /**
     * Uploads only when the image has no url yet, and a null compressPath is passed as an empty
     * string. An image that already has a url from an earlier send goes to auditCheck if it is
     * still uploaded; otherwise only the batch check runs.
     */
    internal fun uploadToAliYun(squareImage: SquareImage) {
        val url = squareImage.url
        if (url == null || url.isEmpty()) {
            val compressPath = squareImage.compressPath
            AppLogger.info(TAG , "uploadToAliYun begin compressPath:$compressPath")
            UploadManager.getInstance().uploadFile(
                "",
                compressPath ?: "",
                UploadCallback(squareImage, this)
            )
        } else {
            if (squareImage.scheduleStatus == ScheduleStatus.uploaded) {
                auditCheck(squareImage)
            } else {
                checkUploadFinish()
            }
        }
    }

    /**
     * Opens the picker through the launcher registered in onCreate, and does nothing if that
     * launcher was never registered.
     */
    fun fetchPhoto(maxCount: Int) {
        launcher?.let {
            SystemUtil.launchPicker(it, "PICK_IMAGE")
        }
    }

    /**
     * Wires the views once the binding exists: the header with nickname and avatar, a 3-column
     * image grid seeded with one entry, and the close, result, send and text listeners.
     */
    fun initView() {
        binding?.apply {
            ivClose.singleClick {
                activity?.finish()
            }
            tvNickName.text = CommonConfig.getInstance().userNickname
            ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(CommonConfig.getInstance().userAvatar))
                .override(DensityUtils.dp2px(100f))
                .placeholder(R.drawable.default_icon_round)
                .error(R.drawable.default_icon_round)
                .circleCrop()
                .into(ivHead)
            rvImage.apply {
                val data = mutableListOf<SquareImage>()
                // This single entry is the one that picked images are inserted in front of.
                data.add(SquareImage())
                val adapter = SquareSendAdapter(lover.heart.date.sweet.sweetdate.R.layout.adapter_square_send_image, data)
                setAdapter(adapter)
                // Tapping an entry without a localImageUri opens the picker. Example: the last
                // entry at position 3, with three images before it, passes 9 - 3 = 6.
                adapter.setOnItemClickListener { adapter, view, position ->
                    val item = (adapter as SquareSendAdapter).data[position]
                    if (item.localImageUri == null) {
                        // 去选择图片
                        fetchPhoto(9 - position)
                    }
                }
                // Any child view click only refreshes the send button state.
                adapter.setOnItemChildClickListener { adapter, view, position ->
                    updateSendButtonBg()
                }
                layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            }
            // After success, a tap closes the screen. After a failure, it hides the overlay so the
            // user can edit and send again.
            clSendResult.singleClick {
                if (isSendSuccess) {
                    activity?.finish()
                } else {
                    binding?.clSendResult?.visibility = View.GONE
                }
            }
            // Before send runs, the text is lowercased and rejected if TextHelper.isClean refuses
            // it.
            tvSend.singleClick(2000) {
                if (!sendContentIsEmpty) {
                    val text = binding?.etContent?.text
                    val value = text.toString().lowercase()
                    if (!TextHelper.isClean(value)) {
                        ToastUtils.showToast("Contains illegal vocabulary.")
                        return@singleClick
                    }
                    send()
                } else {
                    ToastUtils.showToastRes(R.string.fragment_square_send_tv5)
                }
            }
            etContent.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateSendButtonBg()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            rvImage.requestFocus()

            CommonConfig.getInstance().configData?.statusFeedPhotoDesc?.let {
                tvPicTip.text = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Picked uris are inserted one by one at size - 1, in front of the last entry. Example:
        // data with one entry has size 1, so the first uri goes to index 0 and the picked image
        // sits before that entry. Once size is 9, each further uri overwrites the last entry's
        // localImageUri instead of growing the list.
        launcher = SystemUtil.registerPicker(this, 9) { uriList ->
            if (uriList.size > 0) {
                val adapter = (binding?.rvImage?.adapter as SquareSendAdapter)
                for (uri in uriList) {
                    var size = adapter.data.size
                    if (size < 9) {
                        val image = SquareImage()
                        image.localImageUri = uri
                        // The index < 0 guard covers an empty list, where insertion goes to
                        // position 0.
                        val index = size - 1
                        adapter.data.add(if (index < 0) 0 else index, image )
                    } else if (size == 9) {
                        adapter.data[size - 1].localImageUri = uri
                    }
                }
                updateSendButtonBg()
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        //使用ViewBinding技术获取根布局
        binding = FragmentSquareSendBinding.inflate(inflater)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the pending finish so it cannot run after the view is gone. Leaving without a
        // successful post is logged as a cancel.
        ThreadUtil.cancelMainTask(finishRunnable)
        if (!isSendSuccess) {
            SensorLogReporter.logSendMoment(ResultKeys.getCancel())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            StatusBarHelper.setupStatusBar(it, binding?.tvSend)
        }
        initView()
    }

    companion object {
        /**
         * tag exposes the private TAG, so ImageTranscodeCallback and UploadCallback log under the
         * same name.
         */
        private val TAG = SquareSendFragment::class.java.simpleName
        val tag: String
            get() = TAG

        /**
         * Creates the fragment with the given arguments, which may be null.
         */
        fun newInstance(bundle: Bundle?): SquareSendFragment {
            val fragment = SquareSendFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
