package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import pl.calmetix.bubble.M;

/** Starts the real MIDlet in MicroEmulator, headless, and plays it with keys. */
final class Game {
    static M start() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--usesystemclassloader", "--resizableDevice", "240", "320", "pl.calmetix.bubble.M" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof M && ((M) MIDletBridge.getCurrentMIDlet()).view != null);
        return (M) MIDletBridge.getCurrentMIDlet();
    }

    /** Presses and releases a key the way MicroEmulator's default device sends it. */
    static void key(M game, int code) throws Exception {
        game.view.keyPressed(code);
        game.view.keyReleased(code);
        Thread.sleep(60);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
