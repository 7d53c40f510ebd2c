package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.Robolectric;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The linked resource table: the ids given in the first commit's R$*.java files, one id space; every layout of the
 * app inflates with the app theme. */
@RunWith(HostRunner.class)
public class ResourcesTest {
    @Test
    public void givenIdsAreKeptInOneIdSpace() {
        assertEquals(2131558439, com.example.config.R.layout.activity_coin_log);
        assertEquals(0x7f0d009d, com.example.other.R.layout.admob_banner);
        assertEquals(com.example.config.R.layout.admob_banner, com.example.other.R.layout.admob_banner);
        assertEquals(com.example.config.R.style.AppTheme2, R.style.AppTheme2);
    }

    @Test
    public void everyLayoutOfTheAppInflatesWithTheAppTheme() {
        // An Activity of the app's theme, as the screens inflate them (<fragment> tags need one).
        AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = LayoutInflater.from(context).inflate(com.example.config.R.layout.activity_coin_log, null);
        assertNotNull(root.findViewById(com.example.config.R.id.coin_container));
        List<String> failed = new ArrayList<>();
        File[] layouts = new File(System.getProperty("user.dir"), "../src/main/res/layout").listFiles();
        for (File file : layouts) {
            String name = file.getName().replace(".xml", "");
            try {
                int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
                LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(layouts.length > 500);
        assertEquals("", String.join("\n", failed));
    }
}
