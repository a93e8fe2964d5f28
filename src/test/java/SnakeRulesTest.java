import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules SnakeGame's steps, input and food keep, checked while a running game waits in its
 * pause menu, so that the game thread leaves the board alone.
 */
public class SnakeRulesTest {

	private static int width, middleX, middleY;

	@BeforeClass
	public static void pauseAGame() {
		Phone.start();
		Phone.press(Phone.RIGHT);
		Phone.waitFor("item 1", () -> ItemCarousel.selectedIndex == 1 && Main.currentText == Main.itemTitles[1]);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the speed menu", () -> Main.currentText == Main.snakeTitle);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the game", () -> SnakeGame.state == 1 && Main.leftText == Main.pauseLabel);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForDialog();
		width = Main.layout[38];
		middleX = width / 2;
		middleY = Main.layout[39] / 2;
	}

	private static void call(String name, Object... args) throws Exception {
		Method method = args.length == 0 ? SnakeGame.class.getDeclaredMethod(name) : SnakeGame.class.getDeclaredMethod(name, int.class);
		method.setAccessible(true);
		method.invoke(null, args);
	}

	/** A new two-cell snake in the middle, heading right, with its only food at (x, y). */
	private static void newGame(int foodX, int foodY) throws Exception {
		call("reset");
		for (int i = 0; i < SnakeGame.grid.length; i++) {
			if (SnakeGame.grid[i] == 5) {
				SnakeGame.grid[i] = 4;
			}
		}
		SnakeGame.grid[foodX + foodY * width] = 5;
		SnakeGame.state = 1;
	}

	private static int count(int value) {
		int n = 0;
		for (int cell : SnakeGame.grid) {
			n += cell == value ? 1 : 0;
		}
		return n;
	}

	private static int foodCell() {
		return (SnakeGame.foodX - SnakeGame.boardLeft - SnakeGame.offsetX) / SnakeGame.cellW
				+ (SnakeGame.foodY - SnakeGame.boardTop - SnakeGame.offsetY) / SnakeGame.cellH * width;
	}

	@Test
	public void eatingGrowsByOneAndMovingOnKeepsTheLength() throws Exception {
		newGame(middleX + 1, middleY);
		call("step");
		assertEquals(3, SnakeGame.length);
		assertEquals(3, count(1));
		assertEquals(1, count(5));

		newGame(0, 0);
		call("step");
		assertEquals(2, SnakeGame.length);
		assertEquals(2, count(1));
		assertEquals(1, SnakeGame.state);
	}

	@Test
	public void theWallAndTheSnakesOwnBodyEndTheRound() throws Exception {
		newGame(0, 0);
		for (int x = middleX; x < width; x++) {
			assertEquals(1, SnakeGame.state);
			call("step");
		}
		assertEquals(2, SnakeGame.state);

		// Grown to four, the snake turns up, left, then down into its own body.
		newGame(middleX + 1, middleY);
		call("step");
		SnakeGame.grid[foodCell()] = 4;
		SnakeGame.grid[middleX + 2 + middleY * width] = 5;
		call("step");
		SnakeGame.grid[foodCell()] = 4;
		for (int direction : new int[] { 0, 3 }) {
			SnakeGame.direction = direction;
			call("step");
		}
		assertEquals(1, SnakeGame.state);
		SnakeGame.direction = 2;
		call("step");
		assertEquals(3, SnakeGame.state);
	}

	@Test
	public void keysCannotTurnTheSnakeBackIntoItsNeck() throws Exception {
		// A new round heads right even when the last round ended going up, before its first step.
		SnakeGame.lastDirection = 0;
		newGame(0, 0);
		call("handleInput", GameCanvas.LEFT_PRESSED);
		assertEquals(1, SnakeGame.direction);
		call("step");
		SnakeGame.moveTimer = 100;
		call("handleInput", GameCanvas.LEFT_PRESSED);
		assertEquals(1, SnakeGame.direction);
		// A turn up does not allow a turn left before the snake has moved up.
		call("handleInput", GameCanvas.UP_PRESSED);
		call("handleInput", GameCanvas.LEFT_PRESSED);
		assertEquals(0, SnakeGame.direction);
	}

	@Test
	public void foodGoesOnlyOnAFreeCell() throws Exception {
		newGame(0, 0);
		java.util.Arrays.fill(SnakeGame.grid, 1);
		int free = SnakeGame.grid.length - 3;
		SnakeGame.grid[free] = 4;
		call("placeFood");
		assertEquals(5, SnakeGame.grid[free]);
		assertEquals(free, foodCell());

		// With no free cell left, no food is placed.
		call("placeFood");
		assertEquals(-1000, SnakeGame.foodX);
	}
}
