/*
 * Names param keys in upper snake case with INSTANCE getters, plus an int limit.
 */
package app.constants;

public final class ParamKeys {

    public static final ParamKeys INSTANCE = new ParamKeys();

    // param keys
    public static final String paramsType = "PARAMS_TYPE";

    public static final String paramsId = "PARAMS_ID";

    /**
     * Compiled into callers as 8; it has the same number as ArgKeys.MAX_ARGS and
     * DeviceParams.MAX_DEVICE_PARAMS, but each is a separate constant.
     */
    public static final int MAX_PARAMS = 8;

    public static final String previousPage = "PREVIOUS_PAGE";

    private ParamKeys() {
    }

    public final String getParamsType() {
        return paramsType;
    }

    public final String getParamsId() {
        return paramsId;
    }

    public final String getPreviousPage() {
        return previousPage;
    }

}
