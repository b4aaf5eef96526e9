package com.dortavex.RacingInSea;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Bullet;

/**
 * A box of wrapped text, drawn in the current colour and clipped to the box. Up and down keys
 * scroll it one line at a time, until its last line is at the top of the box.
 */
public final class TextPanel {

	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	private int x;
	private int y;
	private int width;
	private int height;
	private String[] lines = new String[0];
	private int scrollOffset;

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Wraps the text to the box's width and scrolls back to its top. */
	public final void setText(String text) {
		lines = Bullet.wrapText(text, font, width);
		scrollOffset = 0;
	}

	public final int getContentHeight() {
		return lines.length * font.getHeight();
	}

	public final void scrollUp() {
		if (scrollOffset < 0) {
			scrollOffset += font.getHeight();
		}
	}

	public final void scrollDown() {
		if (scrollOffset > font.getHeight() - getContentHeight()) {
			scrollOffset -= font.getHeight();
		}
	}

	public final void paint(Graphics g) {
		g.setFont(font);
		g.setClip(x, y, width, height);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y + scrollOffset + i * font.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
