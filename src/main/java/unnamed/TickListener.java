package unnamed;

/**
 * A canvas that RepaintTask ticks and repaints.
 */
public interface TickListener {

    /** Runs the timed game logic once a timer period. */
    public abstract void onTick();

    public abstract void repaint();
}
