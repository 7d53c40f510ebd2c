package compress.bits;

import java.util.Arrays;

/** A growing sequence of bits, written most significant bit first. */
public final class BitWriter {
    private long[] words = new long[4];
    private int size;

    public int getSize() {
        return size;
    }

    public boolean get(int index) {
        return (words[index >> 6] & (1L << (63 - (index & 63)))) != 0;
    }

    /** Appends the low numBits bits of value, highest first. */
    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("numBits must be between 0 and 32");
        }
        for (int bit = numBits - 1; bit >= 0; bit--) {
            appendBit(((value >> bit) & 1) == 1);
        }
    }

    public void appendBit(boolean bit) {
        if (size == words.length * 64) {
            words = Arrays.copyOf(words, words.length * 2);
        }
        if (bit) {
            words[size >> 6] |= 1L << (63 - (size & 63));
        }
        size++;
    }

    /** The bits packed into bytes, the last byte padded with zero bits. */
    public byte[] toBytes() {
        byte[] bytes = new byte[(size + 7) / 8];
        for (int i = 0; i < size; i++) {
            if (get(i)) {
                bytes[i >> 3] |= (byte) (0x80 >> (i & 7));
            }
        }
        return bytes;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            builder.append(get(i) ? 'X' : '.');
        }
        return builder.toString();
    }
}
