package com.example.config.view.svgaframe;

import androidx.annotation.Nullable;

import com.example.config.view.AvatarFrameView;

/**
 * A list row that shows avatars with animated frames, so an adapter can release the frames'
 * animations when rows leave. A row with one avatar has no left avatar (null).
 */
public interface AvatarFrameHolder {
    @Nullable
    AvatarFrameView getAvatarView();

    @Nullable
    default AvatarFrameView getLeftAvatarView() {
        return null;
    }
}
