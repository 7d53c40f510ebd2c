package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The linked resource table: the ids given in the first commit's R$*.java files, one id space, the app theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void givenIdsAreKeptInOneIdSpace() {
        assertEquals(2131558439, com.example.config.R.layout.activity_coin_log);
        assertEquals(0x7f0d009d, com.example.other.R.layout.admob_banner);
        assertEquals(com.example.config.R.layout.admob_banner, com.example.other.R.layout.admob_banner);
        assertEquals(com.example.config.R.style.AppTheme2, R.style.AppTheme2);
    }

    @Test
    public void layoutInflatesWithTheAppTheme() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(com.example.config.R.layout.activity_coin_log, null);
        assertNotNull(root.findViewById(com.example.config.R.id.coin_container));
    }
}
