package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.MmkvPreferences;
import com.example.config.model.ConfigData;
import com.example.config.model.Girl;
import com.example.config.net.api.Api;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

/** The swipe cards, reached from home as a user goes (the Call tab, then its swipe page), against the backend
 * stand-in: its hosts show as cards, a like reaches the backend and shows the match popup, a skip shows the next. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MatchTest {
    private final BackendServer backend = new BackendServer();

    /** The app's preferences outlive the test in this JVM: the next test starts as a first run again. */
    @After
    public void tearDown() {
        MmkvPreferences.Companion.getDefault().clearAll(true);
        backend.stop();
    }

    @Test
    public void aLikedCardReachesTheBackendAndASkipShowsTheNextHost() throws Exception {
        // Frames run only as the clock moves: a card's photo strip scrolls for as long as it shows.
        ShadowChoreographer.setPaused(true);
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        RuntimeEnvironment.getApplication();
        Api api = ApiProvider.INSTANCE.getApi();
        // Home's tabs and the Call tab's pages come from the start-up config.
        ConfigData config = Screens.loadAsLaunched(api);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle();
        ViewGroup bar = home.findViewById(R.id.love_bar);
        bar.getChildAt(config.getIndexTabList().indexOf("match")).findViewById(R.id.click_area).performClick();
        idle();
        View root = home.getWindow().getDecorView();
        find(root, "Video match").performClick();
        idle();
        assertEquals("Lina", ((TextView) root.findViewById(com.example.match.R.id.author)).getText().toString());

        root.findViewById(com.example.match.R.id.iv_swipe_like).performClick();
        idle();
        boolean stillToSwipe = false; // the cards to swipe leave out hosts already liked
        for (Girl g : api.getMatchList(0).blockingFirst().getItemList()) stillToSwipe |= "h1001".equals(g.getUdid());
        assertTrue("the backend has her liked", !stillToSwipe);
        PopupWindow match = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the match popup shows", match != null && match.isShowing());
        assertNotNull(find(match.getContentView(), "It's a match!"));
        find(match.getContentView(), "Later").performClick();

        root.findViewById(com.example.match.R.id.tv_skip).performClick();
        idle();
        assertEquals("Maya", ((TextView) root.findViewById(com.example.match.R.id.author)).getText().toString());
    }
}
