/*
 * Callback contract for code that must react to a key code.
 */
package unnamed;

public interface EventListener {

	public abstract void onEvent(int keyCode);
}
