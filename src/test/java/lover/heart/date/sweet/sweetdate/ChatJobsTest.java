package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.MmkvPreferences;
import app.constants.PrefKeys;
import com.example.config.net.api.Api;
import com.example.other.R;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.other.chat.ilke.IlkeFragment;
import com.example.other.chat.list.ChatListFragment;
import com.example.other.relation.RelationListActivity;
import lover.heart.date.sweet.sweetdate.message.FollowGirlTabActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Chat jobs against the backend stand-in: the inbox as home's message tab holds it, and a chat opened from its row. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatJobsTest {
    private final BackendServer backend = new BackendServer();
    private Application app;
    private Api api;

    @Before
    public void start() throws Exception {
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        api = ApiProvider.INSTANCE.getApi();
        Screens.loadAsLaunched(api);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Job 45: the menu of the chat's top icon blocks her: the backend's block list has her. */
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

    /** Job 113: ten quick taps on the title turn on the hidden test switch; a tap still edits her nickname. */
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

    /** Job 65: the chat's lucky-gift entrance opens the lucky-gift panel. */
    @Test
    public void theLuckyGiftEntranceOpensItsPanel() throws Exception {
        ChatDetailActivity chat = chatFrom(inbox(), "Lina");
        chat.findViewById(R.id.iv_gift_lucky).performClick();
        idle();
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue("the lucky-gift panel shows", panel != null && panel.isShowing()
                && panel.getContentView().findViewById(com.example.config.R.id.tab_gold) != null);
    }

    /** Job 54: the relations list asks before it removes her, and the confirmation removes her at the backend. */
    @Test
    public void removingARelationAsksFirstThenRemovesHer() throws Exception {
        assertEquals(0, api.followAuthor("h1001").blockingFirst().getCode());
        RelationListActivity relations = Robolectric.buildActivity(RelationListActivity.class,
                new Intent(app, RelationListActivity.class)).setup().get();
        idle();
        View row = find(relations.findViewById(R.id.rv_relation_list), "Lina");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.iv_remove).performClick();
        idle();
        View ask = shadowOf(app).getLatestPopupWindow().getContentView();
        assertNotNull("the question", find(ask, "Are you sure you want to remove this user?"));
        find(ask, "OK").performClick();
        idle();
        assertTrue("she is no longer a relation", api.fetchRelationList(0, 20, null).blockingFirst().getItemList().isEmpty());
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

    /** Taps the row of the host named name and opens the chat it starts. */
    private ChatDetailActivity chatFrom(View inbox, String name) throws Exception {
        View row = find(inbox, name);
        assertNotNull("the inbox lists " + name, row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        idle();
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return chat;
    }
}
