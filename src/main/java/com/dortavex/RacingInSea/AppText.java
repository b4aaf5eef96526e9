/*
 * Fixed texts for the menu's help and about screens, where each " #" starts a new wrapped line,
 * and the privacy address that the credits screen opens by key or by tap.
 */
package com.dortavex.RacingInSea;

/**
 * Texts of the main menu's screens. Bullet.wrapText breaks a line where a word is followed by
 * " #".
 */
public final class AppText {

	/**
	 * Its first wrapped line is "HOW TO PLAY", which the help test checks.
	 */
	public static final String helpText = "HOW TO PLAY #The sea scrolls while the way ahead is free "
			+ "and stops at a wall. #Left / right keys, or a tap on the left / right half of the "
			+ "screen, move the boat one column. #The 5 key or the fire button shoots. #Items: "
			+ "score +20, clock +5 seconds, heart +1 life, shield against enemies. #An enemy costs "
			+ "a life. #Cross the finish row before the time runs out. #Back returns to the menu.";

	public static final String aboutText = "ABOUT #Racing In Sea is a boat race up a scrolling "
			+ "sea: twenty levels of walls, enemies and items, each to be finished in time.";

	public static final String privacyPolicyUrl = "http://localhost/privacy.html";

	private AppText() {
	}
}
