package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import pl.calmetix.bubble.M;

// SKELETON (issue 3 replaces it)
public class GameScreen extends BaseScreen {
    public static int[] bounceTable, scoreLevels, stateFlags;
    public static int currentStage, currentDifficulty, lastLevel, difficulty;
    public static byte pendingPower;
    public static final Vector entries = new Vector();
    public static final int[] stageStars = new int[7];
    public static final long[] collectedBubbles = new long[7];
    public static final long[] achievementProgress = new long[7];
    public static final long[] slotCounts = new long[7];
    public boolean gameFinished;
    int rankingId, level, bigBonus, hours, bonusCount, comboCount, currentBubble, shootBubble, animTick, bestLevel, bonus;
    float scrollSpeed, baseSpeed, bigBonusY, hoursFraction, bonusY, nextBonusY;
    final long[] achievementGoals = new long[7];
    final String[] menuHints = new String[7], countLabels = new String[7];
    int slotCount, interval, bonusStart, bonusInterval;
    float speed, acceleration;
    final long[] slotTargets = new long[7];
    final String[] slotTargetTexts = new String[7], slotCountTexts = new String[7];
    public GameScreen(GameView view, M game, int mode) { super(view, 240, 320); }
    public void start() {}
    public void saveProgress() {}
    public void writeState(ByteArrayOutputStream out) {}
    public int readState(ByteArrayInputStream in) { return 1; }
    public int getSelection() { return 0; }
    public static int[] getStageThresholds(int power, int level, int mode) { return null; }
    public static String formatTime(long value) { return Long.toString(value); }
    public boolean update() { return false; }
}
