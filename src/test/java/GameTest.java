/*
 * Drives GameMidlet end to end in MicroEmulator's headless host through Phone, with key codes and
 * taps on a 240 by 320 screen. It checks the screen number, canvas and model fields, the strings
 * one paint draws, pixel colours and the record store. The screen numbers seen are 11 for the
 * language choice, 8 and 10 on the way to the menu, 9 for the menu, 1 for help, 2 for sound, 0 for
 * the intro and 13 for the game. Waits go through Phone.await, polling until the canvas's thread
 * has moved things on, except where a value must stay unchanged. close() after each test ends any
 * MIDlet left running, so the next start gets a new one.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiSystem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * One test for each thing a user does in the game, through the MIDlet as MicroEmulator runs it.
 */
public class GameTest
{
    /**
     * Key codes as keyPressed takes them: in the menu and text screens 2 and 8 move up and down,
     * on the sound screen 4 and 6 lower and raise the volume, and 5 chooses.
     */
    private static final int NUM2 = Canvas.KEY_NUM2;
    private static final int NUM4 = Canvas.KEY_NUM4;
    private static final int NUM5 = Canvas.KEY_NUM5;
    private static final int NUM6 = Canvas.KEY_NUM6;
    private static final int NUM8 = Canvas.KEY_NUM8;

    /**
     * Each test sets this, so that close() can end the MIDlet the test started.
     */
    private GameScreen canvas;

    @After
    public void close() throws InterruptedException
    {
        // Phone.close acts only while GameMidlet is still the current MIDlet, so tests that
        // already left the game pass straight through.
        Phone.close(canvas);
    }

    @Test
    public void startShowsTheLanguageScreen() throws Exception
    {
        canvas = Phone.start("memory");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
        // Two language files ship, so the choice comes first.
        assertEquals(11, canvas.screen);
    }

    @Test
    public void languageRowsAreNamedAfterTheFileTheyLoad() throws Exception
    {
        canvas = Phone.start("memory");
        List<String> shown = Phone.strings(canvas);
        assertTrue(shown.containsAll(Arrays.asList("English", "Français")));
        assertFalse(shown.contains("Deutsch"));
        // With two rows, every step flips the highlight, and wrapping works both down and up;
        // texts[15] is reloaded from the highlighted language at once, before anything is chosen:
        // French, English, French, English.
        canvas.keyPressed(NUM8);
        assertEquals("Choisis ta langue", PageCache.texts[15]);
        canvas.keyPressed(NUM8);
        assertEquals("Choose your language", PageCache.texts[15]);
        canvas.keyPressed(NUM2);
        assertEquals("Choisis ta langue", PageCache.texts[15]);
        canvas.keyPressed(NUM2);
        // A tap on the second row chooses French.
        canvas.pointerPressed(120, 100);
        assertEquals("Jouer", PageCache.texts[0]);
        // Choosing a language leads to screen 8, the same screen FIRE leads to in
        // logoAndSplashLeadToTheMenu.
        assertEquals(8, canvas.screen);
    }

    @Test
    public void logoAndSplashLeadToTheMenu() throws Exception
    {
        canvas = Phone.start("memory");
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        long start = System.currentTimeMillis();
        assertEquals(8, canvas.screen);
        // The two waits time how long screens 8 and 10 stay up; each must last over 1.5 s, and
        // each wait allows up to 3 s.
        Phone.await(() -> canvas.screen == 10, 3000);
        long logo = System.currentTimeMillis() - start;
        Phone.await(() -> canvas.screen == 9, 3000);
        // The splash time starts where the logo time ended, so the two spans don't overlap.
        long splash = System.currentTimeMillis() - start - logo;
        assertTrue(logo > 1500 && splash > 1500);
    }

    @Test
    public void menuMovesWrapsAndOpens() throws Exception
    {
        canvas = Phone.menu("memory");
        List<String> shown = Phone.strings(canvas);
        assertEquals(Arrays.asList("Play", "Help", "Sound", "About", "Leave"), shown.subList(0, 5));
        assertTrue(shown.contains("Score : 0"));
        // From the first row, up wraps to the last, index 4; then two steps down wrap to 0 and go
        // on to 1.
        canvas.keyPressed(NUM2);
        assertEquals(4, canvas.selectedIndex);
        canvas.keyPressed(NUM8);
        canvas.keyPressed(NUM8);
        assertEquals(1, canvas.selectedIndex);
        // FIRE opens the highlighted row the same way 5 does, so index 1 opens screen 1, and 5
        // there returns to the menu.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(1, canvas.screen);
        canvas.keyPressed(NUM5);
        assertEquals(9, canvas.screen);
        // The third row, sound.
        canvas.pointerPressed(120, 215);
        assertEquals(2, canvas.screen);
    }

