/*
 * Checks the rules that the game tests rely on, calling the classes directly on a started MIDlet.
 * Covered are MapLoader's text parsing, TileWalker's cell lookups beside and off the map, the
 * level grid's paging and wrapping, wrapText's line breaks, Settings' reads, and the time limits
 * by level. The last tests cover what the ad-finished handler does to the high score and the
 * unlocked level. MapLoader's private parseGrid is reached by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.RacingInSea.Emulator;
import com.dortavex.RacingInSea.LevelSelector;
import com.dortavex.RacingInSea.RacingInSea;
import com.dortavex.RacingInSea.Settings;

/** The rules that the jobs rest on. */
public class RulesTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		Game.show();
	}

	private static int[][] parse(String text, int cols, int rows) throws Exception {
		Method parse = MapLoader.class.getDeclaredMethod("parseGrid", String.class, int.class, int.class);
		parse.setAccessible(true);
		return (int[][]) parse.invoke(null, text, cols, rows);
	}

	@Test
	public void mapLoaderStoresNumbersFollowedByASpaceAndDashesAsWater() throws Exception {
		// Only a space ends a number. So "22", the line break and "7" run together as 227, and a
		// dash stores 0.
		int[][] grid = parse("1 - 22\n7 - 3", 3, 3);
		assertArrayEquals("a number before a line break runs into the next", new int[] { 1, 0, 227 }, grid[0]);
		assertArrayEquals("a short file leaves the rest water", new int[] { 0, 0, 0 }, grid[2]);
		// In a 2x2 grid the numbers fill row by row as 1 2 and 3 4, and 5 and 6 are dropped.
		assertArrayEquals("cells past the grid are dropped", new int[][] { { 1, 2 }, { 3, 4 } },
				parse("1 2 3 4 5 6 ", 2, 2));
		// The real level file is read as 8 columns by 200 rows, and its cell at row 100, column 0
		// is 14.
		assertEquals(14, new MapLoader().loadMap("/res/level/level_1.txt", 8, 200)[100][0]);
		// A jar's stream may tell and give less than the whole resource at a time.
		URL classes = MapLoader.class.getProtectionDomain().getCodeSource().getLocation();
		// A loader with no parent defines a second MapLoader class whose resources come from this
		// loader. Each stream reports 0 available and gives at most 512 bytes a read, yet the same
		// cell must still read 14.
		ClassLoader jar = new URLClassLoader(new URL[] { classes }, null) {
			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int available() {
						return 0;
					}

					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 512));
					}
				};
			}
		};
		// The second MapLoader class differs from the test's own, so it is built and called by
		// reflection.
		Object loader = jar.loadClass(MapLoader.class.getName()).newInstance();
		grid = (int[][]) loader.getClass().getMethod("loadMap", String.class, int.class, int.class)
				.invoke(loader, "/res/level/level_1.txt", 8, 200);
		assertEquals(14, grid[100][0]);
	}

	private static int first(Vector cells) {
		return ((MenuItem) cells.elementAt(0)).getType();
	}

	@Test
	public void tileWalkerLooksUpTheCellsBesideItAndOffTheMap() throws Exception {
		// A 3x3 layer of 2x2 tiles cut from a 10x2 image gives five tiles; tile 5 is placed at
		// column 0, row 1.
		TiledLayer layer = new TiledLayer(3, 3, Image.createImage(10, 2), 2, 2);
		layer.setCell(0, 1, 5);
		TileWalker walker = new TileWalker(0, 0, 0, 1, null);
		walker.setMap(layer);
		// The directions follow the game's key codes: -1 up, -2 down, -3 left, -4 right.
		assertEquals("map size not set", -1, first(walker.getNextCells(-3)));
		walker.setMapCols(3);
		walker.setMapRows(3);
		walker.shrinkColSpan(1);
		Vector left = walker.getNextCells(-3);
		assertEquals("the scan stops at the wall", 2, left.size());
		assertEquals(5, first(walker.getNextCells(-2)) + ((MenuItem) left.elementAt(1)).getType());
		assertEquals("above the top row", -1, first(walker.getNextCells(-1)));
		// On the last column, a look right is off the map; on the first column, a look left is.
		walker.setCell(2, 0);
		assertEquals("past the right edge", -1, first(walker.getNextCells(-4)));
		walker.setCell(0, 1);
		assertEquals("past the left edge", -1, first(walker.getNextCells(-3)));
		// A code with no direction gives an empty Vector, not -1.
		assertEquals("an unknown direction", 0, walker.getNextCells(-5).size());
	}

	@Test
	public void levelGridTurnsPagesAndWrapsAround() throws Exception {
		// Twenty levels, twelve to a page in rows of three.
		LevelSelector grid = new LevelSelector(240, 320, 200, 8, 20);
		grid.selectedIndex = 11;
		// Right from 11, the last cell of page 0, moves to 12 on page 1, and left comes back.
		grid.handleKey(-4);
		assertEquals(12, grid.selectedIndex);
		assertEquals(1, grid.mode);
		grid.handleKey(-3);
		assertEquals(11, grid.selectedIndex);
		assertEquals(0, grid.mode);
		grid.selectedIndex = 0;
		// Up from 0 wraps to 19 on the last page, and down from 19 wraps to 0.
		grid.handleKey(-1);
		assertEquals(19, grid.selectedIndex);
		assertEquals(1, grid.mode);
		grid.handleKey(-2);
		assertEquals(0, grid.selectedIndex);
		assertEquals(0, grid.mode);
		grid.selectedIndex = 10;
		// Cell 10 is in page 0's last row, so down leaves it where it is.
		grid.handleKey(-2);
		assertEquals("no row below", 10, grid.selectedIndex);
	}

	@Test
	public void wrapTextBreaksAtHashesAndAtTheWidth() throws Exception {
		Font font = Font.getDefaultFont();
		// The "#" itself is dropped and the line ends at the word before it.
		assertArrayEquals(new String[] { "one two", "three four" },
				Bullet.wrapText("one two #three four", font, 1000));
		assertArrayEquals("a marker near the end", new String[] { "one", "go on" },
				Bullet.wrapText("one #go on", font, 1000));
		// The width fits "aaa bbb" plus 5 pixels but not a third word, so each line holds two
		// words.
		String[] lines = Bullet.wrapText("aaa bbb ccc ddd eee", font, font.stringWidth("aaa bbb") + 5);
		assertArrayEquals(new String[] { "aaa bbb", "ccc ddd", "eee" }, lines);
	}

	@Test
	public void settingsReadEmptyUntilWrittenThenTheLastValue() throws Exception {
		assertEquals("", Settings.read("neverWritten"));
		Settings.write("twice", "1");
		Settings.write("twice", "2");
		assertEquals("2", Settings.read("twice"));
	}

	@Test
	public void timeLimitGrowsWithTheLevel() throws Exception {
		// One map serves every level, because loadLevel takes the limit from the level number.
		// Levels 3, 4, 8 and 15 get 50, 60, 70 and 65.
		final int[][] map = new MapLoader().loadMap("/res/level/level_1.txt", 8, 200);
		int[] levels = { 3, 4, 7, 8, 14, 15 };
		int[] limits = { 50, 60, 60, 70, 70, 65 };
		for (int i = 0; i < levels.length; i++) {
			Emulator.set(Game.canvas, "level", new Integer(levels[i]));
			Emulator.ui(new Runnable() {
				public void run() {
					Game.canvas.loadLevel(map);
				}
			});
			assertEquals("level " + levels[i], limits[i], Game.field("levelTimeLimit"));
		}
	}

	/**
	 * fulladSkipAction 2 sends the finished ad to the game screen, and nextAction picks what
	 * follows. Here 3 ends play with the high-score check and 4 moves on to the next level.
	 */
	private static void endPlay(int action, int score) throws Exception {
		Emulator.set(Game.canvas, "score", new Integer(score));
		RacingInSea.midlet.fulladSkipAction = 2;
		Game.canvas.nextAction = action;
		Emulator.ui(new Runnable() {
			public void run() {
				Game.canvas.onAdFinished(0);
			}
		});
	}

	@Test
	public void highScoreIsWrittenFirstThenOnlyWhenBeaten() throws Exception {
		Settings.write("highScore", "");
		// With nothing stored, the first score 40 is written. 30 leaves it, and 90 replaces it
		// both in the field and in the store.
		endPlay(3, 40);
		assertEquals("40", Settings.read("highScore"));
		endPlay(3, 30);
		assertEquals(40, Game.field("highScore"));
		endPlay(3, 90);
		assertEquals("90", Settings.read("highScore"));
		assertEquals(90, Game.field("highScore"));
	}

	@Test
	public void onlyFinishingTheHighestUnlockedLevelUnlocksTheNext() throws Exception {
		Settings.write("levelun", "5");
		Emulator.set(Game.canvas, "level", new Integer(3));
		// Finishing level 3, below the stored 5, moves to level 4 without writing; finishing level
		// 5 writes 6 and starts play with a boat.
		endPlay(4, 0);
		assertEquals(4, Game.field("level"));
		assertEquals("5", Settings.read("levelun"));
		Emulator.set(Game.canvas, "level", new Integer(5));
		endPlay(4, 0);
		assertEquals("6", Settings.read("levelun"));
		assertTrue(Game.player() != null);
	}
}
