import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PageReaderTest {

	private static void turn(int key, String title) {
		Phone.press(key);
		Phone.waitFor("page " + title, () -> PageBrowser.slideOffset == 0 && Main.textRevealStep == 5
				&& Main.currentText != null && Phone.text(Main.currentText).equals(title));
	}

	/** The page's text column, between the wobbling arrows. */
	private static int[] textArea() {
		int[] screen = Phone.screen(), text = new int[200 * 320];
		for (int y = Main.layout[0]; y < 320 - Main.layout[5]; y++) {
			System.arraycopy(screen, y * 240 + 20, text, y * 200, 200);
		}
		return text;
	}

	@Test
	public void turnsWrapsAndScrollsThePagesThenCloses() {
		Phone.start();
		turn(Phone.SELECT, "1 / 5");
		assertEquals("Close", Phone.text(Main.leftText));
		assertEquals("Close", Phone.text(Main.rightText));

		turn(Phone.RIGHT, "2 / 5");
		turn(Phone.LEFT, "1 / 5");
		turn(Phone.LEFT, "5 / 5");
		turn(Phone.RIGHT, "1 / 5");
		turn(Phone.RIGHT, "2 / 5");
		turn(Phone.RIGHT, "3 / 5");

		// Page 3 is longer than the screen: down scrolls it and other lines are drawn.
		assertTrue(PageBrowser.lineCount > PageBrowser.visibleLines);
		int[] top = textArea();
		Phone.press(Phone.DOWN);
		assertEquals(1, PageBrowser.scrollOffset);
		assertFalse(Arrays.equals(top, textArea()));
		Phone.press(Phone.UP);
		assertEquals(0, PageBrowser.scrollOffset);
		assertTrue(Arrays.equals(top, textArea()));

		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForCarousel(0);
		assertNull(PageBrowser.lines);

		// A word after a space wraps when the space and the word together pass the line width.
		int[] codes = Main.currentFont.toCodes("ab c");
		assertEquals(2, Main.currentFont.wrap(codes, Main.currentFont.measure(codes) - 1, true).length);
	}
}
