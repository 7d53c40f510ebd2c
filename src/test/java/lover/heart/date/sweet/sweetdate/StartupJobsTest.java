package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.example.config.CommonConfig;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.example.other.chat.detail.ChatDetailActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.RemoteMessage;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import lover.heart.date.sweet.sweetdate.guide.GuideSixActivity;
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity;
import lover.heart.date.sweet.sweetdate.hack.MyFirebaseMessagingService;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.landing.LandingActivity;
import lover.heart.date.sweet.sweetdate.login.LoginActivity;
import lover.heart.date.sweet.sweetdate.login.PhoneLoginActivity;
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity;
import lover.heart.date.sweet.sweetdate.login.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Start-up and sign-in as a new user goes from the app's start, against the backend stand-in: the server's first-screen
 * image shows at the next launch and its update prompt at this one; Google, Facebook and Instagram sign-ins from the
 * login page end signed in on home; a phone sign-up takes typed passwords; an under-18
 * birthday on the first-run profile is told why; a tapped chat push opens that chat; after the server's count of swiped
 * cards the app asks for a rating, and a few stars lead to feedback. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartupJobsTest extends AgainstStandIn {
    @Test
    public void theServersFirstScreenImageShowsAtTheNextLaunch() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        backend.setConfig("firstScreenConfig", Map.of("type", "image", "url", backend.baseUrl() + "image.png", "duration", 3,
                "canSkip", true, "startTime", now - 60, "endTime", now + 3600));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch, LandingActivity.class);
        assertEquals(GuideStartActivity.class.getName(), next().getComponent().getClassName());
        LandingActivity again = Robolectric.buildActivity(LandingActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.first_screen_layout).getVisibility());
        Screens.idle();
        assertNotNull(((ImageView) again.findViewById(R.id.first_screen_image)).getDrawable());
        assertEquals(GuideStartActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theLaunchAsksForAnUpdateWhenTheServerSaysSo() throws Exception {
        backend.setConfig("needUpdate", true);
        backend.setConfig("newAppInfo", Map.of("newAppName", "Update", "newAppWindowMsg", "A new version is out."));
        LandingActivity landing = (LandingActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()),
                LandingActivity.class);
        assertNull(next()); // the launch waits on the prompt
        View prompt = landing.getSupportFragmentManager().findFragmentByTag("UpdateDialog").requireView();
        assertNotNull(Screens.find(prompt, "A new version is out."));
        prompt.findViewById(com.example.config.R.id.btn_skip).performClick();
        Screens.idle();
        assertEquals(GuideStartActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void googleSignInEndsSignedInOnHome() throws Exception {
        SelectLoginActivity page = loginPage();
        tap(page, R.id.google_login); // this host has no Play services: the app says so (and needs the manifest's version)
        String claims = "{\"sub\":\"g-1\",\"name\":\"Ann\",\"email\":\"ann@example.com\"}";
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".s";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1", idToken, "ann@example.com", "Ann", null, null, null,
                Long.MAX_VALUE / 1000, "g-1", new HashSet<>());
        // The Google chooser's result, as Play services hands it back.
        page.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Screens.idle();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void facebookSignInEndsSignedInOnHome() throws Exception {
        SelectLoginActivity page = loginPage();
        tap(page, R.id.facebook_login);
        Intent facebook = next();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        LoginClient.Request request = facebook.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("fb-token", request.getApplicationId(), "fb-1", request.getPermissions(), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Facebook's login activity answers with the granted token.
        shadowOf(page).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        Screens.idle();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void instagramSignInFromTheMailAndInstagramPageEndsOnHome() throws Exception {
        SelectLoginActivity page = loginPage();
        tap(page, R.id.ins_login);
        Intent loginIntent = next();
        LoginActivity login = (LoginActivity) start(loginIntent, LoginActivity.class);
        assertNotNull(Screens.find(login.getWindow().getDecorView(), "Mail"));
        tap(login, R.id.fb_layout);
        Intent webIntent = next();
        WebViewActivity web = (WebViewActivity) start(webIntent, WebViewActivity.class);
        // The signed-in Instagram page hands its markup to the page's bridge.
        WebViewActivity.JavaScriptBridge bridge = (WebViewActivity.JavaScriptBridge)
                shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("java_obj");
        bridge.showSource("<head><script type=\"text/javascript\">window._sharedData = {\"config\":{\"viewer\":"
                + "{\"id\":\"4242\",\"username\":\"ana.ig\",\"profile_pic_url_hd\":\"https://cdn.example/ana.jpg\"}}};</script></head>");
        Screens.idle();
        shadowOf(login).receiveResult(webIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        Screens.idle();
        shadowOf(page).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Screens.idle();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aPhoneSignUpTakesTypedPasswords() throws Exception {
        PhoneLoginActivity phone = (PhoneLoginActivity) start(new Intent(app, PhoneLoginActivity.class), PhoneLoginActivity.class);
        tap(phone, R.id.sign_up);
        ((TextView) phone.findViewById(R.id.et_account)).setText("+16502530000");
        typePassword(phone.findViewById(R.id.et_password), "secret1");
        typePassword(phone.findViewById(R.id.et_confirm_password), "secret1");
        tap(phone, R.id.next);
        assertNotNull(phone.getSupportFragmentManager().findFragmentByTag("LoginSkipDialog"));
    }

    @Test
    public void anUnder18BirthdayOnTheFirstRunProfileIsToldWhy() throws Exception {
        GuideSixActivity profile = profilePage(15);
        tap(profile, R.id.tv_continue);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertNotNull(Screens.find(popup, "You must be at least 18 years old to use this app."));
        assertNotNull(Screens.find(popup, profile.getString(com.example.config.R.string.ok)));
    }

    @Test
    public void aTappedChatPushOpensThatChat() throws Exception {
        tap(profilePage(30), R.id.tv_continue);
        start(next(), HomeActivity.class);
        start(next(), HomePageActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>()); // in the background
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("fcm")
                .addData("uri", "sweetdate://push/chat?authorId=h1001&uniqueId=p1").build());
        Notification push = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        start(shadowOf(push.contentIntent).getSavedIntent(), HomePageActivity.class);
        Intent chat = next();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("h1001", chat.getStringExtra(ChatDetailActivity.Companion.getAuthorIdKey()));
    }

    @Test
    public void afterTheServersCountOfSwipesTheAppAsksForARatingAndFewStarsLeadToFeedback() throws Exception {
        backend.setConfig("matchTabList", Arrays.asList("swipe3")); // the match tab is the card stack
        backend.setConfig("rateUsAfterSlideNum", 1);
        ShadowChoreographer.setPaused(true); // frames run only as the clock moves: a card's photo strip scrolls while it shows
        tap(profilePage(30), R.id.tv_continue);
        start(next(), HomeActivity.class);
        HomePageActivity home = (HomePageActivity) start(next(), HomePageActivity.class);
        ViewGroup bar = home.findViewById(R.id.love_bar);
        bar.getChildAt(CommonConfig.getInstance().getIndexTabList().indexOf("match")).findViewById(R.id.click_area).performClick();
        Screens.idle();
        home.getWindow().getDecorView().findViewById(com.example.match.R.id.iv_dislike).performClick();
        Screens.idle();
        View rate = shadowOf(app).getLatestPopupWindow().getContentView();
        rate.findViewById(R.id.star3).performClick();
        rate.findViewById(R.id.rate_btn).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.feed_et).getVisibility());
        ((TextView) rate.findViewById(R.id.feed_et)).setText("The calls keep dropping");
        rate.findViewById(R.id.rate_btn).performClick();
        Screens.idle();
        assertEquals(Arrays.asList("The calls keep dropping"), backend.feedback());
    }

    /** The first run's profile page (after the guest login), a name given and a birthday that many years back picked. */
    private GuideSixActivity profilePage(int years) throws Exception {
        tap(loginPage(), R.id.guest_ll);
        GuideSixActivity profile = (GuideSixActivity) start(next(), GuideSixActivity.class);
        ((TextView) profile.findViewById(R.id.user_name)).setText("Kim");
        tap(profile, R.id.age_tv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate birthday = LocalDate.now().minusYears(years);
        picker.updateDate(birthday.getYear(), birthday.getMonthValue() - 1, birthday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        return profile;
    }

    /** The login page as the first run opens it (launch, terms, Agree), its terms box ticked. */
    private SelectLoginActivity loginPage() throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), LandingActivity.class);
        tap(start(next(), GuideStartActivity.class), R.id.agree);
        SelectLoginActivity page = (SelectLoginActivity) start(next(), SelectLoginActivity.class);
        tap(page, R.id.terms_cb);
        return page;
    }

    /** Types as the keyboard does, through the field's input connection; the field asks for a password. */
    private static void typePassword(View field, String text) {
        EditorInfo info = new EditorInfo();
        field.onCreateInputConnection(info).commitText(text, 1);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, info.inputType & InputType.TYPE_MASK_VARIATION);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private AppCompatActivity start(Intent intent, Class<? extends AppCompatActivity> expected) throws Exception {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        AppCompatActivity activity = Robolectric.buildActivity(expected, intent).setup().get();
        Screens.idle();
        return activity;
    }

    private static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Screens.idle();
    }
}
