import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SB extends MIDlet {

	public static byte sound = 1;

	public static SB midlet;
	public static Main main = null;
	/**
	 * midletState: 0 not started or destroyed, 1 active, 2 paused.
	 */
	public static int midletState = 0;
	public static Display display;
	
	private static Thread gameThread;
	public static boolean canvasHidden;

	public SB() {
		// Assigned before Main is built, because the Main constructor reads SB.midlet.
		midlet = this;
		display = Display.getDisplay(this);
		main = new Main();
		gameThread = new Thread(main);
	}

	public void startApp() {
		display.setCurrent(main);
		// A Thread can be started only once, so resuming from pause does not start it again.
		if (midletState == 0) {
			gameThread.start();
		}
		midletState = 1;
		canvasHidden = false;
	}

	public void pauseApp() {
		midletState = 2;
		canvasHidden = true;
	}

	public void destroyApp(boolean unconditional) {
		gameThread = null;
		main = null;
		display = null;
		midletState = 0;
		notifyDestroyed();
	}
}
