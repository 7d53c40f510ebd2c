package com.example.cache;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.config.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Video view with a cover image: the cover (loadCoverImage) shows until the video plays. It plays
 * its URL (setUp/startPlayLogic) and, with no URL to play, reports error 101. resumePlay picks a
 * paused video up again or starts it.
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {
    /** Error code reported when there is no URL to play. */
    private static final int ERROR_NO_URL = 101;

    protected ImageView mCoverImage;
    protected int mDefaultRes;
    protected int mFailedRes;
    /** Whether the user started this playback with a tap, so its start/pause button stays shown. */
    protected boolean mByStartedClick;

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cover;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImage = findViewById(R.id.thumbImage);
        mThumbImageView = mCoverImage;
        if (mStartButton != null) {
            mStartButton.setOnClickListener(v -> {
                mByStartedClick = true;
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    onVideoPause();
                } else {
                    resumePlay();
                }
            });
        }
    }

    /** Shows [url] as the cover, with [defaultRes] while it loads and [failedRes] if it fails. */
    public void loadCoverImage(String url, int defaultRes, int failedRes) {
        mDefaultRes = defaultRes;
        mFailedRes = failedRes;
        if (mCoverImage == null) {
            return;
        }
        Glide.with(getContext().getApplicationContext())
                .load(url)
                .apply(new RequestOptions().centerCrop().placeholder(defaultRes).error(failedRes))
                .into(mCoverImage);
    }

    /** The loading indicator of the layout, if it has one. */
    public View getLoading() {
        return findViewById(R.id.loading);
    }

    public void setByStartedClick(boolean byStartedClick) {
        mByStartedClick = byStartedClick;
    }

    /** Resumes a paused video; a video that is not playing starts from the beginning. */
    public void resumePlay() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else if (!isInPlayingState()) {
            startPlayLogic();
        }
    }

    @Override
    protected void prepareVideo() {
        if (mUrl == null || mUrl.isEmpty()) {
            handleNoPlayableUrl();
            return;
        }
        startPlayback();
    }

    /** Plays the current URL again (after the URL was changed). */
    protected void prepareCurrentUrl() {
        prepareVideo();
    }

    /** Starts playing mUrl; subclasses may start it differently. */
    protected void startPlayback() {
        startBasePlayback();
    }

    /** The player's own start of mUrl. */
    protected void startBasePlayback() {
        super.prepareVideo();
    }

    /** There is no URL to play: reported as an error. */
    protected void handleNoPlayableUrl() {
        onError(ERROR_NO_URL, ERROR_NO_URL);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        if (!mByStartedClick) {
            setViewShowState(mStartButton, View.INVISIBLE);
        }
    }
}
