/*
 * Shows a bottom sheet where the user edits their nickname and avatar, then saves both locally and
 * to the server. On creation it registers an image picker. A picked image is transcoded into the
 * transcode directory and uploaded through UploadManager, and the returned URL replaces
 * currentIconUrl and redraws the avatar. Typing keeps nameStr in sync, and save writes nameStr and
 * currentIconUrl to preferences, to the account manager and to editMsnUser, closing the sheet on
 * either outcome. One lazily created loading dialog covers the pick-to-upload path and the save
 * call.
 */
package lover.heart.date.sweet.sweetdate.profile.dialog

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import transcode.TranscodeListener as TranscodeCallback
import app.capture.MediaDirs
import app.capture.UploadManager
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.GuestNameChecker
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.LoadingDialogHelper
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.singleClick
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import lover.heart.date.sweet.sweetdate.databinding.BottomSheetSetUserInfoLayoutBinding
import app.constants.PrefKeys
import network.ApiLocator
import transcode.Transcoder

/**
 * Extends BaseBottomSheetDialog, which calls getLayoutResView and initView to build the content.
 */
class PersonalInfoBottomSheetDialog : BaseBottomSheetDialog() {

    private var binding: BottomSheetSetUserInfoLayoutBinding? = null
    /**
     * Starts as the stored nickname and is overwritten on every text change, so save sends
     * whatever the field holds, including an empty string.
     */
    var nameStr = CommonConfig.AccountManager.getInstance().getUserNickname()
    var currentIconUrl = CommonConfig.AccountManager.getInstance().getUserAvatar()
    /**
     * The default nickname, compared with nameStr in initView to tell whether the user has changed
     * their name yet.
     */
    var originName = SystemUtil.getDefaultNickName()
    var RESULT_PICK_IMAGE = 232
    val RESULT_PICK_IMAGE_BG = 2322
    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = BottomSheetSetUserInfoLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        // The title covers three cases, for example default name with an empty avatar URL gives
        // tv6. A changed name with an avatar matches none of them, so the layout's own title
        // stays.
        if (originName == nameStr && currentIconUrl.isBlank()) {
            binding?.title?.setText(resources.getString(R.string.bottom_user_info_layout_tv6))
        }
        if (originName == nameStr && !currentIconUrl.isBlank()) {
            binding?.title?.setText(resources.getString(R.string.bottom_user_info_layout_tv7))
        }
        if (originName != nameStr && currentIconUrl.isBlank()) {
            binding?.title?.setText(resources.getString(R.string.bottom_user_info_layout_tv8))
        }
        // Records the time under the show-time key each time the view is built, not when the user
        // saves.
        MmkvPreferences.getDefault().putLong(PrefKeys.AdKeysHolder.getShowTimeKey(), System.currentTimeMillis())

        binding?.etNickname?.setText(nameStr)
        updateIcon()

        binding?.ivClose?.apply {
            singleClick {
                this@PersonalInfoBottomSheetDialog.dismiss()
            }
        }

        binding?.avatarLayout?.singleClick {
            fetchIconPhoto()
        }

