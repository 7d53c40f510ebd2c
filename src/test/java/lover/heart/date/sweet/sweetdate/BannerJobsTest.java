package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.example.config.CommonConfig;
import com.example.config.model.ConfigData;
import com.example.other.chat.detail.ChatDetailActivity;
import java.util.concurrent.TimeUnit;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The banners the message poll brings over home, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BannerJobsTest extends AgainstStandIn {
    private static final String LIKE_TIP = "She liked you, come and chat with her";

    /** Lina likes the signed-in user, who follows her, and has written to him. The first poll brings the
     * like banner, whose tap opens the Message tab (SHOW_MSG_LIST); the next brings her message's banner, whose
     * tap opens her chat (OPEN_LIVE_ROOM_DETAIL_CHAT). */
    @Test
    public void theLikeBannerOpensTheMessageTabAndHerMessageBannerHerChat() throws Exception {
        api.followAuthor("h1001").blockingFirst();
        ConfigData config = Screens.loadAsLaunched(api);
        CommonConfig.getInstance().setLoggedIn(true); // as a sign-in leaves it
        ShadowChoreographer.setPaused(true); // a banner's slide runs only as the clock moves, so it stays its 5 s
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();

        View like = banner(home, true);
        assertEquals("Lina", ((TextView) like.findViewById(R.id.name)).getText().toString());
        like.performClick();
        Screens.idle();
        assertEquals(config.getIndexTabList().indexOf("message"), ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());

        Thread.sleep(10_000); // banners keep 10 s apart by the wall clock
        View message = banner(home, false);
        assertEquals("Lina", ((TextView) message.findViewById(R.id.name)).getText().toString());
        message.performClick();
        Screens.idle();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("h1001", chat.getStringExtra(ChatDetailActivity.Companion.getAuthorIdKey()));
    }

    /** The like banner, or a message banner, over the screen within the polls of 15 s (pullMsgInterval 10 s). */
    private static View banner(Activity screen, boolean like) throws InterruptedException {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        for (int step = 0; step < 50; step++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            for (int i = 1; i < decor.getChildCount(); i++) {
                TextView msg = decor.getChildAt(i).findViewById(R.id.msg);
                if (msg != null && LIKE_TIP.contentEquals(msg.getText()) == like) return decor.getChildAt(i);
            }
        }
        throw new AssertionError((like ? "no like banner" : "no message banner") + " in 15 s");
    }
}
