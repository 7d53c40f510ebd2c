// Stand-in for GSYVideoPlayer's ExoSourceManager (its exo2 module isn't served here): builds a
// media3 MediaSource for a URL with the served media3 library; headers go with HTTP requests.
package tv.danmaku.ijk.media.exo2;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import java.io.File;
import java.util.Map;

public class ExoSourceManager {
    private final Context context;
    private final Map<String, String> mapHeadData;

    private ExoSourceManager(Context context, Map<String, String> mapHeadData) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mapHeadData = mapHeadData;
    }

    public static ExoSourceManager newInstance(Context context, Map<String, String> mapHeadData) {
        return new ExoSourceManager(context, mapHeadData);
    }

    /** Preview, cache and looping are left to the player; the source reads the URL as it is. */
    public MediaSource getMediaSource(String dataSource, boolean preview, boolean cacheEnable, boolean isLooping,
            File cacheDir, String overrideExtension) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory();
        if (mapHeadData != null) {
            http.setDefaultRequestProperties(mapHeadData);
        }
        return new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(context, http))
                .createMediaSource(MediaItem.fromUri(Uri.parse(dataSource)));
    }
}
