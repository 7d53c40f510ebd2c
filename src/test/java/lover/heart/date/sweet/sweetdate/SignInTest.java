package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.coin.ui.add.AddFragment;
import com.example.config.coin.AddActivity;
import com.example.config.net.api.Api;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The daily sign-in, opened from the coin shop's free-task row as the app opens it, against the backend stand-in:
 * the board shows the server's seven days, checking in credits day one's 10 coins on the server, and a second visit
 * the same day shows the board checked with the countdown, so a tap claims nothing more. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class SignInTest {
    @Test
    public void checkingInCreditsTheDaysRewardOncePerDay() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        try {
            RuntimeEnvironment.getApplication();
            Api api = ApiProvider.INSTANCE.getApi();
            Screens.loadAsLaunched(api);
            int coins = api.getRoomStatus().blockingFirst().getCoins();

            Intent open = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class);
            open.putExtra(AddFragment.buyReasonKey, "recharge_floating");
            AddActivity shop = Robolectric.buildActivity(AddActivity.class, open).setup().resume().get();
            View board = openSignIn(shop);
            assertEquals(7, ((RecyclerView) board.findViewById(com.example.config.R.id.rv_dialog)).getAdapter().getItemCount());
            assertNotNull(Screens.find(board, "Checked in 0 days in a row"));
            board.findViewById(com.example.config.R.id.dialog_btn).performClick();
            Screens.idle();
            assertEquals(coins + 10, (int) api.getRoomStatus().blockingFirst().getCoins());

            board = openSignIn(shop);
            assertNotNull(Screens.find(board, "Checked in 1 days in a row"));
            TextView button = board.findViewById(com.example.config.R.id.dialog_btn);
            assertTrue(button.getText().toString(), !"Check in".contentEquals(button.getText()));
            button.performClick();
            Screens.idle();
            assertEquals(coins + 10, (int) api.getRoomStatus().blockingFirst().getCoins());
            assertEquals(1005, api.doSignIn(false).blockingFirst().getCode()); // the server refuses it too
        } finally {
            backend.stop();
        }
    }

    /** Taps the shop's sign-in row and returns the sign-in dialog's view. */
    private static View openSignIn(AddActivity shop) throws InterruptedException {
        Screens.idle();
        View row = Screens.find(shop.getWindow().getDecorView(), "Daily check-in");
        assertNotNull(row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        Screens.idle();
        DialogFragment dialog = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("SignInDialogNew");
        assertNotNull(dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }
}
