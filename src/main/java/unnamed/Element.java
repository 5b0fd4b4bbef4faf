package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something a Row holds and a TextPanel draws: a box at (left, top), boxWidth by boxHeight, with
 * an anchor for its content and an active (selected) flag.
 */
public abstract class Element {
    int left, top, boxWidth, boxHeight, anchor;
    /** Follows boxHeight; Row reads it to size itself. */
    int height;
    /** The share of the row width a Row gives the element; 100 takes the whole row. */
    int widthPercent = 100;
    boolean active;

    public void layout(int alignment) {
        anchor = alignment;
    }

    /** A negative width or height keeps the current value. */
    public void setSize(int width, int height) {
        // setSize(-1, 20) keeps the width and sets both heights to 20.
        if (width >= 0) {
            boxWidth = width;
        }
        if (height >= 0) {
            boxHeight = height;
        }
        // height follows boxHeight even when the height given was negative.
        this.height = boxHeight;
    }

    public abstract void paint(Graphics g);
}
