package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.other.author.ReportActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The feedback form, opened by its intent, against the backend stand-in: a feedback of ten characters or more with the
 * default contact way is sent, thanked for, and the form closes. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedbackTest {
    @Test
    public void aFeedbackTypedAndSentIsThankedForAndTheFormCloses() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        try {
            ReportActivity form = Robolectric.buildActivity(ReportActivity.class).setup().get();
            idle();
            ((EditText) form.findViewById(com.example.other.R.id.edit1)).setText("The video froze twice today");
            ((EditText) form.findViewById(com.example.other.R.id.edit2)).setText("+1 555 0100");
            form.findViewById(com.example.other.R.id.send).performClick();
            idle();
            assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
            assertTrue("the form closes", form.isFinishing());
        } finally {
            backend.stop();
        }
    }
}
