/*
 * Opens carousel item 3, which asks the platform to open the JAD's URL, and checks that the MIDlet
 * keeps running afterwards.
 */
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class PlatformLinkTest {

	@Test
	public void requestsTheJadUrlFromThePlatformAndReturns() {
		List<String> messages = new CopyOnWriteArrayList<>();
		// The emulator reports the platform request as a message, which this listener collects.
		Message.addListener((level, title, text, throwable) -> messages.add(title + " " + text));
		Phone.start();

		Phone.press(Phone.DOWN, Phone.SELECT);
		Phone.waitFor("the platform request", () -> messages.toString().contains("http://localhost:8080/"));
		Phone.waitForCarousel(3);
		assertTrue(SB.midletState == 1);
	}
}
