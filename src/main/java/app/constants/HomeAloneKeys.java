package app.constants;

public final class HomeAloneKeys {
    public static final HomeAloneKeys instance = new HomeAloneKeys();

    private HomeAloneKeys() {
    }

    /**
     * Two lowercase keys; any other value matches neither getter under equals.
     */
    private final String home = "home";
    private final String alone = "alone";


    public final String getAlone() {
        return this.alone;
    }

    public final String getHome() {
        return this.home;
    }

}
