/*
 * Builds a scrolling TiledLayer board sized to the screen and shifts it a few pixels per painted
 * frame. The constructor that takes a listener sets the margins, then layout() picks a tile size
 * that is a multiple of speed, scales tileImage into a strip of tiles and creates the layer.
 * setLevel() then fills the layer's cells. While moving is set, paint() draws the layer, steps it
 * in the current direction and sends ANIM_CODE to the listener on every speed-th frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class Board {

    private TiledLayer layer;
    private Image tileImage;

    private int topMargin;
    private int bottomMargin;
    private int screenWidth;
    private int screenHeight;
    private int tileCols;
    private int tileRows;
    private int cellSize = 15;
    private int speed = 3;
    private int scrollX;
    private int scrollY;
    private int startX;
    private int startY;
    private int mapRows = 200;
    private int mapCols = 10;
    private int totalWidth = 0;
    private int totalHeight = 0;
    private int direction = 0;
    private static int DIR_LEFT = 1;
    private static int DIR_UP = 2;
    public static int DIR_DOWN = 3;
    private static int DIR_RIGHT = 4;
    private static int DEFAULT_TILE_WIDTH = 22;
    public static int ANIM_CODE = 11;

    private int tileWidth = 0;

    private int frameCounter = 0;

    private EventListener listener;
    public boolean moving = false;
    private boolean enabled = false;

    /**
     * Stores only the screen and map sizes and does not call layout(), so this constructor creates
     * no layer.
     */
    public Board(int rows, int cols, int screenHeight, int screenWidth) {


        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        mapCols = rows;
        mapRows = cols;
    }

    /**
     * @param screenWidth  canvas
     * @param screenHeight canvas
     * @param mapRows      number of cols
     * @param mapCols      number of rows
     * @param margin       not used
     * @param tileImage    tile or cell sprite to cover the board
     * @param tileWidth    not used
     */
    public Board(int screenWidth, int screenHeight, int mapRows, int mapCols, int margin
            , EventListener listener
            , Image tileImage
            , int tileWidth) {

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.mapCols = mapRows;
        this.mapRows = mapCols;
        this.cellSize = 8;
        this.listener = listener;
        this.tileImage = tileImage;
        this.tileWidth = DEFAULT_TILE_WIDTH;
        // Screens smaller than 240x320 on both axes get a 15% top margin and no bottom margin.
        // Other screens get 10% at top and bottom, e.g. a height of 320 gives 32 and 32.
        if (screenWidth < 240 && screenHeight < 320) {
            topMargin = screenHeight * 15 / 100;
        } else {
            bottomMargin = topMargin = screenHeight * 10 / 100;
        }

        layout();

    }


    /**
     * Example: a 240x320 screen with margins 32/32 and cellSize 8 gives (320-64)/8 = 32 rows,
     * trimmed to 30. Since 30*8 = 240 fits the width, tiles are 30x30 pixels, scrollX =
     * (240-240)/2 = 0 and scrollY = (320-(64+240))/2+32 = 40.
     */
    private void layout() {

        // In landscape the bottom margin is dropped, so only the top margin reduces the usable
        // height.
        if (screenWidth > screenHeight)
            bottomMargin = 0;

        tileRows = (screenHeight - (bottomMargin + topMargin)) / cellSize;
        // Rounding down to a multiple of speed keeps tileRows/speed, the per-frame step in
        // paint(), a whole number. As a result, speed frames move exactly one tile.
        if (tileRows % speed != 0) {
            for (int i = tileRows; i > 0; i--) {
                if (i % speed == 0) {
                    tileRows = i;
                    break;
                }
            }
        }
        // Capping to the width can undo the rounding above, so the rounding is repeated
        // afterwards.
        if (tileRows * cellSize > screenWidth) {
            tileRows = screenWidth / cellSize;
        }


        if (tileRows % speed != 0) {
            for (int i = tileRows; i > 0; i--) {
                if (i % speed == 0) {
                    tileRows = i;
                    break;
                }
            }
        }
        tileCols = tileRows;

        // Total map size in pixels, because each tile is tileCols by tileRows pixels.
        totalWidth = tileCols * mapCols;
        totalHeight = tileRows * mapRows;

        scrollX = (screenWidth - (tileCols * cellSize)) / 2;
        startX = scrollX;

        scrollY = (screenHeight - (topMargin + bottomMargin + (tileRows * cellSize))) / 2 + topMargin;
        startY = scrollY;

        try {
            // The image becomes one row of tileWidth tiles, each tileCols wide and tileRows high,
            // which matches the tile size given to TiledLayer. Any exception here is ignored and
            // leaves layer as it was.
            tileImage = Bullet.scaleImage(tileImage, tileCols * tileWidth, tileRows);

            layer = new TiledLayer(mapCols, mapRows, tileImage, tileCols, tileRows);
        } catch (Exception ex) {
        }
    }


    /**
     * data is indexed [row][column] and must be at least mapRows by mapCols. An exception is
     * printed and stops the filling, so later cells keep their old values.
     */
    public final void setLevel(int[][] data) {
        try {
            for (int yr = 0; yr < mapRows; yr++) {
                for (int xc = 0; xc < mapCols; xc++) {
                    layer.setCell(xc, yr, data[yr][xc]);
                }
            }
        } catch (Exception ex) {
            System.out.println("Exception in setLevel " + ex);
        }
    }

    public final void clearCell(int xc, int yr, int value) {
        value = layer.getCell(xc, yr);
        layer.setCell(xc, yr, 0);
    }

    public final int getTileRows() {
        return tileRows;
    }

    public final int getTileCols() {
        return tileCols;
    }

    public final void paint(Graphics g) {
        layer.paint(g);
        // The position is set after painting, so each scroll step appears on the next paint call.
        layer.setPosition(scrollX, scrollY);
        if (moving) {
            if (direction == DIR_LEFT) {
                // Left and right steps are the same: with tileCols 30 and speed 3, 10 pixels.
                scrollX -= (this.tileCols / speed);
            } else if (direction == DIR_RIGHT) {
                scrollX += (this.tileCols / speed);
            } else if (direction == DIR_UP) {
                scrollY -= (this.tileRows / speed);
            } else if (direction == DIR_DOWN) {
                scrollY += (this.tileRows / speed);
            }
            // With speed 3, the listener receives ANIM_CODE on every third moving frame, which is
            // once per tile of movement.
            frameCounter++;
            if ((frameCounter % speed) == 0) listener.onEvent(ANIM_CODE);
        }
    }


    public final void setDirection(final int direction) {
        this.direction = direction;
        // For DIR_DOWN the layer is placed so its bottom edge meets the screen bottom. For
        // example, tileRows 30, mapRows 200 and height 320 give scrollY = -(6000-320) = -5680, and
        // moving down then reveals the rows above. startY is updated so that reset() returns to
        // this point.
        if (this.direction == DIR_DOWN) {
            scrollY = -(totalHeight - screenHeight);
            this.startY = scrollY;
        }
    }

    public final int getDirection() {
        return direction;
    }

    public final void setMoving(boolean moving) {
        this.moving = moving;
    }

    public final void reset() {
        scrollX = startX;
        scrollY = startY;
    }

    public final TiledLayer getLayer() {
        return layer;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getStartX() {
        return startX;
    }
}
