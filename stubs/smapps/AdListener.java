/*
 * Stand-in for the smapps ad SDK's listener, written from this game's callers. Ads are not
 * rebuilt here; see AdManager.
 */
package smapps;

public interface AdListener {

	/** The full-screen ad has ended; action tells how. */
	public void onAdFinished(int action);

	/** The ad view asks for a repaint. */
	public void refresh();
}
