/* Stand-in for the JSR 75 PIM API (see PIM): the list of the phone book's contacts. */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

	Enumeration items() throws PIMException;

	void close() throws PIMException;
}
