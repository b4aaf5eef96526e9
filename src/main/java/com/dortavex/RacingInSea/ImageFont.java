package com.dortavex.RacingInSea;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the HUD numbers in the current colour, with a font sized for the screen width. The
 * anchor may hold VCENTER, which Graphics.drawString does not take, so the text is placed here.
 */
public final class ImageFont {

	private Font font;

	public ImageFont(int screenWidth) {
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				screenWidth >= 240 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
	}

	/**
	 * Draws text at x, y with the anchor (HCENTER and VCENTER, or else LEFT and TOP), leaving
	 * spacing pixels between the characters.
	 */
	public final void drawString(Graphics g, String text, int x, int y, int anchor,
			int spacing) {
		int width = font.stringWidth(text) + spacing * (text.length() - 1);
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= font.getHeight() / 2;
		}
		g.setFont(font);
		for (int i = 0; i < text.length(); i++) {
			g.drawChar(text.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
			x += font.charWidth(text.charAt(i)) + spacing;
		}
	}
}
