/*
 * Holds Android layout resource identifiers for notification actions and template parts, as
 * mutable public static ints in a class that cannot be instantiated.
 */
package com.zyyoona7.popup;

public final class R$layout {
   public static int notification_action = 2131559132;
   public static int notification_action_tombstone = 2131559133;
   public static int notification_template_custom_big = 2131559143;
   public static int notification_template_icon_group = 2131559144;
   public static int notification_template_part_chronometer = 2131559148;
   public static int notification_template_part_time = 2131559149;

   private R$layout() {
   }
}
