package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
// SKELETON (issue 5 replaces it)
public final class Resources {
    public static Sprite loadSprite(int id) { return null; }
    public static Image loadImage(int id) { return null; }
    public static Image resolveImage(Image image) { return image; }
}
