package app.encode;

import android.util.Base64;

/** Text form of encrypted bytes: Base64 without line breaks. */
public final class Encoder {
    private Encoder() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
