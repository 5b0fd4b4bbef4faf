/*
 * Shows one text per page inside a framed panel, wrapped to the panel width less an 8-pixel margin
 * on each side and scrolled line by line. Keys turn pages, skip the panel or scroll the text. A
 * subclass fills in the lines, images, colours and layout in initContent, which the constructor
 * runs before page 0 is wrapped. Each page turn and each dismissal is posted as event 17 with one
 * of the three tokens below. update repaints the whole panel on every call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A paged text panel: a title and header, one text per page, arrows to the previous and next
 * page and a key that skips it. Page turns and the end are reported to the current screen as
 * the tokens below.
 */
public abstract class Panel extends BaseScreen {
    /**
     * Each token is a new Object, so it differs from every other object and can only be recognised
     * by its reference.
     */
    public static final Object DISMISS_TOKEN = new Object();
    public static final Object NEXT_PAGE_TOKEN = new Object();
    public static final Object PREVIOUS_PAGE_TOKEN = new Object();

    protected Image titleImage, headerImage;
    protected int titleY;
    /** The previous and the next arrow, drawn over pageColors[0] and pageColors[1]. */
    protected Image[] pageImages;
    protected int[][] pageColors;
    protected int contentY;
    /** The arrow drawn pressed: -1 none, 0 previous, 1 next. */
    protected int selected;
    /** The key that skips the panel. */
    protected int skipKey;
    protected String skipLabel;
    protected int textColor;
    protected Object argument, data;
    protected int scrollY;
    protected int lineHeight;
    /** One text per page. */
    protected String[] lines;
    /** Pages where the player must act on the screen instead of going on; null for none. */
    protected boolean[] highlights;
    protected int originY, panelHeight;
    protected final BitmapFont font;

    /**
     * Index into lines; setPage is its only writer, and every call keeps it inside
     * 0..lines.length-1.
     */
    private int page;
    private boolean hidden;
    /**
     * The current page's text after TextItem.wrap; it is rebuilt on each page change.
     */
    private String[] pageLines;

    public Panel(GameView view, int x, int y, int w, int h, Object token, BitmapFont font) {
        super(view, x, y, w, h);
        this.font = font;
        originY = y;
        panelHeight = h;
        data = token;
        // initContent has to run before setPage(0), because setPage wraps lines[0]. A subclass
        // must therefore set lines there, with at least one page.
        initContent(token);
        setPage(0);
    }

    protected abstract void initContent(Object token);

    public void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    /** True while the content is hidden, as during a slide. */
    public boolean isHidden() {
        return hidden;
    }

    public void hide() {
        hidden = true;
    }

    public void showContent() {
        hidden = false;
        fullRedraw = true;
    }

    public int getPage() {
        return page;
    }

    private void setPage(int page) {
        this.page = page;
        // Each page opens scrolled to its top.
        scrollY = 0;
        // The wrap width is the panel width less 16, matching the 8-pixel margins of the clip in
        // update.
        pageLines = TextItem.wrap(lines[page], screenWidth - 16, font);
        fullRedraw = true;
    }

    private boolean flagged() {
        // A page past the end of highlights counts as unflagged, so highlights may be shorter than
        // lines.
        return highlights != null && page < highlights.length && highlights[page];
    }

    private int textHeight() {
        // The text area runs from contentY to 36 pixels above the bottom, which leaves room for
        // the arrows at h-30 and the skip label. Example: h 160 and contentY 40 give 84 pixels.
        return screenHeight - contentY - 36;
    }

    public boolean update() {
        beginRender();
        Graphics g = currentGraphics;
        int w = screenWidth, h = screenHeight;
        g.setColor(0xF4F0DC);
        g.fillRect(0, 0, w, h);
        g.setColor(textColor);
        g.drawRect(0, 0, w - 1, h - 1);
        if (headerImage != null) g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (titleImage != null) g.drawImage(titleImage, w >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
        // While the panel is hidden, only the background, frame, header and title are painted.
        if (!hidden && pageLines != null) {
            // The clip keeps scrolled lines off the header and the arrows; the full clip is
            // restored right after the loop.
            g.clipRect(8, contentY, w - 16, textHeight());
            for (int i = 0; i < pageLines.length; i++) {
                font.draw(g, pageLines[i], 8, contentY - scrollY + i * lineHeight, 0);
            }
            g.setClip(0, 0, w, h);
            int arrowY = h - 30;
            // The previous arrow shows from page 1 on. The next arrow is left out on the last page
            // and on a flagged page, where going on is blocked.
            if (page > 0) drawArrow(g, 0, 8, arrowY);
            if (page < lines.length - 1 && !flagged()) drawArrow(g, 1, w - 8 - pageImages[1].getWidth(), arrowY);
            // A char plus a String concatenates, so the label reads as the skip key's character
            // followed by skipLabel.
            font.draw(g, (char) skipKey + skipLabel, w >> 1, h - 8 - font.imageHeight, 2);
        }
        endRender();
        return true;
    }

    private void drawArrow(Graphics g, int i, int x, int y) {
        Image arrow = pageImages[i];
        // The selected arrow is drawn one pixel right and down over its coloured box, so it looks
        // pressed.
        int push = selected == i ? 1 : 0;
        g.setColor(pageColors[i][0], pageColors[i][1], pageColors[i][2]);
        g.fillRect(x, y, arrow.getWidth(), arrow.getHeight());
        g.drawImage(arrow, x + push, y + push, Graphics.TOP | Graphics.LEFT);
    }

    public boolean handleKey(int type, int code) {
        // Type 1 only clears the pressed arrow; every other type goes to the switch.
        if (type == 1) {
            selected = -1;
            return false;
        }
        switch (code) {
            case -4:
            case -5:
                // Paging happens only on type 0; any other type leaves the page as it is.
                if (type != 0) break;
                // Before the last page this turns the page, and on the last page it dismisses the
                // panel. A flagged page does neither.
                if (page < lines.length - 1) {
                    if (flagged()) break;
                    selected = 1;
                    setPage(page + 1);
                    view.midlet.postEvent(17, NEXT_PAGE_TOKEN);
                } else if (!flagged()) {
                    view.midlet.postEvent(17, DISMISS_TOKEN);
                }
                break;
            case -3:
                if (type == 0 && page > 0) {
                    selected = 0;
                    setPage(page - 1);
                    view.midlet.postEvent(17, PREVIOUS_PAGE_TOKEN);
                }
                break;
            case -1:
            case -2:
                // The scroll is clamped to 0..max, where max is how far the wrapped text runs past
                // the text area; it reacts to any type except 1. Example: 10 lines of 12 pixels in
                // an 84-pixel area give max 36, so a down step from 30 stops at 36.
                int max = Math.max(0, pageLines.length * lineHeight - textHeight());
                scrollY = Math.max(0, Math.min(max, scrollY + (code == -2 ? lineHeight : -lineHeight)));
                break;
            default:
                // Any other key dismisses the panel only when it equals skipKey and the type is 0.
                if (type == 0 && code == skipKey) view.midlet.postEvent(17, DISMISS_TOKEN);
        }
        return false;
    }

    public void releaseImages() {
        // Drops the images and texts; after this, update paints only the background and frame,
        // because pageLines is null.
        titleImage = headerImage = null;
        pageImages = null;
        lines = pageLines = null;
    }
}
