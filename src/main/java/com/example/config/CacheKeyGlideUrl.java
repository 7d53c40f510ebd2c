/*
 * Wraps a URL for Glide and swaps null or empty for a placeholder. getCacheKey builds the key from
 * the stored field through AnimFileManager.instance.buildCacheKey and logs url and key.
 */
package com.example.config;

import com.bumptech.glide.load.model.GlideUrl;

public class CacheKeyGlideUrl extends GlideUrl {
    private String url;
    public CacheKeyGlideUrl(String url) {
        super((url == null || url.isEmpty()) ?  "ss" : url);
        if (url == null || url.isEmpty()) {
            this.url = "sfs";
        } else {
            this.url = url;
        }
    }

    @Override
    public String getCacheKey() {
        String key = AnimFileManager.instance.buildCacheKey(url);
        AppLogger.debug("url,7:", url +",key:"+key);
        return key;
    }
}
