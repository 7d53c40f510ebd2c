package files;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** File helpers of the config SDK's cache and preload: its folders, temp files and zips. */
public final class FileUtils {
    private FileUtils() {
    }

    /** The folder name under the app's files folder, created when missing; null if it can't be. */
    public static File getDir(Context context, String name) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    private static File cacheRoot() {
        Context context = app.context.AppContextHolder.getAppContext();
        return context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
    }

    /** Copies the stream into a new temp file and closes it; the path, or "" on failure. */
    public static String saveToTempFile(InputStream in) {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            File file = File.createTempFile("preload", ".tmp", cacheRoot());
            try (OutputStream out = new FileOutputStream(file)) {
                copy(input, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Unpacks the zip at zipPath into a new folder beside it: the folder and the paths of the
     * files taken out, or null when it isn't a readable zip. Entries leaving the folder are skipped.
     */
    public static Pair<String, List<String>> unzip(String zipPath) {
        if (zipPath == null || zipPath.isEmpty()) {
            return null;
        }
        File zip = new File(zipPath);
        File target = new File(zip.getParentFile(), zip.getName() + "_unzip");
        List<String> files = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            if (!target.exists() && !target.mkdirs()) {
                return null;
            }
            String root = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
                files.add(out.getAbsolutePath());
            }
            return new Pair<>(target.getAbsolutePath(), files);
        } catch (IOException e) {
            deleteDirectory(target);
            return null;
        }
    }

    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
