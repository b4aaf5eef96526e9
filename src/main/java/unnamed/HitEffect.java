package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The blast where an enemy was hit: a row of 9 frames in one image.
 */
public final class HitEffect {

    public Sprite sprite;
    public int posX;
    public int posY;
    public int frame;

    public HitEffect(int x, int y) {
        posX = x;
        posY = y;
        try {
            Image image = Image.createImage("/res/game/hit.png");
            sprite = new Sprite(image, image.getWidth() / 9, image.getHeight());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
