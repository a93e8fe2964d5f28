import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsIntoTheCarouselWithItemZeroOnAFullScreen() {
		Phone.start();

		assertEquals(0, ItemCarousel.selectedIndex);
		assertEquals("Guide", Phone.text(Main.currentText));
		Phone.waitFor("the description", () -> Main.listState == 2);
		assertSame(Main.waveLayers[0], Main.listItems);
		assertEquals("How the application works.", Phone.text(Main.listItems[0]));
		assertEquals("Select", Phone.text(Main.leftText));
		assertEquals("Exit", Phone.text(Main.rightText));
		// The canvas buffer covers the whole screen, and its last row is drawn (the curtain).
		int[] screen = Phone.screen();
		assertEquals(240 * 320, screen.length);
		assertEquals(0x383848, screen[319 * 240 + 120] & 0xFFFFFF);
	}
}
