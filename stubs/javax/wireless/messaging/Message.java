/* Stand-in for the JSR 120 WMA API, which MicroEmulator lacks (see org.microemu.cldc.sms.Connection). */
package javax.wireless.messaging;

public interface Message {
}
