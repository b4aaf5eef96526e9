/*
 * Timer task that, on each run, advances the listener, requests a repaint and then flips
 * GameCanvas.useMainBackground, so the flag alternates between successive ticks.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {

    private TickListener canvas;

    public RepaintTask(TickListener canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.onTick();
        canvas.repaint();

        // Toggle the shared background flag on every tick
        if (GameCanvas.useMainBackground) {

            GameCanvas.useMainBackground = false;
        } else {

            GameCanvas.useMainBackground = true;
        }
    }
}
