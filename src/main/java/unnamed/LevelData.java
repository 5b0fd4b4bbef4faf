package unnamed;

/** Board data: the Easy-peasy boards and medal times, the Dynamic rewards and the shared tables. */
public final class LevelData {
    /** Sine of 0..90 degrees, fixed point with 1024 as one: the direction of a shot by its aim. */
    static final int[] bounceTable = new int[91];
    /** Neverending points per collected bubble, by level / 10 (the last entry from level 40 on). */
    static final int[] scoreLevels = { 1, 2, 3, 4, 5 };
    /** The map's board state for a finish within the gold, silver or bronze time, or over them. */
    static final int[] stateFlags = { 5, 4, 3, 2 };

    static {
        for (int i = 0; i <= 90; i++) {
            // Adding 0.5 before floor rounds to the nearest integer: 30 degrees gives 512 and 90
            // degrees gives 1024.
            bounceTable[i] = (int) Math.floor(1024 * Math.sin(i * Math.PI / 180) + 0.5);
        }
    }

    public LevelData() {
    }

    /** Bubbles of each colour a gold finish of Dynamic board `board` gives: its goals (-1 none). */
    static void loadBubbles(int board, long[] out) {
        LevelPresets.fillThresholds(board, out);
    }

    // The 98 Easy-peasy boards are generated from the board number: later boards have more
    // colours and rows, and each cell's colour comes from a generator seeded with the number.

    /** Colours on Easy-peasy board `board`: 3 to 6. */
    static int colours(int board) {
        // Boards 0..24 have 3 colours, 25..49 have 4, 50..74 have 5 and 75..97 have 6.
        return 3 + board / 25;
    }

    /** Fills the first rows of the grid (8 cells a row; rows alternate 8 and 7 wide) for `board`. */
    static void fillBoard(int board, byte[] grid) {
        // Rows go from 3 (boards 0..32) to 5 (boards 66..97). The seed depends only on the board,
        // so a board always gets the same grid.
        int seed = board + 1, rows = 3 + board / 33, colours = colours(board);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < ((r & 1) == 0 ? 8 : 7); c++) {
                // Linear congruential step. Int overflow wraps silently, and the sequence relies
                // on that wrap.
                seed = seed * 1103515245 + 12345;
                // Bits 16..30 give 0..32767, which is reduced to a colour 0..colours-1.
                grid[r * 8 + c] = (byte) (((seed >>> 16) & 0x7FFF) % colours);
            }
        }
    }

    /** Seconds for gold, silver and bronze on Easy-peasy board `board`, and the clock's scale. */
    static int[] medalTimes(int board) {
        // Board 0 gives 40, 70, 100 and 130 seconds: each medal is 30 s after the previous one.
        int gold = 40 + board;
        return new int[] { gold, gold + 30, gold + 60, gold + 90 };
    }
}
