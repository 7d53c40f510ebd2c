/*
 * Keeps a process-wide disk cache of byte and string entries, backed by a DiskLruCache in the
 * ".h5/" directory that FileUtils returns. The constructor opens that cache on a background
 * thread. Until the open finishes, the cache field is null, so every read returns null and every
 * write or removal is skipped. Each accessor is synchronized on the instance and first checks that
 * the cache exists and is open. The cache is opened with one value per entry, which is why reads
 * and writes use value index 0.
 */
package app.cache;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import app.context.AppContextHolder;
import files.FileUtils;
import app.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache {

    protected DiskLruCache cache;
    protected File directory;
    private static DiskCache instance;

    /**
     * The directory lookup, the space query and the open all run off the calling thread. An
     * IOException there is only printed, which leaves the cache null, so the accessors then do
     * nothing.
     */
    public DiskCache(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    directory = FileUtils.getDir(context, ".h5/");
                    Logger.debug("cache.SPAbsDiskCache", "mDir=" + directory);
                    if (directory != null) {
                        long cacheSize = calculateCacheSize(directory, 5L * 1024 * 1024, 50L * 1024 * 1024);
                        cache = DiskLruCache.open(directory, 1, 1, cacheSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Takes 2% of the volume's total bytes (block count times block size, divided by 50) and
     * clamps it to [minSize, maxSize]. With the 5 MB and 50 MB bounds used above, a 16 GB volume
     * gives about 327 MB and is cut to 50 MB. A 100 MB volume gives 2 MB and is raised to 5 MB. If
     * StatFs throws, size keeps minSize.
     */
    static long calculateCacheSize(File dir, long minSize, long maxSize) {
        long size = minSize;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());

            //noinspection UnnecessaryLocalVariable
            long available = ((long) statFs.getBlockCount() * statFs.getBlockSize()) / 50;

            // Target 2% of the total space.
            size = available;

        } catch (Exception e) {
        }

        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, maxSize), minSize);
    }

    /**
     * 单例
     */
    public static DiskCache getInstance() {
        // The first caller also starts the asynchronous open in the constructor, so calls made
        // right after it may find no cache yet.
        if (instance == null) {
            synchronized (DiskCache.class) {
                if (instance == null) {
                    instance = new DiskCache(AppContextHolder.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * 获取资源
     */
    public synchronized InputStream getStream(String key) throws IOException {
        // Returns null both on a miss and while the cache is unopened or closed, so callers cannot
        // tell these cases apart.
        if (null != cache && !cache.isClosed()) {
            DiskLruCache.Snapshot snapshot = cache.get(key);
            if (null != snapshot) {
                return snapshot.getInputStream(0);
            }
        }
        return null;
    }

    /**
     * 缓存资源
     */
    public synchronized void put(String key, InputStream in) {
        // The input is copied in 1 KB chunks and, once this guard passes, closed in the finally
        // block even on failure; if the guard fails, the stream is left open for the caller. A
        // null editor skips the write, and an IOException aborts the edit so no partial entry is
        // committed.
        if (null != cache && !cache.isClosed() && !TextUtils.isEmpty(key) && null != in) {
            DiskLruCache.Editor edit = null;
            OutputStream out = null;
            try {
                edit = cache.edit(key);
                if (edit != null) {
                    out = edit.newOutputStream(0);
                    if (null != out) {
                        out = new BufferedOutputStream(out);
                        byte[] buf = new byte[1024];
                        int readCount = 0;
                        while ((readCount = in.read(buf)) != -1) {
                            out.write(buf, 0, readCount);
                        }
                        out.flush();
                    }
                    edit.commit();
                }
            } catch (IOException e) {
                Logger.error("cache.SPAbsDiskCache", "save e = ", e);
                if (edit != null) {
                    try {
                        edit.abort();
                    } catch (Exception ignored) {
                    }
                }
            } finally {
                try {
                    if (null != in)
                        in.close();
                } catch (IOException e) {
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * 保存String资源
     */
    public synchronized void putString(String key, String value) {
        // Null or empty values are skipped, so an empty string is never stored. The bytes come
        // from getBytes() in the platform default charset, so readers must decode with that
        // charset.
        if (null != cache && !cache.isClosed() && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            DiskLruCache.Editor edit = null;
            OutputStream out = null;
            try {
                edit = cache.edit(key);
                if (edit != null) {
                    out = edit.newOutputStream(0);
                    if (null != out) {
                        out = new BufferedOutputStream(out);
                        out.write(value.getBytes());
                        out.flush();
                    }
                    edit.commit();
                }
            } catch (IOException e) {
                Logger.error("cache.SPAbsDiskCache", "save e = ", e);
                if (edit != null) {
                    try {
                        edit.abort();
                    } catch (Exception ignored) {
                    }
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * 移除资源
     */
    public synchronized void remove(String key) throws IOException {
        // Unlike the writers, this passes errors from the underlying removal to the caller as
        // IOException.
        if (null != cache && !cache.isClosed() && !TextUtils.isEmpty(key)) {
            cache.remove(key);
        }
    }

}
