package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
// SKELETON (issue 5 replaces it)
public class TextPanel {
    public static int accentColor;
    public TextPanel(int w, int h, int resId) {}
    public static String[] wrapText(String s, int width, Font f) { return new String[0]; }
    public void enableScrolling() {}
    public void resetScroll() {}
    public Object getContent() { return null; }
    public int getY() { return 0; }
    public int getHeight() { return 0; }
    public void setPosition(int x, int y) {}
    public void setSize(int w, int h) {}
    public void paint(Graphics g) {}
    public void load() {}
    public void unload() {}
    public void clear() {}
    public void setText(String s, Font f) {}
    public int getContentWidth() { return 0; }
    public void setRows(Row[] rows) {}
    public void updateLayout() {}
    public void resetSelection() {}
    public void setTextColors(int a, int b) {}
    public void setAlignment(int anchor) {}
    public void handleKey(int key) {}
}
