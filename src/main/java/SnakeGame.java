/*
 * Runs a grid snake game with a three-speed start menu, keeping all state in static fields. Each
 * frame, run calls handleInput, which reads keys, drives the menus and advances the snake through
 * step on a timer. It then calls render, which draws the board or the menu and flushes the canvas.
 * Each body cell in grid holds the direction to the next segment, so step can move the tail and
 * render can walk from tail to head. The loop ends once exit is set, and run returns result.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SnakeGame {

	// - 反方向表
	private static final int[] opposite ={2, 3, 0, 1, 4, 5};

	// - 方向: 0上 1右 2下 3左
	public static final int[] dx ={0, 1, 0, -1};
	public static final int[] dy ={-1, 0, 1, 0};

	public static Main game;
	public static Graphics graphics;
	public static Image bgImage;
	public static Image spriteStrip;
	public static Image logoImage;

	public static int frameWidth;
	public static int frameHeight;

	public static int offsetX;
	public static int offsetY;
	public static int boardLeft;
	public static int boardTop;
	public static int cellW;
	public static int cellH;

	// - 0:菜单 1:游戏中 2:撞墙 3:撞到自身
	public static int state;
	public static boolean exit;
	public static boolean result;

	public static int length;
	public static int direction;
	// - 格子值: 0~3 蛇身方向, 4 空格, 5 食物
	public static int[] grid;
	public static int headX, headY;
	public static int tailX, tailY;

	public static int foodX, foodY;
	public static int moveTimer;
	public static int logoX, logoY;

	public static final int[] speeds ={8, 5, 2};
	public static int[] itemX;
	public static int[] itemY;
	public static int[] itemW;

	/**
	 * Direction of the last step taken. Reversals are checked against it rather than direction, so
	 * two presses between steps cannot turn the snake back onto its neck.
	 */
	public static int lastDirection;
	public static int menuIndex =0;
	public static int lastKeys;


	// - 重置游戏状态
	private static void reset(){
		// Head starts at the grid centre and the tail one cell to its left, both holding 1 so the
		// tail points at the head. With 10 columns, headX is 5 and tailX is 4.
		int i;

		for(i =0; i < grid.length; i++){
			grid[i] =4;
		}

		headX =Main.layout[38] / 2;
		headY =Main.layout[39] / 2;
		tailX =headX -1;
		tailY = headY;

		length =2;
		direction =1;
		lastDirection =direction;
		grid[headX +headY * Main.layout[38]] =direction;
		grid[headX -1 +headY * Main.layout[38]] = direction;

		// - 随机放置一个食物
		placeFood();

	}

	private static void placeFood() {
		int i, n;
		int foodRank;
		int p;

		// Food goes on the empty cell of rank p, counting empties in index order and wrapping to
		// the start, so a large p keeps counting around the grid. If a whole pass finds no empty
		// cell, foodX and foodY stay -1000 and render draws no food. Example: empties at 3 and 7
		// with p 2 place food at index 3 on the second pass.
		p =((TimedCanvas)game).nextRandom(grid.length);
		foodRank =0;
		i =0;
		n =0;
		foodX =-1000;
		foodY =-1000;
		do {
			if(grid[i] == 4){
				n++;
				// - 跳过 p 个空格后 放置食物
				if(foodRank > p -1){
					grid[i] =5;
					foodX =i % Main.layout[38] * cellW +boardLeft + offsetX;
					foodY =i / Main.layout[38] * cellH +boardTop +offsetY;
					return;
				}
				foodRank++;
			}

			i++;
			if(i >= grid.length){
				if(n < 1){
					// - 没有空格
					return;
				}
				i =0;
				n =0;
			}
		} while (foodX == -1000 || foodY == -1000);
	}

	private static void step() {
		int tailDirection;
		boolean ate;

		// Writing direction into the old head cell links it to the new head, keeping the chain
		// from tail to head intact.
		lastDirection =direction;
		grid[headX +headY * Main.layout[38]] =direction;
		headX +=dx[direction];
		headY +=dy[direction];

		// Out of bounds is a wall hit (state 2). A value above 3 (empty or food) is free, and 0 to
		// 3 is body (state 3). The tail is cleared only after this test, so entering the tail's
		// current cell counts as hitting the body.
		if(headX < 0 || headX >= Main.layout[38] || headY < 0 || headY >= Main.layout[39]){
			// - 蛇身撞墙了
			state =2;
		}
		else
		if(grid[headX +headY * Main.layout[38]] > 3){
			// - 碰到食物
			ate =grid[headX +headY * Main.layout[38]] ==5;
			grid[headX +headY * Main.layout[38]] =direction;

			if(ate){
				length++;
				// - 吃食物分支, 保留尾部
				placeFood();
			}
			else{
				// - 不吃食物, 截掉尾部
				tailDirection =grid[tailX +tailY * Main.layout[38]];
				grid[tailX +tailY * Main.layout[38]] =4;
				tailX +=dx[tailDirection];
				tailY +=dy[tailDirection];
			}
		}
		else{
			// - 碰到自身
			state =3;
		}
	}

	private static void handleInput(int keys) {
		int choice;

		// Only one direction key is taken per call, in the order up, down, left, right. A key
		// opposite lastDirection is ignored.
		if(state ==1){
			// - 方向键控制
			if((keys & GameCanvas.UP_PRESSED) !=0 && lastDirection != 2){
				direction =0;
			}
			else
			if((keys & GameCanvas.DOWN_PRESSED) !=0 && lastDirection !=0){
				direction =2;
			}
			else
			if((keys & GameCanvas.LEFT_PRESSED) !=0 && lastDirection !=1){
				direction =3;
			}
			else
			if((keys & GameCanvas.RIGHT_PRESSED) !=0 && lastDirection !=3){
				direction =1;
			}

			// - 暂停菜单
			if((keys & 0x2000) !=0 || SB.canvasHidden){
				// After SB.canvasHidden clears, the pause menu shows. Choice 1 returns to the
				// menu, 2 and 3 ask to confirm quitting (3 also sets result), and a declined
				// confirmation sets -1 to show the menu again.
				TimedCanvas.pauseOneSecond();
				// - 等待恢复
				do {
					TimedCanvas.idle();
				} while (SB.canvasHidden);
				((TimedCanvas)game).waitKeyRelease(false);

				do {
					choice =game.showMenu(Main.pausedTitle, Main.pauseChoices, 0);
					if(choice ==1){
						// - 回到菜单
						reset();
						state =0;
						Main.setPanelText(Main.selectLabel, true);
					}
					else
					if(choice ==2){
						if(game.showMenu(Main.quitQuestion, Main.confirmChoices, 1) ==0){
							exit =true;
						}
						else{
							choice =-1;
						}
					}
					else
					if(choice ==3){
						if(game.showMenu(Main.exitQuestion, Main.confirmChoices, 0) ==0){
							exit =true;
							result =true;
						}
						else{
							choice =-1;
						}
					}
				} while (choice ==-1);
				((TimedCanvas)game).beginFrames();
			}
		}
		else
		if(state == 0){
			// -菜单控制
			if(keys != lastKeys){
				// - 以按键状态改变作为有效判断
				if((keys & GameCanvas.UP_PRESSED) !=0 && menuIndex > 0){
					// - 上移菜单
					menuIndex--;
				}
				else
				if((keys & GameCanvas.DOWN_PRESSED) !=0 && menuIndex < 2){
					// - 下移菜单
					menuIndex++;
				}
				else
				if((keys & (GameCanvas.FIRE_PRESSED |0x2000)) !=0){
					// Menu keys act only when the key state differs from lastKeys, so a held key
					// moves the selection once.
					TimedCanvas.pauseOneSecond();

					// - 确定菜单
					Main.setPanelText(Main.pauseLabel, true);
					reset();
					state =1;
					((TimedCanvas)game).waitKeyRelease(false);
				}
				lastKeys =keys;
			}
		}

		// - 退出键
		if((keys & 0x4000) !=0){
			// Bit 0x4000 asks to quit in any state; only answer 0 sets exit.
			TimedCanvas.pauseOneSecond();
			// - 需要用户确认退出
			if(game.showMenu(Main.quitQuestion, Main.confirmChoices, 1) ==0){
				exit =true;
			}
		}

		// - 更新游戏状态
		if(state ==1){

			// step runs when the countdown drops below 1. Adding speeds[menuIndex] keeps the
			// remainder, so speed 0 steps every 8 frames and speed 2 every 2.
			moveTimer--;
			if(moveTimer < 1){
				step();
				moveTimer +=speeds[menuIndex];
			}
		}

	}

	private static void render() {
		int lh;
		int i;
		int x, y;
		int ax, ay, bx, by;

		game.drawTitle();
		graphics.setClip(0,0, 240, 320);
		graphics.drawImage(bgImage, boardLeft, boardTop, Graphics.LEFT |Graphics.TOP);

		if(state ==1){
			if(foodX != -1000 && foodY !=-1000){
				graphics.setClip(foodX, foodY, frameWidth, frameHeight);
				// spriteStrip holds 7 frames: 0–3 are heads by direction, 4 is food, 5 is
				// body, and 6 is the menu marker.
				graphics.drawImage(spriteStrip, foodX -frameWidth * 4, foodY, Graphics.LEFT |Graphics.TOP);
			}

			// Follows the stored directions from the tail until reaching the head's cell, drawing
			// body frame 5 on each.
			x =tailX;
			y =tailY;

			while (x !=headX || y !=headY) {
				i =grid[x +y * Main.layout[38]];
				ax =x *cellW +boardLeft + offsetX;
				ay =y *cellH +boardTop +offsetY;

				x +=SnakeGame.dx[i];
				y +=SnakeGame.dy[i];

				graphics.setClip(ax, ay, frameWidth, frameHeight);
				graphics.drawImage(spriteStrip, ax -frameWidth * 5, ay, Graphics.LEFT |Graphics.TOP);

			}

			ax =headX *cellW +boardLeft + offsetX;
			ay =headY *cellH +boardTop +offsetY;
			graphics.setClip(ax, ay, frameWidth, frameHeight);
			graphics.drawImage(spriteStrip, ax -frameWidth *direction, ay, Graphics.LEFT |Graphics.TOP);
		}

		if(state ==0){
			lh =Main.currentFont.lineHeight;

			graphics.setClip(0, 0, 240, 320);

			graphics.drawImage(logoImage, logoX, logoY, Graphics.LEFT |Graphics.TOP);
			for(i =0; i < 3; i++){
				Main.currentFont.draw(graphics, itemX[i], itemY[i], Main.speedLabels[i]);
				if(i ==menuIndex){
					ax =itemX[i] -frameWidth *2;
					// Marker frame 6 is drawn on both sides of the selected label, centred on the
					// line height.
					ay =itemY[i] +(lh -frameHeight) /2;
					graphics.setClip(ax, ay, frameWidth, frameHeight);
					graphics.drawImage(spriteStrip, ax -frameWidth *6, ay, Graphics.LEFT |Graphics.TOP);

					bx =itemX[i] +itemW[i] +frameWidth;
					by =ay;
					graphics.setClip(bx, by, frameWidth, frameHeight);
					graphics.drawImage(spriteStrip, bx -frameWidth *6, by, Graphics.LEFT |Graphics.TOP);
				}
			}

		}

		game.drawCurtain();
		// - 强制刷新画布
		((GameCanvas)game).flushGraphics();
	}

	public static final boolean run() {
		int i;
		int gap, y;
		int resultCodes[];

		result = false;
		// - 背景图片初始化
		bgImage =Main.dataArchive.getFrame(27);
		spriteStrip =Main.dataArchive.getFrame(29);
		logoImage =Main.dataArchive.getFrame(28);

		// The sprite strip is cut into 7 equal-width frames.
		frameWidth =spriteStrip.getWidth() / 7;
		frameHeight =spriteStrip.getHeight();

		// - 食物、蛇图片输出目标矩形
		offsetX =Main.layout[40];
		offsetY =Main.layout[41];
		boardLeft =Main.layout[34];
		boardTop =Main.layout[35];
		cellW =Main.layout[36];
		cellH =Main.layout[37];

		// - 游戏界面logo排版偏移
		gap =(bgImage.getHeight() -logoImage.getHeight() - Main.currentFont.lineHeight * 3) /6;
		logoX =boardLeft +(bgImage.getWidth() -logoImage.getWidth()) /2;
		logoY =boardTop +gap;

		// - 菜单项排版
		y =logoY +gap * 2 +logoImage.getHeight();
		itemX =new int[3];
		itemY =new int[3];
		itemW =new int[3];
		for(i =0; i < 3; i++){
			itemW[i] =Main.currentFont.measure(Main.speedLabels[i]);
			itemX[i] =boardLeft +(bgImage.getWidth() -itemW[i]) /2;
			itemY[i] =y;
			y +=gap +Main.currentFont.lineHeight;
		}

		grid =new int[Main.layout[38] * Main.layout[39]];

		Main.setPendingText(Main.snakeTitle);

		Main.setListItems((int[][])null, true);
		Main.panelOpen =1;

		Main.setPanelText(Main.selectLabel, true);
		Main.setPanelText(Main.backLabel, false);
		Main.setSlideDirection(0);

		reset();

		state =0;
		exit =false;
		((TimedCanvas)game).beginFrames();
		// - 游戏/菜单循环体
		do {
			((TimedCanvas)game).tickFrame();
			Main.updateAnimations();

			// - 逻辑处理循环体
			handleInput(((TimedCanvas)game).getKeyStates());
			if(((TimedCanvas)game).shouldRender() && (state ==1 || state ==0)){
				render();
			}
			((TimedCanvas)game).sleepRemainder();

			// After a wall or self hit, the message with $LEN replaced by length is shown. The
			// game then resets to the menu.
			if(state !=1 && state !=0){
				// -游戏结束界面
				resultCodes =null;
				if(state ==3){
					resultCodes =Main.currentFont.toCodes(TimedCanvas.replaceAll(Main.selfHitText, "$LEN", Integer.toString(length)));
				}

				if(state ==2){
					resultCodes =Main.currentFont.toCodes(TimedCanvas.replaceAll(Main.wallHitText, "$LEN", Integer.toString(length)));
				}

				game.showMenu(resultCodes, Main.okChoices, 0);

				reset();

				// - 回到菜单
				state =0;
				Main.setPanelText(Main.selectLabel, true);
			}
		} while (!exit);

		// - 此删除可交给GC处理, 可不用
		grid =null;
		spriteStrip =null;
		bgImage =null;
		logoImage =null;
		itemX =null;
		itemY =null;
		System.gc();

		Main.setSlideDirection(1);
		Main.setListItems((int[][])null, true);
		Main.panelOpen =0;

		return result;
	}

}
