import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Packs the MIDlet's data archive "data" and its loose resources from the text sources; the
 * build runs it as: java DataPacker.java SOURCE_DIR OUTPUT_DIR.
 *
 * SOURCE_DIR/archive.txt lists one resource a line: a chunk index of the archive, or the name of a
 * loose resource, then its kind:
 *   image W H COLOUR...      a blank placeholder; with several colours, that many equal frames
 *   font SIZE plain|bold     a bitmap font of the characters '!'..'~' rendered from a system font
 *   glyphs W H SIZE CHARS    a sheet of equal cells, one character centred in each
 *   strings FILE             a string bundle from FILE: "KEY TEXT" lines, "\r" a forced line break
 *   empty                    an unused index
 * Glyphs are white on transparent. The formats are the ones BitmapFont, StringBundle and
 * ChunkedResource read.
 */
public class DataPacker {

	public static void main(String[] args) throws IOException {
		Path source = Paths.get(args[0]), output = Paths.get(args[1]);
		Files.createDirectories(output);
		TreeMap<Integer, byte[]> chunks = new TreeMap<>();
		for (String line : Files.readAllLines(source.resolve("archive.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#")) {
				continue;
			}
			byte[] data = pack(source, f);
			if (f[0].matches("\\d+")) {
				chunks.put(Integer.parseInt(f[0]), data);
			} else {
				Files.write(output.resolve(f[0]), data);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream archive = new DataOutputStream(bytes);
		archive.writeShort(chunks.lastKey() + 1);
		for (int i = 0; i <= chunks.lastKey(); i++) {
			byte[] data = chunks.getOrDefault(i, new byte[0]);
			archive.writeInt(data.length);
			archive.write(data);
		}
		Files.write(output.resolve("data"), bytes.toByteArray());
	}

	private static byte[] pack(Path source, String[] f) throws IOException {
		switch (f[1]) {
		case "image":
			return image(Integer.parseInt(f[2]), Integer.parseInt(f[3]), Arrays.copyOfRange(f, 4, f.length));
		case "font":
			return font(Integer.parseInt(f[2]), f[3].equals("bold") ? Font.BOLD : Font.PLAIN);
		case "glyphs":
			return glyphs(Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5]);
		case "strings":
			return strings(Files.readAllLines(source.resolve(f[2]), StandardCharsets.UTF_8));
		case "empty":
			return new byte[0];
		default:
			throw new IllegalArgumentException("unknown kind: " + String.join(" ", f));
		}
	}

	private static byte[] image(int width, int height, String[] colours) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		for (int i = 0; i < colours.length; i++) {
			g.setColor(new Color(Integer.decode(colours[i])));
			g.fillRect(width * i / colours.length, 0, width / colours.length + 1, height);
		}
		return png(image);
	}

	private static byte[] font(int size, int style) throws IOException {
		Font font = new Font(Font.SANS_SERIF, style, size);
		FontMetrics metrics = pen(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), font).getFontMetrics();
		StringBuilder charset = new StringBuilder();
		int sheetWidth = 0;
		for (char c = '!'; c <= '~'; c++) {
			charset.append(c);
			sheetWidth += metrics.charWidth(c) + 1;
		}
		int height = metrics.getAscent() + metrics.getDescent();
		BufferedImage sheet = new BufferedImage(sheetWidth, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = pen(sheet, font);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(metrics.charWidth(' '));
		out.writeShort(charset.length());
		out.writeUTF(charset.toString());
		int x = 0;
		for (int i = 0; i < charset.length(); i++) {
			int width = metrics.charWidth(charset.charAt(i));
			g.drawString(charset.substring(i, i + 1), x, metrics.getAscent());
			out.writeShort(x);
			out.writeShort(0);
			out.writeShort(width);
			out.writeShort(height);
			x += width + 1;
		}
		byte[] png = png(sheet);
		out.writeShort(png.length);
		out.write(png);
		return bytes.toByteArray();
	}

	private static byte[] glyphs(int width, int height, int size, String chars) throws IOException {
		BufferedImage sheet = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = pen(sheet, new Font(Font.SANS_SERIF, Font.BOLD, size));
		FontMetrics metrics = g.getFontMetrics();
		int cell = width / chars.length();
		for (int i = 0; i < chars.length(); i++) {
			String c = chars.substring(i, i + 1);
			g.drawString(c, cell * i + (cell - metrics.stringWidth(c)) / 2, (height + metrics.getAscent() - metrics.getDescent()) / 2);
		}
		return png(sheet);
	}

	private static byte[] strings(List<String> lines) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		lines.removeIf(line -> line.trim().isEmpty() || line.startsWith("#"));
		out.writeShort(lines.size());
		for (String line : lines) {
			String[] entry = line.split(" ", 2);
			out.writeShort(Integer.parseInt(entry[0]));
			out.writeUTF(entry[1].replace("\\r", "\r"));
		}
		return bytes.toByteArray();
	}

	private static Graphics2D pen(BufferedImage image, Font font) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.setFont(font);
		return g;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
