/*
 * Loads a bitmap font from a byte stream and turns strings into arrays of glyph codes that it
 * measures, wraps into lines, shortens with a trailing "..." and draws from one sheet image. A
 * code of 0 or more indexes charset and picks four entries of glyphs. -1 is a space, and any
 * character missing from charset also becomes -1. -13 is a forced break, and other negative codes
 * are ignored by measure and draw. The instance fields are filled by readFont.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// - 带换行功能的 图片字体 类
public final class BitmapFont {

	// - 空格像素宽度
	private int	spaceWidth;

	// - 行高像素高度
	public int lineHeight;

	// - 字符集
	private int glyphCount;
	private int minAdvance;
	private String charset;

	// - 每字4个: x,y,w,h
	public int[] glyphs;

	// - 字形图片
	private Image sheet;

	// - 字符间隔
	public int spacing = 1;

	// -横向省略号代表码
	private int[] ellipsisCodes;

	// -横向省略号像素宽度
	private int ellipsisWidth;


	// - 从流中 读取字体
	private static BitmapFont readFont(DataInputStream in){
		// Stream layout: an unsigned byte space width, then an unsigned short glyph count, then a
		// UTF charset of exactly that many characters. Next come four unsigned shorts per glyph,
		// then an unsigned short byte count and that many image bytes for Image.createImage. Any
		// exception or failed check returns null rather than a partial font.
		BitmapFont font;
		int i, total;
		byte[] buf;

		font = new BitmapFont();

		try {
			font.spaceWidth = in.readUnsignedByte();
			font.glyphCount = in.readUnsignedShort();

			font.charset = in.readUTF();
			if(font.charset.length() != font.glyphCount){
				throw new Throwable();
			}

			total = font.glyphCount * 4;
			font.glyphs = new int[total];

			// lineHeight ends as the tallest glyph height, and minAdvance as the smallest glyph
			// width.
			font.lineHeight =0;
			font.minAdvance =255;

			for(i =0; i < total; i++){
				font.glyphs[i] =in.readUnsignedShort();

				if (i % 4 == 2 && font.minAdvance > font.glyphs[i]) {
					font.minAdvance =font.glyphs[i];
				}
				if (i % 4 == 3 && font.lineHeight < font.glyphs[i]) {
					font.lineHeight =font.glyphs[i];
				}
			}

			buf = new byte [in.readUnsignedShort()];
			if (in.read(buf) != buf.length) {
				throw new Throwable();
			}
			font.sheet = Image.createImage(buf, 0, buf.length);

			// The ellipsis is encoded and measured once so truncate can reuse it. If '.' is
			// missing from charset, its codes are -1 and it measures and draws as spaces.
			font.ellipsisCodes = font.toCodes("...");
			font.ellipsisWidth = font.measure(font.ellipsisCodes);

		} catch (Throwable t) {
			font = null;
		}
		return font;
	}

	/**
	 * Parses the bytes of the given archive frame with readFont, so the result is null when they
	 * are malformed.
	 */
	public static final BitmapFont loadFont(ChunkedResource arc, int index) {
		BitmapFont font;
		DataInputStream in;

		in = new DataInputStream(new ByteArrayInputStream(arc.getFrameBytes(index)));
		font = readFont(in);
		in = null;
		// - 辅助 垃圾回收
		System.gc();

		return font;
	}

	// - 把字符串 转换为字符码, 此方法调用 次数越少越好
	public final int[] toCodes(String source) {
		// Returns null for an empty string. wrap only acts on -13 and writes nothing for the -10
		// of a '\n'.
		int[] codes;
		int i, n;

		if ((n =source.length()) < 1) {
			return null;
		}

		codes =new int[n];
		for (i =0; i < n; i++) {
			// - '\r':-13 强制换行, '\n':-10
			codes[i] = source.charAt(i) == '\r' ? -13 : (source.charAt(i) == '\n' ? -10 : charset.indexOf(source.charAt(i)));
		}

		return codes;
	}

	public final int indexOf(char c) {
		return charset.indexOf(c);
	}


	// - 序列字符像素宽度
	public final int measure(int[] codes) {
		// Adds each glyph width and spaceWidth for each -1, then adds spacing once between each
		// pair of glyphs. Example with widths 5 and 6, spaceWidth 3 and spacing 1: {a, -1, b}
		// gives 5+3+6+1 = 15, and {a, -1} gives 8 minus the trailing 3, which is 5.
		int c, i, n;
		int w;
		int count;
		boolean blankOn;

		if (codes == null || codes.length < 1) {
			return 0;
		}

		for (count =0 ,w =0 ,i =0 ,blankOn =false, n =codes.length; i < n; i++ ) {
			if ((c =codes[i]) > -1) {
				count++;
				w +=glyphs[4 * c + 2];
				blankOn =false;

			}
			else
			if (c == -1) {
				w +=spaceWidth;
				blankOn =true;
			}
		}

		if (count > 1) {
			w += spacing * (count - 1);
		}

		// -扣除 末端空格像素
		return blankOn ? w - spaceWidth : w;

	}

	/**
	 * 返回字符像素宽
	 */
	public final int widthOf(char chr){
		int idx;

		idx =indexOf(chr);

		return (idx > -1)? glyphs[4 * idx + 2] : (idx == -1 ? spaceWidth : 0);
	}

	/*
	 从末端向前扫描有效字符, 得到序列长度
	*/
	private static int trimmedLength(int[] codes){
		int n;

		if(codes != null && codes.length >0){
			n =codes.length;
			if(codes[n -1] > -1){
				return n;
			}
			while(--n > -1 && codes[n] > -1){
			}
			return n +1;
		}
		return 0;
	}


	private static int[] copyPrefix(int[] source, int n){
		int[] frontCodes;

		if(source == null || source.length <1 || n <1){
			return null;
		}

		// Copies the first n codes, or all of them when n is larger.
		frontCodes =new int[(source.length > n)? n : source.length];

		System.arraycopy(source, 0, frontCodes, 0, frontCodes.length);

		return frontCodes;
	}

	/**
	 * -100 is neither a glyph index nor -1, so measure and draw skip these slots and a partly
	 * filled line can be measured as it stands.
	 */
	private static void clearLine(int[] line){
		int i;

		if(line ==null || line.length < 1){
			return;
		}

		for(i =0; i < line.length; i++){
			// - 以-100 标记空位
			line[i] =-100;
		}
	}

	// - 按行宽 把字符序列 拆分为多行
	public final int[][] wrap(int[] codes, int lineWidth, boolean alignWord) {
		/*
		 由于空格字符的 不确定元素(空格之前字符个数)
		 使用Vector 处理
		*/
		boolean blankOn; // - 起始位置有空格
		int n, k;
		int lastLetters;
		int wordLength;
		int pos;
		int[] line;
		Vector vector;

		if (codes == null || codes.length < 1) {
			return null;
		}
		// line is sized to the whole input so it cannot overflow. k is its next free slot,
		// wordLength counts glyphs of the current word, and lastLetters counts words on this line
		// that began after a space.
		line =new int[codes.length];
		clearLine(line);
		// - line数组 写入指针
		k =0;
		wordLength =0;

		pos =0;
		// - 当前行中 空格之后开始的单词数
		lastLetters =0;
		// - 字符处理前是否有空格
		blankOn =false;

		vector=new Vector();

		n =codes.length;
		do {
			// continue inside do-while still runs the ++pos test, so the -13 is consumed and never
			// written.
			if(codes[pos] == -13){
				// - 强制换行
				vector.addElement(copyPrefix(line, trimmedLength(line)));
				clearLine(line);
				k =0;
				wordLength =0;
				lastLetters =0;
				continue;
			}
			else
			if (codes[pos] == -1) {
				// A space is written only when the line has content, so lines never start with
				// one. If even the space would overflow, the line is flushed first and the space
				// is dropped.
				blankOn = true;
				wordLength =0;
				// -空格处 准备写入 line 数组

				// -空格之前字符占据画幅 大于lineWidth, 直接移动一行
				if (measure(line) +spaceWidth +spacing > lineWidth) {
					// - 把 line中的记录 写入vector
					vector.addElement(copyPrefix(line, trimmedLength(line)));
					k =0;
					wordLength =0;
					lastLetters =0;
					clearLine(line);
				}

				// - line 数组 非空时 写入空格
				if(k > 0){
					line[k++] =-1;
				}
			}
			else
			if (codes[pos] > -1) {
				// - 碰到有效字符, 写入line数组
				if (measure(line) + (k > 0 && line[k - 1] == -1 ? spaceWidth : 0) + spacing + glyphs[4 * codes[pos] + 2] > lineWidth) {
					// - 新行处理, 整行写入vector
					if(alignWord && lastLetters > 0){
						// -令pos减小, 回退到当前单词的首字符
						pos -= wordLength;
						// The word's glyphs already on this line move down. pos steps back to the
						// word's first character, which is written again below, and only the first
						// k - wordLength codes are kept. Example: for "ab cd" with 'd'
						// overflowing, wordLength is 1, pos returns to 'c', the line keeps a, b
						// and the space, and 'c' starts the next line.
						vector.addElement(copyPrefix(line, trimmedLength(copyPrefix(line, k -wordLength))));
					}else{
						vector.addElement(copyPrefix(line, trimmedLength(line)));
					}
					// -清空line数组, k设置为0
					clearLine(line);
					k =0;
					wordLength =0;
					lastLetters =0;

				}

				// - 写入有效字符
				line[k++] =codes[pos];
				wordLength++;

				// - 空格之后的新单词 计数
				if(blankOn){
					// After a flush, lastLetters is 0 and blankOn is false. A word wider than
					// lineWidth is therefore split on its next overflow rather than rewound again.
					lastLetters++;
					blankOn =false;
				}

			}

		} while (++pos < n);

		if(k > 0 && trimmedLength(line) > 0){
			// - 最后一行
			vector.addElement(copyPrefix(line, trimmedLength(copyPrefix(line, k))));
		}

		codes =null;
		line =null;

		n =vector.size();
		int[][] out =new int[n][];
		for(pos =0; pos < n; pos++){
			out[pos] =(int[])vector.elementAt(pos);
		}

		blankOn=false;
		vector.removeAllElements();
		vector =null;

		System.gc();

		return out;
	}



	// - 裁剪字符序列 到paintWidth之前, 并在末端 追加省略号
	public final int[] truncate(int[] source, int paintWidth){
		// Each code costs spacing plus its width: spaceWidth for -1, nothing for other negatives.
		// Codes are kept up to the first one whose cost plus ellipsisWidth passes paintWidth.
		// Example: paintWidth 20, ellipsisWidth 7, glyphs 5 wide and spacing 1 give 6, then 12,
		// then 12+6+7 = 25 > 20. So two codes are kept, followed by the ellipsis.
		int w;
		int c, pos;
		int keptCount;
		int dx;
		int[] out;

		if(source == null || source.length < 1){
			return source;
		}

		// - 判断 原序列画幅 不大于 paintWidth, 原样返回
		if(measure(source) <=paintWidth){
			return source;
		}

		for(w =0, pos =0, keptCount =0, dx =0, c=source.length; pos < c; pos ++){
			dx =spacing;
			if(source[pos] ==-1){
				dx +=spaceWidth;
			}
			else
			if(source[pos] > -1){
				dx +=glyphs[source[pos] * 4 +2];
			}

			// - 加上省略号后 压线
			if(w +dx +ellipsisWidth > paintWidth){
				// - 保留 pos 之前的字符
				keptCount =pos;
				break;
			}
			w+=dx;
		}

		// keptCount is a count of codes, not pixels. If every code fits, it stays 0 and only
		// the ellipsis is returned.
		w =keptCount;
		out = new int[w +ellipsisCodes.length];
		System.arraycopy(source, 0, out, 0, w);
		// - 把省略号码 合并在后部
		System.arraycopy(ellipsisCodes, 0, out, w, ellipsisCodes.length);

		return out;
	}


	// - 绘制字符序列
	public final void draw(Graphics g, int targetX, int targetY, int[] codes) {
		// Each glyph clips to its w by h box at the pen and draws the whole sheet shifted by the
		// glyph's x and y, so only that cell shows. The pen moves by width plus spacing, or by
		// spaceWidth alone for -1. The graphics clip is left on the last glyph's box.
		int x;
		int y;
		int i, pos, n;

		if(codes == null || codes.length < 1 || g == null){
			return;
		}

		x =targetX;
		y =targetY;

		for(pos =0, n =codes.length; pos < n; pos++){
			if(codes[pos] < 0){
				if (codes[pos] == -1) {
					x +=spaceWidth;
				}
				continue;
			}
			i =4 * codes[pos];
			g.setClip(x, y, glyphs[i +2], glyphs[i +3]);
			g.drawImage(sheet, x -glyphs[i], y -glyphs[i +1], Graphics.TOP |Graphics.LEFT);
			x +=glyphs[i +2] +spacing;
		}
		codes =null;
	}

	/**
	 * Pen movement matches draw, but each glyph box is intersected with the clip rectangle and
	 * skipped if they don't overlap. The sheet stays at the unclipped position, so a glyph at x 10
	 * and width 8 with clipX 14 shows only its right 4 pixels.
	 */
	public final void drawClipped(Graphics g, int targetX, int targetY, int clipX, int clipY, int clipWidth, int clipHeight, int[] codes) {
		int xStart,yStart;
		int i, pos, n;
		int x,y;
		int w, h;

		if(codes == null || codes.length < 1 || g == null){
			return;
		}

		x =targetX;
		y =targetY;

		for(pos =0, n =codes.length; pos < n; pos++){
			if(codes[pos] < 0){
				if (codes[pos] == -1) {
					x +=spaceWidth;
				}
				continue;
			}
			i =4 * codes[pos];
			xStart =x;
			yStart =y;
			w =glyphs[i +2];
			h =glyphs[i +3];

			// - 只在与裁剪区域相交时绘制, 并把字形裁剪到该区域内
			if (xStart < clipX +clipWidth && clipX < xStart +w && yStart < clipY +clipHeight && clipY < yStart +h) {
				if (xStart < clipX) {
					w -= clipX - xStart;
					xStart = clipX;
				}
				if (xStart +w > clipX +clipWidth) {
					w = clipX +clipWidth -xStart;
				}

				if (yStart < clipY) {
					h -= clipY - yStart;
					yStart = clipY;
				}
				if (yStart +h > clipY +clipHeight) {
					h = clipY +clipHeight -yStart;
				}

				g.setClip(xStart, yStart,w ,h);
				g.drawImage(sheet, x -glyphs[i], y -glyphs[i +1], Graphics.TOP |Graphics.LEFT);
			}

			x +=glyphs[i +2] +spacing;
		}
		codes =null;
	}

}
