package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.constants.CardTypes;
import app.constants.ParamKeys;
import app.navigation.AppNavigator;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.SystemUtil;
import com.example.config.backpack.BackPackItemFragment;
import com.example.config.model.BackPackBean;
import com.example.config.net.api.Api;
import com.example.other.play.PlayVideoNewActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import java.util.HashMap;
import java.util.Map;
import lover.heart.date.sweet.sweetdate.backpack.AllBackPackActivity;
import lover.heart.date.sweet.sweetdate.backpack.calls.FreeOrDiscountActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The backpack, opened as home opens it (AppNavigator), against the backend stand-in: a new account's free call card
 * shows in the all and free tabs and none in the discount tab; using it lists the hosts online, and calling Lina
 * opens the call with the card, which the backend then holds as used, and the backpack's history shows. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackpackTest {
    /** Stands in for home's HomeFragment, which opens the card's host list on this event. */
    public static final class Home {
        Bundle card;

        @Subscribe(tags = {@Tag("START_BACKPACK_AUTHOR_LIST_ACTIVITY")}, thread = EventThread.MAIN_THREAD)
        public void open(Bundle data) {
            card = data;
        }
    }

    @Test
    public void theFreeCallCardShowsInItsTabAndUsingItCallsAHostWithIt() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        Home home = new Home();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Api api = ApiProvider.INSTANCE.getApi();
            Screens.loadAsLaunched(api);
            RxBus.get().register(home);

            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            AppNavigator.INSTANCE.openBackpack(from, CardTypes.backpackCard);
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
            assertNotNull(home.card);
            Intent list = new Intent(app, FreeOrDiscountActivity.class) // as HomeFragment opens it
                    .putExtra("PARAMS_TYPE", home.card.getString(ParamKeys.paramsType))
                    .putExtra("PARAMS_ID", home.card.getInt(ParamKeys.paramsId))
                    .putExtra("PREVIOUS_PAGE", home.card.getString(ParamKeys.previousPage));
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
            Robolectric.buildActivity(PlayVideoNewActivity.class, call).setup();
            idle();
            BackPackBean used = api.getHistoryBackpack().blockingFirst();
            assertEquals("the backend holds the card used", "used", used.getAllCardList().get(0).getCardStatus());
            assertEquals(0, api.getMyBackpack().blockingFirst().getAllCardList().size());

            backpack.findViewById(R.id.invalid).performClick(); // the used and expired cards
            AllBackPackActivity history = Robolectric.buildActivity(AllBackPackActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            idle();
            View row = tabs(history).get(CardTypes.free).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("a used card has no Use button", View.INVISIBLE, row.findViewById(com.example.config.R.id.item_btn).getVisibility());
        } finally {
            RxBus.get().unregister(home);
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
