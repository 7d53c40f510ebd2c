package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.example.config.dialog.BuyCpOutfitTabDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import com.example.other.groupChat.GroupChatActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.constants.HomeRoomKeys;
import app.navigation.AppNavigator;
import com.example.config.CommonConfig;
import com.example.config.MmkvPreferences;
import app.constants.PrefKeys;
import com.example.other.R;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.other.chat.ilke.IlkeFragment;
import com.example.other.chat.list.ChatListFragment;
import com.example.other.relation.RelationListActivity;
import lover.heart.date.sweet.sweetdate.message.FollowGirlTabActivity;
import android.widget.EditText;
import android.widget.TextView;
import com.example.config.model.ChatItem;
import com.example.other.ChatImageActivity;
import com.example.other.chat.groupList.GroupActivity;
import com.example.other.chat.groupList.GroupListFragment;
import com.example.config.model.GroupChatListBean;
import com.example.config.view.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.example.other.chat.list.StrangerChatListActivity;
import com.example.other.LikeActivity;
import com.example.other.author.AuthorDetailActivity;
import com.example.other.chat.ChatAdapter;
import org.robolectric.annotation.Config;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Chat jobs against the backend stand-in: the inbox as home's message tab holds it, and a chat opened from its row. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatJobsTest extends AgainstStandIn {
    @Before
    public void start() throws Exception {
        Screens.loadAsLaunched(api);
    }

    @After
    public void stop() {
        // What a test set in the app's singletons stays out of the next one: no VIP (the stored test switch is cleared).
        CommonConfig.getInstance().setVip(0);
    }

    /** A followed host's row shows her last message as text, and opens her chat. */
    @Test
    public void theInboxRowShowsTheLastMessageAndOpensTheChat() throws Exception {
        View inbox = inbox();
        assertNotNull("the row shows her last message, a photo, as the app words it", find(inbox, "[image]"));
        ChatDetailActivity chat = chatFrom(inbox, "Lina");
        assertEquals("her chat opens", "h1001", chat.getIntent().getStringExtra(ChatDetailActivity.Companion.getAuthorIdKey()));
    }

    /** The inbox's strangers row opens the strangers' own chats. */
    @Test
    public void theStrangersRowListsTheStrangers() throws Exception {
        View inbox = inbox();
        StrangerChatListActivity strangers = Robolectric.buildActivity(StrangerChatListActivity.class, tapRow(inbox, "Strangers")).setup().get();
        idle();
        View list = strangers.findViewById(R.id.list);
        assertNotNull("a host he never wrote to", find(list, "Maya"));
        assertNull("not the inbox again", find(list, "Strangers"));
    }

    /** Her locked photo asks to be unlocked for its price; Unlock opens it at the backend and full screen. */
    @Test
    public void herLockedPhotoUnlocksAndOpens() throws Exception {
        RecyclerView list = chatFrom(inbox(), "Lina").findViewById(R.id.list);
        View photo = null;
        for (int tries = 0; photo == null && tries < 10; tries++) { // under load her history shows a little later
            if (tries > 0) idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View img = list.getChildAt(i).findViewById(R.id.img);
                if (img != null && img.isShown()) photo = list.getChildAt(i);
            }
        }
        assertNotNull("her locked photo shows", photo);
        photo.findViewById(R.id.msg_layout).performClick();
        idle();
        View ask = shadowOf(app).getLatestPopupWindow().getContentView();
        assertNotNull("her price", find(ask, "Unlock this image for 20 coins?"));
        find(ask, "Unlock").performClick();
        idle();
        assertEquals(ChatImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        boolean open = false;
        for (ChatItem m : api.loadChatHistory(0, 20, null, null, "h1001").blockingFirst().getItemList()) {
            open |= m.getContent().contains("locked.jpg");
        }
        assertTrue("the backend opened it", open);
    }

    /** The inbox's fan-groups row opens his fan groups, whose setting mutes them at the backend; her group's
     * chat sends a gift for its price and leads to its members page, which lists him and quits the group at the backend. */
    @Test
    public void theFanGroupsRowOpensTheGroupsWhichMuteAndQuit() throws Exception {
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, tapRow(inbox(), "Fan groups")).setup().get();
        idle();
        assertNotNull("her fan group", find(groups.getWindow().getDecorView(), "Lina's fans"));
        groups.findViewById(R.id.group_setting).performClick();
        idle();
        View ask = shadowOf(app).getLatestPopupWindow().getContentView();
        assertNotNull(find(ask, "Mute notifications for this group?"));
        find(ask, "OK").performClick();
        idle();
        assertEquals("muted at the backend", Boolean.TRUE, api.getRoomStatus().blockingFirst().getGroupChatMute());
        row(find(groups.getWindow().getDecorView(), "Lina's fans")).performClick();
        GroupChatActivity group = Screens.open(GroupChatActivity.class);
        group.findViewById(R.id.gift).performClick();
        idle();
        ((com.example.config.dialog.gift.GiftPanDialog2) group.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2 GroupChatFragment"))
                .getGiftClickListener().onGiftSelected(Screens.gift("Rose")); // the panel's pick, as its Coins tab hands it on
        idle();
        assertEquals("the 10-coin Rose sent to her group leaves 90 coins", 90, CommonConfig.getInstance().getCoins());
        group.findViewById(R.id.members).performClick();
        idle();
        String me = api.getGroupChatFansList("h1001", 0, 10).blockingFirst().getItemList().get(0).getNickname();
        assertNotNull("he is listed among her fans", find(group.getWindow().getDecorView(), me));
        find(group.getWindow().getDecorView(), "Quit").performClick();
        idle();
        Screens.popup(group, "YES").performClick();
        idle();
        assertTrue("he left her group", api.groupChatList(0, 20).blockingFirst().getItemList().isEmpty());
    }

    /** His fan groups, refreshed after he has left every one of them, list none: no group of before stays over the
     * no-data view, and the list's divider goes with them. */
    @Test
    public void theFanGroupsRefreshedAfterLeavingThemAllListNone() throws Exception {
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, tapRow(inbox(), "Fan groups")).setup().get();
        idle();
        RecyclerView list = ((PullLoadMoreRecyclerView) groups.findViewById(R.id.group_list)).getRecyclerView();
        assertTrue("his fan groups show", list.getAdapter().getItemCount() > 0);
        for (GroupChatListBean g : api.groupChatList(0, 20).blockingFirst().getItemList()) {
            api.quitGroupChat(g.getOwnerUdid()).blockingFirst();
        }
        Screens.fragment(groups.getSupportFragmentManager(), GroupListFragment.class).getPresenter().refresh(); // as the list's pull hands it on
        idle();
        assertEquals("no group of before is left", 0, list.getAdapter().getItemCount());
        assertEquals("the divider goes", View.GONE, groups.findViewById(R.id.divide_cl).getVisibility());
    }

    /** With VIP (30 days paid on the pay page), a tap on a host in "who liked me" opens her page. */
    @Test
    public void withVipWhoLikedMeOpensTheHostsPage() throws Exception {
        payVip();
        View inbox = inbox();
        inbox.getRootView().findViewById(R.id.like_me_ll).performClick();
        idle();
        FragmentActivity likes = Robolectric.buildActivity(LikeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        ((RecyclerView) likes.findViewById(R.id.list)).getChildAt(0).performClick();
        idle();
        assertEquals(AuthorDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** With VIP, the photo button's picker takes photos and videos; a video picked from the gallery shows in
     * her chat and, uploaded with its cover, is sent to the backend. */
    @Test
    public void withVipAVideoPickedWithThePhotoButtonIsSent() throws Exception {
        payVip();
        ChatDetailActivity chat = chatFrom(inbox(), "Lina");
        chat.findViewById(R.id.photo).performClick();
        idle();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertTrue("the picker offers videos", Arrays.asList(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("video/*"));
        Gallery.video = new File(chat.getCacheDir(), "picked.mp4");
        Files.write(Gallery.video.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addFrame(Gallery.video.getPath(), 1, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        ChatItem sent = null;
        for (int tries = 0; sent == null && tries < 10; tries++) { // the video and its cover upload first
            idle();
            for (ChatItem m : api.loadChatHistory(0, 20, null, null, "h1001").blockingFirst().getItemList()) {
                if ("video".equals(m.getMsgType())) sent = m;
            }
        }
        assertNotNull("the backend has the video", sent);
        idle();
        RecyclerView list = chat.findViewById(R.id.list);
        View last = list.getChildAt(list.getChildCount() - 1);
        assertTrue("the video shows, sent", last.findViewById(R.id.img).isShown() && !last.findViewById(R.id.progress).isShown());
        assertTrue(sent.getContent(), !sent.getContent().contains("content:") && sent.getContent().contains("cover"));
    }

    /** With VIP on a Spanish phone, the translate switch translates her messages. */
    @Test
    @Config(qualifiers = "es")
    public void withVipTheTranslateSwitchTranslatesHerMessages() throws Exception {
        payVip();
        ChatDetailActivity chat = chatFrom(inbox(), "Lina");
        chat.findViewById(R.id.iv_translate_switch).performClick();
        idle();
        boolean translated = false;
        for (ChatItem m : ((ChatAdapter) ((RecyclerView) chat.findViewById(R.id.list)).getAdapter()).getData()) {
            translated |= "[es] Hi! Nice to see you here.".equals(m.getTranslateStr());
        }
        assertTrue("her greeting is translated", translated);
    }

    /** The menu of the chat's top icon blocks her: the backend's block list has her. */
    @Test
    public void theChatMenuBlocksTheHost() throws Exception {
        ChatDetailActivity chat = chatFrom(inbox(), "Lina");
        chat.findViewById(R.id.report).performClick();
        idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Block").performClick();
        idle();
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "Block").performClick();
        idle();
        assertEquals("h1001", api.getBlocklist(0, 20).blockingFirst().getItemList().get(0).getUdid());
    }

    /** The chat's free-message tip counts down with each message sent: the backend's count of those left. */
    @Test
    public void theFreeMessageTipCountsDownAsSheIsWrittenTo() throws Exception {
        ChatDetailActivity chat = chatFrom(inbox(), "Lina");
        TextView tip = chat.findViewById(R.id.tip);
        assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("Free messages 50/"));
        ((EditText) chat.findViewById(R.id.edit_msg)).setText("Shall we talk tonight?");
        chat.findViewById(R.id.send).performClick();
        idle();
        PopupWindow ask = shadowOf(app).getLatestPopupWindow(); // the first paid message of a session asks first
        if (ask != null && ask.isShowing() && find(ask.getContentView(), "Send") != null) {
            find(ask.getContentView(), "Send").performClick();
            idle();
        }
        assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("Free messages 49/"));
    }

    /** The feedback chat, as the app's navigator opens it, shows the team's topics; a tapped topic reaches the backend. */
    @Test
    public void aTopicTappedInTheFeedbackChatReachesTheBackend() throws Exception {
        AppNavigator.INSTANCE.openFeedback(Robolectric.buildActivity(Activity.class).setup().get());
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        StringBuilder shown = new StringBuilder();
        for (ChatItem m : ((ChatAdapter) ((RecyclerView) chat.findViewById(R.id.list)).getAdapter()).getData()) {
            shown.append(m.getMsgType()).append(':').append(m.getContent()).append(' ');
        }
        ((RecyclerView) chat.findViewById(R.id.list)).scrollToPosition(0); // the question comes first
        idle();
        View topic = find(chat.findViewById(R.id.list), "Payment problem");
        assertNotNull("the team's topics show: " + shown, topic);
        row(topic).performClick();
        idle();
        boolean sent = false;
        for (ChatItem m : api.loadChatHistory(0, 20, null, null, "official").blockingFirst().getItemList()) {
            sent |= m.feedbackNode != null && Integer.valueOf(2).equals(m.feedbackNode.getId());
        }
        assertTrue("the picked topic reached the backend", sent);
    }

    /** Ten quick taps on the title turn on the hidden test switch; a tap still edits her nickname. */
    @Test
    public void tenTapsOnTheTitleTurnOnTheTestSwitch() throws Exception {
        ChatDetailActivity chat = chatFrom(inbox(), "Lina");
        View title = chat.findViewById(R.id.title_top);
        for (int i = 0; i < 10; i++) {
            long now = SystemClock.uptimeMillis();
            title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        idle();
        assertTrue("the switch is on", MmkvPreferences.Companion.getDefault().getBoolean(PrefKeys.EnvKeys.INSTANCE.getKey(), false));
        assertEquals("the nickname editor shows", View.VISIBLE, chat.findViewById(R.id.show_nickname_rl).getVisibility());
    }

    /** The chat's lucky-gift entrance opens the lucky-gift panel. */
    @Test
    public void theLuckyGiftEntranceOpensItsPanel() throws Exception {
        ChatDetailActivity chat = chatFrom(inbox(), "Lina");
        chat.findViewById(R.id.iv_gift_lucky).performClick();
        idle();
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue("the lucky-gift panel shows", panel != null && panel.isShowing()
                && panel.getContentView().findViewById(com.example.config.R.id.tab_gold) != null);
    }

    /** In the girls I follow, her follow icon unfollows her: the backend's follow list no longer has her. */
    @Test
    public void aTapOnAFollowedHostInTheFollowListUnfollowsHer() throws Exception {
        assertEquals(0, api.followAuthor("h1001").blockingFirst().getCode());
        AppNavigator.INSTANCE.openFollowGirlTab(Robolectric.buildActivity(Activity.class).setup().get());
        FragmentActivity follows = Robolectric.buildActivity(FollowGirlTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        View row = null;
        for (Fragment f : follows.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof IlkeFragment) row = find(f.getView(), "Lina");
        }
        row(row).findViewById(R.id.follow_icon).performClick();
        idle();
        assertTrue("she is no longer followed", api.loadGirlList("follow", 0, 20, "All", "").blockingFirst().getItemList().isEmpty());
    }

    /** The relations list asks before it removes her, and the confirmation removes her at the backend. */
    @Test
    public void removingARelationAsksFirstThenRemovesHer() throws Exception {
        assertEquals(0, api.followAuthor("h1001").blockingFirst().getCode());
        RelationListActivity relations = Robolectric.buildActivity(RelationListActivity.class,
                new Intent(app, RelationListActivity.class)).setup().get();
        idle();
        row(find(relations.findViewById(R.id.rv_relation_list), "Lina")).findViewById(R.id.iv_remove).performClick();
        idle();
        View ask = shadowOf(app).getLatestPopupWindow().getContentView();
        assertNotNull("the question", find(ask, "Are you sure you want to remove this user?"));
        find(ask, "OK").performClick();
        idle();
        assertTrue("she is no longer a relation", api.fetchRelationList(0, 20, null).blockingFirst().getItemList().isEmpty());
    }

    /** Her WhatsApp unlocks for coins from the chat: the number shows there. */
    @Test
    public void herWhatsAppUnlocksForCoinsAndShows() throws Exception {
        ChatDetailActivity chat = chatFrom(inbox(), "Lina");
        chat.findViewById(R.id.whatapp_need_coin).performClick();
        idle();
        View ask = shadowOf(app).getLatestPopupWindow().getContentView();
        assertNotNull("the unlock offer", find(ask, "Unlock her WhatsApp number."));
        View unlock = find(ask, "Unlock for 100 coins"); // the price the backend takes
        assertNotNull("the offer names her price", unlock);
        unlock.performClick();
        idle();
        assertEquals("her number shows", "+1 555 0101", ((TextView) chat.findViewById(R.id.whatapp_account)).getText().toString());
    }

    /** Her chat's couple button offers the couple nickname, which (coins paid first) is bought at the backend for
     * the row's price. */
    @Test
    public void theCoupleButtonBuysTheCoupleNickname() throws Exception {
        Screens.pay(api, backend, "102");
        Screens.loadAsLaunched(api);
        int coins = api.getRoomStatus().blockingFirst().getCoins();
        ChatDetailActivity chat = chatFrom(inbox(), "Lina");
        chat.findViewById(R.id.btn_cp_name).performClick();
        idle();
        View offer = Screens.fragment(chat.getSupportFragmentManager(), BuyCpOutfitTabDialog.class).requireView();
        View week = row(find(offer, "/7 days"));
        assertNotNull("its price", find(week, "400"));
        week.performClick();
        idle();
        assertEquals("the backend took its price", coins - 400, (int) api.getRoomStatus().blockingFirst().getCoins());
    }

    /** The message tab as home adds it, after she was followed and her chat opened once. */
    private View inbox() throws Exception {
        assertEquals(0, api.followAuthor("h1001").blockingFirst().getCode());
        api.loadChatHistory(0, 20, null, null, "h1001").blockingFirst();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChatListFragment.newInstance(1, HomeRoomKeys.home)).commitNow();
        idle();
        return home.findViewById(R.id.list);
    }

    /** Taps the inbox row named name and opens the chat it starts. */
    private ChatDetailActivity chatFrom(View inbox, String name) throws Exception {
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, tapRow(inbox, name)).setup().get();
        idle();
        return chat;
    }

    /** Taps the row that shows text; gives the Intent it starts. */
    private Intent tapRow(View list, String text) throws Exception {
        View shown = find(list, text);
        assertNotNull("the list shows " + text, shown);
        row(shown).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Pays VIP (30 days) on the backend's pay page, as the user does in the browser, and loads the state as the launch does. */
    private void payVip() throws Exception {
        Screens.payVip(api, backend);
        Screens.loadAsLaunched(api);
    }

    /** The device's gallery: the video it holds, by its content uri. */
    public static class Gallery extends ContentProvider {
        static File video;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {video.getPath()});
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** The list row that holds view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }
}
