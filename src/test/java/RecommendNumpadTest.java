import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class RecommendNumpadTest {

	private static String typed() {
		return SettingsStore.charCount == 0 ? "" : Phone.text(Arrays.copyOf(SettingsStore.typedCodes, SettingsStore.charCount));
	}

	private static void waitForNumpad() {
		Phone.waitFor("the numpad", () -> SettingsStore.typedCodes != null && SettingsStore.strX == (240 - SettingsStore.strWidth) / 2);
	}

	@Test
	public void theNumpadKeepsItsRulesAndAFailedSendIsShown() throws Exception {
		File outbox = File.createTempFile("outbox", ".txt");
		outbox.delete();
		System.setProperty("sms.outbox.file", outbox.getPath());
		Phone.start();

		// An empty phone book goes straight to the numpad.
		Phone.openRecommend();
		waitForNumpad();
		Phone.press('*', '*', '5');
		assertEquals("+5", typed());
		Phone.press('#');
		assertEquals("+", typed());
		// Confirming needs a digit.
		Phone.press(Phone.SOFT_LEFT);
		Phone.sleep(1500);
		assertNotNull(SettingsStore.typedCodes);
		// The arrows move the pressed cell and fire enters it: from '<' (cell 11) up to '9'.
		Phone.press(Phone.UP, Phone.SELECT);
		assertEquals("+9", typed());
		for (int i = 0; i < Main.layout[26]; i++) {
			Phone.press('0');
		}
		assertEquals(Main.layout[26], typed().length());

		// Cancelling sends nothing, and a digit still held as the numpad closes is let go after it.
		DisplayAccess display = MIDletBridge.getMIDletAccess(SB.midlet).getDisplayAccess();
		Phone.press(Phone.SOFT_RIGHT);
		display.keyPressed('5');
		Phone.waitForCarousel(2);
		display.keyReleased('5');
		Phone.sleep(200);
		assertFalse(outbox.exists());
		assertFalse(SB.main.numpadMode);
		assertEquals(0, SB.main.getKeyStates());

		// A send that cannot be written shows the failure.
		System.setProperty("sms.outbox.file", outbox.getParent());
		Phone.openRecommend();
		waitForNumpad();
		Phone.press('1', Phone.SOFT_LEFT);
		Phone.waitForText("The message could not be sent.");
		Phone.press(Phone.SELECT);
		Phone.waitForCarousel(2);
	}
}
