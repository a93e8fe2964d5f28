import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Handles the carousel of items.
 */
public final class ItemCarousel {
	/** The number of items in the carousel */
	private static final int NUM_ITEMS = 6;
	
	public static Main game;
	
	/** The G front buffer object to draw upon */
	public static Graphics graphics;
	
	/** The item images */
	public static Image[] item;
	/** The cursor image */
	public static Image cursor;
	
	/** The item and cursor image dimensions */
	public static int w, h, cW, cH;
	
	/** The difference between the cursor and the item images */
	public static int dX, dY;
	
	/** The selected item */
	public static int selectedIndex = 0;
	
	/** The item's image index */
	public static int[] index;
	
	/** The home coordinates of the items */
	public static int[] homeX, homeY;
	/** The current position of the items to display */
	public static int[] x, y;
	
	/** The current transition frame */
	public static int frame;
	
	/** The off-screen transition coordinates */
	public static int[] startX, startY;
	
	/** The item the cursor moves to */
	public static int targetIndex;
	/** The cursor movement step, 0 while the cursor stands still */
	public static int moveStep;
	
	/**
	 * Loads the images and calculates the home and target position for each item.
	 */
	public static final void loadImages() {
		cursor = Main.dataArchive.getFrame(10);
		cW = cursor.getWidth();
		cH = cursor.getHeight();
		
		item = new Image[NUM_ITEMS];
		for (int i = 0; i < NUM_ITEMS; i++)
			item[i] = Main.dataArchive.getFrame(11 + i);
		
		// The item image is a strip of layout[12] frames, so one frame is this wide.
		w = item[0].getWidth() / Main.layout[12];
		h = item[0].getHeight();
		
		// These offsets center the cursor on an item. They are negative when the cursor is larger
		// than the item.
		dX = (w - cW) / 2;
		dY = (h - cH) / 2;
		
		//Home coordinates
		homeX = new int[NUM_ITEMS];
		homeY = new int[NUM_ITEMS];
		// Three columns share a 240-pixel width with four equal gaps. For example, w = 60 gives g
		// = 15 and columns at x = 15, 90 and 165.
		final int g = (240 - (w * 3)) / (3 + 1);
		homeX[3] = homeX[0] = g;
		homeX[1] = homeX[4] = g * 2 + w;
		homeX[2] = homeX[5] = g * 3 + w * 2;
		final int h2 = (Main.layout[1] - (h * 2)) / (2 + 1);
		// Items 0 to 2 form the top row and items 3 to 5 the bottom row, spaced evenly in the area
		// of height layout[1] that starts at layout[0].
		homeY[2] = homeY[1] = homeY[0] = Main.layout[0] + h2;
		homeY[5] = homeY[4] = homeY[3] = Main.layout[0] + h2 * 2 + h;
		
		index = new int[NUM_ITEMS];
		for (int i = 0; i < NUM_ITEMS; i++)
			index[i] = 0;
		
		startX = new int[NUM_ITEMS];
		startY = new int[NUM_ITEMS];
		//Current coordinates
		x = new int[NUM_ITEMS];
		y = new int[NUM_ITEMS];
		computeTargets();
	}
	
	/**
	 * Moves each item away from its home position, each in its own direction,
	 * until all items are outside the carousel area.
	 */
	private static void computeTargets() {
		final int[] dx = new int[NUM_ITEMS], dy = new int[NUM_ITEMS];
		final int halfW = w / 2;
		final int halfH = h / 2;
		
		dx[0] = dx[3] = -halfW;
		dx[4] = 0;
		dx[1] = 0;
		dx[5] = halfW;
		dx[2] = halfW;
		
		dy[0] = dy[2] = -halfH;
		dy[1] = -(halfH * 3 / 2);
		dy[5] = halfH;
		dy[3] = halfH;
		dy[4] = halfH * 3 / 2;
		
		for (int i = 0; i < NUM_ITEMS; i++) {
			startX[i] = homeX[i];
			startY[i] = homeY[i];
		}
		
		boolean offScreen;
		// This keeps stepping until every item lies wholly outside the carousel clip area. Items 1
		// and 4 have no horizontal step and leave only vertically. If w and h are below 2, every
		// step is 0 and the loop never ends.
		do {
			offScreen = true;
			for (int i = 0; i < NUM_ITEMS; i++) {
				startX[i] += dx[i];
				startY[i] += dy[i];
				if (startX[i] < 240 && startX[i] + w > 0 && startY[i] < Main.layout[0] + Main.layout[1] && Main.layout[0] < startY[i] + h)
					offScreen = false;
			}
		} while (!offScreen);
	}
	
