package app.util;

import android.text.TextUtils;

import app.encode.Encoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class Crypto {
    // Placeholder key material
    private static byte[] keyBytes = new byte[]{
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 0,
            (byte) 0, (byte) 0,
            (byte) 0,
            (byte) 0, (byte) 0,
            (byte) 0,
            (byte) 0, (byte) 0,
            (byte) 0,
            (byte) 0};

    public static byte[] encrypt(byte[] data) {
        if (data == null) return null;

        try {
            byte[] keyIvBytes = Crypto.deriveKey(keyBytes);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyIvBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(keyIvBytes));
            return cipher.doFinal(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static byte[] deriveKey(byte[] bytes) {
        return mix(bytes, 4);
    }

    public static byte[] mix(byte[] bytes, int mixLength) {
        if (bytes == null || bytes.length <= 0 || mixLength <= 0 || bytes.length <= mixLength) {
            return bytes;
        }

        try {
            int length = bytes.length;
            byte[] unshuffled = unshuffle(bytes, mixLength);
            if (unshuffled == null) {
                return bytes;
            } else {
                byte[] retBytes = new byte[length];

                int preIndex = computeSplitIndex(mixLength);

                int postIndex = length - (mixLength - preIndex);
                int i = 0;
                while (i < preIndex) {
                    retBytes[i] = unshuffled[i];
                    i++;
                }

                int j = postIndex;
                while (j < length) {
                    retBytes[j] = unshuffled[preIndex + j - postIndex];
                    j++;
                }

                int k = preIndex;
                while (k < postIndex) {
                    retBytes[k] = (byte) (bytes[k] ^ unshuffled[(k - preIndex) % mixLength]);
                    k++;
                }
                return retBytes;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static byte[] encryptString(String data) {
        if (TextUtils.isEmpty(data)) return null;

        try {
            byte[] bytes = data.getBytes("UTF-8");
            return encrypt(bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static byte[] unshuffle(byte[] bytes, int shuffleLength) {
        if (bytes == null || shuffleLength <= 0) return bytes;

        if (bytes.length < shuffleLength) {
            return bytes;
        }

        try {
            byte[] unshuffledBytes = new byte[shuffleLength];

            int length = bytes.length;
            int headIndex = computeSplitIndex(shuffleLength);

            int tailIndex = length - (shuffleLength - headIndex);
            for (int floatIndex = 0; floatIndex < headIndex; floatIndex++) {
                unshuffledBytes[floatIndex] = bytes[floatIndex];
            }

            for (int i = tailIndex; i < length; i++) {
                unshuffledBytes[headIndex + i - tailIndex] = bytes[i];
            }

            byte[] unMixedBytes = new byte[shuffleLength];
            int tailHeadIndex = 0;
            int originalIndex = 0;

            // Each step places one or two source bytes alternately at the front and back
            while (tailHeadIndex < shuffleLength) {
                int unshuffledIndex = tailHeadIndex + 1;

                if (originalIndex % 2 == 0) {
                    unMixedBytes[originalIndex] = unshuffledBytes[tailHeadIndex];
                    if (unshuffledIndex < shuffleLength) {
                        unMixedBytes[shuffleLength - 1 - originalIndex] = unshuffledBytes[unshuffledIndex];
                        unshuffledIndex+=1;
                    }
                } else {
                    unMixedBytes[shuffleLength - 1 - originalIndex] = unshuffledBytes[tailHeadIndex];
                    if (unshuffledIndex < shuffleLength) {
                        unMixedBytes[originalIndex] = unshuffledBytes[unshuffledIndex];
                        unshuffledIndex+=1;
                    }
                }

                originalIndex++;
                tailHeadIndex = unshuffledIndex;
            }
            return unMixedBytes;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private static int computeSplitIndex(int shuffleLength) {
        if (shuffleLength % 2 == 0) {
            return shuffleLength / 2;
        }

        int head = (shuffleLength - 1) / 2;
        if (head % 2 == 0) {
            head += 1;
        } else {
            head = (((shuffleLength - 2) / 2) / 2 * 2) + 1;
        }
        return head;
    }

    public static String encryptToString(String text) {
        if (TextUtils.isEmpty(text)) return "";

        try {
            return Encoder.encode(encryptString(text));
        } catch (Exception ex) {
        }

        return "";
    }
}
