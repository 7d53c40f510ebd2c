// Stand-in for SVGAPlayer's SVGACallback (the SVGA library isn't served here): what an
// SVGAImageView reports about its animation.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