	/**
	 * Sets the current positions between the home and the off-screen coordinates.
	 * 
	 * @param i the frame number, out of 8
	 */
	private static void roundPositions(final int i) {
		for (int j = 0; j < NUM_ITEMS; j++) {
			x[j] = homeX[j] + (startX[j] - homeX[j]) * i / 8;
			y[j] = homeY[j] + (startY[j] - homeY[j]) * i / 8;
		}
	}
	
	/**
	 * Slides all item positions horizontally away from their home coordinates.
	 * 
	 * @param i the frame number, out of 5
	 */
	private static void slidePositions(final int i) {
		for (int j = 0; j < NUM_ITEMS; j++) {
			x[j] = homeX[j] - 240 * i / 5;
			y[j] = homeY[j];
		}
	}
	
	/**
	 * Runs the transition of the items.
	 * 
	 * @param entering true to move the items towards their home positions
	 * @param mode 0 slides the items, any other value moves them in all directions
	 */
	private static void runTransition(final boolean entering, final int mode) {
		int frames = 8;
		if (mode == 0)
			frames = 5;
		// The frame is stepped before positions are set. Entering therefore first draws frame
		// frames - 2 and stops at frame 0, the home positions. Leaving starts at 0 and stops at
		// frames - 1.
		frame = entering ? frames - 1 : 0;
		final int step = entering ? -1 : 1;
		do {
			((TimedCanvas) game).tickFrame();
			Main.updateAnimations();
			
			frame += step;
			if (mode == 0)
				slidePositions(frame);
			else
				roundPositions(frame);
			
			if (((TimedCanvas) game).shouldRender())
				paint();
			
			((TimedCanvas) game).sleepRemainder();
		} while (frame > 0 && frame < frames - 1);
	}
	
	/** 
	 * Paints the carousel.
	 */
	private static void paint() {
		game.drawTitle();
		
    	//Clips the area
    	graphics.setClip(0, Main.layout[0], 240, Main.layout[1]);
    	
    	//Cursor
    	int xc = dX + x[selectedIndex] + (x[targetIndex] - x[selectedIndex]) * moveStep / 3;
    	int yc = dY + y[selectedIndex] + (y[targetIndex] - y[selectedIndex]) * moveStep / 3;
		graphics.drawImage(cursor, xc, yc, 0);
    	
    	//Items
    	final int t = Main.layout[0], h = Main.layout[1];
    	for (int i = 0; i < NUM_ITEMS; i++) {
    		int Z = x[i], y = ItemCarousel.y[i];
    		int W = w, H = ItemCarousel.h;
    		
        	// Items wholly outside the carousel area are skipped.
        	if (Z >= 240 || Z + w <= 0 || y >= t + h || y + ItemCarousel.h <= t)
        		continue;
        	
        	// The item's rectangle is intersected with the carousel area, so the clip never
        	// extends beyond it.
        	if (Z < 0) {
        		W -= 0 - Z;
        		Z = 0;
        	}
        	if (Z + W > 240)
        		W = 240 - Z;
        	if (y < t) {
        		H -= t - y;
        		y = t;
        	}
        	if (y + H > t + h)
        		H = t + h - y;
        	graphics.setClip(Z, y, W, H);
    		// index advances in half steps, so index / 2 selects the strip frame. Shifting the
    		// image left by that many frame widths brings that frame under the clip.
    		graphics.drawImage(item[i], x[i] - w * (index[i] / 2), ItemCarousel.y[i], 0);
    	}
    	game.drawCurtain();
    	((GameCanvas) game).flushGraphics();
	}
	
