/*
 * Drives one shared game through purchase paths, with tests run in name order so each starts where
 * the previous one left the game. Tests a and b press keys and poll until the expected dialog and
 * difficulty value appear. Tests c and e call ResultHandler.handleResult directly, and d empties
 * the lives so the game asks on its own. The static map is assigned only in b and read by c and d,
 * so those two depend on b having run first.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pl.calmetix.bubble.M;

/** Purchases by premium SMS: the stand-in network refuses them, so each ends in its decline path. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
    /**
     * Static because the game is started once for the class and carries its state from test to
     * test.
     */
    static M game;
    static BubbleMapScreen map;

    @BeforeClass
    public static void start() throws Exception {
        game = Game.startAtTitle();
    }

    @Test
    public void a_unlockingNeverendingIsRefused() throws Exception {
        Game.key(game, Game.FIRE);
        Game.waitForDialog(game, 0);
        Game.key(game, Game.RIGHT);
        // Waits for the selection to reach index 1 before FIRE; pressing FIRE too early would
        // confirm the old selection.
        Game.waitFor(() -> game.currentForm.getSelectedIndex() == 1);
        Game.key(game, Game.FIRE);
        // The first FIRE brings up a dialog while the difficulty reads 53, and confirming it must
        // leave a dialog with 50.
        Game.waitFor(() -> M.getDifficulty() == 53 && Game.dialog(game) != null);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> M.getDifficulty() == 50 && Game.dialog(game) != null);
        // Stage still 0 and the title screen still showing mean the refused purchase unlocked
        // nothing.
        assertEquals(0, M.settings.stage);
        assertTrue(game.view.currentScreen instanceof TitleScreen);
    }

    @Test
    public void b_aLockedBoardBoughtIsRefusedAndStaysLocked() throws Exception {
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> game.view.currentScreen instanceof BubbleMapScreen);
        map = (BubbleMapScreen) game.view.currentScreen;
        // screenState is read from the class and the other fields from the map instance; the RIGHT
        // key is only pressed once the state reads 2.
        Game.waitFor(() -> map.shown && (Byte) Game.get(BubbleMapScreen.class, "screenState") == 2);
        Game.key(game, Game.RIGHT);
        Game.waitFor(() -> (Byte) Game.get(map, "selectedLevel") == 1);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> M.getDifficulty() == 20 && Game.dialog(game) != null);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> Game.dialog(game) == null && M.getDifficulty() == 0);
        // Gives any late update 300 ms to land, so the check that levelStates[0][1] is still 0 is
        // not made too early.
        Thread.sleep(300);
        assertEquals(0, ((byte[][]) Game.get(map, "levelStates"))[0][1]);
        assertTrue(game.view.currentScreen == map);
    }

    @Test
    public void c_livesPaidByTheTestsOwnCallAreGranted() throws Exception {
        // Result code 1 is the one that test e shows arriving as paid, so with difficulty 3 the
        // lives must reach 8.
        M.setDifficulty(3);
        new ResultHandler(new Controller(game), (byte) 0).handleResult(1);
        Game.waitFor(() -> (Byte) Game.get(map, "lives") == 8);
    }

    @Test
    public void d_moreLivesRefusedEndTheGame() throws Exception {
        // Zero lives written by reflection; the game then raises its own dialog at difficulty 3,
        // and confirming it ends at 58 or 1.
        Game.set(map, "lives", new Byte((byte) 0));
        Game.waitFor(() -> M.getDifficulty() == 3 && Game.dialog(game) != null);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> (M.getDifficulty() == 58 || M.getDifficulty() == 1) && Game.dialog(game) != null);
    }

    /** Records what reaches the current screen from a payment. */
    static final class Answers extends BaseScreen {
        /**
         * Holds one Boolean per handleEvent call, in arrival order.
         */
        final Vector got = new Vector();

        Answers(GameView view) {
            super(view, 240, 320);
        }

        public boolean update() {
            return false;
        }

        public void handleEvent(int event, boolean paid) {
            got.addElement(new Boolean(paid));
        }
    }

    @Test
    public void e_resultCodesMapToPaidOrNotAndAConfirmationFollowsAnOrder() throws Exception {
        Answers answers = new Answers(game.view);
        // Replacing the current screen routes every payment event to this recorder.
        game.view.currentScreen = answers;
        Controller controller = new Controller(game);
        ResultHandler handler = new ResultHandler(controller, (byte) 0);
        // Codes 2 to 7 and 99 must each arrive as not paid, and 1, sent last, as paid.
        int[] codes = { 2, 3, 4, 5, 6, 7, 99, 1 };
        for (int i = 0; i < codes.length; i++) handler.handleResult(codes[i]);
        Game.waitFor(() -> answers.got.size() == codes.length);
        for (int i = 0; i < codes.length - 1; i++) assertEquals(Boolean.FALSE, answers.got.elementAt(i));
        assertEquals(Boolean.TRUE, answers.got.lastElement());
        // an order that went out while active is confirmed by a second message, which the network refuses
        controller.active = true;
        handler.handleResult(1);
        // Checked straight after the call, so handleResult must clear active before returning,
        // while the refused answer arrives later.
        assertFalse(controller.active);
        Game.waitFor(() -> answers.got.size() == codes.length + 1);
        assertEquals(Boolean.FALSE, answers.got.lastElement());
    }
}
