/*
 * Holds Android id resource identifiers for notification template views: action slots and
 * dividers, icons, text lines, time and chronometer. Entries such as async, blocking, forever,
 * normal and italic share this same id class. Every field is public, static and not final, so a
 * reassignment anywhere changes the value that later lookups see.
 */
package com.zyyoona7.popup;

public final class R$id {
   public static int action_container = 2131361877;
   public static int action_divider = 2131361879;
   public static int action_image = 2131361881;
   public static int action_text = 2131361892;
   public static int actions = 2131361893;
   public static int async = 2131361984;
   public static int blocking = 2131362099;
   public static int chronometer = 2131362320;
   public static int forever = 2131362960;
   public static int icon = 2131363261;
   public static int icon_group = 2131363275;
   public static int info = 2131363327;
   public static int italic = 2131363369;
   public static int line1 = 2131363711;
   public static int line3 = 2131363713;
   public static int normal = 2131364266;
   public static int notification_background = 2131364274;
   public static int notification_main_column = 2131364276;
   public static int notification_main_column_container = 2131364277;
   public static int right_icon = 2131364853;
   public static int right_side = 2131364859;
   public static int tag_transition_group = 2131365267;
   public static int text = 2131365295;
   public static int text2 = 2131365297;
   public static int time = 2131365361;
   public static int title = 2131365398;

   /**
    * Private, so the class serves only as a holder of its static fields.
    */
   private R$id() {
   }
}
