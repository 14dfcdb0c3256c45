/*
 * Checks the rules beneath the jobs on a running MIDlet: menus skipping starred entries and
 * wrapping, the board cursor wrapping, the high-score table's ranking, settings and saved progress
 * outliving a restart, and multi-tap name entry. The high-score checks bypass play: setScores
 * writes the five score records straight into the record store, saveHighScore fills in the name
 * and score and calls the game's own saveHighScore, and table reads the records back as text.
 * Restarts go through Phone.restarted, which keeps the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules that the jobs rest on, through the running MIDlet. */
public class RulesTest {

    @Test
    public void menuMovesSkipDisabledEntriesAndWrap() throws Exception {
        Phone phone = Phone.atMainMenu();
        // From START, DOWN skips item 2, the starred HIGHSCORES, and wraps from EXIT at 5 back to
        // 0.
        int[] downs = {1, 3, 4, 5, 0};
        for (int expected : downs) {
            phone.press(Phone.DOWN);
            assertEquals("past *HIGHSCORES", expected, phone.game.selectedItem);
        }
        phone.press(Phone.UP);
        assertEquals("wrapped to EXIT", 5, phone.game.selectedItem);
        phone.press(Phone.DOWN);
        // DOWN first moves to OPTIONS, so choose walks on through 3, 4 and 5 and wraps to START.
        phone.choose("START");
        phone.press(Phone.DOWN);
        // In the start menu, item 1 is the starred CONTINUE, so the cursor steps over it in both
        // directions.
        assertEquals("past *CONTINUE to BACK", 2, phone.game.selectedItem);
        phone.press(Phone.UP);
        assertEquals(0, phone.game.selectedItem);
    }

