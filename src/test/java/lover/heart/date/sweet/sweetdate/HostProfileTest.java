package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.navigation.AppNavigator;
import com.example.config.dialog.gift.GiftPanDialog2;
import com.example.config.model.Girl;
import com.example.config.model.MomentsUser;
import com.example.other.author.AuthorDetailActivity;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.other.chat.ilke.IlkeFragment;
import lover.heart.date.sweet.sweetdate.message.FollowGirlTabActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;

/** A host's profile, opened as AppNavigator opens it, against the backend stand-in: it shows her name, price and video
 * from the backend; Follow reaches the backend, and the profile and the follows screen show her followed; Message
 * opens her chat. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostProfileTest extends AgainstStandIn {
    @Test
    public void theProfileShowsTheHostAndFollowingHerShowsInTheFollowList() throws Exception {
        Girl lina = null;
        for (Girl g : api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList()) {
            if ("h1001".equals(g.getUdid())) lina = g;
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.INSTANCE.openAuthorDetail(home, new MomentsUser(lina.getUdid(), "", "chatGirl", "female",
                lina.getAvatarList().get(0).getUrl(), lina.getNickname(), String.valueOf(lina.getAge()), "US", false, "", null, null, null));
        Intent open = shadowOf(app).getNextStartedActivity();
        AuthorDetailActivity profile = Robolectric.buildActivity(AuthorDetailActivity.class, open).setup().get();
        idle();
        View page = profile.getWindow().getDecorView();
        assertNotNull("her name from the backend", find(page, "Lina"));
        assertEquals("her price a minute", "60[GIFT]/min",
                ((TextView) page.findViewById(com.example.other.R.id.discount_tv)).getText().toString());
        assertEquals("her one video", 1, ((RecyclerView) page.findViewById(com.example.other.R.id.list)).getAdapter().getItemCount());

        page.findViewById(com.example.other.R.id.to_follow_default).performClick();
        idle();
        assertEquals("the backend keeps the follow", "h1001",
                api.loadGirlList("follow", 0, 20, "All", "").blockingFirst().getItemList().get(0).getUdid());
        assertEquals("the Follow button gives way", View.GONE, page.findViewById(com.example.other.R.id.to_follow_default).getVisibility());

        AppNavigator.INSTANCE.openFollowGirlTab(profile);
        FragmentActivity follows = Robolectric.buildActivity(FollowGirlTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        View following = null; // its Following tab
        for (Fragment f : follows.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof IlkeFragment) following = f.getView();
        }
        assertNotNull("the follows screen lists her", find(following, "Lina"));

        page.findViewById(com.example.other.R.id.message).performClick();
        idle();
        assertEquals("Message opens her chat", ChatDetailActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** On her page, once followed, Guard offers the server's Guard product; her gift panel opens again
     * after it was closed, and a gift over his coins offers coins to send it. */
    @Test
    public void herPageOffersGuardAndReopensTheGiftPanel() throws Exception {
        Screens.loadAsLaunched(api);
        api.followAuthor("h1001").blockingFirst();
        AuthorDetailActivity profile = linasPage();
        View page = profile.getWindow().getDecorView();
        page.findViewById(com.example.other.R.id.guard_image).performClick();
        idle();
        assertNotNull("Guard offers her guard", find(shadowOf(app).getLatestPopupWindow().getContentView(), "Guard her $9.99"));
        shadowOf(app).getLatestPopupWindow().dismiss();

        RecyclerView gifts = page.findViewById(com.example.other.R.id.gift_list);
        for (int open = 0; open < 2; open++) {
            gifts.getChildAt(0).performClick();
            idle();
            Fragment panel = profile.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2 NewAuthorFragment");
            assertNotNull("the gift panel shows, time " + (open + 1), panel);
            ((androidx.fragment.app.DialogFragment) panel).dismiss();
            idle();
        }
        gifts.getChildAt(0).performClick();
        idle();
        GiftPanDialog2 panel = (GiftPanDialog2) profile.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2 NewAuthorFragment");
        panel.getGiftClickListener().onGiftSelected(Screens.gift("Ring")); // the panel's pick, as its Coins tab hands it on
        idle();
        assertNotNull("the 200-coin Ring, over his 100 coins, offers coins to send it",
                find(shadowOf(app).getLatestPopupWindow().getContentView(), "Send a gift"));
    }

    /** coinsPerWhatsApp: her page offers her WhatsApp for the config's price, the one the backend charges. */
    @Test
    public void herPagesWhatsAppOfferNamesTheConfiguredPrice() throws Exception {
        Screens.loadAsLaunched(api);
        AuthorDetailActivity profile = linasPage();
        profile.findViewById(com.example.other.R.id.whats_app_iv).performClick();
        idle();
        assertNotNull("the offer names the price", find(shadowOf(app).getLatestPopupWindow().getContentView(), "Unlock for 100 coins"));
    }

    /** Lina's page, opened as AppNavigator opens it. */
    private AuthorDetailActivity linasPage() throws InterruptedException {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.INSTANCE.openAuthorDetail(home, new MomentsUser("h1001", "", "chatGirl", "female", "", "Lina", "23", "US",
                false, "", null, null, null));
        AuthorDetailActivity profile = Robolectric.buildActivity(AuthorDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return profile;
    }
}
