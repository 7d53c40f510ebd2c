package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.CommonConfig;
import com.example.config.MmkvPreferences;
import com.example.config.model.ConfigData;
import com.example.config.net.api.Api;
import com.google.gson.Gson;
import lover.heart.date.sweet.sweetdate.deleteaccount.DeleteAccountActivity;
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.landing.LandingActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The account state and the values the screens read from the launch's config and room status, against the backend
 * stand-in: coins spent at the config's prices and kept across a restart; a pending deletion routes the next start;
 * the terms page opens the config's policy; the profile tab's check-in row and the moments' post button follow the
 * entrances the backend sends. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class CommonConfigTest {
    private final BackendServer backend = new BackendServer();
    private Application app;
    private Api api;
    private CommonConfig config;

    @Before
    public void setUp() throws Exception {
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        api = ApiProvider.INSTANCE.getApi();
        config = CommonConfig.getInstance();
    }

    /** The app's preferences outlive the test in this JVM: the next test starts as a first run again. */
    @After
    public void tearDown() {
        MmkvPreferences.Companion.getDefault().clearAll(true);
        backend.stop();
    }

    @Test
    public void aPricedSpendLowersTheBalanceAndNeverBelowZero() {
        config.setConfigData(new Gson().fromJson("{\"coinsPerVideoCall\":60}", ConfigData.class));
        config.setCoins(100);
        assertTrue(config.isCoinsEnough("coinsPerVideoCall"));
        config.consumeCoins("coinsPerVideoCall", "girl1", null);
        assertEquals(40, config.getCoins());
        assertFalse(config.isCoinsEnough("coinsPerVideoCall"));
        config.deductCoins(60);
        assertEquals(0, config.getCoins());
    }

    @Test
    public void theAccountSurvivesARestart() {
        config.setConfigData(new Gson().fromJson("{\"coinsPerVideoCall\":60}", ConfigData.class));
        config.setCoins(77);
        config.saveState();
        config.setCoins(0);
        config.initConfig();
        assertEquals(77, config.getCoins());
        assertEquals(60, config.getPrice("coinsPerVideoCall"));
    }

    /** The delete page's Delete leaves the deletion pending: the next start opens the delete page, not home. */
    @Test
    public void aPendingDeletionRoutesTheNextStartToTheDeletePage() throws Exception {
        Screens.loadAsLaunched(api);
        DeleteAccountActivity page = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        Screens.idle();
        page.getDeleteAccountViewModel().clickDelete();
        Screens.idle();
        page.finish();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(LandingActivity.class, launch()).setup();
        Screens.idle();
        assertEquals(DeleteAccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first run's terms page: "Content policy" opens the page the config's terms list names for it. */
    @Test
    public void theTermsPageOpensTheConfiguredContentPolicy() throws Exception {
        Robolectric.buildActivity(LandingActivity.class, launch()).setup();
        Screens.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideStartActivity.class.getName(), next.getComponent().getClassName());
        GuideStartActivity terms = Robolectric.buildActivity(GuideStartActivity.class, next).setup().get();
        Screens.idle();
        terms.findViewById(R.id.content_terms).performClick();
        Screens.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("a policy page opens", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(api.getConfig().blockingFirst().getTermList().get(2), opened.getDataString());
    }

    /** The profile tab lists the daily check-in when the config turns its entrance on. */
    @Test
    public void theProfileTabOffersTheDailyCheckIn() throws Exception {
        View tab = openHomeTab("profile");
        assertNotNull("the check-in row shows", Screens.find(tab, "Daily check-in"));
    }

    /** The moments tab shows its post button when the account's state allows posting. */
    @Test
    public void theMomentsTabOffersToPostAMoment() throws Exception {
        View tab = openHomeTab("moments");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.square_edit_image).getVisibility());
    }

    private Intent launch() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Home as a signed-in user opens it after the launch stored the config and the account's state, on the named tab. */
    private View openHomeTab(String name) throws Exception {
        ConfigData launched = Screens.loadAsLaunched(api);
        config.setLoggedIn(true);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Screens.idle();
        int tab = launched.getIndexTabList().indexOf(name);
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
        Screens.idle();
        return home.getWindow().getDecorView();
    }
}
