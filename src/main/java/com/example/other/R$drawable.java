/*
 * Holds drawable resource IDs as static int fields; the private constructor blocks instantiation.
 */
package com.example.other;

public final class R$drawable {
    public static int author_reported_avatar_mask = 2131230862;
    public static int author_reported_mask_bg = 2131230863;
    public static int author_reported_under_review_bg = 2131230864;
    public static int live_gift_serve_menu_bg = 2131232460;

    private R$drawable() {
    }
}
