/*
 * Holds one public static int per name in a final class with a private constructor. The fields are
 * not final, so none can be a switch label or annotation value, and any code may reassign one.
 * Unlike the other lists, declaration order does not match value order everywhere.
 */
package com.example.config;

public final class R$style {
    public static int AVLoadingIndicatorView = 2132017152;

    public static int AppTheme = 2132017164;

    /**
     * Declared between AppTheme and AppTheme_AppBarOverlay, yet its value 2132017172 is above all
     * five AppTheme_ entries below (2132017165 to 2132017171), so code must not assume the list is
     * sorted by value.
     */
    public static int AppTheme2 = 2132017172;

    public static int AppTheme_AppBarOverlay = 2132017165;

    public static int AppTheme_ImmersiveThemewitletext = 2132017166;

    public static int AppTheme_NoActionBar = 2132017167;

    public static int AppTheme_NoActionBar_AppBarOverlay = 2132017168;

    public static int AppTheme_NoActionBar_NoActionBar = 2132017169;

    public static int AppTheme_NoActionBar_PopupOverlay = 2132017170;

    public static int AppTheme_PopupOverlay = 2132017171;

    public static int AppWelcome = 2132017173;

    public static int BottomSheetDialog = 2132017403;

    public static int CheckBox = 2132017409;

    public static int CustomTablayoutStyle = 2132017411;

    public static int CustomTableLayoutTextStyle = 2132017412;

    public static int CustomTableLayoutTextStyle2 = 2132017413;

    public static int EditTextStyle_Alignment = 2132017419;

    public static int FullscreenActionBarStyle = 2132017455;

    public static int FullscreenTheme = 2132017456;

    public static int LiveCheckBox = 2132017463;

    public static int PopupMenuStyle = 2132017503;

    public static int PopupMenuStyleChat = 2132017504;

    public static int TextViewStyle_TextDirection = 2132017704;

    public static int Theme_Date_Starting = 2132017727;

    public static int WheelDefault = 2132017836;

    /**
     * Lowercase names follow uppercase ones by character code; values jump here from 2132017836 to
     * 2132018043 and rise again.
     */
    public static int ageApiCheckBoxStyle = 2132018043;

    public static int bottomSheetStyleWrapper = 2132018044;

    public static int checkBoxStyle = 2132018045;

    public static int checkBoxStyle_terms = 2132018046;

    public static int custom_dialog = 2132018055;

    public static int dialogWindowAnim = 2132018057;

    public static int dialog_fragment = 2132018058;

    public static int full_screen_style = 2132018059;

    public static int transparent_activity = 2132018069;

    public static int video_progress_bar = 2132018071;

    private R$style() {
    }
}
