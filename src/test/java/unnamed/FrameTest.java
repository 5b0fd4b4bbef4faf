/*
 * Walks the game's frame through its screens in the order a player meets them: the intro, the
 * title menu and its About and close dialogs, the tutorial, the chooser and the map. One MIDlet is
 * started for the whole class, and every test begins where the previous one left it, so the
 * cursor, dialog and screen each test expects depend on the tests before it. NAME_ASCENDING
 * compares names character by character, and '0' and '1' sort before '_', so the order is a, b0,
 * b1, b, c, d, e, f, g. Each step sends a key and then polls the running game until its state
 * shows the effect.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pl.calmetix.bubble.M;

/** The game's frame as a player meets it, in order: intro, title menu, tutorial, chooser, map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrameTest {
    static M game;

    @BeforeClass
    public static void start() throws Exception {
        // Game.start launches the MIDlet headless and returns only once the current MIDlet has a
        // view, so the tests can reach game.view right away.
        game = Game.start();
    }

    /**
     * The cast holds only while the current screen is the title form. After test f opens the map
     * it would throw ClassCastException, so only earlier tests call it.
     */
    static MenuForm title() {
        return (MenuForm) game.view.currentScreen;
    }

    @Test
    public void a_introIsAcceptedOnFirstStart() throws Exception {
        // The intro is the dialog of kind 1 on a first start. The wait needs both the view's
        // dialog and the title form's own dialog to be gone before the menu takes keys.
        Game.waitForDialog(game, 1);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> Game.dialog(game) == null && title().dialog == null);
    }

    @Test
    public void b0_aKeyHeldWhileInputIsBlockedLeavesTheFrameRunning() throws Exception {
        game.view.keyPressed('#');
        game.view.paused = true; // as while the phone is turned to landscape
        Thread.sleep(1000); // past the first repeat at 750 ms
        game.view.paused = false;
        game.view.keyReleased('#');
        // Capturing the frame time and waiting for it to change shows the frame loop kept running
        // after the key was held through the pause; if it had stalled, waitFor would fail after 15
        // s.
        long frame = title().now;
        Game.waitFor(() -> title().now != frame);
    }

    @Test
    public void b1_pausingWhileHiddenDoesNotWaitForTheCanvas() throws Exception {
        game.view.showTextBox("Nick", "OK", "Back");
        // The host queues the canvas's hideNotify behind the TextBox's show; activating before that
        // runs would let the stale hide land after it.
        Game.waitFor(() -> !game.view.isShown());
        // pause and resume run on their own thread so a call that blocks waiting for the hidden
        // canvas can be caught. It is a daemon so a stuck thread cannot keep the JVM alive, and
        // join gives it 3 s before the assertion.
        Thread pause = new Thread(() -> {
            game.view.pause();
            game.view.resume();
        });
        pause.setDaemon(true);
        pause.start();
        pause.join(3000);
        assertFalse(pause.isAlive());
        // activate shows the canvas again, and the frame check that follows proves drawing resumed
        // after the pause and resume.
        game.view.activate();
        long frame = title().now;
        Game.waitFor(() -> title().now != frame);
    }

    @Test
    public void b_titleMenuMovesTheHighlight() throws Exception {
        // The cursor is expected at 0 because the intro and the blocked-input tests left the menu
        // where it started.
        assertEquals(0, title().cursor);
        Game.key(game, Game.DOWN);
        Game.waitFor(() -> title().cursor == 1);
        Game.key(game, Game.UP);
        Game.waitFor(() -> title().cursor == 0);
    }

    @Test
    public void c_aboutShowsTheLongTextThatScrolls() throws Exception {
        Game.key(game, Game.DOWN);
        Game.waitFor(() -> title().cursor == 1);
        Game.key(game, Game.FIRE);
        ChoiceDialog about = Game.waitForDialog(game, 4);
        Game.key(game, Game.DOWN);
        // A negative scrollOffset means the long text moved up by a line. UP must bring it back to
        // exactly 0, the top.
        Game.waitFor(() -> (Integer) Game.get(about, "scrollOffset") < 0);
        Game.key(game, Game.UP);
        Game.waitFor(() -> (Integer) Game.get(about, "scrollOffset") == 0);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> Game.dialog(game) == null);
    }

    @Test
    public void d_closeAsksFirst() throws Exception {
        Game.key(game, Game.DOWN);
        Game.waitFor(() -> title().cursor == 2);
        Game.key(game, Game.FIRE);
        // Cursor 2 asks before closing with the dialog of kind 5, and its selection starts on
        // button 0.
        ChoiceDialog close = Game.waitForDialog(game, 5);
        assertEquals(0, close.getSelectedIndex());
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> Game.dialog(game) == null);
        // Firing button 0 closes the dialog but leaves this game as MIDletBridge's current MIDlet,
        // so the first button keeps the game running.
        assertSame(game, org.microemu.MIDletBridge.getCurrentMIDlet());
        // DOWN from the last of the three items wraps to 0, and that is the cursor test e expects.
        Game.key(game, Game.DOWN);
        Game.waitFor(() -> title().cursor == 0);
    }

    @Test
    public void e_tutorialPagesAndSkipsToTheChooser() throws Exception {
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> Game.get(title(), "tutorial") != null);
        Panel tutorial = (Panel) Game.get(title(), "tutorial");
        // The pause gives the tutorial time to open before the first page key.
        Thread.sleep(600);
        Game.key(game, Game.RIGHT);
        Game.waitFor(() -> tutorial.getPage() == 1);
        Game.key(game, Game.LEFT);
        Game.waitFor(() -> tutorial.getPage() == 0);
        Game.key(game, '*');
        Game.waitFor(() -> Game.get(title(), "tutorial") == null);
        // Skipping with '*' closes the tutorial and opens the chooser, the dialog of kind 0.
        // Difficulty reads 50 there, and tutorialDone is saved so the tutorial is not shown again.
        Game.waitForDialog(game, 0);
        assertEquals(50, M.getDifficulty());
        assertTrue(M.settings.tutorialDone);
    }

    @Test
    public void f_dynamicOpensTheMapWhoseSelectionMoves() throws Exception {
        // a player who has seen the powers hint (closing it would open the first board)
        M.settings.powersHintShown = true;
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> game.view.currentScreen instanceof BubbleMapScreen);
        BubbleMapScreen map = (BubbleMapScreen) game.view.currentScreen;
        // FIRE picks the chooser's first option, which opens the map in mode 2.
        assertEquals(2, M.currentMode);
        // the path animates, then the map hint shows; skipping it opens the stage's boards
        Game.waitFor(() -> Game.get(map, "popup") != null);
        Thread.sleep(600);
        Game.key(game, '*');
        // After the map hint is skipped, the static screenState reaches 2 and a second popup opens
        // for the stage's boards. The popup check keeps the second '*' from being sent before that
        // popup exists.
        Game.waitFor(() -> (Byte) Game.get(BubbleMapScreen.class, "screenState") == 2 && Game.get(map, "popup") != null);
        Thread.sleep(600);
        Game.key(game, '*');
        Game.waitFor(() -> Game.get(map, "popup") == null);
        byte first = (Byte) Game.get(map, "selectedLevel");
        Game.key(game, Game.RIGHT);
        // The selected level is compared with the one after the hints. RIGHT adds 1 and DOWN adds
        // 5, so from board 0 the steps read 1 and then 6.
        Game.waitFor(() -> (Byte) Game.get(map, "selectedLevel") == first + 1);
        Game.key(game, Game.DOWN);
        Game.waitFor(() -> (Byte) Game.get(map, "selectedLevel") == first + 5);
    }

    @Test
    public void g_leftSoftKeyOpensThePowersScreen() throws Exception {
        // The left soft key moves the map's static screenState to 3, the powers screen.
        Game.key(game, Game.LEFT_SOFT);
        Game.waitFor(() -> (Byte) Game.get(BubbleMapScreen.class, "screenState") == 3);
    }
}