	/**
	 * Moves the cursor towards the next item.
	 * 
	 * @param direction 1 left, 2 right, 3 up, 4 down, anything else no move
	 */
	private static void moveCursor(final int direction) {
		// While a move is under way, input is ignored. After three calls the move is committed and
		// targetIndex becomes the selection.
		if (moveStep > 0) {
			moveStep++;
			if (moveStep < 3)
				return;
			selectedIndex = targetIndex;
			moveStep = 0;
		}
    	if (direction == 1) {
    		targetIndex--;
    		if (targetIndex < 0)
    			targetIndex += NUM_ITEMS;
    	}
    	if (direction == 2)
    		targetIndex = (targetIndex + 1) % NUM_ITEMS;
    	// Up and down add or subtract 3 modulo 6, which switches rows in the same column. For
    	// example, 1 goes to 4.
    	if (direction == 3) {
    		targetIndex -= 3;
    		if (targetIndex < 0)
    			targetIndex += NUM_ITEMS;
    	}
    	if (direction == 4)
    		targetIndex = (targetIndex + 3) % NUM_ITEMS;
    	// The title and description of the new target are set once, at the start of the move.
    	if (selectedIndex != targetIndex) {
    		Main.setPendingText(Main.itemTitles[targetIndex]);
    		Main.setListItems(Main.itemDescriptions[targetIndex], false);
    		moveStep = 1;
    	}
	}
	
	/**
	 * Advances the image index of the selected item and rewinds the others.
	 */
	private static void animateItems() {
    	for (int j = 0; j < NUM_ITEMS; j++) {
    		if (j == selectedIndex) {
    			if (Main.layout[14] > 0) {
    				// (layout[12] - 1) * 2 is the index of the last frame. The selected item stops
    				// there, while the other items rewind toward 0.
    				if (index[j] >= (Main.layout[12] - 1) * 2)
    					continue;
    				index[j] = index[j] + Main.layout[14];
    			} else
    				index[j] = (Main.layout[12] - 1) * 2;
    		} else if (Main.layout[15] > 0) {
    			if (index[j] <= 0)
    				continue;
    			index[j] = index[j] - Main.layout[15];
    		} else
    			index[j] = 0;
    	}
	}
	
	/**
	 * The main method of the carousel items.
	 * 
	 * @return the selected item, 5 when leaving
	 */
	public static final int runMenu() {
		targetIndex = selectedIndex;
		Main.setPendingText(Main.itemTitles[targetIndex]);
		Main.setListItems(Main.itemDescriptions[targetIndex], false);
		Main.panelOpen = 0;
		Main.settleItems();
		((TimedCanvas) game).beginFrames();
		runTransition(true, 5);
		Main.setPanelText(Main.selectLabel, true);
		Main.setPanelText(Main.exitLabel, false);
		Main.setSlideDirection(0);
		boolean exit = false, exitKeyPressed = false;
		int lastKeys = 0, keys;
		do {
    		((TimedCanvas) game).tickFrame();
    		
    		int direction = 0;
    		// Keys act only when the key state changes, so a held key triggers its action once.
    		if ((keys = ((TimedCanvas) game).getKeyStates()) != lastKeys) {
    			//Up/down/left/right
    			if ((keys & GameCanvas.LEFT_PRESSED) != 0)
    				direction = 1;
    			if ((keys & GameCanvas.RIGHT_PRESSED) != 0)
    				direction = 2;
    			if ((keys & GameCanvas.UP_PRESSED) != 0)
    				direction = 3;
    			if ((keys & GameCanvas.DOWN_PRESSED) != 0)
    				direction = 4;
    			//Select
    			if ((keys & (GameCanvas.FIRE_PRESSED | 0x2000)) != 0 && (selectedIndex != 5 || game.showMenu(Main.exitQuestion, Main.confirmChoices, 0) == 0)) {
    				exit = true;
    			}
    			//Exit
    			if ((keys & 0x4000) != 0 && game.showMenu(Main.exitQuestion, Main.confirmChoices, 0) == 0) {
    				TimedCanvas.pauseOneSecond();
    				exit = true;
    				exitKeyPressed = true;
    			}
    			lastKeys = keys;
    		}
    		moveCursor(direction);
    		animateItems();
        	Main.updateAnimations();
        
        	if (((TimedCanvas) game).shouldRender())
        		paint();
        
        	((TimedCanvas) game).sleepRemainder();
		} while (!exit);
		//Exit
		Main.setPendingText(null);
		Main.setListItems((int[][]) null, false);
		Main.setSlideDirection(1);
		// Leaving through the exit key always reports 5, whatever item is selected.
		if (exitKeyPressed)
			selectedIndex = 5;
		// Item 0 leaves with the horizontal slide. Any other item, including 5 on exit, leaves
		// with the all-directions move.
		runTransition(false, selectedIndex);
		return selectedIndex;
	}
}
