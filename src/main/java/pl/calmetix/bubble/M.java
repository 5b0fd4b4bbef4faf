/*
 * Runs the game's top-level states on top of AppState. createState builds the title (3), map (100)
 * or game (101) screen, or for 102 restores the last saved session, and leaveState tears screens
 * down and persists progress on the way out. loadState, saveState and openRecord turn a (file,
 * mode) pair into a record number, and writeRecord and readRecord serialize the map screen, the
 * game screen or the settings for that number. The saving and restoring flags are set just before
 * those record calls and decide what writeRecord emits and whether readRecord builds new screens.
 * queueAction hands a load or save to the signal thread through handleSignal and blocks until it
 * is done.
 */
package pl.calmetix.bubble;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.AppState;
import unnamed.BaseScreen;
import unnamed.BitmapFont;
import unnamed.BubbleMapScreen;
import unnamed.ChoiceDialog;
import unnamed.Controller;
import unnamed.GameScreen;
import unnamed.TitleScreen;
import unnamed.Settings;
import unnamed.TutorialDialog;

public class M extends AppState implements Runnable {
    /**
     * Command id that onCommand answers by opening the nick text box; all other ids go to the base
     * class.
     */
    private static final int HS_COMMAND_OK = 1000;
    
    /**
     * Static so the screens outlive state changes and readRecord can replace them while restoring;
     * each replacement releases the previous screen's images first.
     */
    private static BubbleMapScreen puzzleScreen;
    private static GameScreen gameScreen;
    private TitleScreen titleScreen;
    public static Settings settings;
    /**
     * Holds the last id passed to setDifficulty, which the dialog and payment helpers set to their
     * dialog id.
     */
    private static int difficulty;
    /**
     * Mode to switch to at the next createState for 100, 101 or 102; zero means keep currentMode,
     * and createState clears it after use.
     */
    public int pendingMode;
    /**
     * Mode index 1 to 3 that picks the record slot for loads and saves; a failed restore attempt
     * in createState sets it to 0.
     */
    public static int currentMode;
    /**
     * saving makes writeRecord emit only a marker byte; restoring makes readRecord build new
     * screens instead of filling the existing ones.
     */
    private boolean saving, restoring;
    /**
     * Monitor and signal envelope shared by queueAction and handleSignal; handleSignal tells the
     * queued request from other signals by identity with this object.
     */
    private static Object lock = new Object();
    /**
     * 0 loads and 1 saves; handleSignal reads it together with pendingFile and pendingIndex, which
     * queueAction fills before posting.
     */
    private int pendingAction;
    private int pendingFile;
    private int pendingIndex;
    private Controller payments;
    public static String[] confirmOptions = ChoiceDialog.yesNoButtons;
    public static String[] emptyOptions = {""};
    public static String[] defaultOptions = ChoiceDialog.okButtons;
    public static String[] closeOptions = {"Close"};
    public static String[] pauseOptions = {"Continue", "Change mode", "Game reset", "Back to menu"};
    public static String[] rankedPauseOptions = {"Continue", "Online Ranking", "Change mode", "Back to menu"};
    public static String[] modeNames = {"Dynamic", "Neverending", "Easy-peasy"};
    public ChoiceDialog currentForm;
    public String[] currentOptions;
    public BitmapFont dialog;

    /**
     * Settings must exist before openRecord(0, 0), because reading the settings record writes
     * straight into its fields; the title state 3 is entered last.
     */
    protected final void initialize() {
        if(settings == null) {
            settings = new Settings();
        }
        openRecord(0, 0);
        asset = loadImage("splash");
        tickCount++;
        prepare();
        view.pendingTransition = 0;
        enterState(3);
    }

