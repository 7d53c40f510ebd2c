/*
 * Lets the user edit their profile: a picked avatar image is transcoded, uploaded, checked by the
 * server's avatar check and only then shown, while nickname and age edits are tracked through text
 * watchers. The editable values start from the preference store and live in fields that save()
 * validates, writes back to preferences and the account manager, sends to updateProfile and
 * returns to the host activity through exit(). The picker launcher must be registered in onCreate
 * before fetchIconPhoto can use it. The view binding is only set once onCreateView has run, so
 * view access goes through null-safe calls. The couple-nickname section is drawn from the
 * account's room status data and can be cancelled through a server call.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.editprofile

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.TextHelper
import com.example.config.ToastUtils
import com.example.config.AppManager
import com.example.config.singleClick
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.view.CircleCropTransform
import com.example.other.outfit.MyOutfitActivity
import com.example.other.outfit.OutfitStoreActivity
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import lover.heart.date.sweet.sweetdate.databinding.EditProfileFragmentBinding
import app.network.ApiProvider
import app.capture.MediaDirs
import app.capture.UploadManager
import app.analytics.UserSession
import app.constants.PrefKeys
import app.constants.CoupleItemKeys
import transcode.Transcoder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import transcode.TranscodeListener as TranscodeCallback

class EditProfileFragment : BaseJavisFragment() {

    /**
     * _binding holds the inflated layout and binding is a read-only alias of it, so both are null
     * until onCreateView runs.
     */
    private var _binding : EditProfileFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Created in onCreate and read by fetchIconPhoto; its type argument is left open because only
     * SystemUtil starts it.
     */
    var launcher: ActivityResultLauncher<*>? = null
    var RESULT_PICK_IMAGE = 232
    val RESULT_PICK_IMAGE_BG = 2322
    /**
     * Both pickers are built lazily on first show and then reused, so their item lists are fixed
     * at first build.
     */
    var optionsPopu: OptionsPickerView<String>? = null
    var genderPopu: OptionsPickerView<String>? = null
    /**
     * Created once by showLoading and reused; hideLoading only dismisses it, it is never cleared.
     */
    var loadingDialog: Dialog? = null
    var currentIconUri: String? =
        MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.getIconUriKey(), "")
    /**
     * Background address fields use the same URI/URL pairing and fallback as the avatar fields.
     */
    var currentBgUri: String? =
        MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.getBgUriKey(), "")
    var currentIconUrl: String? =
        MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.getIconUrlKey(), "")
    var currentBgUrl: String? =
        MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.getBgUrlKey(), "")
    /**
     * These initializers read the preference store when the fragment is constructed, so they start
     * from whatever the last save() wrote. nameStr is replaced by a default nickname when empty,
     * and the nickname watcher updates it on every edit.
     */
    var nameStr: String? =
        MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.getNicknameKey(), "")
    var countryStr: String? =
        MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.getCountryKey(), "")
    /**
     * genderStr is only changed by the gender picker; save() neither stores nor sends it.
     */
    var genderStr: String? =
        MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.genderKey, "")
    /**
     * Raw text from the age field. save() parses it only after checking that it is all digits and
     * at most three characters long, so toInt() cannot overflow.
     */
    var ageStr: String? =
        MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.getAgeKey(), "")
    /**
     * Becomes true on the first edit to nickname or age; backupPress reads it to decide whether to
     * ask about saving.
     */
    var isSave = false

    companion object {
        /**
         * Builds a fresh instance with no arguments; all of its state comes from preferences and
         * the account manager.
         */
        fun create(): EditProfileFragment {
            return EditProfileFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An ActivityResultLauncher has to be registered before the fragment is started, so it is
        // created here rather than when the avatar is tapped. The callback takes only the first
        // picked URI, with a count of 1 requested, and shows the loading dialog before transcoding
        // starts.
        launcher = SystemUtil.registerImagePicker(this, 1) {
            it[0].let {
                showLoading("")
                decodeAndUploadImg(null,it)
            }
        }
    }

    /**
     * Transcodes the picked image and hands the output file to uploadToAliYun, passing along the
     * original URI string so the avatar can later display the local copy. A synchronous throw
     * while building or launching is caught and reported by toast.
     */
    private fun decodeAndUploadImg(path: String?,b: Uri?) {
        val out: String =
            MediaDirs.getTranscodeDir(AppManager.appContext) + File.separator
        try {
            // The filter predicate rejects empty paths and paths ending in .gif, compared in lower
            // case, so PHOTO.GIF is rejected as well.
            Transcoder.with(context)
                .load(b!!)
                .ignoreBy(0)
                .setTargetDir(out) // output directory
                .filter { path -> !TextUtils.isEmpty(path) && !path!!.lowercase().endsWith(".gif") }
                .setCompressListener(object : TranscodeCallback {
                    override fun onStart() {
                        ToastUtils.showIfDebug("start transcode")
                    }

                    // A null file becomes an empty path. b.toString() is the picker URI that
                    // becomes currentIconUri if the server accepts the avatar.
                    override fun onSuccess(file: File?) {
                        DebugLogger.debug("transcode2:", "" + file?.absolutePath)
                        uploadToAliYun(file?.path?:"",b.toString())
                    }

                    // A transcode failure ends the flow here: the dialog is hidden and nothing is
                    // uploaded.
                    override fun onError(error: Throwable?) {
                        error?.printStackTrace()
                        ToastUtils.showToast("transcode img failed")
                        hideLoading()
                    }
                })
                .launch()
        }catch (e: Throwable){
            ToastUtils.showToast("transcode img failed:"+e.localizedMessage)
        }
    }

    /**
     * Uploads the transcoded file and then sends the returned URL to detectAvatar. Only a response
     * code of 0 commits the change, setting currentIconUri to the local URI b and currentIconUrl
     * to the uploaded address and then redrawing. prepare() runs before each upload, and the
     * matching release() runs in onDestroy.
     */
    private fun uploadToAliYun(pickImage: String, b: String) {
        UploadManager.getInstance().prepare()
        UploadManager.getInstance().uploadImage(
            "",
            pickImage,
            object : UploadManager.UploadCallback {
                override fun onUploadStart(uploadId: String?) {
                }

                override fun onUploadSucceed(imageUrl: String?) {
                    if(imageUrl != null){
                        ApiProvider.getApi().detectAvatar(imageUrl).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                                // Any non-zero code shows the server's message, or the generic
                                // upload-failed string when the message is null, and leaves both
                                // avatar fields unchanged.
                                if(it.code==0){
                                    currentIconUri = b
                                    currentIconUrl = imageUrl
                                    com.example.config.ThreadUtil.runOnMainThread {
                                        hideLoading()
                                        updateIcon()
                                    }
                                }else{
                                    (it.msg ?: context?.getString(R.string.upload_failed))?.let { msg -> ToastUtils.showToast(msg) }
                                    hideLoading()
                                }
                            }, {
                                // The resource lookup needs an attached context, so the toast is
                                // skipped when the fragment is detached; the dialog is hidden in
                                // both cases.
                                if (getContext() != null){
                                    var str = getResources().getString(R.string.upload_failed)
                                    ToastUtils.showToast(str)
                                }
                                hideLoading()
                            })
                    }
                    // A null URL skips the avatar check and only closes the dialog.
                    if(imageUrl == null){
                        hideLoading()
                    }
                    DebugLogger.debug("upload", "onUploadVideoSucceed" + imageUrl)
                }

                override fun onUploadFailed(msg: String?) {
                    hideLoading()
                    ToastUtils.showToast("set icon failed $msg")
                }

                override fun onUploadProgress(
                    uploadedSize: Long,
                    totalSize: Long
                ) {
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned root itself.
        _binding = EditProfileFragmentBinding.inflate(inflater, container, false)
        with(_binding) {
            return this?.root
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // The top spacer takes the status bar height so the content below it starts under the
            // status bar.
            _binding?.gapLine1?.layoutParams?.height = StatusBarHelper.getStatusBarHeight(it)
        }
        _binding?.avatarLayout?.let {
            // Tapping the avatar row opens the image picker; the rest of the avatar flow continues
            // in the launcher callback set up in onCreate.
            it.singleClick {
                fetchIconPhoto()
            }
        }

        _binding?.bg?.let {
            it.singleClick {
            }
        }

        _binding?.back?.let {
            it.singleClick {
                // The back button always shows the save prompt, unlike backupPress, which asks
                // only after an edit.
                showExitPopu()
            }
        }
        // initData fills the fields from the stored values and installs the text watchers.
        initData()

        _binding?.save?.let {
            it.singleClick {
                save()
            }
        }

        _binding?.cancelUse?.let {
            it.singleClick {
                // Cancels the current couple nickname outfit. If room data is missing, it sends -1
                // and an empty id.
                ApiProvider.getApi().cancelUseOutfit(
                    CommonConfig.AccountManager.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpNicknameOutfitId
                        ?: -1,
                    CommonConfig.AccountManager.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpNicknameOutfitGirlUdid
                        ?: ""
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        // On success the local outfit id is set to -1, so showCpNickname takes its
                        // else branch and shows the store button. Listeners of UPDATE_EDIT_PROFILE
                        // are then notified.
                        if (it.code == 0) {
                            _binding?.cancelUse?.visibility = View.GONE
                            _binding?.cpNicknameTv?.visibility = View.GONE
                            CommonConfig.AccountManager.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpNicknameOutfitId = -1
                            showCpNickname()
                            RxBus.get().post("UPDATE_EDIT_PROFILE", "")
                        } else {
                            it.msg?.let {
                                ToastUtils.showToast(it)
                            }
                        }
                    }, { })
            }
        }

        // Draws the couple nickname section from the room status data each time the view is
        // created.
        showCpNickname()
    }

    /**
     * Final step of save(). It runs on both success and failure of updateProfile, so the local
     * values reach the host with result code 1111 whatever the server answered.
     */
    private fun exit(data: Intent) {
        RxBus.get().post("UPDATE_EDIT_PROFILE", "")
        activity?.setResult(1111, data)
        hideLoading()
        activity?.finish()
    }

    /**
     * Checks run in order: an empty nickname becomes the default, a nickname failing
     * TextHelper.isClean stops with a toast, the age must be one to three digits and at most 120,
     * and an age under 18 shows a hint popup and stops. For example, "017" passes the format
     * check, parses to 17 and is blocked as under 18, while "1000" fails the length check before
     * toInt runs.
     */
    private fun save() {
        if (nameStr.isNullOrEmpty()) {
            nameStr = SystemUtil.getDefaultNickname()
        }
        if (!TextHelper.isClean(nameStr!!.lowercase())) {
            ToastUtils.showToast(resources.getString(R.string.activity_guide_six_tv3))
            return
        }
        // Short-circuit evaluation keeps toInt() from running on text that is not digits or is too
        // long.
        if(ageStr.isNullOrEmpty() || !(ageStr!!.matches("^[0-9]+$".toRegex()) && ageStr!!.length <= 3)|| ageStr!!.toInt() > 120){
            ToastUtils.showToast("Please enter your age correctly")
            return
        }
        if((ageStr!!.toInt() <18 )){
            // The under-18 hint is anchored under the save button; its button reads Quit when the
            // account manager says so, otherwise OK, and its action is empty.
            activity?.let { act ->
                val popupWindowsHint = com.example.PopuWindows.PopuWindowsHint.createHintPopup(
                    act,
                    "",
                    if (CommonConfig.AccountManager.getInstance().shouldShowQuit()) "Quit" else resources.getString(R.string.ok)
                ) {}
                binding?.save?.let {
                    popupWindowsHint.show(it, act, "showUnder18Popup EditProfileFragment")
                }
            }
            return
        }
        // From here the values are committed locally before the network call: preferences, the
        // result intent and the account manager all receive the new values.
        showLoading("")
        // Callers outside this screen get the uploaded URL when there is one, otherwise the local
        // URI.
        var bg: String? = if (currentBgUrl.isNullOrEmpty()) currentBgUri else currentBgUrl
        var icon: String? = if (currentIconUrl.isNullOrEmpty()) currentIconUri else currentIconUrl

        // Both halves of each pair are stored, so the next construction can rebuild the same
        // URL-or-URI fallback.
        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getIconUriKey(), currentIconUri ?: "")
        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getBgUriKey(), currentBgUri ?: "")
        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getIconUrlKey(), currentIconUrl ?: "")//Avatar网络地址
        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getBgUrlKey(), currentBgUrl ?: "")
        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getNicknameKey(), nameStr ?: "")
        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getCountryKey(), countryStr ?: "")
        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getAgeKey(), ageStr ?: "")

        val data = Intent()
        data.putExtra("icon", icon)
        data.putExtra("nickname", nameStr)
        data.putExtra("bg", bg)

        CommonConfig.AccountManager.getInstance().setUserNickname(nameStr ?: "")
        CommonConfig.AccountManager.getInstance().setBgUrl(bg ?: "")
        CommonConfig.AccountManager.getInstance().setUserAvatar(icon ?: "")
        CommonConfig.AccountManager.getInstance().setAge(ageStr ?: "")

        // The server gets currentIconUrl, not the URI fallback. nameStr is non-null here because
        // save() filled in a default above, and the third argument is always empty.
        ApiProvider.getApi().updateProfile(
            currentIconUrl ?: "",
            nameStr!!,
            "",
            ageStr ?: ""
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                exit(data)
            }, {
                exit(data)
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Images come from the account manager, while text fields come from the preference-backed
        // fields. A null or empty avatar URL takes the default branch, and both icon views receive
        // the same circle-cropped image with the round default as the error image.
        var url = CommonConfig.AccountManager.getInstance().getUserAvatar()
        var bgUrl = CommonConfig.AccountManager.getInstance().getBgUrl()

        DebugLogger.debug("profile", "avatar:" + binding?.avatar.toString())

        if (url?.isEmpty() == false) {
            binding?.icon?.let {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(url)).transform(CircleCropTransform(context))
                    .error(R.drawable.default_icon_round).into(it)
            }
            binding?.avatar?.let {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(url)).transform(CircleCropTransform(context))
                    .error(R.drawable.default_icon_round).into(it)
            }
        } else {
            binding?.icon?.let {
                com.example.config.ImageLoader2.with(AppManager.appContext)
                    .load(R.drawable.default_icon_round).transform(CircleCropTransform(context))
                    .error(R.drawable.default_icon_round).into(it)
            }
            binding?.avatar?.let {
                com.example.config.ImageLoader2.with(AppManager.appContext)
                    .load(R.drawable.default_icon_round).transform(CircleCropTransform(context))
                    .error(R.drawable.default_icon_round).into(it)
            }
        }
        binding?.bg?.let {
            com.example.config.ImageLoader2.with(AppManager.appContext)
                .load(CacheKeyGlideUrl(bgUrl))
                .into(it)
        }

        // Same default as in save(), so the nickname field never starts blank.
        if(nameStr.isNullOrEmpty()){
            nameStr = SystemUtil.getDefaultNickname()
        }
        // setText runs before the watcher is added, so filling in the initial value does not set
        // isSave.
        binding?.etNickname?.setText(nameStr)
        binding?.etNickname?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each edit also updates the start name of the couple nickname preview, so it follows
            // the typed nickname.
            override fun afterTextChanged(s: Editable?) {
                nameStr=s.toString()
                binding?.cpNicknameTv?.setStartNickname(s.toString())
                isSave =true
            }

        })
        binding?.etAge?.setText(ageStr)
        binding?.etAge?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only stores the raw text; all validation waits until save().
            override fun afterTextChanged(s: Editable?) {
                ageStr=s.toString()

                isSave =true
            }

        })

    }

    /**
     * Redraws both avatar views from currentIconUri, which holds the local picker URI after a
     * successful upload and check.
     */
    private fun updateIcon() {
        if (currentIconUri != null) {
            binding?.avatar?.let {
                // URLs starting with "http" are wrapped in CacheKeyGlideUrl, and anything else, such
                // as a content URI from the picker, is loaded as a plain string.
                if (currentIconUri!!.startsWith("http")) {
                    com.example.config.ImageLoader2.with(AppManager.appContext)
                        .load(CacheKeyGlideUrl(currentIconUri))
                        .transform(CircleCropTransform(context))
                        .into(binding?.avatar!!)
                } else {
                    com.example.config.ImageLoader2.with(AppManager.appContext)
                        .load(currentIconUri)
                        .transform(CircleCropTransform(context))
                        .into(binding?.avatar!!)
                }
            }
            binding?.icon!!.let {
                if (currentIconUri!!.startsWith("http")) {
                    com.example.config.ImageLoader2.with(AppManager.appContext)
                        .load(CacheKeyGlideUrl(currentIconUri))
                        .transform(CircleCropTransform(context))
                        .into(binding?.icon!!)
                } else {
                    com.example.config.ImageLoader2.with(AppManager.appContext)
                        .load(currentIconUri)
                        .transform(CircleCropTransform(context))
                        .into(binding?.icon!!)
                }
            }
        }
    }

    /**
     * Loads currentBgUri into the background view, wrapping http addresses in CacheKeyGlideUrl the
     * way updateIcon does. A null URI takes the plain-load branch.
     */
    private fun updateBg() {
        if (currentBgUri != null && currentBgUri!!.startsWith("http")) {
            binding?.bg?.let {
                com.example.config.ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(currentBgUri))
                    .into(binding?.bg!!)
            }
        } else {
            binding?.bg?.let {
                com.example.config.ImageLoader2.with(AppManager.appContext)
                    .load(currentBgUri).into(binding?.bg!!)
            }
        }
    }

    /**
     * Creates the dialog on the first call with the message given then, and shows it. Later calls
     * reuse that dialog, so a different msg has no effect. Returns early when the host activity is
     * finishing or destroyed.
     */
    fun showLoading(msg: String) {
        val currentActivity = context as Activity
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            return
        }
        if (loadingDialog == null) {
            loadingDialog =
                com.example.config.LoadingDialogHelper.createLoadingDialog(getContext()!!, msg, false)
        }
        loadingDialog!!.show()
    }

    /**
     * Uses as?, so a detached fragment with a null context just returns. This matters because
     * transcode, upload and avatar-check callbacks can arrive after the fragment leaves its
     * activity.
     */
    private fun hideLoading() {
        val currentActivity = context as? Activity
        if (currentActivity == null || currentActivity.isFinishing || currentActivity.isDestroyed) {
            return
        }
        loadingDialog?.dismiss()
    }

    /**
     * A positive outfit id shows the couple nickname preview, the cancel button and the link to
     * owned outfits. Zero, a negative value or missing data shows the store link instead. The
     * preview pairs the user's nickname with the partner's name, or "BB" when that name is
     * missing.
     */
    private fun showCpNickname() {
        var outfitId = CommonConfig.AccountManager.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpNicknameOutfitId?:-1
        if (outfitId > 0) {
            _binding?.cpNicknameTv?.visibility = View.VISIBLE
            // The !! holds because outfitId was read from this same field and found positive.
            _binding?.cpNicknameTv?.setCpBackground(CommonConfig.AccountManager.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpNicknameOutfitId!!)
                ?.setStartNickname(
                    CommonConfig.AccountManager.getInstance().getUserNickname()
                )?.setEndNickname(
                    CommonConfig.AccountManager.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpNicknameOutfitGirlName ?: "BB"
                )?.enableCpNickname(
                    true,25
                )?.setTextSize(14f)
            _binding?.cpNicknameMore?.let {
                it.singleClick {
                    SensorLogReporter.setTriggerPageDefault(UserSession.getTriggerPageName())
                    SensorLogReporter.setPreviousPageDefault(UserSession.previousPageName())
                    val intent = Intent(context, MyOutfitActivity::class.java)
                    // The two screens use different extra keys: ARG_TYPE here and ARG_TAB_TYPE for
                    // the store.
                    intent.putExtra("ARG_TYPE", CoupleItemKeys.getCouple())
                    startActivity(intent)
                }
            }
            _binding?.cpNicknameMore?.visibility = View.VISIBLE
            _binding?.cancelUse?.visibility = View.VISIBLE
            _binding?.goToBtn?.visibility = View.GONE
        } else {
            _binding?.cancelUse?.visibility = View.GONE
            _binding?.cpNicknameTv?.visibility = View.GONE
            _binding?.goToBtn?.visibility = View.VISIBLE
            _binding?.cpNicknameMore?.visibility = View.GONE
            _binding?.goToBtn?.let {
                it.singleClick {
                    SensorLogReporter.setTriggerPageDefault(UserSession.getTriggerPageName())
                    SensorLogReporter.setPreviousPageDefault(UserSession.previousPageName())
                    val intent = Intent(context, OutfitStoreActivity::class.java)
                    intent.putExtra("ARG_TAB_TYPE", CoupleItemKeys.getCouple())
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Builds the country picker on the first call. The selection callback maps the first-column
     * index op back into the same list, so op 3 gives USA. save() stores countryStr in preferences
     * but does not send it to the server.
     */
    private fun showCountryChoose() {
        if (optionsPopu == null) {
            var options1Items = arrayListOf<String>()
            with(options1Items) {
                addAll(
                    listOf(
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
            }

            optionsPopu = OptionsPickerBuilder(context) { op, i2, i3, v ->
                countryStr = options1Items.get(op)
            }.build()
            optionsPopu?.setPicker(options1Items)
        }
        if (optionsPopu != null){
            optionsPopu?.show()
        }
    }

    /**
     * Same lazy build as the country picker; op 1 gives Female.
     */
    private fun showGenderChoose() {
        if (genderPopu == null) {
            var options1Items = arrayListOf<String>()
            with(options1Items) {
                addAll(
                    listOf(
                        "Male",
                        "Female",
                        "Other"
                    )
                )
            }

            genderPopu = OptionsPickerBuilder(context) { op, i2, i3, v ->
                genderStr = options1Items.get(op)
            }.build()
            genderPopu?.setPicker(options1Items)
        }
        if (genderPopu != null){
            genderPopu?.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the upload manager that uploadToAliYun prepares.
        UploadManager.getInstance().release()
    }

    /**
     * OK runs save(), which may stop on a validation check and leave the activity open; Cancel
     * finishes the activity without saving.
     */
    private fun showNormalDialog() {
        var normalDialog = AlertDialog.Builder(context)
        normalDialog.setTitle(resources.getString(R.string.hello))
        normalDialog.setMessage(resources.getString(R.string.save_your))
        normalDialog.setPositiveButton(resources.getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, which ->
                save()
                dialog?.dismiss() })
        normalDialog.setNegativeButton(resources.getString(R.string.cancel),
            DialogInterface.OnClickListener { dialog, which -> activity?.finish() })
        // 显示
        normalDialog.show()
    }

    /**
     * Back handling: with no edits the activity finishes at once, otherwise the save prompt is
     * shown.
     */
    fun backupPress() {
        if (isSave) {
            showExitPopu()
        } else {
            activity?.finish()
        }
    }

    private fun showExitPopu() {
        showNormalDialog()
    }

    fun fetchIconPhoto() {
        // Does nothing while the launcher is null; the picked image arrives in the callback
        // registered in onCreate.
        launcher?.let { SystemUtil.launchImagePicker(it, "PICK_IMAGE") }
    }
}
