package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The news viewer's images, /news/id.png, by the ids in StoryScreen's imageIds (0..19).
 */
public final class Resources {
    /**
     * Frames per id; a strip of n frames is n frame widths wide. 2, 4, 8, 9: soft-key icons;
     * 16..19: pager dots (other page, current page); the rest are single images.
     */
    private static final int[] FRAMES = {1, 1, 4, 1, 4, 1, 1, 1, 4, 4, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2};

    private Resources() {
    }

    /** The image id cut into its frames; throws if it is missing, never returns null. */
    public static Sprite loadSprite(int id) {
        Image image = loadImage(id);
        // The frame width is the image width divided by the frame count. Sprite throws if the
        // image width is not an exact multiple of it. An id outside 0..19 throws here.
        return new Sprite(image, image.getWidth() / FRAMES[id], image.getHeight());
    }

    public static Image loadImage(int id) {
        try {
            return Image.createImage("/news/" + id + ".png");
        } catch (IOException ex) {
            // A missing resource becomes an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException("no image news/" + id);
        }
    }

    /** Items carry ready images, so the stored image is the one shown (null for none). */
    public static Image resolveImage(Image image) {
        return image;
    }
}
