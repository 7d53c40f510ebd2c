/*
 * Scores a QR code module matrix for mask selection. runPenalty, penaltyBlocks,
 * penaltyFinderPatterns and penaltyBalance each read the ByteMatrix cells, where 1 is dark and any
 * other value is treated as light, and return penalty points. totalPenalty adds only the
 * horizontal and vertical run scores. shouldFlipBit decides, for one of eight mask patterns,
 * whether the module at column x and row y is inverted.
 */
package qrcode;

import com.google.zxing.qrcode.encoder.ByteMatrix;

abstract class MaskPenalty {

    /**
     * Sum of row runs and column runs; the block, finder and balance scores are not included here.
     */
    static int totalPenalty(ByteMatrix matrix) {
        return runPenalty(matrix, true) + runPenalty(matrix, false);
    }

    // Penalizes runs of five or more same-colored cells in a row or column
    private static int runPenalty(ByteMatrix matrix, boolean isHorizontal) {
        // size1 counts the lines scanned and size2 the cells per line. Horizontal mode reads
        // cells[i][j] along row i; vertical mode reads cells[j][i] down column i.
        int size1 = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int size2 = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] cells = matrix.getArray();
        int total = 0;
        for (int i = 0; i < size1; i++) {
            byte last;
            int count;
            // Reset for each line, so runs never continue from one line into the next.
            last = -1;
            count = 0;
            for (int j = 0; j < size2; j++) {
                byte current = isHorizontal ? cells[i][j] : cells[j][i];
                if (current != last) {
                    // A run of n cells with n of at least 5 costs n − 2: five in a row gives 3 and
                    // seven gives 5.
                    if (count >= 5) {
                        total += count - 2;
                    }
                    count = 1;
                    last = current;
                } else {
                    count++;
                }
            }
            // Settles a run that reaches the end of the line, since no color change closed it
            // inside the loop.
            if (count >= 5) {
                total += count - 2;
            }
        }
        return total;
    }

    // Penalizes 2x2 blocks of the same color
    static int penaltyBlocks(ByteMatrix matrix) {
        byte[][] cells = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int count = 0;
        for (int y = 0; y < height - 1; y++) {
            byte[] rowY = cells[y];
            int x = 0;
            while (x < width - 1) {
                byte b = rowY[x];
                // Blocks may overlap, so a uniform 3×3 area holds four 2×2 blocks and scores 12.
                if (b == rowY[x + 1] && b == cells[y + 1][x] && b == cells[y + 1][x + 1]) {
                    count++;
                }
                x++;
            }
        }
        return count * 3;
    }

    // Penalizes 1:1:3:1:1 patterns with four light cells on either side
    static int penaltyFinderPatterns(ByteMatrix matrix) {
        byte[][] cells = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] rowY = cells[y];
                // Matches dark, light, three dark, light, dark across the seven cells starting at
                // x. It counts only when the four cells before x, or the four after x+6, hold no
                // dark cell.
                if (x + 6 < width && rowY[x] == 1 &&
                        rowY[x + 1] == 0 && rowY[x + 2] == 1 && rowY[x + 3] == 1 &&
                        rowY[x + 4] == 1 && rowY[x + 5] == 0 && rowY[x + 6] == 1 &&
                        (isRangeClear(rowY, x - 4, x) || isRangeClear(rowY, x + 7, x + 11))) {
                    count++;
                }
                // Same test down the column from row y. Both directions are checked at every cell,
                // and each match later costs 40.
                if (y + 6 < height &&
                        cells[y][x] == 1 && cells[y + 1][x] == 0 && cells[y + 2][x] == 1 && cells[y + 3][x] == 1 &&
                        cells[y + 4][x] == 1 && cells[y + 5][x] == 0 && cells[y + 6][x] == 1 &&
                        (isColumnRangeClear(cells, x, y - 4, y) || isColumnRangeClear(cells, x, y + 7, y + 11))) {
                    count++;
                }
            }
        }
        return count * 40;
    }

    // Penalizes deviation of the dark-cell ratio from 50%
    static int penaltyBalance(ByteMatrix matrix) {
        byte[][] cells = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int darkCount = 0;
        for (int y = 0; y < height; y++) {
            byte[] row = cells[y];
            for (int x = 0; x < width; x++) {
                if (row[x] == 1) {
                    darkCount++;
                }
            }
        }
        int total = matrix.getHeight() * matrix.getWidth();

        // delta is twice the distance of the dark count from half, so |delta|*10/total counts
        // whole 5% steps of deviation. Example: 441 cells with 265 dark give delta 89, then
        // 890/441 = 2 and a score of 20. A 0×0 matrix divides by zero.
        int delta = 2 * darkCount - total;
        return (Math.abs(delta) * 10 / total) * 10;
    }

    /**
     * x is the column and y the row; true means the module is inverted under that pattern. For
     * example, pattern 2 flips every column whose index is a multiple of 3.
     */
    static boolean shouldFlipBit(int maskPattern, int x, int y) {
        switch (maskPattern) {
            case 0: {
                int sum = y + x;
                int riskCheck = sum & 1;
                return riskCheck == 0;
            }
            case 1: {
                int riskCheck = y & 1;
                return riskCheck == 0;
            }
            case 2: {
                int riskCheck = x % 3;
                return riskCheck == 0;
            }
            case 3: {
                int riskCheck = (y + x) % 3;
                return riskCheck == 0;
            }
            case 4: {
                int row = y / 2;
                int column = x / 3;
                int sum = row + column;
                int riskCheck = sum & 1;
                return riskCheck == 0;
            }
            case 5: {
                int product = y * x;
                // The sum is zero only when y*x is divisible by both 2 and 3, that is, by 6.
                int riskCheck = (product & 1) + (product % 3);
                return riskCheck == 0;
            }
            case 6: {
                int product = y * x;
                int temp = (product & 1) + (product % 3);
                // Selects the module when the same sum as in pattern 5 is even.
                int riskCheck = temp & 1;
                return riskCheck == 0;
            }
            case 7: {
                int temp = ((y + x + (y * x % 3)) & 1);
                return temp == 0;
            }
            // Only patterns 0 to 7 are defined; any other value throws.
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
    }

    /**
     * Checks the half-open range [from, to), clamped to the row, so positions past either edge
     * count as light.
     */
    private static boolean isRangeClear(byte[] row, int from, int to) {
        int start = Math.max(from, 0);
        int end = Math.min(to, row.length);
        for (int x = start; x < end; x++) {
            if (row[x] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as isRangeClear, but down column col, clamped to the number of rows.
     */
    private static boolean isColumnRangeClear(byte[][] matrix, int col, int from, int to) {
        int start = Math.max(from, 0);
        int end = Math.min(to, matrix.length);
        for (int y = start; y < end; y++) {
            if (matrix[y][col] == 1) {
                return false;
            }
        }
        return true;
    }
}
