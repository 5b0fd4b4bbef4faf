package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen, dialog and item GameView draws: its place and size, the frame it is
 * drawing, a screen clock that stops while the screen is paused, and the key, message, dialog
 * and payment hooks.
 */
public abstract class BaseScreen {
    /** The "you are now shown" message GameView posts when a screen or dialog is installed. */
    public static final Object noArgs = new Object[0];

    public final GameView view;
    public int left, top;
    public int screenWidth, screenHeight;
    public Graphics currentGraphics;
    /** This frame's time on the screen clock. */
    public long now;
    /** Set to ask for a full redraw; after a frame it tells whether the screen is still changing. */
    public boolean fullRedraw = true;
    /** A new object asks for a full redraw on the next frame. */
    public volatile Object changeToken;
    public volatile boolean shown;

    private Object seenToken;
    private int baseTranslateX, baseTranslateY, baseClipX, baseClipY, baseClipWidth, baseClipHeight;
    private volatile long pausedAt = -1, pausedTotal;

    public BaseScreen(GameView view, int width, int height) {
        this(view, 0, 0, width, height);
    }

    public BaseScreen(GameView view, int x, int y, int width, int height) {
        this.view = view;
        left = x;
        top = y;
        screenWidth = width;
        screenHeight = height;
    }

    /** Draws one frame at the given raw time and restores the Graphics as it was found. */
    public boolean render(long time, Graphics g) {
        // The screen clock is set before update, so everything drawn this frame reads the same
        // time.
        now = toScreenTime(time);
        currentGraphics = g;
        Object token = changeToken;
        // Tokens are compared by identity, so posting an equal but new object still forces a
        // redraw.
        if (token != seenToken) {
            seenToken = token;
            fullRedraw = true;
        }
        // Saved before update so endRender can put it back even when update throws.
        baseTranslateX = g.getTranslateX();
        baseTranslateY = g.getTranslateY();
        baseClipX = g.getClipX();
        baseClipY = g.getClipY();
        baseClipWidth = g.getClipWidth();
        baseClipHeight = g.getClipHeight();
        boolean changing;
        try {
            changing = update();
        } finally {
            endRender();
        }
        // What update returned also becomes fullRedraw for the next frame.
        return fullRedraw = changing;
    }

    /** Draws the frame with currentGraphics; returns true while something is still changing. */
    public abstract boolean update();

    /** Moves the origin to this screen's position. */
    public void beginRender() {
        currentGraphics.translate(left, top);
    }

    /** Puts back the translation and clip the frame started with. */
    public void endRender() {
        Graphics g = currentGraphics;
        // translate is relative, so the difference to the saved origin is applied.
        g.translate(baseTranslateX - g.getTranslateX(), baseTranslateY - g.getTranslateY());
        g.setClip(baseClipX, baseClipY, baseClipWidth, baseClipHeight);
    }

    public void releaseImagesIfNeeded() {
    }

    public boolean isPaused() {
        return pausedAt >= 0;
    }

    public synchronized void pause() {
        if (pausedAt < 0) pausedAt = view.midlet.now();
    }

    public synchronized void resume() {
        if (pausedAt >= 0) {
            // Each pause adds its length, so the screen clock skips every paused stretch.
            pausedTotal += view.midlet.now() - pausedAt;
            pausedAt = -1;
        }
    }

    /** Turns a raw time of view.midlet.now() into this screen's clock. */
    public long toScreenTime(long raw) {
        long at = pausedAt;
        // While paused the clock stands still: paused at 5000 after 1000 ms of earlier pauses, it
        // reads 4000 until resume.
        return (at >= 0 ? at : raw) - pausedTotal;
    }

    /** A key: type 0 press, 1 release, 2 repeat. Returns true to pass it on. */
    public boolean handleKey(int type, int code) {
        return false;
    }

    public boolean onMessage(Object msg) {
        if (msg == noArgs) {
            shown = true;
            return true;
        }
        return false;
    }

    public void handleEvent(int event, boolean flag) {
        // The event itself is dropped; only the flag reaches handleBack.
        handleBack(flag);
    }

    /** The answer to a yes/no question, a purchase among them. */
    public void handleBack(boolean yes) {
    }

    /** The fire key on an open dialog. */
    public void handleDialogResult(Object data) {
    }

    public void releaseImages() {
    }
}
