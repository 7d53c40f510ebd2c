package app.constants;

/**
 * "like" here equals the like value in SwipeActions but is defined separately.
 */
public final class GreetingKeys {

    public static final GreetingKeys INSTANCE = new GreetingKeys();

    // greeting keys
    private static final String hello = "hello";

    private static final String like = "like";

    private GreetingKeys() {
    }

    public final String getHello() {
        return hello;
    }

    public final String getLike() {
        return like;
    }

}
