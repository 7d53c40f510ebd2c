package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.example.other.chat.detail.ChatDetailActivity;
import app.navigation.AppNavigator;
import com.example.config.CommonConfig;
import com.example.config.ZegoEngineHolder;
import com.example.config.dialog.gift.GiftPanDialog2;
import com.example.config.model.CoinItem;
import com.example.config.model.Girl;
import com.example.other.liveroom.LiveRoomActivity;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/** A living host's room, opened from her card as the meet list opens it, against the backend stand-in: it shows her
 * room as the backend enters it, the ZEGO stand-in plays her stream, and a gift from the room's panel spends coins. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class LiveRoomTest extends AgainstStandIn {
    @After
    public void tearDown() {
        CommonConfig.getInstance().setHostLive(false); // a seat the test's room kept (the room is not destroyed)
    }

    @Test
    public void aViewerSeesTheAudienceAndTheOfferAndSendsARoomMessage() throws Exception {
        LiveRoomActivity room = openLinasRoom();
        waitFor(() -> room.getBinding().audienceList.getAdapter().getItemCount() > 0); // who is in the room
        assertEquals(View.VISIBLE, room.getBinding().specialOfferNew.getVisibility());
        room.getBinding().inputEt.setText("Hello Lina");
        room.getBinding().sendTv.performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView chat = room.getBinding().chatList;
        TextView last = (TextView) chat.getChildAt(chat.getChildCount() - 1).findViewById(R.id.live_msg_item);
        assertTrue(last.getText().toString(), last.getText().toString().endsWith("Hello Lina"));
    }

    @Test
    public void aLivingHostsRoomPlaysHerStreamAndAGiftFromItsPanelSpendsCoins() throws Exception {
        {
            LiveRoomActivity room = openLinasRoom();
            assertEquals("Lina", room.getBinding().hostName.getText().toString());
            assertEquals("1", room.getBinding().userNum.getText().toString());
            assertNotNull(findText(room.getBinding().chatList, "Coffee, films and late talks."));
            // A message of the room, as the engine hands it to the relay: it becomes the room's IM state.
            ZegoBroadcastMessageInfo message = new ZegoBroadcastMessageInfo();
            message.message = "{\"type\":\"text\",\"data\":{\"textMessage\":{\"text\":\"Hi Lina\"},\"senderInfo\":{\"nickname\":\"Ann\"}}}";
            ZegoEngineHolder.Companion.getLogger().onIMRecvBroadcastMessage("room_h1001", new ArrayList<>(List.of(message)));
            ShadowLooper.idleMainLooper();
            assertEquals("Hi Lina", CommonConfig.getInstance().liveRoomData().getTextMessage().getText());

            room.getBinding().giftIv.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            GiftPanDialog2 panel = (GiftPanDialog2) room.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2");
            View rose = findText(panel.getDialog().getWindow().getDecorView(), "Rose");
            ((View) rose.getParent()).performClick();
            waitFor(() -> CommonConfig.getInstance().getCoins() == 90);
            List<CoinItem> logs = api.getCoinLogs(0, 1).blockingFirst().getItemList();
            assertEquals(-10, logs.get(0).getChangeCoins());
            assertEquals("Spent on Lina", logs.get(0).getCoinType());
        }
    }

    @Test
    public void aGiftSentInTheRoomShowsInItsGiftHistory() throws Exception {
        LiveRoomActivity room = openLinasRoom();
        room.getBinding().giftIv.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GiftPanDialog2 panel = (GiftPanDialog2) room.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2");
        ((View) findText(panel.getDialog().getWindow().getDecorView(), "Rose").getParent()).performClick();
        waitFor(() -> CommonConfig.getInstance().getCoins() == 90);
        panel.dismiss();
        room.getBinding().giftHistoryIv.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment history = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("GiftHistoryBottomSheetDialogFragment");
        RecyclerView rows = history.requireDialog().findViewById(R.id.rv_live_room_gift_history);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String sent = ((TextView) rows.getChildAt(0).findViewById(R.id.send_time)).getText().toString();
        assertTrue(sent, sent.startsWith(today)); // when it was sent
    }

    @Test
    public void aHostsCardFromTheRoomChatOpensHerChat() throws Exception {
        LiveRoomActivity room = openLinasRoom();
        ZegoBroadcastMessageInfo message = new ZegoBroadcastMessageInfo();
        message.message = "{\"type\":\"text\",\"data\":{\"textMessage\":{\"text\":\"Hi all\"},\"senderInfo\":{\"udid\":\"h1002\",\"nickname\":\"Maya\"}}}";
        ZegoEngineHolder.Companion.getLogger().onIMRecvBroadcastMessage("room_h1001", new ArrayList<>(List.of(message)));
        ShadowLooper.idleMainLooper();
        RecyclerView chat = room.getBinding().chatList;
        TextView last = chat.getChildAt(chat.getChildCount() - 1).findViewById(R.id.live_msg_item);
        ((Spanned) last.getText()).getSpans(0, last.length(), ClickableSpan.class)[0].onClick(last); // her name
        ShadowLooper.idleMainLooper();
        DialogFragment card = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("nikeName");
        waitFor(() -> card.requireDialog().findViewById(R.id.message).hasOnClickListeners());
        card.requireDialog().findViewById(R.id.message).performClick();
        ShadowLooper.idleMainLooper();
        Intent chatWithHer = shadowOf(room).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chatWithHer.getComponent().getClassName());
        assertEquals("Maya", ((Girl) chatWithHer.getSerializableExtra(ChatDetailActivity.Companion.getDataKey())).getNickname());
    }

    @Test
    public void helpingHerFromHerGiftRankOpensTheGiftPanel() throws Exception {
        LiveRoomActivity room = openLinasRoom();
        room.getBinding().avatarIv.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment rank = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveGiftRankBottomDialogFragment");
        rank.requireDialog().findViewById(R.id.help_her_tv).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2"));
    }

    /** Lina's PK against Maya, as the room's messages tell it, shows on the room's PK panel: the other girl, the
     * gift totals as they come; a side's tap opens the PK's gift rank, the panel's wins rank helps her with a gift; a
     * won PK's lottery is drawn. */
    @Test
    public void herPkShowsOnThePanelAndASideOpensItsGiftRank() throws Exception {
        LiveRoomActivity room = openLinasRoom();
        roomMessage("acceptCgPk", "{\"anotherGirlNick\":\"Maya\",\"girlId\":\"h1002\",\"curPkLeftSec\":120}");
        assertEquals(View.VISIBLE, room.findViewById(R.id.live_room_pk_cl).getVisibility());
        assertEquals("Maya", ((TextView) room.findViewById(R.id.pk_name_right)).getText().toString());
        roomMessage("pkLiveGift", "{\"myTotalPkGiftValues\":30,\"herTotalPkGiftValues\":10}");
        assertEquals("30", ((TextView) room.findViewById(R.id.progress_left_value)).getText().toString());
        room.findViewById(R.id.view_right).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("PKGiftRankBottomSheetDialog"));
        // The panel's wins rank, whose "support her" opens the gift panel.
        room.findViewById(R.id.pk_wins_rank).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment wins = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("PKWinsRankBottomSheetDialog");
        wins.requireDialog().findViewById(R.id.support_her).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2"));
        // She wins; her top supporter's lottery (box 777) is drawn on the backend.
        roomMessage("cgPkResult", "{\"pkResult\":\"win\",\"luckyBoxId\":777,\"textMessage\":{\"text\":\"Draw a prize\"}}");
        DialogFragment lottery = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("PKWinsTopLotteryDialog");
        lottery.requireDialog().findViewById(R.id.pk_lottery_btn).performClick();
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("PKWinsRewardsDialog") != null
                || room.getSupportFragmentManager().findFragmentByTag("PKWinsNoRewardsDialog") != null);
    }

    /** A message of Lina's room of type, with data, as the engine hands it to the relay. */
    private static void roomMessage(String type, String data) {
        ZegoBroadcastMessageInfo message = new ZegoBroadcastMessageInfo();
        message.message = "{\"type\":\"" + type + "\",\"data\":" + data + "}";
        ZegoEngineHolder.Companion.getLogger().onIMRecvBroadcastMessage("room_h1001", new ArrayList<>(List.of(message)));
        ShadowLooper.idleMainLooper();
    }

    /** The box Bob sent in Emma's party before the user came in is listed in the room's boxes, whose row opens its
     * card (his name, coins, shares and draw time), where the user joins it; at its draw the backend tells the room it opened, and the
     * result card shows the user's share, which the backend has credited and the gift panel's balance shows. The gift panel's Backpack tab sends the user's
     * own box, paid from the balance as the backend pays it: the room announces it in its chat and lists it, and the
     * chat's Join opens its card; a box Bob sends later, announced in the chat, is listed too. */
    @Test
    public void aTreasureBoxSentFromTheBackpackTabIsAnnouncedInTheChatAndJoined() throws Exception {
        backend.setConfig("luckyBoxDrawSec", 15); // Bob's box is drawn 15 seconds after he sends it, the later ones after 180
        asBob("setProfile", "nickname=Bob");
        asBob("enterLive", "udid=h1006");
        long bobsDraw = asBob("sendLuckyBox", "coins=60&amount=5").getAsJsonObject("data").get("drawTime").getAsLong();
        backend.setConfig("luckyBoxDrawSec", 180);
        LiveRoomActivity room = openRoom("h1006");
        RecyclerView boxes = room.findViewById(R.id.lucky_box_list);
        waitFor(() -> boxes.getChildCount() == 1);
        boxes.getChildAt(0).performClick(); // Bob's box, open when the user came in
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment box = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LuckyBoxDialog");
        List<String> card = composeTexts(box.requireDialog().getWindow().getDecorView());
        assertTrue(card.toString(), card.contains("Bob's treasure box") && card.contains("60") && card.contains("Sent 5 in total"));
        assertTrue(card.toString(), card.stream().anyMatch(t -> t.startsWith("Draw in ") && !t.equals("Draw in 00:00")));
        Screens.tapCompose(box.requireDialog().getWindow().getDecorView(), "Join", -1);
        waitFor(() -> composeTexts(box.requireDialog().getWindow().getDecorView()).contains("Joined"));
        box.dismiss();

        // Bob's box is drawn: the backend tells the room it opened, and the user's share shows, credited by the backend.
        while (System.currentTimeMillis() < bobsDraw) Thread.sleep(100);
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("LuckyBoxResultDialog") != null);
        DialogFragment result = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LuckyBoxResultDialog");
        waitFor(() -> result.requireDialog().findViewById(R.id.box_view).isShown());
        CoinItem share = api.getCoinLogs(0, 1).blockingFirst().getItemList().get(0);
        assertEquals("Treasure box", share.getCoinType());
        assertTrue(composeTexts(result.requireDialog().getWindow().getDecorView()).contains(String.valueOf(share.getChangeCoins())));
        assertEquals(100 + share.getChangeCoins(), (int) api.getRoomStatus().blockingFirst().getCoins());
        waitFor(() -> boxes.getChildCount() == 0); // the opened box has left the list
        result.dismiss();

        room.getBinding().giftIv.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GiftPanDialog2 panel = (GiftPanDialog2) room.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2");
        View panelView = panel.getDialog().getWindow().getDecorView();
        findText(panelView, "Backpack").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        panelView.findViewById(R.id.send_box).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment send = null;
        for (androidx.fragment.app.Fragment tab : panel.getChildFragmentManager().getFragments()) {
            androidx.fragment.app.Fragment found = tab.getChildFragmentManager().findFragmentByTag("SendTreasureBoxDialog");
            if (found != null) send = (DialogFragment) found;
        }
        View sendView = send.requireDialog().getWindow().getDecorView();
        int balance = Integer.parseInt(((TextView) panelView.findViewById(R.id.coin_num)).getText().toString());
        assertEquals(100 + share.getChangeCoins(), balance); // the share raised the app's balance as the backend's
        Screens.typeCompose(sendView, "50");
        Screens.tapCompose(sendView, "Send", -1);
        waitFor(() -> api.getCoinLogs(0, 1).blockingFirst().getItemList().get(0).getChangeCoins() == -50);
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(balance - 50), ((TextView) panelView.findViewById(R.id.coin_num)).getText().toString());
        panel.dismiss();
        ShadowLooper.idleMainLooper();

        RecyclerView chat = room.getBinding().chatList;
        waitFor(() -> chat.getChildAt(chat.getChildCount() - 1).findViewById(R.id.join_btn).getVisibility() == View.VISIBLE);
        waitFor(() -> boxes.getChildCount() == 1); // his own box is listed
        chat.getChildAt(chat.getChildCount() - 1).findViewById(R.id.join_btn).performClick(); // the box as announced
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment own = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LuckyBoxDialog");
        card = composeTexts(own.requireDialog().getWindow().getDecorView());
        assertTrue(card.toString(), card.contains("50") && card.contains("Sent 10 in total"));
        own.dismiss();

        // Bob sends another box, announced in the chat: it is listed.
        ZegoBroadcastMessageInfo bobs = new ZegoBroadcastMessageInfo();
        bobs.message = "{\"type\":\"sendLuckyBox\",\"data\":{\"senderInfo\":{\"nickname\":\"Bob\"},\"luckyBoxId\":"
                + asBob("sendLuckyBox", "coins=20&amount=2").getAsJsonObject("data").get("id") + "}}";
        ZegoEngineHolder.Companion.getLogger().onIMRecvBroadcastMessage("room_h1006", new ArrayList<>(List.of(bobs)));
        waitFor(() -> boxes.getChildCount() == 2);
    }

    /** What Bob's app asks the backend (another account: his own client id), as form fields: its answer. */
    private com.google.gson.JsonObject asBob(String path, String form) throws Exception {
        java.net.HttpURLConnection call = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + path).openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(("clientId=bob&" + form).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(call.getInputStream())).getAsJsonObject();
    }

    /** A seat taken in Emma's party publishes the user's mic, so the seat's Microphone mutes it; on the seat
     * the gift panel sends a gift to each seat chosen in its send-to row. */
    @Test
    public void theSeatsMicrophoneMutesTheMicOfATakenSeatAndItsGiftsGoToTheSeats() throws Exception {
        LiveRoomActivity room = openRoom("h1006");
        room.getBinding().mikeIv.performClick(); // takes a seat
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(1100); // the button ignores a second tap within a second
        room.getBinding().mikeIv.performClick(); // the seat's settings
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment seat = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("PartyRoomSettingBottomSheetDialog");
        RecyclerView features = seat.requireDialog().findViewById(R.id.more_features_list);
        features.getChildAt(0).performClick(); // Microphone
        ShadowLooper.idleMainLooper();
        assertEquals("CLOSED", room.getEnterLive().getHostList().get(room.getEnterLive().getHostList().size() - 1).getMicrophoneStatus());
        seat.dismiss();
        // On a seat the gift panel offers the party's seats to send to.
        room.getBinding().giftIv.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GiftPanDialog2 panel = (GiftPanDialog2) room.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2");
        RecyclerView sendTo = panel.requireDialog().findViewById(R.id.party_users_rv);
        assertTrue(sendTo.isShown());
        assertEquals(room.getEnterLive().getHostList().size(), sendTo.getAdapter().getItemCount());
        sendTo.getChildAt(0).performClick(); // Emma's seat
        sendTo.getChildAt(1).performClick(); // Maya's seat
        ShadowLooper.idleMainLooper();
        ((View) findText(panel.requireDialog().getWindow().getDecorView(), "Rose").getParent()).performClick();
        waitFor(() -> CommonConfig.getInstance().getCoins() == 80);
        List<String> spent = new ArrayList<>();
        api.getCoinLogs(0, 2).blockingFirst().getItemList().forEach(log -> spent.add(log.getCoinType() + " " + log.getChangeCoins()));
        assertTrue(spent.toString(), spent.contains("Spent on Emma -10") && spent.contains("Spent on Maya -10"));
    }

    /** Lina's room, opened from her card as the meet list opens it, once her stream plays. */
    private LiveRoomActivity openLinasRoom() throws Exception {
        return openRoom("h1001");
    }

    /** A living host's room, opened from her card as the meet list opens it, once her stream plays. */
    private LiveRoomActivity openRoom(String udid) throws Exception {
        Girl host = null;
        for (Girl girl : api.loadGirlList("online", 0, 20, "All", null).blockingFirst().getItemList()) {
            if (udid.equals(girl.getUdid())) host = girl;
        }
        assertTrue(host.getLiving());
        Screens.loadAsLaunched(api);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.INSTANCE.openLiveRoomFromGirl(host, list, "meet");
        Intent opened = shadowOf(list).getNextStartedActivity();
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, opened).setup().get();
        waitFor(() -> ZegoEngineHolder.Companion.getStreamState("stream_" + udid) == ZegoPlayerState.PLAYING);
        return room;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts of the Compose nodes under view. */
    private static List<String> composeTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof androidx.compose.ui.node.RootForTest) {
            collectTexts(((androidx.compose.ui.node.RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(composeTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static void collectTexts(androidx.compose.ui.semantics.SemanticsNode node, List<String> out) {
        List<androidx.compose.ui.text.AnnotatedString> texts = node.getConfig().getOrElseNullable(
                androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getText(), () -> null);
        if (texts != null) texts.forEach(t -> out.add(t.getText()));
        node.getChildren().forEach(c -> collectTexts(c, out));
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
