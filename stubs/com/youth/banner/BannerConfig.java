// Replaces Banner 1.x's BannerConfig (com.youth.banner, not served): the indicator style the code sets.
package com.youth.banner;

public class BannerConfig {
    /** A row of dots, one per image, the current one filled. */
    public static final int CIRCLE_INDICATOR = 1;
}
