package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static lover.heart.date.sweet.sweetdate.Screens.open;
import static lover.heart.date.sweet.sweetdate.Screens.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.example.config.model.Girl;
import com.example.other.aiphoto.AIPhotoActivity;
import com.example.other.aiphoto.AIPhotoApplicableGirlsDialog;
import com.example.other.aiphoto.AIPhotoPreviewActivity;
import com.hwangjr.rxbus.RxBus;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.CheckBox;
import android.widget.TextView;
import com.example.config.ChannelInfo;
import com.example.config.CommonConfig;
import com.example.config.model.PrivacyItem;
import com.example.other.LikeActivity;
import com.example.other.PrivacySetting.PrivacySettingActivity;
import com.example.other.author.AuthorDetailActivity;
import lover.heart.date.sweet.sweetdate.deleteaccount.DeleteAccountActivity;
import lover.heart.date.sweet.sweetdate.guide.GirlEnterActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.profile.BlockedListActivity;
import lover.heart.date.sweet.sweetdate.profile.EditProfileActivity;
import lover.heart.date.sweet.sweetdate.profile.SetupActivity;
import lover.heart.date.sweet.sweetdate.profile.ui.camouflage.CamouflageActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The profile and settings jobs, from home's profile tab against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class ProfileJobsTest extends AgainstStandIn {
    @After
    public void tearDown() {
        CommonConfig.getInstance().setVip(0);
        CommonConfig.getInstance().setGender("");
    }

    /** The settings page's rows read what they are: "Blocked users" opens the blocked list. */
    @Test
    public void theSettingsRowsReadWhatTheyAreAndOpenTheirPages() throws Exception {
        settingsRow("Blocked users").performClick();
        open(BlockedListActivity.class);
    }

    /** Settings -> delete account: the code typed and Delete leave a deletion pending at the backend. */
    @Test
    public void theDeletePageLeavesADeletionPending() throws Exception {
        settingsRow("Delete account").performClick();
        View page = open(DeleteAccountActivity.class).getWindow().getDecorView();
        Screens.typeCompose(page, api.getAccountDelete().blockingFirst().getData().getSecretCode());
        Screens.tapCompose(page, "Delete my account", -1);
        assertTrue(api.getAccountDelete().blockingFirst().getData().getDeleteProcess());
    }

    /** With VIP, the profile tab's privacy row opens the privacy settings; blocking strangers stays on, at the
     * backend and on the page after it reloads; being invisible, on till the VIP ends, counts down its hours. */
    @Test
    public void aPrivacySwitchTurnedOnStaysOn() throws Exception {
        Screens.payVip(api, backend);
        api.setPrivacyConfig("invisible_everyone", true).blockingFirst();
        HomePageActivity home = Screens.profileTab(api);
        Screens.profileRow(home, "Privacy settings").performClick();
        Activity privacy = open(PrivacySettingActivity.class);
        CheckBox strangers = privacy.findViewById(com.example.other.R.id.strangers_switch);
        strangers.setPressed(true);
        strangers.performClick();
        idle();
        assertTrue("still on after the page reloaded", strangers.isChecked());
        String left = ((TextView) privacy.findViewById(com.example.other.R.id.invisible_everyone_time)).getText().toString();
        assertTrue("the VIP's 30 days count as whole hours: " + left, Integer.parseInt(left.split(":")[0]) >= 24 * 29);
        for (PrivacyItem item : api.getPrivacyList().blockingFirst().getItemList()) {
            if (item.getType().equals("stranger")) assertEquals("on", item.getStatus());
        }
    }

    /** The edit page opens with the age the backend holds, so a new name is saved without retyping the age. */
    @Test
    public void theEditPageKeepsTheBackendsAgeWhenOnlyTheNameChanges() throws Exception {
        api.updateUserInfo("", "Alex", "", "25").blockingFirst();
        HomePageActivity home = Screens.profileTab(api);
        String device = ChannelInfo.INSTANCE.getUserId();
        ChannelInfo.INSTANCE.setUserId(api.getProfile().blockingFirst().getData().getUdid()); // as a sign-in sets it
        try {
            home.findViewById(R.id.edit2).performClick();
            open(AuthorDetailActivity.class).findViewById(com.example.other.R.id.edit_iv).performClick();
            Activity edit = open(EditProfileActivity.class);
            assertEquals("25", ((TextView) edit.findViewById(R.id.et_age)).getText().toString());
            ((TextView) edit.findViewById(R.id.et_nickname)).setText("Sam");
            edit.findViewById(R.id.save).performClick();
            idle();
            assertEquals("Sam", api.getProfile().blockingFirst().getData().getNickname());
        } finally {
            ChannelInfo.INSTANCE.setUserId(device);
        }
    }

    /** Become a host: a woman's profile tab offers it; its start popup says what it is and Apply opens the
     * application page. */
    @Test
    public void becomeAHostShowsTheStartPopupAndApplyOpensTheApplication() throws Exception {
        CommonConfig.getInstance().setGender("female"); // as the first-run profile page stores her choice
        HomePageActivity home = Screens.profileTab(api);
        Screens.profileRow(home, "Become a host").performClick();
        idle();
        popup(home, "Apply").performClick();
        open(GirlEnterActivity.class);
    }

    /** Who likes me: the profile tab's "Who likes me" row opens the like-me page. */
    @Test
    public void whoLikesMeOpensTheLikeMePage() throws Exception {
        Screens.profileRow(Screens.profileTab(api), "Who likes me").performClick();
        open(LikeActivity.class);
    }

    /** The profile tab's country row asks for a country; the one picked there is its text. */
    @Test
    public void theCountryRowShowsThePickedCountry() throws Exception {
        HomePageActivity home = Screens.profileTab(api);
        assertNotNull(find(Screens.profileRow(home, "Country"), "Set preferences countries"));
        Screens.profileRow(home, "Country").performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).setValue(3); // USA
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(find(Screens.profileRow(home, "Country"), "USA"));
    }

    /** Settings -> change app icon: the choices read what they are; "Game" and OK make the game icon's alias
     * the app's launcher entry. */
    @Test
    public void theChosenIconBecomesTheLauncherEntry() throws Exception {
        settingsRow("Change app icon").performClick();
        Activity page = open(CamouflageActivity.class);
        Screens.row(page.getWindow().getDecorView(), "Game").performClick();
        idle();
        page.findViewById(R.id.change_btn).performClick();
        idle();
        popup(page, "OK").performClick();
        idle();
        assertTrue(page.isFinishing());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(page.getPackageName());
        assertEquals(page.getPackageName() + ".game_app",
                page.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
    }

    /** The personal info sheet (shown when the shop's purchase popup closes) saves a picked picture and a new
     * name: the backend's profile has both. */
    @Test
    public void thePersonalInfoSheetSavesThePictureAndTheName() throws Exception {
        HomePageActivity home = Screens.profileTab(api);
        RxBus.get().post("TO_PERSONAL_INFO", ""); // what the shop posts as its purchase popup closes
        idle();
        View sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PersonalInfoBottom")).requireView();
        sheet.findViewById(R.id.avatar_layout).performClick();
        Screens.pickImage(home);
        ((TextView) sheet.findViewById(R.id.et_nickname)).setText("Sam");
        sheet.findViewById(R.id.save).performClick();
        idle();
        Girl me = api.getProfile().blockingFirst().getData();
        assertEquals("Sam", me.getNickname());
        assertTrue(me.getAvatar(), me.getAvatar().startsWith("http"));
    }

    /** With 100 coins spent on Lina (love level 1), profile tab -> AI group photo -> Create now: a picked
     * picture, Lina chosen among the girls, and the photo is made; a tap on it opens its preview. */
    @Test
    public void anAIPhotoWithLinaIsMadeAndATapPreviewsIt() throws Exception {
        api.sendMsg("{\"id\":2,\"giftNum\":1}", "gift", "h1001", null, null, null, false, "chat").blockingFirst();
        api.sendMsg("{\"id\":2,\"giftNum\":1}", "gift", "h1001", null, null, null, false, "chat").blockingFirst();
        HomePageActivity home = Screens.profileTab(api);
        Screens.profileRow(home, "AI group photo").performClick();
        AIPhotoActivity page = open(AIPhotoActivity.class);
        find(page.getWindow().getDecorView(), "Create now").performClick();
        idle();
        Screens.pickImage(page);
        idle();
        DialogFragment girls = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof AIPhotoApplicableGirlsDialog) girls = (DialogFragment) f;
        View sheet = girls.requireView();
        Screens.row(sheet, "Lina").findViewById(R.id.check_box).performClick();
        idle();
        sheet.findViewById(R.id.next_btn).performClick();
        for (int i = 0; i < 6 && find(page.getWindow().getDecorView(), page.getString(R.string.save_to_device)) == null; i++) idle();
        page.findViewById(R.id.iv_space).performClick();
        open(AIPhotoPreviewActivity.class);
    }

    /** The settings page's row that shows text, opened from home's profile tab. */
    private View settingsRow(String text) throws Exception {
        Screens.profileTab(api).findViewById(R.id.setup).performClick();
        return (View) find(open(SetupActivity.class).getWindow().getDecorView(), text).getParent();
    }
}
