package stats;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.request.StatRequest;
import app.log.Logger;
import net.RequestExecutor;
import sdk.SdkSettings;

/**
 * Counter events of the config SDK (starts, clicks, config and preload outcomes). Each event is
 * sent as a StatRequest to the stats URL, one after another on a background thread.
 */
public final class CounterTracker {
    private static final String TAG = "SPStats";
    private static final CounterTracker INSTANCE = new CounterTracker();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private CounterTracker() {
    }

    public static CounterTracker getInstance() {
        return INSTANCE;
    }

    public void track(String type, String path, Map params) {
        track(null, type, path, params);
    }

    /** Sends the event of type at path with its attributes; context may be null. */
    public void track(Context context, final String type, final String path, Map params) {
        final Map<String, Object> attrs = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("type", type);
                    extra.put("path", path);
                    extra.put("params", new JSONObject(attrs));
                    StatRequest request = new StatRequest();
                    request.setMerchantId(SdkSettings.getMerchantId());
                    request.setExtraInfo(extra.toString());
                    Logger.log(TAG, path + " -> " + RequestExecutor.execute(request));
                } catch (Exception e) {
                    Logger.error(TAG, "track " + path, e);
                }
            }
        });
    }
}
