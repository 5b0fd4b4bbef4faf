/*
 * Runs a game canvas with its own render thread that draws a fixed 240x320 area centred on the
 * screen. Other threads change what is drawn through requestState, setBackground and the
 * orientation field. For state and dialog changes they write a pending value and wait on a lock
 * until the render loop takes it up and notifies. Each frame the loop paces itself, draws the
 * current state (screen, loading spinner, slide or pause overlay) and applies key repeat. It then
 * applies pending state, dialog and rotation changes in that order. When the canvas is hidden, the
 * loop pauses the screen and blocks until showNotify or activate wakes it.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable, CommandListener {
    public final AppState midlet;
    public final Display display;
    /**
     * initialWidth and initialHeight hold the portrait size. sizeChanged and the rotation code
     * compare against them and swap them for landscape.
     */
    private int width, height, initialWidth, initialHeight;
    private volatile boolean shown;
    public volatile boolean paused;
    private Graphics currentGraphics;
    private int offsetX, offsetY;
    /**
     * Written by the constructor and sizeChanged, read by the render thread. A new Boolean is made
     * each time, so the loop compares by reference and rechecks on every accepted size change.
     * lastOrientation starts null, so the first frame always takes it up.
     */
    private volatile Boolean orientation;
    private Boolean lastOrientation;
    /**
     * dualAspect is true when 240x320 fits in both orientations, so landscape only needs
     * re-centring and no rotate prompt.
     */
    private boolean landscape, dualAspect;
    // 0: loading spinner, 1: screen, 2: slide transition, 3: paused with overlay
    private int state = 1;
    /**
     * -1 means no request is waiting.
     */
    private volatile int pendingState = -1;
    private final Object stateLock = new Object();
    public volatile BaseScreen currentScreen;
    private long suspendUntil;
    private boolean screenPaused;
    /**
     * -1 means none. Bit 0 picks the slide direction and bit 1 picks vertical over horizontal. It
     * is consumed by the next state change that is not to state 0.
     */
    public int pendingTransition = -1;
    private int nextState = -1;
    private long transitionEnd;
    private int slideDirection;
    private int slideX, slideY;
    /**
     * Sampled by transition progress. Each entry is multiplied by the slide distance and shifted
     * right by 10, so an entry of 1024 means the full distance.
     */
    public int[] easeTable;
    public Command primaryCommand;
    public TextBox textBox;
    private static final String[] spinnerFrames = {"-", "\\", "|", "/"};

    private int frameDelay = 30;
    /**
     * Eight-step palette for the spinner dots. Each dot takes the next index, so the colour band
     * rotates as colorIndex advances.
     */
    private final int[] colors = {
            0xe98935, 0xae6627, 0x74441a, 0x3a220d,
            0x000000, 0x3a220d, 0x74441a, 0xae6627,
    };
    private final int colorCount = colors.length;
    private int colorIndex;
    private long spinnerTime;

    private static int[] ditherPattern;
    private static int ditherSize;
    private Object backgroundLock = new Object();
    private volatile ChoiceDialog background, pendingBackground;
    /**
     * Set when opening a dialog paused the screen, so that closing it resumes the screen.
     */
    private boolean resumeAfterDialog;
    public static final ChoiceDialog emptyBackground = ChoiceDialog.create(null, 0, 0, 0, null, null, 0);
    private Object keyLock = new Object();
    /**
     * 0 while no key is held. Otherwise it holds the time of the press or of the last repeat,
     * guarded by keyLock.
     */
    private long keyPressTime = 0;
    private long keyRepeatDelay;
    private int heldKey;

    public GameView(AppState midlet) {
        // false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        setSize(initialWidth = getWidth(), initialHeight = getHeight());
        // Sizes of at least 240x320 count as portrait. Anything smaller is taken as a landscape
        // start, so the sizes are swapped to keep initialWidth and initialHeight portrait.
        if (240 <= width && 320 <= height) {
            orientation = new Boolean(false);
            dualAspect = 240 <= height && 320 <= width;
        } else {
            final int tmp = initialWidth;
            initialWidth = initialHeight;
            initialHeight = tmp;
            orientation = new Boolean(true);
        }
        paused = true;
        new Thread(this).start();
    }
    private void centerCanvas(final Graphics g) {
        // A 360x640 canvas gives offsets 60 and 160. The whole canvas is cleared black first, then
        // the origin moves and the clip shrinks to 240x320.
        offsetX = (width - 240) >> 1;
        offsetY = (height - 320) >> 1;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.translate(offsetX, offsetY);
        g.setClip(0, 0, 240, 320);
    }
    private final void setSize(int w, int h) {
        width = w;
        height = h;
    }
    public final void sizeChanged(int nw, int nh) {
        // Only the initial size or its swap updates orientation; any other size is ignored.
        final boolean isRotated = (nw == initialHeight && nh == initialWidth);
        if ((nw == initialWidth && nh == initialHeight) || (isRotated)) orientation = new Boolean(isRotated);
    }
    /**
     * Blocks the caller until the render thread takes up the new state and notifies stateLock;
     * while the canvas is hidden the state is taken up when it is shown again.
     */
    private void requestState(int newState) {
        synchronized(stateLock) {
            pendingState = newState;
            try {
                // A waiter is also released when the loop leaves its drawing phase on hide, even
                // before the state is applied.
                if (shown) stateLock.wait();
            } catch (InterruptedException ex) { }
        }
    }
    public final void setScreen(BaseScreen screen) {
        // With a dialog open, resumeAfterDialog becomes true only if the same screen is set again,
        // so closing the dialog resumes it.
        if (background != null) resumeAfterDialog = currentScreen == screen;
        this.currentScreen = screen;
        this.currentScreen.shown = false;
        requestState(1);
    }
    public final void showLoading() {
        // The spinner stays blank for the first 500 ms.
        suspendUntil = midlet.now() + 500;
        requestState(0);
        // The screen is dropped only after the loop has switched to state 0, or at once when
        // hidden.
        this.currentScreen = null;
    }
    public final void pause() {
        if (state == 3) return;
        // Only a screen this call paused is marked, so resume leaves an already paused screen
        // alone.
        if (currentScreen != null && !currentScreen.isPaused()) {
            screenPaused = true;
            currentScreen.pause();
        } else screenPaused = false;
        requestState(3);
    }
    public final void resume() {
        if (currentScreen != null && screenPaused) currentScreen.resume();
        screenPaused = false;
        requestState(1);
    }
    public final void activate() {
        display.setCurrent(this);
        setFullScreenMode(true);
        paused = false;
        shown = true;
        synchronized (this) {
            notifyAll();
        }
        // Each call returns once the loop takes up a request, so two in a row return only after at
        // least one complete frame. Re-requesting the current state also posts event 17 unless
        // that state is 0.
        requestState(this.state);
        requestState(this.state);
    }
    public final void showTextBox(final String title, final String yesLabel, final String noLabel) {
        // Allows up to 16 characters with no input constraints. Clearing shown makes the render
        // loop stop and wait, and paused stops key handling, until the canvas is shown again.
        textBox = new TextBox(title, null, 16, 0);
        textBox.addCommand(primaryCommand = new Command(yesLabel, Command.OK, 0));
        textBox.addCommand(new Command(noLabel, Command.CANCEL, 1));
        textBox.setCommandListener(this);
        display.setCurrent(textBox);
        paused = true;
        shown = false;
    }
    public final void commandAction(final Command command, final Displayable displayable) {
        // Commands are posted to the app as event 16 with the command and its source.
        midlet.postEvent(16, new Object[] { command, displayable });
    }
     public final void showNotify() {
        // Skipped if activate already set shown. Otherwise key repeat is reset and the waiting
        // render thread is woken.
        if (shown) return;
        shown = true;
        synchronized(keyLock) {
            keyPressTime = 0;
        }
        synchronized(this) {
            notifyAll();
        }
    }
     public final void hideNotify() {
        shown = false;
        synchronized(keyLock) {
            if (keyPressTime > 0) keyPressTime = 0;
        }
    }
    public final void run() {
        boolean paused;
        long now, startTime, realTime = AppState.uptime();
         // Any exception ends the render thread.
         try {
            while (true) {
                // Graphics is fetched again after each hide, then the view is re-centred and fully
                // redrawn before frames resume.
                currentGraphics = getGraphics();
                Graphics g = currentGraphics;
                {
                    {
                        centerCanvas(g);
                        drawScreen(midlet.now(), this.currentScreen);
                    }
                     while (shown) {
                        now = AppState.uptime();
                        // If less than frameDelay has passed since the last frame, the loop sleeps
                        // the rest: last frame at 1000 and now 1010 sleeps 20 ms. A gap of
                        // frameDelay or more, or a clock that went backwards, only resets the
                        // reference.
                        if (!((0 <= now - realTime) && (now - realTime < frameDelay))) realTime = now;
                        else {
                            try {
                                Thread.sleep(frameDelay - now + realTime);
                            } catch (InterruptedException ex) { }
                            realTime = now = AppState.uptime();
                            if (!shown) break;
                        }
                        g = currentGraphics;
                        startTime = midlet.now();
                        final BaseScreen screen = this.currentScreen;
                        {
                            // In landscape on a screen that fits only portrait, nothing is drawn,
                            // which leaves the rotate message up.
                            if (!landscape || dualAspect) switch (state) {
                                case 1:
                                    // loadState 1 shows a text loader whose spinner character
                                    // follows tickCount. 2 hands drawing to the app. Any other
                                    // value draws the open dialog if there is one, else the
                                    // screen.
                                    switch (midlet.loadState) {
                                        case 1:
                                            g.setColor(0);
                                            g.fillRect(0, 0, 240, 320);
                                            g.setColor(0xffffff);
                                            g.drawString("Please wait, loading", 120, 140, Graphics.HCENTER | Graphics.BASELINE);
                                            g.drawString(spinnerFrames[(midlet.tickCount % spinnerFrames.length)], 120, 160, Graphics.HCENTER | Graphics.BASELINE);
                                            break;
                                        case 2:
                                            midlet.drawFallback(g);
                                            break;
                                        default:
                                            if (background != null) background.render(startTime, g);
                                            else if (screen != null) screen.render(startTime, g);
                                            break;
                                    }
                                    break;
                                case 0:
                                    if (startTime < suspendUntil) break;
                                    if (startTime >= spinnerTime) {
                                        spinnerTime = startTime + 150;
                                        colorIndex++;
                                        if (colorIndex >= colorCount) colorIndex %= colorCount;
                                    }
                                    // Eight dots are placed around (120, 299), each one palette
                                    // step further on.
                                    g.translate(120, 299);
                                     g.setColor(colors[(colorIndex + 1) % colorCount]);
                                    g.fillRoundRect(0, -10, 7, 7, 7, 7);
                                    g.setColor(colors[(colorIndex + 2) % colorCount]);
                                    g.fillRoundRect(7, -7, 7, 7, 7, 7);
                                    g.setColor(colors[(colorIndex + 3) % colorCount]);
                                    g.fillRoundRect(10, 0, 7, 7, 7, 7);
                                    g.setColor(colors[(colorIndex + 4) % colorCount]);
                                    g.fillRoundRect(7, 7, 7, 7, 7, 7);
                                    g.setColor(colors[(colorIndex + 5) % colorCount]);
                                    g.fillRoundRect(0, 10, 7, 7, 7, 7);
                                    g.setColor(colors[(colorIndex + 6) % colorCount]);
                                    g.fillRoundRect(-7, 7, 7, 7, 7, 7);
                                    g.setColor(colors[(colorIndex + 7) % colorCount]);
                                    g.fillRoundRect(-10, 0, 7, 7, 7, 7);
                                    g.setColor(colors[(colorIndex + 8) % colorCount]);
                                    g.fillRoundRect(-7, -7, 7, 7, 7, 7);
                                    g.translate(-120, -299);
                                    break;
                                case 2:
                                // progress runs from 0 to 1000 over the second before
                                // transitionEnd. With 250 ms left it is 750, which picks the entry
                                // three quarters along easeTable.
                                final int progress = (1000 - Math.max(0, (int) (transitionEnd - startTime)));
                                final int slideOffsetX = slideX == 0 ? 0 : ((easeTable[(easeTable.length - 1) * progress / 1000] * slideX) >> 10);
                                final int slideOffsetY = slideY == 0 ? 0 : ((easeTable[(easeTable.length - 1) * progress / 1000] * slideY) >> 10);
                                if (screen != null) {
                                // The screen starts a full slide distance away along the chosen
                                // axis and moves into place as the eased offset grows. The
                                // translation is undone afterwards.
                                g.translate(slideDirection * (slideX - slideOffsetX), slideDirection * (slideY - slideOffsetY));
                                screen.render(startTime, g);
                                g.translate(slideDirection * (slideOffsetX - slideX), slideDirection * (slideOffsetY - slideY));
                                }
                                 // There is no break after the slide, so a visible pause overlay
                                 // is drawn on top of it too.
                                 case 3:
                                {
                                    final Overlay overlay = midlet.overlay;
                                    if (overlay.visible) {
                                        // The overlay draws in canvas coordinates, so the centring
                                        // translation and clip are saved in savedClip and put back
                                        // afterwards.
                                        overlay.savedClip[0] = g.getClipX();
                                        overlay.savedClip[1] = g.getClipY();
                                        overlay.savedClip[2] = g.getClipWidth();
                                        overlay.savedClip[3] = g.getClipHeight();
                                        overlay.savedClip[4] = g.getTranslateX();
                                        overlay.savedClip[5] = g.getTranslateY();
                                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                                        g.setClip(0, 0, overlay.panel.image.getWidth(), overlay.panel.image.getHeight());
                                        overlay.view.draw(g);
                                        g.translate(overlay.savedClip[4] - g.getTranslateX(), overlay.savedClip[5] - g.getTranslateY());
                                        g.setClip(overlay.savedClip[0], overlay.savedClip[1], overlay.savedClip[2],  overlay.savedClip[3]);
                                    }
                                }
                                 default:
                                    break;
                            }
                        }
                         flushGraphics();
                        try {
                            // Runs every frame to keep the backlight on. Throwable is caught so
                            // devices without this Nokia API still run.
                            DeviceControl.setLights(0, 100);
                        } catch (Throwable ex) { }
                        // Checked outside the lock first so the lock is not taken every frame,
                        // then checked again inside. The first repeat comes 750 ms after the press
                        // and later ones every 90 ms (1000 / 11 in integer maths), posted as key
                        // type 2.
                        if (keyPressTime > 0 && now - keyPressTime >= keyRepeatDelay) {
                            synchronized(keyLock) {
                                if (keyPressTime > 0 && now - keyPressTime >= keyRepeatDelay) {
                                    if (!this.paused && isShown()) {
                                        midlet.postKey(2, heldKey);
                                        keyPressTime = now;
                                        keyRepeatDelay = 1000 / 11;
                                    }
                                }
                            }
                        }
                         if (pendingState != -1) {
                            synchronized (stateLock) {
                                if (pendingState != -1) {
                                    // Leaving pause for state 1 redraws the screen fully to wipe
                                    // the overlay.
                                    if (state == 3 && pendingState == 1 && screen != null) drawScreen(startTime, screen);
                                    // Without a pending transition, the state is set at once and
                                    // the caller is released. With one, the slide starts and the
                                    // caller stays blocked until it ends. Event 17 is posted for
                                    // every new state except 0.
                                    if (!(pendingState != 0 && pendingTransition != -1)) {
                                        state = pendingState;
                                        pendingState = -1;
                                        if (state != 0) midlet.postEvent(17, BaseScreen.noArgs);
                                        stateLock.notifyAll();
                                    } else {
                                        state = 2;
                                        nextState = pendingState;
                                        pendingState = -1;
                                        // pendingTransition 3 gives direction 1, slideX 0 and
                                        // slideY 320, a vertical slide. 0 gives direction -1 and a
                                        // horizontal 240-pixel slide.
                                        slideDirection = (pendingTransition & 1) == 0 ? -1 : 1;
                                        slideX = (pendingTransition & 2) == 0 ? 240 : 0;
                                        slideY = (pendingTransition & 2) == 2 ? 320 : 0;
                                        transitionEnd = midlet.now() + 1000;
                                        pendingTransition = -1;
                                    }
                                }
                            }
                        }
                         if (nextState != -1 && midlet.now() >= transitionEnd) {
                            synchronized (stateLock) {
                                state = nextState;
                                nextState = -1;
                                midlet.postEvent(17, BaseScreen.noArgs);
                                // The screen that was sliding gets a fresh changeToken once the
                                // transition ends.
                                screen.changeToken = new Object();
                                stateLock.notifyAll();
                            }
                        }
                        // Dialog swaps wait while a slide runs. Closing the last dialog redraws
                        // the screen and resumes it if opening had paused it. Replacing a dialog
                        // redraws the screen beneath it. Opening the first dialog pauses a running
                        // screen. The dim pattern is then drawn and setBackground's caller is
                        // released.
                        if (background != pendingBackground && state != 2) {
                            synchronized (backgroundLock) {
                                if (background != pendingBackground) {
                                    if (screen != null) {
                                        if (pendingBackground == null) {
                                            screen.fullRedraw = true;
                                            if (resumeAfterDialog) screen.resume();
                                        } else if (background != null) {
                                            screen.fullRedraw = true;
                                            screen.render(midlet.now(), g);
                                        } else {
                                            resumeAfterDialog = !screen.isPaused();
                                            if (resumeAfterDialog) screen.pause();
                                        }
                                    }
                                    drawDither(g);
                                    background = pendingBackground;
                                    if (background != null) midlet.postEvent(17, BaseScreen.noArgs);
                                    backgroundLock.notifyAll();
                                }
                            }
                        }
                         final Boolean incomingOrientation = orientation;
                        if (lastOrientation != incomingOrientation) {
                            lastOrientation = incomingOrientation;
                            // The local paused holds the previous landscape value here, so the
                            // branch runs only when the orientation really flipped.
                            paused = landscape;
                            landscape = incomingOrientation;
                            if (paused ^ landscape) {
                                if (landscape) setSize(initialHeight, initialWidth);
                                else setSize(initialWidth, initialHeight);
                                 // Screens that fit both ways are only re-centred. Otherwise
                                 // landscape pauses the app and paints a prompt across the whole
                                 // canvas, and returning to portrait redraws and unpauses.
                                 if (dualAspect) {
                                    centerCanvas(g);
                                     drawScreen(midlet.now(), screen);
                                } else if (landscape) {
                                    this.paused = true;
                                    midlet.beginRotation();
                                    final int canvasWidth = getWidth();
                                    final int canvasHeight = getHeight();
                                    // The centring translation is undone so the prompt uses the
                                    // full canvas.
                                    currentGraphics.translate(-offsetX, -offsetY);
                                    currentGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                                    currentGraphics.setColor(0);
                                    currentGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
                                    currentGraphics.setColor(0xffffff);
                                    currentGraphics.drawString("Rotate the phone or turn off the sensor", canvasWidth >> 1, canvasHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
                                    currentGraphics.translate(offsetX, offsetY);
                                } else {
                                    centerCanvas(g);
                                    drawScreen(midlet.now(), screen);
                                    midlet.endRotation();
                                    this.paused = false;
                                }
                            }
                        }
                        Thread.yield();
                    }
                }
                 // The drawing phase ended because the canvas is hidden. The screen is paused
                 // unless it already was, any requestState waiter is released, and the thread
                 // sleeps until shown.
                 final BaseScreen tmp = currentScreen;
                if (tmp != null) {
                    paused = tmp.isPaused();
                    if (!paused) tmp.pause();
                } else paused = false;
                synchronized (stateLock) {
                    stateLock.notifyAll();
                }
                synchronized(this) {
                    try {
                        if (!shown) wait();
                    } catch (InterruptedException ex) { }
                }
                 final BaseScreen tmp2 = currentScreen;
                // Resumes only a screen this block paused that is still current.
                if (!paused && tmp != null && tmp == tmp2) {
                    tmp.resume();
                }
            }
       } catch (Exception ex) { }
    }
     private void drawScreen(final long time, final BaseScreen screen) {
        if (screen != null) {
            // Marks the screen and any dialog for a full redraw. With a dialog open, the screen is
            // dimmed under it.
            screen.fullRedraw = true;
            if (background != null) {
                screen.render(time, currentGraphics);
                drawDither(currentGraphics);
            } else screen.render(time, currentGraphics);
        }
        if (background != null) background.fullRedraw = true;
    }
     // Checkerboard mask that darkens the screen behind a dialog.
     private static void drawDither(final Graphics g) {
        if (ditherPattern == null) {
            // Tile side is 125/1000 of 240, so 30 pixels. Cells where x plus row parity is even
            // are opaque black and the rest clear, which gives a checkerboard.
            final int size = (125 * Math.min(240, 320)) / 1000;
            ditherSize = size;
            ditherPattern = new int[size * size];
            {
                {
                    for (int y = 0, i = 0; y < ditherSize; y++) {
                        for (int x = 0; x < ditherSize; x++, i++) {
                            final int mask = x + (y & 1);
                            ditherPattern[i] = ((mask & 1) == 0) ? 0xff000000 : 0x00000000;
                        }
                    }
                }
            }
        }
         final int tile = ditherSize;
        {
            // Tiles of 30 cover 240x320 in 8 columns and 11 rows, with the last row running past
            // 320.
            for (int left = 0; left < 240; left += tile) {
                for (int top = 0; top < 320; top += tile) {
                    RgbRenderer.drawRgbRegion(g, ditherPattern, 0, tile, left, top, tile, tile, true);
                }
            }
        }
    }
     public final void setBackground(ChoiceDialog popup) {
        synchronized (backgroundLock) {
            // Blocks until the render loop has swapped this dialog in.
            pendingBackground = popup;
            try {
                backgroundLock.wait();
            } catch (InterruptedException ex) { }
        }
    }
     public final void queueBackground(ChoiceDialog popup) {
        // Records the dialog without waiting; the loop applies it on a later frame.
        pendingBackground = popup;
    }

    public final boolean hasBackground() {
        return (background != null);
    }

    public final void routeKey(int type, int code) {
        boolean toScreen = true;
        final ChoiceDialog dialog = this.background;
        // When a dialog is open, the screen only sees the key if the dialog's handleKey returns
        // true.
        if (dialog != null) toScreen = dialog.handleKey(type, code);
        final BaseScreen screen = this.currentScreen;
        if (toScreen && screen != null) screen.handleKey(type, code);
    }

    public final void routeEvent(final Object event) {
        boolean dialog = true;
        final ChoiceDialog dialogRef = background;
        // A dialog that returns true from onMessage consumes the event.
        if (dialogRef != null) dialog = !dialogRef.onMessage(event);
        final BaseScreen screen = this.currentScreen;
        if (dialog && screen != null) screen.onMessage(event);
    }

    public final void dispatchEvent(final Object event) {
        final BaseScreen screen = this.currentScreen;
        // Goes straight to the screen, skipping any dialog.
        if (screen != null) screen.onMessage(event);
    }

    public final void keyPressed(int key) {
        final AppState host = this.midlet;
        // While paused, keys go only to a visible overlay. Game keys -7 to -1 become codes 0x46
        // down to 0x40, and any other key becomes -1.
        if (state == 3) {
            int code = -1;
            {
                int mapped;
                switch (AppState.toGameKey(key)) {
                    case -7: mapped = 0x46; break;
                    case -6: mapped = 0x45; break;
                    case -5: mapped = 0x44; break;
                    case -4: mapped = 0x43; break;
                    case -3: mapped = 0x42; break;
                    case -2: mapped = 0x41; break;
                    case -1: mapped = 0x40; break;
                    default: mapped = -1; break;
                }

                code = mapped;
            }
             final Overlay overlay = host.overlay;
            if (overlay.visible) overlay.view.press(code);
            return;
        }
         // Key events are dropped while paused or hidden.
         if (paused || !isShown()) return;
        synchronized(keyLock) {
            // Only a press with no key already held starts repeat timing, so repeat keeps the key
            // that started it.
            if (keyPressTime == 0) {
                keyPressTime = AppState.uptime();
                keyRepeatDelay = 1000 * 3 / 4;
                heldKey = key;
            }
        }
        host.postKey(0, key);
    }

    public final void keyReleased(int key) {
        final AppState host = this.midlet;
        if (state == 3) {
            AppState.toGameKey(key);
            final Overlay overlay = host.overlay;
            if (overlay.visible) overlay.view.onRelease();
            return;
        }
         synchronized(keyLock) {
            // Repeat is cleared before the paused check, so a release always ends it.
            if (keyPressTime > 0) keyPressTime = 0;
        }
        if (paused || !isShown()) return;
        host.postKey(1, key);
    }

    public final void cancelKeyRepeat() {
        synchronized(keyLock) {
            if (keyPressTime > 0) keyPressTime = 0;
        }
    }
}
