/*
 * Stand-in for the smapps ad SDK, written from this game's callers. Ads are not rebuilt: it
 * shows no banner (both bars are 0 pixels high) and no full-screen ad, so paintFullAd answers
 * false and the callers go on at once.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AdManager {

	/** The action handed to onAdFinished when a full-screen ad has ended. */
	public static final int FULL_AD_DONE = 1;

	private AdManager() {
	}

	public static AdManager getInstance(MIDlet midlet, int width, int height,
			AdListener listener, Canvas canvas, boolean rfwp) {
		return new AdManager();
	}

	public int getTopHeight() {
		return 0;
	}

	public int getBottomHeight() {
		return 0;
	}

	/** Draws the banners; there are none. */
	public void paint(Graphics g, int x, int y) {
	}

	/** Switches between banners and the full-screen ad; neither is shown. */
	public void setFullAdMode(boolean fullAdMode) {
	}

	/** Draws the full-screen ad and tells whether one was shown: never. */
	public boolean paintFullAd(Graphics g) {
		return false;
	}

	/** Highlights the top or the bottom banner; there are none. */
	public void setSelected(boolean top, boolean bottom) {
	}

	public void handleKey(int keyCode) {
	}

	public void handlePointer(int x, int y) {
	}
}
