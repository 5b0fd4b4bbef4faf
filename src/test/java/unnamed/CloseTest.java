/*
 * Checks that choosing the menu item at cursor 2 from the title, then the second option of dialog
 * 5, ends the game MIDlet.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import pl.calmetix.bubble.M;

public class CloseTest {
    @Test
    public void yesToTheCloseItemClosesTheGame() throws Exception {
        M game = Game.startAtTitle();
        Game.key(game, Game.UP);
        // One UP press is expected to put the menu cursor on item 2.
        Game.waitFor(() -> ((MenuForm) game.view.currentScreen).cursor == 2);
        Game.key(game, Game.FIRE);
        Game.waitForDialog(game, 5);
        Game.key(game, Game.RIGHT);
        Game.waitFor(() -> Game.dialog(game).getSelectedIndex() == 1);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
