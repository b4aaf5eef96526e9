/*
 * Moves a player sprite across a TiledLayer map one cell at a time, keeping both its pixel
 * position and the cell of its top-left corner. A key code given to setDirection starts a move
 * that advances step pixels at once and then once per paint call, ending after five steps when the
 * cell index is updated. While a move is running, further setDirection calls start nothing. Before
 * moving, a caller can ask getNextCells for the tile values just past the walker's colSpan by
 * rowSpan footprint in that direction. Those values come from the layer given to setMap, within
 * the bounds given to setMapCols and setMapRows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class TileWalker {

    private Sprite sprite;//This is the image used in the game for the player.

    //Animation Variable
    private int frame = 0;
    /**
     * True while a move is in progress; setDirection starts nothing new until change() clears it
     * on the fifth step.
     */
    private boolean change;

    // movement direction: 1 right, 2 left, 3 up, 4 down
    private int direction = 0;

    /**
     * Pixels moved per step; a full move covers five steps, so a step of 3 shifts the sprite 15
     * pixels.
     */
    private int step;
    /**
     * Pixel position, used as the sprite's reference pixel when painting.
     */
    private int x;
    private int y;
    private boolean checkHitTile = false;
    private int frameHeight = 0;
    private int frameWidth = 0;
    private boolean staticVisible = false;
    private TiledLayer tLayer;
    /**
     * Cell row and column of the footprint's top-left corner, updated only when a move finishes.
     */
    private int tCellRow;
    private int tCellCol;
    private int crash;
    /**
     * Footprint size in cells; getNextCells looks just beyond it.
     */
    private int colSpan = 2;
    private int rowSpan = 2;
    private boolean isDrawAfter = false;
    private int tempDirection = 0;
    /**
     * Map bounds in cells; probes at or past them yield -1 instead of reading the layer.
     */
    private int mapColumns;
    private int mapRows;
    /**
     * Last value passed to change(), handed back to it on each paint.
     */
    private int step1;
    private GameCanvas2 gameMap;
    private int tempReStep = 7;
    private boolean isPlayerSolid = true;
    private boolean isSolid = false;
    

    public TileWalker(int x, int y, int tCellRow, int tCellCol, GameCanvas2 gameMap) {
        this.x = x;
        this.y = y;
        this.tCellRow = tCellRow;
        this.tCellCol = tCellCol;
        this.gameMap = gameMap;
        frame = 1;
        
    }

    /**
     * Only cols is used to split the image, and each frame spans the full image height. Any
     * failure, such as a zero cols, returns false without assigning sprite.
     */
    public final boolean loadImage(Image img, int cols, int rows) {
        try {
          
            // The sheet holds cols frames side by side, so a 32x16 image with cols 2 gives two
            // 16x16 frames.
            frameWidth = img.getWidth() / cols;
            frameHeight = img.getHeight();
            System.out.println("img " + img.getHeight() + " W " + img.getWidth() + " playerImgW " + frameWidth+" playerImgH "+ frameHeight );
            sprite = new Sprite(img, frameWidth, frameHeight);
         
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public final void setStep(int s) {
        step = s;
    }

    public final void setStaticVisible(boolean b) {
        staticVisible = true;
    }

    /**
     * Painting also drives movement: the change() call after drawing advances an active move by
     * one step, so move speed depends on how often paint runs.
     */
    public void paint(Graphics gr) {
        try {
            if (sprite != null) {
                // Set on every paint because x and y change outside the sprite.
                sprite.setRefPixelPosition(x, y);
                sprite.setFrame(frame);
                sprite.paint(gr);

            }
        } catch (Exception e) {
            System.out.println("  Exception in paint " + e);
        }
        change(step1);
    }

    private void up() {
        y -= step;
    }

    private void down() {
        y += step;
    }

    private void left() {
        x -= step;
    }

    private void right() {
        x += step;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /**
     * Maps key codes to moves: -4 right, -3 left, -2 down, -1 up; other codes start nothing. The
     * facing frame is set for -4 and -3 even while a move is already running.
     */
    protected final void setDirection(int dir) {
        System.out.println("hdskfhsdgfhsghvsvhjschvjchjhjch");
        if (dir == -3) {
            frame = 0;
        }
        if (dir == -4) {
            frame = 1;
        }
        if (change) {
            return;
        } else {
            change = true;
            // Reset so the five-step count starts fresh for this move.
            counter = 0;
            switch (dir) {

                case -4:
                    direction = 1;
                    // Takes the first step at once; the remaining four come from paint.
                    change(tempDirection);
                    break;

                case -3:
                    direction = 2;
                    change(tempDirection);
                    break;
                case -2:
                    direction = 4;
                    change(tempDirection);
                    break;
                case -1:
                    direction = 3;
                    change(tempDirection);
                    break;
                default:
                    counter = 0;
                    change = false;

            }

        }

    }
    /**
     * Steps taken in the current move.
     */
    private int counter = 0;

    /**
     * With change false this only records d.
     */
    private void change(int d) {
        step1 = d;
        if (change) {

            if (direction == 4) {
                down();
            } else if (direction == 2) {
                left();
            } else if (direction == 1) {
                right();
            } else if (direction == 3) {
                up();
            }
            counter++;
            // a move to the next cell takes five steps
            if (counter % 5 == 0) {

                // After every fifth step the move ends and the cell index shifts by one in the
                // move's direction; moving up from row 4 makes tCellRow 3.
                change = false;

                if (direction == 3) {
                        tCellRow--;
                  
                } else if (direction == 4) {
                        tCellRow++;
                } else if (direction == 1) {

                        tCellCol++;
                } else if (direction == 2) {
 
                        tCellCol--;
                }
            }
        }
    }

    protected void resetStaticDirection() {
        frame = 1;
    }


    /**
     * Returns the tile values just past the footprint for key code dir, one MenuItem per value.
     * When that line lies outside the map it holds a single -1; an unknown code gives an empty
     * Vector, and an exception gives null.
     */
    public final Vector getNextCells(int dir) {

        try {
            Vector vector = new Vector();


            switch (dir) {

                case -4:
                    MenuItem item1;
                    // The column right after the footprint: with tCellCol 6 and colSpan 2 this is
                    // 8.
                    int k1 = tCellCol + colSpan;

                    if (k1 < mapColumns) {

                        vector = getMenuItemValue(1, tCellRow, k1);
                    } else {
                        item1 = new MenuItem();
                        item1.setValue(-1);
                        vector.addElement(item1);
                    }
                    break;

                case -3:
                    MenuItem item;
                    // Left and up probes look one cell before the top-left corner.
                    int k = tCellCol - 1;
                    if (k >= 0) {
                        vector = getMenuItemValue(2, tCellRow, k);
                    } else {
                        item = new MenuItem();
                        item.setValue(-1);
                        vector.addElement(item);
                    }
                    break;
                case -2:
                    int l1 = tCellRow + rowSpan;
                    if (l1 < mapRows) {
                        vector = getMenuItemValue(4, l1, tCellCol);
                    } else {
                        MenuItem item3;
                        item3 = new MenuItem();
                        item3.setValue(-1);
                        vector.addElement(item3);
                    }
                    break;

                case -1:

                    int l = tCellRow - 1;

                    if (l >= 0) {
                        vector = getMenuItemValue(3, l, tCellCol);
                    } else {
                        MenuItem item2;
                        item2 = new MenuItem();
                        item2.setValue(-1);
                        vector.addElement(item2);
                    }
                    break;
            }


            return vector;

        } catch (Exception e) {
            System.out.println("Exception in getNextCellValue " + e);

        }

        return null;
    }

    /**
     * index is a row and index1 a column; move 1 or 2 scans down a column, 3 or 4 across a row.
     * Exceptions are swallowed, so a partial Vector may come back.
     */
    private Vector getMenuItemValue(int move, int index, int index1) {
        int i = index;
        int count = index1;
        Vector vElement = new Vector();
        try {

            MenuItem it1;


            if (move != 4 && move != 3) {
                // horizontal move: scan the rows covered in the target column
                for (int n = 0; n < rowSpan; n++) {
                    it1 = new MenuItem();
                    int cellValue;
                    if (index1 < mapColumns && i < mapRows) {
                        // TiledLayer.getCell takes column first, then row; 0 means an empty cell.
                        cellValue = tLayer.getCell(index1, i);

                    } else {
                        cellValue = -1;
                    }
                    it1.setValue(cellValue);
                    vElement.addElement(it1);
                    // Stops at the first nonzero tile, so the Vector can be shorter than rowSpan;
                    // the row scan below has no such early exit.
                    if (cellValue > 0) {
                        return vElement;
                    }
                    i++;
                }
                return vElement;
            }

            // vertical move: scan the columns covered in the target row
            for (int n = 0; n < colSpan; n++) {
                int cellValue;
                it1 = new MenuItem();
                if (count < mapColumns && index < mapRows) {
                    cellValue = tLayer.getCell(count, index);
                } else {
                    cellValue = -1;
                }
                it1.setValue(cellValue);
                vElement.addElement(it1);
                count++;
            }
        } catch (Exception e) {
        }
        return vElement;
    }

    public final void setOffset(int i) {
        crash = i;
    }


    public final int getCellRow() {
        return tCellRow;
    }

    public final int getCellCol() {
        return tCellCol;
    }

    /**
     * Layer read by getMenuItemValue; it must be set before getNextCells, or an in-bounds probe
     * fails and returns an empty Vector.
     */
    public final void setMap(TiledLayer middleTiledLayer) {
        tLayer = middleTiledLayer;

    }

    public final Sprite getSprite() {
        return sprite;
    }

    public final int getColSpan() {
        return colSpan;
    }

    /**
     * Takes column first, then row, the reverse of the constructor's order.
     */
    public final void setCell(int i, int j) {
        tCellCol = i;
        tCellRow = j;
    }

    /**
     * Sets the column span to 1 whatever i is, so vertical probes then read one cell and the right
     * probe starts just after tCellCol.
     */
    public final void shrinkColSpan(int i) {
        colSpan = 1;
    }

    public final int getRowSpan() {
        return rowSpan;
    }

    /**
     * Restores the row span to its default of 2.
     */
    public final void resetRowSpan(int i) {
        rowSpan = 2;

    }



    /**
     * Sets tempDirection to 1; it reaches change() only as the value stored in step1.
     */
    public final void setNumberOfRepeation(int flag) {

        tempDirection = 1;
    }



    public final void setMapCols(int index) {
        mapColumns = index;

    }

    public final void setMapRows(int index) {
        mapRows = index;

    }

    /**
     * Shows frame 1, the frame used at construction and for -4 moves.
     */
    public final void resetDirection(int index) {
        frame = 1;

    }
}
