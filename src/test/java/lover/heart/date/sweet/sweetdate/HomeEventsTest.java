package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.example.config.model.liveroom.LiveMessage;
import com.example.other.liveroom.adapter.LiveRoomChatAdapter;
import com.example.config.ZegoEngineHolder;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import java.util.ArrayList;
import java.util.List;
import app.navigation.AppNavigator;
import com.example.config.CommonConfig;
import com.example.config.SystemUtil;
import com.example.other.play.PlayVideoNewActivity;
import im.zego.zegoexpress.ZegoExpressEngine;
import com.example.config.coin.AddActivity;
import com.example.config.model.ConfigData;
import com.example.config.model.Girl;
import com.example.other.author.AuthorDetailActivity;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.other.liveroom.LiveRoomActivity;
import com.example.other.outfit.OutfitStoreActivity;
import com.example.other.wealthlevel.WealthLevelActivity;
import java.util.Arrays;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.message.FollowGirlTabActivity;
import lover.heart.date.sweet.sweetdate.profile.AloneRankActivity;
import lover.heart.date.sweet.sweetdate.profile.ChargeRankActivity;
import lover.heart.date.sweet.sweetdate.profile.CloseGirlActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The entrances of home's tabs and of the coin shop opened from it, which post their event for home to open the
 * screen they name: the inbox's follows and loved girls, the shop's outfit store and wealth level, the Hot feed's
 * ranks, a host's lover rank, a live host's preview; and the Meet tab's video feed. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class HomeEventsTest extends AgainstStandIn {
    private ActivityController<HomePageActivity> controller;
    private HomePageActivity home;
    private ConfigData config;

    @Before
    public void start() throws Exception {
        openHome();
    }

    /** Home as the launch opens it, with the backend's config. */
    private void openHome() throws Exception {
        config = Screens.loadAsLaunched(api);
        controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        home = controller.get();
        idle();
    }

    /** Home leaves the bus as it closes: the next test's home is the one that hears. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void theInboxFollowEntranceOpensTheFollows() throws Exception {
        tap(tab("message"), R.id.follow_ll);
        assertEquals(FollowGirlTabActivity.class.getName(), next());
    }

    @Test
    public void theInboxLovedGirlsEntranceOpensTheLovedGirls() throws Exception {
        tap(tab("message"), R.id.close_girl_ll);
        assertEquals(CloseGirlActivity.class.getName(), next());
    }

    @Test
    public void theShopsOutfitEntranceOpensTheOutfitStore() throws Exception {
        tap(shop(), R.id.iv_outfit_ll);
        assertEquals(OutfitStoreActivity.class.getName(), next());
    }

    @Test
    public void theShopsWealthLevelEntranceOpensTheWealthLevels() throws Exception {
        tap(shop(), R.id.wealth_level_ll);
        assertEquals(WealthLevelActivity.class.getName(), next());
    }

    @Test
    public void theHotFeedsRankEntranceOpensTheRanks() throws Exception {
        tap(tab("meet"), R.id.ll_rank);
        assertEquals(AloneRankActivity.class.getName(), next());
    }

    @Test
    public void aHostsLoverRankOpensHerChargeRank() throws Exception {
        tap(lina(), R.id.lover_rank_cl);
        assertEquals(ChargeRankActivity.class.getName(), next());
    }

    /** The preview of a host who is live opens her room (home hears it with her, not an empty
     * room); its close button closes it, its call button calls her. */
    @Test
    public void aLiveHostsPreviewOpensHerRoomClosesAndCalls() throws Exception {
        AuthorDetailActivity page = lina();
        tap(page, R.id.close_iv);
        assertEquals("the preview closes", View.GONE, page.findViewById(R.id.live_draglayout).getVisibility());
        tap(lina(), R.id.call_iv);
        assertEquals("its call calls her", PlayVideoNewActivity.class.getName(), next());
        tap(lina(), R.id.live_textureview);
        LiveRoomActivity room = Screens.open(LiveRoomActivity.class);
        assertEquals("Lina", room.getBinding().hostName.getText().toString());
    }

    /** With the Meet tab among home's tabs, its Show page is the vertical video feed of the hot girls,
     * each girl's video a page down to the last girl, the first playing as it opens; a girl's chat
     * button opens her chat. */
    @Test
    public void theMeetTabsShowPageFeedsTheHotGirlsVideos() throws Exception {
        backend.setConfig("indexTabList", Arrays.asList("match", "show", "moments", "message", "profile"));
        controller.destroy();
        openHome();
        List<Girl> hot = api.loadGirlList("hot", 0, 6, "All", "").blockingFirst().getItemList();
        RecyclerView feed = tab("show").findViewById(R.id.video_list);
        View first = Screens.row(feed, hot.get(0).getNickname()).findViewById(R.id.gsy_video_player);
        assertTrue("her page plays as the feed opens",
                first == GSYVideoManager.instance().listener() && GSYVideoManager.instance().isPlaying());
        for (int page = 1; page < hot.size(); page++) { // swiped down page by page
            feed.scrollToPosition(page);
            idle();
            assertNotNull(hot.get(page).getNickname(), Screens.find(feed, hot.get(page).getNickname()));
        }
        Girl last = hot.get(hot.size() - 1);
        View row = Screens.row(feed, last.getNickname());
        row.findViewById(R.id.to_chat).performClick();
        idle();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(last.getUdid(), chat.getStringExtra(ChatDetailActivity.Companion.getAuthorIdKey()));
    }

    /** In Lina's room (opened from her preview), the "@" on a member's card puts her name in the room's input,
     * and the message sent mentions her (LIVE_ROOM_AT_USER). */
    @Test
    public void theAtOnAMembersCardMentionsHerInTheRoom() throws Exception {
        tap(lina(), R.id.live_textureview);
        LiveRoomActivity room = Screens.open(LiveRoomActivity.class);
        ZegoBroadcastMessageInfo message = new ZegoBroadcastMessageInfo(); // a room message, as the engine hands it on
        message.message = "{\"type\":\"text\",\"data\":{\"textMessage\":{\"text\":\"Hi all\"},\"senderInfo\":{\"udid\":\"h1002\",\"nickname\":\"Maya\"}}}";
        ZegoEngineHolder.Companion.getLogger().onIMRecvBroadcastMessage("room_h1001", new ArrayList<>(List.of(message)));
        idle();
        RecyclerView chat = room.getBinding().chatList;
        TextView last = chat.getChildAt(chat.getChildCount() - 1).findViewById(R.id.live_msg_item);
        ((Spanned) last.getText()).getSpans(0, last.length(), ClickableSpan.class)[0].onClick(last); // her name
        idle();
        DialogFragment card = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("nikeName");
        card.requireDialog().findViewById(R.id.live_profile_at).performClick();
        idle();
        assertEquals("@Maya ", room.getBinding().inputEt.getText().toString());
        room.getBinding().sendTv.performClick();
        idle();
        List<LiveMessage> sent = ((LiveRoomChatAdapter) chat.getAdapter()).getData();
        assertEquals("Maya", sent.get(sent.size() - 1).getAtUserInfo().getNickname());
    }

    /** In a call, the server's popup with a picture (its show_pop command to the call's room) is the royal pass
     * prompt, shown over the call (COMMAND_MODEL, heard by home). */
    @Test
    public void theServersPicturePopupInACallIsTheRoyalPassPrompt() throws Exception {
        Girl lina = api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList().stream()
                .filter(g -> "h1001".equals(g.getUdid())).findFirst().get();
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        AppNavigator.INSTANCE.openVideoPlayer(home, lina, "home", -1, false);
        PlayVideoNewActivity call = Screens.open(PlayVideoNewActivity.class);
        idle();
        String room = "room_" + CommonConfig.getInstance().getCurrentCallId(); // the room the stand-in opens for the call
        ZegoExpressEngine.sendCustomCommand(room, "h1001", "{\"type\":\"show_pop\",\"data\":{\"imageUrl\":\"" + PICTURE
                + "\",\"uri\":\"royal_pass\"}}");
        idle();
        TextView prompt = Screens.popup(call, "Royal pass rewards");
        for (int i = 0; prompt == null && i < 10; i++) { // the picture loads on other threads
            idle();
            prompt = Screens.popup(call, "Royal pass rewards");
        }
        assertNotNull("the royal pass prompt", prompt);
    }

    /** A one-pixel PNG, as the server's picture. */
    private static final String PICTURE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** Her page (Lina, who is live), opened from her avatar on her moment. */
    private AuthorDetailActivity lina() throws InterruptedException {
        Screens.row(tab("moments").getWindow().getDecorView(), "Sunny day at the beach.").findViewById(R.id.item_area).performClick();
        return Screens.open(AuthorDetailActivity.class);
    }

    /** Home with its tab named name shown. */
    private Activity tab(String name) throws InterruptedException {
        int tab = config.getIndexTabList().indexOf(name);
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
        idle();
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    /** The coin shop, opened from the profile tab's coins. */
    private Activity shop() throws InterruptedException {
        tap(tab("profile"), R.id.coins_cl);
        AddActivity shop = Robolectric.buildActivity(AddActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return shop;
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The class of the Activity started next. */
    private String next() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
