package unnamed;
// SKELETON (issue 5 replaces it)
public class Display2 {
    public static int progress;
    public int width() { return 240; }
    public int height() { return 320; }
    public String[] getStrings() { return new String[93]; }
    public static int getSizeIndex(int w, int h) { return 2; }
}
