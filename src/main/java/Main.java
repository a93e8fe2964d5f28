import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Title and menu screen on a fixed 240x320 canvas. The UI state lives in statics so the helper
 * screens can share it, and the constructor loads every asset from the "data" archive by chunk
 * index.
 */
public final class Main extends TimedCanvas implements Runnable, CommandListener {

	public static ChunkedResource dataArchive;
	public static BitmapFont smallFont, largeFont;
	public static BitmapFont currentFont;
	public static int fontLineHeight;
	public static Image backgroundImage;
	public static Image topBarImage, bottomBarImage;
	public static Image leftCurtainImage, rightCurtainImage, selectionImage;
	public static int topBarHeight;
	public static int[] layout;
	public static int[] logoSchedule;

	// curtain
	public static int slideDirection, rightCurtainX, curtainOffset;
	
	// title text
	public static int textState = 1, textRevealStep = 0, textX, textRevealWidth;
	public static int[] currentText = null;
	public static int[] pendingText = null;
	public static int[] leftText, rightText;
	public static int leftTextX, rightTextX;
	
	// panel and list
	public static int panelOpen = 1, panelY, panelStep, listHeight;
	public static int[] itemOffsets, itemY;
	public static int bottomBarX;

	/**
	 * List states: 0 sliding in, 1 sliding out, 2 shown, 3 hidden (pending items are swapped in
	 * from this state).
	 */
	public static int listState = 3;
	public static int[][] listItems = null;
	public static int[][] pendingListItems = null;
	public static int[] itemX;

	public static int[] selectLabel, exitLabel, pauseLabel, backLabel, closeLabel, menuLabel, recommendTitle;

	public static int[][] itemTitles, footerLines;
	public static int[][][] itemDescriptions;
	public static int[] headerText, exitQuestion, quitQuestion, sendingMessage, successMessage, failMessage, snakeTitle, pausedTitle, defaultText, choicePrompt;
	public static int[][] confirmChoices, okChoices;
	
	public static String aboutText, selfHitText, wallHitText;

	public static int[][] pauseChoices, speedLabels;

	public static String[][] contactEntries;
	public static String platformUrl, fallbackText, recommendText;
	public static int[][] menuItems;
	
