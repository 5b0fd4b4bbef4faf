/*
 * Shows three news items on a full-screen canvas that also supplies those items to a StoryScreen.
 * The MIDlet builds the canvas once and makes it current. Each startApp starts the canvas's
 * repaint timer, and pause or destroy cancels it. Frames and keys both reach the story while
 * holding the story's lock, so the two never touch it at the same moment. Keys whose game action
 * is not an arrow never reach the story.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Example host of the news viewer: three in-memory items in a StoryScreen, repainted every 40 ms,
 * the arrow keys mapped to 64 (up), 65 (down), 66 (left) and 67 (right).
 */
public final class NewsExample extends MIDlet {
    NewsCanvas canvas;

    protected void startApp() {
        // Built only once, so resuming after pauseApp keeps the same story and the item it was
        // showing.
        if (canvas == null) {
            canvas = new NewsCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }

    static final class NewsCanvas extends Canvas implements NewsSource {
        private static final String LONG_TEXT =
                "This item has a long text, longer than the screen, so it can be scrolled. "
                + "Press down to move the text up one line and up to move it back. "
                + "The bar at the right shows where you are in the text. "
                + "Left and right go to the other items, and after five seconds without a key "
                + "the next item comes by itself. After the last item the first one comes again. "
                + "This line is only here to make the text a little longer still.";

        final NewsItem[] items = {
            new NewsItem("First", LONG_TEXT, null, "1 May", null, null, 0),
            new NewsItem("Second", "This item has a link; the line under it is the hint for links.",
                    null, "2 May", "http://localhost/", "The example link", 1),
            new NewsItem("Third", "This item shows the fixed picture above its text.",
                    null, "3 May", null, null, 2)};
        final StoryScreen story;
        private Timer timer;

        NewsCanvas() {
            setFullScreenMode(true);
            // Only entry 92 is filled; every other entry of the array stays null.
            String[] strings = new String[93];
            strings[92] = "Open the link with the right soft key (not in this example)";
            // Sprites load and the story resets before the page count and first item are set; the
            // count of 3 matches the length of items.
            story = new StoryScreen(new NewsHost(this, strings), this);
            story.loadSprites();
            story.reset();
            story.setPageCount(3);
            story.showItem(getItem(0), 0);
        }

        /**
         * An index outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        public NewsItem getItem(int index) {
            return items[index];
        }

        void start() {
            // The null check stops a second start from adding a second timer. stop clears the
            // field, so a later start makes a fresh Timer, since a cancelled Timer cannot be
            // scheduled again.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        repaint();
                    }
                }, 0, 40);
            }
        }

        void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        protected void paint(Graphics g) {
            synchronized (story) {
                story.paint(g);
            }
        }

        protected void keyPressed(int keyCode) {
            int key;
            // Only the four arrow actions get a code; any other key returns here without taking
            // the lock.
            switch (getGameAction(keyCode)) {
                case UP:
                    key = 64;
                    break;
                case DOWN:
                    key = 65;
                    break;
                case LEFT:
                    key = 66;
                    break;
                case RIGHT:
                    key = 67;
                    break;
                default:
                    return;
            }
            synchronized (story) {
                story.handleKey(key);
            }
        }
    }
}
