package com.example.config.model;

/**
 * A video item ("GraphVideo"): is_video tells whether video_url can be played.
 */
public class VideoDetailModel extends DetailModel {
    private boolean is_video;
    private String video_url;

    public boolean isIs_video() {
        return is_video;
    }

    public String getVideo_url() {
        return video_url;
    }
}
