package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.ShopJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.example.config.CommonConfig;
import com.example.config.SystemUtil;
import com.example.config.model.ConfigData;
import com.example.config.model.Girl;
import app.navigation.AppNavigator;
import com.example.other.CallHistoryActivity;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.other.play.PlayVideoNewActivity;
import com.example.match.hunt.MatchActivity;
import com.brasabex.video.live.live.LiveActivityMatchX;
import com.brasabex.video.live.live.LiveActivity;
import com.brasabex.video.live.filter.FilterActivity;
import com.example.other.call.GirlHistoryActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Calls and matches reached from home as a user goes, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CallJobsTest extends AgainstStandIn {
    private HomePageActivity home;

    @Test
    public void aHostWhoCallsTheUserShowsHerCallCard() throws Exception {
        CommonConfig.getInstance().setLastPopupTime(0L); // an earlier test's popup keeps call cards away for a minute
        openTab("match");
        api.busyCallNotify("h1002").blockingFirst(); // the user asked to hear from Maya; she is free, so she calls
        Dialog card = null;
        for (int i = 0; i < 10 && card == null; i++) { // the app asks for its messages every pullMsgInterval (10) seconds
            Screens.idle();
            card = ShadowDialog.getLatestDialog();
        }
        assertNotNull("the incoming call card shows", card);
        assertEquals("Maya", ((TextView) card.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theLoveMatchInvitesTheUserToAGirlAndClosingItMatchesTheNext() throws Exception {
        backend.setConfig("indexTabList", Arrays.asList("meet", "match", "love", "moments", "message", "profile"));
        View root = openTab("love");
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.requiredPermissions());
        root.findViewById(R.id.container_match_start).performClick();
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Screens.idle();
        DialogFragment invitation = invitation(match);
        assertEquals("Lina", invitedGirl(invitation));
        invitation.dismiss(); // "continue matching"
        Screens.idle();
        assertEquals("Maya", invitedGirl(invitation(match)));
    }

    @Test
    public void theCardStackShowsTheHosts() throws Exception {
        backend.setConfig("matchTabList", Arrays.asList("swipe3"));
        List<String> cards = new ArrayList<>();
        names(openTab("match"), cards);
        assertTrue(cards.toString(), cards.contains("Lina") && cards.contains("Sofia"));
    }

    /** The Call tab's video chat page starts a random match: the match screen asks the backend for a free
     * girl and shows who it found; its hang-up's "Exit" ends the match at the backend (she is free again), the rating
     * shows, and the next one connects. The tip tells the preview's seconds left; switched to pay at it, a match is
     * charged her price after its free preview, on screen and at the backend. */
    @Test
    public void theVideoChatPageMatchesTheUserWithAFreeGirl() throws Exception {
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.requiredPermissions());
        View root = openTab("match"); // the stand-in's matchTabList starts with the video chat page
        Fragment page = Screens.fragment(home.getSupportFragmentManager(), com.brasabex.video.live.MatchXFragment.class);
        page.requireView().findViewById(R.id.container).performClick();
        LiveActivityMatchX match = Screens.open(LiveActivityMatchX.class);
        Screens.idle();
        java.util.Map<String, Integer> prices = new java.util.HashMap<>();
        for (Girl g : api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList()) prices.put(g.getNickname(), g.getCoinsPerMin());
        String found = ((TextView) match.findViewById(R.id.live_name)).getText().toString();
        assertTrue(found + " among " + prices.keySet(), prices.containsKey(found));
        View hangUp = match.findViewById(R.id.live_hung_out);
        hangUp.performClick(); // "Are you sure to stop call now?" (well inside her free preview)
        idle(1);
        Screens.popup(match, "Exit").performClick();
        Screens.idle();
        TextView rate = Screens.popup(match, "Great");
        assertNotNull("the rating shows", rate);
        rate.performClick();
        Screens.idle();
        assertTrue("the next match connects", hangUp.isShown());
        found = ((TextView) match.findViewById(R.id.live_name)).getText().toString();
        TextView switchToPay = null;
        for (int i = 0; i < 20 && switchToPay == null; i++) { // the tip comes inside her free preview
            idle(1);
            switchToPay = Screens.popup(match, "Switch");
        }
        assertNotNull("the switch-to-pay tip shows", switchToPay);
        assertNotNull("the tip tells the preview's 10 seconds left", Screens.popup(match, "This call costs " + prices.get(found) + " coins per minute. Free time left: 10s."));
        switchToPay.performClick();
        idle(75); // the preview ends, and the first paid minute passes
        assertEquals(String.valueOf(100 - prices.get(found)), ((TextView) match.findViewById(R.id.coin_num)).getText().toString());
        assertEquals(100 - (int) prices.get(found), (int) api.getRoomStatus().blockingFirst().getCoins());
    }

    /** After a call with Lina, the user reports her from her chat: the call history no longer lists her. */
    @Test
    public void aGirlReportedFromHerChatLeavesTheCallHistory() throws Exception {
        Girl lina = null;
        for (Girl g : api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList()) if ("h1001".equals(g.getUdid())) lina = g;
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        AppNavigator.INSTANCE.openVideoPlayer(Robolectric.buildActivity(android.app.Activity.class).setup().get(), lina, "home", -1, false);
        Screens.open(PlayVideoNewActivity.class).hungOutFinish();
        Screens.idle();
        api.followAuthor("h1001").blockingFirst(); // she is in his inbox
        api.loadChatHistory(0, 20, null, null, "h1001").blockingFirst();
        View inbox = openTab("message");
        Screens.row(inbox.findViewById(R.id.list), "Lina").performClick();
        android.app.Activity chat = Screens.open(ChatDetailActivity.class);
        chat.findViewById(R.id.report).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_report_cl).performClick();
        Screens.idle();
        View report = shadowOf(app).getLatestPopupWindow().getContentView();
        ((android.widget.RadioButton) ((ViewGroup) report.findViewById(R.id.group)).getChildAt(0)).setChecked(true);
        report.findViewById(R.id.report).performClick();
        Screens.idle();
        inbox.findViewById(R.id.call_history).performClick();
        View history = Screens.open(CallHistoryActivity.class).findViewById(R.id.list);
        assertNull("Lina is no longer listed", Screens.find(history, "Lina"));
    }

    /** The video chat's filter lists the backend's areas. */
    @Test
    public void theVideoChatsFilterListsTheAreas() throws Exception {
        videoChat().findViewById(R.id.filter_layout).performClick();
        View areas = Screens.open(FilterActivity.class).findViewById(R.id.area_recycler_view);
        assertNotNull(Screens.find(areas, "All"));
        assertNotNull(Screens.find(areas, "US"));
    }

    /** The video chat's history lists the girl it matched; her video icon offers a call with her. */
    @Test
    public void theGirlsMetInTheVideoChatAreListedAndOfferACall() throws Exception {
        LiveActivity live = videoChat();
        String met = ((TextView) live.findViewById(R.id.live_name)).getText().toString();
        live.findViewById(R.id.history_layout).performClick();
        GirlHistoryActivity history = Screens.open(GirlHistoryActivity.class);
        Screens.row(history.getWindow().getDecorView(), met).findViewById(R.id.video_call_icon).performClick();
        com.example.other.call.GirlHistoryFragment list = (com.example.other.call.GirlHistoryFragment)
                history.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull("the call popup shows", list.getVideoCallPopu());
    }

    /** A message typed in the video chat while the network is down is told as not sent. */
    @Test
    public void aVideoChatMessageThatCantBeSentIsToldAsFailed() throws Exception {
        LiveActivity live = videoChat();
        backend.stop(); // the network drops
        ((TextView) live.findViewById(R.id.live_input_msg)).setText("Hi there");
        live.findViewById(R.id.send).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast("Send failed"));
    }

    /** The legacy video chat (LiveActivity), opened as its start page (LiveChatStartFragment) opens it, once it has
     * matched a girl. */
    private LiveActivity videoChat() throws Exception {
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.requiredPermissions());
        Screens.loadAsLaunched(api);
        android.content.Intent start = new android.content.Intent(app, LiveActivity.class).putExtra("data", "unlimited");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, start).setup().get();
        Screens.idle();
        return live;
    }

    /** Home as launched, with its tab opened. Frames run only as the clock moves (strips scroll for as long as they show). */
    private View openTab(String tab) throws Exception {
        ShadowChoreographer.setPaused(true);
        ConfigData config = Screens.loadAsLaunched(api);
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Screens.idle();
        ViewGroup bar = home.findViewById(R.id.love_bar);
        bar.getChildAt(config.getIndexTabList().indexOf(tab)).findViewById(R.id.click_area).performClick();
        Screens.idle();
        return home.getWindow().getDecorView();
    }

    /** The names on the cards of the stack under view. */
    private static void names(View view, List<String> into) {
        if (view.getId() == R.id.user_name) into.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) names(((ViewGroup) view).getChildAt(i), into);
    }

    /** The chat or call invitation the match shows last. */
    private static DialogFragment invitation(MatchActivity match) {
        List<Fragment> shown = match.getSupportFragmentManager().getFragments();
        return (DialogFragment) shown.get(shown.size() - 1);
    }

    /** The girl the invitation names ("Lina wants to chat with you"). */
    private static String invitedGirl(DialogFragment invitation) {
        String desc = ((TextView) invitation.requireView().findViewById(R.id.desc)).getText().toString();
        return desc.substring(0, desc.indexOf(' '));
    }
}
