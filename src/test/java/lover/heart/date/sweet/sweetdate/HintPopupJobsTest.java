package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import lover.heart.date.sweet.sweetdate.guide.GuideSixActivity;
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.landing.LandingActivity;
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity;
import lover.heart.date.sweet.sweetdate.profile.BlockedListActivity;
import lover.heart.date.sweet.sweetdate.profile.SetupActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The hint popups of the first commit's screens, against the backend stand-in: each shows the words its caller gives
 * where the caller means them, and each button runs the action the caller gave it. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class HintPopupJobsTest extends AgainstStandIn {
    /** An under-18 birthday on the first-run profile page tells why, as the launch's notice does. */
    @Test
    public void anUnderAgeBirthdayOnTheFirstRunProfileShowsTheAgeNotice() throws Exception {
        Activity shown = underAgeGuestsFirstRun();
        assertNotNull(popup(shown, "You must be at least 18 years old to use this app."));
        assertNotNull(popup(shown, "OK"));
    }

    /** guestMode: the next start of that under-age guest tells why and offers only Quit, which quits. */
    @Test
    public void theNextStartOfAnUnderAgeGuestOffersOnlyQuit() throws Exception {
        underAgeGuestsFirstRun().finish();
        Activity landing = Robolectric.buildActivity(LandingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        popup(landing, "Quit").performClick();
        idle();
        assertTrue(landing.isFinishing());
    }

    /** From the app's start: terms agreed, a guest, and an under-18 birthday on the first-run profile page. */
    private Activity underAgeGuestsFirstRun() throws Exception {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), LandingActivity.class);
        Activity shown = open(shadowOf(app).getNextStartedActivity(), GuideStartActivity.class);
        shown = open(tap(shown, R.id.agree), SelectLoginActivity.class);
        shown.findViewById(R.id.terms_cb).performClick();
        shown = open(tap(shown, R.id.guest_ll), GuideSixActivity.class);
        ((TextView) shown.findViewById(R.id.user_name)).setText("Mia");
        shown.findViewById(R.id.age_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shown.findViewById(R.id.tv_continue).performClick();
        idle();
        return shown;
    }

    /** Turning message reminders off asks first; OK turns them off at the backend. */
    @Test
    public void turningRemindersOffAsksAndOkTurnsThemOff() throws Exception {
        Activity setup = settings();
        setup.findViewById(R.id.sms_status_iv).performClick(); // off -> on needs no question
        idle();
        assertTrue(api.getConfigInfo().blockingFirst().getSmsNotify());
        setup.findViewById(R.id.sms_status_iv).performClick();
        idle();
        assertNotNull(popup(setup, "Cancel"));
        popup(setup, "OK").performClick();
        idle();
        assertFalse(api.getConfigInfo().blockingFirst().getSmsNotify());
    }

    /** Removing a user from the blocked list asks first; OK unblocks her. */
    @Test
    public void okInTheRemovePopupUnblocksTheUser() throws Exception {
        api.block("h1001", "girl", "block").blockingFirst(); // Lina, blocked from her page before
        Activity setup = settings();
        setup.findViewById(R.id.blocked_list_ll).performClick();
        Activity list = open(shadowOf(app).getNextStartedActivity(), BlockedListActivity.class);
        assertNotNull(find(list.getWindow().getDecorView(), "Lina"));
        list.findViewById(R.id.remove_iv).performClick();
        idle();
        popup(list, "OK").performClick();
        idle();
        assertEquals(0, api.getBlocklist(0, 20).blockingFirst().getItemList().size());
    }

    /** With a new app in the config, the profile tab's transfer row tells of it and OK opens its link. */
    @Test
    public void theTransferRowShowsTheConfigsNewAppAndOkOpensIt() throws Exception {
        backend.setConfig("newAppInfo", Map.of("newAppName", "Sweet Date 2", "newAppWindowMsg", "Move to our new app",
                "newAppUrl", "https://apps.example/sweet2"));
        Activity home = profileTab();
        View row = find(home.getWindow().getDecorView(), app.getString(R.string.Profile_Fragment_tv31));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        idle();
        assertNotNull(popup(home, "Sweet Date 2"));
        assertNotNull(popup(home, "Move to our new app"));
        popup(home, "OK").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://apps.example/sweet2", opened.getDataString());
    }

    /** Home on its profile tab. */
    private Activity profileTab() throws Exception {
        int tab = Screens.loadAsLaunched(api).getIndexTabList().indexOf("profile");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle();
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
        idle();
        return home;
    }

    /** The settings page, opened from home's profile tab. */
    private Activity settings() throws Exception {
        return open(tap(profileTab(), R.id.setup), SetupActivity.class);
    }

    private Intent tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity open(Intent intent, Class<? extends Activity> expected) throws Exception {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** The shown text in a popup window over activity, or null. */
    static TextView popup(Activity activity, String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            TextView found = root == activity.getWindow().getDecorView() ? null : find(root, text);
            if (found != null) return found;
        }
        return null;
    }
}