	public Main() {
		System.err.println("Freemem before: " + Runtime.getRuntime().freeMemory());
		enterFullScreen();

		dataArchive = new ChunkedResource("data");
		// Copies, so writes to layout or logoSchedule leave the ConfigTables arrays unchanged.
		layout = new int[ConfigTables.layoutParams.length];
		System.arraycopy(ConfigTables.layoutParams, 0, layout, 0, ConfigTables.layoutParams.length);
		logoSchedule = new int[ConfigTables.timingParams.length];
		System.arraycopy(ConfigTables.timingParams, 0, logoSchedule, 0, ConfigTables.timingParams.length);
		smallFont = BitmapFont.loadFont(dataArchive, 0);
		largeFont = BitmapFont.loadFont(dataArchive, 1);
		largeFont.spacing = -1;
		currentFont = smallFont;
		// Must be set before initItems, which divides by it to size the list.
		fontLineHeight = currentFont.lineHeight;

		backgroundImage = dataArchive.getFrame(2);
		
		topBarImage = dataArchive.getFrame(3);
		topBarHeight = topBarImage.getHeight();
		
		bottomBarImage = dataArchive.getFrame(4);
		// Centred on the 240px width, e.g. a 200px bar gives x = 20.
		bottomBarX = (240 - bottomBarImage.getWidth()) / 2;

		leftCurtainImage = dataArchive.getFrame(5);
		rightCurtainImage = dataArchive.getFrame(6);
		rightCurtainX = 240 - rightCurtainImage.getWidth();
		selectionImage = dataArchive.getFrame(7);
		slideDirection = 1;
		// With direction 1 and offset layout[5], drawCurtain puts the curtain at y = 320, so it
		// starts off-screen.
		curtainOffset = layout[5];

		StringBundle b = StringBundle.loadBundle(dataArchive, 8);
		selectLabel = smallFont.toCodes(b.lookup(10));
		exitLabel = smallFont.toCodes(b.lookup(11));
		pauseLabel = smallFont.toCodes(b.lookup(12));
		backLabel = smallFont.toCodes(b.lookup(13));
		closeLabel = smallFont.toCodes(b.lookup(14));
		menuLabel = smallFont.toCodes(b.lookup(15));
		
		itemTitles = new int[6][];
		itemDescriptions = new int[6][][];
		for (int i = 0; i < 6; ++i) {
			itemTitles[i] = largeFont.toCodes(b.lookup(100 + i));
			// The wrap width leaves a layout[10] margin on each side, e.g. 8 gives 224px.
			itemDescriptions[i] = currentFont.wrap(currentFont.toCodes(b.lookup(110 + i)), 240 - layout[10] * 2, true);
		}

		footerLines = currentFont.wrap(currentFont.toCodes(b.lookup(200)), 240 - layout[10] * 2, true);
		headerText = smallFont.toCodes(b.lookup(201));
		recommendTitle = largeFont.toCodes(b.lookup(202));

		quitQuestion = largeFont.toCodes(b.lookup(299));
		exitQuestion = largeFont.toCodes(b.lookup(300));
		confirmChoices = new int[2][];
		for (int i = 0; i < 2; ++i) {
			confirmChoices[i] = smallFont.toCodes(b.lookup(301 + i));
		}
		
		okChoices = new int[1][];
		okChoices[0] = smallFont.toCodes(b.lookup(303));

		sendingMessage = largeFont.toCodes(b.lookup(400));
		successMessage = largeFont.toCodes(b.lookup(401));
		failMessage = largeFont.toCodes(b.lookup(402));

		aboutText = b.lookup(500);

		menuItems = new int[2][];
		menuItems[0] = smallFont.toCodes(b.lookup(600));
		menuItems[1] = smallFont.toCodes(b.lookup(601));
		
		selfHitText = b.lookup(700);
		wallHitText = b.lookup(701);
		snakeTitle = largeFont.toCodes(b.lookup(702));
		pausedTitle = largeFont.toCodes(b.lookup(710));
		
		pauseChoices = new int[4][];
		for (int i = 0; i < 4; ++i) {
			pauseChoices[i] = smallFont.toCodes(b.lookup(711 + i));
		}
		
		speedLabels = new int[3][];
		for (int i = 0; i < 3; ++i) {
			speedLabels[i] = largeFont.toCodes(b.lookup(720 + i));
		}
		
		defaultText = largeFont.toCodes(b.lookup(1000));
		// A cleared bundle must not be looked up again; b is reassigned before the next lookup.
		b.clear();

		b = StringBundle.loadBundle(dataArchive, 9);
		String urlKey = b.lookup(1);
		// Null when the attribute named by entry 1 is absent. fallbackText is only kept when it is
		// present.
		platformUrl = SB.midlet.getAppProperty(urlKey);
		fallbackText = platformUrl != null ? b.lookup(2) : null;
		choicePrompt = largeFont.toCodes(b.lookup(4));
		// Any exception is swallowed and leaves recommendText as it was.
		try {
			String downloadUrl;
			if ((downloadUrl = SB.midlet.getAppProperty(b.lookup(3))) != null) {
				recommendText = replaceAll(b.lookup(5), "$URL", downloadUrl);
			} else {
				recommendText = b.lookup(5);
			}
		} catch (Exception e) {
		}

		b.clear();
		
		// The "$URL" placeholder is only substituted when a non-empty platform URL exists.
		if (platformUrl != null && platformUrl.length() > 0 && fallbackText != null) {
			fallbackText = replaceAll(fallbackText, "$URL", platformUrl);
		}

		initItems();
		
		panelY = 320;
		panelOpen = 1;
		// The panel starts closed below the screen. Five steps reach layout[3], e.g. (320 - 120) /
		// 5 = 40. updateAnimations clamps the last step.
		panelStep = (320 - layout[3]) / 5;

		ItemCarousel.game = this;
		ItemCarousel.graphics = super.graphics;
		ItemCarousel.loadImages();

		GameBoard.gameCanvas = this;
		GameBoard.graphics = super.graphics;
		GameBoard.init();

		SettingsStore.game = this;
		SettingsStore.graphics = super.graphics;
		SettingsStore.computeLayout();

		PageBrowser.main = this;
		PageBrowser.graphics = super.graphics;
		PageBrowser.init();

		TextViewer.main = this;
		TextViewer.graphics = super.graphics;

		SnakeGame.game = this;
		SnakeGame.graphics = super.graphics;
		
		System.err.println("Freemem after: " + Runtime.getRuntime().freeMemory());
	}

