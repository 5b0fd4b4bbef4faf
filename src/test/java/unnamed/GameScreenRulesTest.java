/*
 * Checks the board's rules on GameScreen objects that are built and started but never shown, by
 * calling their rule methods directly on the test thread. Each check lays out a grid by hand,
 * shoots or steps the board, then reads the grid, the result and static counters. The MIDlet is
 * started only so that settings and the bounce table are loaded. Several GameScreen fields are
 * static (boardIndex, collectedBubbles, boardEvents), so a check resets the ones it depends on.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.calmetix.bubble.M;

/** The rules of the board, on screens that are built but not shown. */
public class GameScreenRulesTest {
    static M game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Game.start();
        // Building a GameScreen needs the loaded settings and bounce table, and both are filled in
        // by the running MIDlet, not by this class.
        Game.waitFor(() -> M.settings != null && GameScreen.bounceTable != null);
    }

    /** A started board of the mode with an empty grid, row 0 eight wide and all but shown. */
    static GameScreen board(int mode) {
        // boardIndex is static and picks which board start() loads. Setting it to 0 makes every
        // board here board 1, the one whose medal times the medal test relies on.
        GameScreen.boardIndex = 0;
        GameScreen gs = new GameScreen(game.view, game, mode);
        gs.start();
        Arrays.fill(gs.grid, (byte) GameScreen.EMPTY);
        gs.parity = 0;
        // Parity 0 makes row 0 eight cells wide, and ROW_H - 1 puts the wall where the play test
        // puts it for modes 2 and 3.
        gs.wallY = GameScreen.ROW_H - 1;
        return gs;
    }

    static void put(GameScreen gs, int r, int c, int colour) {
        // Cells are stored row-major with eight per row, so (1, 2) is index 10.
        gs.grid[r * 8 + c] = (byte) colour;
    }

    /** Sticks a shot of the colour at the free cell (r, c). */
    static void shoot(GameScreen gs, int r, int c, int colour) {
        gs.currentBubble = colour;
        // The shot is placed at the pixel centre of the cell before stick runs, so it attaches at
        // exactly (r, c) and any pop or fall starts from there.
        gs.sx = gs.cellX(r, c);
        gs.sy = gs.rowY(r);
        gs.stick(r);
    }

    @Test
    public void threeOfAColourPopAndHangingBubblesFall() {
        GameScreen gs = board(1);
        put(gs, 0, 3, 0);
        put(gs, 0, 4, 0);
        put(gs, 0, 6, 1);
        put(gs, 1, 3, 2); // hangs from the two reds only
        put(gs, 2, 3, 2);
        // The shot at (1, 2) joins the reds at (0, 3) and (0, 4), and the three pop. The colour-2
        // bubbles at (1, 3) and (2, 3) then hang from nothing, so they fall and count as two
        // collected. Only the bubble at cell 6 stays.
        shoot(gs, 1, 2, 0);
        assertEquals(3, GameScreen.collectedBubbles[0]);
        assertEquals(2, GameScreen.collectedBubbles[2]);
        for (int i = 0; i < gs.grid.length; i++) assertEquals(i == 6 ? 1 : GameScreen.EMPTY, gs.grid[i]);
        assertFalse(gs.gameFinished);

        GameScreen two = board(1);
        put(two, 0, 3, 0);
        put(two, 0, 5, 1);
        // With one red on the board, the shot makes a pair, so nothing pops: the shot stays at
        // index 10 and the red at index 3 stays.
        shoot(two, 1, 2, 0);
        assertEquals(0, two.grid[1 * 8 + 2]);
        assertEquals(0, two.grid[3]);
    }

    @Test
    public void aShotBouncesOffTheSideWallsAndSticksAtTheTop() {
        GameScreen gs = board(1);
        put(gs, 0, 7, 1);
        // A negative aim sends the shot left, so vx starts below 0. Each sign change of vx while
        // it flies counts as one bounce off a side wall.
        gs.aim = -60;
        gs.launch();
        assertTrue(gs.vx < 0);
        int bounces = 0;
        float last = gs.vx;
        while (gs.flying) {
            // Moving in 16 ms steps, the shot must stay within 0 to 210 across and stick somewhere
            // in row 0 other than the occupied cell 7.
            gs.moveShot(16);
            assertTrue(gs.sx >= 0 && gs.sx <= 210);
            if (gs.vx != last) bounces++;
            last = gs.vx;
        }
        assertTrue(bounces >= 1);
        int stuck = -1;
        for (int i = 0; i < gs.grid.length; i++) if (gs.grid[i] != GameScreen.EMPTY && i != 7) stuck = i;
        assertTrue("stuck in the top row", stuck >= 0 && stuck < 8);
    }

    @Test
    public void theMedalGoesByTheTimeTaken() {
        GameScreen gs = board(1); // board 1: gold 40 s, silver 70 s, bronze 100 s
        // 39 s and 40 s both give gold, so the 40 s limit is inclusive. 69 s gives silver, 99 s
        // bronze, and 101 s, past bronze, gives 2. A lost board gives 1.
        int[] times = { 39000, 40000, 69000, 99000, 101000 }, results = { 5, 5, 4, 3, 2 };
        for (int i = 0; i < times.length; i++) {
            gs.elapsed = times[i];
            gs.finish(true);
            assertEquals(results[i], gs.result);
        }
        gs.finish(false);
        assertEquals(1, gs.result);

        GameScreen.boardEvents.removeAllElements();
        GameScreen dyn = board(2);
        GameScreen.collectedBubbles[1] = 8;
        // One second past the first medal time is silver, and silver credits half of the 8
        // collected bubbles of colour 1, which is 4.
        dyn.elapsed = (dyn.medalTimes[0] + 1) * 1000; // silver: half the bubbles
        dyn.finish(true);
        dyn.saveProgress();
        dyn.saveProgress();
        // After finish and the two saveProgress calls, three events are queued. The first has type
        // 2 and carries the medal byte 4, and the second has type 3.
        assertEquals(3, GameScreen.boardEvents.size());
        BoardEvent r = (BoardEvent) GameScreen.boardEvents.elementAt(0);
        assertEquals(2, r.type);
        assertEquals(Byte.valueOf((byte) 4), r.payload);
        assertEquals(4, GameScreen.medalBubbles[1]);
        assertEquals(3, ((BoardEvent) GameScreen.boardEvents.elementAt(1)).type);
        GameScreen.boardEvents.removeAllElements();
    }

    @Test
    public void skullsAppearOnScheduleEndTheBoardWhenPoppedNextToAndFallSafely() {
        GameScreen gs = board(2);
        for (int c = 0; c < 8; c++) put(gs, 0, c, 1);
        // animTick and bestLevel are fixed so that the skull schedule depends only on the shot
        // count. Across shots 0 to 5 the skulls in the full row 0 add up to 0, 0, 1, 1, 1, 2.
        gs.animTick = 2;
        gs.bestLevel = 3;
        int[] skullsAfter = { 0, 0, 1, 1, 1, 2 };
        for (int shot = 0; shot <= 5; shot++) {
            gs.shots = shot;
            gs.addSkull();
            int n = 0;
            for (int i = 0; i < 8; i++) if (gs.grid[i] == GameScreen.SKULL) n++;
            assertEquals("after shot " + shot, skullsAfter[shot], n);
        }
        assertTrue(gs.skullSeen);

        GameScreen pop = board(2);
        put(pop, 0, 3, 0);
        put(pop, 0, 4, 0);
        put(pop, 0, 5, GameScreen.SKULL);
        // A skull next to the three reds that pop ends the board as lost, with result 1.
        shoot(pop, 1, 2, 0);
        assertTrue(pop.gameFinished);
        assertEquals(1, pop.result);

        GameScreen drop = board(2);
        put(drop, 0, 3, 0);
        put(drop, 0, 4, 0);
        put(drop, 0, 6, 1);
        put(drop, 1, 3, 1);
        put(drop, 2, 3, GameScreen.SKULL); // hangs from the green only
        // The shot at (1, 4) pops the three reds. The green at (1, 3) and the skull under it then
        // fall, so the board goes on and no skull is left on the grid.
        shoot(drop, 1, 4, 0);
        assertFalse(drop.gameFinished);
        for (int i = 0; i < drop.grid.length; i++) assertTrue(drop.grid[i] != GameScreen.SKULL);
    }

    @Test
    public void powersCostLoadAndWork() {
        // getStageThresholds returns five values for a stage, board and third argument, and
        // returns null for a combination it has none for, as with (1, 10, 2).
        assertArrayEquals(new int[] { 15, 0, 0, 0, 0 }, GameScreen.getStageThresholds(0, 0, 2));
        assertArrayEquals(new int[] { 60, 0, 0, 3, 0 }, GameScreen.getStageThresholds(2, 3, 3));
        assertNull(GameScreen.getStageThresholds(1, 10, 2));

        GameScreen gs = board(2);
        gs.level = 0;
        gs.baseSpeed = 0;
        put(gs, 0, 0, 1);
        gs.powers[1] = 5; // loads in 14 s
        gs.powers[3] = 0; // not bought
        put(gs, 0, 2, GameScreen.SKULL);
        gs.powerRequest = 1;
        // A request made before power 1 has loaded is dropped, so the wall does not freeze.
        gs.step(100);
        assertEquals("not loaded yet", 0, gs.frozen);
        // About 14 s of 100 ms steps load power 1, and flags[1] then reads 1.
        for (int t = 100; t < 14000; t += 100) gs.step(100);
        assertEquals(1, gs.flags[1]);
        gs.powerRequest = 1;
        gs.step(100);
        // Firing the loaded power freezes the wall for over 9 s at a wall speed of 0, and uses up
        // the flag.
        assertTrue(gs.frozen > 9000);
        assertEquals(0, gs.wallSpeed(), 0);
        assertEquals(0, gs.flags[1]);
        gs.powerRequest = 3;
        // Power 3 with level 0 leaves the skull at cell 2 in place. Once power 3 is bought and
        // flagged, the same request clears that cell without ending the board.
        gs.step(100);
        assertEquals(GameScreen.SKULL, gs.grid[2]);
        gs.powers[3] = 1;
        gs.flags[3] = 1;
        gs.powerRequest = 3;
        gs.step(100);
        assertEquals(GameScreen.EMPTY, gs.grid[2]);
        assertFalse(gs.gameFinished);
    }

    static byte[] save(GameScreen gs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeState serialises the whole board into a byte array, and readState reads it back
        // into a new screen.
        gs.writeState(out);
        return out.toByteArray();
    }

    @Test
    public void theStateRoundTripsAndACorruptRecordChangesNothing() {
        for (int mode = 1; mode <= 3; mode++) {
            GameScreen gs = board(mode);
            gs.setupFresh();
            gs.shots = 7;
            gs.elapsed = 12345;
            gs.wallY = 13.37f;
            gs.aim = -31;
            gs.powers[2] = 4;
            gs.bank[5] = 9;
            if (mode == 3) {
                gs.runLevel = 16;
                // For mode 3 the run is moved to level 16 by applying every level from 0 to 16.
                // After the read, the restored run has 4 colours.
                for (int i = 0; i <= 16; i++) Row.applyLevel(i, gs);
            }
            byte[] saved = save(gs);
            GameScreen back = new GameScreen(game.view, game, mode);
            assertEquals(0, back.readState(new ByteArrayInputStream(saved)));
            // Saving the restored screen again must produce identical bytes, so every written
            // field survives the round trip.
            assertArrayEquals(saved, save(back));
            assertEquals(mode == 3 ? 4 : gs.colours, back.colours);
        }

        GameScreen gs = board(1);
        byte[] saved = save(gs);
        // boardIndex is set to a value no read should produce, so a failed read that still touched
        // it would show up as a change from 5.
        GameScreen.boardIndex = 5;
        byte[][] bad = { { 1, 0 }, { 0, 1 }, Arrays.copyOf(saved, saved.length / 2), saved.clone(), saved.clone() };
        bad[3][2 + 4 * 16] = 42; // a cell that is no bubble
        bad[4][5] = 3; // another mode
        // The two-byte records give codes 3 and 2. A truncated record, one with an invalid cell
        // and one of another mode each give 1, and in every case the grid stays empty and the
        // screen is not marked restored.
        int[] codes = { 3, 2, 1, 1, 1 };
        for (int i = 0; i < bad.length; i++) {
            GameScreen fresh = new GameScreen(game.view, game, 1);
            assertEquals(codes[i], fresh.readState(new ByteArrayInputStream(bad[i])));
            assertFalse(fresh.restored);
            for (int k = 0; k < fresh.grid.length; k++) assertEquals(GameScreen.EMPTY, fresh.grid[k]);
            assertEquals(5, GameScreen.boardIndex);
        }
    }
}
