// Stand-in for SVGAPlayer's SVGAVideoSpriteFrameEntity (the SVGA library isn't served here): a
// layer's state in one frame; the stand-in keeps its opacity.
package com.opensource.svgaplayer.entities;

public class SVGAVideoSpriteFrameEntity {
    private final double alpha;

    public SVGAVideoSpriteFrameEntity(double alpha) {
        this.alpha = alpha;
    }

    public double getAlpha() {
        return alpha;
    }
}
