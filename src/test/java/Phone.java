import static org.junit.Assert.fail;

import java.io.File;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The MIDlet started headless in MicroEmulator, as the phone starts it, and a player's keys. */
final class Phone {
    /**
     * These are the codes the canvas receives. A digit key's code is its character's code, '2'
     * being 50.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_2 = 50, KEY_4 = 52, KEY_6 = 54, KEY_7 = 55, KEY_8 = 56, KEY_9 = 57;
    /**
     * This bound applies to every wait and poll in this class.
     */
    private static final long TIMEOUT_MS = 20000;

    static {
        // the emulator keeps the record store in files under the user's home, as its phone window does: here, in target/
        File home = new File("target/phone-home");
        // The home is cleared at class load, before any MIDlet runs, so a test run starts without
        // the stores of runs before.
        deleteAll(home);
        System.setProperty("user.home", home.getAbsolutePath());
    }

    /**
     * Deletion goes depth first, files before their folder. listFiles gives null for a plain file
     * or a missing folder, and that ends the recursion.
     */
    private static void deleteAll(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteAll(files[i]);
        }
        file.delete();
    }

    final BappaMorya160 midlet;
    final ScarabGame game;
    /** The timer thread that runs this MIDlet's GameTask. */
    private Thread loop;

    /**
     * Ends the MIDlet of the test before, starts the MIDlet and waits for its canvas; the intro is still running. The
     * record store is kept across the MIDlet's runs, as on a phone, unless it is to start empty.
     */
    Phone(boolean emptyRecordStore) throws Exception {
        // Only one MIDlet runs at a time. The first Phone of a run finds none and starts on the
        // home emptied at class load.
        if (MIDletBridge.getCurrentMIDlet() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
            if (emptyRecordStore) {
                MIDletBridge.getRecordStoreManager().deleteStores();
            }
        }
        // The MIDlet's classes must be the test's own for the cast below and for ScarabGame's
        // static accessors. Records are kept in files.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "BappaMorya160"});
        midlet = (BappaMorya160) MIDletBridge.getCurrentMIDlet();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!(Display.getDisplay(midlet).getCurrent() instanceof ScarabGame)) {
            if (System.currentTimeMillis() > end) {
                fail("the MIDlet showed no ScarabGame");
            }
            Thread.sleep(5);
        }
        game = (ScarabGame) Display.getDisplay(midlet).getCurrent();
    }

    /** A new game on an empty record store, at the main menu. */
    static Phone atMainMenu() throws Exception {
        return new Phone(true).toMainMenu();
    }

    /** The MIDlet started again on the record store of the runs before, at the main menu. */
    static Phone restarted() throws Exception {
        return new Phone(false).toMainMenu();
    }

    /** Waits for the main menu and finds the loop: the thread that waits there for the canvas's key state. */
    private Phone toMainMenu() {
        waitState(1);
        // While this thread holds the game's monitor, the loop blocks trying to enter it, and its
        // lock info names the game.
        synchronized (game) {
            waitFor("the game loop", () -> {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    LockInfo lock = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId()).getLockInfo();
                    if (lock != null && lock.getIdentityHashCode() == System.identityHashCode(game)) {
                        // Once found, the loop thread is kept for the life of the Phone.
                        loop = thread;
                    }
                }
                return loop != null;
            });
        }
        return this;
    }

    /** Whether the thread is now in a method of that name, or of a class of that name. */
    private static boolean onStack(Thread thread, String name) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().equals(name) || frame.getMethodName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls every 5 ms; after 20 seconds it fails with the game's status.
     */
    void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " " + status());
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    String status() {
        return "(state " + ScarabGame.getState(game) + ", menu " + String.join(",", menuItems()) + ", on "
                + game.selectedItem + ", message at " + ScarabGame.getMessageSprite(game).getY() + ")";
    }

    void waitState(int state) {
        waitFor("state " + state, () -> ScarabGame.getState(game) == state);
    }

    /**
     * A tap, pressed and released at once, as the emulator's keys do it: the key state is recorded at once, and
     * keyPressed and keyReleased reach the canvas on the event thread. The tap is made while the loop rests at the
     * end of a tick, so that the canvas has both events before the next tick; returns when that tick has ended.
     */
    void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        atTickEnd(() -> {
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
        });
        // The held tick ends. A key that stops the game, as EXIT does, ends the wait too.
        waitFor("the tick to end", () -> !onStack(loop, "GameTask") || !ScarabGame.isRunning(game));
        // The next tick, the one that reads the tap, is then waited for to its end.
        atTickEnd(() -> { });
    }

    /**
     * Runs the action while the loop rests at the end of a tick: the event thread is held meanwhile, and the tick's
     * flushGraphics waits for it to paint.
     */
    void atTickEnd(Runnable action) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch gate = new CountDownLatch(1);
        // The event thread is held in this runnable until the gate opens, so the loop's
        // flushGraphics cannot finish.
        Display.getDisplay(midlet).callSerially(() -> {
            held.countDown();
            await(gate);
        });
        try {
            await(held);
            // In flushGraphics the loop can go no further, so the action runs with no tick's work
            // under way.
            waitFor("the loop to end a tick", () -> onStack(loop, "flushGraphics") || !ScarabGame.isRunning(game));
            action.run();
        } finally {
            // The gate opens even when the action fails; otherwise the event thread stays held
            // until its own timeout.
            gate.countDown();
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            // Both threads' waits are bounded, the event thread's wait on the gate too.
            if (!latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                fail("the event thread did not come");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** In the menu on screen: lines down to the entry and chooses it. */
    void choose(String entry) throws InterruptedException {
        String[] items = menuItems();
        // One DOWN per entry is enough to go round the wrapping menu. Only spaces are trimmed, so
        // a starred entry never matches and is never chosen.
        for (int i = 0; i < items.length && !items[game.selectedItem].trim().equals(entry); i++) {
            press(DOWN);
        }
        if (!items[game.selectedItem].trim().equals(entry)) {
            fail(entry + " not reached in the menu " + status());
        }
        press(FIRE);
    }

    /** The menu on screen: ScarabGame's menuItems, which the game loop draws but no member hands out. */
    String[] menuItems() {
        try {
            java.lang.reflect.Field items = ScarabGame.class.getDeclaredField("menuItems");
            items.setAccessible(true);
            return (String[]) items.get(game);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** FIRE on a level intro (state 9) or a level's result (state 8) once its message has come to rest. */
    void fireOnMessage(int state) throws InterruptedException {
        // The resting y of the message lies 25 above the screen's bottom: 295 on a screen 320
        // high.
        int rest = ScarabGame.getScreenHeight(game) - 25;
        waitFor("the message of state " + state, () -> ScarabGame.getState(game) == state
                && ScarabGame.getMessageSprite(game).getY() == rest);
        press(FIRE);
        waitFor("state " + state + " to end", () -> ScarabGame.getState(game) != state);
    }

    /** From the main menu with no saved game: START, NEW GAME, FIRE on the level intro: a board in play. */
    void newGame() throws InterruptedException {
        choose("START");
        choose("NEW GAME");
        fireOnMessage(9);
        waitState(16);
    }

    /** Sets the board, row by row from the top. */
    void setBoard(int... cells) {
        for (int i = 0; i < 16; i++) {
            // Cell i sits at x = i % 4, y = i / 4, so cell 6 is at (2, 1). Needs 16 values.
            ScarabGame.getBoard(game).setCell(i % 4, i / 4, cells[i]);
        }
    }

    int[] board() {
        int[] cells = new int[16];
        for (int i = 0; i < 16; i++) {
            cells[i] = ScarabGame.getBoard(game).getCell(i % 4, i / 4);
        }
        return cells;
    }

    /** Moves the cursor from the top left corner, where a new MIDlet has it. */
    void cursorTo(int x, int y) throws InterruptedException {
        // Counting starts at (0, 0); from anywhere else the cursor ends off by where it started.
        for (int i = 0; i < x; i++) {
            press(RIGHT);
        }
        for (int i = 0; i < y; i++) {
            press(DOWN);
        }
    }

    /** A new game played until its time is out with that score: game over, then name entry or the high-score table. */
    void gameOver(int score) throws InterruptedException {
        newGame();
        ScarabGame.setScore(game, score);
        // The end time is two whole seconds past, so the next tick finds the time out and shows
        // game over, state 10.
        ScarabGame.setEndTime(game, (int) (System.currentTimeMillis() / 1000) - 2);
        waitState(10);
        press(FIRE);
        // Then comes name entry, state 5, or the table, state 2.
        waitFor("the end of game over", () -> ScarabGame.getState(game) != 10);
    }

    static byte[] record(String store, int id) throws Exception {
        // The store must exist, since false creates none.
        RecordStore records = RecordStore.openRecordStore(store, false);
        try {
            return records.getRecord(id);
        } finally {
            records.closeRecordStore();
        }
    }

    /** Little-endian unsigned number of the bytes from..from+length-1. */
    static int number(byte[] bytes, int from, int length) {
        int n = 0;
        for (int i = length - 1; i >= 0; i--) {
            // Bytes 0xD2, 0x04, 0x00 read 1234, that is 0xD2 + 0x04 * 256. The mask keeps bytes
            // above 127 positive.
            n = (n << 8) | (bytes[from + i] & 0xFF);
        }
        return n;
    }
}