	/**
	 * Puts each item on its resting row, then runs slide-out to completion so every item ends
	 * hidden below y = 320.
	 */
	public static void settleItems() {
		for (int i = 0; i < listHeight; ++i) {
			itemY[i] = layout[3] + layout[11] + fontLineHeight * i;
			// Staggered start offsets, e.g. 4 rows give -6, -4, -2, 0. Lower rows start moving
			// first, and a positive offset grows every pass, so the loop ends. Slide-in repeats
			// these steps in reverse and lands items back on these rows.
			itemOffsets[i] = -((listHeight - i - 1) << 1);
		}

		boolean allSettled;
		do {
			allSettled = true;
			for (int i = 0; i < listHeight; ++i) {
				itemOffsets[i] += 2;
				if (itemOffsets[i] > 0) {
					itemY[i] += itemOffsets[i];
				}

				if (itemY[i] < 320) {
					allSettled = false;
				}
			}
		} while (!allSettled);
	}

	private void initItems() {
		// Rows that fit between the panel top and the curtain, padded by layout[11] above and
		// below, e.g. (320 - 120 - 40 - 16) / 16 = 9.
		listHeight = (320 - layout[3] - layout[5] - layout[11] * 2) / fontLineHeight;
		itemOffsets = new int[listHeight];
		itemY = new int[listHeight];
		itemX = new int[listHeight];

		settleItems();
	}

	/**
	 * Five-frame slide of the top and bottom bars. Progress runs 1..5 going up or 4..0 going down.
	 * panelOpen 0 means raised to layout[3]; 1 means lowered to 320.
	 */
	private void slidePanel(boolean slideUp) {
		int topBarHidden = -topBarHeight;
		int topBarVisible = layout[2] - topBarHeight;
		int panelVisible = layout[3];
		int step = slideUp ? 1 : -1;
		int progress = slideUp ? 0 : 5;

		beginFrames();
		for (int i = 0; i < 5; ++i) {
			tickFrame();
			progress += step;
			// Runs every frame even when drawing is skipped, so the curtain and list keep pace.
			updateAnimations();

			if (shouldRender()) {
				graphics.setClip(0, 0, 240, 320);
				graphics.drawImage(backgroundImage, 0, 0, 0);

				// E.g. topBarHeight 40 and layout[2] 40 at progress 2 gives -40 + 40 * 2 / 5 =
				// -24.
				int topY = topBarHidden + (topBarVisible - topBarHidden) * progress / 5;
				graphics.drawImage(topBarImage, 0, topY, 0);

				int bottomY = 320 + (panelVisible - 320) * progress / 5;
				graphics.drawImage(bottomBarImage, bottomBarX, bottomY, 0);

				drawCurtain();

				flushGraphics();
			}

			sleepRemainder();
		}

		int finalY;
		if (slideUp) {
			panelOpen = 0;
			finalY = layout[3];
		} else {
			panelOpen = 1;
			finalY = 320;
		}
		panelY = finalY;
	}

	/**
	 * Direction 0 raises the curtain and 1 lowers it. The offset is reset to the far end so the
	 * move always covers the full travel, in steps of layout[6].
	 */
	public static void setSlideDirection(int direction) {
		slideDirection = direction;
		curtainOffset = direction == 0 ? layout[5] : 0;
	}

