/*
 * Runs in name order against one game, inspecting the record store named "" directly after calls
 * to loadState, saveState, openRecord and restoreRecord. Test a deletes the store to start from
 * nothing, b feeds unreadable and empty records, and c opens the map to check that the lives value
 * is written and read back.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pl.calmetix.bubble.M;

/** The record store as M uses it: one store named "" of 7 records, written and read through AppState. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordStoreTest {
    static M game;

    @BeforeClass
    public static void start() throws Exception {
        game = Game.startAtTitle();
    }

    /**
     * Opens without creating, so a missing store throws here, and the finally block closes the
     * store even if getRecord fails.
     */
    static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void a_aMissingStoreIsCreatedAndWritten() throws Exception {
        // Deleting first means loadState meets no store and must create all seven records itself.
        RecordStore.deleteRecordStore("");
        game.loadState(3, 1);
        RecordStore store = RecordStore.openRecordStore("", false);
        assertEquals(7, store.getNumRecords());
        store.closeRecordStore();
        assertArrayEquals(new byte[] { 1 }, record(2));
        assertEquals(0, record(3)[0]);
    }

    @Test
    public void b_invalidEmptyAndUnreadableRecordsAreRefused() throws Exception {
        // After saveState record 3 holds the single byte 1, which openRecord still refuses, as it
        // does once the record is emptied.
        game.saveState(3, 1);
        assertArrayEquals(new byte[] { 1 }, record(3));
        assertFalse(game.openRecord(3, 1));
        RecordStore store = RecordStore.openRecordStore("", false);
        store.setRecord(3, new byte[0], 0, 0);
        store.closeRecordStore();
        assertFalse(game.openRecord(3, 1));
        // a valid settings record read while no map exists fails inside M: a RecordStoreException
        game.loadState(0, 0);
        assertArrayEquals(new byte[] { 0 }, record(1));
        try {
            // Must throw RecordStoreException; reaching fail means it returned normally.
            game.restoreRecord("", 1);
            fail();
        } catch (RecordStoreException expected) {
        }
    }

    @Test
    public void c_theMapIsWrittenAndReadBack() throws Exception {
        Game.key(game, Game.FIRE);
        Game.waitForDialog(game, 0);
        Game.key(game, Game.LEFT);
        // LEFT must land on index 2 before FIRE opens the map screen.
        Game.waitFor(() -> game.currentForm.getSelectedIndex() == 2);
        Game.key(game, Game.FIRE);
        Game.waitFor(() -> game.view.currentScreen instanceof BubbleMapScreen);
        BaseScreen map = game.view.currentScreen;
        // After the load, lives read 3; writing 1 and then opening record 2 must bring back 3,
        // proving the saved value is what gets restored.
        game.loadState(2, 1);
        assertEquals(3, ((Byte) Game.get(map, "lives")).intValue());
        Game.set(map, "lives", new Byte((byte) 1));
        assertTrue(game.openRecord(2, 1));
        assertEquals(3, ((Byte) Game.get(map, "lives")).intValue());
    }
}
