/*
 * Names device parameter keys (deviceId, udid, type) with INSTANCE getters, plus an int limit.
 */
package app.constants;

public final class DeviceParams {

    public static final DeviceParams INSTANCE = new DeviceParams();

    // device params
    public static final String deviceId = "deviceId";

    public static final String udid = "udid";

    public static final String type = "type";

    /**
     * An int constant with a literal initializer; callers get 8 compiled in, so changing it means
     * rebuilding them.
     */
    public static final int MAX_DEVICE_PARAMS = 8;

    private DeviceParams() {
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getUdid() {
        return udid;
    }

    public final String getType() {
        return type;
    }

}
