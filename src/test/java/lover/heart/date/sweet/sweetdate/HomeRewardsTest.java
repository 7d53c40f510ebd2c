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

    /** Job 11: a random match of an account due the back free coins hears the server's return reward; back home its
     * popup shows, and its claim credits the coins at the backend. */
    @Test
    public void aMatchsReturnRewardShowsBackHomeAndItsClaimCreditsTheCoins() throws Exception {
        backend.setConfig("indexTabList", Arrays.asList("meet", "match", "video_chat", "message", "profile"));
        backend.setConfig("backFreeBelow", 1000); // the new account's coins count as an empty wallet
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
        Screens.popup(live, "OK").performClick(); // her price per minute, confirmed: the call joins her room
        for (int i = 0; CommonConfig.getInstance().getBackRewardData() == null && i < 10; i++) Screens.idle();
        live.finish();
        launched.restart().resume();
        Screens.idle();
        long coins = api.getRoomStatus().blockingFirst().getCoins();
        assertNotNull("the return-reward popup", Screens.popup(home, "Welcome back"));
        TextView claim = Screens.popup(home, "OK");
        claim.performClick();
        Screens.idle();
        assertEquals(coins + 20, (long) api.getRoomStatus().blockingFirst().getCoins());
    }
}
