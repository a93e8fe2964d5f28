/*
 * Opens carousel item 4, the about text, and checks that it scrolls line by line with taps and
 * keeps scrolling while a key is held. It then checks that the right soft key closes it back to
 * the carousel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTextTest {

	@Test
	public void scrollsWithHeldKeysAndClosesBackToTheCarousel() {
		Phone.start();
		// From item 0, left wraps to item 5 and left again reaches item 4, which select opens.
		Phone.press(Phone.LEFT, Phone.LEFT, Phone.SELECT);
		Phone.waitFor("the about text", () -> TextViewer.lines != null && TextViewer.slideOffset == 0);
		assertEquals("Close", Phone.text(Main.leftText));
		assertEquals("Close", Phone.text(Main.rightText));
		assertTrue(TextViewer.lineCount > TextViewer.visibleLines);

		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, TextViewer.topLine);
		// Held for 1.5 s, the key must scroll well past the two tapped lines.
		Phone.hold(Phone.DOWN, 1500);
		assertTrue("a held key repeats: " + TextViewer.topLine, TextViewer.topLine > 6);
		int top = TextViewer.topLine;
		Phone.press(Phone.UP);
		assertEquals(top - 1, TextViewer.topLine);

		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForCarousel(4);
		assertNull(TextViewer.lines);
	}
}
