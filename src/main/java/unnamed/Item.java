package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A pick-up, one tile of the map, with two frames. kind: 0 score, 1 time, 2 life, 3 shield.
 */
public final class Item {

    public Sprite sprite;
    public int posX;
    public int posY;
    public int frame;
    /** The tile height: a third of it is the map's scroll per frame. */
    public int speed;
    public int kind;

    public Item(int x, int y, int speed, int kind) {
        posX = x;
        posY = y;
        this.speed = speed;
        this.kind = kind;
        try {
            Image image = Image.createImage("/res/game/item" + (kind + 1) + ".png");
            image = Bullet.scaleImage(image, speed << 1, speed);
            sprite = new Sprite(image, speed, speed);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