	public static void setPanelText(int[] text, boolean isLeft) {
		if (isLeft) {
			leftText = text;
		} else {
			rightText = text;
		}

		// The right text is right-aligned and re-measured from the current rightText on every
		// call, whichever side changed.
		leftTextX = layout[8];
		rightTextX = 240 - layout[8] - smallFont.measure(rightText);
	}

	public static void setPendingText(int[] text) {
		pendingText = text;
		// State 1 first hides the current title; the pending text is swapped in once the reveal
		// step reaches 0.
		textState = 1;
	}

	private static void layoutItems() {
		if (listItems == null) {
			return;
		}

		// At most listHeight items are laid out or drawn; extra items are ignored.
		int count = (listItems.length > listHeight) ? listHeight : listItems.length;
		for (int i = 0; i < count; ++i) {
			itemX[i] = (240 - currentFont.measure(listItems[i])) / 2;
		}
	}

	public static void setListItems(int[][] items, boolean immediate) {
		// Immediate shows items at once at their current itemY. Otherwise they are queued and
		// shown items slide out first. If a slide-out is already running, the queued items are
		// just replaced.
		if (immediate) {
			pendingListItems = null;
			listItems = items;
			for (int i = 0; i < listHeight; ++i) {
				itemOffsets[i] = 0;
			}

			listState = 2;
			layoutItems();
		} else {
			pendingListItems = items;
			// if items are shown or sliding in, start sliding them out
			if ((listState == 0) || (listState == 2)) {
				listState = 1;
			}
		}
	}

	/**
	 * Advances the curtain, title, panel and list by one frame. The list section comes last, so
	 * its returns only end the method.
	 */
	public static final void updateAnimations() {
		// curtain
		if (slideDirection == 0 && curtainOffset > 0) {
			curtainOffset -= layout[6];
		} else if (slideDirection == 1 && curtainOffset < layout[5]) {
			curtainOffset += layout[6];
		}

		// title
		if (textState == 0) {
			if (textRevealStep < 5) {
				++textRevealStep;
			}
		} else if (textState == 1) {
			if (textRevealStep > 0) {
				--textRevealStep;
			} else if (pendingText != null) {
				currentText = pendingText;
				int textWidth = largeFont.measure(currentText);
				textX = (240 - textWidth) / 2;
				// Half the width, rounded up, e.g. 101 gives 51. drawTitle opens the clip from the
				// screen centre outward by this much per side.
				textRevealWidth = (textWidth + 1) / 2;
				pendingText = null;
				textState = 0;
			}
		}

		// panel
		if (panelOpen == 0 && panelY > layout[3]) {
			panelY -= panelStep;
			if (panelY < layout[3]) {
				panelY = layout[3];
			}
		}
		if (panelOpen == 1 && panelY < 320) {
			panelY += panelStep;
		}

		// list
		if (listState == 0) { // items slide in
			for (int i = 0; i < listHeight; ++i) {
				if (itemOffsets[i] > 0) {
					itemY[i] -= itemOffsets[i];
				}
				itemOffsets[i] -= 2;
			}

			// The last row has the largest offset, so when it returns to 0 every row is back on
			// its resting row.
			if (itemOffsets[listHeight - 1] != 0) {
				return;
			}
			listState = 2;
		} else {
			if (listState == 1) { // items slide out
				boolean allSettled = true;

				for (int i = 0; i < listHeight; ++i) {
					itemOffsets[i] += 2;
					if (itemOffsets[i] > 0) {
						itemY[i] += itemOffsets[i];
					}
					if (itemY[i] < 320) {
						allSettled = false;
					}
				}

				if (allSettled) {
					listState = 3;
				}
				return;
			} else if (listState == 2) { // items shown
				return;
			} else if (listState == 3) { // items hidden, swap in pending ones
				if (pendingListItems == null) {
					return;
				} else {
					listItems = pendingListItems;
					layoutItems();
					pendingListItems = null;
					listState = 0;
				}
			}
		}
	}

