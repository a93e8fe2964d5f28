/**
 * Layout and splash constants for the 240x320 screen. Main works on copies of both tables.
 */
public final class ConfigTables {

	public static final int[] layoutParams = {
		48, // 0 content top (text screens, carousel area)
		150, // 1 carousel area height
		40, // 2 top bar bottom edge
		200, // 3 raised panel top
		0, // 4 unused
		24, // 5 curtain height
		4, // 6 curtain step
		6, // 7 label y in the curtain
		6, // 8 label x margin
		12, // 9 title y
		16, // 10 panel text margin
		4, // 11 list padding
		4, // 12 frames of a carousel item strip
		16, // 13 text line height
		1, // 14 selected item frame step
		1, // 15 other items' rewind step
		12, // 16 text margin
		30, 90, 180, 160, // 17-20 numpad grid x, y, width, height
		3, // 21 frames of the numpad cell strip
		1, // 22 press step
		1, // 23 release step
		54, // 24 input box y
		6, // 25 text y in the input box
		15, // 26 most characters of a number
		24, // 27 page text margin
		150, // 28 page arrow y
		2, // 29 page arrow margin
		20, // 30 dialog margin
		0x202060, // 31 dialog fill
		0xFFFFFF, // 32 dialog border
		4, // 33 text arrow margin
		12, 50, // 34, 35 snake board x, y
		12, 12, // 36, 37 snake cell width, height
		17, 17, // 38, 39 snake grid width, height in cells
		6, 6, // 40, 41 snake sprite offset x, y
	};

	/** Splash background colour and duration in ms, one pair per /logoN.png. */
	public static final int[] timingParams = { 0xFFFFFF, 1500 };
}
