package com.dortavex.RacingInSea;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RacingGameCanvas;

/**
 * The MIDlet: shows the main menu, switches between it and the game screen, opens addresses and
 * ends the suite.
 */
public class RacingInSea extends MIDlet {

	/** The running MIDlet. */
	public static RacingInSea midlet;

	/** Which canvas takes a finished full-screen ad: 1 the menu, 2 the game screen. */
	public int fulladSkipAction;

	/** Handed to the ad SDK. */
	public static boolean isRFWP;

	private MenuCanvas menuCanvas;
	private RacingGameCanvas gameCanvas;

	public RacingInSea() {
		midlet = this;
	}

	protected void startApp() {
		if (menuCanvas == null) {
			menuCanvas = new MenuCanvas(this);
		}
		callMainCanvas();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static boolean isNokiaAsha501() {
		String platform = System.getProperty("microedition.platform");
		return platform != null && platform.startsWith("Nokia501");
	}

	public void callMainCanvas() {
		Display.getDisplay(this).setCurrent(menuCanvas);
	}

	/** The game screen is created on first use and shown again after that. */
	public void callGameCanvas() {
		if (gameCanvas == null) {
			gameCanvas = new RacingGameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(gameCanvas);
	}

	public void midpStop() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void iOpenUrl(String url) {
		try {
			platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
}
