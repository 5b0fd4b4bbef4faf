package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.bubble.M;

/**
 * The board: a field of 30 px bubbles in rows 26 px apart that alternate 8 and 7 wide, the wall
 * above them, the launcher below, the goals and the medal clock. Modes: 1 Easy-peasy (clear the
 * board), 2 Dynamic (collect the goals), 3 Neverending (endless levels).
 * State changes happen in update() on the render thread; the key, message and dialog hooks on the
 * event thread only leave requests for it.
 */
public class GameScreen extends BaseScreen {
    public static int[] bounceTable, scoreLevels, stateFlags;
    public static int boardIndex, mapStage, mapLevel, difficulty;
    public static byte pendingPower;
    public static final Vector boardEvents = new Vector();
    public static final int[] medalBubbles = new int[7];
    public static final long[] collectedBubbles = new long[7];
    public static final long[] achievementProgress = new long[7];
    public static final long[] slotCounts = new long[7];
    /** The Neverending run's score (collected bubbles weighted by scoreLevels), for the ranking. */
    public static long score;
    public boolean gameFinished;
    // set by LevelPresets.configureLevel (mode 2)
    int colourCount, level, bigBonus, hours, bonusCount, comboCount, currentBubble, shootBubble, animTick, bestLevel, goalCount;
    float scrollSpeed, baseSpeed, bigBonusY, hoursFraction, bonusY, nextBonusY;
    final long[] achievementGoals = new long[7];
    final String[] goalTexts = new String[7], countLabels = new String[7];
    // set by Row.applyLevel (mode 3); interval is kept as Row sets it: the wall speed is speed * acceleration / 10
    int slotCount, interval, bonusStart, bonusInterval;
    float speed, acceleration;
    final long[] slotTargets = new long[7];
    final String[] slotTargetTexts = new String[7], slotCountTexts = new String[7];

    static final int ROWS = 11, TOP = 34, LINE = 258, ROW_H = 26, SKULL = 7, EMPTY = -1, SHOT_SPEED = 400;
    static final int[] COLOURS = { 0xE02828, 0x28B028, 0x2850E8, 0xE8D020, 0xB030C8, 0x20C8C8, 0xF08020 };
    static final Object END = new Object();
    private static final int PAUSE = 70, CHOOSER = 71, RESET = 72, UNLOCK = 53, UPGRADE = 17, UNPAID_UPGRADE = 11;

    private final M game;
    final int mode;
    private final Object lock = new Object();
    /** Cell r * 8 + c: EMPTY, a colour 0..6 or SKULL. */
    final byte[] grid = new byte[ROWS * 8];
    /** Row r is 8 wide (x = 30c) when r + parity is even, else 7 wide (x = 15 + 30c). */
    int parity;
    /** Px the wall has moved into its newest row (mode 1: the ceiling's depth, from 26). */
    float wallY;
    /** Px the wall has moved since the board began. */
    float filled;
    int shots, elapsed, runLevel, frozen, colours, result;
    float aim;
    int[] medalTimes;
    final long[] bank = new long[7];
    final byte[] powers = new byte[4], flags = new byte[4];
    final int[] loads = new int[4];
    boolean flying, skullSeen, restored, reported, endPosted;
    float sx, sy, vx, vy;
    volatile int aimDir, aimNudge, powerRequest = -1;
    volatile boolean fire, reset;
    private long lastTime = -1;
    private int endTimer;
    private final int[] nb = new int[6];
    private final float[] fallX = new float[64], fallY = new float[64], fallV = new float[64];
    private final byte[] fallC = new byte[64];
    private int falling, goalX, goalY;
    private TutorialDialog tutorial;
    private Image bub, bubm, skull, soft, medals[], icons[];

    public GameScreen(GameView view, M game, int mode) {
        super(view, 240, 320);
        this.game = game;
        this.mode = mode;
        // Every cell starts EMPTY (-1); a zeroed byte array would be full of colour 0.
        for (int i = 0; i < grid.length; i++) grid[i] = EMPTY;
    }

    /** Plays on: the restored board, or a fresh board or run. */
    public void start() {
        // Images load outside the lock, and update draws nothing while bub is still null.
        bub = M.loadImage("bub");
        bubm = M.loadImage("bubm");
        skull = M.loadImage("skull");
        soft = M.loadImage("soft");
        medals = new Image[] { M.loadImage("s_mg"), M.loadImage("s_ms"), M.loadImage("s_mb"), M.loadImage("s_mshadow") };
        icons = new Image[4];
        for (int i = 0; i < 4; i++) icons[i] = M.loadImage("m" + i);
        boardEvents.removeAllElements();
        synchronized (lock) {
            // Only a fresh Dynamic board takes its powers from the map; a restored one keeps its
            // own.
            for (int i = 0; mode == 2 && !restored && i < 4; i++) {
                powers[i] = BubbleMapScreen.powerLevels[i];
                flags[i] = BubbleMapScreen.powerFlags[i];
            }
            if (!restored) setupFresh();
            if (mode == 3) refreshCosts();
        }
    }

