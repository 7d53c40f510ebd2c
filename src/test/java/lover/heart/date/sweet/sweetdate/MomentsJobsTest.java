package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static lover.heart.date.sweet.sweetdate.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.example.config.ChannelInfo;
import com.example.config.CommonConfig;
import com.example.config.model.ConfigData;
import com.example.config.model.MomentsModelList;
import com.example.config.model.square.SquareSendComment;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.square.SquareSendActivity;
import lover.heart.date.sweet.sweetdate.square.details.SquareDetailsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Moments jobs from home's moments tab, signed in, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class MomentsJobsTest extends AgainstStandIn {
    private View feed;

    @Before
    public void openTheMomentsTab() throws Exception {
        ConfigData config = Screens.loadAsLaunched(api);
        CommonConfig.getInstance().setLoggedIn(true);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle();
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(config.getIndexTabList().indexOf("moments"))
                .findViewById(R.id.click_area).performClick();
        idle();
        feed = home.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        CommonConfig.getInstance().setLoggedIn(false);
    }

    /** A host's moment opened from the feed (its grid cards carry no buttons) shows its text and has a
     * follow button; a tap follows her on the backend, a second tap unfollows her. */
    @Test
    public void aMomentsFollowButtonFollowsTheHost() throws Exception {
        SquareDetailsActivity details = details();
        assertNotNull("her moment's text shows on its page", find(details.getWindow().getDecorView(), "Sunny day at the beach."));
        View follow = details.findViewById(R.id.item_follow_ll);
        assertTrue("the follow button shows", follow.isShown());
        follow.performClick();
        idle();
        assertTrue("she is followed", linasMoment().getUser().getFollowed());
        follow.performClick();
        idle();
        assertFalse("a second tap unfollows her", linasMoment().getUser().getFollowed());
    }

    /** Two comments written on a moment's page, one after the other, are both posted and listed. */
    @Test
    @Config(qualifiers = "h1100dp") // her moment's text above, then both comment rows
    public void twoCommentsInARowAreBothPosted() throws Exception {
        SquareDetailsActivity details = details();
        for (String comment : new String[] {"What a view!", "Where is it?"}) {
            ((TextView) details.findViewById(R.id.details_edit)).setText(comment);
            details.findViewById(R.id.details_send).performClick();
            idle(); // the send button takes one tap in 2 s (a double tap posts once)
            idle();
        }
        assertNotNull(find(details.findViewById(R.id.details_comment_list), "What a view!"));
        assertNotNull(find(details.findViewById(R.id.details_comment_list), "Where is it?"));
        assertEquals(2, api.getComments(linasMoment().getId(), "0", 0, 10).blockingFirst().getItemList().size());
    }

    /** The moments tab's post button opens the composer; a text moment sent there is on the backend. */
    @Test
    public void aMomentPostedFromTheMomentsTabReachesTheBackend() throws Exception {
        feed.findViewById(R.id.square_edit_image).performClick();
        Activity composer = Screens.open(SquareSendActivity.class);
        ((TextView) composer.findViewById(R.id.et_content)).setText("Off to the mountains today!");
        composer.findViewById(R.id.tv_send).performClick();
        idle();
        assertTrue(api.getMomentsList("new", 0, 10).blockingFirst().getItemList().stream()
                .anyMatch(m -> m.getContent().equals("Off to the mountains today!")));
    }

    /** Report: a host's moment's report offers its six reasons; one picked and sent, the moment leaves the feed. */
    @Test
    public void aMomentReportedForAReasonLeavesTheFeed() throws Exception {
        View card = row(feed, "Sunny day at the beach.");
        View report = card.findViewById(R.id.square_report);
        (report.isShown() ? report : card.findViewById(R.id.square_report1)).performClick();
        idle();
        View reasons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String reason : new String[] {"Sexy", "Religion", "Violence", "Fake", "Language", "Content"}) {
            assertNotNull(reason, find(reasons, reason));
        }
        find(reasons, "Violence").performClick();
        reasons.findViewById(R.id.report).performClick();
        idle();
        assertNull("the reported moment leaves the feed", find(feed, "Sunny day at the beach."));
    }

    /** Report: another user's comment on a host's moment, reported from the moment's page, leaves the page's
     * comment list. */
    @Test
    public void aCommentReportedOnAMomentsPageLeavesItsList() throws Exception {
        String device = ChannelInfo.INSTANCE.getUserId();
        SquareSendComment comment = new SquareSendComment();
        comment.setMomentId(linasMoment().getId());
        comment.setContent("Nice one!");
        ChannelInfo.INSTANCE.setUserId("another-device"); // someone else, on his own phone, comments
        api.sendSquareComment(comment).blockingFirst();
        ChannelInfo.INSTANCE.setUserId(device);
        View comments = details().findViewById(R.id.details_comment_list);
        row(comments, "Nice one!").findViewById(R.id.group_report).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        idle();
        assertNull("the reported comment leaves the list", find(comments, "Nice one!"));
    }

    /** Lina's moment's page, opened from its card. */
    private SquareDetailsActivity details() throws InterruptedException {
        row(feed, "Sunny day at the beach.").performClick();
        SquareDetailsActivity details = Robolectric.buildActivity(SquareDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return details;
    }

    private MomentsModelList linasMoment() {
        for (MomentsModelList m : api.getMomentsList("new", 0, 10).blockingFirst().getItemList()) {
            if (m.getContent().equals("Sunny day at the beach.")) return m;
        }
        throw new AssertionError("no moment of Lina's");
    }
}
