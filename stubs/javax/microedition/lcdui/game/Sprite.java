/*
 * Stand-in for MicroEmulator's Sprite, which it shadows on the classpath. In microemu-midp 2.0.1
 * to 2.0.4 the pixel-level collidesWith reads frame f of the sheet at column f % rows instead of
 * f % columns, so any frame after the first of a one-row sheet throws IllegalArgumentException.
 * This one holds the members the game calls: frames in a grid read left to right, the reference
 * pixel at the top-left corner, no transforms.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

	public static final int TRANS_NONE = 0;

	private Image image;
	private int columns;
	private int frame;

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		this.image = image;
		columns = image.getWidth() / frameWidth;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void setRefPixelPosition(int x, int y) {
		setPosition(x, y);
	}

	public final void paint(Graphics g) {
		if (isVisible()) {
			g.drawRegion(image, frame % columns * getWidth(), frame / columns * getHeight(),
					getWidth(), getHeight(), TRANS_NONE, getX(), getY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	/** With pixelLevel, only where both frames have a pixel that is not fully transparent. */
	public final boolean collidesWith(Sprite other, boolean pixelLevel) {
		if (!isVisible() || !other.isVisible()) {
			return false;
		}
		int left = Math.max(getX(), other.getX());
		int top = Math.max(getY(), other.getY());
		int width = Math.min(getX() + getWidth(), other.getX() + other.getWidth()) - left;
		int height = Math.min(getY() + getHeight(), other.getY() + other.getHeight()) - top;
		if (width <= 0 || height <= 0) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		int[] mine = pixels(left, top, width, height);
		int[] theirs = other.pixels(left, top, width, height);
		for (int i = 0; i < mine.length; i++) {
			if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
				return true;
			}
		}
		return false;
	}

	private int[] pixels(int left, int top, int width, int height) {
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, frame % columns * getWidth() + left - getX(),
				frame / columns * getHeight() + top - getY(), width, height);
		return rgb;
	}
}
