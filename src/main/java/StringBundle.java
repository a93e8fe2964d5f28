import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StringBundle {

	private int entryCount;
	public String[] strings;
	public int[] keys;

	public final void clear() {
		strings = null;
		keys = null;
	}

	/**
	 * Format: an unsigned short count, then for each entry an unsigned short key and a UTF string.
	 * Any read failure yields null.
	 */
	private static StringBundle readEntries(DataInputStream stream) {
		StringBundle bundle = new StringBundle();
		try {
			bundle.entryCount = stream.readUnsignedShort();
			bundle.strings = new String[bundle.entryCount];
			bundle.keys = new int[bundle.entryCount];
			for (int i = 0; i < bundle.entryCount; ++i) {
				bundle.keys[i] = stream.readUnsignedShort();
				bundle.strings[i] = stream.readUTF();
			}
		} catch (Throwable ignored) {
			bundle.clear();
			bundle = null;
		}
		return bundle;
	}

	public static final StringBundle loadBundle(ChunkedResource dataPack, int chunkIndex) {
		StringBundle bundle = readEntries(new DataInputStream(new ByteArrayInputStream(dataPack.getFrameBytes(chunkIndex))));
		System.gc();
		return bundle;
	}

	/**
	 * Linear scan. The first match wins for duplicate keys, and a missing key gives null.
	 */
	public final String lookup(int key) {
		for (int i = 0; i < entryCount; ++i) {
			if (key == keys[i]) {
				return strings[i];
			}
		}
		return null;
	}
}
