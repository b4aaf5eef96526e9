/*
 * Tests the game screen through Game. Each test starts at the shown canvas with only level 1
 * unlocked and no high score, picks a level on the grid, then steps frames, keys and taps one at a
 * time. It checks the canvas's private fields and the Settings values that play writes. The states
 * read here are 0 title and grid, 1 playing, 2 game over, 4 level up, 5 game complete and 7 level
 * message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.dortavex.RacingInSea.Emulator;
import com.dortavex.RacingInSea.GameText;
import com.dortavex.RacingInSea.LevelSelector;
import com.dortavex.RacingInSea.MenuCanvas;
import com.dortavex.RacingInSea.Settings;

/** Jobs 7 to 16: the game screen, driven through RacingGameCanvas's own handlers. */
public class GameJobsTest {

	@Before
	public void unlockOneLevel() throws Exception {
		Game.show();
		Settings.write("levelun", "1");
		// Storing "" makes the high score read as if nothing were stored.
		Settings.write("highScore", "");
	}

	private int pixel(int x, int y) {
		int[] rgb = new int[1];
		Game.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so that pixels compare as plain RGB.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void gridKeysNextButtonAndTapsSelectAndStartOnlyUnlockedLevels() throws Exception {
		Settings.write("levelun", "2");
		Game.play(1);
		// Going back from play and painting one frame brings up the grid with level 2 unlocked.
		Game.key(-7);
		Game.show();
		Game.frames(1);
		LevelSelector grid = (LevelSelector) Emulator.get(Game.canvas, "levelSelector");
		// Right, then down, moves the selection from 0 to 1 to 4, since a grid row holds three
		// cells. Level 5 is still locked, so fire leaves the state at 0.
		Game.key(-4);
		Game.key(-2);
		assertEquals(4, grid.selectedIndex);
		Game.key(-5);
		assertEquals("a locked level does nothing", 0, RacingGameCanvas.gameState);
		// The bottom-left button turns to the second page and a second tap turns back, so the tap
		// at (119, 80) lands on level 2's cell.
		Game.tap(10, 310);
		assertEquals("the next button turns the page", 1, grid.mode);
		Game.tap(10, 310);
		Game.tap(119, 80);
		assertEquals("a tap on level 2 starts it", 1, RacingGameCanvas.gameState);
		assertEquals(2, Game.field("level"));
		assertNotNull(Game.player());
	}

	@Test
	public void driveScrollsStopsAtAWallAndSteersWhereFree() throws Exception {
		Game.play(1);
		ChoiceMenu boat = Game.player();
		// The right key is blocked, so after five frames the boat is still in column 3.
		Game.key(-4);
		Game.frames(5);
		assertEquals("the pier blocks the right", 3, boat.getCellCol());
		// The layer's y grows as the sea scrolls down, so the starting y measures how far it
		// moved.
		int top = Game.canvas.tileMap.getLayer().getY();
		int frames = 0;
		while (Game.canvas.tileMap.moving && frames++ < 200) {
			Game.frames(1);
		}
		assertFalse(Game.canvas.tileMap.moving);
		assertTrue("the map scrolled", Game.canvas.tileMap.getLayer().getY() > top + 600);
		assertTrue("a wall is ahead", Game.canvas.tileMap.getLayer().getCell(3, boat.getCellRow() - 1) > 0);
		// A tap on the left half of the screen (x 60 < 120) steers one column left, from 3 to 2.
		Game.tap(60, 150);
		Game.frames(5);
		assertEquals(2, boat.getCellCol());
		Game.frames(1);
		assertTrue("the way is free again", Game.canvas.tileMap.moving);
		int seconds = Game.field("seconds");
		// The clock counts painted frames, so ten frames add one second.
		Game.frames(10);
		assertEquals("ten frames a second", seconds + 1, Game.field("seconds"));
		// Keys and taps paint nothing, so the clock stays where it was.
		for (int i = 0; i < 5; i++) {
			Game.key(-1);
			Game.tap(120, 150);
		}
		assertEquals("keys and taps add no frames", seconds + 1, Game.field("seconds"));
		assertTrue(MenuCanvas.touchControls);
		assertEquals("the fire button", 0xFF5020, pixel(5, 315));
	}

	@Test
	public void fireShootsOneBulletThatRemovesAnEnemy() throws Exception {
		Game.play(1);
		int enemies = Game.count("enemies");
		// Key code 53 is the '5' key, which fires.
		Game.key(53);
		Bullet bullet = (Bullet) Emulator.get(Game.canvas, "bullet");
		assertNotNull(bullet);
		// This tap is on the fire button, but a bullet is already flying, so the same bullet
		// object stays.
		Game.tap(10, 300);
		assertSame("one bullet at a time", bullet, Emulator.get(Game.canvas, "bullet"));
		// Within five frames the bullet meets an enemy: the enemy is removed and the hit blast
		// shows.
		Game.frames(5);
		assertNull(Emulator.get(Game.canvas, "bullet"));
		assertEquals(enemies - 1, Game.count("enemies"));
		assertTrue(((Boolean) Emulator.get(Game.canvas, "showingHit")).booleanValue());
		assertNotNull(Emulator.get(Game.canvas, "hitEffect"));
	}

	@Test
	public void anEnemyCostsALifeButNotUnderTheShield() throws Exception {
		Game.play(1);
		// Level 1's first enemy is reached within fifteen frames and takes one of the three
		// starting lives.
		Game.frames(15);
		assertEquals(2, Game.field("lives"));
		assertTrue(((Boolean) Emulator.get(Game.canvas, "showingHit")).booleanValue());
		// Plays on until the boat picks up level 1's shield.
		while (!((Boolean) Emulator.get(Game.canvas, "shieldActive")).booleanValue()) {
			Game.frames(1);
		}
		int lives = Game.field("lives");
		int enemies = Game.count("enemies");
		// Over the next twenty frames the shielded boat meets an enemy, which is removed without
		// costing a life.
		Game.frames(20);
		assertEquals("the shielded boat met an enemy", enemies - 1, Game.count("enemies"));
		assertEquals(lives, Game.field("lives"));
	}

	@Test
	public void itemsGiveScoreTimeLifeAndShield() throws Exception {
		Game.play(1);
		int score = Game.field("score");
		Game.key(53);
		int frames = 0;
		// Plays until every item is taken, with at most 100 frames. The results are score +20, a
		// time limit of 50 + 5 = 55, 3 + 1 = 4 lives and the shield.
		while (Game.count("items") > 0 && frames++ < 100) {
			Game.frames(1);
		}
		assertEquals(score + 20, Game.field("score"));
		assertEquals(55, Game.field("levelTimeLimit"));
		assertEquals(4, Game.field("lives"));
		assertTrue(((Boolean) Emulator.get(Game.canvas, "shieldActive")).booleanValue());
		// The shield runs out by timer ticks, not by frames, so onTick is called directly.
		for (int i = 0; i < 100; i++) {
			Game.canvas.onTick();
		}
		assertFalse(((Boolean) Emulator.get(Game.canvas, "shieldActive")).booleanValue());
	}

	@Test
	public void finishLeadsThroughLevelUpToTheNextLevelAndUnlocksIt() throws Exception {
		Game.play(1);
		int score = Game.field("score");
		// Drives with left steering until play ends, within 1000 frames. Finishing level 1 moves
		// to level 2 and stores "2" as the highest unlocked level.
		Game.drive(1000);
		Game.frames(1);
		assertEquals(4, RacingGameCanvas.gameState);
		assertEquals(2, Game.field("level"));
		assertEquals("2", Settings.read("levelun"));
		// 20 from the score item plus 100 for crossing the finish.
		assertEquals("the score item and the finish", score + 120, Game.field("score"));
		// Ten ticks and one paint move the level-up state on to the level message.
		for (int i = 0; i < 10; i++) {
			Game.canvas.onTick();
		}
		Game.frames(1);
		assertEquals(7, RacingGameCanvas.gameState);
		String[] lines = (String[]) Emulator.get(Emulator.get(Game.canvas, "menu"), "lines");
		assertEquals(GameText.messages[0].substring(0, 15), lines[0]);
		// Any key on the message starts the next level.
		Game.key(-1);
		assertEquals(1, RacingGameCanvas.gameState);
	}

	@Test
	public void gameOverShowsScoresKeepsTheHigherAndRetryClearsTheScore() throws Exception {
		Settings.write("highScore", "500");
		Game.play(1);
		// 600 frames at ten a second is 60 seconds, more than level 1's limit, so time runs out.
		Game.frames(600);
		assertEquals("time is out", 2, RacingGameCanvas.gameState);
		assertTrue(Game.field("score") < 500);
		assertEquals(500, Game.field("highScore"));
		assertEquals("500", Settings.read("highScore"));
		// The bottom-right button retries: it returns to the grid and clears the score.
		Game.tap(230, 310);
		assertEquals(0, RacingGameCanvas.gameState);
		assertEquals(0, Game.field("score"));
	}

	@Test
	public void finishingLevelTwentyCompletesTheGame() throws Exception {
		Settings.write("levelun", "20");
		// Play opens the grid's second page for any level above 12.
		Game.play(20);
		assertEquals(20, Game.field("level"));
		Game.drive(1000);
		Game.frames(1);
		assertEquals(5, RacingGameCanvas.gameState);
		Game.key(-7);
		assertEquals(0, RacingGameCanvas.gameState);
	}

	@Test
	public void backLeavesPlayAndTheGridForTheMainMenu() throws Exception {
		Game.play(1);
		Game.frames(20);
		// Going back mid-play shows the main menu and resets the state, lives and enemies. Going
		// back again from the grid also leads to the menu.
		Game.key(-7);
		assertTrue(Emulator.shows(MenuCanvas.instance));
		assertEquals(0, RacingGameCanvas.gameState);
		assertEquals(3, Game.field("lives"));
		assertEquals(0, Game.count("enemies"));
		Game.show();
		Game.key(-7);
		assertTrue(Emulator.shows(MenuCanvas.instance));
	}
}
