/*
 * Runs a full-screen picker on a 240 by 320 canvas that returns a text value, either chosen from
 * Main.contactEntries or typed on an animated on-screen numpad. selectNumber builds a scrolling
 * list whose first row opens the numpad and whose other rows open a sub-list of one entry's
 * remaining strings; with no entries it goes straight to enterNumber. Each screen runs its own
 * frame loop on the game canvas: read key states, update animation fields, draw when shouldRender
 * allows, then wait out the frame. All state lives in static fields shared between these loops and
 * the drawing methods, and the numpad arrays and images exist only while enterNumber runs.
 * computeLayout must run first, since list sizes come from the fields it sets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SettingsStore
{
	/**
	 * Initialise la liste et le pavé numérique
	 *
	 */
	public static final void computeLayout()
	{
		// The list area is the screen height less the top band layout[0], the bottom band
		// layout[5] and one pixel; visibleRows is how many whole rows of height layout[13] fit,
		// e.g. 200 / 20 gives 10.
		viewHeight = 320 - Main.layout[0] - 1 - Main.layout[5];
		visibleRows = viewHeight / Main.layout[13];
		selectionImage = Main.selectionImage;
		marginX = Main.layout[16];
		// Row text is truncated to innerWidth, which is the 240-pixel width less marginX on each
		// side.
		innerWidth = 240 - Main.layout[16] * 2;
	}
	
	/**
	 * Construit la liste principale : l'en-tête puis une ligne par entrée.
	 */
	private static void buildContactRows()
	{
		// -1 marks "no entries", which sends selectNumber straight to the numpad.
		rowCount = -1;
		
		if (Main.contactEntries != null && Main.contactEntries.length > 0)
		{
			// One extra row comes first for the header, so entry i lands in row i + 1;
			// selectNumber undoes this shift when it maps a row back to an entry.
			rowCount = Main.contactEntries.length + 1;
			
			contactRows = new int[rowCount][];
			contactRows[0] = Main.headerText;
			
			for (int i = 0; i < rowCount - 1; i++)
			{
				// Element 0 of each entry is its label and is shown here; the remaining elements
				// form its sub-list.
				int[] text = Main.smallFont.toCodes(Main.contactEntries[i][0]);
				contactRows[i + 1] = Main.smallFont.truncate(text, innerWidth);
			}
		}
	}
	
	/**
	 * Charge les lignes de l'entrée choisie.
	 *
	 * @param index indice de l'entrée
	 */
	private static void loadNumbers(int index)
	{
		// rowCount becomes the number of strings after the label, which is 0 for an entry holding
		// only a label.
		rowCount = Main.contactEntries[index].length - 1;
		
		currentRows = new int[rowCount][];
		
		for (int x = 0; x < rowCount; x++)
		{
			int[] text = Main.smallFont.toCodes(Main.contactEntries[index][x + 1]);
			text = Main.smallFont.truncate(text, innerWidth);
			currentRows[x] = text;
		}
		
		System.gc();
	}
	
	/**
	 * Dessine la liste courante avec la surbrillance de la ligne choisie.
	 */
	private static void drawRows()
	{
		try
		{
			game.drawTitle();
			int sy = Main.layout[0];
			int rh = Main.layout[13];
			int y = Main.layout[0];
			
			// The highlight is drawn only while the list is at rest horizontally, not during
			// slideTransition.
			if (offsetX == 0)
			{
				graphics.setClip(0, sy, 240, viewHeight);
				// moveStep counts half rows, so the bar sits between rows while moving: with rh
				// 20, selectedRow 3 and moveStep 1 it is drawn 70 pixels below the list top,
				// before scrolling.
				graphics.drawImage(selectionImage, 0, y - scrollY + selectedRow * rh + rh * moveStep / 2, 0);
			}
			
			for (int i = 0; i < rowCount; i++)
			{
				int by = y - scrollY;
				
				// Only rows that overlap the visible band are drawn.
				if (by < sy + viewHeight && sy < by + rh)
					Main.smallFont.drawClipped(graphics, offsetX + marginX, by, offsetX + marginX, sy, innerWidth, viewHeight, currentRows[i]);
				
				y += rh;
			}
			
			game.drawCurtain();
		}
		catch (Exception _ex)
		{ /* ignored */ }
		
		// Exceptions while drawing are dropped, but the buffer is still flushed so the frame loop
		// keeps running.
		game.flushGraphics();
	}
	
	/**
	 * Avance la sélection et fait défiler la liste vers la ligne choisie.
	 */
	private static void updateScroll()
	{
		// Moving down, moveStep climbs 0, 1, 2 and only then selectedRow advances; moving up,
		// selectNumber has already decremented selectedRow and set moveStep to 2, so it counts
		// down to 0. Either way moveDir returns to 0, which lets selectNumber handle keys again.
		if (moveDir > 0)
		{
			if (moveStep < 2)
			{
				moveStep += moveDir;
			}
			else
			{
				selectedRow++;
				moveStep = 0;
				moveDir = 0;
			}
		}
		else if (moveDir < 0)
		{
			if (moveStep > 0)
			{
				moveStep += moveDir;
			}
			else
			{
				moveStep = 0;
				moveDir = 0;
			}
		}
		
		int ty;
		
		// The target offset centres the selected row in the view, then is clamped so the list
		// neither scrolls above its top nor past its last full page; e.g. rh 20, viewHeight 200
		// and row 10 give 200 - 90 = 110.
		if (rowCount <= visibleRows)
			ty = 0;
		else
			ty = selectedRow * Main.layout[13] + (Main.layout[13] - viewHeight) / 2;
		
		if (rowCount > visibleRows)
		{
			if (ty < 0)
				ty = 0;
			else if (ty > (rowCount - visibleRows) * Main.layout[13])
				ty = (rowCount - visibleRows) * Main.layout[13];
		}
		
		// scrollSpeed grows by one per frame while the next step would not pass the target, and is
		// halved when it would; once it falls below 2 the list snaps to the target. From 0 toward
		// 10: steps of 1, 2 and 4 reach 7, the speed halves to 2 to reach 9, then drops to 1 and
		// the list snaps to 10.
		if (ty > scrollY)
		{
			boolean flag = false;
			
			while (scrollY + scrollSpeed > ty)
			{
				flag = true;
				scrollSpeed /= 2;
				
				if (scrollSpeed < 2)
					break;
			}
			
			if (!flag)
				scrollSpeed++;
			
			if (scrollSpeed < 2 && flag)
			{
				scrollY = ty;
				scrollSpeed = 0;
			}
			else
			{
				scrollY += scrollSpeed;
			}
		}
		else if (ty < scrollY)
		{
			// Mirror of the branch above with negative speeds, snapping once the speed rises above
			// -2.
			boolean flag = false;
			
			while (scrollY + scrollSpeed < ty)
			{
				flag = true;
				scrollSpeed /= 2;
				
				if (scrollSpeed > -2)
					break;
			}
			
			if (!flag)
				scrollSpeed--;
			
			if (scrollSpeed > -2 && flag)
			{
				scrollY = ty;
				scrollSpeed = 0;
			}
			else
			{
				scrollY += scrollSpeed;
			}
		}
	}
	
	/**
	 * Fait glisser la liste horizontalement en six images.
	 *
	 * @param slideIn   vrai pour faire entrer la liste, faux pour la faire sortir
	 * @param direction sens du glissement
	 */
	private static void slideTransition(boolean slideIn, boolean direction)
	{
		((TimedCanvas) game).beginFrames();
		
		// Six frames put offsetX at multiples of 48: entering, the list moves from -240 (direction
		// true) or 240 to 0; leaving, it moves from 0 to -240 (direction true) or 240.
		for (int i = 0; i < 6; i++)
		{
			((TimedCanvas) game).tickFrame();
			
			if (slideIn)
			{
				if (direction)
					offsetX = 240 * i / 5 - 240;
				else
					offsetX = -(240 * i / 5) + 240;
			}
			else if (direction)
				offsetX = -(240 * i / 5);
			else
				offsetX = 240 * i / 5;
			
			// Shared animations still advance on frames where drawing is skipped.
			Main.updateAnimations();
			
			if (((TimedCanvas) game).shouldRender())
				drawRows();
			
			((TimedCanvas) game).sleepRemainder();
		}
	}
	
	/**
	 * Interpole les quatre coins de la grille puis place les 4 x 3 cases.
	 */
	private static void updateCells()
	{
		for (int i = 0; i < 4; i++)
		{
			// Integer interpolation of each corner from start to end; when animStep equals
			// animSteps it lands exactly on the end value.
			curX[i] = startX[i] + (endX[i] - startX[i]) * animStep / animSteps;
			curY[i] = startY[i] + (endY[i] - startY[i]) * animStep / animSteps;
		}
		
		int idx = 0;
		
		// Corners 0 and 1 form the top edge and 2 and 3 the bottom edge; each cell origin is
		// placed by bilinear interpolation at row/4 of the height and col/3 of the width, so the
		// cells follow the grid as it stretches.
		for (int row = 0; row < 4; row++)
		{
			int x0 = curX[0] + (curX[2] - curX[0]) * row / 4;
			int y0 = curY[0] + (curY[2] - curY[0]) * row / 4;
			int x1 = curX[1] + (curX[3] - curX[1]) * row / 4;
			int y1 = curY[1] + (curY[3] - curY[1]) * row / 4;
			
			for (int col = 0; col < 3; col++)
			{
				cellX[idx] = x0 + (x1 - x0) * col / 3;
				cellY[idx] = y0 + (y1 - y0) * col / 3;
				idx++;
			}
		}
	}
	
	/**
	 * Dessine les cases du pavé et la zone de saisie.
	 */
	private static void drawCells()
	{
		int sy = Main.layout[0];
		
		for (int i = 0; i < 12; i++)
		{
			// Cells lying entirely outside the screen width or the list band are skipped.
			if (cellX[i] < 240 && 0 < cellX[i] + cellW && cellY[i] < sy + viewHeight && sy < cellY[i] + cellH)
			{
				graphics.setClip(cellX[i], cellY[i], cellW, cellH);
				// cellImage is a horizontal strip of layout[21] frames, each cellW wide;
				// cellOffset picks the frame, so a higher offset shows a more pressed cell.
				graphics.drawImage(cellImage, cellX[i] - cellW * cellOffset[i], cellY[i], 0);
				graphics.setClip(cellX[i] + charOffsetX, cellY[i] + charOffsetY, charImgW, charImgH);
				// charSheet holds 12 glyphs side by side in NUMPAD_CHARS order, and cell i shows
				// glyph i centred in the cell.
				graphics.drawImage(charSheet, cellX[i] + charOffsetX - i * charImgW, cellY[i] + charOffsetY, 0);
			}
		}
		
		// The clip is reset to the full screen before drawing the input box and the typed text
		// centred inside it.
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(inputBox, strX, Main.layout[24], 0);
		int tx = (strWidth - Main.largeFont.measure(typedCodes)) / 2;
		Main.largeFont.draw(graphics, strX + tx, Main.layout[24] + Main.layout[25], typedCodes);
	}
	
	/**
	 * Anime l'arrivée ou le départ du pavé et de la zone de saisie.
	 *
	 * @param slideIn vrai pour l'arrivée, faux pour le départ
	 */
	private static void animateEntry(boolean slideIn)
	{
		sliding = slideIn;
		
		if (slideIn)
		{
			// Entering, the corners start far to the right and spread from -640 to 640 vertically,
			// so the grid shrinks into its final rectangle at layout[17], layout[18] with size
			// layout[19] by layout[20].
			startX[0] = 240 + cellW;
			startY[0] = -640;
			startX[1] = 720;
			startY[1] = -640;
			startX[2] = 240 + cellW;
			startY[2] = 640;
			startX[3] = 720;
			startY[3] = 640;
			endX[0] = Main.layout[17];
			endX[2] = Main.layout[17];
			endX[1] = Main.layout[17] + Main.layout[19];
			endX[3] = Main.layout[17] + Main.layout[19];
			endY[0] = Main.layout[18];
			endY[1] = Main.layout[18];
			endY[2] = Main.layout[18] + Main.layout[20];
			endY[3] = Main.layout[18] + Main.layout[20];
			slideStep = 1;
			// The input box is pushed left from its centred x by 1, 2, 3 and so on until it is off
			// screen; slideStep then holds one more than the last step, and updateCellOffsets
			// replays the steps in reverse, bringing strX back exactly to the centred value.
			strX = (240 - strWidth) / 2;
			
			while (strX + strWidth > 0)
				strX -= slideStep++;
		}
		else
		{
			startX[0] = Main.layout[17];
			startX[2] = Main.layout[17];
			startX[1] = Main.layout[17] + Main.layout[19];
			startX[3] = Main.layout[17] + Main.layout[19];
			startY[0] = Main.layout[18];
			startY[1] = Main.layout[18];
			startY[2] = Main.layout[18] + Main.layout[20];
			startY[3] = Main.layout[18] + Main.layout[20];
			
			// Leaving, all four corners converge on one point off screen to the left at the grid's
			// mid height, so the grid collapses as it exits.
			for (int i = 0; i < 4; i++)
			{
				endX[i] = -240;
				endY[i] = Main.layout[18] + Main.layout[20] / 2;
			}
		}
		
		animSteps = 16;
		((TimedCanvas) game).beginFrames();
		
		// Each of the 16 steps also runs updateCellOffsets, which slides the input box in or out
		// according to sliding.
		for (animStep = 1; animStep < animSteps + 1; animStep++)
		{
			((TimedCanvas) game).tickFrame();
			updateCellOffsets();
			updateCells();
			Main.updateAnimations();
			
			if (((TimedCanvas) game).shouldRender())
			{
				game.drawTitle();
				drawCells();
				game.drawCurtain();
				game.flushGraphics();
			}
			
			((TimedCanvas) game).sleepRemainder();
		}
		
		if (slideIn)
		{
			// After arrival, every cell plays through the layout[21] press frames once, then all
			// cells return to the raised frame.
			for (int anim = 0; anim < Main.layout[21]; anim++)
			{
				((TimedCanvas) game).tickFrame();
				
				for (int i = 0; i < 12; i++)
					cellOffset[i] = anim;
				
				Main.updateAnimations();
				
				if (sliding && slideStep > 0)
				{
					slideStep--;
					strX += slideStep;
				}
				
				if (!sliding && strX + strWidth > 0)
					strX -= slideStep++;
				
				if (((TimedCanvas) game).shouldRender())
				{
					game.drawTitle();
					drawCells();
					game.drawCurtain();
					game.flushGraphics();
				}
				
				((TimedCanvas) game).sleepRemainder();
			}
			
			for (int i = 0; i < 12; i++)
				cellOffset[i] = 0;
		}
		else
		{
			// The input box keeps accelerating left until it is off screen; because this is a
			// do-while, it runs at least one frame.
			do
			{
				((TimedCanvas) game).tickFrame();
				strX -= slideStep++;
				Main.updateAnimations();
				
				if (((TimedCanvas) game).shouldRender())
				{
					game.drawTitle();
					drawCells();
					game.drawCurtain();
					game.flushGraphics();
				}
				
				((TimedCanvas) game).sleepRemainder();
			}
			while (strX + strWidth > 0);
		}
	}
	
	/**
	 * Anime l'enfoncement des cases (case choisie enfoncée, les autres relâchées)
	 * et le glissement de la zone de saisie.
	 */
	private static void updateCellOffsets()
	{
		// The cell under cursorIndex moves toward the last press frame, layout[21] - 1, by
		// layout[22] per frame, and the others move back toward 0 by layout[23]; a rate of zero or
		// less jumps straight to the limit. With 4 frames and rate 2 the pressed cell goes 0, 2,
		// 3.
		for (int i = 0; i < 12; i++)
		{
			if (i == cursorIndex)
			{
				if (cellOffset[i] >= Main.layout[21] - 1)
					continue;
				
				if (Main.layout[22] > 0)
				{
					cellOffset[i] = cellOffset[i] + Main.layout[22];
					
					if (cellOffset[i] > Main.layout[21] - 1)
						cellOffset[i] = Main.layout[21] - 1;
				}
				else
					cellOffset[i] = Main.layout[21] - 1;
			}
			else
			{
				if (cellOffset[i] <= 0)
					continue;
				
				if (Main.layout[23] > 0)
				{
					cellOffset[i] = cellOffset[i] - Main.layout[23];
					
					if (cellOffset[i] >= 0)
						continue;
				}
				
				cellOffset[i] = 0;
			}
		}
		
		// While sliding, the step shrinks toward 0 and is added back; otherwise the box
		// accelerates left until it is off screen.
		if (sliding && slideStep > 0)
		{
			slideStep--;
			strX += slideStep;
		}
		
		if (!sliding && strX + strWidth > 0)
			strX -= slideStep++;
	}
	
	/**
	 * Saisie au pavé numérique
	 *
	 * @return le texte saisi, sans espaces aux bords
	 */
	private static String enterNumber()
	{
		((TimedCanvas) game).numpadMode = true;
		// layout[26] caps the typed length; slots past charCount hold a space in charArray and
		// -100 in typedCodes.
		int maxLen = Main.layout[26];
		char[] charArray = new char[maxLen];
		charCount = 0;
		typedCodes = new int[maxLen];
		
		for (int i = 0; i < typedCodes.length; i++)
		{
			charArray[i] = ' ';
			typedCodes[i] = -100;
		}
		
		// The numpad images and arrays are loaded here and released at the end, so the grid
		// drawing and animation helpers are used only inside this call.
		cellImage = Main.dataArchive.getFrame(CELL_IMG_IDX);
		cellW = cellImage.getWidth() / Main.layout[21];
		cellH = cellImage.getHeight();
		charSheet = Main.dataArchive.getFrame(CHAR_IMG_IDX);
		charImgW = charSheet.getWidth() / 12;
		charImgH = charSheet.getHeight();
		charOffsetX = (cellW - charImgW) / 2;
		charOffsetY = (cellH - charImgH) / 2;
		inputBox = Main.dataArchive.getFrame(INPUT_IMG_IDX);
		strWidth = inputBox.getWidth();
		curX = new int[4];
		curY = new int[4];
		endX = new int[4];
		endY = new int[4];
		startX = new int[4];
		startY = new int[4];
		cellX = new int[12];
		cellY = new int[12];
		cellOffset = new int[12];
		charWidths = new int[12];
		
		for (int i = 0; i < 12; i++)
		{
			cellOffset[i] = 0;
			charWidths[i] = Main.smallFont.widthOf(NUMPAD_CHARS.charAt(i));
		}
		
		animateEntry(true);
		boolean exit = false;
		int prevKeys = 0;
		((TimedCanvas) game).beginFrames();
		
		while (!exit)
		{
			((TimedCanvas) game).tickFrame();
			int keyStates = ((TimedCanvas) game).getKeyStates();
			
			if (prevKeys != keyStates)
			{
				boolean hasChar = false;
				
				// When bit 32768 is set, the key is read from the canvas flags and mapped to a
				// cell index in NUMPAD_CHARS order: 1 to 9 give 0 to 8, star gives 9 ('+'), 0
				// gives 10 and hash gives 11 (erase).
				if ((keyStates & 32768) != 0)
				{
					int digit = -1;
					
					if (((TimedCanvas) game).starKey)
						digit = 9;
					else if (((TimedCanvas) game).hashKey)
						digit = 11;
					else
					{
						switch (((TimedCanvas) game).lastKey)
						{
							case GameCanvas.KEY_NUM0:
								digit = 10;
								break;
							
							case GameCanvas.KEY_NUM1:
								digit = 0;
								break;
							
							case GameCanvas.KEY_NUM2:
								digit = 1;
								break;
							
							case GameCanvas.KEY_NUM3:
								digit = 2;
								break;
							
							case GameCanvas.KEY_NUM4:
								digit = 3;
								break;
							
							case GameCanvas.KEY_NUM5:
								digit = 4;
								break;
							
							case GameCanvas.KEY_NUM6:
								digit = 5;
								break;
							
							case GameCanvas.KEY_NUM7:
								digit = 6;
								break;
							
							case GameCanvas.KEY_NUM8:
								digit = 7;
								break;
							
							case GameCanvas.KEY_NUM9:
								digit = 8;
								break;
						}
					}
					
					// une touche du pavé vaut sélection + validation de la case
					if (digit > -1)
					{
						cursorIndex = digit;
						keyStates = GameCanvas.FIRE_PRESSED;
						hasChar = true;
					}
				}
				
				// Arrows move the cursor by a row of 3 or by one cell; the wrap below keeps it
				// within 0..11, e.g. UP from cell 1 gives -2, then 10.
				if ((keyStates & GameCanvas.UP_PRESSED) != 0)
					cursorIndex -= 3;
				else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
					cursorIndex += 3;
				else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0)
					cursorIndex--;
				else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0)
					cursorIndex++;
				else if ((keyStates & GameCanvas.FIRE_PRESSED) != 0)
				{
					// Cells 0 to 10 append their character and cell 11 removes the last one.
					if (cursorIndex < 11)
					{
						// le '+' n'est accepté qu'en première position
						if (charCount < maxLen && (cursorIndex != 9 || charCount == 0))
						{
							charArray[charCount] = NUMPAD_CHARS.charAt(cursorIndex);
							typedCodes[charCount] = Main.largeFont.indexOf(charArray[charCount]);
							charCount++;
						}
					}
					else if (charCount > 0)
					{
						charCount--;
						charArray[charCount] = ' ';
						typedCodes[charCount] = -100;
					}
				}
				else if ((keyStates & 8192) != 0)
				{
					// Confirming ends entry only when at least one typed character is not '+', so
					// empty text or a lone '+' keeps the numpad open.
					if (charCount > 0)
					{
						for (int i = 0; i < charCount; i++)
						{
							if (charArray[i] != '+')
								exit = true;
						}
					}
					
					TimedCanvas.pauseOneSecond();
				}
				else if ((keyStates & 16384) != 0)
				{
					// Cancelling blanks the buffer, so the trimmed result is "".
					for (int i = 0; i < charArray.length; i++)
						charArray[i] = ' ';
					
					exit = true;
					TimedCanvas.pauseOneSecond();
				}
				
				if (cursorIndex < 0)
					cursorIndex += 12;
				else if (cursorIndex > 11)
					cursorIndex -= 12;
				
				prevKeys = keyStates;
				
				// After a keypad key, prevKeys gets the raw bit rather than the substituted
				// FIRE_PRESSED, so a held key is not handled again on the next frame.
				if (hasChar)
					prevKeys = 32768;
			}
			
			updateCellOffsets();
			Main.updateAnimations();
			
			if (((TimedCanvas) game).shouldRender())
			{
				game.drawTitle();
				drawCells();
				game.drawCurtain();
				game.flushGraphics();
			}
			
			((TimedCanvas) game).sleepRemainder();
		}
		
		animateEntry(false);
		curX = null;
		curY = null;
		endX = null;
		endY = null;
		startX = null;
		startY = null;
		cellX = null;
		cellY = null;
		cellOffset = null;
		charWidths = null;
		cellImage = null;
		charSheet = null;
		inputBox = null;
		typedCodes = null;
		System.gc();
		((TimedCanvas) game).numpadMode = false;
		// trim removes the space padding left in unused slots.
		return String.valueOf(charArray).trim();
	}
	
	/**
	 * Affiche la liste des entrées et renvoie la valeur choisie ou saisie.
	 *
	 * @return la valeur choisie, ou "" si abandon
	 */
	public static final String selectNumber()
	{
		offsetX = 0;
		int contactRow = -1;
		String result = "";
		boolean enteredOnNumpad = false;
		
		buildContactRows();
		
		Main.setPendingText(Main.recommendTitle);
		
		Main.setListItems((int[][]) null, true);
		Main.panelOpen = 1;
		
		if (rowCount > -1)
		{
			inSubMenu = false;
			currentRows = contactRows;
			slideTransition(true, false);
			boolean done = false;
			int prevKeys = 0;
			((TimedCanvas) game).beginFrames();
			
			do
			{
				((TimedCanvas) game).tickFrame();
				int keyStates = ((TimedCanvas) game).getKeyStates();
				
				// Keys are handled only when their state changes and no row move is in progress,
				// so holding a key does not repeat and each move finishes before the next begins.
				if ((keyStates != prevKeys) && (moveDir == 0))
				{
					// Both confirm bits, FIRE_PRESSED and 8192, count. Row 0 of the main list opens
					// numpad entry, and row n opens entry n - 1. An empty sub-list has nothing to confirm.
					if ((keyStates & (GameCanvas.FIRE_PRESSED | 8192)) != 0 && (!inSubMenu || rowCount > 0))
					{
						if (inSubMenu)
						{
							// Element 0 of an entry is its label, so sub-row r is element r + 1.
							// This is the same shift loadNumbers uses.
							result = Main.contactEntries[contactRow - 1][selectedRow + 1];
							done = true;
						}
						else if (selectedRow > 0)
						{
							slideTransition(false, true);
							contactRow = selectedRow;
							loadNumbers(contactRow - 1);
							inSubMenu = true;
							selectedRow = 0;
							moveStep = 0;
							moveDir = 0;
							slideTransition(true, false);
						}
						else
						{
							slideTransition(false, true);
							result = enterNumber();
							
							if (result.length() > 0)
							{
								done = true;
								enteredOnNumpad = true;
							}
							else
								slideTransition(true, true);
						}
					}
					
					// Back from a sub-list restores the main rows and puts the highlight on the
					// entry that was opened; on the main list it ends with an empty result.
					if ((keyStates & 16384) != 0)
					{
						if (inSubMenu)
						{
							slideTransition(false, false);
							currentRows = contactRows;
							// contactRows.length equals the entry count plus one, the same value
							// buildContactRows set.
							rowCount = contactRows.length;
							selectedRow = contactRow;
							inSubMenu = false;
							moveStep = 0;
							moveDir = 0;
							slideTransition(true, true);
						}
						else
							done = true;
						
						TimedCanvas.pauseOneSecond();
					}
					
					// UP changes selectedRow at once and animates the bar from the row below; DOWN
					// leaves the change to updateScroll once the animation ends. LEFT jumps to the
					// first row.
					if ((keyStates & GameCanvas.UP_PRESSED) != 0 && selectedRow > 0)
					{
						selectedRow--;
						moveDir = -1;
						moveStep = 2;
					}
					else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0 && selectedRow < rowCount - 1)
					{
						moveDir = 1;
						moveStep = 0;
					}
					else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0)
					{
						moveStep = 0;
						moveDir = 0;
						selectedRow = 0;
					}
					
					prevKeys = keyStates;
				}
				
				// Once done, the loop exits without drawing another frame.
				if (!done)
				{
					Main.updateAnimations();
					updateScroll();
					
					if (((TimedCanvas) game).shouldRender())
						drawRows();
					
					((TimedCanvas) game).sleepRemainder();
				}
			}
			while (!done);
			
			// An empty result slides the list out to the right and a list choice slides it out to
			// the left; a numpad result needs no slide, because the list was slid away before
			// enterNumber ran.
			if (result.length() == 0)
				slideTransition(false, false);
			else if (!enteredOnNumpad)
				slideTransition(false, true);
			
			// The lists are dropped so they can be collected; buildContactRows rebuilds them on
			// each call.
			contactRows = null;
			currentRows = null;
			System.gc();
		}
		else
			result = enterNumber();
		
		return result;
	}
	
	/**
	 * Used throughout as a TimedCanvas for frame timing and key flags, so the object stored here
	 * must be one or every cast fails.
	 */
	public static Main game;
	public static Graphics graphics;
	public static int viewHeight;
	public static boolean inSubMenu;
	/**
	 * The rows drawn by drawRows: contactRows on the main list, or an entry's sub-list from
	 * loadNumbers.
	 */
	public static int[][] currentRows;
	public static int[][] contactRows;
	/**
	 * Number of rows on screen: entries plus one on the main list, or the sub-list length.
	 */
	public static int rowCount;
	public static int visibleRows;
	public static int marginX;
	public static int innerWidth;
	public static int scrollY;
	public static int scrollSpeed;
	public static int selectedRow;
	/**
	 * moveStep counts the highlight's half-row steps, from 0 to 2; moveDir, which is -1, 0 or 1,
	 * gives the direction of a move in progress.
	 */
	public static int moveStep;
	public static int moveDir;
	/**
	 * Horizontal offset added to row text during slides; it is 0 when the list is at rest.
	 */
	public static int offsetX;
	public static Image selectionImage;
	public static int[] cellX;
	public static int[] cellY;
	public static int[] charWidths;
	/**
	 * Per-cell frame index into the cellImage strip.
	 */
	public static int[] cellOffset;
	public static int[] startX;
	public static int[] startY;
	public static int[] endX;
	public static int[] endY;
	public static int[] curX;
	public static int[] curY;
	public static int animStep;
	public static int animSteps;
	public static int cellW;
	public static int cellH;
	public static int charImgW;
	public static int charImgH;
	public static int charOffsetX;
	public static int charOffsetY;
	public static Image cellImage;
	public static Image charSheet;
	public static Image inputBox;
	public static boolean sliding;
	private static final int CELL_IMG_IDX = 21;
	private static final int CHAR_IMG_IDX = 22;
	private static final int INPUT_IMG_IDX = 23;
	/**
	 * Cell i shows and types character i, except '<' at index 11, which erases.
	 */
	private static final String NUMPAD_CHARS = "123456789+0<";
	/**
	 * The numpad cell under the cursor, from 0 to 11.
	 */
	public static int cursorIndex;
	public static int charCount;
	/**
	 * x of the input box; slideStep is its current per-frame step.
	 */
	public static int strX;
	public static int strWidth;
	public static int slideStep;
	/**
	 * Font codes of the typed text, with -100 in unused slots.
	 */
	public static int[] typedCodes;
}
