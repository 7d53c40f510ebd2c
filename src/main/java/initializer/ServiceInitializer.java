package initializer;

import android.app.Application;

import org.json.JSONObject;

import java.util.Locale;

import api.request.AccessDeviceRequest;
import app.device.InfoCollector;
import app.log.Logger;
import net.RequestExecutor;
import sdk.SdkSettings;

/** Reports the device this app runs on to the config SDK's gateway, once per process. */
public final class ServiceInitializer {
    private static boolean done;

    private ServiceInitializer() {
    }

    public static synchronized void init(final Application application) {
        if (done || application == null) {
            return;
        }
        done = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccessDeviceRequest request = new AccessDeviceRequest();
                request.setMerchantId(SdkSettings.getMerchantId());
                request.setDeviceInfo(new JSONObject(InfoCollector.getInstance(application).collect()).toString());
                request.setLanguage(Locale.getDefault().getLanguage());
                Logger.log("SPService", "device report: " + RequestExecutor.execute(request));
            }
        }, "sp-device-report").start();
    }
}
