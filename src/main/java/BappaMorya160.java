/*
 * Runs the game as a MIDlet: the canvas is built and its loop started once, shown on each start,
 * and sent a hide notification on pause or exit; vibration is passed through to the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BappaMorya160 extends MIDlet {
    private ScarabGame canvas;
    private Display display;

    public void startApp() {
        // Creating the canvas only once keeps game state on resume and avoids starting a second
        // loop.
        if (canvas == null) {
            canvas = new ScarabGame(this);
            canvas.startGameLoop();
        }
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    public void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    /**
     * Needs startApp to have run first, because display is only assigned there.
     */
    public void vibra(int iTime) {
        display.vibrate(iTime);
    }
}
