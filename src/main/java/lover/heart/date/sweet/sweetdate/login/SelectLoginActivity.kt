/*
 * Presents the sign-in screen with a looping background video, a terms checkbox that gates the
 * guest, Google, Facebook and LoginActivity buttons, and the entry points for each. Google and
 * Facebook first exchange a provider token for a Firebase user. updateUI then posts that user's
 * uid and profile to the app backend. The LoginActivity flow instead receives id, name and avatar
 * back and posts them directly. Every provider result returns through onActivityResult, keyed by
 * request code. A backend success stores the profile, then either shows a restart dialog for a
 * changed user id or leaves through finishActivity.
 */
package lover.heart.date.sweet.sweetdate.login

import android.app.Dialog
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast

import androidx.annotation.OptIn
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

import app.analytics.LogKeys
import app.constants.GuideStartKeys
import app.constants.PrefKeys
import app.analytics.UserSession
import app.network.ApiProvider
import app.misc.LandingVideoHelper

import com.example.config.AnalyticsEventLogger
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.ViewUtils
import com.example.config.base.BaseActivity
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.databinding.ActivitySelectLoginBinding
import lover.heart.date.sweet.sweetdate.guide.GuideUtils
import lover.heart.date.sweet.sweetdate.guide.GuideSixActivity

import me.jessyan.autosize.AutoSizeConfig

import org.json.JSONObject

import tv.danmaku.ijk.media.exo2.ExoSourceManager

/**
 * Screen state lives in the fields below. startName is read once from the launching intent and
 * decides whether guest login is offered, whether back works and where finishActivity goes next.
 */
class SelectLoginActivity : BaseActivity() {

    /**
     * Created anew on each Facebook button click. It is lateinit, so it may be read only after
     * that click, which the isFb check in onActivityResult guarantees.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * Built in initExo and released in onDestroy; it is null before initExo runs.
     */
    private  var exoPlayer: ExoPlayer?=null
    private lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var signInClient: SignInClient
    /**
     * Set by the Facebook button and cleared on the next activity result that matches no request
     * code, so only results after a Facebook attempt reach callbackManager.
     */
    private  var isFb = false
    /**
     * Lazily created by showLoading and then reused; hideLoading only dismisses it, so the same
     * dialog can be shown again.
     */
    var loading: Dialog? = null
    /**
     * Whether the terms checkbox is ticked. It starts false on every creation and is changed only
     * by the checkbox click.
     */
    private var isTerms = false
    /**
     * STARTNAME extra from the launching intent. When it is null or empty, guest login is hidden,
     * back works normally and finishActivity just finishes.
     */
    private var startName:String? = null
    private val APP_ICON = "APP_ICON"

    /**
     * Nullable view binding set in onCreate; every access goes through safe calls.
     */
    private var binding:ActivitySelectLoginBinding? = null

    /**
     * STARTNAME is the public extra key that callers set; the three request codes route results in
     * onActivityResult.
     */
    companion object {
        private const val TAG = "SelectLoginActivity"
        private const val RC_SIGN_IN = 9001
        private const val RC_SIGN_IN_NEW = 9111
        private const val REQUEST_CODE = 1213
        const val STARTNAME = "STARTNAME"
    }

    /**
     * Exchanges a Google ID token for a Firebase session; the listener is scoped to this activity.
     * Both outcomes go to updateUI with type "google", and a failure passes null, which updateUI
     * ignores.
     */
    private fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    AppLogger.debug(TAG, "signInWithCredential:success")
                    // The signed-in Firebase user supplies the uid, name, photo and email for the
                    // backend call.
                    val user = auth.currentUser

