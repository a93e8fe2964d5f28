/*
 * Steps through the carousel with the arrow keys and checks the cursor, the title and the
 * description after each move. It then runs an item and closes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CarouselTest {

	/**
	 * The waits compare by identity, so the title must be the very array held in itemTitles and
	 * the list the very array held in itemDescriptions.
	 */
	private static void select(int key, int item, String title) {
		Phone.press(key);
		Phone.waitFor("item " + item, () -> ItemCarousel.selectedIndex == item && Main.currentText == Main.itemTitles[item]);
		assertEquals(title, Phone.text(Main.currentText));
		Phone.waitFor("its description", () -> Main.listState == 2);
		assertSame(Main.itemDescriptions[item], Main.listItems);
	}

	@Test
	public void arrowsMoveTheCursorWrappingAndSwitchingRows() {
		Phone.start();

		// Left from item 0 wraps to 5 and right from 5 wraps to 0, while down and up move between
		// items 1 and 4.
		select(Phone.LEFT, 5, "Exit");
		select(Phone.RIGHT, 0, "Guide");
		select(Phone.RIGHT, 1, "Snake");
		select(Phone.DOWN, 4, "About");
		select(Phone.UP, 1, "Snake");
		select(Phone.DOWN, 4, "About");

		// The left soft key runs the item (the about text); fire closes it and the carousel comes back.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the about text", () -> TextViewer.lines != null && TextViewer.slideOffset == 0);
		Phone.press(Phone.SELECT);
		Phone.waitForCarousel(4);
	}
}
