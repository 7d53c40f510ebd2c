package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static lover.heart.date.sweet.sweetdate.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;
import app.constants.PrefKeys;
import com.example.config.MmkvPreferences;
import com.example.config.config.AlarmJobSchedule;
import com.example.config.config.AlarmService;
import lover.heart.date.sweet.sweetdate.guide.GuideFirstActivity;
import lover.heart.date.sweet.sweetdate.guide.GuideFiveActivity;
import lover.heart.date.sweet.sweetdate.guide.GuideThirdActivity;
import lover.heart.date.sweet.sweetdate.hack.AlarmReceiver;
import lover.heart.date.sweet.sweetdate.login.EmailLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Account and app jobs against the backend stand-in: the e-mail sign-up, the interest questionnaire and the
 * keep-alive job. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountJobsTest extends AgainstStandIn {
    /** A bad address and a wrong code are refused; the mailed code signs the new account up and in. */
    @Test
    public void anEmailSignUpWithTheMailedCodeLogsIn() throws Exception {
        Activity email = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        idle();
        tap(email, R.id.email_sign_up);
        type(email, R.id.account_email_up, "alex@");
        tap(email, R.id.send_code);
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        type(email, R.id.account_email_up, "alex@example.com");
        type(email, R.id.password_email_up, "secret1");
        tap(email, R.id.send_code);
        type(email, R.id.et_code, "000000");
        tap(email, R.id.next);
        assertEquals("The code is wrong or has expired", ShadowToast.getTextOfLatestToast());
        String mailed = (String) api.getRequestCode("alex@example.com", "signup").blockingFirst().getData(); // read from the mail
        type(email, R.id.et_code, mailed);
        tap(email, R.id.next);
        assertEquals("Login success", ShadowToast.getTextOfLatestToast());
        assertTrue(email.isFinishing());
        assertEquals("the backend holds the account", 0, api.setLogin("alex@example.com", "secret1").blockingFirst().getCode());
    }

    /** Age, body and name/gender pages lead home and the answers are stored. */
    @Test
    public void theQuestionnaireStoresTheAnswersAndGoesHome() throws Exception {
        Activity page = Robolectric.buildActivity(GuideFirstActivity.class).setup().get();
        tap(page, R.id.checkImageView2); // 30+
        tap(page, R.id.tv_continue);
        page = open(GuideThirdActivity.class);
        tap(page, R.id.tv_continue);
        page = open(GuideFiveActivity.class);
        type(page, R.id.user_name, "Alex");
        tap(page, R.id.btn_female);
        tap(page, R.id.tv_continue);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MmkvPreferences prefs = MmkvPreferences.Companion.getDefault();
        assertEquals("Age：30+", prefs.getString(PrefKeys.AdKeysHolder.INSTANCE.getAgeKey(), ""));
        assertEquals("Alex", prefs.getString(PrefKeys.INSTANCE.getNicknameKey(), ""));
        assertEquals("Female", prefs.getString(PrefKeys.INSTANCE.getGenderKey(), ""));
    }

    /** The alarm's broadcast starts the service, which schedules the keep-alive job; run, the job
     * schedules itself again. */
    @Test
    public void theAlarmStartsTheServiceAndTheJobReschedulesItself() throws Exception {
        shadowOf(app).clearStartedServices(); // the SDKs' own
        app.sendBroadcast(new Intent(app.getPackageName()).setClassName(app, AlarmReceiver.class.getName()));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(AlarmJobSchedule.class.getName(), jobs.getPendingJob(123).getService().getClassName());
        jobs.cancelAll();
        JobParameters params = JobParameters.CREATOR.createFromParcel(Parcel.obtain());
        assertTrue(Robolectric.buildService(AlarmJobSchedule.class).create().get().onStartJob(params));
        assertEquals("scheduled again", AlarmJobSchedule.class.getName(), jobs.getPendingJob(123).getService().getClassName());
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
