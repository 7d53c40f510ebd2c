/*
 * Holds Android drawable resource identifiers for notification backgrounds, pressed and
 * low-priority states, and icon backgrounds, read by field name. The fields are public, static and
 * not final, so any code may reassign them. The private constructor blocks instances.
 */
package com.zyyoona7.popup;

public final class R$drawable {
   public static int notification_action_background = 2131232930;
   public static int notification_bg = 2131232931;
   public static int notification_bg_low = 2131232932;
   public static int notification_bg_low_normal = 2131232933;
   public static int notification_bg_low_pressed = 2131232934;
   public static int notification_bg_normal = 2131232935;
   public static int notification_bg_normal_pressed = 2131232936;
   public static int notification_icon_background = 2131232937;
   public static int notification_template_icon_bg = 2131232938;
   public static int notification_template_icon_low_bg = 2131232939;
   public static int notification_tile_bg = 2131232940;
   public static int notify_panel_notification_icon_bg = 2131232944;

   private R$drawable() {
   }
}