    /** A fresh board (modes 1, 2) or run (mode 3); "Game reset" comes here too. */
    void setupFresh() {
        for (int i = 0; i < grid.length; i++) grid[i] = EMPTY;
        // The static counters below are shared with the map screen and are reset with each board.
        parity = shots = elapsed = runLevel = frozen = result = falling = endTimer = 0;
        // Mode 1 starts with the ceiling one row down, so rowY(0) equals TOP.
        wallY = mode == 1 ? ROW_H : 0;
        filled = aim = 0;
        flying = gameFinished = reported = endPosted = false;
        for (int i = 0; i < 7; i++) collectedBubbles[i] = bank[i] = slotCounts[i] = medalBubbles[i] = 0;
        for (int i = 0; i < 4; i++) loads[i] = 0;
        score = 0;
        deriveSettings();
        if (mode == 1) LevelData.fillBoard(boardIndex, grid);
        if (mode == 3) {
            for (int i = 0; i < 4; i++) powers[i] = flags[i] = 0; // powers and bank belong to the run
            // Three rows to start; each new row pushes the others down one.
            for (int i = 0; i < 3; i++) insertRow();
            refreshCosts();
        }
        if (mode != 2) { // modes 1 and 3 start full: the launcher colours come from the board
            currentBubble = getSelection();
            shootBubble = getSelection();
        }
    }

    /** What the mode and board (or the Neverending level) fix; also rebuilt by readState. */
    private void deriveSettings() {
        switch (mode) {
            case 1:
                colours = LevelData.colours(boardIndex);
                medalTimes = LevelData.medalTimes(boardIndex);
                break;
            case 2:
                LevelPresets.configureLevel(boardIndex, this);
                colours = colourCount;
                // The gold, silver and bronze times, then the clock face's full scale, in seconds
                medalTimes = new int[] { bigBonus * 60 + (int) bigBonusY, hours * 60 + (int) hoursFraction,
                        bonusCount * 60 + (int) bonusY, comboCount * 60 + (int) nextBonusY };
                break;
            default:
                // The same calls as during the run, in the same order.
                for (int i = 0; i <= runLevel; i++) Row.applyLevel(i, this);
                colours = slotCount;
                medalTimes = null;
        }
    }

    /** A random colour in play; in mode 1 only one still on the board, so the board can be cleared. */
    public int getSelection() {
        int n = mode == 2 ? colourCount : mode == 3 ? slotCount : colours;
        // Clamped to 1..7 so randomInt never gets 0 and the colour stays inside COLOURS.
        n = Math.max(1, Math.min(7, n));
        if (mode == 1) {
            int seen = 0, count = 0;
            for (int i = 0; i < grid.length; i++) {
                // seen is a bit mask of the colours present; skulls and empty cells are skipped.
                if (grid[i] >= 0 && grid[i] < SKULL && (seen & 1 << grid[i]) == 0) {
                    seen |= 1 << grid[i];
                    count++;
                }
            }
            if (count > 0) {
                // Picks the k-th colour present, so each colour on the board is equally likely
                // however many bubbles it has.
                for (int c = 0, k = M.randomInt(count); c < 7; c++) {
                    if ((seen & 1 << c) != 0 && k-- == 0) return c;
                }
            }
        }
        // An empty mode 1 board falls back to any colour in play.
        return M.randomInt(n);
    }

    // cost of the next upgrade, the same in both modes: 15 bubbles of any colour per level, and
    // from level 1 on as many bubbles of the power's rare colour (3 + power) as the level; none at 10
    public static int[] getStageThresholds(int power, int level, int mode) {
        if (level < 0 || level >= 10 || power < 0 || power > 3) return null;
        // Power 2 at level 3 costs {60, 0, 0, 3, 0}; at level 0 it costs only the 15 bubbles of
        // any colour.
        int[] cost = new int[5];
        cost[0] = 15 * (level + 1);
        cost[1 + power] = level;
        return cost;
    }

    /** Bubble counts, as the map's powers screen prints them. */
    public static String formatCount(long value) {
        return Long.toString(value);
    }

    // a bought power loads in 22 s at level 1 and 2 s faster for each further level
    static int loadTime(int level) {
        // Level 1 takes 22000 ms and level 10 takes 4000 ms. Level 0 never loads, because step
        // only counts powers above 0.
        return 24000 - 2000 * level;
    }

    int width(int r) {
        // With parity 0, row 0 is 8 wide at x 0..210, and row 1 is 7 wide at x 15..195.
        return ((r + parity) & 1) == 0 ? 8 : 7;
    }

    int cellX(int r, int c) {
        return c * 30 + (width(r) == 8 ? 0 : 15);
    }

    int rowY(int r) {
        // In mode 1, wallY grows by 26 per ceiling drop. In the other modes it runs 0..26, and
        // every row slides down with it.
        return TOP + (int) wallY - ROW_H + r * ROW_H;
    }

    public boolean update() {
        synchronized (lock) {
            if (bub == null) return false;
            if (lastTime < 0) lastTime = now;
            // dt is 0 on the first frame and at most 100 ms, so a stall moves the wall and the
            // shot by 100 ms worth at most.
            int dt = (int) Math.max(0, Math.min(100, now - lastTime));
            lastTime = now;
            // A reset asked for on the event thread is carried out here, under the lock.
            if (reset) {
                reset = false;
                setupFresh();
            }
            if (gameFinished) {
                // END is posted once, 1.5 s after the end, so the final board stays in view first.
                if (!endPosted && (endTimer += dt) > 1500) {
                    endPosted = true;
                    game.postEvent(17, END);
                }
            } else if (tutorial == null && shown) {
                // Play stops while a hint is open or before the screen has been shown.
                step(dt);
            }
            for (int i = 0; i < falling; i++) {
                // fallV is in px per second; adding 0.9 per ms adds 900 px/s each second.
                fallY[i] += fallV[i] * dt / 1000;
                fallV[i] += 0.9f * dt;
                if (fallY[i] > 320) {
                    // Removes the bubble by moving the last one into this slot; i-- makes the loop
                    // look at the moved one.
                    falling--;
                    fallX[i] = fallX[falling];
                    fallY[i] = fallY[falling];
                    fallV[i] = fallV[falling];
                    fallC[i--] = fallC[falling];
                }
            }
            beginRender();
            draw(currentGraphics);
            if (tutorial == null && shown && !gameFinished) openHint();
            if (tutorial != null) {
                // The hint is redrawn in full each frame because the board under it was repainted.
                tutorial.fullRedraw = true;
                tutorial.render(now, currentGraphics);
            }
        }
        // Always true: the board is redrawn every frame.
        return true;
    }

