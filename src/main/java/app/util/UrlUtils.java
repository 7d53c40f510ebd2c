package app.util;

import android.text.TextUtils;

public abstract class UrlUtils {

    /**
     * Strip query string and return only the origin url
     */
    public static String stripQuery(String url) {
        if (TextUtils.isEmpty(url)) return "";
        int index = url.indexOf("?");
        if (index != -1) return url.substring(0, index);
        return url;
    }

}
