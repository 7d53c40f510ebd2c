package com.example.config.view.svgaframe;

import androidx.annotation.Nullable;

import com.example.config.view.AvatarFrameView;

/**
 * A list row that shows avatars with animated frames, so an adapter can release the frames'
 * animations when rows leave. A row with one avatar returns null as its left avatar.
 */
public interface AvatarFrameHolder {
    @Nullable
    AvatarFrameView getAvatarView();

    @Nullable
    AvatarFrameView getLeftAvatarView();
}
