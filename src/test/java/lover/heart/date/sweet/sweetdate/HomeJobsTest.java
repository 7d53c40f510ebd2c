package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.example.config.CommonConfig;
import com.example.coin.ui.add.AddVipActivity;
import com.example.config.model.ConfigData;
import com.example.config.model.liveroom.LiveRecommendItem;
import com.example.other.liveroom.LiveRoomActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.example.other.author.AuthorDetailActivity;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.other.newplay.play.PlayActivityNew;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.party.PartyActivity;
import lover.heart.date.sweet.sweetdate.view.dialog.HotGirlsDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Home and its discovery pages as launched, against the backend stand-in: the Message tab's badge, the
 * Hot feed's filter and I-like tab, the Live tab, a party room, the media viewer. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class HomeJobsTest extends AgainstStandIn {
    private ActivityController<HomePageActivity> controller;
    private HomePageActivity home;
    private ConfigData config;

    @Before
    public void start() throws Exception {
        config = Screens.loadAsLaunched(api);
        controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        home = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        CommonConfig.AccountManager.getInstance().areaSelections().clear();
        controller.destroy();
    }

    /** At launch the Message tab's badge counts the inbox's unread messages; the Home tab offers the recharge
     * button, which the profile tab hides. */
    @Test
    public void theMessageTabsBadgeCountsTheUnreadAtLaunch() throws Exception {
        int unread = api.getMsgList(0).blockingFirst().getUnread();
        assertTrue("the inbox holds unread messages", unread > 0);
        idle(); // home keeps its later tabs (the inbox) alive after ten seconds
        idle();
        View tab = ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(config.getIndexTabList().indexOf("message"));
        TextView badge = tab.findViewById(R.id.unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(unread), badge.getText().toString());
        View recharge = ((View) home.findViewById(R.id.feedback_iv).getParent().getParent()).findViewById(R.id.recharge_coin);
        tab("profile");
        assertEquals(View.GONE, recharge.getVisibility());
        tab("meet");
        assertEquals(View.VISIBLE, recharge.getVisibility());
    }

    /** A tag picked in the Hot feed's filter lists only the girls who carry it. */
    @Test
    public void theHotFeedsTagFilterListsTheTaggedGirls() throws Exception {
        View feed = tab("meet");
        assertNotNull("Lina is listed unfiltered", find(page(feed), "Lina"));
        feed.findViewById(R.id.tab_filter).performClick();
        idle();
        Screens.row(feed.findViewById(R.id.tag_ll), "books").performClick();
        idle();
        View list = page(feed);
        assertNotNull("Sofia reads books", find(list, "Sofia"));
        assertNull("Lina does not", find(list, "Lina"));
    }

    /** A girl followed from her page is listed in the Hot feed's I-like tab; a (blurred) card of its Popular tab asks a
     * user without VIP for it. */
    @Test
    public void aGirlFollowedFromHerPageIsListedInILike() throws Exception {
        Screens.row(tab("moments"), "Homemade pasta!").findViewById(R.id.item_area).performClick();
        AuthorDetailActivity page = Screens.open(AuthorDetailActivity.class);
        page.findViewById(com.example.other.R.id.to_follow_default).performClick();
        idle();
        View feed = tab("meet");
        find(feed.findViewById(R.id.recommend_tab), app.getString(com.example.config.R.string.recommend_tab_ILike)).performClick();
        idle();
        View list = page(feedOf(feed));
        assertNotNull("Anya, whom he follows", find(list, "Anya"));
        assertNull("not Lina, who likes him but is not followed", find(list, "Lina"));
        find(feed.findViewById(R.id.recommend_tab), app.getString(com.example.config.R.string.recommend_tab_Popular)).performClick();
        idle();
        RecyclerView popular = page(feedOf(feed)).findViewById(R.id.recommend_rv); // blurred cards, no names
        popular.getChildAt(0).findViewById(R.id.iv_recommend_bg).performClick();
        assertEquals(AddVipActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** With the operator's tab texts on, home's bar names the video chat tab, not by its key. */
    @Test
    public void theBarNamesTheVideoChatTab() throws Exception {
        backend.setConfig("showNavigateText", true);
        controller.destroy();
        start();
        View tab = ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(config.getIndexTabList().indexOf("video_chat"));
        assertNotNull(find(tab, "Video chat"));
    }

    /** With no one followed yet, the I-like tab brings the girls the backend recommends in the hot girls dialog;
     * a girl's message button there opens her chat. */
    @Test
    public void iLikeWithNoFollowsRecommendsHotGirls() throws Exception {
        View feed = tab("meet");
        find(feed.findViewById(R.id.recommend_tab), app.getString(com.example.config.R.string.recommend_tab_ILike)).performClick();
        idle();
        View dialog = Screens.fragment(home.getSupportFragmentManager(), HotGirlsDialog.class).requireDialog().getWindow().getDecorView();
        assertNull("not Sofia, who is busy", find(dialog, "Sofia"));
        assertNotNull("its button says what it does", find(dialog, "Chat now"));
        Screens.row(dialog, "Maya").findViewById(R.id.iv_hot_girl_message).performClick();
        idle();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("h1002", chat.getStringExtra(ChatDetailActivity.Companion.getAuthorIdKey()));
    }

    /** The Hot feed's Live tab lists the live hosts, and a host's card opens her own live room. */
    @Test
    public void theLiveTabOpensAHostsLiveRoom() throws Exception {
        View feed = tab("meet");
        find(feed.findViewById(R.id.recommend_tab), app.getString(com.example.config.R.string.recommend_tab_Live)).performClick();
        idle();
        Screens.row(page(feed), "Lina").findViewById(R.id.card_layout).performClick();
        idle();
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        LiveRecommendItem item = (LiveRecommendItem) room.getSerializableExtra(LiveRoomActivity.liveRecommendItem);
        assertEquals("Lina", item.getStreamerInfo().getNickname());
        assertEquals("LiveRoom", item.getRoomInfo().getRoomType());
    }

    /** The Hot feed's party banner opens the party rooms; a room's card counts its people, and opens the room
     * with its hosts. */
    @Test
    public void thePartyBannerOpensAPartyRoomWithItsHosts() throws Exception {
        View feed = tab("meet");
        Screens.row(page(feed), "Party").performClick();
        PartyActivity party = Screens.open(PartyActivity.class);
        View card = Screens.row(party.getWindow().getDecorView(), "Singer on weekends.");
        int people = api.multLiveUserList("h1006", 0, 20).blockingFirst().getLiveUserList().size();
        assertNotNull("the card counts the room's people", find(card, people + " " + app.getString(com.example.config.R.string.item_recommend_mult_live_layout_tv2)));
        card.performClick();
        idle();
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        LiveRecommendItem item = (LiveRecommendItem) room.getSerializableExtra(LiveRoomActivity.liveRecommendItem);
        assertEquals("MultiHosts", item.getRoomInfo().getRoomType());
    }

    /** Her video, opened from her page once she is unlocked, shows in the media viewer with its cover. */
    @Test
    public void herVideoOpensInTheMediaViewer() throws Exception {
        api.unlockAuthor("h1001").blockingFirst();
        Screens.row(tab("moments"), "Sunny day at the beach.").findViewById(R.id.item_area).performClick();
        AuthorDetailActivity page = Screens.open(AuthorDetailActivity.class);
        RecyclerView videos = page.findViewById(com.example.other.R.id.list);
        videos.getChildAt(0).findViewById(com.example.other.R.id.thumb).performClick();
        PlayActivityNew viewer = Screens.open(PlayActivityNew.class);
        RecyclerView pages = viewer.findViewById(com.example.other.R.id.list);
        assertEquals(1, pages.getAdapter().getItemCount());
        assertNotNull(pages.getChildAt(0).findViewById(com.example.other.R.id.play_cover));
    }

    /** In the media viewer, her item past the free ones is locked, and the unlock popup's buy button unlocks
     * it with coins. */
    @Test
    public void aLockedItemInTheMediaViewerUnlocksWithCoins() throws Exception {
        Screens.row(tab("moments"), "New choreography tonight.").findViewById(R.id.item_area).performClick();
        AuthorDetailActivity page = Screens.open(AuthorDetailActivity.class);
        ((RecyclerView) page.findViewById(com.example.other.R.id.list)).getChildAt(0).findViewById(com.example.other.R.id.thumb).performClick();
        PlayActivityNew viewer = Screens.open(PlayActivityNew.class);
        RecyclerView pages = viewer.findViewById(com.example.other.R.id.list);
        pages.scrollToPosition(1);
        idle();
        pages.findViewHolderForAdapterPosition(1).itemView.findViewById(com.example.other.R.id.mask).performClick();
        idle();
        popupView(viewer, com.example.config.R.id.buy_vip).performClick();
        idle();
        popupView(viewer, com.example.config.R.id.buy_btn).performClick();
        idle();
        assertEquals(View.GONE, pages.findViewHolderForAdapterPosition(1).itemView.findViewById(com.example.other.R.id.mask).getVisibility());
    }

    /** The shown view of id in the latest popup window over activity that holds one. */
    private static View popupView(Activity activity, int id) {
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager());
        java.util.List<View> roots = windows.getViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = roots.get(i) == activity.getWindow().getDecorView() ? null : roots.get(i).findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    /** The Hot feed's own view under home (once every home tab is alive, other tabs hold pagers too). */
    private static View feedOf(View home) {
        View feed = home.findViewById(R.id.recommend_tab);
        while (page(feed) == null) feed = (View) feed.getParent();
        return feed;
    }

    /** The Hot feed's page shown now. */
    private static View page(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() instanceof FragmentStatePagerAdapter) {
            ViewPager pager = (ViewPager) view;
            return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = page(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Home with its tab named name shown. */
    private View tab(String name) throws InterruptedException {
        int tab = config.getIndexTabList().indexOf(name);
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
        idle();
        shadowOf(app).clearNextStartedActivities();
        return home.getWindow().getDecorView();
    }
}