    @Test
    public void helpAndAboutScrollWithinTheirLines() throws Exception
    {
        canvas = Phone.menu("memory");
        canvas.keyPressed(NUM8);
        canvas.keyPressed(NUM5);
        assertEquals(1, canvas.screen);
        // The first page of help, with the title "Help" drawn as the last string.
        List<String> top = Phone.strings(canvas);
        assertEquals("Help", top.get(top.size() - 1));
        // Up at the top changes nothing, and one step down drops the first line, so each step
        // scrolls by one line.
        canvas.keyPressed(NUM2);
        assertEquals(top, Phone.strings(canvas));
        canvas.keyPressed(NUM8);
        assertEquals(top.get(1), Phone.strings(canvas).get(0));
        // A tap at the top scrolls back up.
        canvas.pointerPressed(120, 50);
        assertEquals(top, Phone.strings(canvas));
        // Forty taps low on the screen go past the end; scrolling must stop at the last line, so a
        // further step down changes nothing.
        for (int i = 0; i < 40; i++)
        {
            canvas.pointerPressed(120, 250);
        }
        List<String> end = Phone.strings(canvas);
        canvas.keyPressed(NUM8);
        assertEquals(end, Phone.strings(canvas));
        // The line drawn just before the title is the end of the help text in texts[18].
        assertTrue(PageCache.texts[18].endsWith(end.get(end.size() - 2)));
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(9, canvas.screen);

        // Setting selectedIndex directly highlights the about row, index 3, without key presses.
        canvas.selectedIndex = 3;
        canvas.keyPressed(NUM5);
        // '&' breaks the about text, so its second part stands on a line of its own.
        assertTrue(Phone.strings(canvas).contains(PageCache.texts[11].split("&")[1]));
        canvas.pointerPressed(230, 310);
        assertEquals(9, canvas.screen);
    }

    @Test
    public void wrappingKeepsEveryWordAndBreaksAtAmpersands() throws Exception
    {
        canvas = Phone.start("memory");
        Phone.Strings g = new Phone.Strings();
        String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        // Drawing onto a Strings graphics keeps only the lines, in order; the 52-letter word is
        // too long for one line.
        canvas.drawWrappedText(g, "one two&three " + word + " four", canvas.font, 120, 0, 30, 0, 17);
        assertEquals(Arrays.asList("one two", "three"), g.drawn.subList(0, 2));
        // A word too long for a line is cut with a hyphen and goes on where it was cut.
        assertTrue(g.drawn.get(2).endsWith("-"));
        // Joining the lines with spaces and removing each "- " rejoins the cut word, so no letters
        // are lost or repeated.
        assertEquals(word + " four", String.join(" ", g.drawn.subList(2, g.drawn.size())).replace("- ", ""));
    }

    @Test
    public void soundScreenSetsTheVolumeFromZeroToFive() throws Exception
    {
        canvas = Phone.menu("memory");
        canvas.pointerPressed(120, 215);
        // The volume starts at its top value, so 6 must leave the green count unchanged.
        int full = greenAtMiddle();
        canvas.keyPressed(NUM6);
        assertEquals(full, greenAtMiddle());
        canvas.keyPressed(NUM4);
        assertTrue(greenAtMiddle() < full);
        // After 4 the level is one step down; the five left taps reach 0, and any tap that finds 0
        // leaves it there.
        for (int i = 0; i < 5; i++)
        {
            canvas.pointerPressed(10, 160);
        }
        assertEquals(0, greenAtMiddle());
        // A tap on the right half raises the volume again, and FIRE then returns to the menu.
        canvas.pointerPressed(230, 160);
        assertTrue(greenAtMiddle() > 0);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(9, canvas.screen);
    }

