package lover.heart.date.sweet.sweetdate;

import android.app.Application;
import app.network.ApiProvider;
import backend.BackendServer;
import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.example.config.MmkvPreferences;
import com.example.config.net.api.Api;
import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Tests against the backend stand-in: before each, the stand-in starts, the app's API points at it and the app starts;
 * after each, the app's stored preferences are cleared (the next test starts as a first run) and the stand-in stops. */
abstract class AgainstStandIn {
    final BackendServer backend = new BackendServer();
    Application app;
    Api api;
    private final boolean newRouter;

    AgainstStandIn() {
        this(false);
    }

    /** newRouter: ARouter keeps the first App of its JVM as the context it starts pages from; each test's App starts it anew. */
    AgainstStandIn(boolean newRouter) {
        this.newRouter = newRouter;
    }

    @Rule
    public final ExternalResource standIn = new ExternalResource() {
        @Override
        protected void before() throws Exception {
            if (newRouter) {
                try {
                    ARouter.openDebug();
                    ARouter.getInstance().destroy();
                } catch (InitException firstInThisJvm) {
                }
            }
            backend.start();
            ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
            app = RuntimeEnvironment.getApplication();
            api = ApiProvider.INSTANCE.getApi();
        }

        @Override
        protected void after() {
            MmkvPreferences.Companion.getDefault().clearAll(true);
            backend.stop();
        }
    };
}
