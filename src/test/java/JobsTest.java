/*
 * Drives the headless MIDlet through Phone and checks each job a player can do: leaving the intro,
 * starting a game, pushing pieces, scoring lines, ending a level, running out of time, pausing,
 * options, help, credits and exit. Each test begins with a fresh MIDlet, on an empty record store
 * where it uses Phone.atMainMenu. Keys are tapped between ticks of the game loop, so each press is
 * seen by the next tick before the test reads ScarabGame's state through its static accessors.
 * Saved data is checked in the record store, byte by byte, with Phone.record and Phone.number.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each job from the MIDlet's start, through the running game, keys pressed as a player does. */
public class JobsTest {

    /** A board with the gap in the top left corner and no full line, nor one a slide could make. */
    static final int[] BOARD = {
        0, 1, 2, 3,
        2, 3, 4, 1,
        3, 4, 1, 2,
        4, 1, 2, 3};

    /** After FIRE leaves a screen for the main menu: on START, and the FIRE is not taken again there. */
    static void assertBackAtMainMenu(Phone phone) throws InterruptedException {
        phone.waitState(1);
        assertEquals(0, phone.game.menuScreen);
        assertEquals(0, phone.game.selectedItem);
        // Main-menu item 1 is OPTIONS, which is not a starred entry, so one DOWN moves from 0 to 1
        // only while the main menu is still on screen.
        phone.press(Phone.DOWN);
        assertEquals("still the main menu", 0, phone.game.menuScreen);
        assertEquals(1, phone.game.selectedItem);
    }

    /**
     * Full means four equal cells. For each i, row i's cells 1 to 3 are compared with its first
     * cell, and column i's lower cells with its top cell; the first match returns true. For BOARD,
     * row 0 (0,1,2,3) and column 0 (0,2,3,4) both fail at once.
     */
    static boolean hasFullLine(int[] cells) {
        for (int i = 0; i < 4; i++) {
            boolean row = true;
            boolean column = true;
            for (int j = 1; j < 4; j++) {
                row &= cells[i * 4 + j] == cells[i * 4];
                column &= cells[j * 4 + i] == cells[i];
            }
            if (row || column) {
                return true;
            }
        }
        return false;
    }

    /** With the cursor in the top left corner: the level's last line, column 0 filled by a push from (1, 0). */
    static void pushTheLevelsLastLine(Phone phone) throws InterruptedException {
        // The line count is set to the level's number, so the column of 1s below becomes the line
        // that ends the level, as the level-end test sees through state 8.
        ScarabGame.setLines(phone.game, ScarabGame.getLevel(phone.game));
        phone.setBoard(
            0, 1, 3, 4,
            1, 3, 4, 2,
            1, 4, 2, 3,
            1, 2, 3, 4);
        // Column 0 holds 0,1,1,1 and (1,0) holds a 1, so FIRE slides that 1 left into the gap.
        // Column 0 becomes four 1s and the gap moves to (1,0).
        phone.cursorTo(1, 0);
        phone.press(Phone.FIRE);
    }

    @Test
    public void introLeadsToTheMainMenu() throws Exception {
        Phone phone = new Phone(true);
        // State 0 is the intro, and waitState(1) then waits for it to give way to the menu.
        assertEquals("the intro", 0, ScarabGame.getState(phone.game));
        phone.waitState(1);
        assertEquals(0, phone.game.menuScreen);
        // On an empty record store HIGHSCORES carries '*', the mark of an entry the menu cursor
        // skips. Once a score is kept it turns to " HIGHSCORES", as the time-out test shows.
        assertArrayEquals(new String[] {" START", " OPTIONS", "*HIGHSCORES", " HELP", " CREDITS", " EXIT"},
                phone.menuItems());
    }

