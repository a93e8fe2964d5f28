/*
 * Shows a set of text pages one at a time, with left and right arrow images for turning between
 * them. init must run first: it loads the arrows, works out how many lines fit and parks the
 * arrows off screen. browse keeps the pages array, loads the start page through loadPage and runs
 * a frame loop that reads keys, scrolls or turns pages, moves the arrows through updateArrows and
 * redraws through paint. A page turn runs slide out, then turnPage, then slide in. All state lives
 * in static fields shared by these methods, and browse returns the text of the page shown when the
 * loop ends, or an empty string when closed with key bit 0x4000.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class PageBrowser
{
    // horizontal wobble offsets of the left and right arrows
    public static final int[][] ARROW_WOBBLE = { { 0, 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1 }, {  0, -1, -2, -3, -2, -1, 0, 1, 2, 3, 2, 1 } };
    
    public static Main main;
    public static Graphics graphics;
    public static int textAreaHeight;
    public static Image[] arrowImages; // [2] left and right side images
    /**
     * Current x of the left [0] and right [1] arrow; updateArrows moves them between their rest
     * positions and off screen.
     */
    public static int[] arrowX;
    /**
     * Arrow step size, raised by one per frame while the arrows leave and lowered by one per frame
     * while they return; the wobble runs only once it reaches zero.
     */
    public static int arrowSpeed;
    /**
     * Page texts by index; null entries are pages without text, skipped when counting and when
     * turning.
     */
    public static String[] pages;
    public static String selectedPage;
    public static int[][] lines;
    public static int lineCount;
    public static int visibleLines;
    /**
     * Index of the first wrapped line drawn; scrolling down stops once scrollOffset plus
     * visibleLines reaches lineCount, so drawn lines stay inside the array.
     */
    public static int scrollOffset;
    public static int shownLines;
    public static int currentPage;
    /**
     * Horizontal shift added to every text line while a slide runs, between -240 and 240.
     */
    public static int slideOffset;
    public static int pageCount;
    /**
     * One-based position of currentPage among the non-null pages, shown with pageCount as the page
     * label.
     */
    public static int pageNumber;
    public static int wobbleFrame;
    /**
     * Controls both the arrow animation and whether the left and right keys turn pages.
     */
    public static boolean arrowsVisible; 

    
    public static final void init()
    {
        arrowImages = new Image[2];
        arrowImages[0] = Main.dataArchive.getFrame(17);
        arrowImages[1] = Main.dataArchive.getFrame(18);

        arrowX = new int[2];
        arrowX[0] = Main.layout[29];
        // The right arrow rests the same margin from the right edge of the 240-pixel screen as the
        // left arrow does from the left edge.
        arrowX[1] = 240 - Main.layout[29] - (arrowImages[1].getWidth());


        // Speed starts at 1 and grows every step, so the arrows leave while speeding up; the final
        // arrowSpeed is kept so that updateArrows can bring them back with the same steps in
        // reverse.
        arrowSpeed = 1;
        arrowsVisible = false;
        // start with both arrows moved off screen
        while (arrowX[1] < 240)
        {
            arrowX[0] -= arrowSpeed;
            arrowX[1] += arrowSpeed;
            arrowSpeed++;
        }
        // number of lines that fit on screen
        textAreaHeight = (320 - Main.layout[0] - 1) - Main.layout[5];
        visibleLines = textAreaHeight / Main.layout[13];

    }


    /**
     * Makes page index current and wraps its text to the screen width minus both margins. It
     * returns false, with no lines and arrows hidden, when that page is null. currentPage is set
     * before the null check, and turnPage relies on that to keep stepping past empty pages.
     */
    private static boolean loadPage(int index)
    {

        currentPage = index;
        scrollOffset = 0;
        lineCount = 0;
        arrowsVisible = false;

         if (pages[index] == null)
         {
             return false;
         }
         lines = Main.currentFont.wrap(Main.currentFont.toCodes(pages[index]), 240 - Main.layout[27] * 2, true);



         selectedPage = pages[index];


        System.gc();

        arrowsVisible = true;
        lineCount = lines.length;

        // Only as many lines as fit are drawn; paint adds scrollOffset, so scrolling moves the drawn
        // lines through the page.
        shownLines = lineCount < visibleLines ? lineCount : visibleLines;


        // find the position of the current page among pages that have text
        int i = 0;
        for (int j = 0; j < pages.length; j++) {
          if (pages[j] != null) {
            i++;
            if (j == index) {
              pageNumber = i;
            }
          }
        }
        // display the page number
        Main.setPendingText(Main.smallFont.toCodes(String.valueOf(pageNumber).concat(" / ").concat(String.valueOf(pageCount))));
        System.gc();

        return true;
    }

    /**
     * Steps from currentPage one page in the given direction, wrapping at both ends, until
     * loadPage accepts a page; it tries at most pages.length times. Example: four pages, page 3,
     * forward gives next 4, which wraps to 0.
     */
    private static void turnPage(boolean forward)
    {
         int i = pages.length;
         for (int j = 0; j < i; j++)
         {
             int next;
             if (forward)
             {
                 next = currentPage + 1;
             }
             else
             {
                 next = currentPage - 1;
             }
             if (next < 0)
             {
                 next = i - 1;
             }
             else if (next > i - 1)
             {
                 next = 0;
             }
             if (loadPage(next)) {
                 break;
             }
         }
     }


     /**
      * While visible, speed is lowered before each move, so the inward steps retrace the outward
      * ones and the arrows land at rest; after that only the wobble frame advances. While hidden,
      * speed is raised after each move until the right arrow passes x 240. Example: outward moves
      * 1, 2, 3 leave speed 4, and the inward moves then go 3, 2, 1, 0.
      */
     private static void updateArrows()
     {
         if (arrowsVisible)
         {
             if (arrowSpeed <= 0)
             {
                 wobbleFrame = ((wobbleFrame + 1) % ARROW_WOBBLE[0].length);
             }
             else
             {
                 arrowSpeed -= 1;
                 arrowX[0] += arrowSpeed;
                 arrowX[1] -= arrowSpeed;
                 wobbleFrame = 0;
             }
         }
         else if (arrowX[1] < 240)
         {
             arrowX[0] -= arrowSpeed;
             arrowX[1] += arrowSpeed;
             arrowSpeed += 1;
             wobbleFrame = 0;
         }
     }


     /**
      * Draws the title, then shownLines lines starting at wrapped line scrollOffset and shifted by
      * slideOffset, then both arrows at their wobbling x on row layout[28] with the clip reset to
      * the full 240x320 screen, then the curtain. Any exception while drawing is swallowed, and
      * the buffer is flushed either way.
      */
     private static void paint()
     {
         try
         {
            main.drawTitle();

            int i = Main.layout[0];

            for (int j = 0; j < shownLines; j++)
            {
                Main.currentFont.draw(graphics, Main.layout[27] + slideOffset, i, lines[j + scrollOffset]);
                i += Main.layout[13];
            }



            graphics.setClip(0, 0, 240, 320);

            for (int j = 0; j < 2; j++)
            {
                graphics.drawImage(arrowImages[j], arrowX[j] + ARROW_WOBBLE[j][wobbleFrame], Main.layout[28], 0);
            }

            main.drawCurtain();
         }
         catch (Exception ignored) {}
         ((GameCanvas)main).flushGraphics();
     }


     /**
      * Runs six timed frames that move slideOffset in steps of 48. Sliding in from the left goes
      * -240 to 0 and from the right 240 to 0. Sliding out goes 0 to -240 on the left side or 0 to
      * 240 otherwise. The arrows keep moving during the slide.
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
             updateArrows();
             if (((TimedCanvas)main).shouldRender())
             {
                paint();
             }

             ((TimedCanvas)main).sleepRemainder();

         }
     }



     /**
      * Shows pageTexts from startPage and blocks until closed. pageCount is counted before
      * loadPage runs because the page label loadPage sets uses it.
      */
     public static final String browse(String[] pageTexts, int startPage)
     {

         pages = pageTexts;
         pageCount = 0;
         for (int i = 0; i < pages.length; i++)
         {
             if (pages[i] != null)
             {
                 pageCount += 1;
                 if (i == startPage)
                 {
                     pageNumber = pageCount;
                 }
             }
         }
         Main.setListItems((int[][])null, true);

         Main.panelOpen = 1;
         loadPage(startPage);
         slide(true, false);
         // Replaces the true set by loadPage, so a single page shows no arrows and ignores the
         // left and right keys.
         arrowsVisible = pageCount > 1;

         boolean done = false;

         int keys;
         int lastKeys = 0;
         ((TimedCanvas)main).beginFrames();
           do
           {
             ((TimedCanvas)main).tickFrame();

             // Keys act only when the key state changes, so holding a key scrolls one line, not
             // one line per frame.
             if ((keys = ((TimedCanvas)main).getKeyStates()) != lastKeys)
             {
                 if (((keys & GameCanvas.UP_PRESSED) != 0) && (scrollOffset > 0))
                 {
                     scrollOffset -= 1;
                 }
                 else if (((keys & GameCanvas.DOWN_PRESSED) != 0) && (scrollOffset + visibleLines < lineCount))
                 {
                     scrollOffset += 1;
                 }
                 else if (((keys & GameCanvas.LEFT_PRESSED) != 0) && (arrowsVisible))
                 {
                     // Clearing arrowsVisible first makes the arrows retreat during the slides.
                     // The page leaves toward the right and the previous page enters from the
                     // left; loadPage sets the flag again when a page loads.
                     arrowsVisible = false;

                     slide(false, false);
                     turnPage(false);
                     slide(true, true);

                 }
                 else if (((keys & GameCanvas.RIGHT_PRESSED) != 0) && (arrowsVisible))
                 {
                     arrowsVisible = false;

                     // Mirror of the left key: the page leaves toward the left and the next page
                     // enters from the right.
                     slide(false, true);
                     turnPage(true);
                     slide(true, false);

                 }
                 else
                 {
                     if (((keys & GameCanvas.FIRE_PRESSED) != 0))
                     {

                         done = true;
                     }
                     else if ((keys & 0x2000) != 0) {
                         done = true;
                         TimedCanvas.pauseOneSecond();
                     } else if (((keys & 0x4000) != 0))
                     {

                         // Empties the result, which also picks the rightward closing slide below.
                         selectedPage = "";

                         done = true;
                         TimedCanvas.pauseOneSecond();
                     }
                 }
                 lastKeys = keys;
             }
             Main.updateAnimations();

             updateArrows();

             if (((TimedCanvas)main).shouldRender())
             {
                paint();
             }

             ((TimedCanvas)main).sleepRemainder();
         } while (!done);
         arrowsVisible = false;
         // A non-empty result leaves toward the left and an empty one toward the right.
         if (selectedPage.length() > 0)
         {
             slide(false, true);
         }
         else
         {
             slide(false, false);
         }
         // Drops the wrapped lines so the collector can reclaim them once the browser closes.
         lines = ((int[][])null);
         System.gc();

         return selectedPage;
     }






}
