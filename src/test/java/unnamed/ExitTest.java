/*
 * Checks that picking the second option of dialog 1 on the intro closes the game, seen when the
 * current MIDlet changes.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import pl.calmetix.bubble.M;

public class ExitTest {
    @Test
    public void exitOnTheIntroClosesTheGame() throws Exception {
        M game = Game.start();
        Game.waitForDialog(game, 1);
        Game.key(game, Game.RIGHT);
        Game.waitFor(() -> Game.dialog(game).getSelectedIndex() == 1);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
