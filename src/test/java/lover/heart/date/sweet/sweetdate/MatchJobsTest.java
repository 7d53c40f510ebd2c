package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.brasabex.video.live.LiveChatStartFragment;
import com.brasabex.video.live.live.LiveActivity;
import com.example.config.SystemUtil;
import com.example.config.model.Girl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

/** The legacy random chat, reached from home as a user goes, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MatchJobsTest extends AgainstStandIn {
    /** The config's video_chat tab holds the legacy start page; its tap opens the video chat, which matches a
     * free girl. */
    @Test
    public void theVideoChatTabStartsTheLegacyRandomChat() throws Exception {
        backend.setConfig("indexTabList", Arrays.asList("meet", "match", "video_chat", "message", "profile"));
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.requiredPermissions());
        HomePageActivity home = Screens.homeTab(api, "video_chat");
        Fragment start = Screens.fragment(home.getSupportFragmentManager(), LiveChatStartFragment.class);
        start.requireView().findViewById(R.id.container).performClick();
        LiveActivity live = Screens.open(LiveActivity.class);
        String found = ((TextView) live.findViewById(R.id.live_name)).getText().toString();
        List<String> hosts = new ArrayList<>();
        for (Girl g : api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList()) hosts.add(g.getNickname());
        assertTrue(found + " among " + hosts, hosts.contains(found));
    }
}
