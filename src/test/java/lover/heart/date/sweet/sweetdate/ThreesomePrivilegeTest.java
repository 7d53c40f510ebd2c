package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import app.constants.ProductKeys;
import com.example.config.SystemUtil;
import com.example.config.model.WealthLevelPrivilege;
import com.example.other.pkcall.PkTaskSelectGirlActivity;
import com.example.other.play.PlayVideoNewActivity;
import com.example.other.wealthlevel.WealthLevelActivity;
import com.example.other.wealthlevel.WealthLevelPrivilegesAdapter;
import java.util.List;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The threesome privilege's pick list, against the backend stand-in, started from home. It has a class (so a JVM) of
 * its own: Compose's main-thread dispatcher is static in the JVM, and a post of it that Robolectric's reset dropped at
 * the end of an earlier test (a state write from another thread after its last idle) leaves it stuck, so the list, which comes
 * after the screen's first composition, was never shown. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class ThreesomePrivilegeTest extends AgainstStandIn {
    /** At wealth level 1 (a minute with Anya), home's profile tab -> wealth level -> the threesome privilege
     * lists the hosts online; the call button on Lina's card calls her. */
    @Test
    public void theThreesomePrivilegeListsTheHostsOnlineAndCallsThePickedOne() throws Exception {
        api.getVideoCallGirl("h1004", false, -1, null).blockingFirst();
        api.reportPlayStart("h1004", "payZego", -1).blockingFirst();
        api.reportStopVideoCall("h1004", null, "payZego", "", 0).blockingFirst();
        HomePageActivity home = Screens.profileTab(api);
        home.findViewById(R.id.wealth_level_cl).performClick();
        RecyclerView privileges = Screens.open(WealthLevelActivity.class).findViewById(R.id.privileges_rv);
        List<WealthLevelPrivilege> rows = ((WealthLevelPrivilegesAdapter) privileges.getAdapter()).getData();
        int threesome = rows.indexOf(rows.stream().filter(r -> ProductKeys.threesomeCall.equals(r.getPrivilegeType())).findFirst().get());
        privileges.findViewHolderForAdapterPosition(threesome).itemView.findViewById(R.id.privileges_btn).performClick();
        Activity pick = Screens.open(PkTaskSelectGirlActivity.class);
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        Screens.tapCompose(pick.getWindow().getDecorView(), "Lina", 0); // her call button
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoNewActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("h1001", call.getStringExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID));
        assertTrue(call.getBooleanExtra(PlayVideoNewActivity.IS_THREESOME, false));
    }
}
