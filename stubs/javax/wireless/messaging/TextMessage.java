/* Stand-in for the JSR 120 WMA API (see org.microemu.cldc.sms.Connection): a text message. */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String data);
}
