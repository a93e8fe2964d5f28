/*
 * Loads a two-contact phone book and walks the recommend menu from the contact list into one
 * contact's numbers. It checks that choosing the second number writes the message to the outbox
 * file and shows the success dialog.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class RecommendTest {

	/**
	 * The extra checks on the offset and the direction wait until the row slide has finished, so
	 * the rows are read only once they are settled.
	 */
	private static void waitForRows(boolean numbers, int rows) {
		Phone.waitFor(rows + " rows", () -> SettingsStore.inSubMenu == numbers && SettingsStore.rowCount == rows
				&& SettingsStore.offsetX == 0 && SettingsStore.moveDir == 0);
	}

	@Test
	public void sendsTheMessageToTheChosenNumberOfAPhoneBookContact() throws Exception {
		File book = File.createTempFile("contacts", ".txt"), outbox = File.createTempFile("outbox", ".txt");
		Files.write(book.toPath(), "Ann Lee;+15550101;+15550102\nBob Stone;5550199\n".getBytes(StandardCharsets.UTF_8));
		// The outbox is deleted first, so its contents can only come from the send.
		outbox.delete();
		System.setProperty("pim.contacts.file", book.getPath());
		System.setProperty("sms.outbox.file", outbox.getPath());
		Phone.start();

		Phone.openRecommend();
		waitForRows(false, 3);
		assertEquals("Recommend", Phone.text(Main.currentText));
		assertEquals("Type a number", Phone.text(SettingsStore.currentRows[0]));
		assertEquals("Ann Lee", Phone.text(SettingsStore.currentRows[1]));
		assertEquals("Bob Stone", Phone.text(SettingsStore.currentRows[2]));

		// Down moves from "Type a number" to Ann Lee, whose two numbers fill rows 0 and 1.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		waitForRows(true, 2);
		assertEquals("+15550102", Phone.text(SettingsStore.currentRows[1]));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);

		Phone.waitForText("Message sent.");
		// Each sent message is written as the number, a tab, the text and a line break.
		assertEquals("+15550102\tTry this application: http://localhost:8080/sb.jad\n",
				new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
		Phone.press(Phone.SELECT);
		Phone.waitForCarousel(2);
	}
}
