/* Stand-in for the JSR 120 WMA API (see org.microemu.cldc.sms.Connection): a connection that sends messages. */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
