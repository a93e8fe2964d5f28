import javax.microedition.lcdui.Graphics;

/**
 * Carousel item 0: the guide's pages, one per entry of string bundle chunk 24, shown by
 * PageBrowser.
 */
public final class GameBoard {

	public static Main gameCanvas;
	public static Graphics graphics;
	public static String[] pages;

	public static final void init() {
		pages = StringBundle.loadBundle(Main.dataArchive, 24).strings;
	}

	/**
	 * Framed like TextViewer.show: both soft labels read "Close" while the curtain is raised, and
	 * the title is cleared and the curtain lowered once the pages are closed.
	 */
	public static final void runLoop() {
		Main.setPanelText(Main.closeLabel, true);
		Main.setPanelText(Main.closeLabel, false);
		Main.setSlideDirection(0);
		PageBrowser.browse(pages, 0);
		Main.setPendingText(null);
		Main.setSlideDirection(1);
	}
}
