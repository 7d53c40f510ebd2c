/*
 * Holds Android color resource identifiers as public static ints; the private constructor keeps
 * the class from being instantiated.
 */
package com.zyyoona7.popup;

public final class R$color {
   public static int notification_action_color_filter = 2131100041;
   public static int notification_icon_bg_color = 2131100042;
   public static int ripple_material_light = 2131100165;
   public static int secondary_text_default_material_light = 2131100168;

   private R$color() {
   }
}
