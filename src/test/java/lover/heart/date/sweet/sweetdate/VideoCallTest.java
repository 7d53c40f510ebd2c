package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.navigation.AppNavigator;
import com.example.config.CommonConfig;
import com.example.config.SystemUtil;
import com.example.config.model.Girl;
import com.example.config.model.VideoCallBean;
import com.example.other.pkcall.PKCallActivity;
import com.example.other.play.PlayChatAdapter;
import com.example.other.play.PlayVideoNewActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.DialogFragment;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import im.zego.zegoexpress.ZegoExpressEngine;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A paid one-to-one video call, opened as the app opens it, against the backend stand-in on 127.0.0.1 (ZEGO's stand-in connects it). */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoCallTest extends AgainstStandIn {
    private ActivityController<Activity> host;

    @Test
    public void aCallWithAHostSpendsHerPriceAndTheBackendKeepsTheBalance() throws Exception {
        PlayVideoNewActivity screen = callLina();
        idle(90); // it connects, and its first minute passes
        assertEquals(100 - 60, // a new account's 100 coins less Lina's price for a minute
                CommonConfig.AccountManager.getInstance().getCoins());

        screen.hungOutFinish(); // "stop call now?" answered yes
        idle(3);
        assertTrue(screen.isFinishing());
        VideoCallBean again = api.getVideoCallGirl("h1001", false, -1, null).blockingFirst();
        assertEquals(100 - 60, again.getCoins());
        assertEquals("blurVideo", again.getVideoCallType()); // she is free again, and 40 coins don't pay her next minute
    }

    @Test
    public void withoutCoinsForHerFirstMinuteTheCallIsNotConnected() throws Exception {
        // A minute with Anya (100 coins a minute) has taken all of the 100 coins.
        api.getVideoCallGirl("h1004", false, -1, null).blockingFirst();
        api.reportPlayStart("h1004", "payZego", -1).blockingFirst();
        api.reportStopVideoCall("h1004", null, "payZego", "", 0).blockingFirst();

        callLina();
        idle(5);
        assertEquals(app.getString(R.string.video_call_not_enough_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(0, CommonConfig.AccountManager.getInstance().getCoins());
        assertEquals("blurVideo", api.getVideoCallGirl("h1001", false, -1, null).blockingFirst().getVideoCallType()); // not busy: no call was opened
    }

    @Test
    public void herPriceShowsOnceHerCallLoadsAndAShortCallLeavesTheBalanceTheBackendKeeps() throws Exception {
        PlayVideoNewActivity screen = callLina();
        idle(5); // connected, well inside her first minute
        TextView price = screen.findViewById(R.id.blur_price);
        assertEquals("60" + screen.getString(R.string.coins_min_label), price.getText().toString().replace("  ", " "));

        screen.hungOutFinish();
        idle(3);
        int kept = api.getRoomStatus().blockingFirst().getCoins();
        assertEquals(100 - 60, kept); // the backend bills the started minute
        assertEquals(kept, CommonConfig.AccountManager.getInstance().getCoins());
    }

    @Test
    public void ratingHerAfterACallShowsTheOptionsAndThenGirlsToCallNext() throws Exception {
        PlayVideoNewActivity screen = callLina();
        idle(5);
        screen.hungOutFinish();
        idle(1);
        assertTrue(screen.isFinishing());
        host.pause().resume(); // as Android brings back the screen under a finished one
        Screens.find(shadowOf(app).getLatestPopupWindow().getContentView(), "Rate her").performClick();
        idle(1);
        PopupWindow rating = shadowOf(app).getLatestPopupWindow();
        assertNotNull("the backend's rating options show", Screens.find(rating.getContentView(), "Bad connection"));
        Screens.find(rating.getContentView(), "Submit").performClick();
        idle(2);
        PopupWindow recommend = shadowOf(app).getLatestPopupWindow();
        assertTrue(recommend.isShowing());
        assertNotNull(Screens.find(recommend.getContentView(), app.getString(R.string.tip_recommend_rating_high)));
    }

    @Test
    public void aBusyHostOffersToCallBackAndTheUserIsToldWhenHeAsks() throws Exception {
        backend.setConfig("busyCallSeconds", 0); // her other call ends as soon as the user asks to hear from her
        PlayVideoNewActivity screen = call("h1003"); // Sofia is in another call
        idle(5);
        PopupWindow busy = shadowOf(app).getLatestPopupWindow();
        assertTrue("the busy popup shows", busy != null && busy.isShowing());
        Screens.find(busy.getContentView(), screen.getString(R.string.reserve_str)).performClick();
        idle(2);
        assertEquals(screen.getString(R.string.appointment_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        host.pause().resume(); // as Android brings back the screen under a finished one
        for (int i = 0; i < 15; i++) idle(1); // the app asks for its messages every pullMsgInterval (10) seconds
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue("she calls back", card != null && "Sofia".equals(((TextView) card.findViewById(R.id.name)).getText().toString()));
    }

    /** Sofia is busy and the user has asked to hear from her, so the call offers other girls; a call to Lina from
     * there gives the call's chat Lina's avatar. */
    @Test
    public void aGirlCalledFromTheBusyPopupShowsHerOwnAvatarInTheChat() throws Exception {
        backend.setConfig("busyCallSeconds", 600); // Sofia's other call goes on
        api.busyCallNotify("h1003").blockingFirst();
        PlayVideoNewActivity screen = call("h1003");
        idle(6); // the girls are offered some 3 s after the call opens
        PopupWindow busy = shadowOf(app).getLatestPopupWindow();
        assertTrue("the other girls show", busy != null && busy.isShowing());
        RecyclerView girls = busy.getContentView().findViewById(R.id.girls_layout);
        Screens.row(girls, "Lina").findViewById(R.id.call_btn).performClick();
        idle(2);
        String lina = null;
        for (Girl g : api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList()) {
            if ("h1001".equals(g.getUdid())) lina = g.getAvatarList().get(0).getUrl();
        }
        RecyclerView chat = screen.findViewById(R.id.chat_list);
        assertEquals(lina, ((PlayChatAdapter) chat.getAdapter()).getAuthorAvator());
    }

    @Test
    public void inAPaidCallTheUserCanBlurHisOwnCamera() throws Exception {
        PlayVideoNewActivity screen = callLina();
        idle(5);
        CompoundButton blur = screen.findViewById(R.id.hide_camera);
        assertEquals(View.VISIBLE, blur.getVisibility());
        blur.performClick();
        idle(1);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.live_user_camera).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hide_blur_iv).getVisibility());
    }

    @Test
    public void aSecondGirlInvitedFromTheCallsMoreMenuTurnsItIntoAThreesomeCall() throws Exception {
        backend.setConfig("threesomeCallPrice", 40); // what is left of the 100 coins after Lina's first minute
        Screens.loadAsLaunched(api); // the account's state offers the Threesome entrance
        PlayVideoNewActivity screen = callLina();
        idle(5);
        screen.findViewById(R.id.iv_game).performClick();
        idle(1);
        Screens.find(shadowOf(app).getLatestPopupWindow().getContentView(), "Threesome").performClick();
        idle(1);
        DialogFragment start = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("StartPkDialog");
        Screens.tapCompose(start.requireDialog().getWindow().getDecorView(), "Start", -1);
        DialogFragment girls = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SelectPkGirlBottomSheetDialog");
        idle(2);
        Screens.row(girls.requireDialog().getWindow().getDecorView(), "Maya").performClick();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) { // she answers a moment later
            Thread.sleep(100);
            idle(1);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(PKCallActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** In a call, the server's prompts: on a Spanish phone its tip offers a translation, which shows the
     * server's; its WhatsApp prompt starts at the dial code of the account's country (+1 for the US) and sends the
     * number given. */
    @Test
    @Config(qualifiers = "es")
    public void theServersPromptsInACallTranslateATipAndTakeHisWhatsApp() throws Exception {
        Screens.loadAsLaunched(api); // the account's country comes with its state
        PlayVideoNewActivity screen = callLina();
        idle(5);
        String room = "room_" + CommonConfig.getInstance().getCurrentCallId(); // the room the stand-in opens for the call
        ZegoExpressEngine.sendCustomCommand(room, "h1001", "{\"type\":\"show_tip\",\"data\":{\"message\":\"Hola, un regalo?\","
                + "\"uri\":\"zego_path\",\"translateMessage\":\"Hi, a gift?\",\"showTransBtn\":true}}");
        idle(1);
        View tip = shadowOf(app).getLatestPopupWindow().getContentView();
        Screens.find(tip, screen.getString(R.string.item_msg_translate_off)).performClick();
        assertNotNull("the translation shows", Screens.find(tip, "Hi, a gift?"));

        ZegoExpressEngine.sendCustomCommand(room, "h1001", "{\"type\":\"phone_dialog\",\"data\":{\"message\":\"Your WhatsApp?\"}}");
        idle(1);
        DialogFragment ask = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PhoneNumberDialog");
        TextView number = ask.requireView().findViewById(R.id.et_whatsapp_account);
        assertEquals("+1", number.getText().toString());
        number.append("2025550143");
        ask.requireView().findViewById(R.id.tv_submit).performClick();
        idle(2);
        assertEquals("+12025550143", api.getProfile().blockingFirst().getData().getWhatsAppNum());
    }

    /** A call shows the server's activity banner; a tap on its quiz opens the quiz's page in the half-screen web
     * dialog. */
    @Test
    public void aCallsActivityBannerOpensItsPageOverTheCall() throws Exception {
        PlayVideoNewActivity screen = callLina();
        idle(5);
        View page = Screens.find(screen.findViewById(R.id.banner), "Quiz night");
        while (!page.hasOnClickListeners()) page = (View) page.getParent();
        page.performClick();
        idle(1);
        DialogFragment quiz = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("HalfScreenWebDialog PlayVideoNewActivity");
        assertTrue(quiz.requireDialog().isShowing());
        assertEquals(backend.baseUrl() + "activity/Quiz", quiz.requireArguments().getString("URL"));
    }

    private PlayVideoNewActivity callLina() {
        return call("h1001");
    }

    /** Opens the call screen as the home list does for the host (Lina: 60 coins a minute), with camera and microphone allowed. */
    private PlayVideoNewActivity call(String udid) {
        Girl lina = null;
        for (Girl g : api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList()) {
            if (udid.equals(g.getUdid())) lina = g;
        }
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        host = Robolectric.buildActivity(Activity.class).setup();
        AppNavigator.INSTANCE.openVideoPlayer(host.get(), lina, "home", -1, false);
        Intent call = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PlayVideoNewActivity.class, call).setup().get();
    }

    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(50); // replies of the backend arrive on other threads
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
