package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * The host's side of the news viewer: the LCDUI screen it paints on and the texts it shows.
 */
public class NewsHost {
    /** The progress spinner's percentage, 0..100; StoryScreen raises it up to 99. */
    public static int progress;

    private final Displayable view;
    private final String[] strings;

    public NewsHost(Displayable view, String[] strings) {
        this.view = view;
        this.strings = strings;
    }

    public int width() {
        // Read from the view on every call, so the value follows a change of screen size.
        return view.getWidth();
    }

    public int height() {
        return view.getHeight();
    }

    /** The texts; [92] is the line added under kind-1 items. */
    public String[] getStrings() {
        return strings;
    }

    /**
     * The layout size for a w x h screen, 0..3, for screens about 128x160, 176x220, 240x320 and
     * 360x480: the smaller of the height's and the width's bucket, so the layout fits both ways.
     */
    public static int getSizeIndex(int w, int h) {
        // For 240x200 the height bucket is 1 and the width bucket is 2, so the result is 1.
        int byHeight = h < 200 ? 0 : h < 280 ? 1 : h < 400 ? 2 : 3;
        int byWidth = w < 150 ? 0 : w < 208 ? 1 : w < 300 ? 2 : 3;
        return Math.min(byHeight, byWidth);
    }
}
