/*
 * Supplies the transcode output directories under the chosen-media base path and empties them on
 * each request. The base path is looked up once and cached in a static field. Each getter creates
 * its directory if it is missing. If the directory already existed, or creation failed, the files
 * directly inside it are deleted before the absolute path is returned.
 */
package com.example.config;

import android.content.Context;

import java.io.File;

/**
 * 多媒体路径工具
 */
public abstract class MediaPathUtil {

    private static String basePath;

    private static String getBasePath(){
        // Subfolder names are appended to this path without a separator, so the path must already
        // end with one.
        if (basePath == null){
            basePath = DirsUtils.instance.getDirPath("CHOSEN_MEDIA");
        }
        return basePath;
    }

    /**
     * 多媒体转码文件目录
     *
     * @param context
     * @return 多媒体转码文件目录
     */
    public static String getTranscodeDir(Context context) {
        File dir = new File(getBasePath() + "transcode/");
        // 目录已存在或创建失败时清空目录内容
        if (dir.exists() || !dir.mkdirs()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files){
                    file.delete();
                }
            }
        }

        return dir.getAbsolutePath();
    }

    /**
     * 多图转码文件目录
     *
     * @param context
     * @return 多媒体转码文件目录
     */
    public static String getTranscodeImageDir(Context context) {
        File dir = new File(getBasePath() + "transcodeimg/");

        // 目录已存在或创建失败时清空目录内容
        if (dir.exists() || !dir.mkdirs()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files){
                    file.delete();
                }
            }
        }

        return dir.getAbsolutePath();
    }


}
