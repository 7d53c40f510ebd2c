/*
 * Runs a guide step where a new user picks an avatar, nickname, gender and birthday before
 * reaching the home screen. A picked image passes from the picker callback through transcoding,
 * upload and an avatar check, with a loading dialog shown at the pick and hidden when that chain
 * succeeds or fails. When the account config supplies an area description, onCreate starts the
 * age-signal request, and its mapped status is posted to the server on its own. Continue checks
 * the nickname note, nickname and birthday, saves preferences and the profile, then opens
 * HomeActivity only for adults. The fields time, gender and googleAgeChecked carry the user's
 * choices from the listeners into saveInfo.
 */
package lover.heart.date.sweet.sweetdate.guide

import app.agesignals.AgeSignalsRequest
import app.agesignals.AgeSignalsRequester
import app.agesignals.AgeSignalsRequesters
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import app.analytics.LogKeys
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.ThreadUtil
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.LoadingDialogHelper
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.TextHelper
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import app.constants.PrefKeys
import app.constants.ResultCodes
import ui.click.setDebouncedClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.databinding.ActivityGuideSixBinding
import network.ApiLocator
import org.json.JSONObject
import transcode.TranscodeListener as TranscodeCallback
import transcode.Transcoder
import app.capture.MediaDirs
import app.capture.UploadManager

