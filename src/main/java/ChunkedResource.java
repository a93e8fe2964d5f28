import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A data archive read from a resource: an unsigned short chunk count, then for each chunk an int
 * length and its bytes. A chunk of length 0 marks an unused index.
 */
public final class ChunkedResource {

	private byte[][] chunks;

	public ChunkedResource(String name) {
		InputStream stream = getClass().getResourceAsStream("/" + name);
		try {
			DataInputStream in = new DataInputStream(stream);
			chunks = new byte[in.readUnsignedShort()][];
			for (int i = 0; i < chunks.length; ++i) {
				chunks[i] = new byte[in.readInt()];
				in.readFully(chunks[i]);
			}
			in.close();
		} catch (Exception e) {
			throw new RuntimeException("Cannot read /" + name + ": " + e);
		}
	}

	public final byte[] getFrameBytes(int index) {
		return chunks[index];
	}

	public final Image getFrame(int index) {
		return Image.createImage(chunks[index], 0, chunks[index].length);
	}
}
