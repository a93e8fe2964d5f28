/*
 * Stand-in for a phone's "sms" protocol (JSR 120), which MicroEmulator lacks: its Connector opens
 * "sms://<number>" through this class. send appends a line "<number><TAB><text>" to the outbox
 * file named by the system property "sms.outbox.file", or prints it on standard output when the
 * property is unset. A failed write is an IOException.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private String number;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.number = name.substring("sms://".length());
		return connection;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		String line = number + "\t" + ((Text) msg).text + "\n";
		String file = System.getProperty("sms.outbox.file");
		if (file == null) {
			System.out.print(line);
			return;
		}
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write(line.getBytes("UTF-8"));
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
