import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen GameCanvas with fixed-rate frame pacing. Its key states add the soft keys and, in
 * numpad mode, the phone's digit keys to the game keys.
 */
public abstract class TimedCanvas extends GameCanvas {

	/** Frames whose drawing may be skipped in a row while the loop is behind time. */
	private static final int MAX_SKIPPED_FRAMES = 3;

	private static final Random random = new Random();

	public Graphics graphics;

	/** While set, digit, '*' and '#' keys report 0x8000 and are kept in lastKey, starKey, hashKey. */
	public boolean numpadMode;
	public int lastKey;
	public boolean starKey, hashKey;

	private int heldKeys, pressedKeys;

	private long frameMillis, frameEnd;
	private int skippedFrames;

	protected TimedCanvas() {
		super(false);
		graphics = getGraphics();
	}

	/** GameCanvas makes a new buffer of the full-screen size, so graphics is taken again. */
	public final void enterFullScreen() {
		setFullScreenMode(true);
		graphics = getGraphics();
	}

	private static boolean isNumpadKey(int keyCode) {
		return keyCode == KEY_STAR || keyCode == KEY_POUND || (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9);
	}

	private int keyBit(int keyCode) {
		if (keyCode == -6) {
			return 0x2000;
		}
		if (keyCode == -7) {
			return 0x4000;
		}
		if (numpadMode && isNumpadKey(keyCode)) {
			return 0x8000;
		}
		return actionBit(keyCode);
	}

	private int actionBit(int keyCode) {
		try {
			int action = getGameAction(keyCode);
			return action == 0 ? 0 : 1 << action;
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		if (bit == 0x8000) {
			lastKey = keyCode;
			starKey = keyCode == KEY_STAR;
			hashKey = keyCode == KEY_POUND;
		}
		synchronized (this) {
			heldKeys |= bit;
			pressedKeys |= bit;
		}
	}

	/** A numpad key drops the bit of either mode, as the mode may change while it is held. */
	protected void keyReleased(int keyCode) {
		int bit = isNumpadKey(keyCode) ? 0x8000 | actionBit(keyCode) : keyBit(keyCode);
		synchronized (this) {
			heldKeys &= ~bit;
		}
	}

	/**
	 * The keys held now or pressed since the last call. GameCanvas's own states are not used: in
	 * MicroEmulator they report a released key once more, and that stale press would reach the
	 * next screen.
	 */
	public synchronized int getKeyStates() {
		int keys = heldKeys | pressedKeys;
		pressedKeys = 0;
		return keys;
	}

	/** Waits until no key is held. Every caller passes false. */
	public final void waitKeyRelease(boolean unused) {
		while (getKeyStates() != 0) {
			idle();
		}
	}

	/** Lets a confirmed choice settle; keys pressed meanwhile are dropped. */
	public static void pauseOneSecond() {
		sleep(1000);
		SB.main.getKeyStates();
	}

	public static void idle() {
		sleep(20);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ignored) {
		}
	}

	public final void setFrameRate(int fps) {
		frameMillis = 1000 / fps;
	}

	public final void beginFrames() {
		frameEnd = System.currentTimeMillis();
		skippedFrames = 0;
	}

	public final void tickFrame() {
		frameEnd += frameMillis;
	}

	/** False while the frame is behind time, so its drawing is skipped; never more than a few in a row. */
	public final boolean shouldRender() {
		if (System.currentTimeMillis() > frameEnd && skippedFrames < MAX_SKIPPED_FRAMES) {
			++skippedFrames;
			return false;
		}
		skippedFrames = 0;
		return true;
	}

	/** Sleeps until the frame's end; a loop far behind time starts counting again from now. */
	public final void sleepRemainder() {
		long wait = frameEnd - System.currentTimeMillis();
		if (wait > 0) {
			sleep(wait);
		} else if (-wait > frameMillis * MAX_SKIPPED_FRAMES) {
			frameEnd = System.currentTimeMillis();
		}
	}

	/** Random number in 0..n-1. */
	public final int nextRandom(int n) {
		return random.nextInt(n);
	}

	/** Replaces every occurrence of find in src. */
	public static String replaceAll(String src, String find, String repl) {
		StringBuffer result = new StringBuffer();
		int start = 0;
		for (int at = src.indexOf(find); at >= 0; at = src.indexOf(find, start)) {
			result.append(src.substring(start, at)).append(repl);
			start = at + find.length();
		}
		return result.append(src.substring(start)).toString();
	}
}
