package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.HintPopupJobsTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.constants.CardTypes;
import app.constants.PageNames;
import com.example.config.CommonConfig;
import com.example.config.coin.PayActivity;
import com.example.config.model.Girl;
import com.example.config.SystemUtil;
import app.navigation.AppNavigator;
import com.example.config.dialog.gift.GiftPanDialog2;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.example.coin.ui.add.AddFragment;
import com.example.coin.ui.add.AddVipActivity;
import com.example.config.coin.AddActivity;
import com.example.config.coin.PayWebActivity;
import com.example.other.outfit.OutfitStoreActivity;
import com.example.config.giftwall.GiftWallActivity;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import com.example.other.chat.detail.ChatDetailActivity;
import com.example.other.play.PlayVideoNewActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/** Coin, pay and gift jobs as the app opens them, against the backend stand-in (no store: Google Play ends unpaid). */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1000dp")
public class ShopJobsTest extends AgainstStandIn {
    public ShopJobsTest() {
        super(true);
    }

    /** A call's coin button opens the pay page by its route, for the first coin pack, with the account's pay
     * methods; Pay with Google Play ends unpaid, and Pay with the wallet opens the wallet's pay page. */
    @Test
    public void aCallsCoinButtonOpensThePayPage() throws Exception {
        Screens.loadAsLaunched(api);
        Girl lina = null;
        for (Girl g : api.loadGirlList("home", 0, 20, "All", "").blockingFirst().getItemList()) {
            if ("h1001".equals(g.getUdid())) lina = g;
        }
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        AppNavigator.INSTANCE.openVideoPlayer(Robolectric.buildActivity(Activity.class).setup().get(), lina, "home", -1, false);
        PlayVideoNewActivity call = Robolectric.buildActivity(PlayVideoNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(10);
        call.findViewById(com.example.other.R.id.ll_connected_coins).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), opened.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, opened).setup().get();
        idle(3);
        assertEquals("$0.99", ((android.widget.TextView) pay.findViewById(com.example.config.R.id.price_value)).getText().toString());
        pay.findViewById(com.example.config.R.id.pay_btn).performClick();
        idle(3);
        assertNotNull(popup(pay, "You have cancelled the payment or network error occurred, payment is not completed. Please check!"));
        assertNotNull("the failure popup is titled as a failed payment", popup(pay, "Payment failed"));
        assertEquals(100, CommonConfig.getInstance().getCoins());
        RecyclerView methods = pay.findViewById(com.example.config.R.id.pay_list);
        assertNotNull(Screens.find(methods, "Google Pay"));
        assertNotNull(Screens.find(methods, "PayPal"));
        Screens.row(methods, "Wallet").performClick();
        Screens.idle();
        pay.findViewById(com.example.config.R.id.pay_btn).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("URL").startsWith(backend.baseUrl() + "wallet?"));
    }

    /** In the coin shop a pack can be paid on the web (PayPal or the wallet): PayPal creates an order and opens
     * its checkout page. */
    @Test
    public void aCoinPackPaidWithPayPalOpensItsCheckoutPage() throws Exception {
        Screens.loadAsLaunched(api);
        Intent open = new Intent(app, AddActivity.class).putExtra(AddFragment.buyReasonKey, "recharge_floating"); // home's coin button
        AddActivity shop = Robolectric.buildActivity(AddActivity.class, open).setup().get();
        idle(3);
        View pack = Screens.find(shop.getWindow().getDecorView(), "$4.99");
        while (!(pack.getParent() instanceof RecyclerView)) pack = (View) pack.getParent();
        pack.performClick();
        idle(1);
        assertNotNull(popup(shop, "Wallet"));
        popup(shop, "PayPal").performClick();
        idle(2);
        assertTheCheckoutOpens();
    }

    /** The VIP page, opened from the coin shop, shows the config's privileges of its level. */
    @Test
    public void theVipPageShowsItsPrivileges() throws Exception {
        Screens.loadAsLaunched(api);
        Intent open = new Intent(app, AddActivity.class).putExtra(AddFragment.buyReasonKey, "recharge_floating"); // home's coin button
        AddActivity shop = Robolectric.buildActivity(AddActivity.class, open).setup().get();
        idle(2);
        shop.findViewById(R.id.vip_ll).performClick();
        AddVipActivity vip = Robolectric.buildActivity(AddVipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(2);
        RecyclerView privileges = vip.findViewById(com.example.config.R.id.privilege_list);
        assertEquals(6, privileges.getAdapter().getItemCount());
    }

    /** With coins paid on the pay page, the outfit store (home's profile tab -> coins -> outfits) sells the
     * golden frame for its cheapest days a day, and it is the account's: "My outfits" offers to use it, and it is worn;
     * so is a Sports car bought there, once the ride tab's switch that turns all rides' use off is off again (the frame
     * tab has no switch). */
    @Test
    public void theOutfitStoreSellsAFrameForCoins() throws Exception {
        payOnThePayPage("103"); // 1300 coins and 200 extra
        payOnThePayPage("103"); // and as many for the car
        home("profile").findViewById(R.id.coins_cl).performClick();
        AddActivity shop = Screens.open(AddActivity.class);
        shop.findViewById(R.id.iv_outfit_ll).performClick();
        OutfitStoreActivity store = Screens.open(OutfitStoreActivity.class);
        View frame = Screens.row(store.getWindow().getDecorView(), "Golden frame");
        assertEquals("Minimum 33", ((TextView) frame.findViewById(R.id.min_coins)).getText().toString());
        frame.findViewById(R.id.buy_btn).performClick();
        idle(2);
        popup(store, "Buy").performClick();
        idle(2);
        assertEquals("Buy successfully", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Screens.row(store.getWindow().getDecorView(), "Sports car").findViewById(R.id.buy_btn).performClick();
        idle(2);
        popup(store, "Buy").performClick();
        idle(2);
        store.findViewById(R.id.my_outfit).performClick();
        com.example.other.outfit.MyOutfitActivity mine = Screens.open(com.example.other.outfit.MyOutfitActivity.class);
        TextView use = Screens.row(mine.getWindow().getDecorView(), "Golden frame").findViewById(R.id.buy_btn);
        assertEquals("Use", use.getText().toString());
        use.performClick();
        idle(2);
        assertEquals("Successful use", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNotNull(Screens.find(Screens.row(mine.getWindow().getDecorView(), "Golden frame"), "Using"));
        View frameTab = (View) Screens.row(mine.getWindow().getDecorView(), "Golden frame").getParent().getParent();
        assertFalse(frameTab.findViewById(R.id.switch_iv).isShown()); // the frame tab has no ride switch
        Screens.find(mine.getWindow().getDecorView(), "ride").performClick();
        idle(2);
        View car = Screens.row(mine.getWindow().getDecorView(), "Sports car");
        View rideSwitch = ((View) car.getParent().getParent()).findViewById(R.id.switch_ll);
        assertTrue(rideSwitch.isShown() && rideSwitch.getHeight() > 0 && rideSwitch.findViewById(R.id.switch_iv).isShown());
        rideSwitch.performClick(); // all rides' use off: Use does nothing
        idle(2);
        car.findViewById(R.id.buy_btn).performClick();
        idle(2);
        assertNotNull(Screens.find(car, "Use"));
        Thread.sleep(1100); // the switch and the button ignore a second tap within a second
        rideSwitch.performClick();
        Screens.idle(); // the switch's reply comes on another thread
        car.findViewById(R.id.buy_btn).performClick();
        idle(2);
        assertNotNull(Screens.find(Screens.row(mine.getWindow().getDecorView(), "Sports car"), "Using"));
    }

    /** A gift sent to Lina shows on the gift wall that the inbox's entrance opens; a tap on her opens her page. */
    @Test
    public void theInboxsGiftWallShowsASentGift() throws Exception {
        api.sendMsg("{\"id\":1,\"giftNum\":1}", "gift", "h1001", null, null, null, false, "chat").blockingFirst();
        home("message").findViewById(R.id.gift_wall).performClick();
        GiftWallActivity wall = Screens.open(GiftWallActivity.class);
        RecyclerView list = wall.findViewById(com.example.config.R.id.list_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(app).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.example.config.R.id.girl_header).performClick();
        idle(2);
        Intent her = shadowOf(app).getNextStartedActivity();
        assertEquals(com.example.other.author.AuthorDetailActivity.class.getName(), her.getComponent().getClassName());
        assertEquals("h1001", her.getStringExtra(com.example.other.author.AuthorFragment.Companion.getAuthorUdidKey()));
    }

    /** In Lina's chat, the gift panel's guard tab offers to guard her for the server's Guard product. */
    @Test
    public void theChatsGiftPanelOffersToGuardHer() throws Exception {
        GiftPanDialog2 panel = linasGiftPanel();
        Screens.find(panel.getDialog().getWindow().getDecorView(), "Guard").performClick();
        idle(2);
        assertNotNull(Screens.find(shadowOf(app).getLatestPopupWindow().getContentView(), "Guard her $9.99"));
    }

    /** A new account's welcome coupon is counted in the coin shop (home's profile tab -> coins), and the count
     * opens the account's coupons. */
    @Test
    public void theCoinShopCountsTheWelcomeCouponAndListsIt() throws Exception {
        home("profile").findViewById(R.id.coins_cl).performClick();
        AddActivity shop = Screens.open(AddActivity.class);
        Screens.find(shop.getWindow().getDecorView(), "1 coupons").performClick();
        com.example.coin.ui.add.CouponActivity coupons = Screens.open(com.example.coin.ui.add.CouponActivity.class);
        assertNotNull(Screens.row(coupons.getWindow().getDecorView(), "20% off"));
    }

    /** In Lina's chat, the gift panel's Level tab lists the couple gifts. */
    @Test
    public void theChatsGiftPanelsLevelTabListsTheCoupleGifts() throws Exception {
        api.followAuthor("h1001").blockingFirst();
        api.loadChatHistory(0, 20, null, null, "h1001").blockingFirst();
        Screens.row(home("message").findViewById(R.id.list), "Lina").performClick();
        ChatDetailActivity chat = Screens.open(ChatDetailActivity.class);
        chat.findViewById(R.id.gift).performClick();
        idle(2);
        GiftPanDialog2 panel = (GiftPanDialog2) chat.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2 ChatFragment");
        Screens.find(panel.getDialog().getWindow().getDecorView(), "Level").performClick();
        idle(2);
        Fragment level = panel.getFragments().get(panel.getTitles().indexOf(PageNames.getLevel()));
        assertNotNull(Screens.row(level.getView(), "Couple Heart"));
    }

    /** In Lina's chat, the gift panel switches to its Lucky tab, which lists the lucky gifts; one tapped there is
     * sent. */
    @Test
    public void theChatsGiftPanelsLuckyTabListsTheLuckyGifts() throws Exception {
        api.followAuthor("h1001").blockingFirst();
        api.loadChatHistory(0, 20, null, null, "h1001").blockingFirst();
        Screens.row(home("message").findViewById(R.id.list), "Lina").performClick();
        ChatDetailActivity chat = Screens.open(ChatDetailActivity.class);
        chat.findViewById(R.id.gift).performClick();
        idle(2);
        GiftPanDialog2 panel = (GiftPanDialog2) chat.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2 ChatFragment");
        Screens.find(panel.getDialog().getWindow().getDecorView(), "Lucky").performClick();
        idle(2);
        Fragment lucky = panel.getFragments().get(panel.getTitles().indexOf(PageNames.getLucky()));
        assertNotNull(Screens.row(lucky.getView(), "Clover"));
        ((View) Screens.find(lucky.getView(), "Clover").getParent()).performClick();
        idle(3);
        assertEquals("Clover is sent for its 10 coins", 90, (int) api.getRoomStatus().blockingFirst().getCoins());
    }

    /** With 50 coins left, the user sends Lina the 50-coin Kiss from her chat's gift panel: the coins ran out,
     * and the coins-ran-out popup offers coin packs to buy; a pack bought without a store ends in its unpaid popup. */
    @Test
    public void spendingTheLastCoinsShowsTheCoinsRanOutPopup() throws Exception {
        api.sendMsg("{\"id\":2,\"giftNum\":1}", "gift", "h1001", null, null, null, false, "chat").blockingFirst(); // 100 - 50
        GiftPanDialog2 panel = linasGiftPanel();
        AppCompatActivity chat = (AppCompatActivity) panel.getActivity();
        assertEquals(50, CommonConfig.getInstance().getCoins());
        ((View) Screens.find(panel.getDialog().getWindow().getDecorView(), "Kiss").getParent()).performClick();
        idle(3);
        assertEquals(0, CommonConfig.getInstance().getCoins());
        androidx.fragment.app.DialogFragment out = (androidx.fragment.app.DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("CoinFinishPop");
        assertNotNull("the coins-ran-out popup shows", out);
        assertEquals("two coin packs", 2, ((ViewGroup) out.requireView().findViewById(com.example.config.R.id.product_layout)).getChildCount());
        ((ViewGroup) out.requireView().findViewById(com.example.config.R.id.product_layout)).getChildAt(0).performClick();
        idle(3);
        assertNotNull(popup(chat, "You have cancelled the payment or network error occurred, payment is not completed. Please check!"));
    }

    /** In the coin shop (home's profile tab -> coins), the coin pack paid in parts offers, tapped, its bonus
     * coins added day by day; its Buy opens the pack's checkout page. */
    @Test
    public void theInstalmentPackIsBoughtFromItsOffer() throws Exception {
        home("profile").findViewById(R.id.coins_cl).performClick();
        AddActivity shop = Screens.open(AddActivity.class);
        Screens.row(shop.getWindow().getDecorView(), "$19.99").performClick();
        idle(2);
        assertNotNull(popup(shop, "The bonus coins of 3000 coins are added day by day."));
        popup(shop, "Buy $19.99").performClick();
        idle(2);
        assertTheCheckoutOpens();
    }

    /** In Lina's chat, the gift panel's Level tab shows the couple's love level, and its Learn More opens the
     * couple gifts' introduction; the 100-coin Couple Heart sent from it raises the love shown when the panel reopens. */
    @Test
    public void theLevelTabsLearnMoreIntroducesTheCoupleGifts() throws Exception {
        GiftPanDialog2 panel = linasGiftPanel();
        Screens.find(panel.getDialog().getWindow().getDecorView(), "Level").performClick();
        idle(2);
        Fragment level = panel.getFragments().get(panel.getTitles().indexOf(PageNames.getLevel()));
        assertNotNull(Screens.find(level.getView(), "Lv.0"));
        View giftButton = panel.requireActivity().findViewById(R.id.gift);
        ((View) Screens.find(level.getView(), "Couple Heart").getParent()).performClick();
        for (int i = 0; i < 20 && panel.getDialog() != null; i++) idle(1); // the sent gift closes the panel
        for (int i = 0; i < 10 && panel.getDialog() == null; i++) {
            giftButton.performClick();
            idle(2);
        }
        Screens.find(panel.getDialog().getWindow().getDecorView(), "Level").performClick();
        idle(2);
        level = panel.getFragments().get(panel.getTitles().indexOf(PageNames.getLevel()));
        assertNotNull("her love after the gift", Screens.find(level.getView(), "Lv.1"));
        assertTrue(((TextView) level.getView().findViewById(com.example.config.R.id.love_level_upgrade_tv)).getText().toString().startsWith("Love value 100/"));
        level.getView().findViewById(com.example.config.R.id.learn_more_btn).performClick();
        idle(2);
        assertNotNull(level.getChildFragmentManager().findFragmentByTag("CpGiftMoreBottomSheetDialog"));
    }

    /** A call discount card, won on the lucky wheel, shows in the backpack's discount tab (home's profile tab ->
     * Backpack), and "Use" on it lists the hosts it is good for; calling Lina opens the call with it. */
    @Test
    public void aDiscountCardWonOnTheWheelIsUsedFromTheBackpack() throws Exception {
        payOnThePayPage("103"); // coins for the wheel's draws
        payOnThePayPage("103");
        int card = -1;
        for (int draw = 0; draw < 50 && card < 0; draw++) {
            api.getLuckyWheelOrder().blockingFirst();
            for (com.example.config.model.AllCardList c : api.getMyBackpack().blockingFirst().getAllCardList()) {
                if (CardTypes.discount.equals(c.getCardType())) card = c.getId();
            }
        }
        assertTrue("a discount card was won", card > 0);
        HomePageActivity home = home("profile");
        shadowOf(app).clearNextStartedActivities();
        View tile = Screens.find(home.getWindow().getDecorView(), "Backpack");
        while (!(tile.getParent() instanceof RecyclerView)) tile = (View) tile.getParent();
        tile.performClick();
        lover.heart.date.sweet.sweetdate.backpack.AllBackPackActivity backpack = Screens.open(lover.heart.date.sweet.sweetdate.backpack.AllBackPackActivity.class);
        RecyclerView discount = null;
        for (Fragment f : backpack.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (CardTypes.discount.equals(((com.example.config.backpack.BackPackItemFragment) f).getFrType())) discount = f.getView().findViewById(com.example.config.R.id.backpack_item_list);
        }
        assertEquals(1, discount.getAdapter().getItemCount());
        discount.findViewHolderForAdapterPosition(0).itemView.findViewById(com.example.config.R.id.item_btn).performClick(); // Use
        lover.heart.date.sweet.sweetdate.backpack.calls.FreeOrDiscountActivity hosts = Screens.open(lover.heart.date.sweet.sweetdate.backpack.calls.FreeOrDiscountActivity.class);
        shadowOf(app).grantPermissions(SystemUtil.INSTANCE.videoCallPermissions());
        Screens.row(hosts.getWindow().getDecorView(), "Lina").findViewById(R.id.to_message).performClick();
        idle(2);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoNewActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(card, call.getIntExtra(PlayVideoNewActivity.CARD_ID, -1));
    }

    /** Lina's chat (home's inbox -> Lina), with its gift panel open. */
    private GiftPanDialog2 linasGiftPanel() throws Exception {
        api.followAuthor("h1001").blockingFirst();
        api.loadChatHistory(0, 20, null, null, "h1001").blockingFirst();
        Screens.row(home("message").findViewById(R.id.list), "Lina").performClick();
        ChatDetailActivity chat = Screens.open(ChatDetailActivity.class);
        chat.findViewById(R.id.gift).performClick();
        idle(2);
        return (GiftPanDialog2) chat.getSupportFragmentManager().findFragmentByTag("GiftPanDialog2 ChatFragment");
    }

    /** Home, loaded as launched, on its tab named tab. */
    private HomePageActivity home(String tab) throws Exception {
        int index = Screens.loadAsLaunched(api).getIndexTabList().indexOf(tab);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle(3);
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(index).findViewById(R.id.click_area).performClick();
        idle(2);
        return home;
    }

    /** The page the app started next is the web checkout of an order made at the backend. */
    private void assertTheCheckoutOpens() {
        Intent checkout = shadowOf(app).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getStringExtra("URL").startsWith(backend.baseUrl() + "pay?key="));
    }

    /** Pays the product of id on the backend's pay page, as the user does in the browser, and loads the launch's state. */
    private void payOnThePayPage(String id) throws Exception {
        Screens.pay(api, backend, id);
        Screens.loadAsLaunched(api);
    }

    static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(50); // replies of the backend arrive on other threads
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
