import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitAsksFirstAndEndsTheMidletOnlyOnYes() {
		Phone.start();

		// The right soft key asks; No keeps the carousel running.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForDialog();
		Phone.waitForText("Exit the application?");
		Phone.press(Phone.DOWN, Phone.SELECT);
		Phone.waitForCarousel(0);
		Phone.press(Phone.LEFT);
		Phone.waitFor("item 5", () -> ItemCarousel.selectedIndex == 5);
		assertEquals(1, SB.midletState);

		// Item 5 asks too; Yes ends the program through SB.destroyApp.
		Phone.press(Phone.SELECT);
		Phone.waitForDialog();
		Phone.press(Phone.SELECT);
		Phone.waitFor("the end of the MIDlet", () -> SB.midletState == 0);
		assertNull(SB.main);
	}
}
