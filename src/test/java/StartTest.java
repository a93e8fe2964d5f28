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
		assertSame(Main.itemDescriptions[0], Main.listItems);
		assertEquals("How the application works.", Phone.text(Main.listItems[0]));
		// The description is centred on the screen: as much bar shows left of it as right of it.
		int[] screen = Phone.screen();
		int bar = screen[Main.itemY[0] * 240 + Main.bottomBarX], left = 239, right = 0;
		for (int y = Main.itemY[0]; y < Main.itemY[0] + Main.currentFont.lineHeight; y++) {
			for (int x = Main.bottomBarX; x < 240 - Main.bottomBarX; x++) {
				if (screen[y * 240 + x] != bar) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		assertEquals(left, 239 - right, 1);
		assertEquals("Select", Phone.text(Main.leftText));
		assertEquals("Exit", Phone.text(Main.rightText));
		// The canvas buffer covers the whole screen, and its last row is drawn (the curtain).
		assertEquals(240 * 320, screen.length);
		assertEquals(0x383848, screen[319 * 240 + 120] & 0xFFFFFF);
	}
}
