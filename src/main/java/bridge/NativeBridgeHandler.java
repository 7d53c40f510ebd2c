package bridge;

import android.app.Activity;

import org.json.JSONObject;

import app.util.DeviceInfo2;
import com.talnero.easysdk.web.util.SPWebHelper;

/**
 * Answers the web page's invokeNative calls. A call is {"method": name, "params": {...}}; the
 * answer is {"code": 0, "data": ...}, or code -1 with a message for an unknown method or a bad
 * call. Methods: goBack, close, saveImage, deviceInfo, countryCode, language.
 */
public class NativeBridgeHandler {
    private final SPWebHelper helper;

    public NativeBridgeHandler(SPWebHelper helper) {
        this.helper = helper;
    }

    public String handle(String call) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(call == null ? "{}" : call);
            String method = request.optString("method");
            Activity activity = helper.getActivity();
            Object data;
            switch (method) {
                case "goBack":
                    data = helper.goBack();
                    break;
                case "close":
                    if (activity != null) {
                        activity.finish();
                    }
                    data = activity != null;
                    break;
                case "saveImage":
                    data = helper.saveImage();
                    break;
                case "deviceInfo":
                    data = DeviceInfo2.getDeviceInfoJson(activity);
                    break;
                case "countryCode":
                    data = activity == null ? "" : DeviceInfo2.getCountryCode(activity);
                    break;
                case "language":
                    data = DeviceInfo2.getLanguageCode(activity);
                    break;
                default:
                    answer.put("code", -1);
                    answer.put("msg", "unknown method: " + method);
                    return answer.toString();
            }
            answer.put("code", 0);
            answer.put("data", data);
        } catch (Exception e) {
            try {
                answer.put("code", -1);
                answer.put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        return answer.toString();
    }
}
