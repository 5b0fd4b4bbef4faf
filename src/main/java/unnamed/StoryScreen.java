/*
 * Renders a paged news-story view on an MIDP canvas: a header sprite, a title panel, an optional
 * image, a scrollable text panel, a row of pager dots and left/right arrow icons, all sized from
 * per-screen-size tables. showItem, showMessage and showMessages fill the current panels through
 * showPage. When the page index changes, showPage swaps the current and previous panels, and paint
 * slides both across the screen over 250 ms. paint also drives auto-play, advancing through
 * newsSource, and while startProgress is active it draws a spinning indicator instead of the
 * content. loadSprites has to run before paint, because paint draws the header, arrows and dots
 * sprites.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class StoryScreen {
  /**
   * One row per size index from NewsHost.getSizeIndex; the columns are read through
   * getLayoutParam.
   */
  private static final int[][] layoutSizes = {
      {5, 7, 2, 2, 2, 2, 16, 22, 19, 7, 8, 3, 3, 3, 2, 141},
      {5, 10, 5, 4, 4, 4, 21, 32, 26, 13, 10, 5, 6, 3, 4, 194},
      {10, 15, 6, 6, 5, 5, 25, 43, 34, 15, 10, 5, 11, 5, 5, 286},
      {10, 20, 8, 9, 10, 10, 41, 57, 53, 25, 10, 8, 9, 5, 10, 427}};
  /**
   * One row per size index; the columns are image ids for Resources, read through getImageId.
   */
  private static final int[][] imageIds = {
      {12, 9, 15, 19, 7}, {10, 8, 14, 18, 3}, {6, 4, 13, 17, 1}, {5, 2, 11, 16, 0}};
  /**
   * The three sprites below are null until loadSprites and again after unloadSprites.
   */
  private Sprite header;
  private Sprite arrows;
  private Sprite dots;
  private TextPanel currentPanel;
  private TextPanel currentTitlePanel;
  private Image currentImage;
  /**
   * The previous* panels and image hold the outgoing page during a slide and serve as the spare
   * set for the next page change.
   */
  private TextPanel previousPanel;
  private TextPanel previousTitlePanel;
  private Image previousImage;
  private long slideStartTime;
  /**
   * X offset of the incoming page during a slide; it starts at plus or minus the screen width and
   * runs toward 0, which is also its value when no slide is running.
   */
  private int slideOffset;
  /**
   * X offset of the outgoing page; paint keeps it exactly one screen width away from slideOffset.
   */
  private int previousOffset;
  private boolean sliding;
  private boolean showingProgress;
  private String progressText;
  private int pageIndex;
  private int pageCount;
  private NewsHost screen;
  /**
   * Static, so the latest constructor call sets the table row that every instance reads through
   * getImageId and getLayoutParam.
   */
  private static int sizeIndex;
  /**
   * Start angles in degrees of the three rotating progress arcs; each progress frame moves them by
   * +1, -1 and +2, so the rings turn at different speeds and directions.
   */
  private int arcAngle1 = 0;
  private int arcAngle2 = 50;
  private int arcAngle3 = 80;
  private Font font;
  /**
   * -1 hides the left arrow and drops command 69; any other value is the arrows sprite frame to
   * draw. The same holds for rightIconFrame and command 70.
   */
  private int leftIconFrame = -1;
  private int rightIconFrame = -1;
  /**
   * Rebuilt by updateCommands from the current icons and page position.
   */
  private int[] commands;
  private final NewsSource newsSource;
  /**
   * False during the first 5 s wait after a page change or key press, true once auto-play has
   * started stepping pages.
   */
  private boolean autoAdvance;
  private boolean autoPlay;
  /**
   * Start time of the current 5 s auto-play wait; showPage and handleKey reset it.
   */
  private long autoAdvanceTime;
  private NewsItem currentItem;

  public StoryScreen(NewsHost host, NewsSource source) {
    screen = host;
    // sizeIndex has to be set before any getImageId or getLayoutParam call below.
    sizeIndex = NewsHost.getSizeIndex(screen.width(), screen.height());
    currentPanel = new TextPanel(screen.width(), screen.height(), getImageId(2));
    currentPanel.enableScrolling();
    currentPanel.resetScroll();
    previousPanel = new TextPanel(screen.width(), screen.height(), getImageId(2));
    previousPanel.enableScrolling();
    previousPanel.resetScroll();
    TextPanel.accentColor = 13426659;
    // Title panels are the screen width minus a side margin (layout column 0) on each side, and
    // layout column 6 tall.
    currentTitlePanel = new TextPanel(screen.width() - 2 * getLayoutParam(0),
        getLayoutParam(6), getImageId(2));
    previousTitlePanel = new TextPanel(screen.width() - 2 * getLayoutParam(0),
        getLayoutParam(6), getImageId(2));
    font = Font.getDefaultFont();
    newsSource = source;
  }

  /**
   * Draws an image band below the title panel, or below layout column 7 plus column 6 when the
   * title is empty. The band is a grey separator and a white box as tall as the image plus 2, with
   * the image centred in it; the whole band is shifted by xOffset so it moves with its page during
   * a slide.
   */
  private void drawPanelImage(Graphics g, Image image, int xOffset,
                              boolean isCurrent) {
    g.setColor(197, 194, 188);
    TextPanel panel = isCurrent ? currentTitlePanel : previousTitlePanel;
    int topY = 0;
    if (panel.getContent() != null) {
      topY = panel.getY() + panel.getHeight();
    } else {
      topY = getLayoutParam(7) + getLayoutParam(6);
    }
    g.drawLine(getLayoutParam(0) + xOffset, topY,
        screen.width() - getLayoutParam(0) + xOffset, topY);
    g.setColor(255, 255, 255);
    g.fillRect(getLayoutParam(0) + xOffset, topY + 1,
        screen.width() - (getLayoutParam(0) << 1), image.getHeight() + 2);
    g.drawImage(image, screen.width() / 2 + xOffset,
        topY + image.getHeight() / 2 + 2, Graphics.VCENTER | Graphics.HCENTER);
  }

  /**
   * Draws one page body, current or previous, at its own slide offset. It finds the top edge the
   * same way as drawPanelImage and then moves down past the image band (image height + 3). It
   * draws a separator and white background, pins the panel's x to margin plus inner padding plus
   * offset, and keeps the y that showPage set.
   */
  private void drawPanel(Graphics g, boolean isCurrent) {
    TextPanel panel;
    TextPanel titlePanel;
    int nextY = 0;
    int xOffset;
    Image image;
    if (isCurrent) {
      panel = currentPanel;
      xOffset = slideOffset;
      image = currentImage;
      titlePanel = currentTitlePanel;
    } else {
      panel = previousPanel;
      xOffset = previousOffset;
      image = previousImage;
      titlePanel = previousTitlePanel;
    }
    if (titlePanel.getContent() != null) {
      nextY = titlePanel.getY() + titlePanel.getHeight();
    } else {
      nextY = getLayoutParam(7) + getLayoutParam(6);
    }
    if (image != null) {
      nextY += (image.getHeight() + 3);
    }
    g.setColor(197, 194, 188);
    g.drawLine(getLayoutParam(0) + xOffset, nextY,
        screen.width() - getLayoutParam(0) + xOffset, nextY);
    g.setColor(255, 255, 255);
    // Space left above the footer: screen height minus the footer (column 8), the pager row
    // (column 9) and one separator pixel for each.
    int height = screen.height() - getLayoutParam(8) - 1 - getLayoutParam(9) - 1;
    g.fillRect(getLayoutParam(0) + xOffset, nextY + 1,
        screen.width() - 2 * getLayoutParam(0),
        height - panel.getY() + getLayoutParam(13));
    panel.setPosition(getLayoutParam(0) + getLayoutParam(12) + xOffset, panel.getY());
    panel.paint(g);
  }

  private void drawPager(Graphics g) {
    // Top of the pager row, just above the footer region.
    int y = screen.height() - getLayoutParam(8) - 1 - getLayoutParam(9) - 2;
    g.setColor(197, 194, 188);
    g.drawLine(getLayoutParam(0), y, screen.width() - getLayoutParam(0), y);
    // Centres the dot row. On a 240x320 screen, with 3 pages, 5px dots and 10px gaps the row is
    // 35px, so x is (width-35)/2.
    int x = (screen.width() -
        (pageCount * getLayoutParam(11) + (pageCount - 1) * getLayoutParam(10))) /
        2;
    // Moves y down so the dot sprite (column 11 high) sits centred in the pager row (column 9
    // high).
    y += 1 + ((getLayoutParam(9) - getLayoutParam(11)) / 2);
    for (int i = 0; i < pageCount; i++) {
      dots.setPosition(x, y);
      // Frame 1 marks the dot of the current page, and frame 0 marks every other dot.
      if (i == pageIndex) {
        dots.setFrame(1);
      } else {
        dots.setFrame(0);
      }
      dots.paint(g);
      x += getLayoutParam(11) + getLayoutParam(10);
    }
  }

  public final void paint(Graphics g) {
    // Auto-play has two stages. A 5 s idle wait switches autoAdvance on, and from then on each
    // further 5 s calls showNext. showNext runs through showPage and restarts the timer, so pages
    // step every 5 s once the first wait is over.
    if (autoPlay) {
      if (!autoAdvance) {
        if (System.currentTimeMillis() - autoAdvanceTime >= 5000L) {
          autoAdvance = true;
          autoAdvanceTime = System.currentTimeMillis();
        }
      } else {
        if (System.currentTimeMillis() - autoAdvanceTime >= 5000L) {
          autoAdvanceTime = System.currentTimeMillis();
          showNext();
        }
      }
    }
    // Background layers: a white fill, the header, an orange line column 3 below the header, a
    // light blue content area from column 7 down to the footer line, then the orange footer line
    // and a cream footer fill.
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, screen.width(), screen.height());
    header.paint(g);
    g.setColor(255, 145, 13);
    int y = header.getY() + header.getHeight() + getLayoutParam(3);
    g.drawLine(0, y, screen.width(), y);
    g.setColor(0xe7edef);
    g.fillRect(0, getLayoutParam(7) - 1, screen.width(),
        screen.height() - getLayoutParam(8) - 1 - getLayoutParam(7));
    g.setColor(255, 145, 13);
    y = screen.height() - getLayoutParam(8) - 1;
    g.drawLine(0, y, screen.width(), y);
    g.setColor(0xf6efe5);
    g.fillRect(0, y + 1, screen.width(), screen.height() - y);
    // Progress mode draws only the spinner, its percentage and progressText, and returns before
    // any page content or arrows.
    if (showingProgress) {
      arcAngle1 += 1;
      arcAngle2 -= 1;
      arcAngle3 += 2;
      int screenWidth = screen.width();
      int screenHeight;
      int width;
      int height;
      // The outer ring's diameter is 100/240 of the width in portrait and 100/320 of the height
      // otherwise, so a 240x320 screen gives 100 px; the inner rings are 85%, 70% and 60% of it.
      if ((screenHeight = screen.height()) > screenWidth) {
        width = height = (screenWidth * 100) / 240;
      } else {
        width = height = (screenHeight * 100) / 320;
      }
      int x1 = (screenWidth - width) >> 1;
      int y1 = (screenHeight - height) >> 1;
      int secondWidth = width * 85 / 100;
      int secondHeight = width * 85 / 100;
      int x2 = (screenWidth - secondWidth) >> 1;
      int y2 = (screenHeight - secondHeight) >> 1;
      int thirdWidth = width * 70 / 100;
      int thirdHeight = width * 70 / 100;
      int x3 = (screenWidth - thirdWidth) >> 1;
      int y3 = (screenHeight - thirdHeight) >> 1;
      int fourthWidth = width * 60 / 100;
      int fourthHeight = width * 60 / 100;
      int x4 = (screenWidth - fourthWidth) >> 1;
      int y4 = (screenHeight - fourthHeight) >> 1;
      g.setColor(0x025568);
      // Each ring draws two opposite 90-degree sectors. The white disc drawn last covers their
      // centres and leaves three rotating bands.
      g.fillArc(x1, y1, width, height, arcAngle1, 90);
      g.fillArc(x1, y1, width, height, arcAngle1 + 180, 90);
      g.setColor(0x02CBFD);
      g.fillArc(x2, y2, secondWidth, secondHeight, arcAngle2, 90);
      g.fillArc(x2, y2, secondWidth, secondHeight, arcAngle2 + 180, 90);
      g.setColor(0xFF910D);
      g.fillArc(x3, y3, thirdWidth, thirdHeight, arcAngle3, 90);
      g.fillArc(x3, y3, thirdWidth, thirdHeight, arcAngle3 + 180, 90);
      g.setColor(0xFFFFFF);
      g.fillArc(x4, y4, fourthWidth, fourthHeight, 0, 360);
      g.setColor(0);
      g.setFont(font);
      // On a random one frame in five the shared NewsHost.progress goes up by one, capped at 99,
      // so this display never reaches 100% by itself.
      Random r = new Random(System.currentTimeMillis());
      if (r.nextInt() % 5 == 0 && NewsHost.progress < 99) {
        NewsHost.progress++;
      }
      g.drawString(NewsHost.progress + "%", x4 + fourthWidth / 2,
          y4 + fourthHeight / 3, Graphics.TOP | Graphics.HCENTER);
      g.setColor(0x014352);
      // The caption sits above the centre by four fifths of the ring size: with a 100 px ring it
      // is 80 px above the middle.
      g.drawString(progressText, screen.width() >> 1,
          (screen.height() >> 1) - (height << 2) / 5, Graphics.TOP | Graphics.HCENTER);
      return;
    }
    // During a slide the incoming offset moves linearly over 250 ms. For example, with width 240
    // and 125 ms elapsed, currentOffset is 120, so a page coming from the right is at 120 and the
    // old page at -120.
    if (sliding) {
      long time = System.currentTimeMillis() - slideStartTime;
      int duration = 250;
      int currentOffset = (int) (screen.width() * time / duration);
      if (slideOffset < 0) {
        slideOffset = currentOffset - screen.width();
        previousOffset = slideOffset + screen.width();
      }
      if (slideOffset > 0) {
        slideOffset = screen.width() - currentOffset;
        previousOffset = slideOffset - screen.width();
      }
      // The slide ends once the incoming offset lands on 0 or more than 250 ms have passed, and
      // the offset is then pinned at 0.
      if ((previousOffset < slideOffset && slideOffset <= 0) ||
          (slideOffset >= 0 && previousOffset > slideOffset) || time > duration) {
        sliding = false;
        slideOffset = 0;
      }
    }
    g.setColor(0x014352);
    if (currentTitlePanel.getContent() != null) {
      currentTitlePanel.setPosition(getLayoutParam(0) + slideOffset, currentTitlePanel.getY());
      currentTitlePanel.paint(g);
    }
    if (previousTitlePanel.getContent() != null && sliding) {
      // The outgoing title reuses the current title's y, so both titles slide along the same row.
      previousTitlePanel.setPosition(getLayoutParam(0) + previousOffset, currentTitlePanel.getY());
      previousTitlePanel.paint(g);
    }
    if (currentImage != null) {
      drawPanelImage(g, currentImage, slideOffset, true);
    }
    if (sliding && previousImage != null) {
      drawPanelImage(g, previousImage, previousOffset, false);
    }
    // Body, pager and outgoing page are drawn only when the current panel has content.
    if (currentPanel.getContent() != null) {
      drawPanel(g, true);
      if (sliding) {
        drawPanel(g, false);
      }
      drawPager(g);
    }
    // Left arrow is hidden while progress shows; the right arrow depends only on rightIconFrame,
    // which startProgress clears.
    if (!showingProgress && hasLeftCommand()) {
      int x = getCommandX(69);
      arrows.setPosition(x, arrows.getY());
      arrows.setFrame(leftIconFrame);
      arrows.paint(g);
    }
    if (hasRightCommand()) {
      int x = getCommandX(70);
      arrows.setPosition(x, arrows.getY());
      arrows.setFrame(rightIconFrame);
      arrows.paint(g);
    }
  }

  /**
   * Loads the sprites and panel resources that paint needs, and places the header and arrows. Call
   * it again after unloadSprites before painting.
   */
  public final void loadSprites() {
    header = Resources.loadSprite(getImageId(0));
    arrows = Resources.loadSprite(getImageId(1));
    dots = Resources.loadSprite(getImageId(3));
    currentPanel.load();
    currentPanel.resetScroll();
    previousPanel.load();
    previousPanel.resetScroll();
    currentTitlePanel.load();
    previousTitlePanel.load();
    header.setPosition(getLayoutParam(0), getLayoutParam(2));
    // Arrows sit column 5 above the screen bottom; paint changes only their x, through
    // getCommandX.
    arrows.setPosition(getLayoutParam(0),
        screen.height() - getLayoutParam(5) - arrows.getHeight());
  }

  /**
   * Drops the sprites, panel resources and both images; paint cannot run again until loadSprites.
   */
  public final void unloadSprites() {
    header = null;
    arrows = null;
    dots = null;
    currentPanel.unload();
    previousPanel.unload();
    currentTitlePanel.unload();
    previousTitlePanel.unload();
    currentImage = null;
    previousImage = null;
  }

  /**
   * The index must be below 5 for image ids and below 16 for layout columns, the width of each
   * row.
   */
  private static int getImageId(int index) {
    return imageIds[sizeIndex][index];
  }

  private static int getLayoutParam(int index) {
    return layoutSizes[sizeIndex][index];
  }

  /**
   * pageIndex 0 and pageCount 1 make the next showPage(…, 0) skip the slide and leave out commands
   * 66 and 67.
   */
  public final void reset() {
    sliding = false;
    slideOffset = 0;
    pageIndex = 0;
    pageCount = 1;
  }

  /**
   * Shows a news item on the given page. Kind 1 appends host string 92 to the text, and kind 2
   * shows a fixed image from Resources instead of the item's own.
   */
  public final void showItem(NewsItem item, int page) {
    String content = item.text;
    if (item.kind == 1) {
      content += "\n" + screen.getStrings()[92];
    }
    Image image = null;
    if (item.kind == 2) {
      image = Resources.loadImage(getImageId(4));
    } else {
      image = item.getImage();
    }
    showPage(image, new String[]{content}, page);
    currentItem = item;
    leftIconFrame = 3;
  }

  public final NewsItem getCurrentItem() {
    return currentItem;
  }

  /**
   * Wraps past the last page: with 3 pages, index 2 goes to 0. pageCount must be positive, since
   * it is the modulus.
   */
  private void showNext() {
    int index = (pageIndex + 1) % pageCount;
    showItem(newsSource.getItem(index), index);
  }

  /**
   * Shows each string as its own row in one scrolling panel. reset runs first so index 0 never
   * triggers a slide; autoPlay is switched off after showPage has switched it on.
   */
  public final void showMessages(String[] pages) {
    reset();
    showPage(null, pages, 0);
    leftIconFrame = 3;
    rightIconFrame = 1;
    autoPlay = false;
  }

  /**
   * Shows one text with caller-chosen arrow frames; pass -1 to hide an arrow and drop its command.
   */
  public final void showMessage(String text, int leftFrame, int rightFrame) {
    reset();
    showPage(null, new String[]{text}, 0);
    leftIconFrame = leftFrame;
    rightIconFrame = rightFrame;
    autoPlay = false;
  }

  /**
   * Fills the current panels with an image and one or more text pages and sets pageIndex. It
   * starts a slide only when the page index changes and something is already shown. pages must
   * have at least one element.
   */
  private void showPage(Image image, String[] pages, int index) {
    if (index != pageIndex && currentPanel.getContent() != null) {
      // the shown panels become the outgoing ones, the spare ones take the new page
      TextPanel temp = previousPanel;
      TextPanel tempTitle = previousTitlePanel;
      previousPanel = currentPanel;
      currentPanel = temp;
      previousTitlePanel = currentTitlePanel;
      currentTitlePanel = tempTitle;
      previousImage = currentImage;
      sliding = true;
      // The outgoing page starts from wherever the current page was, which is 0 unless a slide was
      // running.
      previousOffset = slideOffset;
      int delta = index - pageIndex;
      boolean forward = false;
      // Delta -1 or more than 1 slides the new page in from the left, and any other delta from the
      // right. With 3 pages, going from 2 to 0 (delta -2) comes from the right like a forward
      // step, and going from 0 to 2 (delta 2) comes from the left.
      if (delta == -1 || delta > 1) {
        forward = false;
      } else {
        forward = true;
      }
      if (forward) {
        slideOffset = screen.width();
      } else {
        slideOffset = -screen.width();
      }
      slideStartTime = System.currentTimeMillis();
    }
    currentImage = image;
    currentPanel.clear();
    // Text width is the screen minus both margins, layout column 1 and the inner padding in column
    // 12.
    int width = screen.width() - 2 * getLayoutParam(0) - getLayoutParam(1) -
        getLayoutParam(12);
    // The body starts below the title area, and further down by the image height plus 3 when an
    // image is shown, matching drawPanel.
    int top = getLayoutParam(7) + getLayoutParam(6);
    if (currentImage != null) {
      top += (currentImage.getHeight() + 3);
    }
    int height = screen.height() - getLayoutParam(8) - getLayoutParam(9) - top -
        2 * getLayoutParam(13) - 2;
    currentPanel.setSize(width, height);
    int x = getLayoutParam(0) + getLayoutParam(12);
    int y = top + 1 + getLayoutParam(13);
    currentPanel.setPosition(x, y);
    int length = pages.length;
    Row[] rows;
    // A single page goes in as plain text. Several pages become one Row each, every Row holding a
    // TextBlock laid out at the top left and spanning the panel's content width.
    if (length < 2) {
      currentPanel.setText(pages[0], font);
    } else {
      rows = new Row[length];
      for (int i = 0; i < length; i++) {
        TextBlock textBlock = new TextBlock(pages[i], font);
        textBlock.layout(Graphics.TOP | Graphics.LEFT);
        rows[i] = new Row(currentPanel.getContentWidth(), new Element[]{textBlock});
      }
      currentPanel.setRows(rows);
      currentPanel.updateLayout();
      currentPanel.resetSelection();
    }
    currentPanel.setTextColors(0x014352, 0x014352);
    currentPanel.setAlignment(Graphics.TOP);
    // Set only after the comparison above, which needed the old index.
    pageIndex = index;
    leftIconFrame = 3;
    rightIconFrame = 1;
    // Every page change turns auto-play on and restarts its 5 s timer; showMessage and
    // showMessages turn it back off.
    autoPlay = true;
    updateCommands();
    autoAdvanceTime = System.currentTimeMillis();
  }

  /**
   * Command 70 is the right icon and 69 the left. 66 (previous) is offered only after the first
   * page, and 67 (next) only before the last.
   */
  private void updateCommands() {
    Vector list = new Vector();
    if (hasRightCommand()) {
      list.addElement(new Integer(70));
    }
    if (hasLeftCommand()) {
      list.addElement(new Integer(69));
    }
    if (currentPanel.getContent() != null && pageIndex > 0 && pageCount > 1) {
      list.addElement(new Integer(66));
    }
    if (currentPanel.getContent() != null && pageCount > 1 && pageIndex < pageCount - 1) {
      list.addElement(new Integer(67));
    }
    commands = new int[list.size()];
    for (int i = 0; i < list.size(); i++) {
      commands[i] = ((Integer) list.elementAt(i)).intValue();
    }
  }

  /**
   * Only reset overwrites this value, setting it to 1; showNext, handleKey and updateCommands all
   * read it.
   */
  public final void setPageCount(int count) {
    pageCount = count;
  }

  private boolean hasLeftCommand() {
    if (leftIconFrame != -1) {
      return true;
    }
    return false;
  }

  private boolean hasRightCommand() {
    if (rightIconFrame != -1) {
      return true;
    }
    return false;
  }

  /**
   * Resets the shared percentage, hides the right arrow and switches paint to the spinner until
   * stopProgress.
   */
  public final void startProgress(String text) {
    NewsHost.progress = 0;
    showingProgress = true;
    progressText = text;
    rightIconFrame = -1;
    updateCommands();
  }

  public final void stopProgress() {
    showingProgress = false;
  }

  /**
   * Any key cancels the stepping stage and restarts the timer, so auto-play waits 5 s to re-arm
   * and another 5 s to step: 10 s after the last key.
   */
  public final void handleKey(int key) {
    if (autoAdvance) {
      autoAdvance = false;
    }
    autoAdvanceTime = System.currentTimeMillis();

    // 64/65 scroll the text, 66/67 go to the previous/next page
    switch (key) {
      case 64:
      case 65:
        currentPanel.handleKey(key);
        break;
      case 66:
        // Ignored mid-slide and on the first page. Because pageIndex > 0, the wrap term never
        // changes the result: the index is always pageIndex - 1.
        if (!sliding && pageIndex > 0) {
          int index = (pageIndex - 1 + pageCount) % pageCount;
          showItem(newsSource.getItem(index), index);
        }
        break;
      case 67:
        // Ignored on the last page, unlike auto-play, which wraps to the first page.
        if (!sliding && pageIndex < pageCount - 1) {
          showNext();
        }
        break;
    }
  }

  /**
   * Command 69 sits column 14 from the left and 70 the same distance from the right edge. 66 and
   * 67 sit two sprite widths further in, and any other key gives -1.
   */
  private int getCommandX(int key) {
    int x = -1;
    switch (key) {
      case 69:
        x = getLayoutParam(14);
        break;
      case 70:
        x = screen.width() - getLayoutParam(14) - arrows.getWidth();
        break;
      case 67:
        x = screen.width() - 2 * arrows.getWidth() - getLayoutParam(14) -
            arrows.getWidth();
        break;
      case 66:
        x = getLayoutParam(14) + 2 * arrows.getWidth();
        break;
    }
    return x;
  }
}
