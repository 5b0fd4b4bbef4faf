package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import pl.calmetix.bubble.M;

/**
 * Base of the MIDlet: its life cycle, the event thread that takes keys and events in order, the
 * signal thread, the states and screens, the record store, images, fonts and the clock.
 */
public abstract class AppState extends MIDlet implements Runnable {
    /** Sine, 64 steps of a full turn, fixed point with 1024 as one. */
    protected static final int[] sineTable = new int[64];
    /** Completed share of a slide, 33 steps easing out, fixed point with 1024 as one. */
    protected static final int[] easeTable = new int[33];
    protected static final int[] bounceTable = LevelData.bounceTable;
    protected static final int[] scoreLevels = LevelData.scoreLevels;
    protected static final int[] stateFlags = LevelData.stateFlags;
    /** Handed to readRecord for a record that holds no bytes. */
    protected static final ByteArrayInputStream ignoredStream = new ByteArrayInputStream(new byte[0]);

    private static final Random random = new Random();
    private static final Object storeLock = new Object();
    private static final int[][] shadowPixels = new int[0][];

    static {
        // Rounded to the nearest integer: i = 8 gives 1024 * sin(45°) = 724.08, stored as 724; i =
        // 16 gives 1024.
        for (int i = 0; i < sineTable.length; i++) {
            sineTable[i] = (int) Math.floor(1024 * Math.sin(2 * Math.PI * i / sineTable.length) + 0.5);
        }
        int last = easeTable.length - 1;
        // With last = 32, last * last is 1024, so each entry is 1024 - (32 - i)²: 0 at i = 0, 768
        // at 16 and 1024 at 32.
        for (int i = 0; i <= last; i++) {
            easeTable[i] = 1024 - 1024 * (last - i) * (last - i) / (last * last);
        }
    }

    protected GameView view;
    protected int state;
    /** 0 the screen, 1 the loading text, 2 the splash (drawFallback). */
    public volatile int loadState = 1;
    /** Counted up by TickerTask while not 0. */
    protected volatile int tickCount;
    protected Image asset;
    public BitmapFont font, buttonFont, textFont, uiFont, smallFont;
    final Overlay overlay = new Overlay();
    boolean introShown, skipIntro, accepted;

    /**
     * frozenSince is -1 while the clock runs; otherwise it holds the uptime at which the clock
     * stopped.
     */
    private volatile long clockStart = uptime(), frozenSince = -1;
    private final Vector events = new Vector(), signals = new Vector();
    private Thread eventThread;
    private volatile boolean running, initialized;

    protected AppState() {
    }

    protected void startApp() {
        // The first start builds the view and both threads; later starts follow a pause and only
        // let the clock run on. running is set before the threads start, so take() does not return
        // null at once.
        if (view == null) {
            view = new GameView(this);
            running = true;
            eventThread = new Thread(this);
            eventThread.start();
            new Thread() {
                public void run() {
                    runSignals();
                }
            }.start();
        } else {
            unfreeze();
        }
        view.activate();
    }

    protected void pauseApp() {
        freeze();
        checkThread(eventThread);
    }

    protected void destroyApp(boolean unconditional) {
        checkThread(eventThread);
        // Stops TickerTask's counting.
        tickCount = 0;
        // running goes false before the notifies. A thread in take() checks it under the queue's
        // lock, so it either sees false or is already waiting and is woken; either way it returns
        // null.
        running = false;
        synchronized (events) {
            events.notifyAll();
        }
        synchronized (signals) {
            signals.notifyAll();
        }
    }

