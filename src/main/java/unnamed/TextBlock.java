/*
 * Draws a block of text lines inside the box inherited from Element, clipped to that box, in one
 * colour when active and another otherwise. It starts as a single unwrapped line. setSize rewraps
 * the joined text through TextPanel.wrapText and grows the height to fit, and layout turns the
 * anchor into the offsets that paint uses to place the lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Element {
  private String[] lines;
  private Font font;
  /**
   * Extra pixels between lines; each line takes font height plus this value.
   */
  private int lineSpacing;
  private int activeColor = 0xff000000;
  private int normalColor = 0xff666666;
  private int verticalOffset;
  private int horizontalOffset;

  public TextBlock(String text, Font font) {
    lines = new String[]{text};
    this.font = font;
    lineSpacing = 1;
  }

  /**
   * Saves the caller's clip and restores it at the end, so the clipRect narrowing to this box does
   * not leak into later drawing.
   */
  public final void paint(Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.clipRect(left, top, boxWidth, boxHeight);
    int x = left + horizontalOffset;
    int y = top + verticalOffset;
    for (int i = 0; i < lines.length; i++) {
      if (active) {
        g.setColor(activeColor);
      } else {
        g.setColor(normalColor);
      }
      g.setFont(font);
      String text = lines[i].trim();
      // Masking with 0xd keeps only the HCENTER, LEFT and RIGHT bits; TOP is forced because
      // verticalOffset already handles vertical placement.
      g.drawString(text, x, y, Graphics.TOP | (anchor & 0xd));
      y += (font.getHeight() + lineSpacing);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Sets a default 1 px inset, then applies the anchor. HCENTER puts x at half the width and RIGHT
   * 1 px from the right edge. VCENTER centres the lines: a 40 px box with 2 lines of a 12 px font
   * gives (40 - 26) / 2 = 7. BASELINE pushes the block to the bottom.
   */
  public final void layout(int alignment) {
    super.layout(alignment);
    verticalOffset = 1;
    horizontalOffset = 1;
    if ((anchor & Graphics.HCENTER) != 0) {
      horizontalOffset = boxWidth >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      horizontalOffset = boxWidth - 1;
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      verticalOffset = ((boxHeight - lines.length * (font.getHeight() + lineSpacing)) >>
          1);
    } else if ((anchor & Graphics.BASELINE) != 0) {
      verticalOffset = boxHeight - 1 - lines.length * (font.getHeight() + lineSpacing);
    }
  }

  public final void setSize(int width, int height) {
    int oldWidth = boxWidth;
    int oldHeight = boxHeight;
    super.setSize(width, height);
    String singleLiner = joinLines(lines);
    // rewrap unless the width is unchanged, the height did not shrink and the text fits
    if (oldWidth != boxWidth || oldHeight > boxHeight ||
        font.stringWidth(singleLiner) >= boxWidth) {
      lines = TextPanel.wrapText(singleLiner, boxWidth, font);
      // Grows the height to fit all lines plus 2 px when the old height was too small: 3 lines of
      // a 12 px font give 41. The -1 width is passed to Element unchanged.
      if (oldHeight < lines.length * (font.getHeight() + lineSpacing)) {
        super.setSize(-1, lines.length * (font.getHeight() + lineSpacing) + 2);
      }
    }
    layout(anchor);
  }

  /**
   * Mode 1 sets the active colour and mode 2 the normal colour; any other mode is ignored.
   */
  public final void setColor(int color, int mode) {
    switch (mode) {
      case 1:
        activeColor = color;
        break;
      case 2:
        normalColor = color;
        break;
    }
  }

  /**
   * Joins lines with no separator, so wrapped lines are rejoined exactly as split, assuming
   * wrapText drops nothing.
   */
  private static String joinLines(String[] lines) {
    StringBuffer singleLiner = new StringBuffer("");
    for (int i = 0; i < lines.length; i++) {
      singleLiner.append(lines[i]);
    }
    return singleLiner.toString();
  }

  public final String toString() {
    return joinLines(lines);
  }

}
