/*
 * Shows the terms-consent screen at app start and routes the user onward once they agree. Before
 * super.onCreate it chooses between a plain theme and the splash-screen API, and it may switch off
 * AutoSize for listed models. It then builds a two-link spannable for the user terms and privacy
 * policy. Agreeing records analytics consent and reads config flags to open the login screen, the
 * info guide or home, each time forwarding the launch intent's extras and data. Refusing closes
 * every activity.
 */
package lover.heart.date.sweet.sweetdate.guide

import tracking.PageTracker
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.constants.GuideStartKeys
import app.constants.PrefKeys
import com.example.config.AnalyticsEventLogger
import com.example.config.AppContextHolder
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.ViewClickUtils
import com.example.config.log.umeng.log.UiLogHandler
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.databinding.ActivityAgreementLayoutBinding
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity
import me.jessyan.autosize.AutoSizeConfig
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class GuideStartActivity : AppCompatActivity() {

    private var binding: ActivityAgreementLayoutBinding? = null
    /**
     * True only on API 31 and 32 (Android 12 and 12L); on those versions the splash-screen library
     * is skipped and AppTheme2 is applied instead.
     */
    val shouldAvoidSplashScreen = Build.VERSION.SDK_INT == Build.VERSION_CODES.S
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2

    override fun onCreate(savedInstanceState: Bundle?) {
        if (shouldAvoidSplashScreen) {
            setTheme(R.style.AppTheme2)
        } else {
            // installSplashScreen has to run before super.onCreate, which is why both theme
            // branches come first.
            installSplashScreen()
        }
        // Skipped when AutoSize is already stopped. Otherwise it is stopped for this activity if
        // the device model is in the configured list or the config disables it outright.
        if(!AutoSizeConfig.getInstance().isStop){
            val configProvider = CommonConfig.getInstance()
            val blackList = configProvider.getAutoSizeDisabledModels()
            if (blackList.contains(Build.MODEL) || configProvider.isAutoSizeDisabled()) {
                AutoSizeConfig.getInstance().stop(this)
            }
        }
        super.onCreate(savedInstanceState)
        StatusBarHelper.applyStatusBar(this)
        binding = ActivityAgreementLayoutBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        binding?.desc1?.text = resources.getString(R.string.activity_agreement_layout_tv3, "pora live")
        binding?.refuse?.let { refuse ->
            ViewClickUtils.setClickListener(refuse) {
                AppContextHolder.finishAllActivities()
            }
        }
        val text2 = "Please carefully read and be aware of the \nUser terms & Privacy Policy"
        val ssbText2 = SpannableStringBuilder()
        ssbText2.append(text2)
        // Offset of "&" within the second line; the first line is 43 characters long
        val indexTerm = "User terms & Privacy Policy".indexOf("&")
        // Start 43 is where the second line begins. The end, indexTerm+42 = 11+42 = 53, is
        // exclusive, so the span covers the 10 characters of "User terms" and opens the user terms
        // URL.
        ssbText2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toTermsUrl(CommonConfig.getInstance().userTermsUrl)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF11D9DF")
                ds.setUnderlineText(true)
            }
        }, 43, indexTerm+42, 0)
        // The start, indexTerm+45 = 56, skips "& " and lands on "Privacy Policy", whose 14
        // characters end at the fixed 70, the full text length. Any edit to text2 requires
        // updating these offsets too.
        ssbText2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toTermsUrl(CommonConfig.getInstance().privacyPolicyUrl)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF11D9DF")
                ds.setUnderlineText(true)
            }
        }, indexTerm+45, 70, 0)
        binding?.contentTerms?.getPaint()?.setFlags(Paint.UNDERLINE_TEXT_FLAG)
        binding?.contentTerms?.getPaint()?.setAntiAlias(true)
        binding?.contentTerms?.let { contentTerms ->
            ViewClickUtils.setClickListener(contentTerms) {
                toTermsUrl(CommonConfig.getInstance().contentTermsUrl)
            }
        }
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the links
        // would only be styled.
        binding?.privacyTv?.setMovementMethod(LinkMovementMethod.getInstance())
        binding?.privacyTv?.setText(ssbText2, TextView.BufferType.SPANNABLE)
        binding?.agree?.let { agree ->
            ViewClickUtils.setClickListener(agree) {
                AnalyticsEventLogger.setConsent()
                val configDataResult = CommonConfig.getInstance().getConfigData()
                // A missing config and a flag that is not explicitly false both count as true, so
                // the login screen is the default route.
                val showInitLoginPage = configDataResult == null || configDataResult.showInitLoginPage != false
                if (showInitLoginPage) {
                    val intent = Intent(this@GuideStartActivity, SelectLoginActivity::class.java)
                    val extras = getIntent().extras
                    if (extras != null) {
                        intent.putExtras(extras)
                    }
                    val uri = getIntent().data
                    if (uri != null) {
                        intent.setData(uri)
                    }
                    // Only the login route adds this extra. It is put after the forwarded extras,
                    // so it overrides any STARTNAME already in them.
                    intent.putExtra("STARTNAME", GuideStartKeys.getGuideStart())
                    startActivity(intent)
                } else {
                    val configDataResultR = CommonConfig.getInstance().getConfigData()
                    // The config is read again with the same rule: missing or not explicitly false
                    // means the info guide is shown.
                    val showInitInfoPage = configDataResultR == null || configDataResultR.showInitInfoPage != false
                    if (showInitInfoPage) {
                        val intent = Intent(this@GuideStartActivity, GuideSixActivity::class.java)
                        val extras = getIntent().extras
                        if (extras != null) {
                            intent.putExtras(extras)
                        }
                        val uri = getIntent().data
                        if (uri != null) {
                            intent.setData(uri)
                        }
                        startActivity(intent)
                    } else {
                        // This route marks agreement and info as done itself, as the guide's final
                        // step does. It then clears the task so this screen cannot be returned to.
                        MmkvPreferences.getDefault().putBoolean(PrefKeys.agreeKey(), true)
                        MmkvPreferences.getDefault().putBoolean(PrefKeys.infoKey(), true)
                        val mainIntent = Intent(this@GuideStartActivity, HomeActivity::class.java)
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        val extras = getIntent().extras
                        if (extras != null) {
                            mainIntent.putExtras(extras)
                        }
                        val uri = getIntent().data
                        if (uri != null) {
                            mainIntent.setData(uri)
                        }
                        startActivity(mainIntent)
                    }
                }
            }
        }
    }

    private fun toTermsUrl(url: String) {
        SystemUtil.openUrl(url)
    }
    
    override fun onResume() {
        super.onResume()
        // Reported on every resume, not only the first show, so coming back to this screen logs
        // another page view.
        UiLogHandler.getInstance().reportPageShow("Boot_page_1")
        GuideUtils.trackResume(this)
    }
}
