/*
 * Names greeting keys with static getters; "like" is also SwipeActions.like, so the two compare
 * equal.
 */
package app.constants;

public final class GreetingKeys {

    public static final GreetingKeys INSTANCE = new GreetingKeys();

    // greeting keys
    public static final String hello = "hello";

    public static final String like = "like";

    private GreetingKeys() {
    }

    public static String getHello() {
        return hello;
    }

    public static String getLike() {
        return like;
    }

}
