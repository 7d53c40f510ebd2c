package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.MmkvPreferences;
import com.example.config.model.Girl;
import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.TimeUnit;
import lover.heart.date.sweet.sweetdate.guide.GuideSixActivity;
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.landing.LandingActivity;
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity;
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendAdapter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A first run as a user goes: the terms page, Agree, the guest login, the profile page (name and birthday, which
 * reach the backend stand-in), then home, which lists the stand-in's hosts and whose tabs switch (the profile tab
 * shows the name); the next start goes straight home. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FirstRunTest {
    private final BackendServer backend = new BackendServer();
    private Application app;

    /** The app's preferences outlive the test in this JVM: the next test starts as a first run again. */
    @After
    public void tearDown() {
        MmkvPreferences.Companion.getDefault().clearAll(true);
        backend.stop();
    }

    @Test
    public void aGuestAgreesFillsHerProfileAndSeesTheHostsOnHome() throws Exception {
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = start(launch, LandingActivity.class);
        shown = start(next(), GuideStartActivity.class);
        tap(shown, R.id.agree);
        shown = start(next(), SelectLoginActivity.class);
        tap(shown, R.id.terms_cb);
        tap(shown, R.id.guest_ll);
        shown = start(next(), GuideSixActivity.class);
        ((TextView) shown.findViewById(R.id.user_name)).setText("Alex");
        tap(shown, R.id.age_tv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1995, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tap(shown, R.id.tv_continue);
        start(next(), HomeActivity.class);
        shown = start(next(), HomePageActivity.class);
        assertTrue("home's Hot feed lists the hosts", hosts(shown.getWindow().getDecorView()).contains("Lina"));
        ViewGroup bar = shown.findViewById(R.id.love_bar);
        ViewPager pages = shown.findViewById(R.id.viewpager);
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            tap(bar.getChildAt(i), R.id.click_area);
            assertEquals(i, pages.getCurrentItem());
        }
        assertTrue(texts(shown.getWindow().getDecorView()).contains("Alex"));
        Girl me = ApiProvider.INSTANCE.getApi().getProfile().blockingFirst().getData();
        assertEquals("Alex", me.getNickname());
        assertEquals(Period.between(LocalDate.of(1995, 5, 3), LocalDate.now()).getYears(), me.getAge());
        // The next start goes straight home.
        start(launch, LandingActivity.class);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    private Intent next() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity start(Intent intent, Class<? extends Activity> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    private void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    private void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /** The names of the hosts that the Hot feeds under view list. */
    private static String hosts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof RecommendAdapter) {
            for (Girl girl : ((RecommendAdapter) ((RecyclerView) view).getAdapter()).getData()) out.append(girl.getNickname()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(hosts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