                    updateUI(user,"google")
                } else {
                    AppLogger.warnWithThrowable(TAG, "signInWithCredential:failure", task.exception)
                    updateUI(null,"google")
                }
            }
    }


    /**
     * Does the same exchange as firebaseAuthWithGoogle, but with the Facebook access token; on
     * failure it also shows a toast before passing null to updateUI.
     */
    private fun handleFacebookAccessToken(token: AccessToken) {
        AppLogger.debug(TAG, "handleFacebookAccessToken:$token")

        val credential = FacebookAuthProvider.getCredential(token.token)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    AppLogger.debug(TAG, "signInWithCredential:success")
                    val user = auth.currentUser
                    // Any type other than exactly "google" routes updateUI to the Facebook backend
                    // endpoint.
                    updateUI(user,"fb")
                } else {
                    AppLogger.warnWithThrowable(TAG, "signInWithCredential:failure", task.exception)
                    Toast.makeText(baseContext, "Authentication failed.", Toast.LENGTH_SHORT).show()
                    updateUI(null,"fb")
                }

            }
    }

    /**
     * Reads the result of the Identity sign-in intent started by signIn; a failed result makes
     * getSignInCredentialFromIntent throw ApiException, which is caught below. A credential
     * without a Google ID token is only logged, so nothing reaches Firebase.
     */
    private fun handleSignInResult(data: Intent?) {
        try {
            val signInCredential = signInClient.getSignInCredentialFromIntent(data)
            val idToken = signInCredential.googleIdToken

            when {
                idToken != null -> {
                    AppLogger.debug(TAG, "firebaseAuthWithGoogle: " + signInCredential.id)
                    firebaseAuthWithGoogle(idToken)
                }

                else -> {
                    AppLogger.debug(TAG, "No ID token!")
                }
            }
        } catch (e: ApiException) {
            AppLogger.warnWithThrowable(TAG, "Google sign in failed", e)
            // updateUI with a null user does nothing, so this failure shows only in the log.
            updateUI(null,"google")
        }
    }

    /**
     * Builds the background player with default track selection and load control, and with
     * extension renderers turned off.
     */
    @OptIn(UnstableApi::class)
    private fun initExo() {
        val trackSelecter = DefaultTrackSelector(this)

        val rendersFactory = DefaultRenderersFactory(this)
        rendersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        val loadControl = DefaultLoadControl()

        exoPlayer = ExoPlayer.Builder(this)
            .setTrackSelector(trackSelecter)
            .setRenderersFactory(rendersFactory)
            .setLoadControl(loadControl)
            .build()
        // REPEAT_MODE_ALL restarts the single media item after it ends, which keeps the landing
        // video looping.
        exoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
        exoPlayer?.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // Only logs the state integer; this listener does not drive playback.
                AppLogger.debug("exo_state ", ""+playbackState)
            }
        })
        binding?.exoView?.setPlayer(exoPlayer)
        // Config data can be null; in that case a null flag is passed to LandingVideoHelper, which
        // picks the asset file name.
        val landingVideoVersion = CommonConfig.getInstance().getConfigData()
        var videoSrc = LandingVideoHelper.selectVideoFileName(landingVideoVersion?.indiaRelatedUser)

        val dataSourceFactory = ExoSourceManager.newInstance(this, HashMap())
            .getMediaSource("file:///android_asset/$videoSrc", false, false, false, null, null)

        // prepare must follow setMediaSource. Setting playWhenReady to true starts playback as
        // soon as enough is buffered, with no user action.
        exoPlayer?.setMediaSource(dataSourceFactory)
        exoPlayer?.prepare()
        exoPlayer?.playWhenReady = true
    }

    /**
     * Builds the screen and wires every button; each login button acts only after the terms
     * checkbox has been ticked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Auto-sizing is stopped for this activity before super.onCreate if the device model is on
        // the configured list or auto-size is disabled globally. If auto-sizing is already
        // stopped, nothing is done.
        if (!AutoSizeConfig.getInstance().isStop) {
            if (CommonConfig.getInstance().getAutoSizeDisabledModels().contains(Build.MODEL) || CommonConfig.getInstance().isAutoSizeDisabled()) {
                AutoSizeConfig.getInstance().stop(this);
            }
        }
        super.onCreate(savedInstanceState)
        UiLogHandler.getInstance().reportPageShow("LogIn")
        binding  = ActivitySelectLoginBinding.inflate(layoutInflater)
        setContentView(binding?.getRoot())
        StatusBarHelper.setup(this)
        // Marks that the login page is showing; the flag is cleared in finishActivity, in
        // onBackPressedCompat when back is honored, and in onDestroy.
        CommonConfig.getInstance().setInLoginPage(true)
        startName = intent.getStringExtra(STARTNAME)

        // signIn and handleSignInResult need the Identity client, and both Firebase exchanges need
        // auth, so both are set before any button can be clicked.
        signInClient = Identity.getSignInClient(this)

        auth = Firebase.auth

        // Guest login shows only if the config does not hide it and a start name was passed; the
        // start-name check below overrides the config choice.
        if (CommonConfig.getInstance().isGuestLoginHidden()){
            binding?.guestLl?.visibility = View.GONE
        }else {
            binding?.guestLl?.visibility = View.VISIBLE
        }
        if (startName.isNullOrEmpty()){
            binding?.guestLl?.visibility = View.GONE
        }

        initExo()

        binding?.appName?.setText(resources.getString(lover.heart.date.sweet.sweetdate.R.string.app_name))
        binding?.logoImage?.setImageResource(ViewUtils.getLogoRes())

        // Guest login needs no credentials. It logs the guest event and calls finishActivity with
        // an empty argument, which is the only case where the guide screen can be chosen next.
        binding?.guestLl?.singleClick {
            if (isTerms) {
                val paramsInit = JSONObject()
                paramsInit.put(LogKeys.loginTypeKey(), UserSession.guestLoginType())
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.log_in, paramsInit)
                finishActivity("")
            }else{
                ToastUtils.showToast(resources.getString(R.string.policy_please_tips))
            }
        }

        // Sets the initial checkbox image from isTerms.
        if (isTerms) {
            binding?.termsCb?.setImageResource(R.drawable.terms_cb_ok)
        } else {
            binding?.termsCb?.setImageResource(R.drawable.terms_cb_no)
        }

        // Swaps the image to the opposite of the current state and then flips the flag, so the
        // image and the flag stay in step.
        binding?.termsCb?.setOnClickListener {
            if (isTerms) {
                binding?.termsCb?.setImageResource(R.drawable.terms_cb_no)
            } else {
                binding?.termsCb?.setImageResource(R.drawable.terms_cb_ok)
            }
            isTerms = !isTerms

        }

        // The notice text is six strings joined by single spaces, and the clickable spans below
        // are placed by adding up those string lengths.
        val textTips = (resources.getString(R.string.by_registering) + " "
                + resources.getString(R.string.terms_tv) + " "
                + resources.getString(R.string.and_tv) + " "
                + resources.getString(R.string.privary_tv) + " "
                + resources.getString(R.string.and_tv) + " "
                + resources.getString(R.string.child_safety_policy))
        val spanBuilder = SpannableStringBuilder()
        // Each length includes its trailing space, except the child safety length, which ends the
        // text. Example with lengths intro 10, terms 5, and 3, privacy 7, child 12: terms spans 11
        // to 17, privacy starts at 11+6+4=21 and ends at 29, and child safety starts at 21+8+4=33
        // and ends at 45, the full text length.
        val startLength = resources.getString(R.string.by_registering).length + 1
        val termsLength = resources.getString(R.string.terms_tv).length + 1
        val privacyLength = resources.getString(R.string.privary_tv).length + 1
        val childSafetyLength = resources.getString(R.string.child_safety_policy).length
        val andLength = resources.getString(R.string.and_tv).length + 1

        // spanBuilder is fresh and empty, so the span offsets index straight into textTips.
        spanBuilder!!.append(textTips)

        // The three spans differ only in the URL they open; each draws its text white and
        // underlined.
        val termsTv: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                toTermsUrl(CommonConfig.getInstance().getTermsUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.WHITE
                ds.isUnderlineText = true
            }
        }
        // The end offset includes the trailing space, so the underline also covers that space.
        spanBuilder.setSpan(
            termsTv,
            startLength,
            startLength + termsLength,
            0
        )

        val privacyTv: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                toTermsUrl(CommonConfig.getInstance().getPrivacyUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.WHITE
                ds.isUnderlineText = true
            }
        }
        // Privacy starts after the intro, the terms and the first "and", each with its following
        // space.
        spanBuilder.setSpan(
            privacyTv,
            startLength + termsLength + andLength,
            startLength + termsLength + andLength + privacyLength,
            0
        )

        val childSafetyTv: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                toTermsUrl(CommonConfig.getInstance().getChildSafetyUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.WHITE
                ds.isUnderlineText = true
            }
        }
        // The child safety span runs to the end of the text, since its length has no added space.
        spanBuilder.setSpan(
            childSafetyTv,
            startLength + termsLength + andLength + privacyLength + andLength,
            startLength + termsLength + andLength + privacyLength + andLength + childSafetyLength,
            0
        )

        // LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick.
        binding?.termsTvs?.setMovementMethod(LinkMovementMethod.getInstance())
        binding?.termsTvs?.setText(spanBuilder)

        // Google login checks Play services first and the terms tick second; each failed check
        // shows its own toast.
        binding?.googleLogin?.singleClick {
            if (SystemUtil.isGoogleServicesAvailable(this)){
                if (isTerms) {
                    signIn()
                }else{
                    ToastUtils.showToast(resources.getString(R.string.policy_please_tips))
                }
            }else{
                ToastUtils.showToast(resources.getString(R.string.google_services_tips))
            }
        }
        // A fresh CallbackManager is created and registered on every click. Cancelling does
        // nothing, an error passes null to updateUI, and success continues to the Firebase
        // exchange.
        binding?.facebookLogin?.singleClick {
            if (!isTerms) return@singleClick ToastUtils.showToast(resources.getString(R.string.policy_please_tips))
            // Marks that the next activity result matching no request code belongs to the Facebook
            // SDK.
            isFb = true
            callbackManager = CallbackManager.Factory.create()
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) = handleFacebookAccessToken(result.accessToken)
                override fun onCancel() {}
                override fun onError(error: FacebookException) = updateUI(null, "fb")
            })
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        }
        // Opens LoginActivity for a result; onActivityResult handles that result only when it
        // comes back with result code 1121.
        binding?.insLogin?.singleClick {
            if (!isTerms) return@singleClick ToastUtils.showToast(resources.getString(R.string.policy_please_tips))
            startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_CODE)
        }
        // If the stored last login type matches the Google type, ignoring case, a marker on the
        // Google button is shown; other types show nothing.
        val lastLoginIns = CommonConfig.getInstance().getLastLoginType()
        if (!lastLoginIns.isNullOrEmpty()) {
            if (lastLoginIns.equals(UserSession.googleLoginType(), ignoreCase = true)){
                binding?.googleLoginLast?.visibility = View.VISIBLE
            }else if (lastLoginIns.equals(UserSession.facebookLoginType(), ignoreCase = true)){

            }
        }
    }

    /**
     * Tries the Identity sign-in intent first, whose result returns under RC_SIGN_IN_NEW. If that
     * intent cannot be obtained, it falls back to the GoogleSignIn client, whose result returns
     * under RC_SIGN_IN. Both paths request an ID token for the same web client id, so either can
     * end in firebaseAuthWithGoogle.
     */
    private fun signIn() {
        val signInRequest = GetSignInIntentRequest.builder()
            .setServerClientId(getString(lover.heart.date.sweet.sweetdate.R.string.default_web_client_id))
            .build()
        signInClient
            .getSignInIntent(signInRequest)
            .addOnSuccessListener { pendingIntent ->
                try {
                    startIntentSenderForResult(
                        pendingIntent.intentSender,
                        RC_SIGN_IN_NEW, null, 0, 0, 0, null
                    )
                } catch (e: IntentSender.SendIntentException) {
                    // If the intent cannot be launched, only a log is written and the fallback is
                    // not tried.
                    AppLogger.error(TAG, "Couldn't start Sign In: " + e.localizedMessage)

                }
            }
            .addOnFailureListener { e ->
                AppLogger.errorWithThrowable(TAG, "Google Sign-in failed", e)
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(lover.heart.date.sweet.sweetdate.R.string.default_web_client_id))
                    .requestEmail()
                    .build()
                // googleSignInClient is assigned only here, so it exists only after the Identity
                // path has failed.
                googleSignInClient = GoogleSignIn.getClient(this, gso)
                val signInIntent = googleSignInClient.signInIntent
                startActivityForResult(signInIntent, RC_SIGN_IN)
            }

    }
    
    /**
     * Posts the Firebase user's uid, name, photo URL and email to the backend, sending missing
     * fields as empty strings. It uses the Google endpoint when type is exactly "google" and the
     * Facebook endpoint otherwise, and a null user does nothing. The request runs on the IO
     * scheduler, and its reply is handled on the main thread.
     */
    private fun updateUI(user: FirebaseUser?, type: String) {
        if (user != null) {
            if (!type.equals("google")) {
                ApiProvider.getApi().facebookLogin(user.uid, user.getDisplayName() ?: "", user.getPhotoUrl()?.toString() ?: "", user.getEmail() ?: "").subscribeOn(
                    Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe({
                    // Code 0 means success. The login is logged, the profile and login type are
                    // stored in both CommonConfig and MMKV, and the returned udid then decides the
                    // next step.
                    if (it.getCode() == 0) {
                        val paramsInit = JSONObject()
                        paramsInit.put(LogKeys.loginTypeKey(), UserSession.facebookLoginType())
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.log_in, paramsInit)
                        AnalyticsEventLogger.logLogin(UserSession.facebookLoginType())
                        CommonConfig.getInstance().setLoggedIn(true)
                        CommonConfig.getInstance().setUserNickname(user.getDisplayName() ?: "")
                        CommonConfig.getInstance().setUserAvatar(user.getPhotoUrl()?.toString() ?: "")
                        CommonConfig.getInstance().setLastLoginType(UserSession.facebookLoginType())
                        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.userNameKey(), user.getDisplayName() ?: "")
                        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.avatarKey(), user.getPhotoUrl()?.toString() ?: "")
                        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.loginTypeKey(), UserSession.facebookLoginType())
                        // A udid that differs from the current user id causes the new id to be
                        // stored and a restart dialog to be shown over the current activity,
                        // instead of finishing. A null udid also counts as different, but setUdid
                        // ignores it, so only the dialog appears.
                        if (it.getData()?.udid != ChannelInfo.getUserId()){
                            setUdid(it.getData()?.udid)
                            UiLogHandler.getInstance().reportIdentify()
                            AppManager.getCurrentAppCompatActivity()?.let { activity ->
                                ReStartDialog().show(activity.supportFragmentManager, "ReStartDialog")
                            }
                        } else{
                            UiLogHandler.getInstance().reportIdentify()
                            ToastUtils.showToast("Login success")
                            // Any non-empty argument makes finishActivity skip the guide screen.
                            finishActivity("ss")
                        }
                    } else {
                        // On a non-zero code, loading is hidden and the server message is shown.
                        hideLoading()
                        ToastUtils.showToast("${it.getMsg()}")
                    }
                },{
                    hideLoading()
                    ToastUtils.showToast("Authentication failed.")
                })
                // The Facebook SDK is logged out right after the request is dispatched; the
                // request arguments were already evaluated.
                LoginManager.getInstance().logOut()
            }else{
                // Handles the reply the same way as the Facebook branch, but stores and logs the
                // Google login type and does no SDK logout.
                ApiProvider.getApi().googleLogin(user.uid, user.getDisplayName() ?: "", user.getPhotoUrl()?.toString() ?: "", user.getEmail() ?: "").subscribeOn(
                    Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe({
                    if (it.getCode() == 0) {
                        val paramsInit = JSONObject()
                        paramsInit.put(LogKeys.loginTypeKey(), UserSession.googleLoginType())
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.log_in, paramsInit)
                        AnalyticsEventLogger.logLogin(UserSession.googleLoginType())
                        CommonConfig.getInstance().setLoggedIn(true)
                        CommonConfig.getInstance().setUserNickname(user.getDisplayName() ?: "")
                        CommonConfig.getInstance().setUserAvatar(user.getPhotoUrl()?.toString() ?: "")
                        CommonConfig.getInstance().setLastLoginType(UserSession.googleLoginType())

                        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.userNameKey(), user.getDisplayName() ?: "")
                        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.avatarKey(), user.getPhotoUrl()?.toString() ?: "")
                        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.loginTypeKey(), UserSession.googleLoginType())
                        if (it.getData()?.udid != ChannelInfo.getUserId()){
                            setUdid(it.getData()?.udid)
                            UiLogHandler.getInstance().reportIdentify()
                            AppManager.getCurrentAppCompatActivity()?.let { activity ->
                                ReStartDialog().show(activity.supportFragmentManager, "ReStartDialog")
                            }
                        } else{
                            UiLogHandler.getInstance().reportIdentify()
                            ToastUtils.showToast("Login success")
                            finishActivity("ss")
                        }
                    } else {
                        hideLoading()
                        ToastUtils.showToast("${it.getMsg()}")
                    }
                },{
                    hideLoading()
                    ToastUtils.showToast("Authentication failed.")
                })

            }
            // Firebase is signed out right after subscribing, without waiting for the backend
            // reply; the user values were read before this call.
            Firebase.auth.signOut()
        }
    }

    /**
     * Overwrites the stored user id only with a non-null value that differs from it.
     */
    fun setUdid(udid:String?){
        if (udid != null && udid != ChannelInfo.getUserId()){
            ChannelInfo.setUserId(udid)
        }
    }

    /**
     * Routes the user onward after login: an empty args means guest login, and any other value
     * means an account login. For the landing or guide start names, a guest goes to
     * GuideSixActivity unless config data exists with showInitInfoPage false. Every other case
     * with those names stores the agree and info flags and starts HomeActivity in a cleared task.
     * With no start name the screen just finishes, and any other start name starts nothing.
     */
    fun finishActivity(args:String){
        hideLoading()
        if (!startName.isNullOrEmpty()) {
            if (startName == GuideStartKeys.getLandingStart() || startName == GuideStartKeys.getGuideStart()) {
                var isGui = false
                if (args.isEmpty()){
                    val landingVideoVersion = CommonConfig.getInstance().getConfigData()
                    // A null or true showInitInfoPage both count as showing the guide; for
                    // example, a guest with no config data goes to GuideSixActivity.
                    if (landingVideoVersion == null || landingVideoVersion.showInitInfoPage != false){
                        isGui = true
                    }
                }

                if (isGui) {
                    // The launching intent's extras and data URI are forwarded, so the next screen
                    // receives what this one received.
                    val intent = Intent(this, GuideSixActivity::class.java)
                    val extras = getIntent().getExtras()
                    if (extras != null) {
                        intent.putExtras(extras)
                    }
                    val uri = getIntent().getData()
                    if (uri != null) {
                        intent.setData(uri)
                    }
                    startActivity(intent)
                }else{
                    // Going straight home stores both preference flags as true.
                    MmkvPreferences.getDefault().putBoolean(PrefKeys.agreeKey(), true)
                    MmkvPreferences.getDefault().putBoolean(PrefKeys.infoKey(), true)

                    val intent = Intent(this, HomeActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK removes this activity and everything
                    // beneath it from the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    val extras = getIntent().getExtras()
                    if (extras != null) {
                        intent.putExtras(extras)
                    }
                    val uri = getIntent().getData()
                    if (uri != null) {
                        intent.setData(uri)
                    }
                    startActivity(intent)
                }
            }
        } else {
            finish()
        }

        // The flag is cleared whichever branch ran.
        CommonConfig.getInstance().setInLoginPage(false)
    }

    private fun toTermsUrl(url: String) {
        SystemUtil.openUrl(url)

    }

    /**
     * Pauses the player view before the base pause.
     */
    public override fun onPause() {
        binding?.exoView?.onPause()
        super.onPause()
    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onResume() {
        super.onResume()
        // Dismisses any loading dialog whenever the screen returns to the foreground.
        hideLoading()
        GuideUtils.trackResume(this)
    }

    public override fun onStop() {
        super.onStop()
    }

    /**
     * Hides loading, clears the login-page flag and releases the player; exoPlayer is not set back
     * to null.
     */
    override fun onDestroy() {
        hideLoading()
        CommonConfig.getInstance().setInLoginPage(false)
        exoPlayer?.release()
        super.onDestroy()
    }

    /**
     * Back is honored only when no start name was passed; with a start name the press is consumed
     * and the screen stays.
     */
    override fun onBackPressedCompat() {
        if (startName.isNullOrEmpty()){
            super.onBackPressedCompat()
            CommonConfig.getInstance().setInLoginPage(false)
        }
    }
    /**
     * Dispatches by request code. RC_SIGN_IN carries the GoogleSignIn result, RC_SIGN_IN_NEW the
     * Identity result, and REQUEST_CODE with result code 1121 the LoginActivity result. Anything
     * else goes to the Facebook callback manager, but only if a Facebook login was started.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled; that is caught
            // and only logged.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)!!
                AppLogger.debug(TAG, "firebaseAuthWithGoogle:" + account.getId())
                showLoading()
                // Loading is shown before the Firebase exchange, and the backend reply handlers
                // hide it.
                val idToken = account.getIdToken()!!
                firebaseAuthWithGoogle(idToken)
            } catch (e: ApiException) {
                AppLogger.warnWithThrowable(TAG, "Google sign in failed", e)

            }
        }else if (requestCode == RC_SIGN_IN_NEW) {
            // Loading is shown whatever the resultCode is; handleSignInResult decides whether the
            // intent holds a credential.
            showLoading()
            handleSignInResult(data)
        }else if (requestCode == REQUEST_CODE && resultCode == 1121){
            showLoading()
            // LoginActivity returns id, avatar and name as string extras; a missing or empty id
            // skips the backend call.
            val id = data?.getStringExtra("id")
            val avatar = data?.getStringExtra("avatar")
            val name = data?.getStringExtra("name")
            if (!id.isNullOrEmpty()){
                // A missing name or avatar is sent as an empty string, but each is stored only
                // when present.
                ApiProvider.getApi().insLogin(id,name?:"",avatar?:"").subscribeOn(
                    Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe({
                        if (it.getCode() == 0) {
                            AnalyticsEventLogger.logLogin(UserSession.insLoginType())
                            CommonConfig.getInstance().setLoggedIn(true)
                            if (name != null) {
                                CommonConfig.getInstance().setUserNickname(name)
                                MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.userNameKey(), name)
                            }
                            if (avatar != null) {
                                CommonConfig.getInstance().setUserAvatar(avatar)
                                MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.avatarKey(), avatar)
                            }
                            // Only the MMKV login type is written here; the CommonConfig last
                            // login type is left as it was.
                            MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.loginTypeKey(), UserSession.insLoginType())
                            if (it.getData()?.udid != ChannelInfo.getUserId()){
                                setUdid(it.getData()?.udid)
                                UiLogHandler.getInstance().reportIdentify()
                                AppManager.getCurrentAppCompatActivity()?.let { activity ->
                                    ReStartDialog().show(activity.supportFragmentManager, "ReStartDialog")
                                }
                            } else{
                                UiLogHandler.getInstance().reportIdentify()
                                ToastUtils.showToast("Login success")
                                finishActivity("ss")
                            }
                        } else {
                            ToastUtils.showToast("${it.getMsg()}")
                        }
                    },{
                        hideLoading()
                        ToastUtils.showToast("Authentication failed.")
                    }
                )

            }
        }else{
            // callbackManager is lateinit and is created only by the Facebook click, so this flag
            // keeps it from being touched before then. Resetting the flag stops a later unrelated
            // result from being forwarded.
            if (isFb){
                isFb = false
                callbackManager.onActivityResult(requestCode, resultCode, data)

            }
        }


    }

    /**
     * Dismisses the dialog if one was ever created. Any exception from dismiss is caught and
     * printed, so callers such as onResume and onDestroy can call this at any point.
     */
    fun hideLoading() {
        try {
            if (loading != null) {
                loading?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the dialog on first use and shows that same instance every time afterwards.
     */
    fun showLoading() {
        if (loading == null) {
            loading = ViewUtils.createLoadingDialog(this, "", true)
        }
        loading?.show()
    }

}
