package unnamed;

// SKELETON (issue 3 replaces it)
public final class LevelData {
    static final int[] bounceTable = {0}, scoreLevels = {0}, stateFlags = {0};
    public LevelData() {}
    static void loadBubbles(int board, long[] out) {}
}
