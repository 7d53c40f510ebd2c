// Stand-in for SVGAPlayer's SVGAVideoSpriteEntity (the SVGA library isn't served here): one layer
// of an animation, its image key, matte key and a frame per animation frame.
package com.opensource.svgaplayer.entities;

import java.util.List;

public class SVGAVideoSpriteEntity {
    private final String imageKey;
    private final String matteKey;
    private final List<SVGAVideoSpriteFrameEntity> frames;

    public SVGAVideoSpriteEntity(String imageKey, String matteKey, List<SVGAVideoSpriteFrameEntity> frames) {
        this.imageKey = imageKey;
        this.matteKey = matteKey;
        this.frames = frames;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getMatteKey() {
        return matteKey;
    }

    public List<SVGAVideoSpriteFrameEntity> getFrames() {
        return frames;
    }
}
