package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;
import com.brasabex.video.live.LiveChatStartFragment;
import com.brasabex.video.live.live.LiveActivity;
import com.example.config.CommonConfig;
import com.example.config.SystemUtil;
import com.example.config.model.ConfigData;
import java.util.Arrays;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** Home's rewards, reached from the app's start as a user goes, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeRewardsTest extends AgainstStandIn {

    /** An account whose coins ran out is due the back free coins: its random match hears the server's return
     * reward; back home its popup shows, and its claim credits the coins at the backend. */
    @Test
    public void aMatchsReturnRewardShowsBackHomeAndItsClaimCreditsTheCoins() throws Exception {
        backend.setConfig("indexTabList", Arrays.asList("meet", "match", "video_chat", "message", "profile"));
        api.getVideoCallGirl("h1004", false, -1, null).blockingFirst(); // a minute with Anya takes all of his 100 coins
        api.reportPlayStart("h1004", "payZego", -1).blockingFirst();
        api.reportStopVideoCall("h1004", null, "payZego", "", 0).blockingFirst();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SystemUtil.INSTANCE.requiredPermissions());
        ConfigData config = Screens.loadAsLaunched(api);
        ActivityController<HomePageActivity> launched = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = launched.get();
        Screens.idle();
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(config.getIndexTabList().indexOf("video_chat"))
                .findViewById(R.id.click_area).performClick();
        Screens.idle();
        Screens.fragment(home.getSupportFragmentManager(), LiveChatStartFragment.class).requireView().findViewById(R.id.container)
                .performClick();
        launched.pause().stop();
        LiveActivity live = Screens.open(LiveActivity.class);
        for (int i = 0; CommonConfig.getInstance().getBackRewardData() == null && i < 10; i++) Screens.idle();
        live.finish();
        launched.restart().resume();
        Screens.idle();
        long coins = api.getRoomStatus().blockingFirst().getCoins();
        TextView reward = Screens.popup(home, "Welcome back");
        assertNotNull("the return-reward popup", reward);
        TextView claim = Screens.find(reward.getRootView(), "OK"); // its own OK: another open popup may say OK too
        claim.performClick();
        Screens.idle();
        assertEquals(coins + 20, (long) api.getRoomStatus().blockingFirst().getCoins());
    }
}
