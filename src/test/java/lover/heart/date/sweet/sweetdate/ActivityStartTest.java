package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.TypedValue;
import android.webkit.WebView;
import com.example.config.AppContextHolder;
import lover.heart.date.sweet.sweetdate.login.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An Activity of the tree starts with the manifest's theme and does its job: the Instagram link page opens Instagram. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStartTest {
    @Test
    public void theInstagramLinkPageOpensInstagramWithTheAppTheme() {
        // What App.attachBaseContext does first, while App itself is not yet joined to the build.
        AppContextHolder.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        TypedValue theme = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, theme, true);
        assertEquals(activity.getColor(R.color.theme_primary), theme.data);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://www.instagram.com/", shadowOf(web).getLastLoadedUrl());
    }
}
