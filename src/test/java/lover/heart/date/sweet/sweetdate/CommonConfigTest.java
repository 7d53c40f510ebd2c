package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brasabex.video.live.filter.FilterActivity;
import com.example.coin.ui.add.CouponActivity;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.config.CommonConfig;
import com.example.config.model.ConfigData;
import com.google.gson.Gson;
import lover.heart.date.sweet.sweetdate.deleteaccount.DeleteAccountActivity;
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.landing.LandingActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The account state and the values the screens read from the launch's config and room status, against the backend
 * stand-in: coins spent at the config's prices and kept across a restart; a pending deletion routes the next start;
 * the terms page opens the config's policy; the profile tab's check-in row and the moments' post button follow the
 * entrances the backend sends, as do the profile's Feedback (the config's official account), home's bind-phone banner and treasure icon; the coupon page lists the account's coupons; the match filter shows its price. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class CommonConfigTest extends AgainstStandIn {
    private CommonConfig config;

    @Before
    public void setUp() throws Exception {
        config = CommonConfig.getInstance();
    }

    /** The app's preferences outlive the test in this JVM: the next test starts as a first run again. */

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

    /** Home's profile tab offers the coins the account's state gives for binding a phone. */
    @Test
    public void homeOffersTheBindPhoneCoins() throws Exception {
        View home = openHomeTab("profile");
        View banner = home.findViewById(R.id.bind_phone_cl);
        assertNotNull("the bind-phone banner is inflated", banner);
        assertTrue(banner.isShown());
    }

    /** Home shows its treasure entrance on the moments tab when the account's state turns it on. */
    @Test
    public void homeShowsTheTreasureEntrance() throws Exception {
        View home = openHomeTab("moments");
        assertEquals(View.VISIBLE, home.findViewById(R.id.treasure_iv).getVisibility());
    }

    /** The profile tab's Feedback opens the chat with the official account the config names. */
    @Test
    public void feedbackOpensTheOfficialAccountsChat() throws Exception {
        View tab = openHomeTab("profile");
        RecyclerView rows = tab.findViewById(R.id.profile_list);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Screens.idle();
        View row = Screens.find(tab, app.getString(R.string.Profile_Fragment_tv9));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        Screens.idle();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        String official = api.getConfig().blockingFirst().getOfficialAccount().getAuthorId();
        assertEquals(official, chat.getStringExtra(ChatDetailActivity.Companion.getAuthorIdKey()));
    }

    /** The coupon page lists the coupon the backend holds for the account (a new account's welcome coupon). */
    @Test
    public void theCouponPageListsTheAccountsCoupons() throws Exception {
        Screens.loadAsLaunched(api);
        CouponActivity page = Robolectric.buildActivity(CouponActivity.class).setup().get();
        Screens.idle();
        assertNotNull("the welcome coupon shows", Screens.find(page.getWindow().getDecorView(), "20% off"));
    }

    /** The match filter's gender choices show the price the config's costConfig sets for a filter. */
    @Test
    public void theMatchFilterShowsTheConfiguredPrice() throws Exception {
        ConfigData launched = Screens.loadAsLaunched(api);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        Screens.idle();
        String price = String.valueOf(launched.getCostConfig().getCoinsFilterVideoCall());
        assertEquals("  " + price, ((TextView) filter.findViewById(R.id.male_price)).getText().toString());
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
