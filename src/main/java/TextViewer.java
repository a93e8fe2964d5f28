/*
 * Shows one text, wrapped to the screen width, in a view that scrolls line by line until a close
 * key is pressed. show works out the layout and wraps the text, slides it in through slide, then
 * runs a frame loop that scrolls with key repeat, advances the arrow wobble and redraws through
 * paint. At the end it slides the text out and releases the lines and arrow images. paint and
 * slide read static fields that show sets, so they only work while show is running.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class TextViewer
{
    /**
     * Twelve-step vertical bob applied to the up arrow as is and to the down arrow negated.
     */
    public static final int[] wobbleOffsets = { 0, 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1 };

    public static Main main;
    public static Graphics graphics;
    public static int[][] lines;
    /**
     * First wrapped line drawn; scrolling keeps topLine plus visibleLines no greater than
     * lineCount.
     */
    public static int topLine;
    public static int lineCount;
    public static int visibleLines;
    public static int textTop;
    public static int textHeight;
    public static int lineSpacing;
    public static int wrapWidth;
    public static int slideOffset;
    public static int wobbleFrame;
    /**
     * Taken from the up arrow image and used to place both arrows.
     */
    public static int arrowWidth;
    public static int arrowHeight;
    public static Image upArrow;
    public static Image downArrow;


    /**
     * Six timed frames that move slideOffset in steps of 48 between 0 and ±240: in from -240 or
     * 240 to 0, or out from 0 to -240 or 240. The wobble frame does not advance during a slide.
     */
    private static void slide(boolean slideIn, boolean leftSide)
    {

        ((TimedCanvas)main).beginFrames();

        int i = 6;
        for (int j = 0; j < i; j++)
        {
            ((TimedCanvas)main).tickFrame();
            if (slideIn)
            {
                if (leftSide)
                {
                    slideOffset = (240 * j / (i - 1) - 240);
                }
                else
                {
                    slideOffset = (-(240 * j / (i - 1)) + 240);
                }
            }
            else if (leftSide)
            {
                slideOffset = (-(240 * j / (i - 1)));
            }
            else
            {
                slideOffset = (240 * j / (i - 1));
            }
            Main.updateAnimations();

            if (((TimedCanvas)main).shouldRender())
            {
                paint();
            }

            ((TimedCanvas)main).sleepRemainder();

        }
    }

    /**
     * Lines are drawn at x layout[16] plus slideOffset, and both arrows sit at the right edge
     * inset by layout[33]. The down arrow subtracts the wobble offset, so the two arrows bob in
     * opposite directions. Exceptions while drawing are swallowed, and the buffer is flushed
     * either way.
     */
    private static void paint()
    {
        try {
          main.drawTitle();
          // number of lines to draw
          int i = lineCount < visibleLines ? lineCount : visibleLines;
          // Y coordinate to start at
          int j = textTop;
          int k = Main.layout[16];
          // draw text
          for (int m = 0; m < i; m++)
          {
            Main.currentFont.draw(graphics, k + slideOffset, j, lines[(m + topLine)]);
            j += lineSpacing;
          }
          // if not at top of text, draw the up arrow
          if (topLine > 0)
          {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(upArrow, 240 - Main.layout[33] - arrowWidth, textTop + Main.layout[33] + wobbleOffsets[wobbleFrame], 0);
          }
          // if not at end of text, draw the down arrow
          if (topLine + visibleLines < lineCount)
          {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(downArrow, 240 - Main.layout[33] - arrowWidth, textTop + textHeight - arrowHeight - Main.layout[33] - wobbleOffsets[wobbleFrame], 0);
          }
          main.drawCurtain();
        }
        catch (Exception ignored) {}

        ((GameCanvas)main).flushGraphics();
    }

    /**
     * Blocks until fire or key bit 0x2000 or 0x4000 is pressed; all three close the view the same
     * way, after a one-second pause.
     */
    public static final void show(String text)
    {

        wobbleFrame = 0;
        textTop = Main.layout[0];
        textHeight = (320 - textTop - 1 - Main.layout[5]);
        wrapWidth = (240 - Main.layout[16] * 2);
        lineSpacing = Main.currentFont.lineHeight;
        visibleLines = (textHeight / lineSpacing);
        upArrow = Main.dataArchive.getFrame(19);
        downArrow = Main.dataArchive.getFrame(20);
        arrowWidth = upArrow.getWidth(); arrowHeight = upArrow.getHeight();

        lines = Main.currentFont.wrap(Main.currentFont.toCodes(text), wrapWidth, true);
        lineCount = lines.length;
        topLine = 0;

        Main.setListItems((int[][])null, true);

        Main.panelOpen = 1;


        Main.setPanelText(Main.closeLabel, true);
        Main.setPanelText(Main.closeLabel, false);

        Main.setSlideDirection(0);
        slide(true, false); // slide in

        ((TimedCanvas)main).beginFrames();
        int done = 0;
        int lastKeys = 0;
        int repeatDelay = 0;
        int repeatCount = 0;
        do {
          ((TimedCanvas)main).tickFrame();

           int keys = ((TimedCanvas)main).getKeyStates();

           // repeatDelay counts frames down to the next repeat.
           if (repeatDelay > 0) {
             repeatDelay -= 1;
           }

           // Example: Down pressed on frame 0 scrolls and sets the delay to 10; the delay reaches
           // 0 on frame 10 for the first repeat, and after that a repeat comes every 2 frames.
           // With no key held, this branch still runs when the delay ends, but it does nothing.
           if ((keys != lastKeys) || (repeatDelay == 0))
           {
               if (((keys & GameCanvas.UP_PRESSED) != 0) && (topLine > 0))
               {
                   topLine -= 1;
               }
               else if (((keys & GameCanvas.DOWN_PRESSED) != 0) && (topLine + visibleLines < lineCount))
               {
                   topLine += 1;
               }
               else if ((keys & (GameCanvas.FIRE_PRESSED | 0x2000 | 0x4000)) != 0)
               {
                   done = 1;
                   TimedCanvas.pauseOneSecond();
               }
               if (keys != lastKeys)
               {
                   lastKeys = keys;
                   repeatCount = 1;
               }
               else
               {
                   repeatCount += 1;
               }
               // a held key waits longer before its first repeat
               repeatDelay = repeatCount == 1 ? 10 : 2;
           }
           Main.updateAnimations();

           // The wobble advances every frame, also while scrolling, and cycles through 12 offsets.
           wobbleFrame = ((wobbleFrame + 1) % wobbleOffsets.length);

           if (((TimedCanvas)main).shouldRender())
           {
                paint();
           }


           ((TimedCanvas)main).sleepRemainder();

        } while (done == 0);

        // On close, the pending text and list items are cleared and the slide direction is set to
        // 1 before the text slides out to the right.
        Main.setPendingText(null);

         Main.setListItems((int[][])null, false);

         Main.setSlideDirection(1);
         slide(false, false); // slide out

        // Releases the wrapped lines and arrow images before the collector runs.
        lines = ((int[][])null);
        upArrow = null;
        downArrow = null;

        System.gc();

    }
}
