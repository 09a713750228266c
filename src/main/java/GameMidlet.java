import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts: it builds the game canvas and shows it.
 */
public class GameMidlet extends MIDlet
{
    /**
     * Null until the first startApp; pauseApp calls hideNotify on it without a check, so it relies
     * on startApp having run before any pause.
     */
    private GameScreen canvas;

    protected void startApp()
    {
        // startApp runs again after pauseApp; the canvas and its thread are built only once.
        if (canvas == null)
        {
            canvas = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
        // The host pauses the MIDlet when something takes the phone over; the canvas holds the
        // game as it does when it is hidden.
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