        binding?.etNickname?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                nameStr = editable.toString()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        binding?.save?.singleClick {
            save()
        }
    }

    companion object {
        const val ARG_PARAMS = "ARG_PARAMS"
        const val TAG = "PersonalInfoBottom"

        @JvmStatic
        fun newInstance(): PersonalInfoBottomSheetDialog {
            val fragment = PersonalInfoBottomSheetDialog()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getIntentData(intent: Bundle?) {
    }

    var launcher: ActivityResultLauncher<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Takes the first picked item as a content Uri and starts transcoding. The loading dialog
        // stays up until the transcode error or upload callbacks hide it.
        launcher = SystemUtil.registerImagePicker(this, 1) { list ->
            val uri = list[0] as Uri
            this.showLoading("")
            this.decodeAndUploadImg(null, uri)
        }
    }

    private fun decodeAndUploadImg(picPath: String?, contentUri: Uri) {
        val dir = MediaDirs.getTranscodeDir(AppManager.appContext) + File.separator
        try {
            // The filter rejects empty paths and names ending in .gif in any case, so "photo.GIF"
            // is filtered out as well.
            Transcoder.with(context).load(contentUri).ignoreBy(0).setTargetDir(dir).filter { path ->
                //对于gif图片，不需要进行转码
                !TextUtils.isEmpty(path) && !path!!.lowercase().endsWith(".gif")
            }.setCompressListener(
                object : TranscodeCallback {
                    override fun onStart() {
                        ToastUtils.showIfDebug("start transcode")
                    }

                    override fun onSuccess(file: File?) {
                        AppLogger.debug("transcode2:", "" + file?.absolutePath)
                        // Passes the transcoded file path, or an empty string when no file came
                        // back, along with the original content Uri as text.
                        this@PersonalInfoBottomSheetDialog.uploadToAliYun(file?.path ?: "", contentUri.toString())
                    }

                    override fun onError(exception: Throwable?) {
                        hideLoading()
                        ToastUtils.showToast("transcode img failed")
                    }
                }
            ).launch()
        } catch (e: Throwable) {
            hideLoading()
            ToastUtils.showToast("transcode img failed:" + e.localizedMessage)
        }
    }

    var loadingDialog: Dialog? = null

    fun showLoading(title: String) {
        // The same dialog instance is reused across calls, and it is only shown while the host
        // activity is neither finishing nor destroyed.
        if (!(context as Activity).isFinishing && !(context as Activity).isDestroyed) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogHelper.createLoadingDialog(context!!, title, false)
            }
            loadingDialog!!.show()
        }
    }

    private fun hideLoading() {
        // Uses a safe cast, so hiding does nothing when the context is gone or is not an Activity.
        val activity = context as? Activity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * The values go to preferences and the account manager before the request, so they stay
     * updated locally even if the request fails.
     */
    private fun save() {
        GuestNameChecker.isGuestNameStale()
        showLoading("")
        val iconUrl = currentIconUrl
        val config = PrefKeys.AdKeysHolder
        MmkvPreferences.getDefault().putString(config.getIconUrlKey(), currentIconUrl)
        MmkvPreferences.getDefault().putString(config.getNicknameKey(), nameStr)
        CommonConfig.AccountManager.getInstance().setUserNickname(nameStr)
        CommonConfig.AccountManager.getInstance().setUserAvatar(iconUrl)
        // The avatar URL is sent as userName and the nickname as fullName, with an empty phone
        // number.
        ApiLocator.getApi().editMsnUser(
            userName = currentIconUrl ?: "",
            fullName = nameStr,
            phone = "",
            email = CommonConfig.AccountManager.getInstance().getEmail()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                hideLoading()
                // Success and failure both hide the loading dialog and close the sheet. Exceptions
                // from dismiss are printed instead of reaching the subscriber.
                try {
                    dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { throwable ->
                hideLoading()
                try {
                    dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * On success the URL is stored at once, and hiding the loading dialog and redrawing are posted
     * to the main thread.
     */
    private fun uploadToAliYun(pickImagePath: String, pickImage: String) {
        UploadManager.getInstance().prepare()
        UploadManager.getInstance().upload("", pickImagePath, object : UploadManager.UploadCallback {
            override fun onUploadSucceed(url: String?) {
                currentIconUrl = url ?: ""
                ThreadUtil.runOnMainThread {
                    hideLoading()
                    updateIcon()
                }
                AppLogger.debug("upload", "onUploadVideoSucceed" + url)
            }

            override fun onUploadFailed(failedMessage: String?) {
                // On failure currentIconUrl keeps its previous value, so a later save still sends
                // the old avatar.
                hideLoading()
                ToastUtils.showToast("set icon failed " + failedMessage)
            }

            override fun onUploadProgress(currentSize: Long, totalSize: Long) {
            }

            override fun onUploadStart(state: String?) {
            }

        })
    }

    fun fetchIconPhoto() {
        if (context != null) {
            // Returns silently when the launcher has not been registered, which happens in
            // onCreate.
            SystemUtil.launchImagePicker(launcher ?: return, "PICK_IMAGE")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the prepare call made before each upload.
        UploadManager.getInstance().release()
    }

    fun updateIcon() {
        AppLogger.error(TAG, "updateIcon: " + currentIconUrl)
        // The same round default drawable is shown while the image loads and when loading fails.
        if (currentIconUrl != null) {
            binding?.avatar?.let {
                ImageLoader2.with(AppManager.appContext).load(CacheKeyGlideUrl(currentIconUrl))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .into(it)
            }
        }
    }
}