	public final void drawTitle() {
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(backgroundImage, 0, 0, 0);

		int topY = layout[2] - topBarHeight;
		graphics.drawImage(topBarImage, 0, topY, 0);

		if (textRevealWidth > 0) {
			// E.g. 51 * 3 / 5 = 30 gives a clip from x 90 to x 150.
			int revealSpan = textRevealWidth * textRevealStep / 5;
			largeFont.drawClipped(graphics, textX, layout[9],
					120 - revealSpan, layout[9], revealSpan * 2, largeFont.lineHeight, currentText);
		}

		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(bottomBarImage, bottomBarX, panelY, 0);
		if (listItems != null) {
			int count = (listItems.length > listHeight) ? listHeight : listItems.length;
			for (int i = 0; i < count; ++i) {
				// Rows are shifted by panelY - layout[3], so the list moves with the panel.
				currentFont.draw(graphics, itemX[i], itemY[i] + panelY - layout[3], listItems[i]);
			}
		}
	}

	public final void drawCurtain() {
		// Offset 0 shows the curtain fully at 320 - layout[5]; offset layout[5] puts it at 320,
		// off-screen.
		int curtainY = 320 - layout[5] + curtainOffset;
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(leftCurtainImage, 0, curtainY, 0);
		graphics.drawImage(rightCurtainImage, rightCurtainX, curtainY, 0);

		smallFont.draw(graphics, leftTextX, curtainY + layout[7], leftText);
		smallFont.draw(graphics, rightTextX, curtainY + layout[7], rightText);
	}

	/**
	 * Probes for the optional PIM API. contactEntries stays null when the class is absent or
	 * loading throws anything.
	 */
	private static void loadContacts() {
		contactEntries = null;
		try {
			Class.forName("javax.microedition.pim.PIM");
			ContactLoader pimLoader = new ContactLoader();
			contactEntries = pimLoader.contactRows;
		} catch (Throwable ignored) {
			contactEntries = null;
		}

		System.gc();
	}

	/**
	 * Returns -1 for a null or empty title. With null or empty items, the box is drawn once and -1
	 * is returned at once, leaving the message on screen.
	 */
	public final int showMenu(int[] title, int[][] items, int defaultChoice) {
		if (title == null || title.length < 1) {
			return -1;
		}

		final int lineHeight = largeFont.lineHeight;

		int menuX = layout[30], menuY = layout[30];
		int menuWidth = 240 - (layout[30] * 2);
		int menuHeight = 320 - (layout[30] * 2);
		int textLines[][] = largeFont.wrap(title, menuWidth - 4, true);
		int textY, itemTop;

		int selectedIndex = -1;
		beginFrames();

		for (int i = 0; i < 5; ++i) {
			tickFrame();
			int animWidth = (240 - (layout[30] * 2)) * (i + 1) / 5;
			int animHeight = (320 - (layout[30] * 2)) * (i + 1) / 5;
			int animX = (240 - animWidth) / 2;
			int animY = (320 - animHeight) / 2;

			if (shouldRender()) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(layout[31]);
				graphics.fillRect(animX, animY, animWidth, animHeight);
				graphics.setColor(layout[32]);
				graphics.drawRect(animX, animY, animWidth, animHeight);
				flushGraphics();
			}

			sleepRemainder();
		}

		// Free height is split into three equal gaps: above the title, between title and items,
		// and below the items. Items are drawn in the small font but spaced, like the title, by the
		// large font's line height. E.g. (280 - 32 - 48) / 3 = 66.
		int gap = (menuHeight - ((items == null ? 0 : items.length) * lineHeight) - (textLines.length * lineHeight)) / 3;
		textY = menuY + gap;
		itemTop = menuY + gap + (textLines.length * lineHeight) + gap;

