// Stand-in for SVGAPlayer's SVGAVideoEntity (the SVGA library isn't served here): an animation
// that SVGAParser has read, known by where it came from and its size in bytes. The stand-in
// decodes no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final String source;
    private final long byteCount;

    public SVGAVideoEntity(String source, long byteCount) {
        this.source = source;
        this.byteCount = byteCount;
    }

    @Override
    public String toString() {
        return "SVGAVideoEntity(" + source + ", " + byteCount + " bytes)";
    }
}
