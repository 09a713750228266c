/*
 * Runs a full-screen MIDP game canvas as a screen state machine. The constructor starts a
 * background thread in run(), which times the logo and splash screens and keeps redrawing the
 * menu, intro and game, while paint() draws whichever screen the screen field names. Key and touch
 * handlers on the event thread change the screen, selection, scroll and pause flags that run() and
 * paint() then read. Strings come from per-language resource files into the shared texts table,
 * long texts are wrapped and scrolled, and two MIDI players sound at the level set on the sound
 * screen. Subclasses supply the game through the abstract methods for drawing, keys, pause,
 * resume, reset, save and exit.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Abstract: a subclass implements initResources, drawIntro, drawGame and handleKey for its own
 * content, plus the hooks resetGame, resumeGame, pauseGame, saveState and exitApp that the screen
 * logic here calls on menu, pause, hide and leave events.
 */
public abstract class PageCache extends GameCanvas implements Runnable, CacheOwner
{


    /**
     * Screen size, cached in the constructor after full-screen mode is set; both are still 0
     * before that point.
     */
    int width;
    int height;
    /**
     * Localized strings looked up by number and shared by all instances; loadStrings overwrites
     * entries 0 to 20 in file order from the chosen language file.
     */
    protected static final String[] texts = new String[21];
    /**
     * Resource path for each language, in the same order as the names drawn on the language
     * screen.
     */
    private static String[] langPaths = new String[]{"/lan/lang.en", "/lan/lang.de", "/lan/lang.es", "/lan/lang.pt", "/lan/lang.fr", "/lan/lang.it"};
    /**
     * Indices into langPaths of the files that detectLanguages found, packed from the front; slots
     * from langCount on stay -1. Example: if only the English and French files exist it becomes
     * {0, 4, -1, -1, -1, -1} with langCount 2.
     */
    private int[] langAvailable = new int[]{-1, -1, -1, -1, -1, -1};
    /**
     * Number of language files found; exactly one skips the language screen and starts at the
     * logo.
     */
    private int langCount = 0;
    /**
     * Bar images for the sound screen: the off image is drawn whole and the on image over it
     * through a clip whose width grows with volumeLevel.
     */
    private Image volumeIconOff;
    private Image volumeIconOn;
    /**
     * The width and height of this image also scale the corner touch zones in pointerPressed, so a
     * differently sized image moves those zones.
     */
    Image nextButtonImage;
    Image rightArrowImage;
    Image leftArrowImage;
    Image groundImage;
    Image topImage;
    Image iconImage;
    /**
     * Pause and play button: frame 1 is shown while paused and frame 0 after resuming, and its
     * size sets the bottom-left touch zone.
     */
    Sprite sprite;
    /**
     * Off-screen Graphics of this GameCanvas, taken once in the constructor after full-screen mode
     * is set.
     */
    Graphics graphics;
    public GameModel model;
    Vector items;
    /**
     * Built on the first playHitSound and reused after that; stopHitSound sets it back to null so
     * the next play builds a new one.
     */
    private Player hitPlayer = null;
    private Player gameOverPlayer = null;
    Timer timer;
    TimerTask timerTask;
    /**
     * Highlighted main-menu row, 0 to optionCount - 1; confirming it sets screen to the same
     * number, so the row order has to match screen numbers 0 to 4.
     */
    int selectedIndex;
    /**
     * Menu layout in pixels. Painting the menu sets these to 150 and 27, so the language screen,
     * shown before the menu, draws and hit-tests its rows with the starting spacing of 26.
     */
    private int menuTop = 140;
    private int menuSpacing = 26;
    int ticks;
    int extraCount;
    /**
     * Volume step from 0 to 5; each player gets 20 times this, so its level runs from 0 to 100.
     */
    private int volumeLevel = 5;
    /**
     * Number of main-menu rows, set when the menu is painted and used by keyPressed to wrap the
     * selection; it stays 0 until the first menu paint.
     */
    private int optionCount = 0;
    int inputLock;
    /**
     * Shown on the main menu after the label texts[3].
     */
    int score;
    // current screen: 0 intro, 1 help, 2 sound, 3 about, 4 leave, 8 logo, 9 menu, 10 splash, 11 language, 13 game
    // screen, suspended and running are volatile: the run() loop must see what the key and touch
    // handlers set from the other thread, or it keeps spinning on the value it read first.
    volatile int screen;
    int extraOffset;
    /**
     * Decides whether the play methods start or stop their player; the sound screen clears it when
     * the level reaches 0 and sets it on any raise.
     */
    private boolean soundOn;
    /**
     * Set together with suspended when a running game is paused by the star key or the pause
     * touch, and cleared on resume.
     */
    boolean paused;
    volatile boolean suspended;
    /**
     * Set by hideNotify when the game screen is hidden; while it is set, keys and touches can only
     * resume the game or leave.
     */
    boolean finished;
    /**
     * While set, the game can't be paused, and a touch in the bottom-left zone restarts it.
     */
    boolean locked;
    /**
     * Loop flag of run(); leave() clears it, which ends the background thread.
     */
    private volatile boolean running;
    /**
     * Set just before a touch on the intro screen is passed to handleKey as a digit key.
     */
    boolean tapped;



    public Font font;
    private Font smallFont;
    /**
     * Volume controls of the two players, set only when the matching player is built; the sound
     * screen checks that the player is non-null before it sets them.
     */
    private VolumeControl hitVolume;
    private VolumeControl gameOverVolume;
    /**
     * Highlighted row on the language screen; it indexes langAvailable, not langPaths.
     */
    private int langIndex;


    /**
     * Lines from the last drawWrappedText call. lineCount, visibleLines and scrollOffset describe
     * them for the scroll arrows and for the up and down keys on the help and about screens.
     */
    private String[] wrappedLines;
    private int lineCount;
    /**
     * Index of the first line shown. It is reset to 0 when the help or about screen is left, so
     * the next text starts at the top.
     */
    private int scrollOffset;
    private int visibleLines;

