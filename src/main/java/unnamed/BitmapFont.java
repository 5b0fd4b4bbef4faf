/*
 * Draws text from one image strip holding glyphs side by side, each with its own width. The
 * constructor turns the widths into running x offsets into the strip. glyphIndex maps a character
 * to a slot, and the width methods measure with it. draw clips to one glyph cell at a time and
 * shifts the whole strip so only that glyph shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private final Image image;
    private final int[] charWidths;
    private final int spaceWidth;
    public final int imageHeight;
    /**
     * Glyph i starts at charOffsets[i] in the strip: widths 5, 6, 7 give offsets 0, 5, 11.
     */
    private int[] charOffsets;
    private int clipX, clipY, clipWidth, clipHeight;
    // Each char of the string packs two glyph widths (high byte, low byte); a trailing 0xff low byte is padding.
    private static int[] parseWidths(String s) {
        int[] widths;
        if (s != null) {
            int num = s.length();
            // A padded last char drops one slot: chars 0x0506 and 0x07ff give widths 5, 6, 7.
            widths = new int[(num << 1) - (((s.charAt(num - 1) & 255) == 255) ? 1 : 0)];
            for (int i = 0, i2 = 0; i < num; ++i, i2 += 2) {
                int n = s.charAt(i);
                widths[i2] = (n >>> 8) & 255;
                if (i2 < widths.length - 1) widths[i2 + 1] = n & 255;
            }
        } else widths = null;
        return widths;
    }
    // Maps a character to its glyph slot: ASCII from '!' onward, plus extra slots for accented letters; -1 is a space.
    private static int glyphIndex(int ch) {
        if (ch >= 127) {
            switch (ch) {
                case 260: return 103;
                case 261: return 94;
                case 262: return 104;
                case 263: return 95;
                case 280: return 105;
                case 281: return 96;
                case 323: return 107;
                case 324: return 98;
                case 211: return 108;
                case 243: return 99;
                case 321: return 106;
                case 322: return 97;
                case 346: return 109;
                case 347: return 100;
                case 377: return 110;
                case 378: return 101;
                case 379: return 111;
                case 380: return 102;
                default: return Integer.MIN_VALUE;
            }
        } else {
            // Space becomes -1 and codes 33 to 126 become 0 to 93. Other codes get
            // Integer.MIN_VALUE, which callers treat as unknown.
            if ((ch -= 33) < -1 || ch >= 112) ch = Integer.MIN_VALUE;
            return ch;
        }
    }
    private BitmapFont(Image image, int[] charWidths, int spaceWidth) {
        this.image = image;
        if (charWidths != null) this.charWidths = charWidths;
        else {
            // The glyph count is then the image width divided by spaceWidth.
            this.charWidths = new int[image.getWidth() / spaceWidth];
            for (int i = 0; i < this.charWidths.length; ++i) this.charWidths[i] = spaceWidth;
        }
        this.spaceWidth = spaceWidth;
        imageHeight = image.getHeight();
        charOffsets = new int[this.charWidths.length];
        charOffsets[0] = 0;
        for (int i = 0; i < this.charWidths.length - 1; ++i) this.charOffsets[i + 1] = this.charOffsets[i] + this.charWidths[i];
    }
    public BitmapFont(Image image, String widths, int spaceWidth) {
        this(image, parseWidths(widths), spaceWidth);
    }
    public final int charWidth(int character) {
        int charIndex;
        if ((charIndex = BitmapFont.glyphIndex(character)) == -1) return spaceWidth;
        a:{
            if (charIndex < 0 || charIndex >= 112) break a;
            return charWidths[charIndex];
        }
        // Unknown characters measure 0. This matches draw, which skips them without moving x.
        return 0;
    }
    public final int stringWidth(String string) {
        int width = 0;
        int size = string.length();
        for (int index = 0; index < size; ++index) width += charWidth(string.charAt(index));
        return width;
    }
    public final void draw(Graphics g, String string, int x, int y, int anchor) { draw(g, string, x, y, anchor, -1); }
    public final void draw(Graphics g, String string, int x, int y, int anchor, int maxChars) {
        if (string == null || string.length() == 0) return;
        // maxChars limits how many characters are drawn; -1 or a value past the end draws the whole
        // string.
        if (maxChars == -1 || maxChars > string.length()) maxChars = string.length();
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        int alignOffset = 0;
        // Alignment uses the width of the full string. Anchor 2 shifts left by half of it, anchor
        // 1 by all of it, and any other value draws from x.
        if (anchor == 2) alignOffset = -(stringWidth(string) >> 1);
        else if (anchor == 1) alignOffset = -stringWidth(string);
        for (int i = 0; i < maxChars; ++i) {
            int glyph = BitmapFont.glyphIndex(string.charAt(i));
            if (glyph < -1) continue;
            if (glyph == -1) x += spaceWidth;
            else {
                g.clipRect(x + alignOffset, y, charWidths[glyph], imageHeight);
                // Drawing the strip left by the glyph's offset inside its clipped cell shows only
                // that glyph: glyph 2 drawn at x 20 puts the strip at 9. The clip is restored each
                // time because clipRect intersects with the current clip.
                g.drawImage(image, x + alignOffset - charOffsets[glyph], y, Graphics.LEFT | Graphics.TOP);
                x += charWidths[glyph];
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }
}
