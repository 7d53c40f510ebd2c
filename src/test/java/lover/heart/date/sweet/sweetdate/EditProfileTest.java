package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.ChannelInfo;
import com.example.config.CommonConfig;
import com.example.config.MmkvPreferences;
import com.example.config.model.Girl;
import com.example.config.model.ConfigData;
import com.example.config.net.api.Api;
import com.example.other.author.AuthorDetailActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import lover.heart.date.sweet.sweetdate.profile.EditProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Editing one's own profile from home's profile tab, against the backend stand-in: Edit opens the user's own page,
 * its edit icon the edit page, which shows the backend's name; a new name and age are saved to the backend and shown
 * on the profile tab. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class EditProfileTest {
    @Test
    public void aNewNameAndAgeSavedOnTheEditPageReachTheBackendAndTheProfileTab() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Api api = ApiProvider.INSTANCE.getApi();
            // A signed-in user named Alex, with the start-up config and account state as the launch stores them.
            api.updateUserInfo("", "Alex", "", "25").blockingFirst();
            ConfigData config = Screens.loadAsLaunched(api);
            CommonConfig.getInstance().setLoggedIn(true);

            ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
            HomePageActivity home = controller.get();
            idle();
            int tab = config.getIndexTabList().indexOf("profile");
            ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
            idle();
            assertNotNull("the profile tab shows the name", find(home.getWindow().getDecorView(), "Alex"));

            // The user's own page knows her by the backend's id, as a sign-in sets it (the stand-in's ids are shorter
            // than the device's, which the profile tab's label shows masked: the device's id is back before it returns).
            String device = ChannelInfo.INSTANCE.getUserId();
            ChannelInfo.INSTANCE.setUserId(api.getProfile().blockingFirst().getData().getUdid());
            home.findViewById(R.id.edit2).performClick();
            controller.pause();
            Intent opened = shadowOf(app).getNextStartedActivity();
            AuthorDetailActivity own = Robolectric.buildActivity(AuthorDetailActivity.class, opened).setup().get();
            idle();
            own.findViewById(com.example.other.R.id.edit_iv).performClick();
            idle();
            opened = shadowOf(app).getNextStartedActivity();
            assertEquals(EditProfileActivity.class.getName(), opened.getComponent().getClassName());
            EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, opened).setup().get();
            idle();
            TextView name = edit.findViewById(R.id.et_nickname);
            assertEquals("Alex", name.getText().toString());
            name.setText("Sam");
            ((TextView) edit.findViewById(R.id.et_age)).setText("30");
            edit.findViewById(R.id.save).performClick();
            idle();

            Girl me = api.getProfile().blockingFirst().getData();
            assertEquals("Sam", me.getNickname());
            assertEquals(30, me.getAge());
            ChannelInfo.INSTANCE.setUserId(device);
            controller.resume();
            idle();
            assertNotNull("the profile tab shows the new name", find(home.getWindow().getDecorView(), "Sam"));
        } finally {
            CommonConfig.getInstance().setLoggedIn(false);
            MmkvPreferences.Companion.getDefault().clearAll(true);
            backend.stop();
        }
    }
}
