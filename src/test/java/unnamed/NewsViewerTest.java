/*
 * Runs the example news MIDlet headless on a 240x320 screen and tests its canvas and the helpers
 * it is built from. The pager test presses arrow keys on the live canvas and, after each step,
 * paints it once into a stub Graphics that records only 5x5 sprite frames, which are the pager
 * dots. The other tests call text wrapping, block sizing and screen size bucketing directly, with
 * the default font.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The news viewer as the example MIDlet runs it, and the rules it rests on. */
public class NewsViewerTest {
    /**
     * Set once by startExample from the running MIDlet. Every canvas test uses this instance and
     * the state earlier steps left in it.
     */
    private static NewsExample.NewsCanvas canvas;

    @BeforeClass
    public static void startExample() throws Exception {
        org.microemu.app.Headless.main(new String[] {
            "--rms", "memory", "--usesystemclassloader", "--resizableDevice", "240", "320",
            "unnamed.NewsExample" });
        // The MIDlet starts on MicroEmulator's threads, so its canvas is polled for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (canvas == null && System.currentTimeMillis() < end) {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof NewsExample) {
                canvas = ((NewsExample) midlet).canvas;
            }
            Thread.sleep(20);
        }
        assertTrue("the example started", canvas != null);
        // pagerFrames clips to 240x320 and picks out the dots by their 5x5 size, so a different
        // screen height could also change the sprites it finds.
        assertEquals("the screen the dots are found by", 320, canvas.getHeight());
    }

    @Test
    public void pagesWithTheArrowsAndAdvancesByItselfWhenIdle() throws Exception {
        NewsItem[] items = canvas.items;
        assertSame(items[0], canvas.story.getCurrentItem());
        // Three dots for three items, with frame 1 on the current item's dot.
        assertArrayEquals(new int[] {1, 0, 0}, pagerFrames());

        long slideStart = System.currentTimeMillis();
        // A right arrow changes the current item at once, while the page slide keeps animating.
        canvas.keyPressed(-4); // right
        assertSame(items[1], canvas.story.getCurrentItem());
        assertArrayEquals(new int[] {0, 1, 0}, pagerFrames());
        canvas.keyPressed(-4); // ignored while the page slides
        assertSame(items[1], canvas.story.getCurrentItem());
        // Each pass paints once, which lets the slide advance by the painted time, then presses
        // right again. The press takes effect only when the slide has ended.
        while (canvas.story.getCurrentItem() == items[1]) {
            assertTrue("the slide ends", System.currentTimeMillis() - slideStart < 2000);
            pagerFrames();
            canvas.keyPressed(-4);
        }
        // Reaching item 2 at least 250 ms after the first press shows that presses made during the
        // slide were dropped.
        assertTrue("the slide takes 250 ms", System.currentTimeMillis() - slideStart >= 250);
        assertSame(items[2], canvas.story.getCurrentItem());
        assertArrayEquals(new int[] {0, 0, 1}, pagerFrames());

        // no key now: 5 s idle switches auto-advance on, it moves one item every 5 s from then, and
        // the item after the last is the first
        long idleStart = System.currentTimeMillis();
        // With no key pressed, the painting loop must see auto-advance take item 2 on to item 0,
        // wrapping past the last item, no sooner than 5 s after the last key.
        while (canvas.story.getCurrentItem() != items[0]) {
            assertTrue("auto-advance comes", System.currentTimeMillis() - idleStart < 15000);
            pagerFrames();
        }
        assertTrue("not before 5 s", System.currentTimeMillis() - idleStart >= 5000);
        assertArrayEquals(new int[] {1, 0, 0}, pagerFrames());
    }

    @Test
    public void wrapTextKeepsSeparatorsAndBreaksOverLongWords() {
        Font f = Font.getDefaultFont();
        assertArrayEquals(new String[] {"one two\n", "three"},
                TextPanel.wrapText("one two\nthree", 1000, f));
        assertArrayEquals(new String[] {"one ", "two\n", "three"},
                TextPanel.wrapText("one two\nthree", f.stringWidth("one two") - 1, f));

        String text = "abcdefghijklmnop xy";
        int width = f.stringWidth("abcd");
        // A word wider than the limit is broken inside the word. The lines joined must equal the
        // text and each trimmed line must fit the width, which gives at least four lines here.
        String[] lines = TextPanel.wrapText(text, width, f);
        assertTrue(lines.length >= 4);
        assertEquals(text, join(lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i].length() > 0 && f.stringWidth(lines[i].trim()) <= width);
        }
        // At width 0 no character fits, yet "ab c" still comes back whole, as four lines.
        lines = TextPanel.wrapText("ab c", 0, f);
        assertEquals("ab c", join(lines));
        assertEquals(4, lines.length);
    }

    @Test
    public void setSizeWithMinusOneKeepsThatValue() {
        TextBlock block = new TextBlock("Hello", Font.getDefaultFont());
        // -1 keeps the current value of that side, so the two calls together give 100 by 40.
        block.setSize(100, -1);
        block.setSize(-1, 40);
        assertEquals(100, block.boxWidth);
        assertEquals(40, block.boxHeight);
        // Row gives it the row's width with -1 for the height, then its height with -1 for the width
        Row row = new Row(120, new Element[] {block});
        assertEquals(120, block.boxWidth);
        assertEquals(40, block.height);
        assertEquals(40, row.height);
    }

    @Test
    public void sizeIndexBucketsTheScreen() {
        // Both sides count: 176x320 and 320x240 each miss size 2 on one side and fall back to 1,
        // while 480x800 stays in the top bucket, 3.
        assertEquals(0, NewsHost.getSizeIndex(128, 160));
        assertEquals(1, NewsHost.getSizeIndex(176, 220));
        assertEquals(2, NewsHost.getSizeIndex(240, 320));
        assertEquals(3, NewsHost.getSizeIndex(360, 480));
        assertEquals(3, NewsHost.getSizeIndex(480, 800));
        assertEquals(1, NewsHost.getSizeIndex(176, 320)); // too narrow for size 2
        assertEquals(1, NewsHost.getSizeIndex(320, 240)); // too low for size 2
    }

    /**
     * Lines are joined with no separator, so a join equal to the input shows that wrapping neither
     * dropped nor added a character.
     */
    private static String join(String[] lines) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    /**
     * Paints the example's screen once and returns the frame of each pager dot, left to right
     * (1 marks the current item). The dots are the only 5x5 sprite frames on a 240x320 screen.
     */
    private static int[] pagerFrames() throws InterruptedException {
        final Vector frames = new Vector();
        // Only drawRegion records anything: srcX / w is the frame's index in the strip, so srcX 5
        // on a 5-wide sprite is frame 1. The other overrides are empty so painting runs without a
        // screen.
        canvas.paint(new Graphics() {
            public void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform,
                    int x, int y, int anchor) {
                if (w == 5 && h == 5) {
                    frames.addElement(new Integer(srcX / w));
                }
            }
            // The clip reports the whole 240x320 screen, so the paint draws every dot.
            public int getClipX() { return 0; }
            public int getClipY() { return 0; }
            public int getClipWidth() { return 240; }
            public int getClipHeight() { return 320; }
            public void setClip(int x, int y, int w, int h) { }
            public void clipRect(int x, int y, int w, int h) { }
            public void setColor(int rgb) { }
            public void setColor(int r, int g, int b) { }
            public void setFont(Font font) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawString(String s, int x, int y, int anchor) { }
            public void drawImage(Image image, int x, int y, int anchor) { }
        });
        // The short sleep lets wall-clock time advance between paints, which the slide and idle
        // timers use.
        Thread.sleep(40);
        int[] result = new int[frames.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) frames.elementAt(i)).intValue();
        }
        return result;
    }
}
