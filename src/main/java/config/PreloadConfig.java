/*
 * Holds the preload URL list of the Sp configuration, each URL paired with an md5 string, plus a
 * configVersion. parse lets BaseConfigBean handle the envelope, then reads preloadUrls and
 * configVersion from getData(); isValid reports whether at least one URL was read.
 */
package config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bean.BaseConfigBean;

/**
 * Sp配置中的预加载部分
 */
public class PreloadConfig extends BaseConfigBean {
    private List<PreloadUrl> preloadUrls;
    private String configVersion;

    @Override
    public void parse(JSONObject obj) throws JSONException {
        super.parse(obj);
        // Nothing is read when the base class yields no data object, leaving both fields
        // unchanged.
        if (getData() != null) {
            JSONArray array = getData().optJSONArray("preloadUrls");
            configVersion = getData().optString("configVersion");
            // The list is only created for a non-empty array, so an empty or missing array keeps
            // preloadUrls null and isValid false.
            if (array != null && array.length() > 0) {
                preloadUrls = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    if (jo != null) {
                        // Missing url or md5 keys become empty strings through optString.
                        PreloadUrl url = new PreloadUrl(jo.optString("url"), jo.optString("md5"));
                        preloadUrls.add(url);
                    }
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        return preloadUrls != null && preloadUrls.size() > 0;
    }

    public List<PreloadUrl> getPreloadUrls() {
        return preloadUrls;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    /**
     * Each entry renders as "{url; md5}, ", so two entries give "{a; x}, {b; y}, " with the
     * trailing separator, and no entries give "".
     */
    @Override
    public String toString() {
        if (preloadUrls == null || preloadUrls.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        Iterator it = this.preloadUrls.iterator();

        while (it.hasNext()) {
            PreloadUrl url = (PreloadUrl) it.next();
            stringBuilder.append("{" + url.toString() + "}, ");
        }

        return stringBuilder.toString();
    }

    public static class PreloadUrl {
        private String url;
        private String md5;

        public PreloadUrl(String uri, String md5) {
            url = uri;
            this.md5 = md5;
        }

        public String getMd5() {
            return md5;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return String.format("%s; %s", url, md5);
        }
    }
}