    /** One frame of play. */
    void step(int dt) {
        elapsed += dt;
        // Holding a key turns the aim 80 units per second (0.08 per ms), and each press adds 2 at
        // once. The aim stays within ±80.
        aim = Math.max(-80, Math.min(80, aim + aimNudge + aimDir * dt * 0.08f));
        aimNudge = 0;
        // The event thread only leaves the request; it is used here, on the render thread.
        int p = powerRequest;
        powerRequest = -1;
        if (p >= 0) usePower(p);
        for (int i = 0; i < 4; i++) {
            if (powers[i] > 0 && flags[i] == 0 && (loads[i] += dt) >= loadTime(powers[i])) flags[i] = 1;
        }
        if (frozen > 0) frozen -= dt;
        float move = wallSpeed() * dt / 1000;
        wallY += move;
        filled += move;
        // The line is checked before new rows come in and before the shot moves.
        if (overLine()) {
            finish(false);
            return;
        }
        // Mode 1 is left out because there wallY is the ceiling's depth, not the scroll into a
        // row.
        while (mode != 1 && wallY >= ROW_H) {
            wallY -= ROW_H;
            insertRow();
        }
        if (fire) {
            fire = false;
            if (!flying) launch();
        }
        if (flying) moveShot(dt);
    }

    /** Px per second the wall moves down. */
    float wallSpeed() {
        if (frozen > 0) return 0;
        switch (mode) {
            case 2:
                // level is the depth the wall scrolls in at scrollSpeed, capped at 150 px so it
                // starts clear of the line; then it creeps at baseSpeed
                return filled < Math.min(level, 150) ? scrollSpeed : baseSpeed;
            case 3:
                // speed 2 and acceleration 15 give 3 px per second.
                return speed * acceleration / 10;
            default:
                return 0; // mode 1: the ceiling drops one row every 8 shots instead
        }
    }

    /** A new random row comes in at the top; the others keep their places. */
    void insertRow() {
        // Row r moves to r + 1, and row 10 falls off the end.
        System.arraycopy(grid, 0, grid, 8, (ROWS - 1) * 8);
        // Flipping parity keeps each moved row at its width: r + 1 with the flipped parity has the
        // same evenness as r before.
        parity ^= 1;
        // Only the first width(0) cells get a colour; a 7-wide row leaves cell 7 EMPTY.
        for (int c = 0; c < 8; c++) grid[c] = c < width(0) ? (byte) getSelection() : EMPTY;
    }

    boolean overLine() {
        for (int i = 0; i < grid.length; i++) {
            // A bubble whose bottom (top + 30) is below LINE loses the board.
            if (grid[i] != EMPTY && rowY(i / 8) + 30 > LINE) return true;
        }
        return false;
    }

    void launch() {
        // bounceTable is read at a and 90 - a as 1024-scaled parts across and up, so it needs
        // entries 0..90. An aim within ±80 keeps both indexes inside.
        int a = (int) Math.abs(aim);
        vx = (aim < 0 ? -SHOT_SPEED : SHOT_SPEED) * bounceTable[a] / 1024f;
        vy = -SHOT_SPEED * bounceTable[90 - a] / 1024f;
        // 105, 270 is the launcher bubble's top-left corner, 15 px left of the aim line at x 120.
        sx = 105;
        sy = 270;
        flying = true;
        shots++;
    }

    /** Moves the shot in steps of at most 5 px; it bounces off the side walls and sticks. */
    void moveShot(int dt) {
        // dt 100 gives 9 steps of about 4.4 px. A step never exceeds 5 px, so the shot cannot pass
        // through a 26 px bubble.
        int steps = SHOT_SPEED * dt / 5000 + 1;
        for (int i = 0; i < steps && flying; i++) {
            sx += vx * dt / 1000 / steps;
            sy += vy * dt / 1000 / steps;
            // The shot reflects off x 0 and x 210 (240 less the 30 px bubble): sx -3 becomes 3,
            // and 213 becomes 207.
            if (sx < 0) {
                sx = -sx;
                vx = -vx;
            } else if (sx > 210) {
                sx = 420 - sx;
                vx = -vx;
            }
            if (sy <= rowY(0)) {
                stick(0);
            } else {
                for (int k = 0; k < grid.length; k++) {
                    float dx = cellX(k / 8, k % 8) - sx, dy = rowY(k / 8) - sy;
                    // Positions are top-left corners, so this compares the distance between
                    // centres; under 26 px counts as touching.
                    if (grid[k] != EMPTY && dx * dx + dy * dy < 26 * 26) {
                        // Rounds to the nearest row for the shot's top.
                        stick((int) Math.floor((sy - rowY(0)) / ROW_H + 0.5f));
                        break;
                    }
                }
            }
        }
    }

