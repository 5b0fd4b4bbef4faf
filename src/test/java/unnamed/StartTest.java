package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import pl.calmetix.bubble.M;

public class StartTest {
    @Test
    public void titleScreenShowsItsMenu() throws Exception {
        M game = Game.start();
        Game.waitFor(() -> game.view.currentScreen instanceof GameScreen2);
        System.out.println("state " + game.view.currentScreen);
        Thread.sleep(3000);
    }
}
