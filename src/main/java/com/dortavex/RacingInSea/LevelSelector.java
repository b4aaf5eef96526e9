/*
 * Draws and drives a level-select grid of 20 levels split over two pages: page 0 shows levels 1–12
 * and page 1 shows levels 13–20, with mode choosing the page. The constructor works out cell size
 * and margins once from the screen size. paint and handlePointer step through the same grid
 * geometry, so a change to one layout loop must be copied to the other. The number of unlocked
 * levels is kept under one Settings key and reread on every paint. Key codes move selectedIndex
 * and switch pages at the boundaries, and the fire code loads the chosen level's map file and
 * hands it to the racing canvas.
 */
package com.dortavex.RacingInSea;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Board;
import unnamed.Bullet;
import unnamed.GameCanvas;
import unnamed.MapLoader;
import unnamed.RacingGameCanvas;

public final class LevelSelector {

	private int width;
	private int height;
	private Image background;
	private Image backgroundAlt;
	private Image unlockedImage;
	private Image lockedImage;
	/**
	 * Levels whose zero-based index is below this value are unlocked; it is replaced from Settings
	 * in the constructor and on each paint.
	 */
	private int unlockedCount = 1;

	private Font font;

	private int startX;
	private int startY;

	public int selectedIndex = 0;
	private int levelCount;

	private static String levelKey = "levelun";
	private int topMargin;
	private int cellSize;
	private int columns;
	private String[] levelPaths = {

			"/res/level/level_1.txt",
			"/res/level/level_2.txt",
			"/res/level/level_3.txt",
			"/res/level/level_4.txt",
			"/res/level/level_5.txt",
			"/res/level/level_6.txt",
			"/res/level/level_7.txt",
			"/res/level/level_8.txt",
			"/res/level/level_9.txt",
			"/res/level/level_10.txt",
			"/res/level/level_11.txt",
			"/res/level/level_12.txt",
			"/res/level/level_13.txt",
			"/res/level/level_14.txt",
			"/res/level/level_15.txt",
			"/res/level/level_16.txt",
			"/res/level/level_17.txt",
			"/res/level/level_18.txt",
			"/res/level/level_19.txt",
			"/res/level/level_20.txt"

	};

	public int currentLevel = 0;
	private int[][] levelMap;
	private MapLoader levelLoader;

	private int loaderCols;
	private int loaderRows;

	/**
	 * Page shown: 0 for levels 1–12, 1 for levels 13–20; any other value draws no cells and
	 * ignores taps.
	 */
	public int mode;
	private Image selectionImage;

	public LevelSelector(int width, int height, int loaderCols, int loaderRows,
			int levelCount) {

		this.width = width;
		this.height = height;
		this.loaderCols=loaderCols;
		this.loaderRows=loaderRows;
		this.levelCount = levelCount;

		// The grid starts 15% down the screen, e.g. 48 px on a 320 px screen.
		topMargin = (this.height * 15) / 100;

		unlockedCount = loadUnlockedLevels();

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

		try {

			background = Image.createImage("/res/game/gamebg.png");
			background = Bullet.scaleImage(background,this.width, this.height);

			backgroundAlt = Image.createImage("/res/game/gamebg1.png");
			backgroundAlt = Bullet.scaleImage(backgroundAlt,this.width, this.height);

			unlockedImage = Image.createImage("/res/levelSelection/UnlockLevel.png");
			unlockedImage = Bullet.scaleImage(unlockedImage,(this.width*20)/100, (this.width*20)/100);

			lockedImage = Image.createImage("/res/levelSelection/LockedLevel.png");
			lockedImage = Bullet.scaleImage(lockedImage,(this.width*20)/100, (this.width*20)/100);

			selectionImage = Image.createImage("/res/levelSelection/LevelSelection.png");

		} catch (IOException e) {
			e.printStackTrace();
		}

		columns = 4;

		// Cells are a quarter of the width but shrink so five cell heights plus the margin fit:
		// 240×320 gives 60, and 60·5+48 = 348 > 320, so the size becomes (320−48)/5 = 54.
		cellSize = this.width / columns;

		if (this.height < cellSize * 5 + topMargin)
			cellSize = (this.height - topMargin) / 5;

		// Replaces the 20%-of-width size set above with the final cell size.
		unlockedImage = Bullet.scaleImage(unlockedImage,cellSize, cellSize);
		lockedImage = Bullet.scaleImage(lockedImage,cellSize, cellSize);
		selectionImage = Bullet.scaleImage(selectionImage,cellSize, cellSize);

		new Board(loaderRows, loaderCols, this.width, this.height);

		// Rows hold three cells even though columns is 4: startX is the gap left when three cells
		// share four equal gaps, e.g. (240−54·3)/4 = 19, so cells start at 19, 92 and 165.
		startX = (this.width - cellSize * (columns - 1)) / columns;
		startY = topMargin + 5;

		levelLoader=new MapLoader();
	}

