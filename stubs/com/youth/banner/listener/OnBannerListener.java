// Replaces Banner 1.x's OnBannerListener (com.youth.banner, not served): a tap on the image at a position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
