package compress.path;

/**
 * The text modes of an Aztec code (0 upper, 1 lower, 2 digit, 3 mixed, 4 punctuation) and the
 * tokens that move between them. A COSTS entry is the latch from one mode to another: its bit
 * width in the high 16 bits and the token value in the low 16. NEXT_MODE holds the shift token
 * (one character only) from a mode to another, or -1 where there is none.
 */
final class ModeTables {
    static final String[] MODE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

    static final int[][] COSTS = {
            // from UPPER
            {0, latch(28, 5), latch(30, 5), latch(29, 5), latch((29 << 5) | 30, 10)},
            // from LOWER
            {latch((30 << 4) | 14, 9), 0, latch(30, 5), latch(29, 5), latch((29 << 5) | 30, 10)},
            // from DIGIT
            {latch(14, 4), latch((14 << 5) | 28, 9), 0, latch((14 << 5) | 29, 9), latch((14 << 10) | (29 << 5) | 30, 14)},
            // from MIXED
            {latch(29, 5), latch(28, 5), latch((29 << 5) | 30, 10), 0, latch(30, 5)},
            // from PUNCT
            {latch(31, 5), latch((31 << 5) | 28, 10), latch((31 << 5) | 30, 10), latch((31 << 5) | 29, 10), 0},
    };

    static final int[][] NEXT_MODE = {
            {-1, -1, -1, -1, 0},
            {28, -1, -1, -1, 0},
            {15, -1, -1, -1, 0},
            {-1, -1, -1, -1, 0},
            {-1, -1, -1, -1, -1},
    };

    private ModeTables() {
    }

    private static int latch(int value, int bits) {
        return (bits << 16) | value;
    }
}
