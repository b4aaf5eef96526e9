package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An enemy boat, one tile of the map, on one of three images picked by kind. It drifts down with
 * the map and flips between frames 0 and 1.
 */
public final class Enemy {

    public Sprite sprite;
    public int posX;
    public int posY;
    public int frame;
    /** The tile height: a third of it is the map's scroll per frame. */
    public int speed;

    public Enemy(int x, int y, int speed, int kind) {
        posX = x;
        posY = y;
        this.speed = speed;
        try {
            Image image = Image.createImage("/res/game/enemy" + (kind % 3 + 1) + ".png");
            image = Bullet.scaleImage(image, speed << 1, speed);
            sprite = new Sprite(image, speed, speed);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        sprite.setPosition(posX, posY);
        sprite.setFrame(frame);
        frame++;
        if (frame == 2) {
            frame = 0;
        }
        sprite.paint(g);
        if (RacingGameCanvas.instance.tileMap.moving) {
            posY += speed / 3;
        }
    }
}
