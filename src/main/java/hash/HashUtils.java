package hash;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 digests of the config SDK: cache keys of URLs and checksums of downloads. */
public final class HashUtils {
    private HashUtils() {
    }

    /** The lower-case hex MD5 of the URL, usable as a disk-cache key. */
    public static String getCacheKey(String url) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return hex(md5.digest((url == null ? "" : url).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return String.valueOf(url == null ? 0 : url.hashCode());
        }
    }

    /** The hex MD5 of everything left in the stream, which is then closed; "" when unreadable. */
    public static String streamMd5(InputStream in) {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            return hex(md5.digest());
        } catch (Exception e) {
            return "";
        }
    }

    public static String fileMd5(String path) {
        try {
            return streamMd5(new FileInputStream(path));
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