    /** The event thread: starts the game, then handles keys and events in the order they came. */
    public void run() {
        // linkStatics needs view, which startApp sets before this thread starts.
        linkStatics();
        loadState = 1;
        initialize();
        // Set only after initialize, so checkThread is false while the game is still starting;
        // events posted meanwhile wait in the queue.
        initialized = true;
        for (Object[] item; (item = take(events)) != null;) {
            try {
                dispatch(((Integer) item[0]).intValue(), ((Integer) item[1]).intValue(), item[2]);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    private void dispatch(int kind, int id, Object data) {
        // Kind 0 is a key: id holds its type and data the key code.
        if (kind == 0) {
            view.routeKey(id, toGameKey(((Integer) data).intValue()));
            return;
        }
        switch (id) {
            case 1:
            case 2:
                // The second argument is true for paid.
                forwardEvent(id, id == 1);
                break;
            case 10:
                destroyApp(true);
                notifyDestroyed();
                break;
            case 16:
                // the nick box: OK sends the Neverending score with the nick to the ranking
                if (((Object[]) data)[0] == view.primaryCommand) {
                    new Thread(new Ranking((M) this, view.textBox.getString(), GameScreen.score)).start();
                }
                view.activate();
                break;
            case 17:
                view.dispatchEvent(data);
                break;
            case 18:
                // A result that arrives with no current screen is dropped.
                BaseScreen screen = view.currentScreen;
                if (screen != null) screen.handleDialogResult(data);
                break;
        }
    }

    /** Waits for the next item of the queue; null once the application stops. */
    private Object[] take(Vector queue) {
        synchronized (queue) {
            // An interrupt is ignored; the loop waits again until an item comes or running goes
            // false.
            while (running && queue.isEmpty()) {
                try {
                    queue.wait();
                } catch (InterruptedException ex) {
                }
            }
            // Items still queued when the application stops are never handed out.
            if (!running) return null;
            Object[] item = (Object[]) queue.elementAt(0);
            queue.removeElementAt(0);
            return item;
        }
    }

    private void enqueue(Vector queue, int kind, int id, Object data) {
        synchronized (queue) {
            // The Vector holds objects, so kind and id are boxed here and unboxed in dispatch.
            queue.addElement(new Object[] { new Integer(kind), new Integer(id), data });
            queue.notifyAll();
        }
    }

    public void postEvent(int id, Object data) {
        enqueue(events, 1, id, data);
    }

    /** A key: type 0 press, 1 release, 2 repeat. */
    public void postKey(int type, int key) {
        enqueue(events, 0, type, new Integer(key));
    }

    /** Hands the envelope to the signal thread, which passes it to handleSignal. */
    protected void postSignal(int id, Object envelope) {
        enqueue(signals, 1, id, envelope);
    }

    private void runSignals() {
        for (Object[] item; (item = take(signals)) != null;) {
            try {
                handleSignal(item[2]);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public void handleSignal(Object envelope) {
        // Moves the envelope to the event thread as event 17, which dispatch passes to
        // view.dispatchEvent.
        postEvent(17, envelope);
    }

    /** A payment's answer: 1 paid, 2 not paid; it reaches the current screen on the event thread. */
    public void onCommand(int id) {
        // Other ids are ignored here.
        if (id == 1 || id == 2) postEvent(id, null);
    }

    protected void forwardEvent(int event, boolean press) {
    }

    public int mapKeyToAction(int event) {
        return 0;
    }

    /** Maps the number keys 2, 8, 4, 6, 5, 1, 3 to up, down, left, right, fire and the soft keys. */
    public static int toGameKey(int key) {
        switch (key) {
            case '2': return -1;
            case '8': return -2;
            case '4': return -3;
            case '6': return -4;
            case '5': return -5;
            case '1': return -6;
            case '3': return -7;
            // Any other key, device codes included, passes unchanged.
            default: return key;
        }
    }

    protected void initialize() {
    }

    /** Builds the fonts and starts the loading ticker; the splash shows if there is one. */
    protected void prepare() {
        // font, textFont and uiFont are one shared BitmapFont.
        font = textFont = uiFont = buildFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        buttonFont = buildFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        smallFont = buildFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // asset must be set before this call for the splash to show instead of the loading text.
        if (asset != null) loadState = 2;
        new Thread(new TickerTask(this)).start();
    }

    /** Draws the device font's glyphs into a strip in BitmapFont's order, on a clear background. */
    private static BitmapFont buildFont(Font font) {
        char[] glyphs = new char[112];
        // Glyphs 0..93 are '!'..'~', and the 18 characters of accents fill 94..111. The space has
        // no glyph; its width is passed to BitmapFont separately.
        for (int i = 0; i < 94; i++) glyphs[i] = (char) (33 + i);
        String accents = "\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b";
        accents.getChars(0, accents.length(), glyphs, 94);
        int width = 0;
        StringBuffer widths = new StringBuffer();
        // Two widths go in each char, the first in the high byte: widths 7 and 9 give 0x0709. Each
        // width must be below 256, and the glyph count must be even.
        for (int i = 0; i < glyphs.length; i += 2) {
            int a = font.charWidth(glyphs[i]), b = font.charWidth(glyphs[i + 1]);
            widths.append((char) (a << 8 | b));
            width += a + b;
        }
        int height = font.getHeight();
        Image strip = Image.createImage(width, height);
        Graphics g = strip.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0x1A1A1A);
        g.setFont(font);
        // Glyphs are placed side by side with the same widths as packed above, so the strip and
        // the width string agree.
        for (int i = 0, x = 0; i < glyphs.length; x += font.charWidth(glyphs[i++])) {
            g.drawChar(glyphs[i], x, 0, Graphics.TOP | Graphics.LEFT);
        }
        int[] pixels = new int[width * height];
        strip.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Only the low (blue) byte is tested: white 0xFF becomes clear, and a grey edge such
            // as 0x80 becomes solid ink.
            int light = pixels[i] & 0xFF;
            pixels[i] = light > 0xC0 ? 0 : 0xFF1A1A1A;
        }
        return new BitmapFont(Image.createRGBImage(pixels, width, height, true), widths.toString(), font.charWidth(' '));
    }

    /** Hands the shared tables to the classes that read them. */
    protected void linkStatics() {
        view.easeTable = easeTable;
        ChoiceDialog.pulseCurve = easeTable;
    }

    /** True when the game may be saved now: it has started and its event thread exists. */
    protected boolean checkThread(Thread thread) {
        return initialized && thread != null;
    }

    boolean hasPendingDialog() {
        return true;
    }

    /** Leaves the current state for a new one and shows its screen; event thread only. */
    public void enterState(int newState) {
        // The loading screen shows first. leaveState may swap the target, and createState returns
        // the state actually entered.
        view.showLoading();
        Object[] next = createState(leaveState(newState));
        state = ((Integer) next[1]).intValue();
        // loadState 0 shows the screen, and tickCount 0 stops TickerTask.
        loadState = 0;
        tickCount = 0;
        // With no new screen, the current one stays.
        if (next[0] != null) view.setScreen((BaseScreen) next[0]);
    }

    protected int leaveState(int newState) {
        return newState;
    }

    /** Returns the new state's screen (or null) and the state actually entered. */
    protected Object[] createState(int newState) {
        return new Object[] { null, new Integer(newState) };
    }

    /** Writes record index of the store through writeRecord. */
    protected void loadRecord(String name, int index) throws RecordStoreException {
        synchronized (storeLock) {
            // The store must already exist (false means no create), and setRecord needs record
            // index to exist. storeLock keeps this from interleaving with the other store calls.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                ByteArrayOutputStream data = openStream();
                writeRecord(name, index, data);
                byte[] bytes = toBytes(data);
                store.setRecord(index, bytes, 0, bytes.length);
            } finally {
                store.closeRecordStore();
            }
        }
    }

    /**
     * Reads record index of the store through readRecord: null for a missing record,
     * ignoredStream for an empty one. Any failure while reading is a RecordStoreException.
     */
    protected void restoreRecord(String name, int index) throws RecordStoreException {
        synchronized (storeLock) {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                ByteArrayInputStream data;
                try {
                    byte[] bytes = store.getRecord(index);
                    // RecordStore.getRecord gives null for a record with no bytes.
                    data = bytes == null ? ignoredStream : new ByteArrayInputStream(bytes);
                } catch (InvalidRecordIDException ex) {
                    data = null;
                }
                try {
                    readRecord(name, index, data);
                } catch (RecordStoreException ex) {
                    // Other exceptions, runtime ones included, are wrapped so callers catch a
                    // single type.
                    throw ex;
                } catch (Exception ex) {
                    throw new RecordStoreException(ex.toString());
                }
            } finally {
                store.closeRecordStore();
            }
        }
    }

    public void writeRecordStore(String name) throws RecordStoreException {
    }

    /** Replaces the store with one holding the given records, in order from id 1. */
    protected void storeRecords(String name, byte[][] records) throws RecordStoreException {
        synchronized (storeLock) {
            try {
                // A store that does not exist yet is not an error.
                RecordStore.deleteRecordStore(name);
            } catch (RecordStoreNotFoundException ex) {
            }
            // A new store numbers its records from 1, so records[i] gets id i + 1. If an add
            // fails, the store keeps only the records added before it.
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                for (int i = 0; i < records.length; i++) {
                    store.addRecord(records[i], 0, records[i].length);
                }
            } finally {
                store.closeRecordStore();
            }
        }
    }

    protected ByteArrayOutputStream openStream() {
        return new ByteArrayOutputStream();
    }

    protected byte[] toBytes(ByteArrayOutputStream data) {
        return data.toByteArray();
    }

    protected void writeRecord(String name, int index, ByteArrayOutputStream data) {
    }

    protected void readRecord(String name, int index, ByteArrayInputStream data) throws RecordStoreException {
    }

    public boolean resetStores() {
        return true;
    }

    protected void handleError(Exception ex) {
        ex.printStackTrace();
    }

    /** Writes the lowest bytes of value, most significant first. */
    public static void writeNumber(ByteArrayOutputStream out, long value, int bytes) {
        // Example: value 0x1234 with 2 bytes writes 0x12, then 0x34, and higher bytes are lost. -1
        // in 4 bytes writes four 0xFF.
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            out.write((int) (value >> shift));
        }
    }

