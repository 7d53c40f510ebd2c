/*
 * Holds Android string resource identifiers as mutable public static ints.
 */
package com.zyyoona7.popup;

public final class R$string {
   public static int app_name = 2131951957;
   public static int status_bar_notification_info_overflow = 2131953658;

   private R$string() {
   }
}
