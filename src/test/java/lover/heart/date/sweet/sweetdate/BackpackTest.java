package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.constants.CardTypes;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.SystemUtil;
import com.example.config.backpack.BackPackItemFragment;
import com.example.config.model.BackPackBean;
import com.example.config.model.ConfigData;
import com.example.config.net.api.Api;
import com.example.other.play.PlayVideoNewActivity;
import java.util.HashMap;
import java.util.Map;
import lover.heart.date.sweet.sweetdate.backpack.AllBackPackActivity;
import lover.heart.date.sweet.sweetdate.backpack.calls.FreeOrDiscountActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The backpack, opened from home's profile tab as a user opens it, against the backend stand-in: a new account's free
 * call card shows in the all and free tabs and none in the discount tab; "Use" on it has home open the list of the
 * hosts online, and calling Lina opens the call with the card, which the backend then holds as used: its free minute
 * plays unblurred and costs nothing, and the backpack's history shows the card. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class BackpackTest {
    @Test
    public void theFreeCallCardShowsInItsTabAndUsingItCallsAHostWithIt() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Api api = ApiProvider.INSTANCE.getApi();
            ConfigData config = Screens.loadAsLaunched(api);
            ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
            HomePageActivity home = controller.get();
            idle();
            int tab = config.getIndexTabList().indexOf("profile");
            ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
            idle();
            shadowOf(app).clearNextStartedActivities();
            View tile = find(home.getWindow().getDecorView(), "Backpack");
            while (!(tile.getParent() instanceof RecyclerView)) tile = (View) tile.getParent();
            tile.performClick();
            idle();
            AllBackPackActivity backpack = Robolectric.buildActivity(AllBackPackActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            idle();
            Map<String, RecyclerView> tabs = tabs(backpack);
            assertEquals("all cards", 1, tabs.get(CardTypes.all).getAdapter().getItemCount());
            assertEquals("free call cards", 1, tabs.get(CardTypes.free).getAdapter().getItemCount());
            assertEquals("no discount card", 0, tabs.get(CardTypes.discount).getAdapter().getItemCount());
            assertNotNull(find((View) tabs.get(CardTypes.discount).getParent().getParent(), "No cards yet"));
            int cardId = api.getMyBackpack().blockingFirst().getAllCardList().get(0).getId();

            tabs.get(CardTypes.free).findViewHolderForAdapterPosition(0).itemView
                    .findViewById(com.example.config.R.id.item_btn).performClick(); // Use
            idle();
            Intent list = shadowOf(app).getNextStartedActivity(); // home opens the hosts the card is good for
            assertEquals(FreeOrDiscountActivity.class.getName(), list.getComponent().getClassName());
            FreeOrDiscountActivity hosts = Robolectric.buildActivity(FreeOrDiscountActivity.class, list).setup().get();
            idle();
            View lina = find(hosts.getWindow().getDecorView(), "Lina");
            while (!(lina.getParent() instanceof RecyclerView)) lina = (View) lina.getParent();
            shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
            lina.findViewById(R.id.to_message).performClick();
            idle();

            Intent call = shadowOf(app).getNextStartedActivity();
            assertEquals(PlayVideoNewActivity.class.getName(), call.getComponent().getClassName());
            assertEquals(cardId, call.getIntExtra(PlayVideoNewActivity.CARD_ID, -1));
            PlayVideoNewActivity screen = Robolectric.buildActivity(PlayVideoNewActivity.class, call).setup().get();
            ShopJobsTest.idle(30); // half of the card's free minute plays, not blurred
            assertEquals(View.GONE, screen.findViewById(R.id.live_blur_layout).getVisibility());
            String tip = ((TextView) screen.findViewById(R.id.free_remain_time_tip)).getText().toString();
            assertTrue(tip, tip.startsWith("After ") && !tip.startsWith("After 0 "));
            BackPackBean used = api.getHistoryBackpack().blockingFirst();
            assertEquals("the backend holds the card used", "used", used.getAllCardList().get(0).getCardStatus());
            assertEquals(0, api.getMyBackpack().blockingFirst().getAllCardList().size());
            screen.hungOutFinish();
            ShopJobsTest.idle(3);
            assertEquals("nothing charged for the free minute", 100, (int) api.getRoomStatus().blockingFirst().getCoins());

            backpack.findViewById(R.id.invalid).performClick(); // the used and expired cards
            AllBackPackActivity history = Robolectric.buildActivity(AllBackPackActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            idle();
            View row = tabs(history).get(CardTypes.free).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("a used card has no Use button", View.INVISIBLE, row.findViewById(com.example.config.R.id.item_btn).getVisibility());
            controller.destroy();
        } finally {
            backend.stop();
        }
    }

    /** The card list of each tab of a backpack screen, by its tab type. */
    private static Map<String, RecyclerView> tabs(AllBackPackActivity backpack) {
        Map<String, RecyclerView> tabs = new HashMap<>();
        for (Fragment f : backpack.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            tabs.put(((BackPackItemFragment) f).getFrType(), f.getView().findViewById(com.example.config.R.id.backpack_item_list));
        }
        return tabs;
    }
}