    /**
     * Once the base check passes, calls loadState for the live map or game slot if its round is
     * still running; the return value is only the base class's verdict.
     */
    protected final boolean checkThread(Thread thread) {
        if(super.checkThread(thread)) {
            switch(state) {
                case 100:
                    if(puzzleScreen != null && !puzzleScreen.gameOver) loadState(2, currentMode);
                    break;
                case 101:
                    if(gameScreen != null && !gameScreen.gameFinished) loadState(3, currentMode);
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs when the current state is left; param is the next state, and the returned value is
     * passed on. Every path, the base class's included, ends with a collection and a 200 ms pause.
     */
    protected final int leaveState(int param) {
        switch(state) {
            case 3:
                titleScreen = null;
                break;
            case 100:
                if(puzzleScreen != null) {
                    if(!puzzleScreen.gameOver) {
                        loadState(2, currentMode);
                    }
                    // Images are freed on every exit from the map, whether or not the round was
                    // over.
                    puzzleScreen.releaseImages();
                    puzzleScreen = null;
                }
                break;
            case 101:
                if(gameScreen != null) {
                    // Moving from game to map (100): progress is stored, and pendingMode keeps the
                    // same mode so createState(100) opens the matching map; mode 3 gets no save
                    // here.
                    if(param == 100) {
                        gameScreen.saveProgress();
                        switch(currentMode) {
                            case 1:
                                saveState(3, 1);
                                pendingMode = 1;
                                break;
                            case 2:
                                saveState(3, 2);
                                pendingMode = 2;
                                break;
                        }
                    } else {
                        // Any other exit calls loadState on the game slot (file 3) of an
                        // unfinished round.
                        if(!gameScreen.gameFinished) {
                            loadState(3, currentMode);
                        }
                    }
                    gameScreen.releaseImages();
                    gameScreen = null;
                }
                break;
            default:
                param = super.leaveState(param);
        }
        // Collects the screens just set to null before the next state allocates its own.
        System.gc();
        
        try {
            Thread.sleep(200);
        } catch(InterruptedException ex) {
        }
        return param;
    }

    /**
     * Builds the screen for state param and returns it along with the state actually entered,
     * which differs from param only for 102.
     */
    protected final Object[] createState(int param) {
        BaseScreen dest = null;
        switch(param) {
            case 3:
                dest = titleScreen = new TitleScreen(view, this);
                break;
            case 100:
                // A set pendingMode overrides the mode, and the old map is released first so the
                // old and new map images are not held at once.
                if(pendingMode != 0) {
                    currentMode = pendingMode;
                }
                if(puzzleScreen != null) {
                    puzzleScreen.releaseImages();
                    puzzleScreen = null;
                }
                dest = puzzleScreen = new BubbleMapScreen(view, this, currentMode);
                // Fills the new map from slot (2, mode); restoring is false here, so readRecord
                // reads into this screen rather than replacing it.
                openRecord(2, currentMode);
                pendingMode = 0;
                // The argument is true when the current state is the game state 101.
                puzzleScreen.enterScreen(state == 101);
                break;
            case 101:
                // Same steps as the map case, but for the game screen with slot (3, mode) and
                // start.
                if(pendingMode != 0) {
                    currentMode = pendingMode;
                }
                if(gameScreen != null) {
                    gameScreen.releaseImages();
                    gameScreen = null;
                }
                dest = gameScreen = new GameScreen(view, this, currentMode);
                openRecord(3, currentMode);
                pendingMode = 0;
                gameScreen.start();
                break;
            case 102:
                // restore the saved game, falling back to older saves and finally a fresh screen
                boolean broken = true;
                // param starts at 3, so an unrecognised pendingMode ends on the title screen with
                // loadFailed set. For mode 1 the order is game record 3, then map records 2 and 1,
                // then a new map; for example, a corrupt record 3 with a good record 2 ends in
                // state 100 with the map from record 2.
                param = 3;
                switch(pendingMode) {
                    case 1:
                        try {
                            restoring = true;
                            restoreRecord("", 3);
                            // dest takes the static screen that readRecord assigns while restoring
                            // is set; a failed readState there nulls that field and throws.
                            dest = gameScreen;
                            broken = false;
                            currentMode = 1;
                            param = 101;
                        } catch(Exception ex) {
                            currentMode = 0;
                        }
                        if(broken) {
                            try {
                                restoring = true;
                                restoreRecord("", 2);
                                dest = puzzleScreen;
                                broken = false;
                                currentMode = 1;
                                param = 100;
                            } catch(Exception ex) {
                                currentMode = 0;
                            }
                        }
                        if(broken) {
                            try {
                                restoring = true;
                                // This last attempt does not clear broken; any exception from it
                                // falls back to a new mode-1 map.
                                restoreRecord("", 1);
                                dest = puzzleScreen;
                                currentMode = 1;
                                param = 100;
                            } catch(Exception ex) {
                                // currentMode is assigned inside the constructor call, so the new
                                // map and later saves use mode 1.
                                dest = new BubbleMapScreen(view, this, currentMode = 1);
                                param = 100;
                            }
                        }
                        break;
                    // Mode 2 follows the same order with records 6, 5 and 4.
                    case 2:
                        try {
                            restoring = true;
                            restoreRecord("", 6);
                            dest = gameScreen;
                            broken = false;
                            currentMode = 2;
                            param = 101;
                        } catch(Exception ex) {
                            currentMode = 0;
                        }
                        if(broken) {
                            try {
                                restoring = true;
                                restoreRecord("", 5);
                                dest = puzzleScreen;
                                broken = false;
                                currentMode = 2;
                                param = 100;
                            } catch(Exception ex) {
                                currentMode = 0;
                            }
                        }
                        if(broken) {
                            try {
                                restoring = true;
                                restoreRecord("", 4);
                                dest = puzzleScreen;
                                currentMode = 2;
                                param = 100;
                            } catch(Exception ex) {
                                dest = new BubbleMapScreen(view, this, currentMode = 2);
                                param = 100;
                            }
                        }
                        break;
                    // Mode 3 has only game record 7; if that fails, a new mode-3 game starts.
                    case 3:
                        try {
                            restoring = true;
                            restoreRecord("", 7);
                            dest = gameScreen;
                            currentMode = 3;
                            param = 101;
                        } catch(Exception ex) {
                            dest = new GameScreen(view, this, currentMode = 3);
                            param = 101;
                        }
                        break;
                }
                // Starts whichever screen was chosen; the casts rely on dest having come from the
                // matching field or been built for that state.
                switch(param) {
                    case 3:
                        dest = titleScreen = new TitleScreen(view, this);
                        titleScreen.loadFailed = true;
                        break;
                    case 100:
                        puzzleScreen = (BubbleMapScreen) dest;
                        puzzleScreen.enterScreen(false);
                        dest = puzzleScreen;
                        break;
                    case 101:
                        gameScreen = (GameScreen) dest;
                        gameScreen.start();
                        dest = gameScreen;
                        break;
                    default:
                        dest = null;
                }
                // Clears pendingMode so the restore request is not repeated.
                pendingMode = 0;
                break;
            default:
                return super.createState(param);
        }
        return new Object[] {
            dest,
            new Integer(param)
        };
    }
    
    public final void showMessage() {
        dialog = new BitmapFont(loadImage(""), "", 3);
    }


    public static final String emptyString() {
        return String.valueOf(new char[] {});
    }

    public static final int getDifficulty() {
        return difficulty;
    }

    public static final void setDifficulty(int difficulty) {
        M.difficulty = difficulty;
    }

    /** Buys what dialog dialogId offers; the answer comes back to the screen's handleBack. */
    public final void requestPayment(int dialogId) {
        // The dialog id is stored through setDifficulty before paying, and the Controller is made
        // once and reused; mapKeyToAction turns the id into the payment code, so 53 becomes 12.
        setDifficulty(dialogId);
        if(payments == null) {
            payments = new Controller(this);
        }
        payments.pay(mapKeyToAction(dialogId));
    }

    // runs the action on the signal thread and waits until it is done
    public final void queueAction(int file, int index, int action) {
        // The request fields are written before posting. The caller holds the lock from posting
        // until wait releases it, so handleSignal's notifyAll cannot run before the wait starts.
        pendingAction = action;
        pendingIndex = index;
        pendingFile = file;
        synchronized(lock) {
            postSignal(17, lock);
            try {
                // An interruption ends the wait silently.
                lock.wait();
            } catch(Exception ex) {
            }
        }
    }
    
    /**
     * Only the envelope posted by queueAction is handled here. The notify comes after the action,
     * so the waiting caller resumes once the action is complete.
     */
    public final void handleSignal(Object envelope) {
        if(envelope == lock) {
            // pendingFile and pendingIndex go straight to loadState or saveState; any other action
            // value only notifies.
            switch(pendingAction) {
                case 0:
                    loadState(pendingFile, pendingIndex);
                    break;
                case 1:
                    saveState(pendingFile, pendingIndex);
                    break;
            }
            synchronized(lock) {
                lock.notifyAll();
            }
        } else {
            super.handleSignal(envelope);
        }
    }

    /**
     * Maps (file, mode) to a record number: file 3 uses 3, 6 and 7 for modes 1 to 3, file 2 uses 2
     * and 5, file 1 uses 1 and 4, and file 0 always uses 1. For example, loadState(2, 2) loads
     * record 5, and unlisted files or modes do nothing.
     */
    public final void loadState(int file, int index) {
        // at most two attempts; a missing store is created before the retry
        for(int x = 0; x < 2; x++) {
            // Cleared on every attempt so writeRecord produces full data during this call.
            saving = false;
            try {
                switch(file) {
                    case 3:
                        switch(index) {
                            case 1:
                                loadRecord("", 3);
                                break;
                            case 2:
                                loadRecord("", 6);
                                break;
                            case 3:
                                loadRecord("", 7);
                                break;
                        }
                        return;
                    case 2:
                        switch(index) {
                            case 1:
                                loadRecord("", 2);
                                break;
                            case 2:
                                loadRecord("", 5);
                                break;
                        }
                        return;
                    case 1:
                        switch(index) {
                            case 1:
                                loadRecord("", 1);
                                break;
                            case 2:
                                loadRecord("", 4);
                                break;
                        }
                        return;
                    case 0:
                        loadRecord("", 1);
                        return;
                }
                return;
            } catch(RecordStoreNotFoundException ex) {
                try {
                    if(file == 0) {
                        writeRecordStore("");
                    } else {
                        writeRecordStore("");
                    }
                } catch(RecordStoreException ex2) {
                }
            } catch(RecordStoreException ex) {
            }
        }
    }

    /**
     * Uses the same (file, mode) mapping as loadState but with saving set, so any writeRecord call
     * made meanwhile emits only the marker byte 1. saving stays set afterwards until loadState
     * clears it; there is no retry, and errors are dropped.
     */
    public final void saveState(int file, int index) {
        saving = true;
        try {
            switch(file) {
                case 3:
                    switch(index) {
                        case 1:
                            loadRecord("", 3);
                            break;
                        case 2:
                            loadRecord("", 6);
                            break;
                        case 3:
                            loadRecord("", 7);
                            break;
                    }
                    return;
                case 2:
                    switch(index) {
                        case 1:
                            loadRecord("", 2);
                            break;
                        case 2:
                            loadRecord("", 5);
                            break;
                    }
                    return;
                case 1:
                    switch(index) {
                        case 1:
                            loadRecord("", 1);
                            break;
                        case 2:
                            loadRecord("", 4);
                            break;
                    }
                    return;
                case 0:
                    loadRecord("", 1);
                    return;
            }
        } catch(RecordStoreException ex) {
            return;
        }
    }

    /**
     * Same mapping again with restoring cleared, so readRecord fills the screens already in the
     * fields. Returns true only if the read succeeds; a missing store is created and false is
     * returned, as for any other store error.
     */
    public final boolean openRecord(int file, int index) {
        try {
            restoring = false;
            switch(file) {
                case 3:
                    switch(index) {
                        case 1:
                            restoreRecord("", 3);
                            break;
                        case 2:
                            restoreRecord("", 6);
                            break;
                        case 3:
                            restoreRecord("", 7);
                            break;
                    }
                    break;
                case 2:
                    switch(index) {
                        case 1:
                            restoreRecord("", 2);
                            break;
                        case 2:
                            restoreRecord("", 5);
                            break;
                    }
                    break;
                case 1:
                    switch(index) {
                        case 1:
                            restoreRecord("", 1);
                            break;
                        case 2:
                            restoreRecord("", 4);
                            break;
                    }
                    break;
                case 0:
                    restoreRecord("", 1);
                    break;
            }
            return true;
        } catch(RecordStoreNotFoundException ex) {
            try {
                if(file == 0) {
                    writeRecordStore("");
                } else {
                    writeRecordStore("");
                }
            } catch(RecordStoreException ex2) {
                return false;
            }
        } catch(RecordStoreException ex) {
            return false;
        }
        return false;
    }

    /**
     * Stores the level and then persists through file 0, either on this thread or through
     * queueAction, which blocks until the signal thread has run it.
     */
    public final void applySetting(byte param, boolean immediate) {
        settings.level = param;
        if(immediate) {
            loadState(0, 0);
        } else {
            queueAction(0, 0, 0);
        }
    }
    
    /**
     * showMenu queues the dialog behind the current background, while showDialog replaces it at
     * once; both record the id through setDifficulty and keep the options in currentOptions.
     */
    public final void showMenu(String title, String[] options, byte param) {
        setDifficulty(param);
        view.queueBackground(currentForm = ChoiceDialog.createOfKind(view, 0, title, options));
        currentOptions = options;
    }
    
    public final void showDialog(String title, String[] options, byte param) {
        setDifficulty(param);
        view.setBackground(currentForm = ChoiceDialog.createOfKind(view, 0, title, options));
        currentOptions = options;
    }
    
    /**
     * foreground picks the same immediate-or-queued choice for a tabbed dialog built over forms.
     */
    public final void showTabs(String[] tabs, BaseScreen[] forms, byte param, boolean foreground) {
        setDifficulty(param);
        currentForm = ChoiceDialog.create(view, 0, -1, -1, forms, currentOptions = tabs, 0);
        if(foreground) {
            view.setBackground(currentForm);
        } else {
            view.queueBackground(currentForm);
        }
    }

    /**
     * Clears the background only if one is shown, then drops the current form and options.
     */
    public final void disposeMenu() {
        if(view.hasBackground()) {
            view.setBackground(null);
        }
        currentOptions = null; 
        currentForm = null;
    }
    
    public final boolean hasCurrentForm() {
        return currentForm != null;
    }
    
    /**
     * Keeps characters alternately from the front and the back, starting at the front, while they
     * fit beside the ellipsis, and stops at the first one that does not fit. With 4-unit
     * characters, a 6-unit ellipsis and maxWidth 20, abcdefgh is 32 wide; a (10), h (14) and b
     * (18) fit, then g would make 22, giving ab...h.
     */
    public static String truncateText(String text, int maxWidth, BitmapFont font) {
        int strWidth = font.stringWidth(text);
        if(strWidth > maxWidth) {
            int ellipsisWidth = font.stringWidth("..."), startIndex = 0, endIndex = text.length() - 1, count;
            boolean left = false;
            try {
                // startIndex never passes endIndex, so the kept prefix and suffix do not overlap;
                // any exception returns the text unchanged.
                while(startIndex < endIndex) {
                    if(left = !left) {
                        count = font.charWidth(text.charAt(startIndex));
                        if(ellipsisWidth + count > maxWidth) {
                            break;
                        }
                        startIndex++;
                        ellipsisWidth += count;
                    } else {
                        count = font.charWidth(text.charAt(endIndex));
                        if(ellipsisWidth + count > maxWidth) {
                            break;
                        }
                        endIndex--;
                        ellipsisWidth += count;
                    }
                }
                return new StringBuffer().append(text.substring(0, startIndex)).append("...").append(text.substring(endIndex + 1, text.length())).toString();
            } catch(Exception ex) {
                return text;
            }
        }
        return text;
    }

    /**
     * The base class runs first, then its tables are copied into static fields of the screen and
     * dialog classes.
     */
    protected final void linkStatics() {
        super.linkStatics();
        
        GameScreen.bounceTable = bounceTable;
        GameScreen.scoreLevels = scoreLevels;
        GameScreen.stateFlags = stateFlags;
        TitleScreen.sineTable = sineTable;
        TutorialDialog.easeTable = easeTable;
    }

    /**
     * Writes two zero bytes.
     */
    public static void writeEmptyHeader(ByteArrayOutputStream str) {
        str.write(0);
        str.write(0);
    }

    public final void onCommand(int id) {
        if(id == HS_COMMAND_OK) {
            view.showTextBox("Enter your nick", "", "Cancel");
        } else {
            super.onCommand(id);
        }
    }

    /**
     * Stage 69 becomes 52 and is persisted through file 0. Stages 9 and 52 return false without a
     * dialog, and so does 69 once changed; any other stage opens the unlock question with id 53
     * and returns true.
     */
    public final boolean confirmUnlock() {
        boolean unlocked = true;
        switch(settings.stage) {
            case 69:
                unlocked = false;
                settings.stage = 52;
                loadState(0, 0);
                break;
            case 9:
            case 52: 
                unlocked = false;
                break;
        }
        if(unlocked) {
            showDialog("Do you want to unlock this game mode?", confirmOptions, (byte) 53);
        }
        return unlocked;
    }

    /**
     * After the base class prepares the store, seeds seven records (screen slots 1 to 7) or one
     * (the settings slot), depending on which store is named, each holding the single byte 1.
     * readRecord rejects a leading byte other than 0, so a seeded record reads as invalid until
     * writeRecord rewrites it.
     */
    public final void writeRecordStore(String fileName) throws RecordStoreException {
        super.writeRecordStore(fileName);
        byte[][] recordBin = null;
        if(fileName.equals("")) {
            recordBin = new byte[7][];
        } else if(fileName.equals("")) {
            recordBin = new byte[1][];
        }
        if(recordBin != null) {
            for(int x = 0; x < recordBin.length; x++) {
                ByteArrayOutputStream str = openStream();
                str.write(1);
                recordBin[x] = toBytes(str);
            }
            storeRecords(fileName, recordBin);
        }
    }

    /**
     * Every record starts with a marker byte: 1 while saving, with nothing after it, or 0 followed
     * by the data readRecord expects.
     */
    protected final void writeRecord(String fileName, int index, ByteArrayOutputStream data) {
        super.writeRecord(fileName, index, data);
        if(saving) {
            data.write(1);
            return;
        }
        data.write(0);
        // Slots 1, 2, 4 and 5 hold the map screen and slots 3, 6 and 7 the game screen, matching
        // readRecord; a missing screen leaves just the marker.
        if(fileName.equals("")) {
            switch(index) {
                case 1:
                case 2:
                case 4:
                case 5:
                    if(puzzleScreen != null) {
                        puzzleScreen.writeState(data);
                    }
                    break;
                case 3:
                case 6:
                case 7:
                    if(gameScreen != null) {
                        gameScreen.writeState(data);
                    }
                    break;
            }
        } else if(fileName.equals("")) {
            switch(index) {
                case 1:
                    if(settings != null) {
                        Settings sett = settings;
                        ByteArrayOutputStream str = data;
                        // Settings layout after the marker: version 1, level, stage, then two flag
                        // bytes. For example, sound on and hints shown with nothing else set gives
                        // a first flag byte of 1 | 8 = 9.
                        data.write(1);
                        data.write(sett.level);
                        data.write(sett.stage);
                        // First flag byte, bits 0 to 7: sound, vibrate, full screen, hints,
                        // tutorial, intro, unlockedA, unlockedB; the second byte uses bits 0 to 2
                        // for the three options.
                        str.write((sett.soundOn ? 1 : 0) | (sett.vibrate ? 2 : 0) | (sett.fullScreen ? 4 : 0) | (sett.showHints ? 8 : 0) 
                            | (sett.tutorialDone ? 16 : 0) | (sett.introDone ? 32 : 0) | (sett.unlockedA ? 64 : 0) | (sett.unlockedB ? 128 : 0));
                        str.write((sett.optionOne ? 1 : 0) | (sett.optionTwo ? 2 : 0) | (sett.optionThree ? 4 : 0));
                    }
                    break;
            }
        }
    }

    /**
     * Null data is reported as a missing store, so loadState's retry creates it; the ignored
     * stream or a non-zero marker is rejected as invalid.
     */
    protected final void readRecord(String record, int index, ByteArrayInputStream data) throws RecordStoreException {
        super.readRecord(record, index, data);
        if(data == null) {
            throw new RecordStoreNotFoundException();
        } else if(data == ignoredStream || data.read() != 0) {
            // local data is invalid
            throw new RecordStoreException();
        }
        if("".equals(record)) {
            // While restoring, the old screen is dropped and a new one is built for the slot's
            // mode: slots 1 and 2 use mode 1, 4 and 5 mode 2, 3 mode 1, 6 mode 2 and 7 mode 3.
            // Otherwise the existing screen is filled, and a non-zero readState result discards a
            // restored screen and throws.
            switch(index) {
                case 1:
                case 2:
                    if(restoring) {
                        if(puzzleScreen != null) {
                            puzzleScreen.releaseImages();
                            puzzleScreen = null;
                        }
                        puzzleScreen = new BubbleMapScreen(view, this, 1);
                    }
                    if(puzzleScreen.readState(data) != 0) {
                        if(restoring) {
                            puzzleScreen.releaseImages();
                            puzzleScreen = null;
                        }
                        throw new RecordStoreException();
                    }
                    break;
                case 3:
                    if(restoring) {
                        if(gameScreen != null) {
                            gameScreen.releaseImages();
                            gameScreen = null;
                        }
                        gameScreen = new GameScreen(view, this, 1);
                    }
                    if(gameScreen.readState(data) != 0) {
                        if(restoring) {
                            gameScreen.releaseImages();
                            gameScreen = null;
                        }
                        throw new RecordStoreException();
                    }
                    break;
                case 4:
                case 5:
                    if(restoring) {
                        if(puzzleScreen != null) {
                            puzzleScreen.releaseImages();
                            puzzleScreen = null;
                        }
                        puzzleScreen = new BubbleMapScreen(view, this, 2);
                    }
                    if(puzzleScreen.readState(data) != 0) {
                        if(restoring) {
                            puzzleScreen.releaseImages();
                            puzzleScreen = null;
                        }
                        throw new RecordStoreException();
                    }
                    break;
                case 6:
                    if(restoring) {
                        if(gameScreen != null) {
                            gameScreen.releaseImages();
                            gameScreen = null;
                        }
                        gameScreen = new GameScreen(view, this, 2);
                    }
                    if(gameScreen.readState(data) != 0) {
                        if(restoring) {
                            gameScreen.releaseImages();
                            gameScreen = null;
                        }
                        throw new RecordStoreException();
                    }
                    break;
                case 7:
                    if(restoring) {
                        if(gameScreen != null) {
                            gameScreen.releaseImages();
                            gameScreen = null;
                        }
                        gameScreen = new GameScreen(view, this, 3);
                    }
                    if(gameScreen.readState(data) != 0) {
                        if(restoring) {
                            gameScreen.releaseImages();
                            gameScreen = null;
                        }
                        throw new RecordStoreException();
                    }
                    break;
            }
        } else if("".equals(record)) {
            switch(index) {
                case 1:
                    int trial;
                    // Reads only versions 0 and 1; a higher version leaves settings unchanged.
                    // Version 0 has one flag byte with its own layout: bit 0 is unlockedA, bit 5
                    // is introDone, and bit 1 or bit 3 turns on both fullScreen and showHints.
                    if((trial = data.read()) <= 1) {
                        settings.level = (byte)data.read();
                        settings.stage = (byte)data.read();
                        if(trial == 1) {
                            trial = data.read();
                            settings.soundOn = (trial & 1) != 0;
                            settings.vibrate = (trial & 2) != 0;
                            settings.fullScreen = (trial & 4) != 0;
                            settings.showHints = (trial & 8) != 0;
                            settings.tutorialDone = (trial & 16) != 0;
                            settings.introDone = (trial & 32) != 0;
                            settings.unlockedA = (trial & 64) != 0;
                            settings.unlockedB = (trial & 128) != 0;
                            trial = data.read();
                            settings.optionOne = (trial & 1) != 0;
                            settings.optionTwo = (trial & 2) != 0;
                            settings.optionThree = (trial & 4) != 0;
                        } else {
                            trial = data.read();
                            settings.unlockedA = (trial & 1) != 0;
                            settings.introDone = (trial & 32) != 0;
                            if((trial & 2) != 0 || (trial & 8) != 0) {
                                settings.fullScreen = settings.showHints = true;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Recreates both stores after the base reset and returns true only if both writes succeed. On
     * failure, each store is deleted, ignoring delete errors, before the error is reported.
     */
    public final boolean resetStores() {
        if(super.resetStores()) {
            try {
                writeRecordStore("");
                writeRecordStore("");
                return true;
            } catch(RecordStoreException ex) {
                try {
                    RecordStore.deleteRecordStore("BBAD");
                } catch(RecordStoreException ex2) {
                }
                try {
                    RecordStore.deleteRecordStore("");
                } catch(RecordStoreException ex2) {
                }
                try {
                    RecordStore.deleteRecordStore("");
                } catch(RecordStoreException ex2) {
                }
                handleError(ex);
            }
        }
        return false;
    }
    
    /**
     * Sends the event to the current screen; with none shown, it is dropped.
     */
    protected final void forwardEvent(int event, boolean press) {
        BaseScreen screen;
        if((screen = view.currentScreen) != null) {
            screen.handleEvent(event, press);
        }
    }

    /**
     * Translates a dialog or event id into the code requestPayment passes to pay; ids 7 to 10
     * share code 7, and unknown ids give 0.
     */
    public final int mapKeyToAction(int event) {
        switch(event) {
            case 2:
                return 1;
            case 3:
                return 6;
            case 4:
            case 13:
            case 14:
                return 3;
            case 5:
            case 18:
            case 21:
                return 5;
            case 6:
                return 2;
            case 7:
            case 8:
            case 9:
            case 10:
                return 7;
            case 11:
                return 8;
            case 12:
                return 9;
            case 15:
                return 10;
            case 16:
                return 11;
            case 20:
                return 4;
            case 53:
                return 12;
            default:
                return 0;
        }
    }
}
