/*
 * Starts RankingServer on a local port, seeds it with two entries by plain HTTP requests, then
 * unlocks a game, sets its score and sends a nick through the pause menu and the text box. shown
 * reads the text of the form the game displays afterwards. Closing the server then checks the
 * failure message and that play continues.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

import pl.calmetix.bubble.M;
import stubs.RankingServer;

/** The Neverending ranking against the stand-in server that the JAD's Ranking-URL names. */
public class RankingTest {
    static String shown(M game) throws Exception {
        // Waits until a form of kind 0 is both the current form and the dialog being shown.
        Game.waitFor(() -> game.currentForm != null && game.currentForm.kind == 0 && Game.dialog(game) == game.currentForm);
        BaseScreen[] items = (BaseScreen[]) Game.get(game.currentForm, "items");
        StringBuffer text = new StringBuffer();
        // Only the first item's lines are read, each followed by a newline, so callers trim the
        // final one.
        String[] lines = (String[]) Game.get(items[0], "lines");
        for (int i = 0; i < lines.length; i++) text.append(lines[i]).append('\n');
        return text.toString();
    }

    static void sendNick(M game, String nick) throws Exception {
        Game.key(game, Game.RIGHT_SOFT);
        // The pause menu must be the ranked one, since the send entry is reached by moving RIGHT
        // to index 1.
        Game.waitFor(() -> game.currentForm != null && game.currentOptions == M.rankedPauseOptions && Game.dialog(game) == game.currentForm);
        Game.key(game, Game.RIGHT);
        Game.waitFor(() -> game.currentForm.getSelectedIndex() == 1);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> game.view.display.getCurrent() == game.view.textBox);
        game.view.textBox.setString(nick);
        // Invoking the primary command on the text box acts as the OK press that submits the nick.
        game.view.commandAction(game.view.primaryCommand, game.view.textBox);
    }

    @Test
    public void theNickAndScoreGoToTheRankingWhichShowsBestFirst() throws Exception {
        // The port must match the ranking address the game requests; alice and bob are stored
        // before the game starts.
        RankingServer server = new RankingServer(8765);
        new Thread(server).start();
        InputStream in = new URL("http://localhost:8765/?nick=alice&score=50&mode=3").openStream();
        in.close();
        in = new URL("http://localhost:8765/?nick=bob&score=5&mode=3").openStream();
        in.close();
        M game = Game.startAtTitle();
        M.setDifficulty(53);
        new ResultHandler(new Controller(game), (byte) 0).handleResult(1);
        Game.waitFor(() -> game.view.currentScreen instanceof GameScreen && ((BaseScreen) game.view.currentScreen).shown);
        // Score written straight into the static field, so carol is sent with 20.
        GameScreen.score = 20;
        sendNick(game, "carol");
        // The server answers in insertion order ("50 alice", "5 bob", "20 carol"), so this
        // expected list shows the game sorting by score, highest first.
        assertEquals("Ranking\n1. alice - 50\n2. carol - 20\n3. bob - 5", shown(game).trim());
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> game.currentForm == null && Game.dialog(game) == null);

        // without the server a short message shows and the game goes on
        server.close();
        // With the socket closed, accept throws and run exits quietly, so this request gets no
        // answer.
        sendNick(game, "dave");
        assertEquals("The ranking could not be reached.", shown(game).replace('\n', ' ').trim());
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> game.currentForm == null && Game.dialog(game) == null);
        assertTrue(game.view.currentScreen instanceof GameScreen);
    }
}