    public PageCache()
    {
        // Passing false keeps key events flowing to keyPressed rather than suppressing the game
        // keys.
        super(false);
        soundOn = true;
        paused = false;
        running = true;
        tapped = false;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Set before getGraphics and before the size is read, so both cover the whole display.
        setFullScreenMode(true);
        graphics = getGraphics();
        model = new GameModel();
        items = new Vector();
        try
        {
            // Runs while width and height are still 0; any exception it throws is swallowed and
            // construction goes on.
            initResources();
        } catch (Exception e)
        {
        }
        width = getWidth();
        height = getHeight();
        // Must run before the start screen is picked, because that choice reads langCount; it also
        // loads the English strings as the starting text.
        detectLanguages();
        if (langCount == 1)
        {
            screen = 8;
        } else
        {
            screen = 11;
        }


        try
        {
            volumeIconOff = Image.createImage("/vol0.png");
            volumeIconOn = Image.createImage("/vol1.png");
        } catch (Exception ex)
        {

            ex.printStackTrace();
        }




        selectedIndex = 0;
        // Started last, so the fields above are set before run() reads them; run() makes the same
        // start-screen choice again.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Reads up to texts.length modified-UTF-8 strings in order. A shorter file stops at its end,
     * and a missing file (null stream, so the first read throws) stops at once; in both cases
     * later entries keep the previous language's values. Failures are swallowed.
     */
    private void loadStrings(String langPath)
    {
        InputStream is = null;
        try
        {
            is = this.getClass().getResourceAsStream(langPath);
            // The outer loop runs only once: the inner loop either returns after the last entry or
            // throws at the end of the data.
            for (DataInputStream dis = new DataInputStream(is); ; )
            {
                int index = 0;
                while (true)
                {
                    if (index >= texts.length)
                        return;
                    texts[index] = dis.readUTF();
                    index++;

                }
            }
        } catch (Exception exception)
        {
            return;

        } finally
        {
            // Closed on every way out, the return after 21 entries and the end of a short file.
            try
            {
                if (is != null)
                    is.close();
            } catch (Exception exception)
            {
            }
        }
    }


    /**
     * Probes the six language paths in order and records those that exist in langAvailable and
     * langCount, then loads the English file as the starting text.
     */
    private void detectLanguages()
    {
        for (int i = 0; i < 6; i++)
        {
            try
            {
                InputStream is = this.getClass().getResourceAsStream(langPaths[i]);
                // A missing resource gives a null stream, so read() throws and that language is
                // skipped. Only one byte is read, to probe that the file exists, and the stream is
                // closed again.
                is.read();
                is.close();
            } catch (Exception ex)
            {
                continue;
            }
            // Reached only after a successful probe, so the found languages are packed in path
            // order without gaps.
            langAvailable[langCount] = i;
            langCount++;
        }
        // The English path is loaded even if its file was not among those found; choosing a
        // language later overwrites the table.
        loadStrings(langPaths[0]);
    }


    /**
     * Wraps str to width - padding, breaking at spaces, at '&' and inside words too long for a
     * line. It stores the lines in wrappedLines and draws them from y minus the current scroll.
     * x is the position the lines are drawn at and align their Graphics anchor.
     */
    public final void drawWrappedText(Graphics g, String str, Font font, int x, int y, int padding, int color, int align)
    {
        // Usable line width. Example: a 240-pixel screen with padding 30 gives 210-pixel lines.
        int targetWidth = width - padding;
        int length = str.length();
        int lineStartIndex = 0;
        boolean forcedBreak = false;
        int targetStringWidth = font.stringWidth(str);
        int capacity;
        // The first array size guesses three lines per full width of text, with a minimum of 5,
        // and grows as needed below. Example: a 600-pixel string on 210-pixel lines gives 600 /
        // 210 = 2, times 3 = 6.
        if ((capacity = targetStringWidth / targetWidth * 3) < 5)
        {
            capacity = 5;
        }

        String[] lines = new String[capacity];
        int storedLines = 0;
        int searchStartIndex = 0;
        int searchEndIndex = 0;

        int breakIndex;
        // This loop has an empty body. If the text has no '&', the update sets breakIndex to
        // length and the condition then ends the loop; otherwise it keeps the index of the first
        // '&'.
        for (breakIndex = str.indexOf('&'); -1 == breakIndex; breakIndex = length)
        {
        }

        do
        {
            // searchStartIndex moves to the next space (the first pass starts looking at index 1).
            // searchEndIndex, set below, is the space after it, so each pass tests whether one
            // more word still fits.
            searchStartIndex = str.indexOf(' ', searchStartIndex + 1);
            if (-1 == searchStartIndex)
            {
                searchStartIndex = length;
            } else
            {
                searchEndIndex = str.indexOf(' ', searchStartIndex + 1);
                if (-1 == searchEndIndex)
                {
                    searchEndIndex = length;
                }

                if (breakIndex != length)
                {
                    int nextBreakIndex;
                    // An '&' before the next space ends the tested span there, so a break marker
                    // is not folded into a word.
                    if ((nextBreakIndex = str.indexOf('&', searchStartIndex + 1)) < searchEndIndex)
                    {
                        searchEndIndex = nextBreakIndex;
                    }
                }
            }

            // When no '&' remains, breakIndex equals length, so once the space search runs
            // off the end (searchStartIndex == length) this branch fires and forces the final line
            // out. Without that sentinel the last words would never be stored.
            if (breakIndex <= searchStartIndex)
            {
                forcedBreak = true;
                searchStartIndex = breakIndex;
                breakIndex = str.indexOf('&', breakIndex + 1);
                if (-1 == breakIndex)
                {
                    breakIndex = length;
                }
            }
            // A line is stored when a break is forced, or when the text up to the following space
            // would no longer fit. The line then ends at searchStartIndex, the last break that
            // still fits.
            if (forcedBreak == true || (targetWidth < font.substringWidth(str, lineStartIndex, searchEndIndex - lineStartIndex)))
            {
                forcedBreak = false;
                // That piece is still too wide when one word is longer than a line. Characters are
                // dropped until it fits in 10 pixels less than the width, which leaves room for
                // the hyphen.
                if (targetWidth < font.substringWidth(str, lineStartIndex, searchStartIndex - lineStartIndex))
                {
                    do
                    {
                        searchStartIndex--;
                    } while (targetWidth - 10 < font.substringWidth(str, lineStartIndex, searchStartIndex - lineStartIndex));

                    lines[storedLines] = str.substring(lineStartIndex, searchStartIndex) + "-";
                    // Together with the ++ below, this starts the next line on the first character
                    // cut from the word. The normal path instead steps past the space or '&' at
                    // searchStartIndex.
                    searchStartIndex--;
                } else
                {
                    lines[storedLines] = str.substring(lineStartIndex, searchStartIndex);
                }

                storedLines++;
                // The array doubles as soon as it fills, so there is always room for the next
                // line. Example: with capacity 6, storing the sixth line grows it to 12 and copies
                // the six lines over.
                if (storedLines >= capacity)
                {
                    String[] linesDst = new String[capacity];
                    System.arraycopy(lines, 0, linesDst, 0, capacity);
                    lines = new String[capacity <<= 1];
                    System.arraycopy(linesDst, 0, lines, 0, linesDst.length);
                }

                searchStartIndex++;
                lineStartIndex = searchStartIndex;
            }
        } while (searchStartIndex < length);


        // A trimmed copy, so lineCount is exactly the number of lines produced.
        String[] linesDst = new String[storedLines];
        System.arraycopy(lines, 0, linesDst, 0, storedLines);
        wrappedLines = linesDst;
        lineCount = wrappedLines.length;
        // The number of lines that fit between y and 50 pixels above the bottom. Example: height
        // 320, y 80 and a 15-pixel font give (320 - 80 - 50) / 15 = 12.
        visibleLines = (height - y - 50) / font.getHeight();
        // The scroll moves in steps of font height plus one, the same step drawLines uses, so each
        // offset shifts the text by exactly one line.
        int scrollAmount = scrollOffset * (font.getHeight() + 1);
        g.setFont(font);
        g.setColor(color);
        // Lines are passed the band from y to height - 50, so lines scrolled above y or below the
        // band are skipped whole rather than drawn in part.
        drawLines(g, y, height - 50, font, wrappedLines, x, y - scrollAmount, align);
    }

    /**
     * Draws s downward from y, one line every font height plus one pixel, and draws only lines
     * whose y lies in [minY, maxY). It returns the y below the last line, which counts skipped
     * lines as well.
     */
    private static int drawLines(Graphics g, int minY, int maxY, Font f, String[] s, int x, int y, int alignment)
    {
        int lineHeight = f.getHeight() + 1;
        g.setFont(f);

        for (int index = 0; index < s.length; ++index)
        {
            if (minY <= y && y < maxY)
                g.drawString(s[index] + "", x, y, alignment);
            y += lineHeight;
        }

        return y;
    }

    /**
     * Shows the up arrow while scrollOffset is above 0 and the down arrow while it is below
     * lineCount - visibleLines, the same limits the up and down keys use. Anchor 33 is BOTTOM |
     * HCENTER, so the up arrow ends at y 50 and the down arrow at the screen bottom. The images
     * load on every call, and a load failure just leaves the arrows out.
     */
    private void drawScrollArrows(Graphics g, int bottom, int firstLine, int lastLine, int totalLines)
    {
        try
        {
            if (this.scrollOffset > 0)
            {
                g.drawImage(Image.createImage("/up.png"), this.width / 2, 50, 33);
            }

            if (this.scrollOffset < this.lineCount - this.visibleLines)
            {
                g.drawImage(Image.createImage("/down.png"), this.width / 2, this.height, 33);
            }
        } catch (Exception exception)
        {
        }

    }


    /**
     * Plays the hit MIDI. On first use the player is built, realized and set to 20 times
     * volumeLevel, then kept, so later calls only start or stop it. With sound off the call stops
     * the player instead. A creation error is printed and leaves the player null, so the next call
     * tries again.
     */
    public final void playHitSound()
    {
        try
        {
            if (this.hitPlayer == null)
            {
                InputStream is = this.getClass().getResourceAsStream("/sound/hit1.mid");
                try
                {
                    this.hitPlayer = Manager.createPlayer(is, "audio/midi");
                    this.hitPlayer.realize();
                    this.hitVolume = (VolumeControl) this.hitPlayer.getControl("VolumeControl");
                    this.hitVolume.setLevel(20 * this.volumeLevel);
                } catch (MediaException ex)
                {
                    ex.printStackTrace();
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            if (!this.soundOn)
            {
                if (this.hitPlayer != null)
                {
                    this.hitPlayer.stop();
                    return;
                }
            } else if (this.hitPlayer != null)
            {
                this.hitPlayer.start();
            }
        } catch (MediaException ex)
        {
            ex.printStackTrace();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Uses the same lazy build, reuse and sound check as playHitSound, for the game-over MIDI and
     * its own player and control.
     */
    public final void playGameOverSound()
    {
        try
        {
            if (this.gameOverPlayer == null)
            {
                InputStream is = this.getClass().getResourceAsStream("/sound/gameover.mid");
                try
                {
                    this.gameOverPlayer = Manager.createPlayer(is, "audio/midi");
                    this.gameOverPlayer.realize();
                    this.gameOverVolume = (VolumeControl) this.gameOverPlayer.getControl("VolumeControl");
                    this.gameOverVolume.setLevel(20 * this.volumeLevel);
                } catch (MediaException ex)
                {
                    ex.printStackTrace();
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            if (!this.soundOn)
            {
                if (this.gameOverPlayer != null)
                {
                    this.gameOverPlayer.stop();
                    return;
                }
            } else if (this.gameOverPlayer != null)
            {
                this.gameOverPlayer.start();
            }
        } catch (MediaException ex)
        {
            System.out.println("************2**************" + ex);
            ex.printStackTrace();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Stops, deallocates and closes the hit player and drops the reference, so the next
     * playHitSound builds a fresh one. inputLock is cleared whether or not a player existed or the
     * release failed.
     */
    public final void stopHitSound()
    {
        try
        {
            if (this.hitPlayer != null)
            {
                this.hitPlayer.stop();
                this.hitPlayer.deallocate();
                this.hitPlayer.close();
                this.hitPlayer = null;
            }
        } catch (MediaException ex)
        {
            ex.printStackTrace();
        } catch (Exception ex)
        {

            ex.printStackTrace();
        }

        this.inputLock = 0;

    }

    /**
     * Releases the game-over player the same way as stopHitSound, and also clears inputLock. The
     * pause, hide and restart paths call it before the game stops or starts again.
     */
    public final void stopGameOverSound()
    {
        try
        {
            if (this.gameOverPlayer != null)
            {
                this.gameOverPlayer.stop();
                this.gameOverPlayer.deallocate();
                this.gameOverPlayer.close();
                this.gameOverPlayer = null;
            }
        } catch (MediaException ex)
        {
            ex.printStackTrace();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        this.inputLock = 0;
    }

    /**
     * Called when a game starts from the menu by key, and when a touch restarts a locked game.
     */
    public abstract void resetGame();

    /**
     * Called from hideNotify, and before leaving by the pound key from the game or while finished.
     */
    public abstract void saveState();

    /**
     * Called once from the constructor, before width and height are set.
     */
    public abstract void initResources();

    /**
     * Draws the screen named by screen. Screen 4 leaves instead of drawing, 5 draws nothing, and
     * the intro and game are drawn by the subclass.
     */
    public void paint(Graphics g)
    {

        switch (screen)
        {
            case 0: // intro
                drawIntro(g);
                break;
            case 1: // help
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                g.setFont(smallFont);
                g.setColor(0);

                try
                {
                    // Anchor 3 centers the background, and 40 (BOTTOM | RIGHT) puts the next
                    // button in the lower-right corner, which is where pointerPressed looks for
                    // it.
                    g.drawImage(Image.createImage("/bg.png"), width / 2, height / 2, 3);
                    g.drawImage(nextButtonImage, getWidth(), getHeight(), 40);
                } catch (Exception e)
                {
                }

                // Help text is texts[18], wrapped 30 pixels narrower than the screen and drawn
                // from a quarter of the way down with anchor 65 (BASELINE | HCENTER). The call
                // also refreshes lineCount and visibleLines, which the scroll keys rely on.
                drawWrappedText(g, texts[18], smallFont, width / 2, height / 4, 30, 530768, 65);
                drawScrollArrows(g, height - 100, visibleLines * scrollOffset, visibleLines * scrollOffset + visibleLines - 1, lineCount);
                g.setColor(8, 25, 80);
                g.drawString(texts[1], width / 2, 20, 17);
                break;
            case 2: // sound settings
                g.setColor(0);
                g.fillRect(0, 0, width, height);

                try
                {
                    g.setColor(0);
                    g.setFont(font);
                    g.setColor(0);
                    g.drawImage(Image.createImage("/bg.png"), width / 2, height / 2, 3);
                    g.drawImage(nextButtonImage, getWidth(), getHeight(), 40);
                    g.drawImage(rightArrowImage, getWidth(), getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(leftArrowImage, 0, getHeight() / 2, 20);
                    g.setColor(8, 25, 80);
                    g.drawString(texts[4] + "", width / 2, 20, 17);
                    // The speaker image sits left of center, and the two bar images overlap right
                    // of it, both centered on mid-height.
                    g.drawImage(Image.createImage("/vol.png"), width / 2 - volumeIconOff.getWidth() / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(volumeIconOff, width / 2 + volumeIconOff.getWidth() / 3, height / 2, Graphics.VCENTER | Graphics.HCENTER);
                    // The clip width 16 * volumeLevel reveals that much of the on image over the
                    // off image: level 5 shows 80 pixels and level 0 none. The clip stays set on g
                    // until the end of this paint.
                    g.setClip(width / 2 - volumeIconOff.getWidth() / 5, height / 2 - 25, 16 * volumeLevel, 55);
                    g.drawImage(volumeIconOn, width / 2 + volumeIconOff.getWidth() / 3, height / 2, Graphics.VCENTER | Graphics.HCENTER);
                    // Asks for another paint, so this screen keeps redrawing while it is shown.
                    repaint();
                } catch (Exception e)
                {

                    e.printStackTrace();
                }
                break;
            case 3: // about
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                g.setColor(0);
                g.setFont(font);
                g.setColor(0);

                try
                {
                    g.drawImage(Image.createImage("/bg.png"), width / 2, height / 2, 3);
                    g.drawImage(nextButtonImage, getWidth(), getHeight(), 40);
                } catch (Exception e)
                {
                }

                g.setColor(8, 25, 80);
                g.drawString(texts[5] + "", width / 2, 20, 17);
                g.setFont(smallFont);
                drawWrappedText(g, texts[11], smallFont, width / 2, height / 4, 30, 530768, 65);
                drawScrollArrows(g, height - 100, visibleLines * scrollOffset, visibleLines * scrollOffset + visibleLines - 1, lineCount);

                repaint();
                break;
            case 4:
                // Choosing the last menu item lands here. leave() clears running, which ends the
                // run() loop.
                leave();
                break;
            case 5:
                // Nothing is drawn for screen 5, though keyPressed still returns from it to the
                // menu on fire, 5 or pound.
                return;
            case 8: // logo
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, width, height);

                try
                {
                    g.drawImage(Image.createImage("/logo.png"), width / 2, height / 2, 3);
                } catch (Exception loadException)
                {
                    loadException.printStackTrace();
                }
                break;
            case 9: // main menu
                try
                {
                    g.setColor(0);

                    g.fillRect(0, 0, width, height);
                    // Row i becomes screen i when chosen: intro, help, sound, about, and at index
                    // 4 the leave screen.
                    String menuItems[] = {texts[0], texts[1], texts[4], texts[5], texts[6]};
                    g.fillRect(0, 0, width, height);
                    try
                    {
                        g.drawImage(Image.createImage("/bg.png"), width / 2, height / 2, 3);
                    } catch (Exception e)
                    {

                    }
                    g.drawImage(Image.createImage("/title.png"), width / 2, 4, 17);
                    // Sets the row count that keyPressed uses to wrap the selection.
                    optionCount = menuItems.length;
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    menuTop = 150;
                    menuSpacing = 27;
                    for (int index = 0; index < menuItems.length; index++)
                    {
                        g.setColor(8, 25, 80);
                        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        g.drawString(menuItems[index], width / 2, menuTop + menuSpacing * index, 17);

                    }
                    g.setColor(255, 255, 255);
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    // The selected row is drawn again in white over its blue copy, which is what
                    // shows the highlight.
                    g.drawString(menuItems[selectedIndex] + "", width / 2, menuTop + menuSpacing * selectedIndex, 17);
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.setColor(16755200);
                    // The score line sits one row below the last item plus 5 pixels: with top 150
                    // and spacing 27 it is at 150 + 135 + 5 = 290.
                    g.drawString(texts[3] + " : " + score, width / 2, menuTop + 5 * menuSpacing + 5, 17);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (inputLock == 0)
                {
                    inputLock = 1;
                }
                break;
            case 10: // splash
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, width, height);

                try
                {
                    // Anchor 0 is treated by MIDP as TOP | LEFT, so the splash fills from the
                    // top-left corner.
                    g.drawImage(Image.createImage("/splash.png"), 0, 0, 0);
                    g.setFont(font);
                } catch (Exception e)
                {

                    e.printStackTrace();
                }

                inputLock = 0;
                break;
            case 11: // language choice
                try
                {
                    String langs[] = {"English", "Deutsch", "Español", "português", "Français", "Italiano"};
                    g.setColor(3129767);
                    g.fillRect(0, 0, width, height);
                    g.drawImage(Image.createImage("/bg.png"), 0, 0, 20);
                    g.setFont(smallFont);
                    g.setColor(16406799);
                    // The prompt texts[15] is in the language loaded last. Since each key move
                    // reloads strings, the prompt follows the highlighted row before it is
                    // confirmed.
                    drawWrappedText(g, texts[15], font, width / 2, 20, 0, 0, 17);
                    g.setColor(16777215);
                    // langs has the same order as langPaths, so row i is named through
                    // langAvailable like the file it loads. The highlighted row is langIndex.
                    for (int row = 0; row < langCount; row++)
                    {
                        if (row == this.langIndex)
                        {
                            g.setColor(0, 206, 209);
                        } else
                        {
                            g.setColor(255, 215, 0);
                        }
                        // Each box starts at height / 5 + row * menuSpacing and spans the middle
                        // half of the width; pointerPressed tests the same bands.
                        g.fillRect(width / 4, height / 5 + row * menuSpacing, width / 2, menuSpacing - 5);
                        g.setColor(8, 25, 80);
                        g.drawString(langs[langAvailable[row]] + "", width / 2, height / 5 + row * menuSpacing, 17);
                    }

                } catch (Exception e)
                {
                }
                repaint();
                break;
            case 13: // game
                drawGame(g);

                break;
        }
    }

    abstract void resumeGame();


    /**
     * Draws the background with texts[7] near the center and texts[16] and texts[17] at the
     * bottom-right (anchor 40) and bottom-left (anchor 36) corners. A failure is printed and ends
     * the drawing.
     */
    public final void drawMenuText(Graphics g)
    {
        try
        {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(16777215);

            g.drawImage(Image.createImage("/bg.png"), this.width / 2, this.height / 2, 3);
            g.setColor(8, 25, 80);
            g.drawString(texts[7] + "", this.width / 2, this.height / 2 - font.getHeight() / 2, 17);
            g.drawString(texts[16] + "", this.width, this.height, 40);
            g.drawString(texts[17] + "", 0, this.height, 36);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }

    /**
     * Draws the background, texts[8] at the center on its baseline, the next button, and, unless
     * the game is locked or finished, the sprite. Any failure ends drawing silently.
     */
    public final void drawHud(Graphics g)
    {
        try
        {
            g.drawImage(Image.createImage("/bg.png"), 0, 0, 20);
            g.setColor(8, 25, 80);
            g.setFont(this.font);
            g.drawString("" + texts[8], this.width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
            g.drawImage(this.nextButtonImage, this.getWidth(), this.getHeight(), 40);
            if (!locked && !finished)
            {
                if (this.sprite != null && !paused)
                {
                    // The top of the sprite sits one ground-image height above the bottom edge. It
                    // is moved only while not paused, but it is painted in both states.
                    this.sprite.setPosition(0, this.getHeight() - this.groundImage.getHeight());
                }
                this.sprite.paint(g);
            }
        } catch (Exception ex)
        {
        }

    }

    abstract void pauseGame();

    abstract void drawGame(Graphics g);

    abstract void drawIntro(Graphics g);

    /**
     * Pauses the game and clears running so run() returns, then calls exitApp even if the pause
     * threw.
     */
    private void leave()
    {
        try
        {
            pauseGame();
            running = false;
        } catch (Exception e)
        {
            e.printStackTrace();
        }


        exitApp();
    }

    abstract void exitApp();

    /**
     * Called by the platform when the canvas leaves the display. State is always saved. On the
     * game screen the game is also paused and marked suspended and finished, so on return star or
     * the bottom-left touch resumes it and pound or the next button leaves.
     */
    public void hideNotify()
    {
        try
        {
            saveState();

            if (this.screen == 13)
            {
                suspended = true;
                finished = true;
                stopGameOverSound();
                pauseGame();

            }

            inputLock = 0;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Touch input is handled in stages: first the language rows, then resume or leave while
     * finished, or pause and play during a game, and last the zones of the current screen. Many
     * zones forward to keyPressed or handleKey so touches share the key logic.
     */
    protected void pointerPressed(int x, int y)
    {
        super.pointerPressed(x, y);
        this.getGraphics();
        int quarterWidth = this.getWidth() / 4;
        int rowsTop = this.getHeight() / 5;
        // set when the touch must not reach the game as a fire key
        int consumed = 0;

        if (screen == 11)
        {
            boolean rowHit = false;
            // The row test matches the boxes drawn on the language screen: x in the middle half, y
            // strictly between row edges, so a touch exactly on an edge selects nothing. Example:
            // height 320 gives rowsTop 64, so with spacing 26 a touch at y 100 falls in (90, 116)
            // and picks row 1.
            if (x >= quarterWidth && x < this.getWidth() / 2 + this.getWidth() / 4)
            {
                if (y > rowsTop && y < rowsTop + menuSpacing)
                {
                    langIndex = 0;
                    rowHit = true;
                } else if (y > rowsTop + menuSpacing && y < rowsTop + 2 * menuSpacing)
                {
                    langIndex = 1;
                    rowHit = true;
                } else if (y > rowsTop + 2 * menuSpacing && y < rowsTop + 3 * menuSpacing)
                {
                    langIndex = 2;
                    rowHit = true;
                } else if (y > rowsTop + 3 * menuSpacing && y < rowsTop + 4 * menuSpacing)
                {
                    langIndex = 3;
                    rowHit = true;
                } else if (y > rowsTop + 4 * menuSpacing && y < rowsTop + 5 * menuSpacing)
                {
                    langIndex = 4;
                    rowHit = true;
                } else if (y > rowsTop + 5 * menuSpacing && y < rowsTop + 6 * menuSpacing)
                {
                    langIndex = 5;
                    rowHit = true;
                }

                // langIndex may keep an earlier value when no row is hit. rowHit gates the load, so
                // only a real hit changes the language.
                if (langIndex >= 0 && langIndex < langCount && rowHit != false)
                {
                    loadStrings(langPaths[langAvailable[langIndex]]);
                    screen = 8;
                    repaint();
                }
            }


        }

        if (finished == true)
        {

            // Resume zone is the bottom-left sprite area and works only while suspended; clearing
            // finished hands later input back to normal handling.
            if (screen == 13 && x > 0 && x <= sprite.getWidth() + 7 && y > sprite.getHeight() * 8 - getHeight() / 20 && suspended == true)
            {
                resumeGame();
                suspended = false;
                finished = false;
                sprite.setFrame(0);
                paused = false;
            } else if (x >= nextButtonImage.getWidth() * 6 - 7 && y >= nextButtonImage.getHeight() * 8 - getHeight() / 20)
            {
                // Any other touch in the lower-right next-button zone ends the application.
                leave();
            }

            if (x > 0 && x < width && y > 0 && y < height)
            {
                consumed = 1;
            }

        } else if (screen == 13)
        {
            // Pause zone is bottom-left, while the game runs unpaused, unlocked and not finished,
            // and the sprite is visible. The return keeps this touch from also reaching the game
            // as a fire key.
            if (screen == 13 && x > 0 && x <= sprite.getWidth() + 4
                    && y >= (nextButtonImage.getHeight()) * 8 - getHeight() / 20 && paused == false && locked == false && finished == false)
            {
                System.out.println("game paused..............................");
                if (suspended == false && sprite.isVisible() == true)
                {
                    suspended = true;
                    paused = true;
                    sprite.setFrame(1);
                    pauseGame();
                    repaint();
                    return;
                }
            } else if ((x > 0 && x <= sprite.getWidth() + 4 && y >= (nextButtonImage.getHeight()) * 8 - getHeight() / 20 && finished == false && locked == false && paused == true))
            {
                // The same bottom-left area while paused acts as play: it shows frame 0 again and
                // resumes the game.
                System.out.println("X====" + x + "&& Y====" + y);
                if (sprite.isVisible() == true)
                {
                    if (paused == true)
                    {
                        System.out.println("play button is pressed to continue");
                        sprite.setFrame(0);
                        paused = false;
                        suspended = false;
                        resumeGame();
                        inputLock = 0;
                    }
                }
            }

        }

        // Main-menu rows are measured upward from lastItemTop, 60 pixels above the bottom, using
        // the menuSpacing from the last menu paint.
        int menuLeft = this.getWidth() / 4 + 5;
        int lastItemTop = this.getHeight() - 60;

        System.out.println("X::" + x + "Y::" + y);
        switch (screen)
        {
            // Four tap zones in a two-by-two grid go to handleKey as digit keys 1, 3, 7 and 9
            // (codes 49, 51, 55, 57), top-left to bottom-right. The next button sends 5, and the
            // bottom-left zone returns to the menu.
            case 0:
                if (x > this.getWidth() / 4 && x < this.getWidth() / 2 && y > this.getHeight() / 10 && y < this.getHeight() / 4 + this.getHeight() / 10)
                {

                    tapped = true;
                    handleKey(49);

                } else if (x > this.getWidth() / 2 + this.getWidth() / 24 && x < this.getWidth() / 2 + this.getWidth() / 3 && y > this.getHeight() / 10 && y < this.getHeight() / 4 + this.getHeight() / 10)
                {

                    tapped = true;
                    handleKey(51);
                } else if (x > this.getWidth() / 4 && x < this.getWidth() / 2 && y > this.getHeight() / 4 + this.getHeight() / 8 && y < this.getHeight() / 2 + this.getHeight() / 8)
                {

                    tapped = true;
                    handleKey(55);
                } else if (x > this.getWidth() / 2 + this.getWidth() / 24 && x < this.getWidth() / 2 + this.getWidth() / 3 && y > this.getHeight() / 4 + this.getHeight() / 8 && y < this.getHeight() / 2 + this.getHeight() / 8)
                {
                    tapped = true;
                    handleKey(57);
                }
                if (x >= nextButtonImage.getWidth() * 6 - 7 && y >= nextButtonImage.getHeight() * 8 - getHeight() / 20)
                {

                    handleKey(KEY_NUM5);
                }
                if (x > 0 && x <= sprite.getWidth() && y >= (nextButtonImage.getHeight()) * 8 - getHeight() / 22)
                {

                    screen = 9;
                    return;
                }
                break;
            // On help, the next button returns to the menu with the scroll reset. Touches near the
            // center in the top or bottom third scroll through keyPressed, which also enforces the
            // scroll limits.
            case 1:
                if (x >= nextButtonImage.getWidth() * 6 - 7 && y >= nextButtonImage.getHeight() * 8 - getHeight() / 20)
                {

                    scrollOffset = 0;
                    screen = 9;
                }
                if (x >= this.getWidth() / 2 - rightArrowImage.getWidth() && x <= this.getWidth() / 2 + rightArrowImage.getWidth() && y <= this.getHeight() / 3)
                {
                    keyPressed(KEY_NUM2);
                }
                if (x >= this.getWidth() / 2 - rightArrowImage.getWidth() * 2 && x <= this.getWidth() / 2 + rightArrowImage.getWidth() * 2 && y >= (this.getHeight() * 2) / 3)
                {
                    keyPressed(KEY_NUM8);
                }
                repaint();
                break;
            // On the sound screen, the next button returns to the menu. Zones three arrow widths
            // wide at the right and left edges, around mid-height, step the volume through
            // keyPressed.
            case 2:
                if (x >= nextButtonImage.getWidth() * 6 - 7 && y >= nextButtonImage.getHeight() * 8 - getHeight() / 20)
                {
                    screen = 9;
                    return;
                }
                if (x >= this.getWidth() - 3 * rightArrowImage.getWidth() && y >= (this.getHeight() / 2) - 3 * rightArrowImage.getHeight() && y <= (this.getHeight() / 2) + 3 * rightArrowImage.getHeight())
                {
                    keyPressed(KEY_NUM6);
                    repaint();
                    return;
                }
                if (x <= 3 * rightArrowImage.getWidth() && y >= (this.getHeight() / 2) - 3 * rightArrowImage.getHeight() && y <= (this.getHeight() / 2) + 3 * rightArrowImage.getHeight())
                {
                    keyPressed(KEY_NUM4);
                    repaint();
                }
                break;
            case 3:
                if (x >= nextButtonImage.getWidth() * 6 - 7 && y >= nextButtonImage.getHeight() * 8 - getHeight() / 20)
                {


                    scrollOffset = 0;
                    screen = 9;
                }
                if (x >= this.getWidth() / 2 - 2 * rightArrowImage.getWidth() && x <= this.getWidth() / 2 + 2 * rightArrowImage.getWidth() && y <= this.getHeight() / 3)
                {
                    keyPressed(KEY_NUM2);
                }
                if (x >= this.getWidth() / 2 - 2 * rightArrowImage.getWidth() && x <= this.getWidth() / 2 + 2 * rightArrowImage.getWidth() && y >= (this.getHeight() * 2) / 3)
                {
                    keyPressed(KEY_NUM8);
                }
                repaint();
                break;
            // A hit row selects and opens its screen at once, the same as moving the highlight
            // there and pressing fire.
            case 9:
                boolean itemHit = false;
                if (x >= menuLeft && x < this.getWidth() / 2 + this.getWidth() / 4)
                {
                    // Example: height 320 and spacing 27 put lastItemTop at 260, so row 4 covers y
                    // 261 to 286 and row 0 covers y 153 to 178.
                    if (y > lastItemTop && y < lastItemTop + menuSpacing)
                    {
                        selectedIndex = 4;
                        itemHit = true;
                    } else if (y > lastItemTop - menuSpacing && y < lastItemTop)
                    {
                        selectedIndex = 3;
                        itemHit = true;
                    } else if (y > lastItemTop - 2 * menuSpacing && y < lastItemTop - menuSpacing)
                    {
                        selectedIndex = 2;
                        itemHit = true;
                    } else if (y > lastItemTop - 3 * menuSpacing && y < lastItemTop - 2 * menuSpacing)
                    {
                        selectedIndex = 1;
                        itemHit = true;
                    } else if (y > lastItemTop - 4 * menuSpacing && y < lastItemTop - 3 * menuSpacing)
                    {
                        selectedIndex = 0;
                        itemHit = true;
                    }
                    if (selectedIndex >= 0 && itemHit != false)
                    {
                        screen = selectedIndex;
                        if (screen == 13)
                        {
                            resetGame();
                            resumeGame();
                        }
                    }

                }
                repaint();
                break;
            // In the game, the next button returns to the menu. Touches outside the two bottom
            // corner zones reach the game as KEY_NUM5 while it is neither locked nor paused.
            case 13:
                if (x >= nextButtonImage.getWidth() * 6 - 7 && y >= nextButtonImage.getHeight() * 8 - getHeight() / 20)
                {

                    scrollOffset = 0;
                    screen = 9;
                }
                System.out.println("x:" + x + "y:" + y);

                if ((x > 0 && x <= nextButtonImage.getWidth() && y >= nextButtonImage.getHeight() * 8 - getHeight() / 22 && y < this.getHeight()) || (x >= nextButtonImage.getWidth() * 6 - 2 && x < this.getWidth() && y >= nextButtonImage.getHeight() * 8 - getHeight() / 22 && y < this.getHeight()))
                {
                    consumed = 1;
                }
                if (!locked && !paused && consumed == 0)
                {
                    handleKey(KEY_NUM5);
                }
                // While locked, the bottom-left zone restarts: it stops the game-over sound,
                // resets the game and clears the pause flags.
                if (locked && x > 0 && x <= sprite.getWidth() && y >= (nextButtonImage.getHeight()) * 8 - getHeight() / 22)
                {

                    stopGameOverSound();
                    screen = 13;
                    resetGame();
                    suspended = false;
                    paused = false;
                    return;
                }

                break;

        }


    }

    /**
     * Key input is handled in three stages: language navigation, then star and pound for pause,
     * resume and leaving, then per-screen handling. Both the key code and its game action are
     * checked, so on most screens the digits 2, 4, 5, 6 and 8 act like UP, LEFT, FIRE, RIGHT and
     * DOWN.
     */
    public void keyPressed(int code)
    {
        int gameAction = this.getGameAction(code);
        this.getGraphics();
        try
        {

            if (screen == 11)
            {

                if (gameAction == Canvas.DOWN || code == KEY_NUM8)
                {
                    System.out.println("count:::" + langIndex);
                    // Moving down from the last row, langCount - 1, wraps to 0, and moving up from
                    // 0 wraps to the last row. Each move reloads the strings, so the screen shows
                    // the highlighted language before it is confirmed.
                    if (langIndex > langCount - 2)
                    {
                        langIndex = 0;

                    } else
                    {
                        langIndex++;
                    }
                    loadStrings(langPaths[langAvailable[langIndex]]);

                }
                if (gameAction == Canvas.UP || code == KEY_NUM2)
                {


                    langIndex--;
                    if (langIndex < 0)
                    {
                        langIndex = langCount - 1;

                    }
                    loadStrings(langPaths[langAvailable[langIndex]]);

                }
                // Fire confirms the language and sets the logo screen; run() then times the logo
                // and the splash.
                if (gameAction == Canvas.FIRE || code == KEY_NUM5)
                {
                    loadStrings(langPaths[langAvailable[langIndex]]);
                    screen = 8;
                }
                repaint();
            }
            // While finished, only star (resume, if suspended) and pound (save and quit) do
            // anything; the per-screen switch below is skipped.
            if (finished == true)
            {
                if (screen == 13 && code == KEY_STAR && suspended == true)
                {
                    resumeGame();
                    inputLock = 0;
                    suspended = false;
                    paused = false;
                    finished = false;
                    return;
                } else if (code == KEY_POUND)
                {
                    System.out.println(".....state hide bool...");
                    saveState();
                    leave();

                }
            } else
            {
                // On the game screen, while not locked, star pauses a running game and resumes a
                // paused one, and pound saves and goes back to the menu.
                if (!suspended && !paused && screen == 13 && code == KEY_STAR && locked == false)
                {
                    paused = true;
                    suspended = true;
                    stopGameOverSound();
                    pauseGame();
                    repaint();
                } else if (paused && code == KEY_STAR && screen == 13 && locked == false)
                {
                    resumeGame();
                    paused = false;
                    suspended = false;
                    inputLock = 0;
                    repaint();

                }

                else if (code == KEY_POUND && screen == 13 && locked == false)
                {
                    try
                    {
                        System.out.println(".....state hide bool1...");
                        if (screen == 13)
                        {
                            pauseGame();
                            stopGameOverSound();
                            saveState();

                        }
                        inputLock = 0;
                        screen = 9;
                        repaint();
                    } catch (Exception e)
                    {
                    }

                }
                // Works on screen as the steps above left it, so a pound that just switched to the
                // menu is also handled by the menu case.
                switch (screen)
                {
                    case 0:
                        handleKey(code);
                        break;
                    case 1:
                        if (gameAction == Canvas.FIRE || code == KEY_NUM5 || code == KEY_POUND)
                        {
                            System.out.println(".....state help...");
                            screen = 9;
                            inputLock = 0;
                        }
                        // Up works while visibleLines * scrollOffset is positive, and down while
                        // scrollOffset is below lineCount - visibleLines. Example: 20 wrapped
                        // lines with 12 visible allow offsets 0 to 8.
                        if ((gameAction == Canvas.UP || code == KEY_NUM2) && visibleLines * scrollOffset > 0)
                        {
                            scrollOffset--;
                        } else if ((gameAction == Canvas.DOWN || code == KEY_NUM8) && scrollOffset < lineCount - visibleLines)
                        {
                            scrollOffset++;
                        }
                        repaint();
                        break;

                    case 2:
                        if (gameAction == Canvas.FIRE || code == KEY_POUND)
                        {
                            System.out.println(".....state sound...");

                            screen = 9;

                            inputLock = 0;
                        }
                        // Example: at level 3, left sets level 2 and any existing player to 40.
                        // Reaching 0 also turns sound off, and any raise turns it back on.
                        if (gameAction == Canvas.LEFT || code == KEY_NUM4)
                        {
                            if (volumeLevel > 0)
                            {
                                volumeLevel--;

                                if (hitPlayer != null)
                                {
                                    hitVolume.setLevel(20 * volumeLevel);
                                }
                                if (gameOverPlayer != null)
                                {
                                    gameOverVolume.setLevel(20 * volumeLevel);
                                }

                            }
                            if (volumeLevel == 0)
                            {
                                soundOn = false;
                            }

                            screen = 2;
                            inputLock = 0;


                        } else if (gameAction == Canvas.RIGHT || code == KEY_NUM6)
                        {
                            if (volumeLevel < 5)
                            {
                                soundOn = true;
                                volumeLevel++;
                                if (hitPlayer != null)
                                {
                                    hitVolume.setLevel(20 * volumeLevel);
                                }
                                if (gameOverPlayer != null)
                                {
                                    gameOverVolume.setLevel(20 * volumeLevel);
                                }
                            }

                            screen = 2;

                        }

                        repaint();
                        break;

                    case 3:
                        if (gameAction == Canvas.FIRE || code == KEY_NUM5 || code == KEY_POUND)
                        {
                            System.out.println(".....state about...");
                            screen = 9;
                            inputLock = 0;
                        }
                        // The about screen uses the same scroll limits as help, based on the lines
                        // from its own wrapped text.
                        if ((gameAction == Canvas.UP || code == KEY_NUM2) && visibleLines * scrollOffset > 0)
                        {
                            scrollOffset--;
                        } else if ((gameAction == Canvas.DOWN || code == KEY_NUM8) && scrollOffset < lineCount - visibleLines)
                        {
                            scrollOffset++;
                        }
                        repaint();
                        break;
                    case 5:
                        if (gameAction == Canvas.FIRE || code == KEY_NUM5 || code == KEY_POUND)
                        {
                            System.out.println(".....state hscore...");
                            screen = 9;
                            inputLock = 0;
                            repaint();
                        }
                        break;

                    case 13:
                        handleKey(code);
                        break;


                    case 9:
                        if (gameAction == Canvas.DOWN || code == KEY_NUM8)
                        {

                            // Down past the last row, optionCount - 1, wraps to 0, and up from 0
                            // wraps to the last row.
                            if (selectedIndex > optionCount - 2)
                            {
                                selectedIndex = 0;
                            } else
                            {
                                selectedIndex++;
                            }

                        }
                        if (gameAction == Canvas.UP || code == KEY_NUM2)
                        {


                            selectedIndex--;
                            if (selectedIndex < 0)
                            {
                                selectedIndex = optionCount - 1;
                            }


                        }
                        // Fire opens the screen whose number equals the selected row and resets
                        // the scroll for the help and about texts.
                        if (gameAction == Canvas.FIRE || code == KEY_NUM5)
                        {

                            scrollOffset = 0;
                            screen = selectedIndex;
                            if (screen == 13)
                            {
                                if (suspended == true)
                                {
                                    suspended = false;
                                }
                                resumeGame();
                                resetGame();

                                inputLock = 0;
                                screen = 13;
                            }

                        }
                        repaint();
                        break;
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    abstract void handleKey(int keyCode);

    /**
     * An interruption is printed and ends the wait early.
     */
    private static void sleepMillis(int ms)
    {
        try
        {
            Thread.sleep(ms);
        } catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Runs on the background thread until running is cleared. The logo (8) and splash (10) each
     * stay two seconds before moving on to the splash and the menu. The menu and intro redraw
     * through repaint, the game is drawn straight into the off-screen buffer, and nothing is drawn
     * while suspended is set.
     */
    public void run()
    {

        Graphics g = getGraphics();
        if (langCount == 1)
        {
            screen = 8;
        } else
        {
            screen = 11;
        }

        while (running)
        {
            if (suspended == false)
            {
                if (screen == 8)
                {
                    sleepMillis(2000);
                    screen = 10;
                    repaint();
                } else if (screen == 10)
                {
                    sleepMillis(2000);
                    screen = 9;
                    repaint();
                } else if (screen == 9)
                {
                    repaint();
                } else if (screen == 12)
                {
                    repaint();
                } else if (screen == 13)
                {
                    // The game bypasses paint: drawGame renders into this canvas's off-screen
                    // Graphics, flushGraphics shows the frame, and ticks is reset after each
                    // frame.
                    drawGame(g);

                    ticks = 0;
                    flushGraphics();
                } else if (screen == 0)
                {
                    drawIntro(g);
                    repaint();
                }
            }
        }

    }

    protected void keyReleased(int keyCode)
    {
        getGameAction(keyCode);
    }

    protected void keyRepeated(int keyCode)
    {
        getGameAction(keyCode);
    }
}
