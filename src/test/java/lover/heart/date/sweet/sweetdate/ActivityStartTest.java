package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;
import android.webkit.WebView;
import java.util.concurrent.TimeUnit;
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity;
import lover.heart.date.sweet.sweetdate.landing.LandingActivity;
import lover.heart.date.sweet.sweetdate.login.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app starts as Android starts it (App, then the launcher, which routes a first run to the terms page), and an
 * Activity of the tree starts with the manifest's theme and does its job: the Instagram link page opens Instagram. */
@RunWith(HostRunner.class)
public class ActivityStartTest {
    @Test
    public void theLauncherRoutesAFirstRunToTheTermsPage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LandingActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LandingActivity.class, launch).setup();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(GuideStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInstagramLinkPageOpensInstagramWithTheAppTheme() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        TypedValue theme = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, theme, true);
        assertEquals(activity.getColor(R.color.theme_primary), theme.data);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://www.instagram.com/", shadowOf(web).getLastLoadedUrl());
    }
}
