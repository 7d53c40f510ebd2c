package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.example.config.CommonConfig;
import com.example.config.model.gift.GiftModel;
import com.example.config.model.ConfigData;
import com.example.config.net.api.Api;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.functions.Function0;
import lover.heart.date.sweet.sweetdate.home.HomePageActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the job tests do with a screen: store what the launch loads, let it load (the backend answers on other
 * threads), and find a shown text. */
final class Screens {
    private Screens() {
    }

    /** Stores the start-up config (with home's tab list) and the account's state as LandingActivity does; gives the config. */
    static ConfigData loadAsLaunched(Api api) {
        ConfigData config = api.getConfig().blockingFirst();
        CommonConfig.getInstance().setConfigData(config);
        CommonConfig.getInstance().setIndexTabList(config.getIndexTabList());
        CommonConfig.getInstance().setRoomStatusData(api.getRoomStatus().blockingFirst());
        return config;
    }

    /** Home, as launched, on its profile tab. */
    static HomePageActivity profileTab(Api api) throws InterruptedException {
        return homeTab(api, "profile");
    }

    /** Home, as launched, on its tab named name. */
    static HomePageActivity homeTab(Api api, String name) throws InterruptedException {
        int tab = loadAsLaunched(api).getIndexTabList().indexOf(name);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle();
        ((ViewGroup) home.findViewById(R.id.love_bar)).getChildAt(tab).findViewById(R.id.click_area).performClick();
        idle();
        return home;
    }

    /** The profile tab's row that shows text, scrolled into the window. */
    static View profileRow(Activity home, String text) throws InterruptedException {
        RecyclerView rows = home.findViewById(R.id.profile_list);
        for (int at : new int[] {rows.getAdapter().getItemCount() - 1, 0}) {
            rows.scrollToPosition(at);
            idle();
            if (find(rows, text) != null) return row(rows, text);
        }
        return null;
    }

    /** Buys VIP (30 days): see pay. */
    static void payVip(Api api, BackendServer backend) {
        pay(api, backend, "201");
    }

    /** Buys the product of id: an order made at the backend, which the test's own call marks paid (no payment service
     * can be had here, and nothing the app or its web page does pays). */
    static void pay(Api api, BackendServer backend, String id) {
        backend.markPaid(api.createPayOrder(java.util.Map.of("productId", id)).blockingFirst().getData().getKey());
    }

    /** Loads url in web as its browser does (Robolectric's WebView fetches nothing): asks the server, and hands a
     * redirect to the web view's client, as WebView does. */
    static void browse(android.webkit.WebView web, String url) throws Exception {
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        android.net.Uri next = page.getHeaderField("Location") == null ? null : android.net.Uri.parse(page.getHeaderField("Location"));
        if (next != null) shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return next; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        });
        idle();
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
    }

    /** The launch config's gift named name. */
    static GiftModel gift(String name) {
        for (GiftModel g : CommonConfig.getInstance().getGiftList()) if (name.equals(g.getName())) return g;
        return null;
    }

    /** The shown TextView under view whose text is text, or null. */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown text in a popup window over activity, or null. */
    static TextView popup(Activity activity, String text) {
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            TextView found = root == activity.getWindow().getDecorView() ? null : find(root, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The added fragment of type under fm, at any depth, or null. */
    static <T> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Opens the Activity that the app started last, which must be expected, and lets it load. */
    static <T extends Activity> T open(Class<T> expected) throws InterruptedException {
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** Answers the picker that activity (or a sheet over it) opened last with an image file, as a gallery does. */
    static void pickImage(Activity activity) throws Exception {
        java.io.File file = new java.io.File(activity.getCacheDir(), "picked.png");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        idle();
    }

    /** The list row under view that shows text. */
    static View row(View view, String text) {
        View row = find(view, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Taps the clickable Compose node under view whose merged texts hold text, or its child-th clickable child
     * (-1 for the node itself). */
    static void tapCompose(View view, String text, int child) throws InterruptedException {
        SemanticsNode node = composeNode(view, text);
        for (int i = 0; node == null && i < 30; i++) {
            idle();
            node = composeNode(view, text);
        }
        if (child >= 0) node = clickable(node).get(child);
        AccessibilityAction<?> click = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        ((Function0<?>) click.getAction()).invoke();
        idle();
    }

    /** Types text into the first Compose text field under view. */
    static void typeCompose(View view, String text) throws InterruptedException {
        SemanticsNode field = composeNode(view, null);
        AccessibilityAction<?> set = field.getConfig().get(SemanticsActions.INSTANCE.getSetText());
        ((kotlin.jvm.functions.Function1<AnnotatedString, ?>) set.getAction()).invoke(new AnnotatedString(text, java.util.Collections.emptyList(), java.util.Collections.emptyList()));
        idle();
    }

    /** The clickable node whose texts hold text, or with text null the first text field. */
    private static SemanticsNode composeNode(View view, String text) {
        if (view instanceof RootForTest) {
            return composeNode(((RootForTest) view).getSemanticsOwner().getRootSemanticsNode(), text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SemanticsNode found = composeNode(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static SemanticsNode composeNode(SemanticsNode node, String text) {
        if (text == null && node.getConfig().contains(SemanticsActions.INSTANCE.getSetText())) return node;
        List<AnnotatedString> texts = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (text != null && texts != null && node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
            for (AnnotatedString t : texts) if (t.getText().equals(text)) return node;
        }
        for (SemanticsNode c : node.getChildren()) {
            SemanticsNode found = composeNode(c, text);
            if (found != null) return found;
        }
        return null;
    }

    private static List<SemanticsNode> clickable(SemanticsNode node) {
        List<SemanticsNode> out = new java.util.ArrayList<>();
        for (SemanticsNode c : node.getChildren()) {
            if (c.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) out.add(c);
            out.addAll(clickable(c));
        }
        return out;
    }
}
