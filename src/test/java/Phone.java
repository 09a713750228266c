import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs GameMidlet in MicroEmulator's headless host, as the phone window runs it, and hands the
 * tests its canvas and what it draws.
 */
final class Phone
{
    /**
     * Starts the MIDlet with the given record store ("memory" or "file") and returns its canvas,
     * on the language screen.
     */
    static GameScreen start(String rms) throws InterruptedException
    {
        // A 240x320 device is the size that every tap coordinate in the tests assumes.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", rms, "--resizableDevice", "240", "320", "GameMidlet"});
        Displayable current;
        // Polled until the MIDlet has made its canvas current. There is no time limit on this
        // loop.
        while ((current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()) == null)
        {
            Thread.sleep(10);
        }
        return (GameScreen) current;
    }

    /** Starts the MIDlet, chooses the first language and waits for the menu. */
    static GameScreen menu(String rms) throws InterruptedException
    {
        GameScreen canvas = start(rms);
        // 5 chooses the highlighted language, the first one.
        canvas.keyPressed(GameScreen.KEY_NUM5);
        // 6000 ms leaves room for the logo and the splash screen, each of which lasts over 1.5 s.
        await(() -> canvas.screen == 9, 6000);
        // The menu is shown before a user can press anything on it.
        strings(canvas);
        return canvas;
    }

    /** From the menu with play highlighted: opens it, chooses the speed key and starts the game. */
    static void play(GameScreen canvas, int speedKey)
    {
        // The first 5 opens the intro, screen 0, and the second starts the game at the chosen
        // speed.
        canvas.keyPressed(GameScreen.KEY_NUM5);
        canvas.keyPressed(speedKey);
        canvas.keyPressed(GameScreen.KEY_NUM5);
    }

    /** Ends a MIDlet that a test left running, the way the menu's leave item does. */
    static void close(GameScreen canvas) throws InterruptedException
    {
        if (MIDletBridge.getCurrentMIDlet() instanceof GameMidlet)
        {
            // Screen 4 is the leave screen. Once the host paints it, the MIDlet ends.
            canvas.screen = 4;
            canvas.repaint();
            await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet), 3000);
        }
    }

    static void await(BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            // The condition is checked before the time limit, so a condition that is already true
            // passes even after the time is up.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    /** The strings that one paint of the canvas draws, in order. */
    static List<String> strings(GameScreen canvas)
    {
        Strings g = new Strings();
        // On the game screen this paint also runs drawGame, which takes the waiting ticks and
        // moves the item.
        canvas.paint(g);
        return g.drawn;
    }

    /** A Graphics that keeps the strings drawn on it and draws nothing. */
    static final class Strings extends Graphics
    {
        final List<String> drawn = new ArrayList<String>();

        public void drawString(String s, int x, int y, int anchor)
        {
            drawn.add(s);
        }

        public void drawImage(Image image, int x, int y, int anchor)
        {
        }

        public void drawRegion(Image image, int xs, int ys, int w, int h, int t, int x, int y, int anchor)
        {
        }

        public void fillRect(int x, int y, int w, int h)
        {
        }

        public void drawRect(int x, int y, int w, int h)
        {
        }

        public void setClip(int x, int y, int w, int h)
        {
        }

        public void setColor(int rgb)
        {
        }

        public void setColor(int r, int g, int b)
        {
        }

        public void setFont(Font font)
        {
        }
    }
}
