package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.TextView;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.MmkvPreferences;
import com.example.config.net.api.Api;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Calls and matches reached from home as a user goes, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CallJobsTest {
    private final BackendServer backend = new BackendServer();
    private Api api;

    @Before
    public void setUp() throws Exception {
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        RuntimeEnvironment.getApplication();
        api = ApiProvider.INSTANCE.getApi();
        Screens.loadAsLaunched(api);
    }

    @After
    public void tearDown() {
        MmkvPreferences.Companion.getDefault().clearAll(true);
        backend.stop();
    }

    @Test
    public void aHostWhoCallsTheUserShowsHerCallCard() throws Exception {
        Robolectric.buildActivity(HomePageActivity.class).setup();
        api.busyCallNotify("h1002").blockingFirst(); // the user asked to hear from Maya; she is free, so she calls
        for (int i = 0; i < 3; i++) Screens.idle(); // the app asks for its messages every pullMsgInterval (10) seconds
        Dialog card = ShadowDialog.getLatestDialog();
        assertNotNull("the incoming call card shows", card);
        assertEquals("Maya", ((TextView) card.findViewById(R.id.name)).getText().toString());
    }
}
