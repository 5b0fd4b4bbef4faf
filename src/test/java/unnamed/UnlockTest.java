package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import pl.calmetix.bubble.M;

/** Neverending is unlocked only by a paid answer, which here comes from the test's own call. */
public class UnlockTest {
    @Test
    public void aPaidUnlockOpensNeverending() throws Exception {
        M game = Game.startAtTitle();
        // Difficulty 53 with result 1 is the paid unlock, which sets stage 9 and mode 3.
        M.setDifficulty(53);
        new ResultHandler(new Controller(game), (byte) 0).handleResult(1);
        Game.waitFor(() -> game.view.currentScreen instanceof GameScreen);
        assertEquals(9, M.settings.stage);
        assertEquals(3, M.currentMode);
    }
}