    /** Puts the shot into the free cell nearest to it around row r, then pops and drops. */
    void stick(int r) {
        flying = false;
        int best = -1;
        float bestD = Float.MAX_VALUE;
        for (int rr = Math.max(0, r - 1); rr <= Math.min(ROWS - 1, r + 1); rr++) {
            // At the top row only row 0 is tried, so the shot stays up there.
            if (r == 0 && rr > 0) break;
            for (int c = 0; c < width(rr); c++) {
                float dx = cellX(rr, c) - sx, dy = rowY(rr) - sy, d = dx * dx + dy * dy;
                if (grid[rr * 8 + c] == EMPTY && d < bestD) {
                    bestD = d;
                    best = rr * 8 + c;
                }
            }
        }
        // If there is no free cell near the shot, the board is lost.
        if (best < 0) {
            finish(false);
            return;
        }
        grid[best] = (byte) currentBubble;
        pop(best);
        // A pop beside a skull may have finished the board; if so, nothing more happens.
        if (gameFinished) return;
        // mode 1: the ceiling drops one row every 8 shots
        if (mode == 1 && shots % 8 == 0) wallY += ROW_H;
        // The skull comes after the pop, so a new skull is never popped by the shot that made it.
        addSkull();
        currentBubble = shootBubble;
        shootBubble = getSelection();
        // In mode 1 the next colour may have just left the board, so it is drawn again from the
        // colours still there.
        if (mode == 1 && !onBoard(currentBubble)) currentBubble = getSelection();
        checkEnd();
    }

    /** Three or more touching bubbles of the cell's colour pop, unless one touches a skull. */
    void pop(int cell) {
        boolean[] mark = new boolean[grid.length];
        int[] list = new int[grid.length];
        // The group includes the cell itself, so n counts it.
        int n = group(cell, grid[cell], mark, list, 0);
        if (n < 3) return;
        for (int i = 0; i < n; i++) {
            // Every cell of the group is checked before anything is removed, so a lost board keeps
            // the group in place.
            for (int k = neighbours(list[i]); --k >= 0;) {
                if (grid[nb[k]] == SKULL) {
                    finish(false); // a pop next to a skull ends the board
                    return;
                }
            }
        }
        for (int i = 0; i < n; i++) remove(list[i], false);
        dropHanging();
    }