    @Test
    public void newGameBringsABoardInPlay() throws Exception {
        Phone phone = Phone.atMainMenu();
        // seed 16 deals a board whose mended lines still leave a full one, so newBoard deals again from within itself
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The deal runs while the loop rests at a tick's end, so no tick reads the board in the
        // middle of newBoard. System.out is swapped only for that call, to catch what newBoard
        // prints.
        phone.atTickEnd(() -> {
            System.setOut(new PrintStream(printed));
            ScarabGame.getRandom(phone.game).setSeed(16);
            phone.game.newBoard();
            System.setOut(out);
        });
        assertFalse(printed.toString(), printed.toString().contains("big trouble"));
        // The board dealt at the menu holds only 0 or values 25 to 28, unlike the board in play,
        // which is checked below for 0 to 4 or 44.
        for (int cell : phone.board()) {
            assertTrue("raised once for the board's entry " + cell, cell == 0 || cell >= 25 && cell <= 28);
        }

        phone.choose("START");
        // With no saved game CONTINUE is starred, so choose steps past it on the way to NEW GAME.
        assertEquals("*CONTINUE", ScarabGame.getContinueMenu(phone.game)[1]);
        phone.choose("NEW GAME");
        // State 9 is the level intro. A new game starts at level 1, with 30 seconds on the default
        // difficulty.
        phone.waitState(9);
        assertEquals(1, ScarabGame.getLevel(phone.game));
        assertEquals(30, ScarabGame.getTimeLimit(phone.game));
        phone.fireOnMessage(9);
        phone.waitState(16);
        // Every cell must be a piece, a stone (44) or the gap, and exactly one cell may be the
        // gap.
        int gaps = 0;
        for (int cell : phone.board()) {
            assertTrue("piece or stone " + cell, cell >= 0 && cell <= 4 || cell == 44);
            gaps += cell == 0 ? 1 : 0;
        }
        assertEquals(1, gaps);
        assertFalse(hasFullLine(phone.board()));
        assertEquals(0, ScarabGame.getScore(phone.game));
        // The end time is kept in whole seconds since the epoch, so the time left is computed the
        // same way. It is at most the level's 30 seconds and still above zero just after FIRE.
        int left = ScarabGame.getEndTime(phone.game) - (int) (System.currentTimeMillis() / 1000);
        assertTrue("time left " + left, left > 0 && left <= 30);
    }

    @Test
    public void firePushesPiecesIntoTheGapUnlessAStoneStandsBetween() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.newGame();
        phone.setBoard(BOARD);
        // BOARD has its gap at (0,0), so from (2,0) FIRE slides the 1 and the 2 left, and the gap
        // ends at (2,0).
        phone.cursorTo(2, 0);
        phone.press(Phone.FIRE);
        phone.waitState(16);
        assertArrayEquals("row 0 pushed left", new int[] {
            1, 2, 0, 3,
            2, 3, 4, 1,
            3, 4, 1, 2,
            4, 1, 2, 3}, phone.board());

        // The cursor goes to (2,2). Column 2 reads 0,4,1,2 from the top, so the 4 and the 1 move
        // up and the gap ends at (2,2).
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitState(16);
        assertArrayEquals("column 2 pushed up", new int[] {
            1, 2, 4, 3,
            2, 3, 1, 1,
            3, 4, 0, 2,
            4, 1, 2, 3}, phone.board());

        // At (3,3) neither row 3 nor column 3 holds the gap, so FIRE changes nothing and the state
        // stays 16 without waiting.
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals("no gap in row 3 or column 3", 16, ScarabGame.getState(phone.game));

