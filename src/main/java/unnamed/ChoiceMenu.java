/*
 * A menu built on TileWalker: each paint inspects the cells returned by getNextCells() to decide
 * whether the shared board keeps moving and whether the selected slot may turn the walker.
 * select() records the slot and a first pathClear, paint() re-evaluates both every frame, and
 * resetFrame() clears them. It writes RacingGameCanvas state directly.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChoiceMenu extends TileWalker implements GameCanvas2 {

    int pathClear;
    private int selected = -1;
    int stepCounter;

    public ChoiceMenu(int x, int y, int width, int height, GameCanvas2 gameCanvas) {
        super(x, y, width, height, gameCanvas);
    }

    public final void paint(Graphics g) {
        super.paint(g);

        Vector nextCells = null;
        // The cells for "no selection" (-1) decide whether the board keeps moving
        if ((nextCells = getNextCells(-1)) != null) {
            for (int i = 0; i < nextCells.size(); i++) {
                MenuItem childMenu = (MenuItem) nextCells.elementAt(i);
                // Each cell overwrites the moving flag, so the last cell in the Vector decides.
                // Type 16 keeps the board moving only while no slot is selected.
                if (childMenu.getType() == 0 ||
                        (childMenu.getType() == 16 && this.selected == -1)
                ) {
                    RacingGameCanvas.instance.tileMap.setMoving(true);
                } else {
                    RacingGameCanvas.instance.tileMap.setMoving(false);
                }
            }
        }

        int slot = this.selected;
        // Check the cells for the selected slot
        if ((nextCells = getNextCells(slot)) != null) {
            for (int i = 0; i < nextCells.size(); i++) {
                MenuItem childMenu = (MenuItem) nextCells.elementAt(i);
                if (childMenu.getType() == 0 ||
                        (childMenu.getType() == 16)
                ) {
                    // As above, the last matching cell decides pathClear. Type 14 switches state
                    // and leaves pathClear unchanged.
                    pathClear = 1;
                } else if (childMenu.getType() == 14) {

                    // A type 14 cell switches RacingGameCanvas to state 3 with nextAction 4 during
                    // the scan.
                    RacingGameCanvas.gameState = 3;
                    RacingGameCanvas.instance.nextAction = 4;
                } else {
                    pathClear = 0;
                }
            }
        }

        // pathClear keeps its earlier value when no cells come back, so a clear path stays clear
        // until a blocking cell appears or resetFrame() runs. Only slots -3 and -4 are passed on
        // as directions.
        if (pathClear == 1) {
            if (slot == -3) {
                super.setDirection(-3);
            } else if (slot == -4) {
                super.setDirection(-4);
            }
        }


    }

    public final void select(int slot) {

        this.selected = slot;
        Vector nextCells = null;
        // Check the cells for the selected slot
        if ((nextCells = getNextCells(slot)) != null) {
            for (int i = 0; i < nextCells.size(); i++) {
                MenuItem childMenu = (MenuItem) nextCells.elementAt(i);
                // Unlike paint(), only type 0 counts as clear here, and a blocked path stops the
                // board at once.
                if (childMenu.getType() == 0) {
                    pathClear = 1;
                } else {
                    pathClear = 0;
                }
            }
        }

        if (pathClear == 1) {
            if (slot == -3) {
                super.setDirection(-3);
            } else if (slot == -4) {
                super.setDirection(-4);
            }
        } else {
            RacingGameCanvas.instance.tileMap.setMoving(false);
        }
    }

    public final void resetFrame() {
        selected = -1;
        pathClear = 0;
        resetDirection(1);
    }

}
