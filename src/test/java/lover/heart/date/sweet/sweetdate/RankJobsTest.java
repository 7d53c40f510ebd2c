package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.example.config.model.ConfigData;
import com.example.config.view.titles.ClipPagerTitleViewNew;
import com.example.other.author.AuthorDetailActivity;
import java.util.ArrayList;
import java.util.List;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.profile.AloneRankActivity;
import lover.heart.date.sweet.sweetdate.profile.ChargeRankActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The ranks, opened from home as a user opens them, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class RankJobsTest extends AgainstStandIn {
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
        controller.destroy();
    }

    /** The Hot feed's rank entrance opens the ranks, whose periods are Daily, Weekly and Monthly, and a
     * board's Rules button shows the backend's rules. */
    @Test
    public void theRanksShowTheirPeriodsAndTheirRules() throws Exception {
        tab("meet").findViewById(R.id.ll_rank).performClick();
        AloneRankActivity ranks = Screens.open(AloneRankActivity.class);
        View root = ranks.getWindow().getDecorView();
        List<String> titles = new ArrayList<>();
        collectTitles(root, titles);
        assertTrue(titles.toString(), titles.containsAll(List.of("Daily", "Weekly", "Monthly")));
        View rules = null;
        for (int i = 0; i < 20 && rules == null; i++) {
            idle();
            rules = shown(root, R.id.rules);
        }
        rules.performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView content = popup.getContentView().findViewById(R.id.content);
        assertTrue(content.getText().toString(), content.getText().toString().contains("ranked by the coins of the gifts"));
    }

    /** After a gift to Lina from her chat, her lover rank (her page's charge rank) lists the user. */
    @Test
    public void herSupporterRankListsTheUserAfterAGift() throws Exception {
        api.sendMsg("{\"id\":1,\"giftNum\":1}", "gift", "h1001", null, null, null, true, "")
                .blockingFirst(); // a Rose to Lina
        Activity moments = tab("moments");
        Screens.row(moments.getWindow().getDecorView(), "Sunny day at the beach.").findViewById(R.id.item_area).performClick();
        AuthorDetailActivity lina = Screens.open(AuthorDetailActivity.class);
        lina.findViewById(R.id.lover_rank_cl).performClick();
        ChargeRankActivity rank = Screens.open(ChargeRankActivity.class);
        TextView first = null;
        for (int i = 0; i < 20 && (first == null || first.getText().length() == 0); i++) {
            idle();
            first = (TextView) shown(rank.getWindow().getDecorView(), R.id.one_name);
        }
        assertTrue(first.getText().length() > 0);
    }

    private Activity tab(String name) throws InterruptedException {
        int tab = config.getIndexTabList().indexOf(name);
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
        idle();
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    private static void collectTitles(View view, List<String> out) {
        if (view instanceof ClipPagerTitleViewNew) out.add(((ClipPagerTitleViewNew) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTitles(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The view with id under view that is shown on screen (a pager keeps pages off screen too). */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
