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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.CommonConfig;
import com.example.config.model.CommentModelData;
import com.example.config.model.MomentsModelList;
import com.example.config.model.ConfigData;
import com.example.config.net.api.Api;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The moments tab of home, against the backend stand-in: it lists the hosts' moments, a like on a card reaches the
 * backend and its count shows, and a comment written on the moment's page is posted, shows and is in the backend. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class MomentsTest {
    @Test
    public void theMomentsTabListsTheHostsMomentsAndALikeAndACommentReachTheBackend() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Api api = ApiProvider.INSTANCE.getApi();
            // A signed-in user (a guest may not comment).
            ConfigData config = Screens.loadAsLaunched(api);
            CommonConfig.getInstance().setLoggedIn(true);
            HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            idle();
            int tab = config.getIndexTabList().indexOf("moments");
            ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
            idle();
            assertEquals(tab, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());

            View feed = home.getWindow().getDecorView();
            assertNotNull("the feed shows Lina's moment", find(feed, "Sunny day at the beach."));
            card(feed, "Sunny day at the beach.").findViewById(R.id.square_like_ll).performClick();
            idle();
            View card = card(feed, "Sunny day at the beach.");
            assertEquals("1", ((TextView) card.findViewById(R.id.item_like_num)).getText().toString());
            MomentsModelList moment = null;
            for (MomentsModelList m : api.getMomentsList("new", 0, 10).blockingFirst().getItemList()) {
                if (m.getContent().equals("Sunny day at the beach.")) moment = m;
            }
            assertTrue("the backend has the like", moment.getLiked() && moment.getLikeCount() == 1);

            card.performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            SquareDetailsActivity details = Robolectric.buildActivity(SquareDetailsActivity.class, opened).setup().get();
            idle();
            ((TextView) details.findViewById(R.id.details_edit)).setText("What a view!");
            details.findViewById(R.id.details_send).performClick();
            idle();
            assertNotNull("the comment shows", find(details.findViewById(R.id.details_comment_list), "What a view!"));
            CommentModelData comment = api.getComments(moment.getId(), "0", 0, 10).blockingFirst().getItemList().get(0);
            assertEquals("What a view!", comment.getContent());
        } finally {
            CommonConfig.getInstance().setLoggedIn(false);
            backend.stop();
        }
    }

    /** The list row that shows text. */
    private static View card(View view, String text) {
        View card = find(view, text);
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        return card;
    }
}
