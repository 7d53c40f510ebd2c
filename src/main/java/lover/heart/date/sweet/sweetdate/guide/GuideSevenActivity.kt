/*
 * Collects gender and birthday as the last onboarding step, then either opens the home screen or
 * blocks under-age users. The gender tiles and the date picker only update the gender and time
 * fields. The continue button reads both fields, stores the birthday and computed age in MMKV,
 * sends the profile through saveInfo, logs the click and then branches on TimeUtils.isAdult. Every
 * view lookup goes through safe calls, so a missing binding silently skips wiring rather than
 * crashing.
 */
package lover.heart.date.sweet.sweetdate.guide

import tracking.PageTracker
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.analytics.LogKeys
import app.constants.PrefKeys
import network.ApiLocator
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppLogger
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ViewClickUtils
import com.example.config.log.umeng.log.UiLogHandler
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.databinding.ActivityGuideSevenBinding
import org.json.JSONObject
import ui.click.setDebouncedClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GuideSevenActivity : GuideAbstractActivity() {

    /**
     * Assigned only inside getContentView; the safe calls in onCreate attach listeners only if the
     * base class has already called getContentView by the time super.onCreate returns.
     */
    private var binding: ActivityGuideSevenBinding? = null
    override fun getContentView(): View? {
        binding = ActivityGuideSevenBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun getPageName(): String? {
        return "Boot_page_8"
    }

    /**
     * Sent as the gender if the user never taps a tile; taps replace it with "Male" or "Female",
     * and saveInfo lowercases it for the API.
     */
    var gender: String = "Male"

    /**
     * Stays empty until a date is picked, and continue treats empty as no birthday. Picked dates
     * are stored unpadded, so year 1990, month 5, day 7 becomes "1990-5-7".
     */
    var time: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonConfig.getInstance().saveState()
        binding?.tvContinue?.let { tvContinue ->
            ViewClickUtils.setClickListener(tvContinue) {

                if(time.isNotEmpty()){
                    // Birthday and age are written before the adult check, so an under-age
                    // birthday is still persisted; the age is the year difference TimeUtils
                    // derives from the stored string.
                    MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.birthdayKey(), time)
                    MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getAgeKey(), TimeUtils.getYearDifference(time).toString())
                    saveInfo()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.getEventTypeKey(), "BUTTON")
                        jsonObject.put(LogKeys.eventNameKey(),"lets_start")
                        jsonObject.put(LogKeys.actionTypeKey(), "REDIRECT")
                        jsonObject.put("page_url", getPageName())
                        UiLogHandler.getInstance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if(TimeUtils.isAdult(time)){
                        MmkvPreferences.getDefault().putBoolean(PrefKeys.agreeKey(), true)
                        MmkvPreferences.getDefault().putBoolean(PrefKeys.infoKey(), true)
                        // NEW_TASK with CLEAR_TASK makes home the only activity in the new task,
                        // so back cannot return to the guide; GuideUtils.finishGuide is also
                        // called afterwards.
                        val intent = Intent(this@GuideSevenActivity, HomeActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        GuideUtils.finishGuide()
                    } else {
                        // The popup button reads "Quit" when force-exit is on, otherwise the
                        // localized OK. Only in force-exit mode does the callback end the guide;
                        // otherwise the user stays here and can pick another date.
                        val quitText = if (CommonConfig.getInstance().isForceExit())
                            "Quit"
                        else resources.getString(R.string.ok)
                        val und18 = PopuWindowsHint.createUnder18Popup(
                            this,
                            "",
                            quitText
                        ) {
                            if (CommonConfig.getInstance().isForceExit()) {
                                GuideUtils.finishGuide()
                            }
                        }
                        und18.show(binding?.tvContinue, this@GuideSevenActivity, "showUnder18Popup GuideSevenActivity")
                    }
                }else{
                    ToastUtils.showToast("Please select your birthday")
                    // Same picker as the age field, so after choosing a date the user taps
                    // continue again to proceed.
                    PopuWindowsHint.showDatePicker(this, { year, month, day ->
                        binding?.ageTv?.text = "$year-$month-$day"
                        time = "$year-$month-$day"
                    })
                }

            }
        }
        binding?.maleFl?.let { maleFl ->
            maleFl.setDebouncedClickListener {
                gender = "Male"
                // Both backgrounds are reset on each tap so that only the tapped tile shows as
                // selected.
                binding?.maleFl?.setBackgroundResource(R.drawable.gendar_gray_bg_selected)
                binding?.femaleFl?.setBackgroundResource(R.drawable.gendar_gray_bg)
            }
        }
        binding?.femaleFl?.let { femaleFl ->
            femaleFl.setDebouncedClickListener {
                gender = "Female"
                binding?.maleFl?.setBackgroundResource(R.drawable.gendar_gray_bg)
                binding?.femaleFl?.setBackgroundResource(R.drawable.gendar_gray_bg_selected)
            }
        }
        binding?.back?.let { back ->
            ViewClickUtils.setClickListener(back) {
                finish()
            }
        }
        binding?.ageTv?.let { ageTv ->
            ViewClickUtils.setClickListener(ageTv) {
                PopuWindowsHint.showDatePicker(this, { year, month, day ->
                    binding?.ageTv?.text = "$year-$month-$day"
                    time = "$year-$month-$day"
                })
            }
        }
    }

    private fun saveInfo(){
        val config = CommonConfig.getInstance()
        config.setGender(gender)
        val name = config.userNickname
        var avatar = config.userAvatar
        AppLogger.info(TAG, "avatar:$avatar")
        // The comparison ignores case and checks only the prefix, so "https" avatars pass too;
        // anything else is sent as an empty string.
        if(!avatar.startsWith("http", ignoreCase = true)){
            avatar = ""
        }
        AppLogger.info(TAG, "getAge:"+config.getAge())
        // Runs on the io scheduler with results delivered on the main thread. Nothing waits for
        // it, so the continue handler navigates straight away, and success or failure only
        // produces a debug toast and a log line.
        ApiLocator.getApi().updateUserInfo(avatar, name, gender.lowercase(), config.getAge())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ToastUtils.showIfDebug("guide save succeed")
            }) { throwable: Throwable? ->
                ToastUtils.showIfDebug("guide save failed")
                AppLogger.infoWithThrowable(TAG, "error", throwable)
            }
    }

    override fun addView() {

    }

    override fun hasChecked() {

    }

    companion object {
        val TAG: String = "GuideSevenActivity"
    }

}
