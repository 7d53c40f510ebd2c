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
import androidx.recyclerview.widget.RecyclerView;
import app.navigation.AppNavigator;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.CommonConfig;
import com.example.config.ZegoEngineHolder;
import com.example.config.dialog.gift.GiftPanDialog2;
import com.example.config.model.CoinItem;
import com.example.config.model.Girl;
import com.example.config.net.api.Api;
import com.example.other.liveroom.LiveRoomActivity;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/** A living host's room, opened from her card as the meet list opens it, against the backend stand-in: it shows her
 * room as the backend enters it, the ZEGO stand-in plays her stream, and a gift from the room's panel spends coins. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class LiveRoomTest {
    private final BackendServer backend = new BackendServer();
    private Api api;

    @Before
    public void setUp() throws Exception {
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        RuntimeEnvironment.getApplication();
        api = ApiProvider.INSTANCE.getApi();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aViewerSeesTheAudienceAndTheOfferAndSendsARoomMessage() throws Exception {
        LiveRoomActivity room = openLinasRoom();
        assertTrue(room.getBinding().audienceList.getAdapter().getItemCount() > 0);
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

    /** Lina's room, opened from her card as the meet list opens it, once her stream plays. */
    private LiveRoomActivity openLinasRoom() throws Exception {
        Girl lina = null;
        for (Girl girl : api.loadGirlList("online", 0, 20, "All", null).blockingFirst().getItemList()) {
            if ("h1001".equals(girl.getUdid())) lina = girl;
        }
        assertTrue(lina.getLiving());
        Screens.loadAsLaunched(api);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.INSTANCE.openLiveRoomFromGirl(lina, list, "meet");
        Intent opened = shadowOf(list).getNextStartedActivity();
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, opened).setup().get();
        waitFor(() -> ZegoEngineHolder.Companion.getStreamState("stream_h1001") == ZegoPlayerState.PLAYING);
        return room;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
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
