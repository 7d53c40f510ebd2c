// Replaces MagicIndicator's BadgeAnchor (not served): the edge of a badged title that a BadgeRule measures from.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public enum BadgeAnchor {
    TOP, RIGHT, CONTENT_LEFT, CONTENT_TOP, CONTENT_RIGHT
}
