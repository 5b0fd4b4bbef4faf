package unnamed;
import javax.microedition.lcdui.Graphics;
// SKELETON (issue 5 replaces it)
public class Element {
    int left, top, boxWidth, boxHeight, anchor, widthPercent = 100, height;
    boolean active;
    void layout(int alignment) { anchor = alignment; }
    void setSize(int w, int h) {}
    void paint(Graphics g) {}
}
