// Stand-in for GSYVideoPlayer's Debuger (the player library isn't served here): error log lines.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    public static void printfError(String message) {
        Log.e("GSYVideoPlayer", String.valueOf(message));
    }
}
