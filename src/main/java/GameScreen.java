import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The game on top of PageCache's screens. The intro chooses the speed; in the game an item falls
 * towards the ground and 5 catches it in the zone just above the ground. GameModel holds the rules,
 * this class draws them and hands them the keys and the ticks.
 */
public class GameScreen extends PageCache
{
    // The record store that keeps the score between starts.
    private static final String STORE = "state";
    // Milliseconds between two ticks of the CacheSweepTask.
    private static final int TICK = 40;
    // The side of the falling square, in pixels.
    private static final int ITEM_SIZE = 20;
    // The intro's cells in the order pointerPressed looks for them: top row, then bottom row.
    private static final int[] CELL_KEYS = {KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9};

    private final GameMidlet midlet;

    GameScreen(GameMidlet midlet)
    {
        super();
        this.midlet = midlet;
    }

    public void initResources()
    {
        try
        {
            nextButtonImage = Image.createImage("/next.png");
            rightArrowImage = Image.createImage("/right.png");
            leftArrowImage = Image.createImage("/left.png");
            groundImage = Image.createImage("/ground.png");
            // Frame 0 is the playing image, frame 1 the paused one.
            sprite = new Sprite(Image.createImage("/sprite.png"), 36, 36);
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0)
            {
                // Record 1 is the first id a new store hands out. saveState keeps the score there
                // as a four-byte int that readInt reads back.
                score = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
            }
            store.closeRecordStore();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void saveState()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(score);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first save adds record 1 and later saves overwrite it, so the store never holds
            // more than one record.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void resetGame()
    {
        score = 0;
        model.itemY = 0;
        // Needs groundImage loaded by initResources. The ground strip ends at the bottom of the
        // screen.
        model.ground = height - groundImage.getHeight();
        // A new game runs from the start, also when the last one was left paused for the menu.
        paused = false;
        suspended = false;
        sprite.setFrame(0);
        // Unlocked last, once the item is back at the top: the run() loop moves an unlocked game.
        locked = false;
    }

    void resumeGame()
    {
        // One task at a time: resuming while the ticks run keeps the task that runs.
        if (timer == null)
        {
            timer = new Timer();
            timerTask = new CacheSweepTask(this);
            // The first run comes after TICK ms and then one every TICK ms, which is 25 runs a
            // second at 40 ms.
            timer.schedule(timerTask, TICK, TICK);
        }
    }

    void pauseGame()
    {
        if (timer != null)
        {
            // A cancelled Timer cannot schedule again, so resumeGame builds a new one. A null
            // timer is what marks the ticks as stopped.
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    void exitApp()
    {
        midlet.notifyDestroyed();
    }

    void handleKey(int keyCode)
    {
        if (screen == 0)
        {
            // Only these four digits choose a speed, which is why speed only takes the values 1,
            // 3, 7 or 9.
            if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9)
            {
                // KEY_NUM0 to KEY_NUM9 are the character codes of '0' to '9', so the difference is
                // the digit itself: KEY_NUM7 - KEY_NUM0 = 7.
                model.speed = keyCode - KEY_NUM0;
                repaint();
            } else if (keyCode == KEY_NUM5)
            {
                // The game is set up before the run() loop sees screen 13 and starts moving it.
                resetGame();
                screen = 13;
                resumeGame();
            }
        } else if (keyCode == KEY_NUM5 && !paused)
        {
            // After game over, 5 starts a new game instead of trying a catch.
            if (locked)
            {
                stopGameOverSound();
                resetGame();
            } else if (model.catchItem())
            {
                score++;
                // Stopping first makes each catch play from the start.
                stopHitSound();
                playHitSound();
            } else
            {
                gameOver();
            }
        }
    }

    private void gameOver()
    {
        // Setting locked stops the fall in drawGame and makes the next 5 restart.
        locked = true;
        playGameOverSound();
    }

    void drawIntro(Graphics g)
    {
        try
        {
            // If this load fails, only the background is left out; the rest of the intro is still
            // drawn.
            g.drawImage(Image.createImage("/bg.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e)
        {
        }
        g.setFont(font);
        g.setColor(8, 25, 80);
        // Adding "" turns a null entry into the text "null" rather than passing null to
        // drawString.
        g.drawString(texts[2] + "", width / 2, 4, Graphics.TOP | Graphics.HCENTER);
        // The cells stand where pointerPressed looks for taps on them.
        for (int i = 0; i < CELL_KEYS.length; i++)
        {
            // On 240x320 the left cells span x 60 to 120 and the right ones 130 to 200. The top
            // row spans y 32 to 112 and the bottom row 120 to 200.
            int x = i % 2 == 0 ? width / 4 : width / 2 + width / 24;
            int y = i < 2 ? height / 10 : height / 4 + height / 8;
            int cellWidth = i % 2 == 0 ? width / 4 : width / 3 - width / 24;
            // The cell of the current speed is drawn white and the others gold.
            if (model.speed == CELL_KEYS[i] - KEY_NUM0)
            {
                g.setColor(255, 255, 255);
            } else
            {
                g.setColor(255, 215, 0);
            }
            g.fillRect(x, y, cellWidth, height / 4);
            g.setColor(8, 25, 80);
            g.drawString("" + (CELL_KEYS[i] - KEY_NUM0), x + cellWidth / 2, y + height / 8, Graphics.BASELINE | Graphics.HCENTER);
        }
        g.drawImage(nextButtonImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
        // The sprite sits in the bottom-left corner, whatever the canvas height.
        sprite.setPosition(0, height - sprite.getHeight());
        sprite.paint(g);
    }

    void drawGame(Graphics g)
    {
        // Paused, or held after the host hid the canvas: the pause text stands instead of the
        // game, and the item stays where it was.
        if (paused || finished)
        {
            drawMenuText(g);
            return;
        }
        drawHud(g);
        g.drawImage(groundImage, width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(255, 215, 0);
        // drawRect covers h + 1 rows, so ZONE - 1 outlines rows ground - ZONE to ground - 1, the
        // same rows catchItem accepts.
        g.drawRect(0, model.ground - GameModel.ZONE, width - 1, GameModel.ZONE - 1);
        g.setColor(200, 30, 30);
        // itemY is the lower edge, so the square starts ITEM_SIZE above it.
        g.fillRect(width / 2 - ITEM_SIZE / 2, model.itemY - ITEM_SIZE, ITEM_SIZE, ITEM_SIZE);
        g.setColor(8, 25, 80);
        g.drawString(texts[3] + " : " + score, width / 2, 4, Graphics.TOP | Graphics.HCENTER);
        if (locked)
        {
            g.drawString(texts[9] + "", width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
        }
        // The ticks are taken after drawing, so that those that come in while drawing are not
        // lost, and taken once: paint() draws the game too (the host's flushGraphics calls it),
        // and must not move the item by the ticks that run() has already used.
        int elapsed = ticks;
        ticks = 0;
        // Ticks are cleared even when locked, so none build up during game over and carry into the
        // next game.
        if (!locked && !model.fall(elapsed))
        {
            gameOver();
        }
    }
}