    @Test
    public void theCursorWrapsAtTheBoardsEdges() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.newGame();
        // A new game puts the cursor at (0,0), so one step off each edge lands on the far side.
        phone.press(Phone.LEFT);
        assertEquals(3, ScarabGame.getCursorX(phone.game));
        phone.press(Phone.UP);
        assertEquals(3, ScarabGame.getCursorY(phone.game));
        phone.press(Phone.RIGHT);
        assertEquals(0, ScarabGame.getCursorX(phone.game));
        phone.press(Phone.DOWN);
        assertEquals(0, ScarabGame.getCursorY(phone.game));
    }

    /**
     * The store is opened without being created, so it must already exist from the MIDlet's run.
     * The scores must be given in the table's order.
     */
    static void setScores(int... scores) throws Exception {
        RecordStore records = RecordStore.openRecordStore("SscoresDB", false);
        for (int i = 0; i < 5; i++) {
            // Each record is 14 bytes: " NAME" plus a digit makes 6 name bytes, followed by 8 zero
            // bytes. The score's low three bytes go into bytes 6 to 8, low first: 70000 is
            // 0x011170, giving 0x70, 0x11, 0x01.
            byte[] record = (" NAME" + i + "\0\0\0\0\0\0\0\0").getBytes("ISO-8859-1");
            record[6] = (byte) scores[i];
            record[7] = (byte) (scores[i] >>> 8);
            record[8] = (byte) (scores[i] >>> 16);
            records.setRecord(i + 1, record, 0, 14);
        }
        records.closeRecordStore();
    }

    /**
     * The entries come out as "name score" in record order 1 to 5, with the padding trimmed off
     * each name.
     */
    static String table() throws Exception {
        StringBuilder table = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            byte[] record = Phone.record("SscoresDB", i);
            table.append(new String(record, 0, 6, "ISO-8859-1").trim()).append(' ').append(Phone.number(record, 6, 3))
                    .append(i < 5 ? ", " : "");
        }
        return table.toString();
    }

    /**
     * The name is padded with spaces to the six name characters.
     */
    static void saveHighScore(Phone phone, String name, int score) {
        for (int i = 0; i < 6; i++) {
            ScarabGame.getNameChars(phone.game)[i] = i < name.length() ? name.charAt(i) : ' ';
        }
        ScarabGame.setScore(phone.game, score);
        phone.game.saveHighScore();
    }

    @Test
    public void theHighScoreTableRanksANewScoreAndKeepsNoZero() throws Exception {
        Phone phone = Phone.atMainMenu();
        setScores(70000, 400, 300, 200, 100);
        // 350 ranks between 400 and 300, and the lowest score, 100, falls off the table.
        saveHighScore(phone, "MID", 350);
        assertEquals("NAME0 70000, NAME1 400, MID 350, NAME2 300, NAME3 200", table());
        saveHighScore(phone, "TOP", 80000);
        assertEquals("TOP 80000, NAME0 70000, NAME1 400, MID 350, NAME2 300", table());
        // A score equal to the lowest kept one, 300, does not enter the table.
        saveHighScore(phone, "LOW", 300);
        assertEquals("TOP 80000, NAME0 70000, NAME1 400, MID 350, NAME2 300", table());
        // On a table of zeros a score of 0 enters nothing, while 1 goes to the top and pushes
        // NAME4 off the end.
        setScores(0, 0, 0, 0, 0);
        saveHighScore(phone, "ZERO", 0);
        assertEquals("NAME0 0, NAME1 0, NAME2 0, NAME3 0, NAME4 0", table());
        saveHighScore(phone, "LAST", 1);
        assertEquals("LAST 1, NAME0 0, NAME1 0, NAME2 0, NAME3 0", table());
    }

    @Test
    public void settingsAndSavedProgressReadBackAfterARestart() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.choose("OPTIONS");
        phone.choose("SOUNDS");
        phone.choose("LOW");
        phone.choose("VIBRATIONS");
        phone.choose("OFF");
        phone.choose("DIFFICULTY");
        phone.choose("EASY");
        phone.choose("BACK");
        phone.newGame();
        // Level 300 and score 70000 need more than one byte each in the saved record. The soft-key
        // pause then saves them.
        ScarabGame.setLevel(phone.game, 300);
        ScarabGame.setLines(phone.game, 2);
        ScarabGame.setScore(phone.game, 70000);
        phone.press(Phone.RIGHT_SOFT);

        // Started again on the kept record store, the settings read back: volume / 33 turns LOW
        // into 1 and HIGH into 3, and EASY reads as difficulty 1.
        phone = Phone.restarted();
        assertEquals("LOW", 1, ScarabGame.getVolume(phone.game) / 33);
        assertFalse(ScarabGame.isVibrationEnabled(phone.game));
        assertEquals(1, ScarabGame.getDifficulty(phone.game));
        assertEquals(" CONTINUE", ScarabGame.getContinueMenu(phone.game)[1]);
        phone.choose("START");
        phone.choose("CONTINUE");
        phone.waitState(9);
        assertEquals(300, ScarabGame.getLevel(phone.game));
        assertEquals(2, ScarabGame.getLines(phone.game));
        assertEquals(70000, ScarabGame.getScore(phone.game));
        int timeLeft = ScarabGame.getTimeLimit(phone.game);
        assertTrue("the time left of level 1 on EASY: 30 s and a quarter more " + timeLeft, timeLeft > 0 && timeLeft <= 37);

        phone.fireOnMessage(9);
        phone.waitState(16);
        phone.press(Phone.RIGHT_SOFT);
        phone.choose("MAIN MENU");
        phone.choose("YES");
        phone.choose("OPTIONS");
        phone.choose("SOUNDS");
        phone.choose("HIGH");
        phone.choose("VIBRATIONS");
        phone.choose("ON");
        phone.choose("DIFFICULTY");
        phone.choose("YES");
        // HARD is confirmed with a game saved, so after the next restart CONTINUE is starred
        // again.
        phone.choose("HARD");

        phone = Phone.restarted();
        assertEquals("HIGH", 3, ScarabGame.getVolume(phone.game) / 33);
        assertTrue(ScarabGame.isVibrationEnabled(phone.game));
        assertEquals(-1, ScarabGame.getDifficulty(phone.game));
        assertEquals("*CONTINUE", ScarabGame.getContinueMenu(phone.game)[1]);
    }

    /** Taps the key as often as there are letters, each time reading the letter before the name's cursor. */
    static String taps(Phone phone, int key, int times) throws InterruptedException {
        // After each tap the name's index stands one past the letter being cycled, so that letter
        // is read at index - 1. RIGHT then moves on to the next place.
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < times; i++) {
            phone.press(key);
            letters.append(ScarabGame.getNameChars(phone.game)[ScarabGame.getNameIndex(phone.game) - 1]);
        }
        phone.press(Phone.RIGHT);
        return letters.toString();
    }

    @Test
    public void nameEntryTypesLettersByMultiTap() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.gameOver(10);
        // Each key cycles its letters, then its digit, then starts over: for key 8 that is T, U,
        // V, 8 and T again.
        assertEquals("TUV8T", taps(phone, Phone.KEY_8, 5));
        assertEquals("PQRS7P", taps(phone, Phone.KEY_7, 6));
        assertEquals("WXYZ9W", taps(phone, Phone.KEY_9, 6));
        assertEquals("ABC2A", taps(phone, Phone.KEY_2, 5));
        assertEquals("TPWA  ", new String(ScarabGame.getNameChars(phone.game)));
        // The left soft key removes the last letter and moves the index back from 4 to 3.
        phone.press(Phone.LEFT_SOFT);
        assertEquals("TPW   ", new String(ScarabGame.getNameChars(phone.game)));
        assertEquals(3, ScarabGame.getNameIndex(phone.game));
    }
}
