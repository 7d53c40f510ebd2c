/*
 * Lets the user set a nickname, gender and avatar, then saves them on the device and on the
 * server. The fields genderStr, nameStr and currentIconUrl start from MMKV and change as the user
 * edits the text, picks a gender or uploads an avatar. An avatar pick goes from the launcher
 * registered in onCreate to a file path, then through decodeAndUploadImg (transcode) and
 * uploadToAliYun. A successful upload replaces currentIconUrl and refreshes the avatar view. The
 * shared loading dialog is shown when an image is picked and when saving, and each failure path
 * hides it again.
 */
package lover.heart.date.sweet.sweetdate.login

import android.app.Dialog
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import com.bumptech.glide.Glide
import com.example.config.AnimFileManager
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.LoadingDialogHelper
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.MediaPathUtils
import com.example.config.base.fragment.BaseLoginFragment
import com.example.config.model.CommonResponse
import com.example.config.singleClick
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import network.ApiLocator
import app.constants.PrefKeys
import app.capture.MediaDirs
import app.capture.UploadManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import transcode.Transcoder
import transcode.TranscodeListener as TranscodeCallback
import lover.heart.date.sweet.sweetdate.databinding.FragmentLoginInfoLayoutBinding

class LoginInfoFragment : BaseLoginFragment() {

