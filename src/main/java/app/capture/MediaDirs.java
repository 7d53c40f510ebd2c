/*
 * Static helpers for media working folders, each built under a root path fetched once from
 * DirsUtils by the "CHOSEN_MEDIA" key. The transcode helpers can empty their folder before
 * returning its absolute path. saveThumbnail writes a bitmap as a JPEG into a given folder.
 */
package app.capture;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.config.DirsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class MediaDirs {

    private static String chosenMediaDir;

    private static String getRootDir() {
        // The cached root is concatenated directly with subfolder names, so it has to end with a
        // separator.
        if (chosenMediaDir == null) {
            chosenMediaDir = DirsUtils.instance.getDirPath("CHOSEN_MEDIA");
        }
        return chosenMediaDir;
    }

    public static String getTranscodeDir(Context ctx) {
        return getTranscodeDirCleared(ctx, true);
    }

    public static String getTranscodeDirCleared(Context ctx, boolean cleared) {
        File dir = new File(getRootDir() + "transcode/");
        // Files are deleted only when cleared is true and the folder either already existed or
        // mkdirs failed; a folder that was just created is empty. Only direct children are
        // deleted.
        if ((dir.exists() || !dir.mkdirs()) && cleared) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        return dir.getAbsolutePath();
    }

    public static String getTranscodeImageDir(Context ctx, Boolean cleared) {
        File dir = new File(getRootDir() + "transcodeimg/");
        if ((dir.exists() || !dir.mkdirs()) && cleared) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        return dir.getAbsolutePath();
    }

    public static String saveThumbnail(Bitmap bitmap, String storePath, int quality) {
        if (null == bitmap) {
            return null;
        }
        File fPath = new File(storePath);
        if (!fPath.exists()) {
            fPath.mkdir();
        }
        // The name has no extension and changes per millisecond, so two calls in the same
        // millisecond target the same file.
        String fName = "thumb_" + System.currentTimeMillis();
        File savePath = new File(fPath, fName);
        //保存图片
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return savePath.getAbsolutePath();
    }


}
