package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import pl.calmetix.bubble.M;

/** Starts the real MIDlet in MicroEmulator, headless, and plays it with keys. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static M start() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", "bubbles.jad", "pl.calmetix.bubble.M" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof M && ((M) MIDletBridge.getCurrentMIDlet()).view != null);
        return (M) MIDletBridge.getCurrentMIDlet();
    }

    /** Presses and releases a key the way MicroEmulator's default device sends it. */
    static void key(M game, int code) throws Exception {
        game.view.keyPressed(code);
        game.view.keyReleased(code);
        Thread.sleep(80);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Sets a field of an object, whatever its access. */
    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Accepts the intro on the title screen; the tutorial counts as seen. */
    static void pastIntro(M game) throws Exception {
        waitForDialog(game, 1);
        key(game, FIRE);
        M.settings.tutorialDone = true;
        waitFor(() -> dialog(game) == null);
    }

    /** The dialog GameView shows, or null. */
    static ChoiceDialog dialog(M game) throws Exception {
        return (ChoiceDialog) get(game.view, "background");
    }

    /** Waits until the dialog of the given kind is shown. */
    static ChoiceDialog waitForDialog(M game, int kind) throws Exception {
        waitFor(() -> dialog(game) != null && dialog(game).kind == kind);
        return dialog(game);
    }

    /** A field of an object, or a static field when target is a Class, whatever its access. */
    static Object get(Object target, String name) throws Exception {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException ex) {
                type = type.getSuperclass();
                if (type == null) throw ex;
            }
        }
    }
}
