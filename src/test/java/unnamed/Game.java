package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Image;

import com.dortavex.RacingInSea.Emulator;
import com.dortavex.RacingInSea.LevelSelector;
import com.dortavex.RacingInSea.RacingInSea;

/**
 * Shows the game screen through the MIDlet and drives it on the emulator's event thread. Its
 * 100 ms timer is stopped, so that only the test paints and ticks.
 */
final class Game {

	static RacingGameCanvas canvas;
	static Image screen;

	private Game() {
	}

	static RacingGameCanvas show() throws Exception {
		Emulator.start();
		Emulator.ui(new Runnable() {
			public void run() {
				RacingInSea.midlet.callGameCanvas();
			}
		});
		canvas = RacingGameCanvas.instance;
		((Timer) Emulator.get(canvas, "timer")).cancel();
		screen = Image.createImage(240, 320);
		return canvas;
	}

	/** Opens the level grid and fires on the level's cell, as a user with keys does. */
	static void play(final int level) throws Exception {
		show();
		for (int i = 0; i < 3 && RacingGameCanvas.gameState != 0; i++) {
			for (int tick = 0; tick < 10 && RacingGameCanvas.gameState == 4; tick++) {
				canvas.onTick();
			}
			key(-7);
			show();
		}
		Emulator.set(canvas, "showIntro", Boolean.FALSE);
		frames(1);
		LevelSelector grid = (LevelSelector) Emulator.get(canvas, "levelSelector");
		grid.selectedIndex = level - 1;
		grid.mode = level > 12 ? 1 : 0;
		key(-5);
	}

	static void key(final int keyCode) throws Exception {
		Emulator.ui(new Runnable() {
			public void run() {
				canvas.keyPressed(keyCode);
				if (RacingGameCanvas.gameState == 1) {
					canvas.keyReleased(keyCode);
				}
			}
		});
	}

	static void tap(final int x, final int y) throws Exception {
		Emulator.ui(new Runnable() {
			public void run() {
				canvas.pointerPressed(x, y);
				if (RacingGameCanvas.gameState == 1) {
					canvas.pointerReleased(x, y);
				}
			}
		});
	}

	static void frames(final int count) throws Exception {
		Emulator.ui(new Runnable() {
			public void run() {
				for (int i = 0; i < count; i++) {
					canvas.paint(screen.getGraphics());
				}
			}
		});
	}

	/** Plays on, steering left wherever a wall stops the map, until play ends. */
	static int drive(int maxFrames) throws Exception {
		int frame = 0;
		while (RacingGameCanvas.gameState == 1 && frame < maxFrames) {
			frames(1);
			frame++;
			if (RacingGameCanvas.gameState == 1 && !canvas.tileMap.moving) {
				key(-3);
			}
		}
		return frame;
	}

	static int field(String name) throws Exception {
		return ((Integer) Emulator.get(canvas, name)).intValue();
	}

	static int count(String name) throws Exception {
		Object[] slots = (Object[]) Emulator.get(canvas, name);
		int n = 0;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				n++;
			}
		}
		return n;
	}

	static ChoiceMenu player() throws Exception {
		return (ChoiceMenu) Emulator.get(canvas, "player");
	}
}