    /** Bubbles no longer joined to the top row fall: collected, and a skull goes safely. */
    void dropHanging() {
        boolean[] mark = new boolean[grid.length];
        int[] list = new int[grid.length];
        int n = 0;
        for (int c = 0; c < 8; c++) {
            // Each top-row bubble marks everything joined to it, of any colour, skulls included.
            if (grid[c] != EMPTY && !mark[c]) n = group(c, -1, mark, list, n);
        }
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != EMPTY && !mark[i]) remove(i, true);
        }
    }

    /** Fills list from n with the cells joined to start (of the colour, or any when colour < 0). */
    int group(int start, int colour, boolean[] mark, int[] list, int n) {
        mark[start] = true;
        list[n] = start;
        // list doubles as the queue: i walks from the first new cell while n grows.
        for (int i = n++; i < n; i++) {
            for (int k = neighbours(list[i]); --k >= 0;) {
                int o = nb[k];
                if (!mark[o] && grid[o] != EMPTY && (colour < 0 || grid[o] == colour)) {
                    mark[o] = true;
                    list[n++] = o;
                }
            }
        }
        return n;
    }

    /** Puts the cells touching cell into nb; returns how many. */
    int neighbours(int cell) {
        // An 8-wide row's neighbours above and below sit at c - 1 and c; a 7-wide row's sit at c
        // and c + 1. There are at most 6. nb is overwritten on every call, so callers read it
        // before the next call.
        int r = cell / 8, c = cell % 8, n = 0, d = width(r) == 8 ? -1 : 0;
        if (c > 0) nb[n++] = cell - 1;
        if (c < width(r) - 1) nb[n++] = cell + 1;
        for (int rr = r - 1; rr <= r + 1; rr += 2) {
            for (int cc = c + d; rr >= 0 && rr < ROWS && cc <= c + d + 1; cc++) {
                if (cc >= 0 && cc < width(rr)) nb[n++] = rr * 8 + cc;
            }
        }
        return n;
    }

    void remove(int cell, boolean fall) {
        int c = grid[cell];
        grid[cell] = EMPTY;
        // Only 64 bubbles can fall at once; any more are removed without the animation.
        if (fall && falling < fallX.length) {
            fallX[falling] = cellX(cell / 8, cell % 8);
            fallY[falling] = rowY(cell / 8);
            fallV[falling] = 0;
            fallC[falling++] = (byte) c;
        }
        // Skulls are not counted anywhere.
        if (c == SKULL) return;
        collectedBubbles[c]++;
        if (mode == 2 && achievementGoals[c] > 0) countLabels[c] = Long.toString(++achievementProgress[c]);
        if (mode == 3) {
            slotCountTexts[c] = Long.toString(++slotCounts[c]);
            bank[c]++;
            // The weight steps up every 10 levels and stays at the last entry of scoreLevels after
            // that.
            score += scoreLevels[Math.min(runLevel / 10, scoreLevels.length - 1)];
            refreshCosts();
        }
    }

    boolean onBoard(int colour) {
        for (int i = 0; i < grid.length; i++) if (grid[i] == colour) return true;
        return false;
    }

    // skulls are counted in shots: one appears after shot animTick (mode 2) or bonusStart (mode 3),
    // then after every bestLevel or bonusInterval shots, on a random bubble of the board
    void addSkull() {
        // Mode 1 uses -10 and so never gets skulls. With animTick 5 and bestLevel 4, skulls come
        // after shots 5, 9 and 13; with every at 0, only the first comes.
        int first = mode == 2 ? animTick : mode == 3 ? bonusStart : -10, every = mode == 2 ? bestLevel : bonusInterval;
        if (first <= 0 || shots < first || (shots > first && (every <= 0 || (shots - first) % every != 0))) return;
        int n = 0;
        for (int i = 0; i < grid.length; i++) if (grid[i] >= 0 && grid[i] < SKULL) n++;
        // Picks the k-th coloured bubble, so every bubble is equally likely; a board with none
        // gets no skull.
        for (int i = 0, k = n > 0 ? M.randomInt(n) : -1; i < grid.length && k >= 0; i++) {
            if (grid[i] >= 0 && grid[i] < SKULL && k-- == 0) {
                grid[i] = SKULL;
                skullSeen = true;
            }
        }
    }

    /** Finishes a cleared board or done goals, moves a Neverending run on, or loses at the line. */
    void checkEnd() {
        if (gameFinished) return;
        boolean done = true;
        for (int i = 0; i < 7; i++) {
            if (mode == 1 ? onBoard(i) : mode == 2 ? achievementGoals[i] > 0 && achievementProgress[i] < achievementGoals[i]
                    : i < slotCount && slotCounts[i] < slotTargets[i]) done = false;
        }
        // A Neverending run never wins: meeting every slot target only raises the level and the
        // colours in play.
        if (done && mode == 3) {
            Row.applyLevel(++runLevel, this);
            colours = slotCount;
        } else if (done) {
            finish(true);
            return;
        }
        // The line is checked here too, because a shot can stick low without a pop.
        if (overLine()) finish(false);
    }

    /** Ends the board (or run): result 1 lost, else 5, 4, 3 or 2 by the time taken. */
    void finish(boolean won) {
        gameFinished = true;
        flying = false;
        endTimer = 0;
        result = 1;
        if (won) {
            int i = 0;
            while (i < 3 && elapsed > medalTimes[i] * 1000) i++;
            // i counts the medal times passed: 0 within the gold time, 3 past the bronze time.
            // Mode 3 never wins, so its null medalTimes is not read.
            result = stateFlags[i];
        }
    }

    void usePower(int p) {
        // A power works only once bought and fully loaded; using it starts the load again.
        if (powers[p] == 0 || flags[p] == 0) return;
        flags[p] = 0;
        loads[p] = 0;
        switch (p) {
            case 0: // key 7: the lowest row of bubbles goes, collected (a skull there safely)
                int low = -1;
                // low ends as the deepest row holding a bubble.
                for (int i = 0; i < grid.length; i++) if (grid[i] != EMPTY) low = i / 8;
                for (int c = 0; low >= 0 && c < 8; c++) if (grid[low * 8 + c] != EMPTY) remove(low * 8 + c, true);
                break;
            case 1: // key *: the wall stands still for 10 s
                frozen = 10000;
                break;
            case 2: // key #: every bubble of the launcher's colour goes, collected
                for (int i = 0; i < grid.length; i++) if (grid[i] == currentBubble) remove(i, true);
                break;
            default: // key 9: every skull goes safely
                for (int i = 0; i < grid.length; i++) if (grid[i] == SKULL) remove(i, true);
        }
        // Anything left hanging falls, and the power may finish the board.
        dropHanging();
        checkEnd();
    }

    /** Mode 3: the costs of the next upgrades, and which are affordable from the bank. */
    void refreshCosts() {
        // A power at level 10 gets a null cost.
        for (int i = 0; i < 4; i++) BubbleMapScreen.powerCosts[i] = getStageThresholds(i, powers[i], 3);
        BubbleMapScreen.checkUpgrades(bank, null);
    }

    private void openHint() {
        Settings s = M.settings;
        int kind = -1;
        // At most one hint per frame, in this order. Each flag is set at once, so each hint shows
        // only once.
        if (mode == 1 && !s.boardHintShown) {
            s.boardHintShown = true;
            kind = 10;
        } else if (mode == 2 && !s.goalsHintShown) {
            s.goalsHintShown = true;
            kind = 11;
        } else if (mode == 3 && !s.endlessHintShown) {
            s.endlessHintShown = true;
            kind = 9;
        } else if (skullSeen && !s.skullHintShown) {
            s.skullHintShown = true;
            kind = 7;
        } else if (mode == 3 && BubbleMapScreen.upgradeAvailable && !s.affordHintShown) {
            s.affordHintShown = true;
            kind = 8;
        }
        if (kind >= 0) {
            // Turning stops, because key releases go to the hint while it is open.
            aimDir = 0;
            tutorial = new TutorialDialog(view, screenWidth - 140, 0, 140, 230, new Integer(kind));
            tutorial.setOpen(true, 140);
        }
    }

    private void draw(Graphics g) {
        g.clipRect(0, 0, 240, 320);
        g.setColor(0xD8E8F8);
        g.fillRect(0, 0, 240, 320);
        if (rowY(0) > TOP) {
            g.setColor(0x606878);
            g.fillRect(0, TOP, 240, rowY(0) - TOP);
        }
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != EMPTY) drawBubble(g, grid[i], cellX(i / 8, i % 8), rowY(i / 8));
        }
        for (int i = 0; i < falling; i++) drawBubble(g, fallC[i], (int) fallX[i], (int) fallY[i]);
        g.setColor(0xC00000);
        g.fillRect(0, LINE, 240, 2);
        int a = (int) Math.abs(aim), s = bounceTable[a] * 50 >> 10;
        g.setColor(0x303030);
        g.drawLine(120, 285, 120 + (aim < 0 ? -s : s), 285 - (bounceTable[90 - a] * 50 >> 10));
        drawBubble(g, currentBubble, flying ? (int) sx : 105, flying ? (int) sy : 270);
        g.setColor(COLOURS[shootBubble % 7]);
        g.fillArc(143, 290, 16, 16, 0, 360);
        g.setColor(0x202020);
        g.drawArc(143, 290, 16, 16, 0, 360);
        BitmapFont font = game.smallFont;
        if (mode != 1) {
            String keys = "7*#9";
            boolean blink = (now / 300 & 1) == 0;
            for (int i = 0; i < 4; i++) {
                // Icons sit at x 0, 38, 165 and 203, leaving the middle free. frame runs from 11
                // (unloaded) to 0 (ready): half of a 22000 ms load gives 11 - 5 = 6.
                int x = i * 38 + (i > 1 ? 89 : 0), frame = powers[i] == 0 ? 11 : flags[i] != 0 ? 0 : 11 - 11 * loads[i] / loadTime(powers[i]);
                if (mode == 3 && blink && (BubbleMapScreen.upgradeBlinkMask & 1 << i) != 0) frame = 0;
                g.drawRegion(icons[i], frame * 37, 0, 37, 37, 0, x, 262, 20);
                g.setColor(frame == 0 ? 0xF0C020 : 0x808080);
                // The bar fills from the bottom and is 33 px tall when ready.
                g.fillRect(x + 2, 262 + 35 - 33 * (11 - frame) / 11, 4, 33 * (11 - frame) / 11);
                g.setColor(0x202020);
                g.drawRect(x, 262, 36, 36);
                font.draw(g, keys.substring(i, i + 1) + " " + powers[i], x + 18, 274, 2);
            }
        }
        g.setColor(0xF4F0DC);
        g.fillRect(0, 0, 240, TOP);
        g.setColor(0x202020);
        g.drawLine(0, TOP - 1, 240, TOP - 1);
        goalX = 4;
        goalY = 2;
        if (mode == 3) {
            for (int i = 0; i < slotCount; i++) drawGoal(g, font, i, slotCountTexts[i] + "/" + slotTargetTexts[i]);
            font.draw(g, "Level " + (runLevel + 1) + "  Score " + score, 236, 18, 1);
        } else {
            for (int i = 0; mode == 2 && i < 7; i++) {
                if (achievementGoals[i] > 0) drawGoal(g, font, i, countLabels[i] + "/" + goalTexts[i]);
            }
            if (mode == 1) font.draw(g, "Board " + (boardIndex + 1), 4, 2, 0);
            // the clock: time left for the best medal still reachable, and that medal
            int m = 0;
            while (m < 3 && elapsed > medalTimes[m] * 1000) m++;
            g.setColor(0xFFFFFF);
            g.fillArc(4, 18, 14, 14, 0, 360);
            g.setColor(0x4060A0);
            // The sweep is elapsed over the full scale, in degrees, clockwise from twelve o'clock:
            // 60 s of a 120 s scale draws 180.
            g.fillArc(4, 18, 14, 14, 90, -Math.min(360, elapsed * 36 / Math.max(1, medalTimes[3] * 100)));
            g.setColor(0x202020);
            g.drawArc(4, 18, 14, 14, 0, 360);
            // Past the bronze time, m is 3 and the clock shows 0:00.
            font.draw(g, clock(m < 3 ? medalTimes[m] * 1000 - elapsed : 0), 22, 18, 0);
            g.drawImage(medals[m], 60, 17, 20);
        }
        g.drawImage(soft, 180, 300, 20);
        font.draw(g, "Menu", 210, 304, 2);
        if (gameFinished) {
            g.setColor(0xFFFFFF);
            g.fillRect(30, 120, 180, 50);
            g.setColor(0x202020);
            g.drawRect(30, 120, 180, 50);
            font.draw(g, mode == 3 ? "Game over! Score " + score : result > 1 ? "Board cleared!" : "The board is lost", 120, 128, 2);
            if (mode == 3 && endPosted) font.draw(g, "FIRE: play again", 120, 148, 2);
        }
    }

    /** A goal's colour and "collected/goal" in the top bar; a second row goes beside the clock. */
    private void drawGoal(Graphics g, BitmapFont font, int i, String text) {
        int w = 18 + font.stringWidth(text);
        // A text that would run past 240 px goes to the second row, beside the clock except in
        // mode 3.
        if (goalX + w > 240) {
            goalX = mode == 3 ? 4 : 80;
            goalY = 18;
        }
        g.drawRegion(bubm, i * 10, 0, 10, 10, 0, goalX, goalY + 2, 20);
        g.setColor(COLOURS[i]);
        g.fillArc(goalX, goalY + 2, 10, 10, 0, 360);
        font.draw(g, text, goalX + 12, goalY, 0);
        goalX += w;
    }

    private void drawBubble(Graphics g, int c, int x, int y) {
        if (c == SKULL) {
            g.drawImage(skull, x, y, 20);
            g.setColor(0xE8E8E0);
            g.fillArc(x + 1, y + 1, 28, 28, 0, 360);
            g.setColor(0x101010);
            g.fillArc(x + 7, y + 9, 6, 7, 0, 360);
            g.fillArc(x + 17, y + 9, 6, 7, 0, 360);
            g.fillRect(x + 10, y + 20, 10, 3);
        } else {
            g.drawRegion(bub, c * 30, 0, 30, 30, 0, x, y, 20);
            g.setColor(COLOURS[c]);
            g.fillArc(x + 1, y + 1, 28, 28, 0, 360);
            g.setColor(0xFFFFFF);
            g.fillArc(x + 7, y + 6, 7, 7, 0, 360);
        }
        g.setColor(0x202020);
        g.drawArc(x + 1, y + 1, 28, 28, 0, 360);
    }

    static String clock(int ms) {
        // Rounds up to whole seconds: 1001 ms shows 0:02, 61000 ms shows 1:01, and a negative time
        // shows 0:00.
        int s = Math.max(0, ms + 999) / 1000;
        return s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60;
    }

    /**
     * Runs on the event thread and only leaves requests, which update carries out under the lock.
     */
    public boolean handleKey(int type, int code) {
        TutorialDialog t = tutorial;
        if (t != null) {
            t.handleKey(type, code);
            return false;
        }
        if (type == 1) {
            // Releasing left or right stops the turning.
            if (code == -3 || code == -4) aimDir = 0;
            return false;
        }
        if (type != 0) return false;
        switch (code) {
            case -3:
            case -4:
                aimDir = code == -3 ? -1 : 1;
                aimNudge += code == -3 ? -2 : 2;
                break;
            case -5:
                if (!gameFinished) fire = true;
                else if (mode == 3 && endPosted) reset = true;
                break;
            case -7:
                if (!gameFinished || mode == 3) game.showDialog("Pause", mode == 3 ? M.rankedPauseOptions : M.pauseOptions, (byte) PAUSE);
                break;
            // The key codes of 7, *, # and 9.
            case 55:
            case 42:
            case 35:
            case 57:
                int p = code == 55 ? 0 : code == 42 ? 1 : code == 35 ? 2 : 3;
                // In Neverending, a blinking power that is not loaded opens the upgrade dialog;
                // otherwise the key asks to use the power.
                if (mode == 3 && flags[p] == 0 && (BubbleMapScreen.upgradeBlinkMask & 1 << p) != 0) {
                    pendingPower = (byte) p; // mode 3 has no map: a blinking power is upgraded here
                    BubbleMapScreen.showUpgradeDialog(game, p, bank, bubm);
                } else if (mode != 1) {
                    powerRequest = p;
                }
        }
        return false;
    }

    public void handleDialogResult(Object data) {
        if (!game.hasCurrentForm()) return;
        // The id is read and cleared before the menu goes, so a later dialog starts from 0.
        int id = M.getDifficulty();
        M.setDifficulty(0);
        String item = game.currentOptions[game.currentForm.getSelectedIndex()];
        // item and choice are read before disposeMenu.
        boolean yes = item.equals(M.confirmOptions[0]);
        int choice = game.currentForm.getSelectedIndex();
        game.disposeMenu();
        switch (id) {
            case PAUSE:
                if (item.equals("Change mode")) {
                    game.showDialog("Choose the game type", M.modeNames, (byte) CHOOSER);
                } else if (item.equals("Game reset")) {
                    game.showDialog("Start this board again?", M.confirmOptions, (byte) RESET);
                } else if (item.equals("Back to menu")) {
                    view.pendingTransition = 0;
                    game.enterState(3);
                } else if (item.equals("Online Ranking")) {
                    game.onCommand(1000);
                }
                break;
            case CHOOSER: // as the title screen's chooser: Dynamic, Neverending, Easy-peasy
                if (choice != 1 || !game.confirmUnlock()) enterMode(choice == 0 ? 2 : choice == 1 ? 3 : 1);
                break;
            case RESET: // "Game reset" starts this board (mode 3: a new run) again
                if (yes) reset = true;
                break;
            case UNLOCK:
                if (yes) game.requestPayment(UNLOCK);
                else game.showDialog("Choose the game type", M.modeNames, (byte) CHOOSER);
                break;
            case UPGRADE:
                if (yes) {
                    // The bank is debited under the lock because update reads it on the render
                    // thread.
                    synchronized (lock) {
                        for (int i = 0; i < 7; i++) bank[i] -= BubbleMapScreen.upgradeCost[i];
                        BubbleMapScreen.upgradeCost = null;
                        upgrade(pendingPower);
                    }
                }
                break;
            case UNPAID_UPGRADE:
                if (yes) game.requestPayment(UNPAID_UPGRADE);
        }
    }

    private void upgrade(int p) {
        powers[p]++;
        flags[p] = 0;
        loads[p] = 0;
        refreshCosts();
    }

    private void enterMode(int newMode) {
        game.pendingMode = newMode;
        game.applySetting((byte) newMode, true);
        view.pendingTransition = 0;
        game.enterState(102);
    }

    /** A purchase's answer: the Neverending unlock or an upgrade without enough bubbles. */
    public void handleBack(boolean paid) {
        int id = M.getDifficulty();
        M.setDifficulty(0);
        if (id == UNLOCK) {
            if (paid) {
                M.settings.stage = 9;
                game.loadState(0, 0);
                enterMode(3);
            } else {
                game.showDialog("Choose the game type", M.modeNames, (byte) CHOOSER);
            }
        } else if (id == UNPAID_UPGRADE && paid) {
            synchronized (lock) {
                upgrade(pendingPower);
            }
        }
    }

    public boolean onMessage(Object msg) {
        if (msg == TutorialDialog.DISMISS_TOKEN) {
            if (tutorial != null) tutorial.setOpen(false, 0);
            return true;
        } else if (msg == TutorialDialog.CLOSE_TOKEN) {
            TutorialDialog t;
            synchronized (lock) {
                // The hint is taken out under the lock, and its images are released outside it.
                t = tutorial;
                tutorial = null;
            }
            if (t != null) t.releaseImages();
            return true;
        } else if (msg == TutorialDialog.NEXT_PAGE_TOKEN || msg == TutorialDialog.PREVIOUS_PAGE_TOKEN) {
            return true;
        } else if (msg == END) {
            if (mode == 3) {
                game.saveState(3, 3); // the ended run must not be offered again
                game.onCommand(1000);
            } else {
                view.pendingTransition = 0;
                game.enterState(100);
            }
            return true;
        }
        return super.onMessage(msg);
    }

    /** Hands the ended board's result, and in mode 2 the bubbles and powers, to the map. */
    public void saveProgress() {
        synchronized (lock) {
            // reported makes this run once per board; a Neverending run reports nothing here.
            if (!gameFinished || reported || mode == 3) return;
            reported = true;
            if (result >= 2) {
                for (int i = 0; i < 7; i++) medalBubbles[i] = 0;
                if (mode == 2) BubbleMapScreen.medalShare(result, collectedBubbles, medalBubbles);
                boardEvents.addElement(new BoardEvent(2, new Byte((byte) result)));
            } else {
                boardEvents.addElement(new BoardEvent(1, null));
            }
            if (mode == 2) {
                byte[] l = new byte[4], f = new byte[4];
                // Copies, so later changes on the board do not reach the map's events.
                System.arraycopy(powers, 0, l, 0, 4);
                System.arraycopy(flags, 0, f, 0, 4);
                boardEvents.addElement(new BoardEvent(3, l));
                boardEvents.addElement(new BoardEvent(4, f));
            }
        }
    }

    public void releaseImages() {
        synchronized (lock) {
            bub = bubm = skull = soft = null;
            medals = icons = null;
            if (tutorial != null) tutorial.releaseImages();
            tutorial = null;
        }
    }

    /**
     * Layout after the two header bytes: mode, the four board statics, the wall (parity, depth and
     * distance in thousandths of a px), shots, ms played, Neverending level, ms the wall stays
     * frozen, aim + 100, launcher and next colour, score, the grid (cell + 1), per colour
     * progress, collected, slot count, slot target and bank, and per power level, flag and load.
     */
    public void writeState(ByteArrayOutputStream out) {
        synchronized (lock) {
            M.writeEmptyHeader(out);
            // aim + 100 keeps the value positive: ±80 becomes 20..180. A wallY of 13.5 px is
            // stored as 13500.
            int[] head = { mode, boardIndex, mapStage, mapLevel, difficulty, parity, (int) (wallY * 1000),
                    (int) (filled * 1000), shots, elapsed, runLevel, Math.max(0, frozen), (int) aim + 100, currentBubble,
                    shootBubble, (int) score };
            for (int i = 0; i < head.length; i++) M.writeNumber(out, head[i], 4);
            // Cells are stored plus 1, so EMPTY is 0 and SKULL is 8.
            for (int i = 0; i < grid.length; i++) out.write(grid[i] + 1);
            for (int i = 0; i < 7; i++) {
                long[] v = { achievementProgress[i], collectedBubbles[i], slotCounts[i], slotTargets[i], bank[i] };
                for (int k = 0; k < 5; k++) M.writeNumber(out, v[k], 4);
            }
            for (int i = 0; i < 4; i++) {
                out.write(powers[i]);
                out.write(flags[i]);
                M.writeNumber(out, loads[i], 4);
            }
        }
    }

    /** 0 restored; 3 bad first byte, 2 newer version, 1 anything else. Changes nothing unless 0. */
    public int readState(ByteArrayInputStream in) {
        try {
            // The checks run in this order so the return value tells which part failed.
            if (in.read() != 0) return 3;
            int version = in.read();
            if (version != 0) return version > 0 ? 2 : 1;
            int[] head = new int[16];
            for (int i = 0; i < head.length; i++) {
                // Numbers are cast to int before the test, so one with the top bit set is
                // rejected.
                if ((head[i] = (int) M.readNumber(in, 4)) < 0) return 1;
            }
            byte[] cells = new byte[grid.length];
            for (int i = 0; i < cells.length; i++) {
                int v = in.read() - 1;
                // The end of the stream reads -1, which gives -2 here and fails the check.
                if (v < EMPTY || v > SKULL) return 1;
                cells[i] = (byte) v;
            }
            long[][] v = new long[7][5];
            for (int i = 0; i < 7; i++) for (int k = 0; k < 5; k++) v[i][k] = M.readNumber(in, 4);
            int[] p = new int[12];
            for (int i = 0; i < 4; i++) {
                p[i] = in.read();
                p[4 + i] = in.read();
                p[8 + i] = (int) M.readNumber(in, 4);
                if (p[i] < 0 || p[i] > 10 || p[4 + i] < 0) return 1;
            }
            // Every value is checked before the lock is taken, so a rejected record changes
            // nothing. The board index is not checked in mode 3.
            if (head[0] != mode || mode != 3 && (head[1] < 0 || head[1] >= (mode == 1 ? 98 : 80)) || head[5] > 1 || head[6] < 0
                    || head[6] > ROW_H * 1000 * ROWS || head[10] < 0 || head[10] > 1000 || head[12] < 20 || head[12] > 180
                    || head[13] < 0 || head[13] > 6 || head[14] < 0 || head[14] > 6) return 1;
            synchronized (lock) {
                boardIndex = head[1];
                mapStage = head[2];
                mapLevel = head[3];
                difficulty = head[4];
                runLevel = head[10];
                // deriveSettings runs first, from the restored board and level; the saved fields
                // below then replace what it set.
                deriveSettings();
                parity = head[5];
                wallY = head[6] / 1000f;
                filled = head[7] / 1000f;
                shots = head[8];
                elapsed = head[9];
                frozen = head[11];
                aim = head[12] - 100;
                currentBubble = head[13];
                shootBubble = head[14];
                score = head[15];
                System.arraycopy(cells, 0, grid, 0, cells.length);
                for (int i = 0; i < 7; i++) {
                    achievementProgress[i] = v[i][0];
                    collectedBubbles[i] = v[i][1];
                    slotCounts[i] = v[i][2];
                    slotTargets[i] = v[i][3];
                    bank[i] = v[i][4];
                    countLabels[i] = Long.toString(v[i][0]);
                    slotCountTexts[i] = Long.toString(v[i][2]);
                    slotTargetTexts[i] = Long.toString(v[i][3]);
                }
                for (int i = 0; i < 4; i++) {
                    powers[i] = (byte) p[i];
                    flags[i] = (byte) p[4 + i];
                    loads[i] = p[8 + i];
                }
                gameFinished = flying = false;
                restored = true;
            }
            return 0;
        } catch (Throwable ex) {
            return 1;
        }
    }
}
