// Stand-in for SVGAPlayer's SVGAParser (the SVGA library isn't served here): reads an animation
// file from the app's assets and hands it over as an SVGAVideoEntity, or reports an error when the
// asset is missing or empty; the result arrives on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        long size = 0;
        try (InputStream in = context.getAssets().open(name)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                size += n;
            }
        } catch (IOException | RuntimeException e) {
            size = 0;
        }
        final SVGAVideoEntity entity = size > 0 ? new SVGAVideoEntity("assets/" + name, size) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (entity != null) {
                    callback.onComplete(entity);
                } else {
                    callback.onError();
                }
            }
        });
    }
}
