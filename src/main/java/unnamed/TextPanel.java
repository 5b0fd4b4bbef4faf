package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A box that shows either wrapped text or a list of Rows, clipped to the box and scrolled up and
 * down. With scrolling on, a scroll bar (the track in accentColor, the thumb the image resId)
 * stands just right of the box while the content is taller than the box.
 */
public class TextPanel {
    /** Highlight colour: the selected row and the scroll bar's track. */
    public static int accentColor;

    /** Space between the box's edge and its content, on every side. */
    private static final int INSET = 1;
    private static final int LINE_SPACING = 1;
    /** Space between the box's right edge and the scroll bar. */
    private static final int BAR_GAP = 2;

    private int x, y, width, height;
    private final int resId;
    private Image thumb;
    private boolean scrolling;
    private int scrollY;
    private int alignment = Graphics.TOP;
    private int textColor;
    /** Text mode: the wrapped lines; list mode: the rows. At most one is set. */
    private String[] lines;
    private Font font;
    private Row[] rows;
    private int selected;

    public TextPanel(int w, int h, int resId) {
        width = w;
        height = h;
        this.resId = resId;
    }

    /**
     * Breaks s into lines no wider than width, each keeping its separator (the space or '\n'
     * after it), so the lines joined give s back. A line ends after every '\n'; a word too wide
     * for a line of its own is cut, one character at least per line, so any width ends.
     */
    public static String[] wrapText(String s, int width, Font f) {
        Vector out = new Vector();
        int length = s.length();
        int start = 0;
        // Empty text gives no lines, unlike TextItem.wrap.
        while (start < length) {
            int end = start;
            boolean lineBreak = false;
            while (end < length && !lineBreak) {
                int wordEnd = end;
                while (wordEnd < length && !isSeparator(s.charAt(wordEnd))) {
                    wordEnd++;
                }
                // Measured from the line start to the word's end, without its separator. A word
                // that would overflow ends the line before it.
                if (wordEnd > end && f.substringWidth(s, start, wordEnd - start) > width) {
                    break;
                }
                // The separator stays on this line. A '\n' ends the line.
                if (wordEnd < length) {
                    lineBreak = s.charAt(wordEnd) == '\n';
                    wordEnd++;
                }
                end = wordEnd;
            }
            // Only happens when the first word of the line is too wide by itself.
            if (end == start) {
                // the line's first word alone is too wide: take as much of it as fits
                end = start + 1;
                // At least one character is taken. With room for 3 characters, "abcdefg" becomes
                // "abc", "def", "g".
                while (end < length && !isSeparator(s.charAt(end))
                        && f.substringWidth(s, start, end + 1 - start) <= width) {
                    end++;
                }
            }
            out.addElement(s.substring(start, end));
            start = end;
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    private static boolean isSeparator(char c) {
        return c == ' ' || c == '\n';
    }

    public void enableScrolling() {
        scrolling = true;
    }

    public void resetScroll() {
        scrollY = 0;
    }

    /** The lines or the rows shown; null while there are none. */
    public Object getContent() {
        // Rows win if both are set. setText and setRows each clear the other.
        if (rows != null) {
            return rows;
        }
        return lines;
    }

    public int getY() {
        return y;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Set before the content: text already set is not wrapped again. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void load() {
        thumb = Resources.loadImage(resId);
    }

    public void unload() {
        thumb = null;
    }

    public void clear() {
        lines = null;
        rows = null;
        scrollY = 0;
        selected = 0;
    }

    /** One text, wrapped to the content width; '\n' starts a new line. */
    public void setText(String text, Font f) {
        rows = null;
        font = f;
        // Wrapped to the width in force now. A later setSize does not wrap it again.
        lines = wrapText(text, getContentWidth(), f);
        scrollY = 0;
    }

    public int getContentWidth() {
        return width - 2 * INSET;
    }

    /** A list of rows, one under the other after updateLayout. */
    public void setRows(Row[] rows) {
        lines = null;
        this.rows = rows;
        scrollY = 0;
        selected = 0;
    }

    /** Stacks the rows from the top of the content and places their elements side by side. */
    public void updateLayout() {
        int rowY = 0;
        for (int i = 0; i < rows.length; i++) {
            // Requires rows in display order. Each row starts where the previous one ends.
            rows[i].x = 0;
            rows[i].y = rowY;
            rowY += rows[i].height;
        }
        // Element positions are screen coordinates without scroll. paint places them again with
        // the scroll offset.
        placeElements(x + INSET, y + INSET);
    }

    /** Selects the first row. */
    public void resetSelection() {
        select(0);
    }

    /** The text colour, and in list mode the selected (active) and the other rows' colours. */
    public void setTextColors(int active, int normal) {
        // textColor is used only in text mode. In list mode each TextBlock gets active as colour 1
        // and normal as colour 2.
        textColor = active;
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            Element[] elements = rows[i].elements;
            for (int j = 0; j < elements.length; j++) {
                if (elements[j] instanceof TextBlock) {
                    ((TextBlock) elements[j]).setColor(active, 1);
                    ((TextBlock) elements[j]).setColor(normal, 2);
                }
            }
        }
    }

    /** Where content shorter than the box sits: Graphics.TOP, VCENTER or BOTTOM. */
    public void setAlignment(int anchor) {
        alignment = anchor;
    }

    /** 64 up, 65 down: scrolls the text by a line, or moves the selection in list mode. */
    public void handleKey(int key) {
        if (rows != null) {
            // The selection stops at the first and the last row; it does not wrap.
            if (key == 64 && selected > 0) {
                select(selected - 1);
            } else if (key == 65 && selected < rows.length - 1) {
                select(selected + 1);
            }
            // Scrolls only as far as needed to show the whole selected row. Row y values come from
            // updateLayout, so it must have run.
            if (scrolling && rows.length > 0) {
                Row row = rows[selected];
                if (row.y < scrollY) {
                    scrollY = row.y;
                } else if (row.y + row.height > scrollY + innerHeight()) {
                    scrollY = row.y + row.height - innerHeight();
                }
            }
        } else if (lines != null && scrolling) {
            if (key == 64) {
                scrollY -= lineHeight();
            } else if (key == 65) {
                scrollY += lineHeight();
            }
        }
        // Clamped on every key. maxScroll is 0 when the content fits, which pins the scroll to 0.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
    }

    /** Draws the content clipped to the box, then the scroll bar; the caller's clip is kept. */
    public void paint(Graphics g) {
        if (getContent() == null) {
            return;
        }
        // The caller's clip is saved here and restored below, since clipRect can only narrow it.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int originX = x + INSET;
        int originY = y + INSET + alignmentOffset() - scrollY;
        if (lines != null) {
            int lineHeight = lineHeight();
            g.setFont(font);
            g.setColor(textColor);
            for (int i = 0; i < lines.length; i++) {
                int lineY = originY + i * lineHeight;
                // Only lines at least partly inside the box are drawn.
                if (lineY + lineHeight > y && lineY < y + height) {
                    // trim drops the separator each wrapped line keeps, along with any leading
                    // spaces.
                    g.drawString(lines[i].trim(), originX, lineY, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            // Elements are placed again on every paint, so they follow the scroll and the
            // alignment.
            placeElements(originX, originY);
            for (int i = 0; i < rows.length; i++) {
                Row row = rows[i];
                // Rows lying wholly above or below the box are skipped.
                if (originY + row.y + row.height <= y || originY + row.y >= y + height) {
                    continue;
                }
                if (i == selected) {
                    g.setColor(accentColor);
                    g.fillRect(originX + row.x, originY + row.y, row.width, row.height);
                }
                for (int j = 0; j < row.elements.length; j++) {
                    row.elements[j].paint(g);
                }
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Drawn after the clip is restored, because the bar lies outside the box at x + width + 2.
        if (scrolling && maxScroll() > 0) {
            paintScrollBar(g);
        }
    }

    private void paintScrollBar(Graphics g) {
        int barX = x + width + BAR_GAP;
        // Without a loaded thumb the track is 3 px wide and no thumb is drawn.
        int barWidth = thumb != null ? thumb.getWidth() : 3;
        g.setColor(accentColor);
        g.fillRect(barX, y, barWidth, height);
        if (thumb != null) {
            // maxScroll() > 0 here, so there is no division by zero. Height 100, thumb 20 and
            // scroll 30 of 60 put the thumb 40 px below the top.
            int thumbY = y + (height - thumb.getHeight()) * scrollY / maxScroll();
            g.drawImage(thumb, barX, thumbY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < rows.length; i++) {
            Element[] elements = rows[i].elements;
            for (int j = 0; j < elements.length; j++) {
                // Exactly one row's elements become active. An index outside the rows leaves none
                // active.
                elements[j].active = i == index;
            }
        }
    }

    /** Puts each row's elements side by side, the row's top-left at (originX, originY) + row.x/y. */
    private void placeElements(int originX, int originY) {
        for (int i = 0; i < rows.length; i++) {
            int left = originX + rows[i].x;
            Element[] elements = rows[i].elements;
            for (int j = 0; j < elements.length; j++) {
                elements[j].left = left;
                elements[j].top = originY + rows[i].y;
                // Elements sit side by side, each one boxWidth to the right of the previous one.
                left += elements[j].boxWidth;
            }
        }
    }

    private int lineHeight() {
        return font.getHeight() + LINE_SPACING;
    }

    private int innerHeight() {
        return height - 2 * INSET;
    }

    private int contentHeight() {
        if (lines != null) {
            return lines.length * lineHeight();
        }
        if (rows != null && rows.length > 0) {
            Row last = rows[rows.length - 1];
            // The content ends at the last row's bottom edge, which is valid only after
            // updateLayout.
            return last.y + last.height;
        }
        return 0;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - innerHeight());
    }

    private int alignmentOffset() {
        // With an inner height of 50 and content of 30, VCENTER gives 10 and BOTTOM gives 20.
        // Content that fills or overflows the box gives 0.
        int room = innerHeight() - contentHeight();
        if (room <= 0) {
            return 0;
        }
        // VCENTER is checked before BOTTOM, so it wins if both bits are set.
        if ((alignment & Graphics.VCENTER) != 0) {
            return room / 2;
        }
        if ((alignment & Graphics.BOTTOM) != 0) {
            return room;
        }
        return 0;
    }
}
