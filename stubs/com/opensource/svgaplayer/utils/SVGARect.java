// Stand-in for SVGAPlayer's SVGARect (the SVGA library isn't served here): a rectangle; only its size is kept.
package com.opensource.svgaplayer.utils;

public class SVGARect {
    private final double width;
    private final double height;

    public SVGARect(double x, double y, double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
