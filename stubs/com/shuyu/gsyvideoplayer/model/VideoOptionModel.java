// Stand-in for GSYVideoPlayer's VideoOptionModel (the player library isn't served here): one
// player option, its category, name and value.
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private final int category;
    private final String name;
    private final int value;

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }
}
