/*
 * Walks a user through recording a short selfie video and submitting it for audit. A tap on the
 * video image or the continue button asks for permissions and opens VideoRecordActivity.
 * onActivityResult resolves the returned path, rejects clips under 5 seconds, shows the loading
 * dialog and calls uploadVideo, which reads a cover frame and the video size on a pool thread and
 * hands the compressed cover to TranscodeCallback. That callback calls uploadToAliYunWithImg, and
 * VideoUploadCallback waits for both the video and image URLs before calling uploadToServer. A
 * successful audit reply sets videoUploadSuccessed, which showGirlEndPopu requires before it shows
 * the closing popup.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.capture.MediaDirs
import app.capture.UploadManager
import transcode.Transcoder
import app.constants.PrefKeys
import network.ApiLocator
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import app.popup.PopupHelper
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.ThreadUtil
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.DrawableConverter
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.LoadingDialogHelper
import com.example.config.MmkvPreferences
import com.example.config.R.drawable
import com.example.config.R.string
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.MediaPathUtils
import com.example.config.ViewClickUtils
import com.example.config.base.BaseActivity
import com.brasabex.video.live.R
import com.brasabex.video.live.live.LanguageAdapter
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.databinding.ActivityGirlEnterBinding

class GirlEnterActivity : BaseActivity() {
    /**
     * Assigned in onCreate and nullable, so most accesses use safe calls; the `!!` uses in
     * showLanguagePopu and uploadToServer assume onCreate has already run.
     */
    private var binding: ActivityGirlEnterBinding? = null

    /**
     * Built on the first showCountryChoose call and reused afterwards, so the label list and the
     * selection callback are fixed from then on.
     */
    var optionsPopu: OptionsPickerView<String>? = null

    /**
     * Created once by showLoading and reused; hideLoading dismisses this same instance.
     */
    var loadingDialog: Dialog? = null

    /**
     * Used by fetchVideo and dispatchTakeVideoIntent, and onActivityResult handles only results
     * that carry this code.
     */
    val REQUEST_VIDEO_CAPTURE = 122

    var languagePopup: QMUIPopup? = null


    companion object {
        private val TAG = "GirlEnterActivity"

        /**
         * Exposes the private TAG so TranscodeCallback can log under the activity's tag.
         */
        fun getTag(): String {
            return TAG
        }

    }

    @SuppressLint("CheckResult")
    private fun fetchVideo() {
        var rxPermissions = RxPermissions(this)
        // RxPermissions emits a single true only when every requested permission is granted, so
        // one denial leads to the settings branch.
        rxPermissions.request(*SystemUtil.getPermissions())
            .subscribe({ granded: Boolean ->
                if (granded) {
                    val intent = Intent(this@GirlEnterActivity, VideoRecordActivity::class.java)
                    // Passes a 10-second limit to the recorder through the standard duration
                    // extra.
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
                    startActivityForResult(intent, REQUEST_VIDEO_CAPTURE)

                } else {
                    // Opens the app settings so the user can grant the denied permissions by hand,
                    // and explains why in a toast.
                    SystemUtil.openSettings(this@GirlEnterActivity)
                    ToastUtils.showToast("We need Camera&Audio permission")
                }

            }, { e -> e.printStackTrace() })
    }

    private fun dispatchTakeVideoIntent() {
        try {
            //record video
            val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
            takeVideoIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
            takeVideoIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
            if (takeVideoIntent.resolveActivity(packageManager) != null) {
                startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE)
            }
        } catch (t: Throwable) {
            ToastUtils.showToast("Open camera failed")
            return
        }

    }

    /**
     * Safe to call before any dialog exists. Exceptions from dismiss are swallowed, so the failure
     * and success paths can call it without checks.
     */
    fun hideLoading() {
        try {
            if (loadingDialog != null)
                loadingDialog!!.dismiss()
        } catch (ex: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTransparent(this)
        binding = ActivityGirlEnterBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // Both the video image and the continue button start the same permission-then-record flow.
        binding?.videoEnterIv?.let {
            ViewClickUtils.onSingleClick(it) {
                fetchVideo()
            }
        }


        binding?.continueEnter1Tv?.let {
            ViewClickUtils.onSingleClick(it) {
                fetchVideo()
            }
        }

        binding?.enter1Back?.let {
            ViewClickUtils.onSingleClick(it) {
                finish()
            }
        }

        // Brings back the first panel, the same swap onBackPressedCompat makes.
        binding?.enter2Back?.let {
            ViewClickUtils.onSingleClick(it) {
                binding?.enterCl1?.let { it.visibility = View.VISIBLE }
                binding?.enterCl2?.let { it.visibility = View.GONE }
            }
        }

        // Goes through the upload gate in showGirlEndPopu, so this only shows a toast until an
        // audit upload has succeeded.
        binding?.okEnter2Tv?.let {
            ViewClickUtils.onSingleClick(it) {
                showGirlEndPopu()
            }
        }
        // The row and its text view both open the same picker.
        binding?.countryEnter2Ll?.let {
            ViewClickUtils.onSingleClick(it) {
                showCountryChoose()
            }
        }

        binding?.countryEnter2Tv?.let {
            ViewClickUtils.onSingleClick(it) {
                showCountryChoose()
            }
        }

    }

    /**
     * Shows a one-level picker of countries and writes the chosen label into countryEnter2Tv.
     */
    private fun showCountryChoose() {
        if (optionsPopu == null) {
            // 选项1
            val lables: MutableList<String> = ArrayList<String>()
            lables.addAll(
                arrayListOf(
                    "India",
                    "Saudi Arabia",
                    "Malaysia",
                    "USA",
                    "Ghana",
                    "UAE",
                    "Indonesia",
                    "Others"
                )
            )

            optionsPopu = OptionsPickerBuilder(this) { options1, option2, options3, v ->
                val tx = lables[options1]
                binding?.countryEnter2Tv?.text = tx
            }.build()

            optionsPopu?.setPicker(lables)
        }
        optionsPopu?.show()
    }

    private fun showLanguagePopu() {
        if (languagePopup == null) {
            val rootView = LayoutInflater.from(this).inflate(R.layout.popu_language, null)
            val languageList = rootView.findViewById<RecyclerView>(R.id.language_list)
            languageList?.layoutManager = LinearLayoutManager(this)
            languageList?.adapter = LanguageAdapter(object : LanguageAdapter.LanguageListener {
                override fun onLanguageSelected(lang: String) {
                    binding?.countryEnter2Tv?.text = lang
                    languagePopup?.dismiss()
                }

            })

            languagePopup = QMUIPopups
                .popup(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .preferredDirection(0)
                .view(rootView)
                .dismissIfOutsideTouch(true)
                .dimAmount(0.6f)
                .arrow(false)
                .animStyle(4)
                .onDismiss {
                }
            rootView.findViewById<View>(R.id.close)?.let {
                ViewClickUtils.onSingleClick(it) {
                    languagePopup?.dismiss()
                }
            }
        }

        languagePopup?.show(binding?.countryEnter2Tv!!)
    }

    /**
     * Creates a fresh VideoUploadCallback for each upload, which carries the size and duration
     * through to uploadToServer once both URLs are known.
     */
    fun uploadToAliYunWithImg(
        transcodeVideoPath: String,
        thumbPath: String,
        contentUri: String,
        width: Int,
        height: Int,
        duration: Long,
        videoCall: Int
    ) {

        val watcher =
            VideoUploadCallback(transcodeVideoPath, thumbPath, this, width, height, duration, videoCall)
        UploadManager.getInstance().upload(
            transcodeVideoPath,
            thumbPath, watcher
        )
    }

    /**
     * Set on any successful reply from uploadAuditInfo, whatever its code, and read by
     * showGirlEndPopu as its gate. A network error leaves it false.
     */
    var videoUploadSuccessed = false
    /**
     * Sends only the image and video URLs to uploadAuditInfo. The request runs on an IO thread and
     * the reply is handled on the main thread, where views and popups can be touched.
     */
    fun uploadToServer(
        videoType: Int,
        videoUrl: String,
        imgUrl: String,
        width: Int,
        height: Int,
        duration: Long,
        isVideoCall: Boolean
    ) {
        DebugLogger.info(TAG, "videoUrl:$videoUrl  imgUrl:$imgUrl")

        ApiLocator.getApi()
            .uploadAuditInfo(imgUrl, videoUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                DebugLogger.info(TAG, "uploadAuditInfo successed")
                videoUploadSuccessed = true
                hideLoading()
                // Shows the uploaded cover in videoEnterIv, cropped to the centre with 10dp
                // rounded corners and the default picture as a placeholder.
                val requestOptions = RequestOptions()
                    .placeholder(drawable.video_enter_pic)
                ImageLoader2.with(App.getInstance())
                    .load(CacheKeyGlideUrl(imgUrl))
                    .transform(
                        CenterCrop(),
                        RoundedCorners(DensityUtils.dp2px(10f))
                    )
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(binding?.videoEnterIv!!)

                // Code 0 goes straight to the closing popup. Any other code with a message shows a
                // one-button failure hint instead.
                if (response.code == 0) {
                    showGirlEndPopu()
                } else if (response.msg != null) {
                    val popu = PopuWindowsHint.showHintPopup(
                        this@GirlEnterActivity,
                        response.msg,
                        positvieListener = {

                        },
                        negativeListener = {
                            if (response.code == 10001) {
                                // For code 10001 the hint's negative button also closes the
                                // activity.
                                finish()
                            }
                        },
                        singleBtnOnly = true,
                        hideOneBtn = false,
                        hintTitle = "" + resources.getString(string.failed_title)
                    )
                    // The hint is anchored to the window's decor view.
                    val decorView = window.decorView
                    if (decorView != null) {
                        popu.show(
                            decorView,
                            this@GirlEnterActivity,
                            "uploadAuditInfo showHintPopu"
                        )
                    }
                }

                // Code 10001 also switches the account to male and stores "forever_male" under the
                // gender preference key, independent of whether a message was shown.
                if (response.code == 10001) {
                    CommonConfig.AccountManager.getInstance().setGender("male")
                    MmkvPreferences.getDefault()
                        .putString(
                            PrefKeys.AdKeysHolder.genderKey,
                            "forever_male"
                        )
                }
            }, { ex: Throwable? ->
                DebugLogger.infoWithThrowable(TAG, "uploadAuditInfo failed", ex)
                ToastUtils.showToast("upload failed")
                hideLoading()
            })

    }

    /**
     * Reads the cover frame and size of the video, compresses the cover and starts the upload.
     */
    private fun uploadVideo(
        path: String,
        contentUri: String,
        videoCall: Int
    ) {

        // A path that doesn't exist on disk ends the flow here and dismisses the loading dialog
        // shown by onActivityResult.
        if (!File(path).exists()) {
            hideLoading()
            ToastUtils.showToast("File doesn't exit")
            return
        }


        // Records this path as not yet done. TranscodeCallback and VideoUploadCallback read this
        // entry to decide whether to go on uploading or to cancel.
        CommonConfig.AccountManager.getInstance().uploadStates.put(path, false)
        // Metadata reads, frame grabbing and image conversion run on a pool thread, off the main
        // thread.
        ThreadUtil.runOnPoolThread {
            var imgPath = ""
            // Width and height stay strings because TranscodeCallback parses them with toInt; "0"
            // stands in when the metadata is missing.
            var width = ""
            var height = ""
            var duration = 0L
            var retriever: MediaMetadataRetriever? = null
            var bitmap: Bitmap? = null
            try {
                retriever = MediaMetadataRetriever()
                retriever.setDataSource(path)
                DebugLogger.debug(TAG, "path:" + path)
                // The frame is taken before the size and duration, so if a later read throws, the
                // bitmap is still kept and the upload goes on with the default values.
                bitmap = retriever.frameAtTime
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: "0"
                height =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "0"
                // Milliseconds are truncated to whole seconds, e.g. 7800 becomes 7. A missing
                // duration makes `!!` throw, which the empty catch absorbs, leaving duration at 0.
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                    .toLong() / 1000
                DebugLogger.debug(TAG, "$width,$height,$duration")
            } catch (t: Throwable) {

            } finally {
                // Release runs in finally even after a failed read, and errors while releasing are
                // ignored.
                try {
                    retriever?.release()
                } catch (t: Throwable) {
                }
            }


            if (bitmap != null) {
                // The conversion's success callback receives an image path. That image is
                // compressed by Transcoder into the transcode image directory, and the result goes
                // to TranscodeCallback.
                DrawableConverter.convert(bitmap, { _imgPath, time ->
                    imgPath = _imgPath
                    val out =
                        MediaDirs.getTranscodeImageDir(AppManager.appContext, true)
                            .toString() + File.separator
                    Transcoder.with(this)
                        .load(imgPath)
                        .ignoreBy(100)
                        .setTargetDir(out)
                        .filter { file -> !TextUtils.isEmpty(file) && !(file!!.lowercase(Locale.getDefault())).endsWith(".gif") }
                        .setCompressListener(
                            TranscodeCallback(
                                path,
                                this,
                                contentUri,
                                width,
                                height,
                                duration,
                                videoCall,
                                imgPath
                            )
                        )
                        .launch()
                }, { errMsg ->
                    ToastUtils.showToast("get cover failed:$errMsg")
                    hideLoading()
                })

                bitmap.recycle()
            } else {
                // When no frame could be read, nothing is uploaded.
                ToastUtils.showToast("get cover failed")
                hideLoading()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DebugLogger.info(TAG, "requestCode:$requestCode")
        // Only completed recordings that return an Intent are handled; a cancel or a null result
        // does nothing.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_VIDEO_CAPTURE) {
                try {
                    var path: String? = "${data.data}"
                    if (path!!.startsWith("content://")) {
                        path = MediaPathUtils.getPath(this, data.data)
                    }
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(path)
                        val duration =
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                                .toLong() / 1000

                        // Clips shorter than 5 whole seconds are rejected before the loading
                        // dialog appears, e.g. 4900 ms truncates to 4 and is refused. If the
                        // duration can't be read, the exception is swallowed and the clip goes on
                        // to upload.
                        if (duration < 5L) {
                            ToastUtils.showLongToast("Please record again and turn on the front camera and record at least 5 seconds Selfie Video")
                            return
                        }
                    } catch (e: Throwable) {
                    } finally {
                        try {
                            retriever.release()
                        } catch (e: Throwable) {
                        }
                    }

                    showLoading("")
                    data.dataString?.let {
                        // The value 2 makes VideoUploadCallback report isVideoCall as true to
                        // uploadToServer.
                        uploadVideo(path!!, it, 2)
                    }
                    DebugLogger.debug("record:", "data:" + data.dataString)
                } catch (e: Throwable) {
                    hideLoading()
                    ToastUtils.showToast("Wrong data, please try another media")
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * When the second panel is showing, back returns to the first panel instead of leaving the
     * activity.
     */
    override fun onBackPressedCompat() {
        if (binding?.enterCl2?.visibility == View.VISIBLE) {
            binding?.enterCl1?.let { it.visibility = View.VISIBLE }
            binding?.enterCl2?.let { it.visibility = View.GONE }
        } else {
            super.onBackPressedCompat()
        }
    }

    /**
     * The message is used only when the dialog is first created; later calls reuse that dialog
     * with its original text.
     */
    fun showLoading(loadingMsg: String) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogHelper.createLoadingDialog(
                this,
                loadingMsg,
                false
            )
        }
        loadingDialog!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared UploadManager when the activity goes away.
        UploadManager.getInstance().release()
    }

    fun showGirlEndPopu() {
        // Blocks the popup until uploadToServer has had a successful reply.
        if (!videoUploadSuccessed) {
            ToastUtils.showToast("Please record a video first")
            return
        }

        // Avoids showing a popup on an activity that is closing or already gone.
        if (!isFinishing && !isDestroyed) {
            // Both popup actions close the activity and set the skipFemaleEnterKey preference to
            // true.
            val popup = PopupHelper.createEnterEndPopup(this, {
                finish()
                MmkvPreferences.getDefault().putBoolean(PrefKeys.skipFemaleEnterKey(), true)
            }, {
                finish()
                MmkvPreferences.getDefault().putBoolean(PrefKeys.skipFemaleEnterKey(), true)
            })

            val hostView = window.decorView
            if (hostView != null) {
                popup?.show(hostView, this, "GirlEnterActivity showGirlEndPopu")
            }
        }
    }
}
