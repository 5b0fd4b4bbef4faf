package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import pl.calmetix.bubble.M;

/** Starts the real MIDlet in MicroEmulator, headless, and plays it with keys. */
final class Game {
    /**
     * Negative codes are used for the directional and soft keys; tests also send plain characters
     * such as '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static M start() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", "bubbles.jad", "pl.calmetix.bubble.M" });
        // The view is waited for as well, because every helper here reaches through game.view.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof M && ((M) MIDletBridge.getCurrentMIDlet()).view != null);
        return (M) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet, accepts the intro and marks every tutorial as seen. */
    static M startAtTitle() throws Exception {
        M game = start();
        waitForDialog(game, 1);
        key(game, FIRE);
        waitFor(() -> dialog(game) == null);
        Settings s = M.settings;
        // Every hint flag is set, so no hint dialog interrupts a test.
        s.tutorialDone = s.mapHintShown = s.levelsHintShown = s.powersHintShown = s.powerScreenHintShown = s.upgradeHintShown = true;
        s.boardHintShown = s.goalsHintShown = s.endlessHintShown = s.skullHintShown = s.affordHintShown = true;
        return game;
    }

    /** Enters a state of a mode the way the screens do (from the test thread, with no dialog open). */
    static void enter(M game, int mode, int state) {
        game.pendingMode = mode;
        game.view.pendingTransition = 0;
        game.enterState(state);
    }

    /** Opens the map of a mode and plays its selected board. */
    static GameScreen openBoard(M game, int mode) throws Exception {
        enter(game, mode, 100);
        waitFor(() -> game.view.currentScreen instanceof BubbleMapScreen && game.view.currentScreen.shown
                && ((Number) get(BubbleMapScreen.class, "screenState")).intValue() == 2);
        // the map may still be settling: press again while it is still shown after a while
        for (int i = 0; i < 5 && game.view.currentScreen instanceof BubbleMapScreen; i++) {
            // -5 is FIRE. There are up to five presses, each followed by up to 2 s (40 × 50 ms)
            // for a board to replace the map.
            key(game, -5);
            for (int t = 0; t < 40 && game.view.currentScreen instanceof BubbleMapScreen; t++) Thread.sleep(50);
        }
        return board(game);
    }

    /** Waits for a shown board and returns it. */
    static GameScreen board(M game) throws Exception {
        waitFor(() -> game.view.currentScreen instanceof GameScreen && game.view.currentScreen.shown);
        return (GameScreen) game.view.currentScreen;
    }

    /** Selects button `item` of the open dialog and fires it. */
    static void choose(M game, int item) throws Exception {
        Thread.sleep(300);
        for (int i = 1; i <= item; i++) {
            // -4 is RIGHT, and each press moves one button on; item 0 fires the first button
            // without moving.
            key(game, -4);
            Thread.sleep(350); // the selection moves in 200 ms; the next move starts from there
        }
        key(game, -5);
    }

    /** Answers open dialogs with their second button ("No") until none is left. */
    static void closeDialogs(M game) throws Exception {
        Thread.sleep(1500); // a dialog the last step asked for may still be on its way
        // At most five dialogs are answered; the final wait fails the test if one is still open.
        for (int i = 0; i < 5 && game.view.hasBackground(); i++) {
            // The second button is chosen when the dialog has more than one option, otherwise its
            // only one.
            choose(game, game.currentOptions != null && game.currentOptions.length > 1 ? 1 : 0);
            Thread.sleep(800);
        }
        waitFor(() -> game.view.currentScreen != null && game.view.currentScreen.shown && !game.view.hasBackground());
    }

    /** Presses and releases a key the way MicroEmulator's default device sends it. */
    static void key(M game, int code) throws Exception {
        game.view.keyPressed(code);
        game.view.keyReleased(code);
        Thread.sleep(80);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // After 15 s the assertion fails with "timed out" instead of hanging; the condition is
        // polled every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Sets a field of an object, whatever its access. */
    static void set(Object target, String name, Object value) throws Exception {
        // Only the object's own class is searched, so unlike get, inherited fields are not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The dialog GameView shows, or null. */
    static ChoiceDialog dialog(M game) throws Exception {
        // Read by reflection from GameView's "background" field.
        return (ChoiceDialog) get(game.view, "background");
    }

    /** Waits until the dialog of the given kind is shown. */
    static ChoiceDialog waitForDialog(M game, int kind) throws Exception {
        waitFor(() -> dialog(game) != null && dialog(game).kind == kind);
        return dialog(game);
    }

    /** A field of an object, or a static field when target is a Class, whatever its access. */
    static Object get(Object target, String name) throws Exception {
        // A Class target means a static field, and the lookup starts in that class.
        Class type = target instanceof Class ? (Class) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // Static fields are read with a null receiver.
                return field.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException ex) {
                // The lookup walks up the superclasses; NoSuchFieldException is thrown only when
                // none of them declares the name.
                type = type.getSuperclass();
                if (type == null) throw ex;
            }
        }
    }
}
