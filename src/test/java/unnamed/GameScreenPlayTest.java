/*
 * Plays boards through the running MIDlet, with one MIDlet started at the title with every hint
 * marked seen. Each test opens a board with Game.openBoard or Game.enter, sets GameScreen fields
 * straight from the test thread to build a short, certain position, then presses keys and polls
 * until the game reacts. Static GameScreen counters, lives and saved level states carry over
 * between tests, so the name order matters: a, b, c, d, e, then f, which uses up the lives. Before
 * each test, closeDialogs answers any leftover dialog and waits for a shown screen with no dialog.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pl.calmetix.bubble.M;

/** Plays boards through the running MIDlet, one short job a test, in name order on one start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenPlayTest {
    /**
     * Shared by all tests and set once. Lives, saved boards and medals persist in it from one test
     * to the next.
     */
    static M game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Game.startAtTitle();
    }

    @Before
    public void noDialog() throws Exception {
        // A dialog left by the previous test, such as a medal or offer popup, would swallow the
        // keys of the next one. closeDialogs answers up to five with their second button.
        Game.closeDialogs(game);
    }

    /** Leaves only two bubbles of the colour above the launcher, which holds the colour too. */
    static void twoAbove(GameScreen gs, int colour) {
        // The grid is indexed row * 8 + column, so cells 3 and 4 are the middle of row 0. With aim
        // 0 and a shot of the same colour, firing straight up sticks a third bubble next to them
        // and pops all three.
        Arrays.fill(gs.grid, (byte) GameScreen.EMPTY);
        gs.parity = 0;
        // Mode 1 places the wall one pixel lower than the other modes.
        gs.wallY = gs.mode == 1 ? GameScreen.ROW_H : GameScreen.ROW_H - 1;
        gs.aim = 0;
        gs.grid[3] = gs.grid[4] = (byte) colour;
        gs.currentBubble = colour;
    }

    static byte[] levels(int stage) throws Exception {
        // levelStates holds one byte array per stage, read by reflection from the current screen,
        // so this works only while the map is the current screen.
        return ((byte[][]) Game.get(game.view.currentScreen, "levelStates"))[stage];
    }

    static BubbleMapScreen map() throws Exception {
        Game.waitFor(() -> game.view.currentScreen instanceof BubbleMapScreen && game.view.currentScreen.shown);
        return (BubbleMapScreen) game.view.currentScreen;
    }

    @Test
    public void a_aClearedBoardGivesAMedalAndOpensTheNext() throws Exception {
        GameScreen gs = Game.openBoard(game, 1);
        twoAbove(gs, 2);
        // The arrow keys move the aim, so aim is set back to 0 afterwards; otherwise the shot
        // could go off the straight-up line and miss the pair.
        Game.key(game, -4); // aim a little right, then back
        Game.key(game, -3);
        gs.aim = 0;
        Game.key(game, -5);
        Game.waitFor(() -> gs.gameFinished);
        // 5 is the gold result, as the rules test's medal times show for a quick clear.
        assertEquals(5, gs.result);
        map();
        // On the saved map, board 0 of stage 0 stores its medal 5, and board 1 goes from locked to
        // state 1.
        assertEquals(5, levels(0)[0]);
        assertEquals(1, levels(0)[1]);
    }

    @Test
    public void f_lostBoardsCostLivesUntilTheMapOffersFiveMore() throws Exception {
        for (int life = 2; life >= 0; life--) {
            GameScreen gs = Game.openBoard(game, 1);
            // Cell 8 * 8 is row 8, column 0. A bubble there is below the line, so the board is
            // lost with result 1 and costs a life.
            gs.grid[8 * 8] = 0; // a bubble below the line
            Game.waitFor(() -> gs.gameFinished);
            assertEquals(1, gs.result);
            BubbleMapScreen map = map();
            // The loop expects lives of 2, 1 and 0 after each loss, so this test must start with
            // three lives left.
            assertEquals(life, ((Byte) Game.get(map, "lives")).intValue());
        }
        // Once no life is left, the map puts up a form and M.getDifficulty() reads 3, the offer
        // the test name describes.
        Game.waitFor(() -> game.hasCurrentForm() && M.getDifficulty() == 3);
    }

    @Test
    public void b_dynamicGoalsCountAndFinishingCreditsBubbles() throws Exception {
        GameScreen gs = Game.openBoard(game, 2);
        assertEquals(3, gs.goalCount); // board 1: ten of each of three colours
        gs.level = 0; // the wall stands still
        gs.baseSpeed = 0;
        // Each of the seven goals is set to already met (0 where a slot has no goal). Colour 1 is
        // then put three short, and it has 7 collected, so popping three bubbles of colour 1
        // reaches 10 and finishes the board.
        for (int i = 0; i < 7; i++) GameScreen.achievementProgress[i] = gs.achievementGoals[i] > 0 ? gs.achievementGoals[i] : 0;
        GameScreen.achievementProgress[1] -= 3;
        GameScreen.collectedBubbles[1] = 7;
        twoAbove(gs, 1);
        Game.key(game, -5);
        Game.waitFor(() -> gs.gameFinished);
        assertEquals("10", gs.countLabels[1]);
        assertEquals(5, gs.result);
        BubbleMapScreen map = map();
        // The map credits the board's collected bubbles when it is shown, so its colour-1 total
        // should reach the 10 counted on the board.
        Game.waitFor(() -> ((long[]) Game.get(map, "bubbles"))[1] == 10);
    }

    @Test
    public void c_aNeverendingLevelEndsWhenItsTargetsAreCollected() throws Exception {
        // State 102 of mode 3 is entered directly rather than through the map, and that opens the
        // neverending run at level 0.
        Game.enter(game, 3, 102);
        GameScreen gs = Game.board(game);
        assertEquals(0, gs.runLevel);
        // Each of the three slots is set to its target and slot 0 is made three short, so the
        // three popped bubbles of colour 0 finish the level and start level 1, where slot 0 reads
        // 0.
        for (int i = 0; i < 3; i++) GameScreen.slotCounts[i] = gs.slotTargets[i];
        GameScreen.slotCounts[0] -= 3;
        twoAbove(gs, 0);
        Game.key(game, -5);
        Game.waitFor(() -> gs.runLevel == 1);
        assertEquals(0, GameScreen.slotCounts[0]);
        assertTrue(GameScreen.score >= 3);

        // the run ends when bubbles pass the line: the nick box (cancelled), then FIRE starts a new run
        gs.grid[9 * 8] = 0;
        // Cell 9 * 8 is row 9, below the line, so the run ends. The ended run shows the nick
        // TextBox before anything else.
        Game.waitFor(() -> gs.gameFinished && game.view.display.getCurrent() == game.view.textBox);
        game.view.commandAction(new Command("Cancel", Command.CANCEL, 1), game.view.textBox);
        Game.waitFor(() -> game.view.display.getCurrent() == game.view);
        // After the nick is cancelled, FIRE restarts the run on the same screen object, and the
        // run level and score go back to 0.
        Game.key(game, -5);
        Game.waitFor(() -> !gs.gameFinished && gs.runLevel == 0 && GameScreen.score == 0);
    }

    /** Opens the pause menu and picks its item. */
    static void pause(int item) throws Exception {
        // The right soft key (-7) opens the pause menu. It is ready only once the view has a
        // dialog up and the game has a current form.
        Game.key(game, -7);
        Game.waitFor(() -> game.view.hasBackground() && game.hasCurrentForm());
        Game.choose(game, item);
    }

    @Test
    public void d_thePauseMenuItemsDoWhatTheySay() throws Exception {
        GameScreen gs = Game.openBoard(game, 1);
        pause(0); // Continue
        Game.waitFor(() -> !game.view.hasBackground());
        gs.aim = 40;
        Game.key(game, -5);
        Game.waitFor(() -> gs.shots == 1 && !gs.flying);
        // Game reset asks first, with difficulty 72. The FIRE that follows picks its first button,
        // and the same screen object restarts with zero shots.
        pause(2); // Game reset, then Yes
        Game.waitFor(() -> M.getDifficulty() == 72);
        Game.key(game, -5);
        Game.waitFor(() -> gs.shots == 0 && !game.view.hasBackground());
        assertSame(gs, game.view.currentScreen);
        pause(1); // Change mode, then Easy-peasy
        // Change mode asks with difficulty 71. Button 2, Easy-peasy, builds a new GameScreen that
        // restores the board that was left.
        Game.waitFor(() -> M.getDifficulty() == 71);
        Game.choose(game, 2);
        Game.waitFor(() -> game.view.currentScreen instanceof GameScreen && game.view.currentScreen != gs);
        GameScreen again = Game.board(game);
        assertTrue("the left board is offered again", again.restored);
        pause(3); // Back to menu
        Game.waitFor(() -> game.view.currentScreen instanceof TitleScreen);
    }

    @Test
    public void e_aBoardLeftThroughTheMenuIsOfferedAgain() throws Exception {
        GameScreen gs = Game.openBoard(game, 1);
        gs.aim = -30;
        Game.key(game, -5);
        Game.waitFor(() -> gs.shots == 1 && !gs.flying);
        // The grid after one shot is kept so the reopened board can be compared cell by cell.
        byte[] grid = gs.grid.clone();
        pause(3);
        Game.waitFor(() -> game.view.currentScreen instanceof TitleScreen && game.view.currentScreen.shown);
        Thread.sleep(1500);
        game.applySetting((byte) 0, true);
        Game.key(game, -5); // the first menu item starts the game: choose Easy-peasy
        // From the title, the first menu item brings up the mode chooser at difficulty 50, the
        // same value the chooser reads in the frame test.
        Game.waitFor(() -> game.hasCurrentForm() && M.getDifficulty() == 50);
        Game.choose(game, 2);
        GameScreen back = Game.board(game);
        assertNotSame(gs, back);
        assertTrue(back.restored);
        assertEquals(1, back.shots);
        // The new screen must restore both the shot count and every grid cell of the board left
        // through the menu.
        assertArrayEquals(grid, back.grid);
    }
}
