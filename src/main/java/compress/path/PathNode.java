package compress.path;

import compress.bits.BitWriter;

/**
 * One step of an encoding path: a token of a few bits, or a run of raw bytes taken from the
 * input. Each node knows the node before it, so a path is a chain back to ROOT.
 */
class PathNode {
    /** The empty path. */
    static final PathNode ROOT = new PathNode(null, 0, 0, false);

    private static final int BINARY_SHIFT = 31;

    private final PathNode parent;
    private final int value;
    private final int length;
    private final boolean bytes;

    private PathNode(PathNode parent, int value, int length, boolean bytes) {
        this.parent = parent;
        this.value = value;
        this.length = length;
        this.bytes = bytes;
    }

    PathNode parent() {
        return parent;
    }

    /** The path extended by a token of bitCount bits. */
    PathNode append(int value, int bitCount) {
        return new PathNode(this, value, bitCount, false);
    }

    /** The path extended by the byteCount input bytes from start, written in binary-shift mode. */
    PathNode trimTo(int start, int byteCount) {
        return new PathNode(this, start, byteCount, true);
    }

    void emit(BitWriter out, byte[] input) {
        if (this == ROOT) {
            return;
        }
        if (!bytes) {
            out.appendBits(value, length);
            return;
        }
        for (int i = 0; i < length; i++) {
            if (i == 0 || (i == 31 && length <= 62)) {
                // A binary shift followed by its length: 5 bits up to 31 bytes, else 5 + 11.
                out.appendBits(BINARY_SHIFT, 5);
                if (length > 62) {
                    out.appendBits(length - 31, 16);
                } else if (i == 0) {
                    out.appendBits(Math.min(length, 31), 5);
                } else {
                    out.appendBits(length - 31, 5);
                }
            }
            out.appendBits(input[value + i] & 0xff, 8);
        }
    }

    @Override
    public String toString() {
        return bytes ? "<" + value + "::" + (value + length - 1) + ">" : "<" + value + "/" + length + ">";
    }
}
