/*
 * Wraps its text once when it is built and draws it as stacked lines, each the font image height
 * plus 2 pixels apart. The static wrap here is also used by Panel for its pages.
 */
package unnamed;

import java.util.Vector;

/** A block of text in a dialog, wrapped to its width. */
public final class TextItem extends BaseScreen {
    private final String[] lines;
    private final BitmapFont font;
    private final int lineHeight;

    public TextItem(GameView view, int x, int y, int width, String text, BitmapFont font) {
        super(view, x, y, width, 0);
        this.font = font;
        lines = wrap(text, width, font);
        lineHeight = font.imageHeight + 2;
        // The height comes from the number of wrapped lines, because the base was built with a
        // height of 0.
        screenHeight = lines.length * lineHeight;
    }

    /**
     * Breaks text into lines no wider than width: at each '\n', between words, and inside a word
     * too wide for a line of its own.
     */
    static String[] wrap(String text, int width, BitmapFont font) {
        Vector out = new Vector();
        int start = 0, length = text.length();
        // The <= makes text ending in '\n', and empty text, end with an empty line; "" gives one
        // empty line.
        while (start <= length) {
            int end = text.indexOf('\n', start);
            if (end < 0) end = length;
            String line = "";
            int pos = start;
            while (pos < end) {
                int space = text.indexOf(' ', pos);
                // A space after this paragraph's end is ignored, so no word runs across a '\n'.
                if (space < 0 || space > end) space = end;
                String word = text.substring(pos, space);
                String joined = line.length() == 0 ? word : line + " " + word;
                // Example: if "ab cd" fits but "ab cd ef" does not, "ab cd ef" yields "ab cd" and
                // "ef".
                if (font.stringWidth(joined) <= width) {
                    line = joined;
                } else if (line.length() > 0) {
                    out.addElement(line);
                    line = "";
                    continue;
                } else {
                    // A word too wide on its own is cut to its longest prefix that fits, with at
                    // least one character so the loop always moves on.
                    int cut = 1;
                    while (cut < word.length() && font.stringWidth(word.substring(0, cut + 1)) <= width) cut++;
                    out.addElement(word.substring(0, cut));
                    pos += cut;
                    continue;
                }
                // Skips the space after the word.
                pos = space + 1;
            }
            out.addElement(line);
            start = end + 1;
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    public boolean update() {
        for (int i = 0; i < lines.length; i++) {
            font.draw(currentGraphics, lines[i], 0, i * lineHeight, 0);
        }
        return false;
    }
}
