import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

/**
 * Reads the phone book through JSR 75 PIM. contactRows holds one row per contact that has a
 * number: the name, then its numbers.
 */
public final class ContactLoader {

	public String[][] contactRows;

	public ContactLoader() throws PIMException {
		PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
		Vector rows = new Vector();
		for (Enumeration items = list.items(); items.hasMoreElements();) {
			Contact contact = (Contact) items.nextElement();
			int numbers = contact.countValues(Contact.TEL);
			if (numbers > 0) {
				String[] row = new String[numbers + 1];
				for (int i = 0; i < numbers; ++i) {
					row[i + 1] = contact.getString(Contact.TEL, i);
				}
				// A contact without a name is listed under its first number.
				row[0] = contact.countValues(Contact.FORMATTED_NAME) > 0 ? contact.getString(Contact.FORMATTED_NAME, 0) : row[1];
				rows.addElement(row);
			}
		}
		list.close();
		contactRows = new String[rows.size()][];
		rows.copyInto(contactRows);
	}
}
