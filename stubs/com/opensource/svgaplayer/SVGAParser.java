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
        decode(in, "assets/" + name, callback, true);
    }

    /** Reads the stream to its end, and closes it only when closeInputStream is true. */
    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        decode(inputStream, cacheKey, callback, closeInputStream);
    }

    private void decode(InputStream stream, String source, final ParseCompletion callback, boolean close) {
        long size = 0;
        if (stream != null) {
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) > 0) {
                    size += n;
                }
                if (close) stream.close();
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
