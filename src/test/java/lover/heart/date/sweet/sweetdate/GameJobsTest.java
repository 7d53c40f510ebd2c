package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static lover.heart.date.sweet.sweetdate.Screens.open;
import static lover.heart.date.sweet.sweetdate.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.constants.ProductKeys;
import com.example.config.dialog.AssistGirlDialog;
import com.example.config.dialog.GameCenterBottomSheetDialog;
import com.example.config.SystemUtil;
import com.example.config.model.Girl;
import com.example.other.play.PlayVideoNewActivity;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.other.chat.fansContent.FansContentActivity;
import com.example.other.author.AuthorFansContentsAdapter;
import app.navigation.AppNavigator;
import com.example.config.model.WealthLevelPrivilege;
import com.example.other.assistGirl.AssistGirlActivity;
import com.example.other.wealthlevel.WealthLevelActivity;
import com.example.other.wealthlevel.WealthLevelPrivilegesAdapter;
import com.example.config.coin.AddActivity;
import com.example.config.dialog.TransparentWebDialog;
import com.example.config.lottery.LotteryGameFragment;
import com.example.config.view.lottery.LotteryGameView;
import com.example.config.sevendaystask.SevenDaysTaskActivity;
import com.example.config.tiger.TigerFragment;
import com.example.config.model.MomentsUser;
import com.example.other.author.AuthorDetailActivity;
import com.example.other.cpzone.CoupleZoneActivity;
import com.example.other.cpzone.detail.CoupleZoneDetailActivity;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import kotlin.jvm.functions.Function0;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/** Game, reward and fans-content jobs as a new user reaches them from home, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class GameJobsTest extends AgainstStandIn {
    /** The spin tab gives the day's three free spins; a spin tab opened after them asks for coins, and its
     * spin is charged at the backend. */
    @Test
    @Config(qualifiers = "h470dp") // the default, shorter screen: the reels fit a short phone
    public void theSpinTabGivesThreeFreeSpinsADay() throws Exception {
        for (int spin = 0; spin < 3; spin++) {
            TextView button = Screens.homeTab(api, "spin").findViewById(R.id.spin_btn);
            assertEquals(app.getString(R.string.fragment_spin_tv3), button.getText().toString());
            button.performClick();
            idle();
        }
        TextView button = Screens.homeTab(api, "spin").findViewById(R.id.spin_btn);
        assertEquals("50 " + app.getString(R.string.fragment_spin_tv4), button.getText().toString());
        button.performClick();
        idle();
        assertEquals(50, (int) api.getRoomStatus().blockingFirst().getCoins());
    }

    /** Profile tab -> coins -> the lucky wheel row opens the wheel; its first draw is free and the next costs
     * the wheel's price, which the wheel then shows. */
    @Test
    public void theCoinStoresLuckyWheelRowOpensTheWheelAndDrawsOnce() throws Exception {
        Screens.homeTab(api, "profile").findViewById(R.id.coins_cl).performClick();
        AddActivity shop = open(AddActivity.class);
        row(shop.findViewById(R.id.free_list), app.getString(R.string.lucky_wheels)).performClick();
        idle();
        LotteryGameFragment wheel = Screens.fragment(shop.getSupportFragmentManager(), LotteryGameFragment.class);
        assertTrue("the first draw is free", wheel.getView().findViewById(R.id.free_tv).isShown());
        wheel.getView().findViewById(R.id.draw_iv).performClick();
        // The spin starts as the backend's order comes back. Here the wheel has no surface to draw it on, and its render
        // thread would retry the first frame endlessly (a stack trace each time): it is stopped as it starts.
        for (int i = 0; i < 40 && !wheel.isClickStart(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ((LotteryGameView) wheel.getView().findViewById(R.id.lottery_view)).setStartFlags(false);
        assertEquals(50, (int) api.getLuckyWheel().blockingFirst().getPrice());
        assertFalse("the next draw is no longer free", wheel.getView().findViewById(R.id.free_tv).isShown());
        assertEquals("50", ((TextView) wheel.getView().findViewById(R.id.coins_tv)).getText().toString());
    }

    /** The moments tab's floating slot entrance opens the slot machine, whose spin is paid on the backend. */
    @Test
    public void theMomentsSlotEntranceOpensTheSlotMachine() throws Exception {
        backend.setConfig("floatEntranceList", Arrays.asList(Collections.singletonMap("type", "slot"))); // one entrance: none turns
        HomePageActivity home = Screens.homeTab(api, "moments");
        tapEntrance(home, "slot");
        TigerFragment slot = Screens.fragment(home.getSupportFragmentManager(), TigerFragment.class);
        slot.getView().findViewById(R.id.start_btn).performClick();
        idle();
        assertEquals("the spin is in the player's slot history", 1, api.getTigerHistory(0, 10).blockingFirst().getItemList().size());
    }

    /** The moments tab's floating game entrance opens the car race at the address the backend lists. */
    @Test
    public void theMomentsGameEntranceOpensTheGamesPage() throws Exception {
        Map<String, String> race = new HashMap<>();
        race.put("type", "game");
        race.put("uri", "racer_type");
        backend.setConfig("floatEntranceList", Arrays.asList(race)); // one entrance: none turns
        HomePageActivity home = Screens.homeTab(api, "moments");
        tapEntrance(home, "game");
        TransparentWebDialog game = (TransparentWebDialog) home.getSupportFragmentManager().findFragmentByTag("TransparentWebDialog");
        assertEquals(backend.baseUrl() + "game/racer_type", game.getArguments().getString("URL"));
    }

    /** The message tab's game center row lists the games; one opens at the address the backend lists. */
    @Test
    public void theInboxGameCenterOpensAGame() throws Exception {
        HomePageActivity home = Screens.homeTab(api, "message");
        row(home.getWindow().getDecorView(), "Game center").performClick();
        idle();
        GameCenterBottomSheetDialog games = Screens.fragment(home.getSupportFragmentManager(), GameCenterBottomSheetDialog.class);
        row(games.requireDialog().findViewById(R.id.game_list), "Car race").performClick();
        idle();
        TransparentWebDialog game = (TransparentWebDialog) home.getSupportFragmentManager().findFragmentByTag("TransparentWebDialog");
        assertTrue(game.getArguments().getString("URL").startsWith(backend.baseUrl() + "game/racer_type?"));
    }

    /** In a call with Lina, the game button's "Lucky wheel" opens the gift wheel with the call's options. */
    @Test
    public void aCallsGameButtonOpensTheGiftWheel() throws Exception {
        Screens.loadAsLaunched(api);
        Girl lina = api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList().stream()
                .filter(g -> "h1001".equals(g.getUdid())).findFirst().get();
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        AppNavigator.INSTANCE.openVideoPlayer(Robolectric.buildActivity(Activity.class).setup().get(), lina, "home", -1, false);
        PlayVideoNewActivity call = open(PlayVideoNewActivity.class);
        idle(); // it connects
        call.findViewById(R.id.iv_game).performClick();
        idle();
        HintPopupJobsTest.popup(call, "Lucky wheel").performClick();
        idle();
        assertTrue(call.findViewById(R.id.include_game).isShown()); // the included game_common
        assertTrue("the wheel is on the board", ((ViewGroup) call.findViewById(R.id.lottery_game_fl)).getChildCount() > 0);
    }

    /** Profile tab -> daily check-in opens the seven-day board; checking in credits day one's 10 coins. */
    @Test
    public void theProfilesCheckInRowChecksIn() throws Exception {
        HomePageActivity home = Screens.homeTab(api, "profile");
        int coins = api.getRoomStatus().blockingFirst().getCoins();
        row(home.findViewById(R.id.profile_list), app.getString(R.string.Profile_Fragment_tv13)).performClick();
        idle();
        DialogFragment board = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SignInDialogNew");
        board.requireDialog().findViewById(R.id.dialog_btn).performClick();
        idle();
        assertEquals(coins + 10, (int) api.getRoomStatus().blockingFirst().getCoins());
    }

    /** After following a host, profile tab -> rewards -> the seven-day task "Follow a host" is done and a tap
     * claims its 10 coins; the day's title stays over its first task. */
    @Test
    public void aFinishedSevenDayTaskIsClaimed() throws Exception {
        api.followAuthor("h1001").blockingFirst();
        RecyclerView rows = Screens.homeTab(api, "profile").findViewById(R.id.profile_list);
        String rewards = app.getString(R.string.Profile_Fragment_reward_title);
        for (int at = 0; Screens.find(rows, rewards) == null && at < rows.getAdapter().getItemCount(); at++) {
            rows.scrollToPosition(at); // the user scrolls down to it
            idle();
        }
        row(rows, rewards).performClick();
        Activity tasks = open(SevenDaysTaskActivity.class);
        int coins = api.getRoomStatus().blockingFirst().getCoins();
        View task = row(tasks.getWindow().getDecorView(), "Follow a host (1/1)");
        assertEquals(app.getString(R.string.get), ((TextView) task.findViewById(R.id.item_btn)).getText().toString());
        task.performClick();
        idle();
        assertEquals(coins + 10, (int) api.getRoomStatus().blockingFirst().getCoins());
        task = row(tasks.getWindow().getDecorView(), "Follow a host (1/1)");
        assertEquals(app.getString(R.string.seven_days_task_item_btn2), ((TextView) task.findViewById(R.id.item_btn)).getText().toString());
        assertTrue("the day's title stays over its first task",
                row(tasks.getWindow().getDecorView(), "Send messages (0/3)").findViewById(R.id.item_title).isShown());
    }

    /** At wealth level 1 (70 coins spent), profile tab -> wealth level -> the assist privilege opens the hosts
     * to assist; assisting Lina takes one of the account's assists on the backend. */
    @Test
    public void theAssistPrivilegeAssistsAHost() throws Exception {
        api.unlockAuthor("h1001").blockingFirst(); // 30 coins
        api.unlockAuthor("h1002").blockingFirst(); // 40 coins
        Screens.homeTab(api, "profile").findViewById(R.id.wealth_level_cl).performClick();
        RecyclerView privileges = open(WealthLevelActivity.class).findViewById(R.id.privileges_rv);
        List<WealthLevelPrivilege> rows = ((WealthLevelPrivilegesAdapter) privileges.getAdapter()).getData();
        int assist = rows.indexOf(rows.stream().filter(r -> ProductKeys.CGAssist.equals(r.getPrivilegeType())).findFirst().get());
        privileges.findViewHolderForAdapterPosition(assist).itemView.findViewById(R.id.privileges_btn).performClick();
        AssistGirlActivity hosts = open(AssistGirlActivity.class);
        int left = api.getAssistGirlList(0, 20).blockingFirst().getAssistLeftCount();
        row(hosts.getWindow().getDecorView(), "Lina").findViewById(R.id.assist_button).performClick();
        idle();
        Screens.fragment(hosts.getSupportFragmentManager(), AssistGirlDialog.class).requireDialog().findViewById(R.id.assist_btn).performClick();
        idle();
        assertEquals(left - 1, api.getAssistGirlList(0, 20).blockingFirst().getAssistLeftCount());
    }

    /** VIP paid ($19.99) takes the account to wealth level 2; profile tab -> wealth level -> the level's avatar
     * frame reward is claimed: its 50 coins reach the account and the row is claimed. */
    @Test
    public void aReachedLevelsRewardIsClaimed() throws Exception {
        Screens.payVip(api, backend);
        int coins = api.getRoomStatus().blockingFirst().getCoins();
        Screens.homeTab(api, "profile").findViewById(R.id.wealth_level_cl).performClick();
        RecyclerView privileges = open(WealthLevelActivity.class).findViewById(R.id.privileges_rv);
        List<WealthLevelPrivilege> rows = ((WealthLevelPrivilegesAdapter) privileges.getAdapter()).getData();
        WealthLevelPrivilege frame = rows.stream().filter(r -> ProductKeys.avatarFrame.equals(r.getPrivilegeType())).findFirst().get();
        privileges.findViewHolderForAdapterPosition(rows.indexOf(frame)).itemView.findViewById(R.id.privileges_btn).performClick();
        idle();
        assertEquals(coins + 50, (int) api.getRoomStatus().blockingFirst().getCoins());
        assertEquals("claimed", frame.getStatus());
    }

    /** With 1300 coins paid and a 1000-coin gift sent to Lina (love level 2), her profile's couple-space icon
     * opens their couple space; its timeline lists the gift, and a tap on it opens the event's page. */
    @Test
    public void theCoupleSpaceListsTheGiftAndOpensItsPage() throws Exception {
        Screens.pay(api, backend, "103");
        api.sendMsg("{\"id\":4,\"giftNum\":1}", "gift", "h1001", null, null, null, false, "chat").blockingFirst();
        HomePageActivity home = Screens.homeTab(api, "profile");
        AppNavigator.INSTANCE.openAuthorDetail(home, new MomentsUser("h1001", "", "chatGirl", "female", "", "Lina", "24", "US",
                false, "", null, null, null));
        View couple = open(AuthorDetailActivity.class).findViewById(R.id.cp_zone);
        assertTrue("her page shows the couple-space icon", couple.isShown());
        couple.performClick();
        RecyclerView events = open(CoupleZoneActivity.class).findViewById(R.id.event_rv);
        assertEquals(1, events.getAdapter().getItemCount());
        events.findViewHolderForAdapterPosition(0).itemView.performClick();
        open(CoupleZoneDetailActivity.class);
    }

    /** From the message tab, Lina's chat -> her fans-only content lists her fans item. */
    @Test
    public void herChatOpensHerFansOnlyContent() throws Exception {
        api.followAuthor("h1001").blockingFirst(); // she is among the chats, not the strangers
        HomePageActivity home = Screens.homeTab(api, "message");
        row(home.findViewById(R.id.list), "Lina").performClick(); // her row among the chats
        ChatDetailActivity chat = open(ChatDetailActivity.class);
        chat.findViewById(R.id.fans_contnt).performClick();
        RecyclerView content = open(FansContentActivity.class).findViewById(R.id.content_list);
        List<Girl.FansContentBean> items = ((AuthorFansContentsAdapter) content.getAdapter()).getFansContentData();
        assertEquals(1, items.size());
        assertEquals("7101", String.valueOf(items.get(0).getId()));
    }

    /** Taps the moments tab's floating entrance once it shows the entry of that type (the entries take turns). */
    private static void tapEntrance(HomePageActivity home, String type) throws InterruptedException {
        View square = home.findViewById(R.id.iv_notification);
        while (square.findViewById(R.id.composeView) == null) square = (View) square.getParent();
        RootForTest banner = (RootForTest) ((ViewGroup) square.findViewById(R.id.composeView)).getChildAt(0);
        for (int turn = 0; turn < 8; turn++) {
            SemanticsNode node = banner.getSemanticsOwner().getRootSemanticsNode();
            while (!node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) node = node.getChildren().get(0);
            List<String> shown = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
            if (shown != null && shown.contains(type)) {
                ((Function0<?>) node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
                idle();
                return;
            }
            idle();
        }
        throw new AssertionError("no " + type + " entrance");
    }
}
