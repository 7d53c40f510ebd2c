package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static lover.heart.date.sweet.sweetdate.Screens.open;
import static lover.heart.date.sweet.sweetdate.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import app.navigation.AppNavigator;
import com.example.config.SystemUtil;
import com.example.config.coin.AddActivity;
import com.example.config.coin.log.CoinLogActivity;
import com.example.config.model.Girl;
import com.example.config.royalpass.BuyRoyalPassActivity;
import com.example.config.royalpass.RoyalPassActivity;
import com.example.config.view.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.example.other.CallHistoryActivity;
import com.example.other.author.AuthorDetailActivity;
import com.example.other.author.AuthorFragment;
import com.example.other.author.UserGiftHistoryActivity;
import com.example.other.play.PlayVideoNewActivity;
import com.example.other.relation.RelationListActivity;
import com.example.other.wealthlevel.WealthLevelActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** A user's records against the backend stand-in: the coin record, the call history, the royal pass, the gifts
 * sent and the relations list. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class HistoryJobsTest extends AgainstStandIn {
    /** Home's profile tab -> coins -> the record lists two spends after the welcome coins. */
    @Test
    public void theCoinRecordListsTheSpendsAfterTheWelcomeCoins() throws Exception {
        api.unlockAuthor("h1001").blockingFirst(); // 30 coins
        api.unlockAuthor("h1002").blockingFirst(); // 40 coins
        HomePageActivity home = Screens.homeTab(api, "profile");
        assertNotNull("the backpack tile reads what it is", find(home.getWindow().getDecorView(), "Backpack"));
        home.findViewById(R.id.coins_cl).performClick();
        Activity shop = open(AddActivity.class);
        shop.findViewById(R.id.coin_record_img).performClick();
        RecyclerView log = ((PullLoadMoreRecyclerView) open(CoinLogActivity.class).findViewById(R.id.pull_load_more_rv)).getRecyclerView();
        assertEquals(3, log.getAdapter().getItemCount());
        assertNotNull(find(log, "Spent on Maya"));
        assertNotNull(find(log, "-30"));
        assertNotNull(find(log, "Welcome coins"));
    }

    /** After a call with Lina, the message tab's call history lists her, and her row opens her profile. */
    @Test
    public void aCallIsListedInTheCallHistoryAndItsRowOpensHerProfile() throws Exception {
        Screens.loadAsLaunched(api);
        Girl lina = api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList().stream()
                .filter(g -> "h1001".equals(g.getUdid())).findFirst().get();
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        AppNavigator.INSTANCE.openVideoPlayer(Robolectric.buildActivity(Activity.class).setup().get(), lina, "home", -1, false);
        PlayVideoNewActivity call = open(PlayVideoNewActivity.class);
        idle(); // it connects
        call.hungOutFinish();
        idle();
        Screens.homeTab(api, "message").findViewById(R.id.call_history).performClick();
        RecyclerView list = open(CallHistoryActivity.class).findViewById(R.id.list);
        row(list, "Lina").performClick();
        idle();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("h1001", profile.getStringExtra(AuthorFragment.Companion.getAuthorUdidKey()));
    }

    /** A minute with Anya (her 100 coins a minute, and the call task) raises the royal pass to level 1 (home's
     * profile tab -> wealth level -> royal pass); claiming adds its free reward. The pass page, opened on the first
     * visit, sells the elite pass: "Unlock Elite" goes to the store (none here: the purchase ends unpaid); paid, the
     * page shows it held and offers the royal pass as an upgrade. */
    @Test
    public void theRoyalPassLevelComesFromWhatWasSpentAndAClaimAddsTheFreeReward() throws Exception {
        api.getVideoCallGirl("h1004", false, -1, null).blockingFirst();
        api.reportPlayStart("h1004", "payZego", -1).blockingFirst();
        api.reportStopVideoCall("h1004", null, "payZego", "", 0).blockingFirst();
        Screens.homeTab(api, "profile").findViewById(R.id.wealth_level_cl).performClick();
        open(WealthLevelActivity.class).findViewById(R.id.royal_pass_ll).performClick();
        Activity pass = open(RoyalPassActivity.class);
        assertNotNull(find(pass.getWindow().getDecorView(), "LV.1"));
        find(pass.getWindow().getDecorView(), "Claim rewards").performClick();
        idle();
        assertEquals("level 1's free 10 coins", 10, (int) api.getRoomStatus().blockingFirst().getCoins());
        Activity buy = open(BuyRoyalPassActivity.class);
        assertNotNull(find(buy.getWindow().getDecorView(), "$4.99")); // the elite pass
        buy.findViewById(R.id.unlock_elite_btn).performClick();
        idle();
        assertNotNull(Screens.popup(buy, "Payment not completed"));
        Screens.pay(api, backend, "402"); // the elite pass, paid by the test's own call
        Screens.loadAsLaunched(api);
        Activity elite = Robolectric.buildActivity(BuyRoyalPassActivity.class, buy.getIntent()).setup().get();
        idle();
        assertFalse(elite.findViewById(R.id.unlock_elite_btn).isShown());
        assertNotNull(find(elite.getWindow().getDecorView(), "$5.00")); // the royal pass, as an upgrade
    }

    /** Two gifts sent show on my page (home's profile tab -> my profile); its gift history lists both, and a
     * tap on her avatar opens her profile. */
    @Test
    public void myPagesGiftHistoryListsTheGiftsAndOpensHerProfile() throws Exception {
        api.sendMsg("{\"id\":1,\"giftNum\":1}", "gift", "h1001", null, null, null, false, "chat").blockingFirst();
        api.sendMsg("{\"id\":2,\"giftNum\":1}", "gift", "h1002", null, null, null, false, "chat").blockingFirst();
        Screens.homeTab(api, "profile").findViewById(R.id.profile_layout).performClick();
        open(AuthorDetailActivity.class).findViewById(R.id.gift_history).performClick();
        RecyclerView list = ((PullLoadMoreRecyclerView) open(UserGiftHistoryActivity.class).findViewById(R.id.list_rv)).getRecyclerView();
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(find(list, "Lina"));
        row(list, "Maya").findViewById(R.id.girl_avatar).performClick();
        idle();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("h1002", profile.getStringExtra(AuthorFragment.Companion.getAuthorUdidKey()));
    }

    /** Of two relations, one removed (confirmed) leaves the other, on the screen and the backend. */
    @Test
    public void removingOneOfTwoRelationsKeepsTheOther() throws Exception {
        api.followAuthor("h1001").blockingFirst();
        api.followAuthor("h1002").blockingFirst();
        Activity relations = Robolectric.buildActivity(RelationListActivity.class).setup().get();
        idle();
        RecyclerView list = relations.findViewById(R.id.rv_relation_list);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, "Lina").findViewById(R.id.iv_remove).performClick();
        idle();
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        find(confirm.getContentView(), app.getString(android.R.string.ok)).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(find(list, "Maya"));
        assertEquals("Maya", api.fetchRelationList(0, 20, null).blockingFirst().getItemList().get(0).getNickname());
        assertEquals(1, api.fetchRelationList(0, 20, null).blockingFirst().getItemList().size());
    }

    /** Lina's removal, confirmed, comes back while Maya's (tapped meanwhile) asks first; confirmed, Maya goes too. */
    @Test
    public void aRemovalTappedWhileAnotherIsUnderWayRemovesThatRow() throws Exception {
        api.followAuthor("h1001").blockingFirst();
        api.followAuthor("h1002").blockingFirst();
        Activity relations = Robolectric.buildActivity(RelationListActivity.class).setup().get();
        idle();
        RecyclerView list = relations.findViewById(R.id.rv_relation_list);
        View maya = row(list, "Maya");
        row(list, "Lina").findViewById(R.id.iv_remove).performClick();
        idle();
        find(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(android.R.string.ok)).performClick();
        maya.findViewById(R.id.iv_remove).performClick(); // the second row, before Lina's reply
        idle(); // Lina's reply: Maya is now the first row
        find(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(android.R.string.ok)).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, relations.findViewById(R.id.emtip_data_tips).getVisibility());
        assertEquals(0, api.fetchRelationList(0, 20, null).blockingFirst().getItemList().size());
    }
}