class GuideSixActivity : GuideAbstractActivity() {
    private var binding : ActivityGuideSixBinding? = null
    val REQUEST_HEAD_PIC = 0xbc
    /**
     * Birthday as "year-month-day", filled only by onBirthdayPicked; while it is empty,
     * setBottomBtn dims Continue and onContinueClicked reopens the date picker instead of saving.
     */
    var time = ""
    /**
     * Created lazily by showLoading and then reused; both showLoading and hideLoading skip it once
     * the activity is finishing or destroyed.
     */
    var loadingDialog: Dialog? = null
    /**
     * Starts as "Male" and is switched by onMaleClicked and onFemaleClicked; saveInfo sends it
     * lowercased, so "Female" is sent as "female".
     */
    var gender = "Male"
    /**
     * Mirrors the age checkbox and is sent with setProfile; it stays false when the checkbox is
     * hidden because the config has no area description.
     */
    var googleAgeChecked: Boolean = false
    /**
     * Picker callback that takes the first selected item, logs the successful pick, shows the
     * loading dialog and starts transcoding with no local path.
     */
    var launcher: ActivityResultLauncher<out Any> =
        SystemUtil.registerPicker(this,1){ selectList ->
            val selectedUri = selectList[0]
            //log
            try {
                val ccEvent = JSONObject().apply {
                    put(LogKeys.typeKey(), "BUTTON")
                    put(LogKeys.nameKey(), "lets_start")
                    put(LogKeys.getValueKey(), "choose_pic_success")
                    put("page_url", getPageName())
                }
                UiLogHandler.getInstance().reportClick(ccEvent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            showLoading("")
            decodeAndUploadImg(null,selectedUri)
        }
    private fun decodeAndUploadImg(local: String?,selectedUri: Uri) {

        // The transcoded copy is written under the app's transcode directory; the trailing
        // separator lets the transcoder append a file name directly.
        val picDir = MediaDirs.getTranscodeDir(AppManager.appContext) + File.separator
        try {
            // Any exception thrown while the transcoder is built or launched is caught below, so
            // the loading dialog is closed there too and never stays on screen.
            Transcoder.with(this)
                .load(selectedUri)
                .ignoreBy(0)
                .setTargetDir(picDir)
                .filter { decodeAndUploadImgFilter(it) }
                .setCompressListener(object : TranscodeCallback {
                    override fun onSuccess(file: File?) {
                        DebugLogger.debug("transcode2:",""+file?.absolutePath)
                        // The local path of the transcoded file is saved before the upload starts,
                        // so it is kept even if the upload later fails.
                        file?.path?.let{ filePath ->
                            MmkvPreferences.getDefault().putString(PrefKeys.User.avatarPathKey(), filePath)
                        }
                        // A null result file still reaches the upload, with an empty path in its
                        // place.
                        uploadToAliYun(file?.path ?: "", selectedUri.toString())
                    }

                    // Ends the loading chain on a transcode error; nothing is uploaded in this
                    // case.
                    override fun onError(throwable: Throwable?) {
                        hideLoading()
                        ToastUtils.showToast("transcode img failed")
                    }

                    override fun onStart() {
                        ToastUtils.showIfDebug("start transcode")
                    }
                }).launch()
        } catch (e: Throwable) {
            hideLoading()
            ToastUtils.showToast("transcode img failed:"+e.localizedMessage)
        }
    }

    /**
     * Predicate handed to the transcoder's filter: false for a null or empty path and for any GIF,
     * true otherwise.
     */
    private fun decodeAndUploadImgFilter(path: String?): Boolean {
        if(TextUtils.isEmpty(path)){
            return false
        }

        // The path is lowercased first, so "photo.GIF" matches as well as "photo.gif".
        if(path!!.lowercase().endsWith(".gif")){
            return false
        }

        return true

    }

    private fun hideLoading() {
        if(!isFinishing && !isDestroyed){
            loadingDialog?.dismiss()
        }

    }

    /**
     * Asks the age-signals service for this device's status and reports the result to the server,
     * including when the request fails.
     */
    private fun loadGoogleAgeApi() {
        val requester: AgeSignalsRequester =
            AgeSignalsRequesters.create(AppManager.appContext)
        val request = AgeSignalsRequest.newBuilder().build()
        requester.requestAgeSignals(request)
            .addOnSuccessListener { ageSignalsResult ->
                ageSignalsResult.validate()
                val ageStatus = ageSignalsResult.ageStatus()
                // UNKNOWN is reported with its own server code
                val old = if(ageStatus == null){
                    ResultCodes.getCodeNegOne()
                }else{
                    if(ageStatus == AgeSignalsVerificationStatus.UNKNOWN){
                        ResultCodes.getCodeNegTwo()
                    }else{
                        ageStatus
                    }
                }
                sendAgeStatusToServer(old)

            }
            .addOnFailureListener { _: Exception ->
                sendAgeStatusToServer(ResultCodes.getCodeNegThree())
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires binding to be inflated already by getContentView; if it is still null here, the
        // !! throws a NullPointerException.
        StatusBarHelper.applyTo(this, binding?.topTitle!!)

        CommonConfig.AccountManager.getInstance().refreshGuideState()
        binding?.userIconLayout?.singleClick { onUserIconClicked() }

        ImageLoader2.with(this)
            .load(CacheKeyGlideUrl(CommonConfig.AccountManager.getInstance().userAvatar))
            .placeholder(R.drawable.default_icon_round)
            .error(R.drawable.default_icon_round)
            .transform(CircleCropTransform(this))
            .into(binding?.userIcon!!)

        setBottomBtn()
        // The age request and checkbox only appear when the config has a non-empty area
        // description, which also serves as the checkbox label; the box always starts unchecked.
        if(!CommonConfig.AccountManager.getInstance().configData?.userRegistFromAreaDesc.isNullOrEmpty()){
            loadGoogleAgeApi()
            binding?.ageApiCheckBox?.visibility = View.VISIBLE
            binding?.ageApiCheckBox?.text = CommonConfig.AccountManager.getInstance().configData?.userRegistFromAreaDesc ?: ""
            binding?.ageApiCheckBox?.isChecked = false
            binding?.ageApiCheckBox?.setOnCheckedChangeListener{ _, isChecked ->
                googleAgeChecked = isChecked
            }
        }else{
            binding?.ageApiCheckBox?.visibility = View.GONE
        }

        binding?.tvContinue?.singleClick { onContinueClicked() }
        binding?.ageTv?.singleClick { PopuWindowsHint.showDatePicker(this, { year, month, day ->
                onBirthdayPicked(year,month,day)
            }) }
        binding?.maleFl?.setDebouncedClickListener{ onMaleClicked() }
        binding?.femaleFl?.setDebouncedClickListener{ onFemaleClicked() }

        binding?.backIv?.singleClick {
            finish()
        }
        // A nickname containing "Guest_" is replaced by a random one, so the field never starts
        // with the placeholder account name.
        if(CommonConfig.AccountManager.getInstance().userNickname.contains("Guest_")){
            binding?.userName?.setText(SystemUtil.randomNickname())
        }else{
            binding?.userName?.setText(CommonConfig.AccountManager.getInstance().userNickname)
        }

        binding?.userName?.requestFocus()
        // Puts the cursor after the prefilled nickname so typing continues at the end.
        binding?.userName?.setSelection(binding?.userName?.text?.length!!)
        binding?.userName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val textStr = s.toString()
                // The text is checked in lowercase, so letter case does not change the result; the
                // visible note later blocks Continue silently in onContinueClicked.
                if(TextHelper.isClean(textStr.lowercase())){
                    binding?.userNameNoteLl?.visibility = View.GONE
                }else{
                    binding?.userNameNoteLl?.visibility = View.VISIBLE
                }
                // Called on every edit so the Continue button's dimmed state follows an emptied or
                // refilled name.
                setBottomBtn()
            }


        })
    }

