package unnamed;

/**
 * Marks the game screen that a TileWalker walks on.
 */
public interface GameCanvas2 {
}
