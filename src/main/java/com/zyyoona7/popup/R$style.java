package com.zyyoona7.popup;

/**
 * Holds Android style resource identifiers for the compat notification text appearances and the
 * action container and text widgets. They are mutable public static ints, and the private
 * constructor prevents instances.
 */
public final class R$style {
   public static int TextAppearance_Compat_Notification = 2132017661;
   public static int TextAppearance_Compat_Notification_Info = 2132017662;
   public static int TextAppearance_Compat_Notification_Line2 = 2132017664;
   public static int TextAppearance_Compat_Notification_Time = 2132017667;
   public static int TextAppearance_Compat_Notification_Title = 2132017669;
   public static int Widget_Compat_NotificationActionContainer = 2132017910;
   public static int Widget_Compat_NotificationActionText = 2132017911;

   private R$style() {
   }
}
