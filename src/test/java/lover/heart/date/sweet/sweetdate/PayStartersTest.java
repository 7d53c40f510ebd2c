package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.example.config.coin.PayWebActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Quick-buy popups of the coin and pay jobs as the app starts them, against the backend stand-in. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class PayStartersTest extends AgainstStandIn {

    /** Home's match tab offers the low-price VIP on its VIP button: the countdown popup shows it for its
     * price, and its buy button opens the order's checkout page. */
    @Test
    public void theMatchTabsVipButtonOffersTheLowPriceVip() throws Exception {
        int tab = Screens.loadAsLaunched(api).getIndexTabList().indexOf("match");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Screens.idle();
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
        Screens.idle();
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.recharge_vip).performClick();
        Screens.idle();
        View price = Screens.popup(home, "$2.99"); // VIP 7 days, the stand-in's low-price VIP
        assertNotNull("the countdown popup offers the low-price VIP", price);
        price.getRootView().findViewById(com.example.config.R.id.buy_tv).performClick();
        Screens.idle();
        Intent checkout = shadowOf(app).getNextStartedActivity(); // closing the popup also opens the VIP page
        while (checkout != null && !PayWebActivity.class.getName().equals(checkout.getComponent().getClassName())) {
            checkout = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the checkout page opens", checkout);
        assertTrue(checkout.getStringExtra("URL").startsWith(backend.baseUrl() + "pay?key="));
    }
}
