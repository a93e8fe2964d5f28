import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the recommendation as a text message through JSR 120.
 */
public final class CredentialCheck {

	/**
	 * Sends text as an SMS to number; true when it was sent, false on any failure.
	 */
	public static final boolean send(String text, String number) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			return true;
		} catch (Throwable failure) {
			return false;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
