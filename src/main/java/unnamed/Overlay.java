package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What GameView would draw over a paused game. It stays hidden: a paused game keeps its last
 * frame and ignores keys until the application is resumed.
 */
public final class Overlay {
    public boolean visible;
    /** Clip x, y, width, height and translation x, y saved while the overlay is drawn. */
    public final int[] savedClip = new int[6];
    /**
     * Both refer to this overlay itself.
     */
    public final Overlay panel = this, view = this;
    public Image image;

    /**
     * The three handlers have empty bodies, so calling them has no effect.
     */
    public void draw(Graphics g) {
    }

    public void press(int code) {
    }

    public void onRelease() {
    }
}
