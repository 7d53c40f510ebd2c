// Stand-in for SVGAPlayer's SVGAVideoEntity (the SVGA library isn't served here): an animation
// that SVGAParser has read, known by where it came from and its size in bytes. The stand-in
// decodes no frames: its size is 0 x 0 and it has no frames and no sprites.
package com.opensource.svgaplayer;

import com.opensource.svgaplayer.entities.SVGAVideoSpriteEntity;
import com.opensource.svgaplayer.utils.SVGARect;

import java.util.Collections;
import java.util.List;

public class SVGAVideoEntity {
    private final String source;
    private long byteCount;

    public SVGAVideoEntity(String source, long byteCount) {
        this.source = source;
        this.byteCount = byteCount;
    }

    public SVGARect getVideoSize() {
        return new SVGARect(0, 0, 0, 0);
    }

    public int getFrames() {
        return 0;
    }

    public List<SVGAVideoSpriteEntity> getSpriteList() {
        return Collections.emptyList();
    }

    /** Lets go of what the animation holds. */
    public void clear() {
        byteCount = 0;
    }

    @Override
    public String toString() {
        return "SVGAVideoEntity(" + source + ", " + byteCount + " bytes)";
    }
}
