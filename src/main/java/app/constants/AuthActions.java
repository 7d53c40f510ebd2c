/*
 * Holds the signup action key, read either from the public field or from getSignup on INSTANCE.
 */
package app.constants;

public final class AuthActions {

    public static final AuthActions INSTANCE = new AuthActions();

    // auth actions
    public static final String signup = "signup";

    private static final String resetPassword = "resetPassword";

    private AuthActions() {
    }

    public final String getSignup() {
        return signup;
    }

}