		if (items != null && items.length >= 1) {				
			// The default choice is clamped into 0..items.length-1.
			int currentSelection = defaultChoice;
			if (currentSelection >= items.length) {
				currentSelection = items.length - 1;
			}
			if (currentSelection < 0) {
				currentSelection = 0;
			}

			int selectionBarHeight = selectionImage.getHeight();
			boolean selected = false;
			int prevKeyStates = 0;

			do {
				tickFrame();
				int keyStates = getKeyStates();

				// Acts only when the key state changes, so a held key moves one row. Up and down
				// wrap around.
				if (keyStates != prevKeyStates) {
					if ((keyStates & UP_PRESSED) != 0) {
						if (--currentSelection < 0) {
							currentSelection += items.length;
						}
					} else if ((keyStates & DOWN_PRESSED) != 0) {
						if (++currentSelection >= items.length) {
							currentSelection -= items.length;
						}
					} else if ((keyStates & (FIRE_PRESSED | 0x2000)) != 0) {
						pauseOneSecond();
						selected = true;
					}
					prevKeyStates = keyStates;
				}

				if (shouldRender()) {
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(backgroundImage, 0, 0, 0);					
					graphics.setColor(layout[31]);
					graphics.fillRect(menuX, menuY, menuWidth, menuHeight);
					graphics.setColor(layout[32]);
					graphics.drawRect(menuX, menuY, menuWidth - 1, menuHeight - 1);

					for (int i = 0; i < textLines.length; ++i) {
						int textX = (240 - largeFont.measure(textLines[i])) / 2;
						largeFont.draw(graphics, textX, textY + i * lineHeight, textLines[i]);
					}

					for (int i = 0; i < items.length; ++i) {
						if (i == currentSelection) {
							graphics.setClip(menuX, itemTop + i * lineHeight, menuWidth, selectionBarHeight);
							graphics.drawImage(selectionImage, menuX, itemTop + i * lineHeight, 0);
						}
						int itemX = (240 - smallFont.measure(items[i])) / 2;
						smallFont.drawClipped(graphics, itemX, itemTop + i * lineHeight, menuX + 1, itemTop + i * lineHeight, menuWidth - 2, lineHeight, items[i]);
					}

					flushGraphics();
				}

				sleepRemainder();
			} while (!selected);
			selectedIndex = currentSelection;

			// Shrinks with i - 1, so the last frame has zero size.
			for (int i = 5; i > 0; --i) {
				tickFrame();
				int animWidth = (240 - (layout[30] * 2)) * (i - 1) / 5;
				int animHeight = (320 - (layout[30] * 2)) * (i - 1) / 5;
				int animX = (240 - animWidth) / 2;
				int animY = (320 - animHeight) / 2;

				if (shouldRender()) {
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(backgroundImage, 0, 0, 0);
					graphics.setColor(layout[31]);
					graphics.fillRect(animX, animY, animWidth, animHeight);
					graphics.setColor(layout[32]);
					graphics.drawRect(animX, animY, animWidth, animHeight);
					flushGraphics();
				}

				sleepRemainder();
			}
		} else {			
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(layout[31]);
			graphics.fillRect(menuX, menuY, menuWidth, menuHeight);
			graphics.setColor(layout[32]);
			graphics.drawRect(menuX, menuY, menuWidth, menuHeight);

			for (int i = 0; i < textLines.length; ++i) {
				int textX = (240 - largeFont.measure(textLines[i])) / 2;
				largeFont.draw(graphics, textX, textY + i * lineHeight, textLines[i]);
			}

			flushGraphics();
		}

