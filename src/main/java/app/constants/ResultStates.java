/*
 * Names the success and failed result states, each a public field with an INSTANCE getter.
 */
package app.constants;

public final class ResultStates {

    public static final ResultStates INSTANCE = new ResultStates();

    // result states
    public static final String success = "success";

    public static final String failed = "failed";

    private ResultStates() {
    }

    public final String getSuccess() {
        return success;
    }

    public final String getFailed() {
        return failed;
    }

}