	public static void saveUnlockedLevel(int levelNumber) {
		Settings.write(levelKey, levelNumber + "");
	}

	public static int loadUnlockedLevels() {
		String data = Settings.read(levelKey);
		int unlockedLevels = 1;
		// With nothing stored (empty text), only level 1 is open; non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		if (data.length() > 0) {
			unlockedLevels = Integer.parseInt(data);
		}
		return unlockedLevels;
	}

	public final void paint(Graphics g) {

		// Reread every frame so that a level unlocked during play shows without rebuilding the
		// selector.
		unlockedCount = loadUnlockedLevels();

		if(GameCanvas.useMainBackground)
			g.drawImage(background, this.width / 2, this.height / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		else
			g.drawImage(backgroundAlt, this.width / 2, this.height / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		
		int y = startY;
		int x = startX;
		g.setFont(font);

		if(mode==0){
			for (int i = 0; i <12; i++) {

				int levelNumber = i + 1;

				// Only unlocked cells get the level number centred on the icon; locked cells show
				// just the lock image.
				if (i < unlockedCount) {

					g.drawImage(unlockedImage, x, y, 0);
					g.setColor(0xFFFFFF);
					g.drawString(levelNumber + "", x
							+ (unlockedImage.getWidth() / 2), y
							+ (unlockedImage.getHeight() / 2) - font.getHeight()
							/ 2, Graphics.TOP | Graphics.HCENTER);

				} else {

					g.drawImage(lockedImage, x, y, 0);
					g.setColor(0xFFFFFF);
				}

				if (selectedIndex == i) {
					g.drawImage(selectionImage, x, y, 0);
				}

				// Steps one cell plus one gap to the right; after every third cell the row wraps
				// and y advances by a cell plus a quarter cell.
				x += cellSize + startX;

				if ((i + 1) % (columns-1) == 0) {
					x = startX;
					y += cellSize + cellSize / columns;
				}

			}
		}else if (mode==1) {

			// Page 1 restarts at the grid origin; (i+1) is a multiple of three at 14 and 17,
			// giving rows 13–15, 16–18 and 19–20.
			for (int i = 12; i < 20; i++) {

				int levelNumber = i + 1;

				if (i < unlockedCount) {

					g.drawImage(unlockedImage, x, y, 0);
					g.setColor(0xFFFFFF);
					g.drawString(levelNumber + "", x
							+ (unlockedImage.getWidth() / 2), y
							+ (unlockedImage.getHeight() / 2) - font.getHeight()
							/ 2, Graphics.TOP | Graphics.HCENTER);

				} else {
					g.drawImage(lockedImage, x, y, 0);
					g.setColor(0xFFFFFF);
				}

				if (selectedIndex == i) {
					g.drawImage(selectionImage, x, y, 0);
				}

				x += cellSize + startX;

				if ((i + 1) % (columns-1) == 0) {
					x = startX;
					y += cellSize + cellSize / columns;
				}

			}

		}

	}

	/**
	 * Key codes: -3 moves back one, -4 forward one, -1 up a row, -2 down a row, -5 opens the
	 * selection. With levelCount 20, right from 11 sets mode 1 and lands on 12, and left from 12
	 * sets mode 0 and lands on 11.
	 */
	public final void handleKey(int keyCode) {
		if (keyCode == -3) {
			if (selectedIndex == 12) {
				mode = 0;
			}
			if (selectedIndex > 0) {
				selectedIndex--;
			}

		} else if (keyCode == -4) {
			if (selectedIndex == 11) {
				mode = 1;

			}
			if (selectedIndex >= levelCount - 1) {
				selectedIndex = 0;
				mode = 0;
			} else {
				selectedIndex++;
			}

		} else if (keyCode == -1) {
			// Up from 0 wraps to the last level on page 1; otherwise it moves three back, except
			// on the first row of either page (0–2 and 12–14).
			if (selectedIndex <= 0) {
				selectedIndex = levelCount - 1;
				mode = 1;
			} else if (selectedIndex > 2 && selectedIndex != 12
					&& selectedIndex != 13 && selectedIndex != 14) {
				selectedIndex -= (columns-1);
			}

		} else if (keyCode == -2) {

			if (selectedIndex == 11) {
				mode = 1;
			}
			// Down from the last index wraps to 0 on page 0. Otherwise it moves three ahead if the
			// result stays below levelCount and the index isn't 9, 10, 18 or 19, so 11 drops to 14
			// with the page already switched.
			if (selectedIndex >= levelCount - 1) {
				selectedIndex = 0;
				mode = 0;

			} else if (selectedIndex + (columns-1) < levelCount && selectedIndex != 9
					&& selectedIndex != 10 && selectedIndex != 18
					&& selectedIndex != 19) {
				selectedIndex += (columns-1);
			}

		} else if (keyCode == -5) {


			// The loop only tests whether selectedIndex is below unlockedCount, so a locked index
			// does nothing; a hit sets game state 1 and passes the loaded map to the racing
			// canvas.
			for (int i = 0; i < unlockedCount; i++) {
				if (selectedIndex == i) {
					RacingGameCanvas.gameState=1;
					currentLevel = selectedIndex;
					levelMap = levelLoader.loadMap(levelPaths[currentLevel], loaderRows, loaderCols);
					RacingGameCanvas.instance.loadLevel(levelMap);
				}
			}
		}
	}

	/**
	 * The locals shadow the layout fields, which are read through this; a tap strictly inside an
	 * unlocked cell selects it and opens it through handleKey(-5).
	 */
	public final void handlePointer(int x, int y) {
		int startY;
		int startX;

		if(mode==0){
			startY = this.startY;
			startX = this.startX;

			for (int i = 0; i < unlockedCount; i++) {
				if (y > startY && y < startY + unlockedImage.getHeight()
						&& x > startX && x < startX + unlockedImage.getWidth()) {
					selectedIndex = i;
					handleKey(-5);
				}

				startX += cellSize + this.startX;

				if ((i + 1) % (columns-1) == 0) {
					startX = this.startX;
					startY += cellSize + cellSize / columns;
				}

			}
		}else if(mode==1){

			startY = this.startY;
			startX = this.startX;

			// Starting at 12 puts level 13 at the page origin; with 12 or fewer levels unlocked
			// the loop does not run.
			for (int i = 12; i < unlockedCount; i++) {

				if (y > startY && y < startY + unlockedImage.getHeight()
						&& x > startX && x < startX + unlockedImage.getWidth()) {

					selectedIndex = i;
					handleKey(-5);
				}

				startX += cellSize + this.startX;

				if ((i + 1) % (columns-1) == 0) {
					startX = this.startX;
					startY += cellSize + cellSize / columns;
				}

			}

		}

	}
}