    /** Reads a number writeNumber wrote; throws at the end of the stream. */
    public static long readNumber(ByteArrayInputStream in, int bytes) {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            int b = in.read();
            if (b < 0) throw new IllegalStateException("end of record");
            // Four 0xFF read back as 4294967295, not -1; a cast to int gives -1 again.
            value = value << 8 | b;
        }
        return value;
    }

    /** The image /name.png from the resources. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException ex) {
            // The IOException becomes unchecked, with the name kept.
            throw new IllegalArgumentException("no image " + name);
        }
    }

    /** Cuts a square border sheet into 9 tiles, row by row: corners b wide, middles 2b. */
    public static Image[] splitTiles(Image sheet) {
        // For a sheet 40 px wide, b = 10: columns and rows start at 0, 10 and 30 and are 10, 20
        // and 10 wide. The height must reach 4b as well.
        int b = sheet.getWidth() / 4;
        int[] at = { 0, b, 3 * b }, size = { b, 2 * b, b };
        Image[] tiles = new Image[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                tiles[row * 3 + col] = Image.createImage(sheet, at[col], at[row], size[col], size[row], Sprite.TRANS_NONE);
            }
        }
        return tiles;
    }

    public static int[][] getShadowPixels() {
        return shadowPixels;
    }

    /** Draws a 5 px scroll bar at x for a view of viewHeight over contentHeight. */
    public static void drawScrollbar(Graphics g, int contentHeight, int viewHeight, int scrollPos, int x, int[][] shadow) {
        g.setColor(0xB0A080);
        g.fillRect(x, 0, 5, viewHeight);
        // contentHeight must be above 0. A view of 100 over content of 400 gives a 25 px thumb,
        // and scrollPos 200 puts it at y 50.
        int thumb = Math.max(5, viewHeight * viewHeight / contentHeight);
        g.setColor(0x504030);
        g.fillRect(x, scrollPos * viewHeight / contentHeight, 5, thumb);
    }

    /** Milliseconds since the start, without the time spent paused or rotated. */
    public long now() {
        long frozen = frozenSince;
        return (frozen >= 0 ? frozen : uptime()) - clockStart;
    }

    public static long uptime() {
        return System.currentTimeMillis();
    }

    private synchronized void freeze() {
        // A second freeze keeps the first time. One unfreeze ends the freeze, whether pause or
        // rotation caused it.
        if (frozenSince < 0) frozenSince = uptime();
    }

    private synchronized void unfreeze() {
        if (frozenSince >= 0) {
            // Started at 1000 and frozen at 5000, now() reads 4000. Unfreezing at 8000 adds the
            // 3000 ms paused to clockStart, so now() still reads 4000 at that moment.
            clockStart += uptime() - frozenSince;
            frozenSince = -1;
        }
    }

    public static int randomInt(int n) {
        // n must be above 0; Random.nextInt throws otherwise.
        return random.nextInt(n);
    }

    /** Drawn while loading after prepare: the splash, or the loading text without one. */
    public void drawFallback(Graphics g) {
        g.setColor(0);
        // Drawn for a fixed 240 x 320 screen, centred at 120, 160.
        g.fillRect(0, 0, 240, 320);
        if (asset != null) {
            g.drawImage(asset, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(0xFFFFFF);
            g.drawString("Please wait, loading", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    public void beginRotation() {
        freeze();
    }

    public void endRotation() {
        unfreeze();
    }
}
