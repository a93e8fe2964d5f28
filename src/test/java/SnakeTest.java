import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class SnakeTest {

	@Test
	public void playsWaitsWhilePausedHitsTheWallAndQuitsToTheCarousel() throws Exception {
		Phone.start();
		Phone.press(Phone.RIGHT);
		Phone.waitFor("item 1", () -> ItemCarousel.selectedIndex == 1 && Main.currentText == Main.itemTitles[1]);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the speed menu", () -> Main.currentText == Main.snakeTitle && Main.rightText == Main.backLabel);
		assertEquals("Snake", Phone.text(Main.currentText));
		assertEquals("Select", Phone.text(Main.leftText));
		assertEquals("Back", Phone.text(Main.rightText));

		// Slow, the first speed: one step every 8 frames. Up steers towards the top wall.
		Phone.press(Phone.SELECT);
		Phone.waitFor("the game", () -> SnakeGame.state == 1 && Main.leftText == Main.pauseLabel);
		Phone.press(Phone.UP);

		// The phone pauses the MIDlet: the snake waits, and the pause menu shows on resume.
		MIDletAccess access = MIDletBridge.getMIDletAccess(SB.midlet);
		access.pauseApp();
		Phone.sleep(1200);
		int head = SnakeGame.headY;
		Phone.sleep(1000);
		assertEquals(head, SnakeGame.headY);
		access.startApp();
		Phone.waitForDialog();
		Phone.press(Phone.SELECT);

		Phone.waitFor("the wall", () -> SnakeGame.state == 2);
		assertTrue(SnakeGame.headY < 0);
		Phone.waitForDialog();
		Phone.waitForText("You hit the wall! Length: " + SnakeGame.length);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the speed menu again", () -> SnakeGame.state == 0 && !Phone.dialogShown());

		// The right soft key asks "Quit the game?" (No first); Yes returns to the carousel.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForDialog();
		Phone.press(Phone.UP, Phone.SELECT);
		Phone.waitForCarousel(1);
	}
}
