/*
 * Holds one public static int per name in a final class with a private constructor. The fields are
 * not final, so none is a constant and each can be reassigned. Values rise down the list with
 * gaps, e.g. call 2131886080 then couple_space_bgm 2131886083.
 */
package com.example.config;

public final class R$raw {
    public static int call = 2131886080;

    public static int couple_space_bgm = 2131886083;

    public static int cute_1 = 2131886084;

    public static int electronic_1 = 2131886085;

    public static int electronic_2 = 2131886086;

    public static int hung_up = 2131886088;

    public static int msg_hint = 2131886089;

    public static int sexy_2 = 2131886090;

    /**
     * The tiger_ entries take eight consecutive values, 2131886091 to 2131886098.
     */
    public static int tiger_bgm = 2131886091;

    public static int tiger_big_win = 2131886092;

    public static int tiger_coin = 2131886093;

    public static int tiger_free_spin = 2131886094;

    public static int tiger_get_coins = 2131886095;

    public static int tiger_jackpot = 2131886096;

    public static int tiger_normal_win = 2131886097;

    public static int tiger_roll = 2131886098;

    private R$raw() {
    }

}
