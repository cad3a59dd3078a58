import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The midlet of game
 */
public class GameMIDlet extends MIDlet {

    public static short repaintPeriod = 100;
    public static GameMIDlet instance;
    public ChineseChessCanvas screen = new ChineseChessCanvas();
    public static Timer timer, spareTimer;


    public GameMIDlet() {
        GameMIDlet.instance = this;
        startTimer();
    }

    private void startTimer() {
        // Static timer: one midlet at a time schedules repaints of its own screen, and
        // destroyApp cancels them so that a later midlet schedules its own.
        if (GameMIDlet.timer == null) {
            GameMIDlet.timer = new Timer();
            // Repaints every repaintPeriod ms from now; the period is read only here.
            GameMIDlet.timer.schedule(new TimerTask() {
                public void run() {
                    screen.repaint();
                }
            }, 0L, GameMIDlet.repaintPeriod);
        }
    }


    public void startApp() {
        Display.getDisplay(this).setCurrent(this.screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (GameMIDlet.timer != null) {
            GameMIDlet.timer.cancel();
            GameMIDlet.timer = null;
        }
    }

    /**
     * Instance is cleared afterwards, so a second call throws NullPointerException.
     */
    public static void exit() {
        GameMIDlet.instance.destroyApp(true);
        GameMIDlet.instance.notifyDestroyed();
        GameMIDlet.instance = null;
    }
}
