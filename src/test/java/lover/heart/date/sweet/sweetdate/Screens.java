package lover.heart.date.sweet.sweetdate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.example.config.CommonConfig;
import com.example.config.model.ConfigData;
import com.example.config.net.api.Api;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;

/** What the job tests do with a screen: store what the launch loads, let it load (the backend answers on other
 * threads), and find a shown text. */
final class Screens {
    private Screens() {
    }

    /** Stores the start-up config (with home's tab list) and the account's state as LandingActivity does; gives the config. */
    static ConfigData loadAsLaunched(Api api) {
        ConfigData config = api.getConfig().blockingFirst();
        CommonConfig.getInstance().setConfigData(config);
        CommonConfig.getInstance().setIndexTabList(config.getIndexTabList());
        CommonConfig.getInstance().setRoomStatusData(api.getRoomStatus().blockingFirst());
        return config;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
    }

    /** The shown TextView under view whose text is text, or null. */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
