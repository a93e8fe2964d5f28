import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet SB in MicroEmulator's headless mode inside the test JVM, the way the README
 * starts it, and drives it through the display's key events. Each test class gets its own JVM.
 */
final class Phone {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** Starts the MIDlet with the JAD and waits until the carousel shows item 0. */
	static void start(String jad) {
		new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"--propertiesjad", jad, "SB" })).start();
		waitFor("the carousel", () -> ItemCarousel.item != null && Main.panelY == Main.layout[3]
				&& Main.currentText == Main.itemTitles[0] && Main.textRevealStep == 5);
	}

	static void start() {
		start("src/main/jad/SB.jad");
	}

	/** Holds a key down for the given time, then releases it. */
	static void hold(int keyCode, long millis) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(SB.midlet).getDisplayAccess();
		display.keyPressed(keyCode);
		sleep(millis);
		display.keyReleased(keyCode);
		sleep(200);
	}

	/** Presses and releases a key, as a short tap on the phone. */
	static void press(int keyCode) {
		hold(keyCode, 100);
	}

	static void press(int... keyCodes) {
		for (int keyCode : keyCodes) {
			press(keyCode);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			sleep(10);
		}
	}

	/** Opens carousel item 2, "recommend by SMS", from item 0 or 2, and answers "Send a message". */
	static void openRecommend() {
		if (ItemCarousel.selectedIndex == 0) {
			press(RIGHT, RIGHT);
		}
		waitFor("item 2", () -> ItemCarousel.selectedIndex == 2 && Main.currentText == Main.itemTitles[2]);
		press(SELECT);
		waitForText("Recommend this application to a friend?");
		press(SELECT);
	}

	/** Waits until the carousel runs again with the item selected, the panel raised and no dialog. */
	static void waitForCarousel(int item) {
		waitFor("the carousel with item " + item, () -> ItemCarousel.selectedIndex == item && Main.panelOpen == 0
				&& Main.currentText == Main.itemTitles[item] && Main.leftText == Main.selectLabel && !dialogShown());
	}

	/** Waits until a dialog box (Main.showMenu) covers the screen. */
	static void waitForDialog() {
		waitFor("a dialog", Phone::dialogShown);
	}

	static boolean dialogShown() {
		return (pixel(Main.layout[30] + 2, Main.layout[30] + 2) & 0xFFFFFF) == Main.layout[31];
	}

	static int pixel(int x, int y) {
		return screen()[y * 240 + x];
	}

	/** Waits until a dialog shows the text. */
	static void waitForText(String text) {
		waitFor("\"" + text + "\"", () -> shows(text));
	}

	/** Whether a dialog shows the text: each of its wrapped lines, drawn by Main.largeFont, is on the screen. */
	static boolean shows(String text) {
		int[] screen = screen();
		for (int[] line : Main.largeFont.wrap(Main.largeFont.toCodes(text), 240 - Main.layout[30] * 2 - 4, true)) {
			int width = Main.largeFont.measure(line), height = Main.largeFont.lineHeight;
			Image image = Image.createImage(width, height);
			Graphics g = image.getGraphics();
			g.setColor(Main.layout[31]);
			g.fillRect(0, 0, width, height);
			Main.largeFont.draw(g, 0, 0, line);
			int[] drawn = new int[width * height];
			image.getRGB(drawn, 0, width, 0, 0, width, height);
			if (!contains(screen, drawn, width, height)) {
				return false;
			}
		}
		return true;
	}

	private static boolean contains(int[] screen, int[] drawn, int width, int height) {
		for (int top = 0; top + height <= 320; top++) {
			search: for (int left = 0; left + width <= 240; left++) {
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (screen[(top + y) * 240 + left + x] != drawn[y * width + x]) {
							continue search;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	/** The canvas's screen buffer: 240x320 ARGB pixels. */
	static int[] screen() {
		Image image;
		try {
			Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
			buffer.setAccessible(true);
			image = (Image) buffer.get(SB.main);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	/** The text of codes in the charset of Main's fonts; negative codes read as spaces. */
	static String text(int[] codes) {
		StringBuilder text = new StringBuilder();
		for (int code : codes) {
			text.append(code < 0 ? ' ' : (char) ('!' + code));
		}
		return text.toString();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
