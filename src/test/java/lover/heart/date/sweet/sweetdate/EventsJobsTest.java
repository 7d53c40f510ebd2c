package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.navigation.AppNavigator;
import com.example.config.SystemUtil;
import com.example.config.model.ConfigData;
import com.example.config.model.Girl;
import com.example.other.play.PlayVideoNewActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The server's news that reaches the screens on the bus: the room status's notices. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class EventsJobsTest extends AgainstStandIn {
    private ActivityController<HomePageActivity> controller;
    private HomePageActivity home;

    @Before
    public void start() throws Exception {
        ConfigData config = Screens.loadAsLaunched(api);
        controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        home = controller.get();
        idle();
        int hot = config.getIndexTabList().indexOf("meet");
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(hot).findViewById(R.id.click_area).performClick();
        idle();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** BIG_GIFT_NOTIFY: a rose the user sent Lina is told on the Hot feed's notice bar once her call ends (the room
     * status read then carries the gift wall's newest notice). */
    @Test
    public void aGiftSentIsToldOnTheHotFeedAfterTheCall() throws Exception {
        assertNull(notice(home.getWindow().getDecorView(), "sent 1 Rose to Lina"));
        api.sendMsg("{\"id\":1,\"giftNum\":1}", "gift", "h1001", null, null, null, false, "").blockingFirst();
        callLinaAndHangUp();
        assertNotNull("the gift's notice", notice(home.getWindow().getDecorView(), "sent 1 Rose to Lina"));
    }

    /** LUCKY_NOTIFY: a lucky lamp the user opened is told on the Hot feed's notice bar once a call ends (the room
     * status read then carries the newest lamp's win). */
    @Test
    public void aLuckyLampWonIsToldOnTheHotFeedAfterTheCall() throws Exception {
        assertNull(notice(home.getWindow().getDecorView(), "on winning"));
        api.getIsLuckyGiftSend(37, 1, null).blockingFirst(); // the copper lamp
        callLinaAndHangUp();
        assertNotNull("the lamp's notice", notice(home.getWindow().getDecorView(), "on winning"));
    }

    private void callLinaAndHangUp() throws Exception {
        Girl lina = null;
        for (Girl g : api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList()) if ("h1001".equals(g.getUdid())) lina = g;
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        AppNavigator.INSTANCE.openVideoPlayer(home, lina, "home", -1, false);
        Screens.open(PlayVideoNewActivity.class).hungOutFinish();
        idle();
    }

    /** The shown notice bar text under view that holds part, or null. */
    private static TextView notice(View view, String part) {
        if (view.getId() == R.id.tv_notify && ((TextView) view).getText().toString().contains(part) && view.isShown()) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = notice(((ViewGroup) view).getChildAt(i), part);
            if (found != null) return found;
        }
        return null;
    }
}
