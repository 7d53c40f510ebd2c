package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.constants.PrefKeys;
import com.example.config.ChannelInfo;
import com.example.config.CommonConfig;
import com.example.config.MmkvPreferences;
import com.example.config.model.ConfigData;
import com.example.config.model.Girl;
import com.example.config.model.square.SquareSendBean;
import com.example.config.model.square.SquareSendComment;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendAdapter;
import lover.heart.date.sweet.sweetdate.profile.LimitSettingActivity;
import lover.heart.date.sweet.sweetdate.profile.SetupActivity;
import lover.heart.date.sweet.sweetdate.square.SquareNotificationActivity;
import lover.heart.date.sweet.sweetdate.square.my.MySquareActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Social jobs against the backend stand-in, started from home. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class SocialJobsTest extends AgainstStandIn {
    private String device;

    @Before
    public void setUp() throws Exception {
        device = ChannelInfo.INSTANCE.getUserId();
    }

    @After
    public void tearDown() {
        ChannelInfo.INSTANCE.setUserId(device);
        CommonConfig.getInstance().setLoggedIn(false);
    }

    /** From the moments tab, the notifications show another user's comment on my moment, and my
     * moments list it. */
    @Test
    public void theMomentsTabShowsACommentOnMyMomentAndMyMoments() throws Exception {
        api.login("5550100", "secret", "1", false).blockingFirst(); // me
        SquareSendBean moment = new SquareSendBean();
        moment.setContent("My first moment");
        String id = (String) api.addMoment(moment).blockingFirst().getData();
        ChannelInfo.INSTANCE.setUserId("another-device"); // someone else, on his own phone, comments
        api.login("5550101", "secret", "1", false).blockingFirst();
        SquareSendComment comment = new SquareSendComment();
        comment.setMomentId(id);
        comment.setContent("Nice one!");
        api.sendSquareComment(comment).blockingFirst();
        ChannelInfo.INSTANCE.setUserId(device);
        api.login("5550100", "secret", "1", true).blockingFirst();

        ConfigData config = Screens.loadAsLaunched(api);
        ChannelInfo.INSTANCE.setUserId(api.getProfile().blockingFirst().getData().getUdid());
        CommonConfig.getInstance().setLoggedIn(true);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle();
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(config.getIndexTabList().indexOf("moments"))
                .findViewById(R.id.click_area).performClick();
        idle();
        home.findViewById(R.id.iv_notification).performClick();
        assertNotNull("the comment is notified", find(Screens.open(SquareNotificationActivity.class).getWindow().getDecorView(), "Nice one!"));
        home.findViewById(R.id.my_moments).performClick();
        assertNotNull("my moments list it", find(Screens.open(MySquareActivity.class).getWindow().getDecorView(), "My first moment"));
    }

    /** Back from the background with no moment notification new, my moments opens with no count on its badge. */
    @Test
    public void myMomentsShowNoNotificationCountWithNothingNew() throws Exception {
        ConfigData config = Screens.loadAsLaunched(api);
        ActivityController<HomePageActivity> launched = Robolectric.buildActivity(HomePageActivity.class).setup();
        idle();
        launched.pause().stop(); // the app goes to the background
        idle();
        HomePageActivity home = launched.start().resume().get();
        idle();
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(config.getIndexTabList().indexOf("moments"))
                .findViewById(R.id.click_area).performClick();
        idle();
        home.findViewById(R.id.my_moments).performClick();
        TextView badge = Screens.open(MySquareActivity.class).findViewById(R.id.notification_num);
        assertTrue("no count on the badge", !badge.isShown() || badge.getText().length() == 0);
    }

    /** From home's profile tab -> settings -> sensitive content, the switch stores the limit and home's feed
     * reloads its hosts. */
    @Test
    public void theSensitiveContentSwitchStoresTheLimitAndTheFeedReloads() throws Exception {
        ConfigData config = Screens.loadAsLaunched(api);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle();
        RecommendAdapter feed = (RecommendAdapter) ((RecyclerView) home.findViewById(R.id.recommend_rv)).getAdapter();
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(config.getIndexTabList().indexOf("profile"))
                .findViewById(R.id.click_area).performClick();
        idle();
        home.findViewById(R.id.setup).performClick();
        Screens.open(SetupActivity.class).findViewById(R.id.ll_sensitive_content).performClick();
        Activity limit = Screens.open(LimitSettingActivity.class);
        Girl shown = feed.getItem(0);
        idle();
        assertSame(shown, feed.getItem(0));
        limit.findViewById(R.id.limit_status_iv).performClick();
        idle();
        assertTrue(MmkvPreferences.Companion.getDefault().getBoolean(PrefKeys.INSTANCE.getLimitStatusKey(), false));
        assertNotSame("the feed reloaded", shown, feed.getItem(0));
        assertEquals(shown.getUdid(), feed.getItem(0).getUdid());
    }
}