		System.gc();
		return selectedIndex;
	}

	private void showLogoSplash() {
		boolean loadFailed = false;
		int logoIndex = 0;
		int splashDuration = 0;
		int splashColor = 0;
		
		// Shows /logo0.png, /logo1.png, ... until loading throws. Images at most 1px wide are
		// skipped but still advance the index.
		while (!loadFailed) {
			try {
				Image logo = Image.createImage("/logo" + logoIndex + ".png");
				if (logo.getWidth() > 1) {
					try {
						// logoSchedule holds pairs of colour and duration in ms. Missing entries
						// fall back to black and 3000 ms.
						splashColor = logoSchedule[logoIndex * 2];
					} catch (Exception e) {
						splashColor = 0;
					}
					
					try {
						splashDuration = logoSchedule[logoIndex * 2 + 1];
					} catch (Exception e) {
						splashDuration = 3000;
					}
					
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(splashColor);
					graphics.fillRect(0, 0, 240, 320);
					graphics.drawImage(logo, (240 - logo.getWidth()) / 2, (320 - logo.getHeight()) / 2, 0);
					flushGraphics();
					Thread.sleep(splashDuration);
				}
				
				System.gc();
				++logoIndex;
			} catch (Exception e) {
				loadFailed = true;
			}
		}
	}

	/**
	 * Returns true only when the request was made and the platform reports that the MIDlet must
	 * exit for it to proceed. Otherwise the fallback message is shown.
	 */
	private boolean openPlatformLink() {
		boolean launchAttempted = false;
		boolean closingPreferred = false;
		
		if (platformUrl != null && platformUrl.length() > 0) {
			try {
				graphics.setClip(0, 0, 240, 320);
				// The screen is blanked before the platform takes over.
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 240, 320);
				flushGraphics();				
				closingPreferred = SB.midlet.platformRequest(platformUrl);
				launchAttempted = true;
			} catch (Throwable ignored) {
				launchAttempted = false;
			}
		}
		
		if (!launchAttempted) {
			showMenu(fallbackText != null ? largeFont.toCodes(fallbackText) : defaultText, okChoices, 0);
		}
		
		if (launchAttempted && closingPreferred) {
			return true;
		} else {
			return false;
		}
	}

	private void recommend() {
		int choice = showMenu(choicePrompt, menuItems, 0);

		if (choice == 0) {
			setPanelText(selectLabel, true);
			setPanelText(backLabel, false);
			setSlideDirection(0);
			String input = SettingsStore.selectNumber();
			setSlideDirection(1);

			if (input != null && input.length() > 0) {
				// A message with no items returns immediately, so it stays visible while
				// verification runs.
				showMenu(sendingMessage, null, -1);
				if (CredentialCheck.send(recommendText, input)) {
					showMenu(successMessage, okChoices, 0);
				} else {
					showMenu(failMessage, okChoices, 0);
				}
			}
		}
	}

	public final void run() {
		try {
			loadContacts();
			showLogoSplash();
			// Set after the splash, which paces itself with Thread.sleep.
			setFrameRate(20);
			slidePanel(true);

			boolean quit = false;
			boolean threadFinished = false;

			do {
				int selection = ItemCarousel.runMenu();

				if (selection == 0) {
					GameBoard.runLoop();
				} else if (selection == 1) {
					if (SnakeGame.run()) {
						quit = true;
					}
				} else if (selection == 2) {
					recommend();
				} else if (selection == 3) {
					if (openPlatformLink()) {
						quit = true;
						// Skips the closing slide when the platform needs the MIDlet to exit.
						threadFinished = true;
					}
				} else if (selection == 4) {
					TextViewer.show(aboutText);
				} else if (selection == 5) {
					quit = true;
				} else {
					showMenu(defaultText, okChoices, 0);
				}
			} while (!quit);

			if (!threadFinished) {
				slidePanel(false);
			}

			SB.midlet.destroyApp(false);
		} catch (Throwable error) {
			// Any failure ends in a permanent alert with the class, message and memory figures.
			// Dismissing it exits.
			Alert alert = new Alert("Error", "Class: " + error.getClass().getName() + "\nMsg: "
							+ error.getMessage() + "\nTotalMem: " + Runtime.getRuntime().totalMemory() + "\nFreeMem: " + Runtime.getRuntime().freeMemory(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			alert.setCommandListener(this);
			SB.display.setCurrent(alert);
		}
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		if (cmd == Alert.DISMISS_COMMAND) {
			SB.midlet.destroyApp(false);
		}
	}
}
