package app.util;

import android.content.Context;

import stats.CounterTracker;

import java.util.HashMap;
import java.util.Map;

public abstract class TraceReporter {

    private static void sendTrace(String bugId, Context context, Map couterMap) {
        if (couterMap == null) {
            couterMap = new HashMap();
        }
        couterMap.put("bugId", bugId);
        couterMap.put("SDKVer", "1.0.08");
        CounterTracker.getInstance().track(context, "VE_Stub", "/Counter/Trace/0", couterMap);
    }

    public static void report(Context context, Map map) {
        sendTrace("T7529", context, map);
    }
}
