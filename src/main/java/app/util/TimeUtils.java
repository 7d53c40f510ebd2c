package app.util;

import java.util.Date;

public abstract class TimeUtils {

    public static long currentTimeSeconds() {
        return (new Date().getTime() / 1000);
    }
}
