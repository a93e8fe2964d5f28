/*
 * Stand-in for the JSR 75 PIM API, which MicroEmulator lacks: only what the MIDlet calls. The
 * phone book is the text file named by the system property "pim.contacts.file", one contact a
 * line: the name, then its numbers, separated by ';'. With the property unset the phone book is
 * empty.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {

	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	public static PIM getInstance() {
		return new PIM();
	}

	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		final Vector contacts = new Vector();
		String file = System.getProperty("pim.contacts.file");
		if (file != null) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.trim().length() > 0) {
						contacts.addElement(new FileContact(line.split(";")));
					}
				}
			} catch (IOException e) {
				throw new PIMException(e.toString());
			}
		}
		return new PIMList() {
			public Enumeration items() {
				return contacts.elements();
			}

			public void close() {
			}
		};
	}

	/** One line of the phone book: fields[0] the name, the rest its numbers. */
	private static final class FileContact implements Contact {
		private final String[] fields;

		FileContact(String[] fields) {
			this.fields = fields;
		}

		public int countValues(int field) {
			if (field == FORMATTED_NAME) {
				return fields[0].trim().length() > 0 ? 1 : 0;
			}
			return field == TEL ? fields.length - 1 : 0;
		}

		public String getString(int field, int index) {
			return fields[field == TEL ? index + 1 : index].trim();
		}
	}
}
