/*
 * Downloads a URL to a local file through Glide and blocks the calling thread until the file or a
 * failure arrives.
 */
package com.example.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;

/**
 * 同步使用Glide下载文件
 */
public abstract class GlideFileDownloader {

    /**
     * 同步下载文件使用Glide
     *
     * @param context 上下文
     * @param url URL
     * @return 下载文件
     */
    public static File downloadFileSync(Context context, String url) {
        try {
            FutureTarget<File> future = Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .submit();
            // Any failure, including an interrupted wait, is printed and turns into a null return.
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
