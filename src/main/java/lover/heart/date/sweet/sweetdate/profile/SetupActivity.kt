/*
 * Settings screen for the account: it shows optional rows, links to other screens and policy
 * pages, and holds two notification switches. onCreate inflates the layout and sizes the top bar.
 * It shows or hides rows from CommonConfig flags and gives each row a click handler. The SMS
 * switch first shows the value cached in MMKV, then getConfigInfo refreshes it from the server.
 * Each toggle changes the smsStatus field, its icon and the cache together, only when the server
 * answers. The sound/vibrate switch changes only a local CommonConfig flag. An RxBus
 * "CHANGE_APP_ICON" event makes the screen show a confirmation popup.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.MmkvPreferences
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.base.BasePayActivity
import com.example.config.model.CommonResponse
import com.example.config.model.SMSStatus
import com.example.config.setOnClickListenerNoIntercept
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.PrefKeys
import app.constants.ToggleStateOpenClose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.databinding.ProfileSetupActivityBinding
import lover.heart.date.sweet.sweetdate.deleteaccount.DeleteAccountActivity
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity
import lover.heart.date.sweet.sweetdate.profile.ui.camouflage.CamouflageActivity
import app.network.ApiProvider

class SetupActivity : BasePayActivity() {


    /**
     * Set in onCreate; every access goes through ?. so a call before inflation does nothing.
     */
    private var binding: ProfileSetupActivityBinding ?= null
    val TAG = SetupActivity::class.java.simpleName
    /**
     * In-memory copy of the SMS notification setting; it picks both the icon and which branch a
     * click takes. The default true matches the default used when reading MMKV.
     */
    var smsStatus = true

    override fun isDarkStatusBarModel(): Boolean {
        return true
    }



    /**
     * Called by RxBus on the main thread for posts tagged CHANGE_APP_ICON; the string payload is
     * not used.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("CHANGE_APP_ICON")])
    fun changeAppIconSuccess(temp: String) {
        // Runs 500 ms later, so the activity may have closed by then; the decorView, isFinishing
        // and isDestroyed checks below stop the popup from showing on a dead window.
        ThreadUtil.runOnMainThreadDelayed({
            val title = getString(R.string.changed_successfully)
            // The tip is wrapped in a white font tag, and isHtml = true has the popup render the
            // content as HTML.
            val content = getString(
                R.string.change_app_icon_content,
                "<font color='#FFFFFF'>" + getString(R.string.change_app_icon_tip2) + "</font>"
            )
            val okText = getString(R.string.ok)
            val popup: HintPopup =
                PopuWindowsHint.showConfirmPopup(
                    this, title, content, okText, {

                    },
                    isHtml = true
                )
            val decorView = window?.decorView
            if (decorView != null && !isFinishing && !isDestroyed) {
                popup.show(
                    decorView,
                    this,
                    "changeAppIconSuccess"
                )
            }
        }, 500)
    }


    private fun toTermsUrl(terms: String) {
        SystemUtil.openUrl(terms)
    }

    /**
     * Reads the flag from CommonConfig on every call, so it picks up a change made by the click
     * handler just before.
     */
    private fun updateMessagePlaySoundVibrateStatus() {
        if (CommonConfig.getInstance().getMessageSoundVibrateOn()) {
            binding?.soundVibrateIv?.setImageResource(R.drawable.icon_sms_open)
        } else {
            binding?.soundVibrateIv?.setImageResource(R.drawable.icon_sms_close)
        }
    }


    private fun updateSmsStatus() {
        if (this.smsStatus) {
            binding?.smsStatusIv?.setImageResource(R.drawable.icon_sms_open)
        } else {
            binding?.smsStatusIv?.setImageResource(R.drawable.icon_sms_close)
        }
    }

    /**
     * Asks the server for the SMS setting on the io scheduler and handles the answer on the main
     * thread. A null body is ignored and errors are swallowed, so the cached value stays on
     * screen.
     */
    private fun getConfigInfo() {
        ApiProvider.getApi().configInfo
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: SMSStatus? ->
                t?.let {
                    this.smsStatus = it.getSmsNotify()
                    updateSmsStatus()
                    // Stores the server value so the next onCreate can show it at once, before the
                    // network answers.
                    MmkvPreferences.getDefault()
                        .putBoolean(PrefKeys.smsNotifyKey(), this.smsStatus)
                }

            }, {

            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.info(TAG, "onCreate")

        binding = ProfileSetupActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)


        binding?.bar?.apply {
            // Top padding equals the status bar height so the bar's content sits below it; the
            // bottom gets 10 dp.
            setPadding(0, StatusBarHelper.getStatusBarHeight(this@SetupActivity), 0, DensityUtils.dp2px(10.0f))
        }
        StatusBarHelper.initStatusBar(this)


        binding?.blockedListLl?.setOnClickListenerNoIntercept {
            startActivity(Intent(this, BlockedListActivity::class.java))
        }


        binding?.back?.setOnClickListenerNoIntercept {
            onBackPressedCompat()
        }
        if (CommonConfig.getInstance().isSwitchAccountEnabled()) {
            binding?.switchAccountLl?.visibility = View.VISIBLE

        } else {
            binding?.switchAccountLl?.visibility = View.GONE

        }

        binding?.switchAccountLl?.setOnClickListenerNoIntercept {
            startActivity(Intent(this, SelectLoginActivity::class.java))
        }

        binding?.userTermsLl?.setOnClickListenerNoIntercept {
            toTermsUrl(CommonConfig.getInstance().getUserTermsUrl())
        }

        binding?.privacyPolicyLl?.setOnClickListenerNoIntercept {
            toTermsUrl(CommonConfig.getInstance().getPrivacyPolicyUrl())
        }

        binding?.contentTermsLl?.setOnClickListenerNoIntercept {
            toTermsUrl(CommonConfig.getInstance().getContentTermsUrl())
        }

        binding?.childSafetyPolicyLl?.setOnClickListenerNoIntercept {
            toTermsUrl(CommonConfig.getInstance().getChildSafetyPolicyUrl())
        }

        // The cached value is shown before getConfigInfo is called so the icon does not wait on
        // the network; the server reply may then replace it.
        this.smsStatus = MmkvPreferences.getDefault()
            .getBoolean(PrefKeys.smsNotifyKey(), true)
        updateSmsStatus()
        getConfigInfo()
        binding?.smsStatusIv?.setOnClickListenerNoIntercept {
            // Turning SMS off asks for confirmation first; turning it on sends the request
            // straight away.
            if (this.smsStatus) {
                // Turning notifications off asks for confirmation first
                val popup = PopuWindowsHint.showChoicePopup(
                    this,
                    resources.getString(R.string.pop_tips1),
                    {

                    },
                    {
                        // Runs from the popup's second callback. The field, icon and cache change
                        // only in onNext, so a failed request leaves all three as they were.
                        ApiProvider.getApi()
                            .setSms(ToggleStateOpenClose.getClosed())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ t: CommonResponse? ->
                                this.smsStatus = false
                                updateSmsStatus()
                                MmkvPreferences.getDefault()
                                    .putBoolean(
                                        PrefKeys.smsNotifyKey(),
                                        this.smsStatus
                                    )
                            }, {

                            })
                    },
                    rightText = resources.getString(R.string.cancel)
                )
                // The popup is anchored to the clicked icon view.
                popup.show(
                    it, this,
                    "smsStatusIv showHintPopu"
                )
            } else {
                // Turning SMS back on needs no confirmation; as above, state changes only on a
                // successful response.
                ApiProvider.getApi()
                    .setSms(ToggleStateOpenClose.getOpen())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t: CommonResponse? ->
                        this.smsStatus = true
                        updateSmsStatus()
                        MmkvPreferences.getDefault()
                            .putBoolean(PrefKeys.smsNotifyKey(), this.smsStatus)
                    }, {

                    })
            }
        }

        updateMessagePlaySoundVibrateStatus()
        binding?.soundVibrateIv?.setOnClickListenerNoIntercept {
            // Flips the stored flag and redraws the icon; no server call is made for this switch.
            CommonConfig.getInstance().setMessageSoundVibrateOn(!CommonConfig.getInstance().getMessageSoundVibrateOn())
            updateMessagePlaySoundVibrateStatus()
        }



        // Comparing with == true hides the row when getConfigData() returns null as well as when
        // the flag is false.
        if (CommonConfig.getInstance().getConfigData()?.showContentPolicyEnter== true) {
            binding?.llSensitiveContent?.visibility = View.VISIBLE
        } else {
            binding?.llSensitiveContent?.visibility = View.GONE
        }
        binding?.llSensitiveContent?.setOnClickListenerNoIntercept {
            startActivity(Intent(this, LimitSettingActivity::class.java))
        }


        binding?.deleteAccountLl?.setOnClickListenerNoIntercept {
            startActivity(Intent(this, DeleteAccountActivity::class.java))
        }



          // Same rule as the sensitive-content row: the camouflage entry shows only when
          // showChangeAppIcon is exactly true.
          if (CommonConfig.getInstance().getConfigData()?.showChangeAppIcon == true) {
              binding?.camouflageLl?.visibility = View.VISIBLE
          } else {
              binding?.camouflageLl?.visibility = View.GONE
          }
          binding?.camouflageLl?.setOnClickListenerNoIntercept {
              startActivity(Intent(this, CamouflageActivity::class.java))
          }


    }

}