    var genderPopu: OptionsPickerView<String>? = null
    /**
     * These defaults are read from MMKV when the fragment is constructed, so they show what was
     * last saved. If no nickname is stored, it falls back to "tony".
     */
    var genderStr = MmkvPreferences.getDefault().getString(PrefKeys.ANDROID_GENDER, "")
    var currentIconUrl =
        MmkvPreferences.getDefault().getString(PrefKeys.ANDROID_USER_ICON_URL, "")
    var nameStr = MmkvPreferences.getDefault().getString(PrefKeys.ANDROID_USER_NAME, "tony")
    var loadingDialog: Dialog? = null
    private var binding: FragmentLoginInfoLayoutBinding? = null

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = FragmentLoginInfoLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.sex?.singleClick {
            showGenderChoose()
        }
        binding?.ivAdd?.singleClick {
            fetchAvator()
        }
        binding?.ivAvator?.singleClick {
            fetchAvator()
        }
        binding?.confirm?.singleClick {
            save()
        }
        binding?.etNickname?.setText(nameStr.toString())
        // Moves the caret to the end of the prefilled nickname so typing adds to it.
        nameStr?.let {
            //把鼠标移动到文本末尾
            val length = it.length
            binding?.etNickname?.setSelection(length)
        }
        // Keeps nameStr in step with the text box, so save() sends what is currently typed.
        binding?.etNickname?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                nameStr = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        binding?.sex?.text = genderStr
        // Loads the stored avatar URL, if there is one, as soon as the view is ready.
        updateIcon()
    }

    var RESULT_PICK_IMAGE = 1000

    var launcher: ActivityResultLauncher<*>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker must be registered here, before the fragment starts, because fetchIconPhoto
        // launches it later. It is limited to one item, and only the first returned Uri is used.
        launcher = SystemUtil.registerPicker(
            this,
            1
        ) { mSelected: List<Uri> ->
            val data: Uri = mSelected[0]
            var path = MediaPathUtils.getPath(context, data)
            showLoading("")
            // Above API 28, the path is resolved again from the Uri on a pool thread. If that
            // throws or returns null, the loading dialog is hidden on the main thread and the
            // upload stops. Otherwise the transcode starts from that pool thread. Older versions
            // use the MediaPathUtils path directly.
            if (Build.VERSION.SDK_INT > 28) {
                ThreadUtil.runOnPoolThread {
                    context?.run {
                        try {
                            path = AnimFileManager.getPathFromUri(this, data)
                        } catch (e: java.lang.Exception) {
                            CrashReport.postCatchedException(e)
                            ThreadUtil.runOnMainThread { hideLoading() }
                            return@runOnPoolThread
                        }
                        //根据返回null判断失败，直接返回
                        path ?: run {
                            ThreadUtil.runOnMainThread { hideLoading() }
                            return@runOnPoolThread
                        }
                    }
                    decodeAndUploadImg(path!!, data.toString())
                }
            } else {
                decodeAndUploadImg(path ?: "", data?.toString() ?: "")
            }
        }
    }

    /**
     * A missing source file ends the flow with a toast and hides the loading dialog. Otherwise the
     * image is transcoded into the transcode directory, and the output file is passed to
     * uploadToAliYun. Paths that are empty or end in ".gif" (any case) are filtered out of
     * transcoding.
     */
    private fun decodeAndUploadImg(path: String, contentUri: String) {
        if (!File(path).exists()) {
            ToastUtils.showToast("File doesn't exit")
            hideLoading()
            return
        }
        //转码
        val outputDir =
            MediaDirs.getTranscodeDir(AppManager.appContext) + File.separator
        try {
            Transcoder.with(context)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(outputDir)
                .filter { path: String? -> !TextUtils.isEmpty(path) && !path!!.lowercase()
                    .endsWith(".gif")
                }
                .setCompressListener(object : TranscodeCallback {
                    override fun onSuccess(file: File?) {
                        AppLogger.debug("transcode2:", "" + file?.absolutePath)
                        // The transcoded file's path is uploaded, not the original one.
                        uploadToAliYun(file?.path ?: "", contentUri)
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        ToastUtils.showToast("transcode img failed")
                        hideLoading()
                    }

                    override fun onStart() {
                        ToastUtils.showIfDebug("start transcode")
                    }
                })
                .launch()
        } catch (e: Throwable) {
            ToastUtils.showToast("transcode img failed:" + e.localizedMessage)
            hideLoading()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared upload manager when this fragment is destroyed.
        UploadManager.getInstance().release()
    }

    private fun fetchAvator() {
        // The picker is only launched while the fragment is attached to an activity.
        activity?.let {
            fetchIconPhoto()
        }
    }

    private fun fetchIconPhoto() {
        if (context != null) {
            launcher?.let {
                SystemUtil.launchPicker(it, "PICK_IMAGE")
            }
        }
    }

    private fun hideLoading() {
        // Skips the dismiss when the activity is gone, finishing or destroyed, so no dismiss is
        // attempted on a dead window.
        val resumed = activity ?: return
        if (resumed.isFinishing || resumed.isDestroyed) return
        loadingDialog?.dismiss()
    }

    fun showLoading(content: String) {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        // The dialog is created once and then reused. The content text only takes effect on the
        // first call.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogHelper.createLoadingDialog(activity, content, false)
        }
        loadingDialog?.show()
    }

    private fun save() {
        showLoading("")
        // The values are written to MMKV before the request is made, so they stay saved locally
        // even if the server call fails.
        MmkvPreferences.getDefault().putString(PrefKeys.ANDROID_USER_ICON_URL, currentIconUrl ?: "")
        MmkvPreferences.getDefault().putString(PrefKeys.ANDROID_USER_NAME, nameStr ?: "")
        MmkvPreferences.getDefault().putString(PrefKeys.ANDROID_GENDER, genderStr ?: "")
        // Gender is sent in lower case ("Female" becomes "female"), or as "male" when it is null.
        // On success the host activity is finished and the loading dialog is left showing. On
        // failure the dialog is hidden and a toast is shown.
        ApiLocator.getApi().updateUserInfo(
            currentIconUrl ?: "",
            nameStr!!,
            genderStr?.lowercase() ?: "male",
            CommonConfig.getInstance().token
        )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
            { t: CommonResponse ->
                activity?.finish()
            }) { obj: Throwable ->
                obj.printStackTrace()
                hideLoading()
                ToastUtils.showToast("save failed")
            }
    }

    private fun showGenderChoose() {
        // The picker is built once and reused. Its callback gets the selected index, so index 2
        // becomes "Other". The name is stored with its capital letter and only lowercased in
        // save().
        if (genderPopu == null) {
            val datas = arrayListOf("Male", "Female","Other")
            genderPopu =
                OptionsPickerBuilder(context) { options1: Int, _, _, _ ->
                    // 返回的分别是三个级别的选中位置
                    val sex = datas[options1]
                    genderStr = sex
                    binding?.sex?.text = sex
                }.build()
            genderPopu?.setPicker(datas)
        }
        genderPopu?.show()
    }


    private fun updateIcon() {
        // Nothing is loaded when the URL is empty. Once an avatar is shown, the add button is
        // hidden.
        if (currentIconUrl?.isNotEmpty()!!) {
            Glide.with(this)
                .load(currentIconUrl)
                .placeholder(R.drawable.icon_default_avator)
                .error(R.drawable.icon_default_avator)
                .into(binding?.ivAvator!!)

            binding?.ivAdd?.visibility = View.GONE
        }
    }

    private fun uploadToAliYun(pickImage: String, uri: String) {

        // Cancels any upload still running, so only the most recent pick's upload continues.
        UploadManager.getInstance().cancel()
        UploadManager.getInstance().upload("", pickImage, object : UploadManager.UploadCallback {
            override fun onUploadStart(uploadId: String?) {
            }

            override fun onUploadProgress(totalSize: Long, uploadedSize: Long) {
            }

            override fun onUploadSucceed(urlPath: String?) {
                // The URL is stored first, then the dialog is hidden and the avatar refreshed on
                // the main thread, since the view can only be changed there.
                currentIconUrl = urlPath ?: ""
                ThreadUtil.runOnMainThread {
                    hideLoading()
                    updateIcon()
                }
                AppLogger.debug("upload", "onUploadVideoSucceed$urlPath")
            }

            override fun onUploadFailed(errMsg: String?) {
                hideLoading()
                ToastUtils.showToast("set icon failed $errMsg")
            }


        })

    }
}