        // With a stone at (1,2), the cursor is brought back to (0,2). The gap at (2,2) lies in the
        // same row, beyond the stone, so nothing moves.
        ScarabGame.getBoard(phone.game).setCell(1, 2, 44);
        phone.press(Phone.LEFT);
        phone.press(Phone.LEFT);
        phone.press(Phone.LEFT);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals("a stone between", 16, ScarabGame.getState(phone.game));
        assertArrayEquals(new int[] {
            1, 2, 4, 3,
            2, 3, 1, 1,
            3, 44, 0, 2,
            4, 1, 2, 3}, phone.board());
    }

    @Test
    public void aFullLineScoresAndIsRefilled() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.newGame();
        // The seed fixes the pieces that refill the scored line.
        ScarabGame.getRandom(phone.game).setSeed(7);
        phone.setBoard(
            3, 3, 3, 0,
            4, 2, 4, 3,
            1, 4, 2, 4,
            4, 1, 4, 1);
        // The 3 at (3,1) slides up into the gap at (3,0), filling row 0 with four 3s. The gap is
        // left at (3,1), cell index 7.
        phone.cursorTo(3, 1);
        phone.press(Phone.FIRE);
        // The score is checked as soon as the line is counted. Points are per cell and indexed by
        // piece minus one, so four 3s give getPiecePoints()[2] * 4.
        phone.waitFor("the line scored", () -> ScarabGame.getLines(phone.game) == 1);
        assertEquals(ScarabGame.getPiecePoints(phone.game)[2] * 4, ScarabGame.getScore(phone.game));
        phone.waitState(16);
        assertEquals(1, ScarabGame.getLines(phone.game));
        int[] cells = phone.board();
        for (int x = 0; x < 4; x++) {
            assertTrue("refilled " + cells[x], cells[x] >= 1 && cells[x] <= 3);
        }
        assertEquals("the gap stays where the piece came from", 0, cells[7]);
        assertFalse(hasFullLine(cells));
    }

    @Test
    public void theLastLineCompletesTheLevelWithATimeBonus() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.newGame();
        ScarabGame.setScore(phone.game, 10000);
        pushTheLevelsLastLine(phone);
        phone.waitState(8);
        // The completed line is four 1s, which give getPiecePoints()[0] * 4 on top of the preset
        // 10000.
        int score = 10000 + ScarabGame.getPiecePoints(phone.game)[0] * 4;
        assertEquals(score, ScarabGame.getScore(phone.game));
        // The first two bytes of record 1 in scarabsDB read 1 here. They read 0 when no game is
        // saved, as the time-out test checks.
        assertEquals("saved at the level's end", 1, Phone.number(Phone.record("scarabsDB", 1), 0, 2));
        phone.fireOnMessage(8);
        // The check waits for level 2 with its intro message not yet at the height where
        // fireOnMessage presses FIRE, and reads the lines and the bonus then.
        int rest = ScarabGame.getScreenHeight(phone.game) - 25;
        phone.waitFor("the next level's intro", () -> ScarabGame.getLevel(phone.game) == 2
                && ScarabGame.getMessageSprite(phone.game).getY() < rest);
        assertEquals(0, ScarabGame.getLines(phone.game));
        int bonus = ScarabGame.getScore(phone.game) - score;
        // At three points a second, 30 seconds left would give 90, so 100 bounds the bonus.
        assertTrue("three points a second left, of 30 at most: " + bonus, bonus > 0 && bonus <= 100);
        phone.fireOnMessage(9);
        phone.waitState(16);
    }

    @Test
    public void timeOutEndsTheGameAndKeepsTheScoreUnderTheName() throws Exception {
        Phone phone = Phone.atMainMenu();
        // The end time is set two seconds in the past, so the game reaches game over (state 10),
        // and FIRE there leads to name entry.
        phone.gameOver(1234);
        assertEquals("name entry", 5, ScarabGame.getState(phone.game));
        assertEquals("no saved game", 0, Phone.number(Phone.record("scarabsDB", 1), 0, 2));
        phone.press(Phone.FIRE);
        assertTrue("no name, no end", ScarabGame.isEnteringName(phone.game));
        // Two taps on key 2 cycle A then B at the same place, so the name is "B".
        phone.press(Phone.KEY_2);
        phone.press(Phone.KEY_2);
        phone.press(Phone.FIRE);
        phone.waitState(2);
        // A score record starts with the name in 6 bytes padded with spaces, followed by the score
        // as a 3-byte little-endian number.
        byte[] first = Phone.record("SscoresDB", 1);
        assertEquals("B     ", new String(first, 0, 6));
        assertEquals(1234, Phone.number(first, 6, 3));
        // Once a score is kept, HIGHSCORES loses its '*'. The game ended by time holds nothing to
        // continue, so CONTINUE keeps its '*'.
        assertEquals(" HIGHSCORES", ScarabGame.getMainMenu(phone.game)[2]);
        assertEquals("*CONTINUE", ScarabGame.getContinueMenu(phone.game)[1]);
    }

    @Test
    public void highScoresFromTheMainMenu() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.gameOver(50);
        phone.press(Phone.KEY_2);
        phone.press(Phone.FIRE);
        phone.waitState(2);
        phone.press(Phone.FIRE);
        assertBackAtMainMenu(phone);
        phone.choose("HIGHSCORES");
        phone.waitState(2);
        // FIRE is pressed only after the table's message has settled 30 pixels above the bottom,
        // not the 25 used for the level messages.
        int rest = ScarabGame.getScreenHeight(phone.game) - 30;
        phone.waitFor("the table's message", () -> ScarabGame.getMessageSprite(phone.game).getY() == rest);
        phone.press(Phone.FIRE);
        assertBackAtMainMenu(phone);
    }

    @Test
    public void pauseResumesOrSavesAGameThatContinues() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.newGame();
        phone.setBoard(BOARD);
        // The right soft key pauses the game: the pause menu is screen 1, shown in state 1.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, ScarabGame.getState(phone.game));
        assertEquals(1, phone.game.menuScreen);
        phone.choose("RESUME");
        phone.waitState(16);
        assertArrayEquals(BOARD, phone.board());

        // The level and score are changed just before the pause, so the save made on leaving for
        // the main menu holds 3 and 77.
        ScarabGame.setLevel(phone.game, 3);
        ScarabGame.setScore(phone.game, 77);
        phone.press(Phone.RIGHT_SOFT);
        phone.choose("MAIN MENU");
        assertEquals(7, phone.game.menuScreen);
        phone.choose("YES");
        assertEquals(0, phone.game.menuScreen);
        assertEquals(" CONTINUE", ScarabGame.getContinueMenu(phone.game)[1]);
        // The values held in memory are changed after the save, so getting 3 and 77 back shows
        // that CONTINUE reads the saved game.
        ScarabGame.setLevel(phone.game, 9);
        ScarabGame.setScore(phone.game, 0);
        phone.choose("START");
        phone.choose("CONTINUE");
        phone.fireOnMessage(9);
        phone.waitState(16);
        assertEquals(3, ScarabGame.getLevel(phone.game));
        assertEquals(77, ScarabGame.getScore(phone.game));

        // paused while the level's end plays the theme, which RESUME starts again
        pushTheLevelsLastLine(phone);
        // State 12 is the level's end as it plays the theme, players[0], which the pause stops.
        phone.waitState(12);
        phone.press(Phone.RIGHT_SOFT);
        Player theme = ScarabGame.getPlayers(phone.game)[0];
        assertNotEquals(Player.STARTED, theme.getState());
        phone.choose("RESUME");
        assertEquals(12, ScarabGame.getState(phone.game));
        assertEquals(Player.STARTED, theme.getState());
    }

    @Test
    public void theSystemsPauseSavesAndShowsThePauseMenu() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.newGame();
        ScarabGame.setScore(phone.game, 345);
        // The emulator's own pause, as when the phone takes the screen away, acts like the soft
        // key and saves too.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(1, ScarabGame.getState(phone.game));
        assertEquals(1, phone.game.menuScreen);
        assertTrue(ScarabGame.isResumeAvailable(phone.game));
        byte[] saved = Phone.record("scarabsDB", 1);
        // The record holds 1 in bytes 0 to 1 and the score in bytes 4 to 6, little-endian: 345
        // reads as 0x59, 0x01, 0x00.
        assertEquals(1, Phone.number(saved, 0, 2));
        assertEquals(345, Phone.number(saved, 4, 3));
    }

    @Test
    public void optionsAreKeptInTheSettingsRecord() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.choose("OPTIONS");
        phone.choose("SOUNDS");
        // The SOUNDS menu opens on MEDIUM, item 2. Two UPs reach item 0, which sets the volume to
        // 0.
        assertEquals("MEDIUM", 2, phone.game.selectedItem);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals(0, ScarabGame.getVolume(phone.game));
        assertEquals(3, phone.game.menuScreen);
        phone.choose("VIBRATIONS");
        phone.choose("OFF");
        assertFalse(ScarabGame.isVibrationEnabled(phone.game));
        assertEquals(0, Phone.record("scarabsDB", 1)[10]);

        phone.choose("BACK");
        phone.newGame();
        phone.press(Phone.RIGHT_SOFT);
        phone.choose("MAIN MENU");
        phone.choose("YES");
        phone.choose("OPTIONS");
        phone.choose("DIFFICULTY");
        // A saved game exists, so a change of difficulty asks first. Choosing HARD then drops the
        // saved game and stars CONTINUE.
        assertTrue("confirm: a saved game", ScarabGame.isDifficultyChangeRequested(phone.game));
        phone.choose("YES");
        assertEquals(6, phone.game.menuScreen);
        phone.choose("HARD");
        assertEquals(-1, ScarabGame.getDifficulty(phone.game));
        assertEquals("*CONTINUE", ScarabGame.getContinueMenu(phone.game)[1]);
        byte[] saved = Phone.record("scarabsDB", 1);
        assertEquals(16, saved[10]);
        assertEquals("the saved game dropped", 0, Phone.number(saved, 0, 2));
    }

    @Test
    public void helpTurnsItsSixPages() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.choose("HELP");
        phone.waitState(7);
        int width = ScarabGame.getScreenWidth(phone.game);
        for (int i = 0; i < 6; i++) {
            // Pages lie one screen width apart, and page n puts the title at width / 2 - (n - 1) *
            // width. Six presses from page 1 still stop at page 6, so the last page is a limit;
            // for a width of 240, page 6 is at -1080.
            phone.press(Phone.KEY_6);
        }
        phone.waitFor("page 6", () -> ScarabGame.getTitleSprite(phone.game).getX() == width / 2 - 5 * width);
        phone.press(Phone.LEFT);
        phone.waitFor("page 5", () -> ScarabGame.getTitleSprite(phone.game).getX() == width / 2 - 4 * width);
        phone.press(Phone.FIRE);
        assertBackAtMainMenu(phone);
    }

    @Test
    public void creditsTurnTheirThreePages() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.choose("CREDITS");
        phone.waitState(6);
        int width = ScarabGame.getScreenWidth(phone.game);
        for (int i = 0; i < 3; i++) {
            // Three RIGHT presses from page 1 end on page 3, the last one. KEY_4 then turns back
            // one page, as LEFT does in help.
            phone.press(Phone.RIGHT);
        }
        phone.waitFor("page 3", () -> ScarabGame.getTitleSprite(phone.game).getX() == width / 2 - 2 * width);
        phone.press(Phone.KEY_4);
        phone.waitFor("page 2", () -> ScarabGame.getTitleSprite(phone.game).getX() == width / 2 - width);
        phone.press(Phone.FIRE);
        assertBackAtMainMenu(phone);
    }

    @Test
    public void exitAsksAndEndsTheMidlet() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.choose("EXIT");
        // EXIT asks on confirm screen 7, the same screen the pause menu's MAIN MENU uses. NO
        // leaves the MIDlet running.
        assertEquals(7, phone.game.menuScreen);
        phone.choose("NO");
        assertEquals(0, phone.game.menuScreen);
        assertTrue(ScarabGame.isRunning(phone.game));
        phone.choose("EXIT");
        phone.choose("YES");
        assertFalse(ScarabGame.isRunning(phone.game));
        // After YES the loop stops, and the emulator no longer holds this MIDlet as its current
        // one.
        assertNotEquals(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
