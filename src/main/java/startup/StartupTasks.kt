package startup

import android.app.Application
import app.analytics.SensorsTracker
import app.constants.NetworkStatusProvider
import app.crashshield.CrashShieldHandler
import com.facebook.drawee.backends.pipeline.Fresco

/**
 * The start-up work that App.onCreate hands over once preferences, config and the navigator are
 * in place: the Sensors analytics SDK with its common properties, and the crash shield that
 * DeprecatedEventFilter consults. The network watcher posts NETWORK_CHANGE to the web screens. Fresco
 * loads the images of the SimpleDraweeViews (the call screen's activity banner).
 */
object StartupTasks {
    @JvmStatic
    fun start(app: Application) {
        SensorsTracker.initSensors(app)
        CrashShieldHandler.enable()
        NetworkStatusProvider.start(app)
        Fresco.initialize(app)
    }
}
