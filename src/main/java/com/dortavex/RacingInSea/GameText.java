package com.dortavex.RacingInSea;

/**
 * Texts of the game screen. Bullet.wrapText breaks a line where a word is followed by " #".
 */
public final class GameText {

	/** Shown on the title screen. */
	public static final String intro = "RACING IN SEA #Race your boat up the sea. Steer round the walls, "
			+ "shoot the enemies and cross the finish line before the time runs out.";

	/** messages[0] is shown when a level is finished. */
	public static final String[] messages = {
			"Level complete! #The next level is ready. #Press any key / touch to race on." };

	private GameText() {
	}
}
