package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.MmkvPreferences;
import com.example.config.SystemUtil;
import com.example.config.model.ConfigData;
import com.example.config.net.api.Api;
import com.example.match.hunt.MatchActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Calls and matches reached from home as a user goes, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CallJobsTest {
    private final BackendServer backend = new BackendServer();
    private Api api;

    @Before
    public void setUp() throws Exception {
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        RuntimeEnvironment.getApplication();
        api = ApiProvider.INSTANCE.getApi();
    }

    @After
    public void tearDown() {
        MmkvPreferences.Companion.getDefault().clearAll(true);
        backend.stop();
    }

    @Test
    public void aHostWhoCallsTheUserShowsHerCallCard() throws Exception {
        openTab("match");
        api.busyCallNotify("h1002").blockingFirst(); // the user asked to hear from Maya; she is free, so she calls
        for (int i = 0; i < 3; i++) Screens.idle(); // the app asks for its messages every pullMsgInterval (10) seconds
        Dialog card = ShadowDialog.getLatestDialog();
        assertNotNull("the incoming call card shows", card);
        assertEquals("Maya", ((TextView) card.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theLoveMatchInvitesTheUserToAGirlAndClosingItMatchesTheNext() throws Exception {
        backend.setConfig("indexTabList", Arrays.asList("meetrecommend", "match", "love", "moments", "message", "profile"));
        View root = openTab("love");
        Application app = RuntimeEnvironment.getApplication();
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
    public void theCardStackShowsTheHostsWithVideos() throws Exception {
        backend.setConfig("matchTabList", Arrays.asList("swipe3"));
        List<String> cards = new ArrayList<>();
        names(openTab("match"), cards);
        assertTrue(cards.toString(), cards.contains("Lina") && cards.contains("Sofia")); // Sofia has no video: her card shows her photo
    }

    /** Home as launched, with its tab opened. Frames run only as the clock moves (strips scroll for as long as they show). */
    private View openTab(String tab) throws Exception {
        ShadowChoreographer.setPaused(true);
        ConfigData config = Screens.loadAsLaunched(api);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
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
