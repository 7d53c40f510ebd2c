package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.constants.HomeRoomKeys;
import app.navigation.AppNavigator;
import com.example.config.CommonConfig;
import com.example.config.SystemUtil;
import com.example.config.coin.PayActivity;
import com.example.config.coin.PayWebActivity;
import com.example.config.model.ConfigData;
import com.example.config.model.Girl;
import com.example.config.model.RoomStatusData;
import com.example.config.view.RechargeImageButton;
import com.example.other.author.AuthorDetailActivity;
import com.example.other.chat.ChatTipAdapter;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.other.chat.list.ChatListFragment;
import com.example.other.play.PlayVideoNewActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.login.PhoneLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The named values of the launch's room status and config, each through a screen that reads it: the game list and
 * the account's country (home's treasure page), the account's numeric id (the profile's own page), the special coin
 * pack (home's offer countdown, and the countdown offer of a call he cannot pay), the pay types (the pay page's
 * methods), the quick replies (the chat's reply bar), the dialling codes (the phone sign-in), the chat's message price
 * (its no-coins prompt) and the feedback entrance (home's message tab). */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class CommonConfigJobsTest extends AgainstStandIn {
    public CommonConfigJobsTest() {
        super(true);
    }

    /** Home's treasure icon opens the treasure game of the room status's game list, asked for the account's country. */
    @Test
    public void theTreasureIconOpensTheTreasureGameForTheUsersCountry() throws Exception {
        View home = openHomeTab("moments");
        home.findViewById(R.id.treasure_iv).performClick();
        Screens.idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("URL");
        assertTrue(url, url.startsWith(backend.baseUrl() + "game/treasure?"));
        assertTrue(url, url.contains("countryCode=" + api.getRoomStatus().blockingFirst().getCountryCode() + "&")
                || url.endsWith("countryCode=" + api.getRoomStatus().blockingFirst().getCountryCode()));
    }

    /** The profile tab's own card opens the user's page under the account's numeric id. */
    @Test
    public void theProfileOpensTheUsersOwnPageByHisId() throws Exception {
        View tab = openHomeTab("profile");
        tab.findViewById(R.id.profile_layout).performClick();
        Screens.idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorDetailActivity.class.getName(), page.getComponent().getClassName());
        RoomStatusData state = api.getRoomStatus().blockingFirst();
        assertEquals(String.valueOf(state.getDeviceId()), page.getStringExtra("deviceId"));
    }

    /** A new account's special coin pack runs its countdown on home's recharge button. */
    @Test
    public void homesRechargeButtonCountsTheSpecialOfferDown() throws Exception {
        View home = openHomeTab("message");
        assertTrue(((RechargeImageButton) home.findViewById(R.id.recharge_coin)).isCountingDown());
    }

    /** The pay page, opened from a call's coin button, lists the pay methods the room status names. */
    @Test
    public void thePayPageListsTheAccountsPayMethods() throws Exception {
        Screens.loadAsLaunched(api);
        PlayVideoNewActivity call = linasCall();
        call.findViewById(com.example.other.R.id.ll_connected_coins).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Screens.idle();
        RecyclerView methods = pay.findViewById(com.example.config.R.id.pay_list);
        assertEquals(api.getRoomStatus().blockingFirst().getPayTypeMap().size(), methods.getAdapter().getItemCount());
    }

    /** A host's chat, opened from the inbox, shows its reply tip, which opens the config's quick replies; a tap on
     * one sends it. */
    @Test
    public void theChatOffersTheConfiguredQuickReplies() throws Exception {
        ConfigData launched = Screens.loadAsLaunched(api);
        ChatDetailActivity chat = linasChat();
        chat.findViewById(com.example.other.R.id.cl_send_say_hi).performClick(); // a new chat first offers to say hi
        Screens.idle();
        View tip = chat.findViewById(com.example.other.R.id.msg_tip);
        assertTrue("the reply tip shows", tip.isShown());
        tip.performClick();
        Screens.idle();
        RecyclerView replies = chat.findViewById(com.example.other.R.id.chat_tip_recycler_view);
        assertEquals(launched.getActiveChatMsgList(), ((ChatTipAdapter) replies.getAdapter()).getData());
        Screens.row(replies, "Hi").performClick();
        Screens.idle();
        Screens.popup(chat, "Send").performClick(); // the first message of a session asks first
        Screens.idle();
        assertNotNull(Screens.find(chat.findViewById(com.example.other.R.id.list), "Hi"));
    }

    /** A paid VIP's profile tab (home as launched) reads "VIP until" the day his VIP ends at the backend, under
     * the level of his plan (VIP 30 days: silver). */
    @Test
    public void aPaidVipsProfileTabReadsTheDayHisVipEnds() throws Exception {
        Screens.payVip(api, backend);
        HomePageActivity home = Screens.profileTab(api);
        long end = api.getRoomStatus().blockingFirst().getVipExpireTime();
        assertNotNull(Screens.find(home.findViewById(R.id.vip_time), "VIP until " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(end)));
        assertEquals("Silver VIP", ((TextView) home.findViewById(R.id.vip_type)).getText().toString());
    }

    /** The phone sign-in page (the manifest's PhoneLoginActivity) starts the number with the dialling code of the
     * account's country. */
    @Test
    public void thePhoneSignInStartsWithTheCountrysDiallingCode() throws Exception {
        Screens.loadAsLaunched(api);
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, new Intent(app, PhoneLoginActivity.class)).setup().get();
        Screens.idle();
        assertEquals("US", api.getRoomStatus().blockingFirst().getCountryCode());
        assertEquals("+1", ((TextView) phone.findViewById(R.id.et_account)).getText().toString());
    }

    /** With no free messages left and a message priced above his coins, a message sent in her chat is followed by
     * the no-coins prompt (her card, whose button leads to the coin offer), not the "each message costs coins" tip. */
    @Test
    public void aMessageHeCannotPayForBringsTheNoCoinsPrompt() throws Exception {
        backend.setConfig("freeMessages", 0);
        backend.setConfig("friendTextPrice", 120); // a new account has 100 coins
        Screens.loadAsLaunched(api);
        ChatDetailActivity chat = linasChat();
        ((EditText) chat.findViewById(com.example.other.R.id.edit_msg)).setText("Hi");
        chat.findViewById(com.example.other.R.id.send).performClick();
        Screens.idle();
        assertNull("no paid-message tip", Screens.popup(chat, chat.getString(com.example.other.R.string.chat_send_msg_pop_tv2)));
        assertNotNull("the no-coins prompt", Screens.popup(chat, "Video call"));
    }

    /** Home's message tab shows the feedback entrance the account's state turns on; it opens the team's chat, where a
     * typed message is still there when the chat is opened again, as it is from the inbox's assistant, the
     * room status's admin account. */
    @Test
    public void homesMessageTabShowsTheFeedbackEntrance() throws Exception {
        View home = openHomeTab("message");
        assertEquals(View.VISIBLE, home.findViewById(R.id.feedback_iv).getVisibility());
        home.findViewById(R.id.feedback_iv).performClick();
        ChatDetailActivity chat = Screens.open(ChatDetailActivity.class);
        ((EditText) chat.findViewById(com.example.other.R.id.edit_msg)).setText("My coins are missing");
        chat.findViewById(com.example.other.R.id.send).performClick();
        Screens.idle();
        chat.finish();
        home.findViewById(R.id.feedback_iv).performClick();
        ChatDetailActivity again = Screens.open(ChatDetailActivity.class);
        assertNotNull(Screens.find(again.findViewById(com.example.other.R.id.list), "My coins are missing"));
        again.finish();
        View assistantIcon = home.findViewById(com.example.other.R.id.iv_assistant);
        assertTrue("the assistant shows", assistantIcon.isShown());
        assistantIcon.performClick();
        ChatDetailActivity assistant = Screens.open(ChatDetailActivity.class);
        assertNotNull(Screens.find(assistant.findViewById(com.example.other.R.id.list), "My coins are missing"));
    }

    /** A call he has no coins for offers the account's special coin pack in the countdown popup. */
    @Test
    public void aCallHeCannotPayForOffersTheSpecialPackWithItsCountdown() throws Exception {
        // A minute with Anya (100 coins a minute) has taken all of a new account's 100 coins.
        api.getVideoCallGirl("h1004", false, -1, null).blockingFirst();
        api.reportPlayStart("h1004", "payZego", -1).blockingFirst();
        api.reportStopVideoCall("h1004", null, "payZego", "", 0).blockingFirst();
        Screens.loadAsLaunched(api);
        PlayVideoNewActivity call = linasCall();
        assertTrue("the countdown offer shows", call.getCountDownPopPopTwo() != null && call.getCountDownPopPopTwo().isShowing());
    }

    /** Lina's call, opened as the home list opens it, with camera and microphone allowed; it has had time to connect. */
    private PlayVideoNewActivity linasCall() throws Exception {
        Girl lina = null;
        for (Girl g : api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList()) {
            if ("h1001".equals(g.getUdid())) lina = g;
        }
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        AppNavigator.INSTANCE.openVideoPlayer(Robolectric.buildActivity(Activity.class).setup().get(), lina, "home", -1, false);
        PlayVideoNewActivity call = Robolectric.buildActivity(PlayVideoNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 3; i++) Screens.idle();
        return call;
    }

    /** Lina's chat, opened from the inbox after she was followed. */
    private ChatDetailActivity linasChat() throws Exception {
        assertEquals(0, api.followAuthor("h1001").blockingFirst().getCode());
        api.loadChatHistory(0, 20, null, null, "h1001").blockingFirst();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChatListFragment.newInstance(1, HomeRoomKeys.home)).commitNow();
        Screens.idle();
        Screens.row(home.findViewById(com.example.other.R.id.list), "Lina").performClick();
        Screens.idle();
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Screens.idle();
        return chat;
    }

    /** Home as a signed-in user opens it after the launch stored the config and the account's state, on the named tab. */
    private View openHomeTab(String name) throws Exception {
        ConfigData launched = Screens.loadAsLaunched(api);
        CommonConfig.getInstance().setLoggedIn(true);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Screens.idle();
        int tab = launched.getIndexTabList().indexOf(name);
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
        Screens.idle();
        return home.getWindow().getDecorView();
    }
}
