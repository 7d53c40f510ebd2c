package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.example.coin.ui.add.AddFragment;
import com.example.coin.ui.add.AddVipActivity;
import com.example.config.CommonConfig;
import com.example.config.coin.AddActivity;
import com.example.config.coin.PayWebActivity;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The coin shop, opened as home's coin button opens it, and its VIP page, against the backend stand-in: the server's
 * packs and plans show with their prices, and a tap starts Google Play billing, which has no store here, so the
 * purchase ends in the app's "payment not completed" popup and nothing is credited. PayPal's web checkout ends unpaid
 * too, until the test's own call marks its order paid. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class ShopTest extends AgainstStandIn {
    public ShopTest() {
        super(true);
    }

    @Test
    public void theShopShowsTheServersProductsAndABuyWithoutAStoreEndsUnpaid() throws Exception {
        Screens.loadAsLaunched(api);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class); // home's coin button, message tab
        open.putExtra(AddFragment.buyReasonKey, "recharge_floating");
        AddActivity shop = Robolectric.buildActivity(AddActivity.class, open).setup().get();
        View pack = waitFor(() -> findText(shop.getWindow().getDecorView(), "$4.99")); // 600 coins
        assertNotNull(findText(shop.getWindow().getDecorView(), "$0.99"));
        assertNotNull(findText(shop.getWindow().getDecorView(), "$9.99"));
        while (!(pack.getParent() instanceof RecyclerView)) pack = (View) pack.getParent();
        pack.performClick();
        waitFor(() -> popupText(shop, "Google Play")).performClick(); // the pay types: the store's billing
        waitFor(() -> popupText(shop, "Payment not completed"));

        shop.findViewById(R.id.vip_ll).performClick();
        Intent vipOpened = shadowOf(shop).getNextStartedActivity();
        assertEquals(AddVipActivity.class.getName(), vipOpened.getComponent().getClassName());
        AddVipActivity vip = Robolectric.buildActivity(AddVipActivity.class, vipOpened).setup().get();
        View weekly = waitFor(() -> findText(vip.getWindow().getDecorView(), "VIP weekly   $6.99"));
        assertNotNull(findText(vip.getWindow().getDecorView(), "VIP 30 days   $19.99"));
        weekly.performClick();
        waitFor(() -> popupText(vip, "Payment not completed"));

        assertEquals(100, CommonConfig.getInstance().getCoins());
        assertFalse(CommonConfig.AccountManager.getInstance().isVip());
        assertEquals(1, api.getCoinLogs(0, 50).blockingFirst().getItemList().size()); // only the new account's coins
    }

    /** A pack bought with PayPal from the coin shop (home's profile tab -> coins) opens the backend's checkout,
     * which ends unpaid (no payment service here): no success popup, the backend's coins unchanged. Once the test's own
     * call marks that order paid, the checkout ends at the app's result page with status 1: the success popup, and the
     * new balance as the next launch shows it. */
    @Test
    public void aPayPalPurchaseEndsUnpaidUntilItsOrderIsMarkedPaid() throws Exception {
        Screens.profileTab(api).findViewById(R.id.coins_cl).performClick();
        AddActivity shop = Screens.open(AddActivity.class);
        Screens.row(shop.getWindow().getDecorView(), "$4.99").performClick(); // 600 coins and 60 extra
        Screens.idle();
        Screens.popup(shop, "PayPal").performClick();
        PayWebActivity page = Screens.open(PayWebActivity.class);
        WebView web = page.findViewById(R.id.web_view);
        String checkout = shadowOf(web).getLastLoadedUrl();
        Screens.browse(web, checkout);
        assertNull(Screens.popup(page, SUCCESS));
        assertEquals(100, (int) api.getRoomStatus().blockingFirst().getCoins());

        backend.markPaid(Uri.parse(checkout).getQueryParameter("key"));
        Screens.browse(web, checkout);
        assertNotNull(Screens.popup(page, SUCCESS));
        assertNotNull(Screens.find(Screens.profileTab(api).getWindow().getDecorView(), "760"));
    }

    private static final String SUCCESS = "Congratulations for your purchase success!";

    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 100 && found.get() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(found.get());
        return found.get();
    }

    /** The text in a popup window over [activity]. */
    private static View popupText(Activity activity, String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            View found = root == activity.getWindow().getDecorView() ? null : findText(root, text);
            if (found != null) return found;
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
