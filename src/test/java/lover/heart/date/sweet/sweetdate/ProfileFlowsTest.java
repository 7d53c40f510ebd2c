package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static lover.heart.date.sweet.sweetdate.Screens.open;
import static lover.heart.date.sweet.sweetdate.Screens.popup;
import static lover.heart.date.sweet.sweetdate.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.example.config.ChannelInfo;
import com.example.config.CommonConfig;
import com.example.config.SystemUtil;
import com.example.config.coin.AddActivity;
import com.example.config.dialog.CollectionResultDialog;
import com.example.other.author.AuthorDetailActivity;
import com.example.other.author.ReportActivity;
import lover.heart.date.sweet.sweetdate.guide.GirlEnterActivity;
import lover.heart.date.sweet.sweetdate.guide.VideoRecordActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The free coins, become-a-host and feedback form, from the app's
 * start against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class ProfileFlowsTest extends AgainstStandIn {
    @After
    public void tearDown() {
        CommonConfig.getInstance().setGender("");
    }

    /** Profile tab -> coins -> Rate us opens the store page; the backend then credits the config's 10 coins,
     * and the collection popup says so. */
    @Test
    public void rateUsCreditsTheConfigsCoinsAtTheBackend() throws Exception {
        int before = api.getRoomStatus().blockingFirst().getCoins();
        Screens.profileTab(api).findViewById(R.id.coins_cl).performClick();
        AddActivity shop = open(AddActivity.class);
        row(shop.findViewById(R.id.free_list), app.getString(R.string.add_adapter_rateus_title)).performClick();
        idle();
        assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
        idle();
        assertEquals(before + 10, (int) api.getRoomStatus().blockingFirst().getCoins());
        CollectionResultDialog shown = Screens.fragment(shop.getSupportFragmentManager(), CollectionResultDialog.class);
        assertNotNull("the collection popup shows", shown);
        assertEquals("10 " + app.getString(R.string.collection_result_layout_tv4),
                ((TextView) shown.requireView().findViewById(R.id.coin_collect)).getText().toString());
    }

    /** Share: coins -> share -> Share with friends shows the config's share message, and Share hands it to
     * the share chooser. */
    @Test
    public void theCoinStoresShareHandsOnTheShareMessage() throws Exception {
        Screens.profileTab(api).findViewById(R.id.coins_cl).performClick();
        AddActivity shop = open(AddActivity.class);
        shop.findViewById(R.id.share_cl).performClick();
        idle();
        ((View) popup(shop, app.getString(R.string.share_with_friends)).getParent()).performClick();
        idle();
        String message = CommonConfig.getInstance().shareMessage();
        assertNotNull("the share message shows", popup(shop, message));
        ((View) popup(shop, app.getString(R.string.share_str)).getParent()).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(message));
    }

    /** Share, then another account signs in on the phone: his share link carries his own id, not the first
     * account's. */
    @Test
    public void aShareAfterAnotherSignInCarriesHisOwnId() throws Exception {
        Screens.profileTab(api).findViewById(R.id.coins_cl).performClick();
        AddActivity shop = open(AddActivity.class);
        String device = ChannelInfo.INSTANCE.getUserId();
        String other = "another-device";
        try {
            for (String user : new String[] {device, other}) {
                ChannelInfo.INSTANCE.setUserId(user); // as a sign-in sets it
                shop.findViewById(R.id.share_cl).performClick();
                idle();
                ((View) popup(shop, app.getString(R.string.share_with_friends)).getParent()).performClick();
                idle();
                ((View) popup(shop, app.getString(R.string.share_str)).getParent()).performClick();
                Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                String text = send.getStringExtra(Intent.EXTRA_TEXT);
                assertTrue(text, text.endsWith("udid=" + user));
                idle();
            }
        } finally {
            ChannelInfo.INSTANCE.setUserId(device);
        }
    }

    /** A woman's profile tab -> Become a host -> Apply -> record a selfie video -> OK: the video is uploaded for
     * review and the end popup shows; its "Download the host app" opens the config's download page. */
    @Test
    public void aRecordedSelfieVideoIsSentAndTheEndPopupShows() throws Exception {
        CommonConfig.getInstance().setGender("female"); // as the first-run profile page stores her choice
        HomePageActivity home = Screens.profileTab(api);
        Screens.profileRow(home, "Become a host").performClick();
        idle();
        popup(home, "Apply").performClick();
        GirlEnterActivity enter = open(GirlEnterActivity.class);
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.getPermissions());
        enter.findViewById(R.id.continue_enter1_tv).performClick();
        VideoRecordActivity record = open(VideoRecordActivity.class);
        record.findViewById(R.id.control_iv).performClick();
        idle();
        record.findViewById(R.id.control_iv).performClick();
        idle();
        // What a device's decoder reads from the camera's take: its first frame and 7 s.
        ShadowMediaMetadataRetriever.addFrame(record.getFilePath(), 1, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(record.getFilePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        record.findViewById(R.id.ok_iv).performClick();
        shadowOf(enter).receiveResult(shadowOf(enter).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(record).getResultIntent());
        String end = app.getString(R.string.girl_enter_end_go);
        for (int i = 0; i < 10 && popup(enter, end) == null; i++) idle();
        assertNotNull("the end popup shows", popup(enter, end));
        shadowOf(app).clearNextStartedActivities();
        popup(enter, end).performClick(); // download the host app
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(api.getConfig().blockingFirst().getManagerDownloadUrl(), download.getDataString());
    }

    /** Home -> moments -> Lina's page -> report opens the feedback form; a feedback sent is thanked for. */
    @Test
    public void herPagesReportOpensTheFeedbackFormWhichSends() throws Exception {
        int moments = Screens.loadAsLaunched(api).getIndexTabList().indexOf("moments");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle();
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(moments).findViewById(R.id.click_area).performClick();
        idle();
        shadowOf(app).clearNextStartedActivities();
        row(home.getWindow().getDecorView(), "Sunny day at the beach.").findViewById(R.id.item_area).performClick();
        open(AuthorDetailActivity.class).findViewById(com.example.other.R.id.report).performClick();
        ReportActivity form = open(ReportActivity.class);
        ((EditText) form.findViewById(com.example.other.R.id.edit1)).setText("The video froze twice today");
        ((EditText) form.findViewById(com.example.other.R.id.edit2)).setText("+1 555 0100");
        form.findViewById(com.example.other.R.id.send).performClick();
        idle();
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
        assertTrue("the form closes", form.isFinishing());
    }
}
