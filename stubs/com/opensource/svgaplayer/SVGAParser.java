// Stand-in for SVGAPlayer's SVGAParser (the SVGA library isn't served here): reads an animation
// file from the app's assets or a stream and hands it over as an SVGAVideoEntity, or reports an
// error when it is missing or empty; the result arrives on the main thread.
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
        InputStream in;
        try {
            in = context.getAssets().open(name);
        } catch (IOException | RuntimeException e) {
            in = null;
        }
        decode(in, "assets/" + name, callback);
    }

    /** Reads the stream to its end and closes it. */
    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        decode(inputStream, cacheKey, callback);
    }

    private void decode(InputStream stream, String source, final ParseCompletion callback) {
        long size = 0;
        if (stream != null) {
            try (InputStream in = stream) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    size += n;
                }
            } catch (IOException | RuntimeException e) {
                size = 0;
            }
        }
        final SVGAVideoEntity entity = size > 0 ? new SVGAVideoEntity(source, size) : null;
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
