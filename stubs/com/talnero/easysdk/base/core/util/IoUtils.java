// Stand-in for the SP easy SDK's stream and file reader (an outside SDK that no registry serves): reads
// a stream or file as UTF-8 text, or gives null when it can't be read.
package com.talnero.easysdk.base.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class IoUtils {
    public static String readStream(InputStream in, boolean close) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (close) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String readFile(File file, boolean close) {
        try {
            return readStream(new FileInputStream(file), true);
        } catch (IOException e) {
            return null;
        }
    }
}