    @Test
    public void leaveEndsTheThreadAndTheMidlet() throws Exception
    {
        // Threads still in PageCache.run from earlier tests are recorded first, so that only this
        // canvas's thread is watched.
        Set<Thread> before = canvasThreads();
        canvas = Phone.menu("memory");
        // This canvas's thread; those of earlier tests may still be ending.
        Set<Thread> mine = canvasThreads();
        mine.removeAll(before);
        assertFalse(mine.isEmpty());
        // Up from play wraps to leave, index 4, and FIRE opens it.
        canvas.keyPressed(NUM2);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        // The host paints the leave screen, which ends the game.
        Phone.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet), 3000);
        // The run() loop's thread must end as well, not just the MIDlet.
        Phone.await(() -> Collections.disjoint(mine, canvasThreads()), 3000);
    }

    /** The threads that run a canvas's run() loop now. */
    private static Set<Thread> canvasThreads()
    {
        // A thread counts when any frame of its stack is PageCache.run, so it is found even while
        // it is inside a call that run makes.
        Set<Thread> threads = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
        {
            for (StackTraceElement frame : thread.getValue())
            {
                if (frame.getClassName().equals("PageCache") && frame.getMethodName().equals("run"))
                {
                    threads.add(thread.getKey());
                }
            }
        }
        return threads;
    }

    @Test
    public void introCellsChooseTheSpeedAndStartTheGame() throws Exception
    {
        canvas = Phone.menu("memory");
        // 5 on play opens the intro, screen 0.
        canvas.keyPressed(NUM5);
        assertEquals(0, canvas.screen);
        assertTrue(Phone.strings(canvas).containsAll(Arrays.asList("Choose a speed", "1", "3", "7", "9")));
        // Each row is x, y and the speed that a tap there must choose; on 240 by 320, drawIntro's
        // first cell spans x 60 to 120 and y 32 to 112, and its fourth cell spans x 130 to 200 and
        // y 120 to 200.
        int[][] taps = {{90, 70, 1}, {165, 70, 3}, {90, 160, 7}, {165, 160, 9}};
        for (int[] tap : taps)
        {
            canvas.pointerPressed(tap[0], tap[1]);
            assertEquals(tap[2], canvas.model.speed);
        }
        // Keys choose the same speeds as taps do.
        canvas.keyPressed(Canvas.KEY_NUM3);
        assertEquals(3, canvas.model.speed);
        // A tap at the bottom left leaves the intro for the menu without starting a game.
        canvas.pointerPressed(10, 310);
        assertEquals(9, canvas.screen);
        canvas.keyPressed(NUM5);
        // The bottom right, where drawIntro puts the next button, starts the game on screen 13.
        canvas.pointerPressed(230, 310);
        assertEquals(13, canvas.screen);
        // The item leaving 0 shows that the ticks are now moving it.
        Phone.await(() -> canvas.model.itemY > 0, 3000);
    }

    @Test
    public void gameCatchesMissesEndsAndRestarts() throws Exception
    {
        canvas = Phone.menu("memory");
        Phone.play(canvas, Canvas.KEY_NUM3);
        catchOne();
        assertEquals(1, canvas.score);
        // After a catch the item starts again from 0, above the zone.
        assertTrue(canvas.model.itemY < canvas.model.ground - GameModel.ZONE);
        assertTrue(Phone.strings(canvas).contains("Score : 1"));
        // Pressed above the zone: a miss ends the game.
        canvas.keyPressed(NUM5);
        assertTrue(canvas.locked);
        assertTrue(Phone.strings(canvas).contains("Game over"));
        // 5 while locked resets the game: unlocked, with score 0.
        canvas.keyPressed(NUM5);
        assertFalse(canvas.locked);
        assertEquals(0, canvas.score);
        // Left alone, the item reaches the ground and the game ends.
        Phone.await(() -> canvas.locked, 8000);
        // fall holds the item at the ground; 3 pixels per 40 ms tick is 75 pixels a second, so 8 s
        // leaves room.
        assertEquals(canvas.model.ground, canvas.model.itemY);
    }

    @Test
    public void pauseHoldsTheGameAndPoundSavesIt() throws Exception
    {
        canvas = Phone.menu("memory");
        Phone.play(canvas, Canvas.KEY_NUM1);
        Phone.await(() -> canvas.model.itemY > 0, 3000);
        // Star toggles the pause: first held, then moving again.
        canvas.keyPressed(Canvas.KEY_STAR);
        assertHeld();
        canvas.keyPressed(Canvas.KEY_STAR);
        assertMoving();
        // The same with taps on the bottom-left sprite.
        canvas.pointerPressed(10, 300);
        assertHeld();
        canvas.pointerPressed(10, 300);
        assertMoving();
        // A score set directly lets the saved value be told apart from 0.
        canvas.score = 4;
        // Pound leaves for the menu, and the score is then in record 1 of "state" as one int, the
        // form saveState writes.
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(9, canvas.screen);
        RecordStore store = RecordStore.openRecordStore("state", false);
        assertEquals(4, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
        store.closeRecordStore();
    }

    @Test
    public void interruptionHoldsTheGameUntilResumedOrLeft() throws Exception
    {
        canvas = Phone.menu("memory");
        Phone.play(canvas, Canvas.KEY_NUM1);
        Phone.await(() -> canvas.model.itemY > 0, 3000);
        // The host pauses the MIDlet, as the phone window does when it is minimised.
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        // pauseApp reaches hideNotify through GameMidlet, and finished is then set; drawGame shows
        // the pause text and doesn't move the item.
        assertTrue(canvas.finished);
        assertHeld();
        // Star resumes from this held state as well.
        canvas.keyPressed(Canvas.KEY_STAR);
        assertFalse(canvas.finished);
        assertMoving();
        // Hidden again, a tap at the bottom right leaves the MIDlet instead of resuming.
        canvas.hideNotify();
        canvas.pointerPressed(230, 310);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }

    @Test
    public void savedScoreIsThereOnANewStart() throws Exception
    {
        // Removing the emulator's folder under the home directory empties the file-backed store,
        // so the first start reads score 0.
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        canvas = Phone.menu("file");
        assertEquals(0, canvas.score);
        Phone.play(canvas, Canvas.KEY_NUM3);
        catchOne();
        canvas.keyPressed(Canvas.KEY_POUND);
        // Closing ends the MIDlet, and the new start reads the score back through initResources.
        Phone.close(canvas);
        canvas = Phone.menu("file");
        assertTrue(Phone.strings(canvas).contains("Score : 1"));
    }

    @Test
    public void soundsPlayThroughTheMediaApiWhileSoundIsOn() throws Exception
    {
        for (String name : new String[]{"/sound/hit1.mid", "/sound/gameover.mid"})
        {
            // Each MIDI resource must parse and be longer than zero ticks.
            assertTrue(MidiSystem.getSequence(getClass().getResourceAsStream(name)).getTickLength() > 0);
        }
        canvas = Phone.menu("memory");
        Phone.play(canvas, Canvas.KEY_NUM3);
        catchOne();
        assertEquals(Player.STARTED, player("hitPlayer").getState());
        canvas.keyPressed(NUM5);
        assertEquals(Player.STARTED, player("gameOverPlayer").getState());
        canvas.keyPressed(NUM5);
        // Restarting from game over stops the game-over sound and clears its player.
        assertNull(player("gameOverPlayer"));

        // Volume 0 turns the sound off: the next catch's player is made but does not start.
        canvas.keyPressed(Canvas.KEY_POUND);
        canvas.pointerPressed(120, 215);
        for (int i = 0; i < 5; i++)
        {
            // Five steps down from the top volume reach 0.
            canvas.keyPressed(NUM4);
        }
        canvas.keyPressed(Canvas.KEY_POUND);
        // Phone.play needs the play row highlighted, so selectedIndex is set back to 0.
        canvas.selectedIndex = 0;
        Phone.play(canvas, Canvas.KEY_NUM3);
        catchOne();
        assertNotNull(player("hitPlayer"));
        assertFalse(player("hitPlayer").getState() == Player.STARTED);
    }

    /** Catches the next item. At speed 3 it stays in the zone for about half a second. */
    private void catchOne() throws InterruptedException
    {
        // At speed 3, crossing the 40-pixel zone takes 14 ticks of 40 ms, so 5 must be pressed
        // soon after this wait ends.
        Phone.await(() -> canvas.model.itemY >= canvas.model.ground - GameModel.ZONE, 8000);
        canvas.keyPressed(NUM5);
        assertFalse(canvas.locked);
    }

    private void assertHeld() throws InterruptedException
    {
        assertTrue(Phone.strings(canvas).containsAll(Arrays.asList("Paused", "Exit", "Resume")));
        int y = canvas.model.itemY;
        // 300 ms is more than seven 40 ms ticks, so even at speed 1 a moving item would have gone
        // down.
        Thread.sleep(300);
        assertEquals(y, canvas.model.itemY);
    }

    private void assertMoving() throws InterruptedException
    {
        int y = canvas.model.itemY;
        // Waits for any downward step; a held game times out here.
        Phone.await(() -> canvas.model.itemY > y, 3000);
    }

    /** How many pixels of the "on" volume icon's colour the sound screen shows across its middle. */
    private int greenAtMiddle()
    {
        Image image = Image.createImage(240, 320);
        // A real 240 by 320 image takes one paint, and row 160 is read from it.
        canvas.paint(image.getGraphics());
        int[] row = new int[240];
        image.getRGB(row, 0, 240, 0, 160, 240, 1);
        int count = 0;
        for (int rgb : row)
        {
            // Alpha is masked off, so only the colour is compared.
            if ((rgb & 0xFFFFFF) == 0x28AA3C)
            {
                count++;
            }
        }
        return count;
    }

    private Player player(String name) throws Exception
    {
        // getDeclaredField looks only in PageCache itself, and setAccessible lets the private
        // player be read.
        Field field = PageCache.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Player) field.get(canvas);
    }

    private static void deleteAll(File file)
    {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because a directory must be empty to delete.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