    /**
     * Releases the shared UploadManager so an upload started on this page does not outlive it.
     */
    override fun onDestroy() {
        super.onDestroy()
        UploadManager.getInstance().release()
    }

    /**
     * Logs the tap and opens the picker; the launcher's callback carries on from there.
     */
    private fun onUserIconClicked() {
        //log
        try {
            val ccEvent = JSONObject().apply {
                put(LogKeys.typeKey(), "BUTTON")
                put(LogKeys.nameKey(), "lets_start")
                put(LogKeys.getValueKey(), "choose_pic")
                put("page_url", getPageName())
            }
            UiLogHandler.getInstance().reportClick(ccEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SystemUtil.launchPicker(launcher, "PICK_IMAGE")
    }

    /**
     * Uploads the transcoded file, hides loading on success, then asks the server to check the
     * uploaded avatar URL.
     */
    private fun uploadToAliYun(pickImage: String, contentUri: String) {
        // Clears the shared manager's earlier state before each new upload, since one picker can
        // be used many times.
        UploadManager.getInstance().clear()

        UploadManager.getInstance().upload("", pickImage,
            object : UploadManager.UploadCallback {
                override fun onUploadStart(ossObjectAddr: String?) {
                }

                override fun onUploadSucceed(url: String?) {
                    // The thread the upload callback runs on is not assumed, so the dialog and
                    // text updates are posted to the main thread.
                    ThreadUtil.runOnMainThread {
                        hideLoading()
                        // The loading dialog is already closed here, so the avatar check runs
                        // without a spinner and reports only by toast.
                        url?.let { avatarPath ->
                            ApiLocator.getApi().detectAvatar(avatarPath)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Code 0 means the avatar was accepted, and only then is the
                                    // picked content URI saved as the uploaded value; any other
                                    // code shows the server message or a generic upload-failed
                                    // text.
                                    if(it.code == 0){
                                        ThreadUtil.runOnMainThread {
                                            hideLoading()
                                        }
                                        MmkvPreferences.getDefault()
                                            .putString(PrefKeys.User.uploadedUrlKey(), contentUri.toString())
                                    }else{
                                        ToastUtils.showToast(it.msg ?: resources.getString(R.string.upload_failed))
                                        hideLoading()
                                    }
                                },{
                                    ToastUtils.showToast(resources.getString(R.string.upload_failed))
                                    hideLoading()
                                })

                        }
                        // The tip text is set once the upload succeeds, whether or not a URL came
                        // back and before the avatar check answers.
                        binding?.tipTv?.text = resources.getString(R.string.activity_guide_six_tv8)
                    }
                    DebugLogger.debug("upload", "onUploadVideoSucceed" + url)
                }

                override fun onUploadFailed(msg: String?) {
                    hideLoading()
                    ToastUtils.showToast("set icon failed $msg")
                }

                override fun onUploadProgress(totalSize: Long, uploadedSize: Long) {

                }
            })
    }
    /**
     * Checks run in order: the nickname note, then a blank name after trimming, then a missing
     * birthday; the first one that fails stops the flow.
     */
    private fun onContinueClicked(){
        if(binding?.userNameNoteLl?.visibility == View.VISIBLE){
            return
        }

        if(binding?.userName?.text?.toString()?.trim().isNullOrEmpty()){
            ToastUtils.showToast("Please enter your Nickname")
            return
        }

        // With no birthday yet, the picker opens right away and its result flows through
        // onBirthdayPicked, so the user must press Continue again.
        if(time.isNullOrEmpty()){
            ToastUtils.showToast("Please select your birthday")
            PopuWindowsHint.showDatePicker(this, { year, month, day ->
                onBirthdayPicked(year,month,day)
            })
            return
        }


        val pref = MmkvPreferences.getDefault()
        pref.putString(PrefKeys.User.birthdayKey(), time)
        // Stores the result of TimeUtils.getYearDifference(time) as a string under the birthday
        // timestamp key.
        pref.putString(PrefKeys.User.birthdayTimestampKey(), TimeUtils.getYearDifference(time).toString())
        // The profile is sent before the adult check, so under-age users are saved too.
        saveInfo()

        try {
            val ccEvent = JSONObject().apply {
                put(LogKeys.typeKey(), "BUTTON")
                put(LogKeys.nameKey(), "lets_start")
                put(LogKeys.getValueKey(), "REDIRECT")
                put("page_url", getPageName())
            }
            UiLogHandler.getInstance().reportClick(ccEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The agree and info flags are set only for adults, so other users meet the
        // guide again.
        if(TimeUtils.isAdult(time)){
            pref.putBoolean(PrefKeys.agreeKey(), true)
            pref.putBoolean(PrefKeys.infoKey(), true)
            // The new task is cleared so the guide screens cannot be reached with Back from home.
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Extras and the data URI of the incoming intent are passed on so the home screen
            // receives what was used to open this page.
            this.intent.extras?.let {
                intent.putExtras(it)
            }
            // 添加现有Intent的数据部分（包括 URI）
            val existingIntent = this.intent
            if (existingIntent.data != null) {
                intent.data = existingIntent.data
            }

            startActivity(intent)
            GuideUtils.finishGuide()

        }else{
            // Under-age path: the popup button reads "Quit" for VIP users and the OK string for
            // others.
            var str = ""
            str = if(CommonConfig.AccountManager.getInstance().isVip()){
                "Quit"
            }else{
                resources.getString(R.string.ok)
            }
            val popup = PopuWindowsHint.showHintPopup(this, "", str) {
                onUnder18Confirmed()
            }
            popup.show(binding?.tvContinue, this@GuideSixActivity, "showUnder18Popup GuideSixActivity")
        }

    }
    /**
     * Only VIP users leave the guide from this popup; others stay on this page.
     */
    private fun onUnder18Confirmed(){
        if(CommonConfig.AccountManager.getInstance().isVip()){
            GuideUtils.finishGuide()
        }
    }
    /**
     * Marks male as selected by swapping backgrounds, colors and font weights between the two
     * options.
     */
    private fun onMaleClicked(){
        gender = "Male"
        binding?.maleFl?.setBackgroundResource(R.drawable.gendar_gray_bg_selected)
        binding?.femaleFl?.setBackgroundResource(R.drawable.gendar_gray_bg)
        binding?.maleTv?.setTextColor(ContextCompat.getColor(this, R.color.profile_info_gender_color))
        binding?.femaleTv?.setTextColor(ContextCompat.getColor(this, R.color.profile_info_gender_color1))

        // Resources.getFont needs API 26, so older devices fall back to sans-serif bold and normal
        // weights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding?.maleTv?.typeface =
                resources.getFont(R.font.metropolis_bold)
            binding?.femaleTv?.typeface =
                resources.getFont(R.font.metropolis_medium)
        }else{
            binding?.maleTv?.typeface =
                Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            binding?.femaleTv?.typeface =
                Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL
                )
        }
    }
    /**
     * Mirror of onMaleClicked with the two options swapped.
     */
    private fun onFemaleClicked(){
        gender = "Female"
        binding?.maleFl?.setBackgroundResource(R.drawable.gendar_gray_bg)
        binding?.femaleFl?.setBackgroundResource(R.drawable.gendar_gray_bg_selected)
        binding?.maleTv?.setTextColor(ContextCompat.getColor(this,
            R.color.profile_info_gender_color1
        ))
        binding?.femaleTv?.setTextColor(ContextCompat.getColor(this,
            R.color.profile_info_gender_color
        ))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding?.maleTv?.typeface =
                resources.getFont(R.font.metropolis_medium)
            binding?.femaleTv?.typeface =
                resources.getFont(R.font.metropolis_bold)

        }else{

            binding?.maleTv?.typeface =
                Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL
                )
            binding?.femaleTv?.typeface =
                Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD)
        }
    }
    /**
     * Only changes how the button looks, at alpha 0.3 when the name is blank or no birthday is
     * set; taps still reach onContinueClicked, which runs the same checks again.
     */
    fun setBottomBtn(){
        if(binding?.userName?.text?.toString()?.trim().isNullOrEmpty() || time.isEmpty()){
            binding?.tvContinue?.alpha = 0.3f
        }else{
            binding?.tvContinue?.alpha = 1f
        }
    }

    /**
     * The parts are joined without zero padding, so 2001, 3, 7 becomes "2001-3-7" in both the
     * label and time.
     */
    private fun onBirthdayPicked(year: Int, month: Int, day: Int) {
        // Display the selected date in the TextView
        binding?.ageTv?.text = "$year-$month-$day"
        time = "$year-$month-$day"
        setBottomBtn()
    }

    private fun saveInfo(){
        val accountManager = CommonConfig.AccountManager.getInstance()
        accountManager.gender = gender
        val input = binding?.userName?.text?.toString()
        val nickname = if(input.isNullOrEmpty()){
            SystemUtil.randomNickname()
        }else{
            input
        }
        accountManager.userNickname = nickname ?: ""
        MmkvPreferences.getDefault().putString(PrefKeys.User.nicknameKey(), nickname ?: "")

        val headPic = accountManager.userAvatar
        val aliyunPath: String = if(headPic.startsWith("http",ignoreCase = true)){
            headPic
        }else{
            ""
        }
        // This local copy shadows the field so the lowercased value is the one sent.
        val gender = this.gender.lowercase()
        val birthday = accountManager.birthday
        // Sends the birthday stored in the account manager, not the time field set on this page;
        // the result is shown only in debug toasts.
        ApiLocator.getApi().setProfile(aliyunPath, nickname, gender, birthday, googleAgeChecked)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ToastUtils.showIfDebug("guide save succeed")
            },{
                ToastUtils.showIfDebug("guide save failed")
                DebugLogger.infoWithThrowable(GuideSevenActivity.Companion.TAG,"error", it)
            })
    }
    /**
     * A one-shot notification: the outcome is shown only in debug toasts and nothing is retried.
     */
    private fun sendAgeStatusToServer(ageStatus: Int) {
        ApiLocator.getApi().ageApiNotify(ageStatus)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if(it.code != 0){
                    it.msg?.let {
                        ToastUtils.showIfDebug(it)
                    }
                }else{
                    ToastUtils.showIfDebug("send age api success")
                }
            },{
                ToastUtils.showIfDebug("send age api fail")
            })
    }

    /**
     * Inflates the layout and sets binding, which onCreate and every click handler reach through.
     */
    override fun getContentView(): View? {
        binding = ActivityGuideSixBinding.inflate(layoutInflater)
        return binding?.root
    }
    /**
     * Sent as "page_url" in every click log on this page.
     */
    override fun getPageName(): String {
        return "Boot_page_7"
    }
    override fun hasChecked() {

    }
    /**
     * The message is used only when the dialog is first created; later calls reshow that same
     * dialog.
     */
    fun showLoading(s: String) {
        if(!isFinishing && !isDestroyed){
            if(loadingDialog == null){
                loadingDialog = LoadingDialogHelper.createLoadingDialog(this, s, false)
            }
            loadingDialog!!.show()
        }

    }
    override fun addView() {

    }
}
