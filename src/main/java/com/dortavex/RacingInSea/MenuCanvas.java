/*
 * Runs the start menu on a full-screen MIDP canvas: a splash image, image buttons, instructions
 * and about text in a scrolling panel, a credits page, and ad slots managed by AdManager. The
 * state field picks what paint draws and how keyPressed reacts. Choosing instructions, about or
 * credits stores the target in pendingState and switches to the full-screen ad state; onAdFinished
 * then opens the stored page. Taps and drags are turned into the same key codes, so navigation
 * lives in keyPressed. Key -7 on any page returns to the menu and asks the midlet to show it.
 */
package com.dortavex.RacingInSea;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.AdListener;
import smapps.AdManager;
import unnamed.AppInfo;
import unnamed.Bullet;
import unnamed.RacingGameCanvas;

public final class MenuCanvas extends Canvas implements CommandListener, AdListener {

	private AdManager ads;
	private RacingInSea midlet;
	/**
	 * Vertical centre of the first item in each column; paint and pointerPressed step down from
	 * it.
	 */
	private int menuY;
	private int menuX;
	private int state;
	private TextPanel textPanel;
	private int initialState = 0;
	private int instructionsState = 1;
	private int aboutState = 2;
	private int creditsState = 3;

	private int adState = 4;

	private Font font;
	private Image splashImage;

	private Image[] menuImages;

	public static Image overlayImage;
	private Image backImage;
	private Image privacySelectedImage;
	private Image privacyImage;

	private int width;
	private int height;

	private int itemCount = 5;
	private int itemGap;
	/**
	 * In the menu this ranges from -1 to 6, where -1, 5 and 6 select ad slots rather than items.
	 */
	private int selectedItem = 0;

	private String[] textLines;

	/** Height of the top ad bar. */
	private int adTopHeight;
	private int adBottomHeight;

	/** The instance. */
	public static MenuCanvas instance;

	/** Whether the game screen draws its touch buttons. */
	public static boolean touchControls;

	/**
	 * Page to open once the full-screen ad ends; it is -1 after onAdFinished has used it.
	 */
	private int pendingState;

	private Image selectedImage;

	private Image unselectedImage;

	private Command backCommand;

	public MenuCanvas(RacingInSea midlet) {
		setFullScreenMode(true);
		instance = this;
		touchControls = hasPointerEvents();
		width = getWidth();
		height = getHeight();
		this.midlet = midlet;
		this.ads = AdManager.getInstance(this.midlet, this.getWidth(), this.getHeight(), this,
				this, RacingInSea.isRFWP);
		textPanel = new TextPanel();
		
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		try {

			splashImage = Image.createImage("/res/splash/Splash.png");
			splashImage = Bullet.scaleImage(splashImage, width, height);

			overlayImage = createBlankImage();

			backImage = Image.createImage("/res/menu/back.png");
			backImage = Bullet.scaleImage(backImage, (width * 20 / 100),
					(height * 12 / 100));

			privacySelectedImage = Image.createImage("/res/menu/privacyPolicy1.png");
			// height << 3 and << 4 are height·8 and height·16, so on a 320 px screen the privacy
			// button is 25 px high and each menu item 51 px.
			privacySelectedImage = Bullet.scaleImage(privacySelectedImage,
					width * 65 / 100, (height << 3) / 100);

			privacyImage = Image.createImage("/res/menu/privacyPolicy.png");
			privacyImage = Bullet.scaleImage(privacyImage, width * 65 / 100,
					(height << 3) / 100);

			menuImages = new Image[itemCount];

			for (int i = 0; i < itemCount; i++) {
				menuImages[i] = Image.createImage("/res/menu/" + (i + 1)
						+ ".png");
				menuImages[i] = Bullet.scaleImage(menuImages[i],
						width * 35 / 100, (height << 4) / 100);
			}

			selectedImage = Image.createImage("/res/menu/slct.png");
			selectedImage = Bullet.scaleImage(selectedImage, width * 35 / 100,
					(height << 4) / 100);

			unselectedImage = Image.createImage("/res/menu/unslect.png");
			unselectedImage = Bullet.scaleImage(unselectedImage,
					width * 80 / 100, (height << 4) / 100);

			Image.createImage("/res/menu/selection.png");

			adTopHeight = ads.getTopHeight();
			adBottomHeight = ads.getBottomHeight();

			// The panel fills the height between the two ad bars less 10 px, and 96% of the width
			// with a 2% left margin.
			int panelHeight = this.height - (adTopHeight + adBottomHeight);

			textPanel.setSize(Bullet.percentOf(width, 96), panelHeight - 10);
			textPanel.setPosition(Bullet.percentOf(width, 2), height / 2);

		} catch (IOException e) {
			e.printStackTrace();
		}

		Bullet.wrapText(AppText.helpText, font, width - 20);
		textLines = Bullet.wrapText(AppText.aboutText, font, width - 20);

		font.getHeight();
		// For 240×320: items are 51 px high with a 6 px gap, so menuY = (320 − (153 + 12)) / 2 =
		// 77; adding 25 puts the first item's centre at 102, and menuX is 24.
		itemGap = (height << 1) / 100;

		menuY = (height - (menuImages[0].getHeight() * 3 + itemGap * 2)) / 2;
		menuY += menuImages[0].getHeight() / 2;
		menuX = width * 10 / 100;

		// On this device a BACK command replaces the drawn back button, and the last menu item is
		// hidden below.
		if (RacingInSea.isNokiaAsha501()) {
			backCommand = new Command("BACK", Command.BACK, 1);
			this.addCommand(backCommand);
			this.setCommandListener(this);
		}

		if (RacingInSea.isNokiaAsha501())
			itemCount = 4;
		else
			itemCount = 5;

	}

	protected final void paint(Graphics g) {

		// Marks ad callbacks as belonging to this menu; onAdFinished forwards them to the game
		// canvas only when this is 2.
		RacingInSea.midlet.fulladSkipAction = 1;

		g.drawImage(splashImage, width / 2, height / 2, Graphics.VCENTER
				| Graphics.HCENTER);

		if (overlayImage != null)
			g.drawImage(overlayImage, width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);

		int menuY = this.menuY;
		if (state == initialState) {

			g.drawImage(splashImage, width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);

			// Items 0–2 form a left column at menuX. Items 3 and up form a second column at menuX
			// + item width + menuX (132 on a 240 px screen), restarting from the first row's
			// centre.
			for (int i = 0; i < itemCount; i++) {

				if (i == 3) {
					menuY = this.menuY;
				}

				// The highlight is drawn first so the item image sits on top of it.
				if (selectedItem == i) {
					if (i <= 2) {
						g.drawImage(selectedImage, menuX, menuY, Graphics.VCENTER
								| Graphics.LEFT);
					} else {
						g.drawImage(selectedImage, menuX
								+ menuImages[i].getWidth() + menuX, menuY,
								Graphics.VCENTER | Graphics.LEFT);
					}
				}

				if (i <= 2) {
					g.drawImage(menuImages[i], menuX, menuY, Graphics.VCENTER
							| Graphics.LEFT);
					menuY += itemGap + menuImages[i].getHeight();
				} else {

					g.drawImage(menuImages[i], menuX + menuImages[i].getWidth()
							+ menuX, menuY, Graphics.VCENTER
							| Graphics.LEFT);

					menuY += itemGap + menuImages[i].getHeight();
				}

			}

			ads.setFullAdMode(false);
			ads.paint(g, 0, 0);

		} else if (state == instructionsState) {

			g.setColor(0x3C0F01);
			g.fillRect(0, 0, width, height);
			g.setColor(0xFFFFFF);

			textPanel.paint(g);

			// Restores the full-screen clip before the ads and back button are drawn, so a clip
			// left by the panel cannot cut them off.
			g.setClip(0, 0, width, height);
			
			
			ads.setFullAdMode(false);
			ads.paint(g, 0, 0);

			if (!RacingInSea.isNokiaAsha501())
				g.drawImage(backImage, width, height, Graphics.BOTTOM
						| Graphics.RIGHT);

		}

		else if (state == aboutState) {

			g.setColor(0x3C0F01);
			g.fillRect(0, 0, width, height);
			g.setColor(0xFFFFFF);

			textPanel.paint(g);

			g.setClip(0, 0, width, height);
			
			
			ads.setFullAdMode(false);
			ads.paint(g, 0, 0);

			if (!RacingInSea.isNokiaAsha501())
				g.drawImage(backImage, width, height, Graphics.BOTTOM
						| Graphics.RIGHT);

		}

		else if (state == creditsState) {

			g.setColor(0x3C0F01);
			g.fillRect(0, 0, width, height);
			g.setColor(0xFFFFFF);

			// Lines start two font heights above the centre and step font height + 5; a 12 px font
			// on 320 px gives 136, 153, 170 and 187, with the privacy button's top at 204.
			int startY = (height / 2) - (font.getHeight() << 1);

			g.drawString(AppInfo.appName, width / 2, startY, Graphics.TOP
					| Graphics.HCENTER);

			g.drawString(AppInfo.appVersion, width / 2, startY + font.getHeight() + 5,
					Graphics.TOP | Graphics.HCENTER);

			g.drawString("Developed By", width / 2, startY + 2
					* (font.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);

			g.drawString(AppInfo.developerName, width / 2, startY + 3
					* (font.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);

			// On this page selectedItem 2 is the privacy button; 1 and 3 are the ad slots.
			if (selectedItem == 2) {
				g.drawImage(privacySelectedImage, width / 2, startY + 4
						* (font.getHeight() + 5) + privacySelectedImage.getHeight() / 2,
						Graphics.VCENTER
						| Graphics.HCENTER);
			} else {
				g.drawImage(privacyImage, width / 2, startY + 4
						* (font.getHeight() + 5) + privacySelectedImage.getHeight() / 2,
						Graphics.VCENTER
						| Graphics.HCENTER);
			}

			if (!RacingInSea.isNokiaAsha501())
				g.drawString("Back", width, height, Graphics.BOTTOM
						| Graphics.RIGHT);
			
			
			ads.setFullAdMode(false);
			
			ads.paint(g, 0, 0);
			
			if (!RacingInSea.isNokiaAsha501())
				g.drawImage(backImage, width, height, Graphics.BOTTOM
						| Graphics.RIGHT);

		} else if (state == adState) {

			ads.setFullAdMode(true);
			// If no full ad is shown, onAdFinished runs at once, so the menu goes straight to the
			// pending page.
			boolean shown = ads.paintFullAd(g);
			if (!shown)
				onAdFinished(AdManager.FULL_AD_DONE);
		}

	}

	/**
	 * On pointer pressed.
	 *
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	protected final void pointerPressed(int x, int y) {

		// Kept for pointerDragged, which measures every later drag against this press point.
		pointerY = y;
		dragCount = 0;

		if (state == creditsState) {

			// Same centre as the privacy button drawn by paint's credits branch.
			int startY = (height / 2) - (font.getHeight() << 1)+ (4
					* (font.getHeight() + 5) + privacySelectedImage.getHeight() / 2);

			if (x > width / 2 - privacySelectedImage.getWidth() / 2
					&& x < width / 2 + privacySelectedImage.getWidth() / 2 && y > startY
					- privacySelectedImage.getHeight() / 2 && y < startY
					+ privacySelectedImage.getHeight() / 2) {
				RacingInSea.midlet.iOpenUrl(AppText.privacyPolicyUrl);
			}

		}

		if (state == initialState) {

			int menuY = this.menuY;
			int menuX=this.menuX;
			for (int i = 0; i < itemCount; i++) {

				if (i == 3) {
					menuY = this.menuY;
				}

				
				if (i <= 2) {
					menuX=this.menuX;
				} else {
					menuX=this.menuX+menuImages[i].getWidth()+this.menuX;
				}
				
				// Hit width comes from item 0 and height from the item itself; a hit selects the
				// item and activates it through keyPressed(-5).
				if (x > menuX
						&& x < menuX + menuImages[0].getWidth() && y > menuY
						- menuImages[i].getHeight() / 2 && y < menuY
						+ menuImages[i].getHeight() / 2) {
					selectedItem = i;
					keyPressed(-5);
				}

				menuY += itemGap + menuImages[i].getHeight();
			}
		}

		// The bottom-right back area is tested on every page, the menu included; a hit acts as key
		// -7 and returns before the tap reaches the ads.
		if (!RacingInSea.isNokiaAsha501()) {
			if (y > height - backImage.getHeight() && y < height
					&& x > width - backImage.getWidth() && x < width) {

				keyPressed(-7);
				ads.setSelected(false, false);
				return;
			}
		}

		repaint();
		ads.handlePointer(x, y);

	}

	private int pointerY = 0;
	private int dragCount = 0;

	protected final void pointerDragged(int x, int y) {

		// Every fourth drag event sends one up (-1) or down (-2) key; pointerY is set only on
		// press, so a press at 200 followed by drags at 190 sends up.
		dragCount++;
		if (dragCount % 4 == 0) {

			if (pointerY > y) {
				keyPressed(-1);

			} else {
				keyPressed(-2);

			}
		}
	}

	protected final void keyPressed(int keyCode) {

		if (state == initialState) {

			if (keyCode == -1) {

				// Up from 0 gives -1 (first ad flag); up again wraps to 5 (second flag), then 4, 3
				// and so on.
				if (selectedItem <= -1) {
					selectedItem = 5;
				} else {
					selectedItem--;
				}

				if (selectedItem == -1)
					ads.setSelected(true, false);
				else if (selectedItem == 5)
					ads.setSelected(false, true);
				else
					ads.setSelected(false, false);

			} else if (keyCode == -2) {

				// With five items, down goes 4 → 5 (second flag) → 6 (first flag) → 0; with
				// itemCount 4 the wrap comes right after 5.
				if (selectedItem >= itemCount + 1) {
					selectedItem = 0;
				} else {
					selectedItem++;
				}

				if (selectedItem == 5)
					ads.setSelected(false, true);
				else if (selectedItem == 6)
					ads.setSelected(true, false);
				else
					ads.setSelected(false, false);

			} else if (keyCode == -5) {

				if (selectedItem == 0) {
					this.midlet.callGameCanvas();
				} else if (selectedItem == 1) {
					// The text is set now and the panel centred from its content height: 200 px of
					// text on a 320 px screen puts its top at 60.
					pendingState = instructionsState;
					state = adState;
					textPanel.setText(AppText.helpText);
					textPanel.setPosition(Bullet.percentOf(width, 2), height / 2
							- textPanel.getContentHeight() / 2);
				} else if (selectedItem == 2) {
					pendingState = aboutState;
					state = adState;
					textPanel.setText(AppText.aboutText);
					textPanel.setPosition(Bullet.percentOf(width, 2), height / 2
							- textPanel.getContentHeight() / 2);
				} else if (selectedItem == 3) {
					pendingState = creditsState;
					state = adState;

				} else if (selectedItem == 4) {
					midlet.midpStop();
				}

			}

		} else if (state == instructionsState || state == aboutState) {

			if (keyCode == -1) {

				textPanel.scrollUp();

				// Scrolling also moves ad focus: up sets selectedItem 1 and the first flag, down
				// sets 2 and the second flag.
				selectedItem = 1;

				if (selectedItem == 1)
					ads.setSelected(true, false);
				else
					ads.setSelected(false, false);

			} else if (keyCode == -2) {

				textPanel.scrollDown();
				
				selectedItem = 2;

				if (selectedItem == 2)
					ads.setSelected(false, true);
				else
					ads.setSelected(false, false);

			} else if (keyCode == -5) {
				if (selectedItem != 1) {

					if (selectedItem == 2) {

					}
				}
			}

		}

		else if (state == creditsState) {

			if (keyCode == -1) {

				// On the credits page selectedItem cycles 1, 2, 3, and only 2 opens the privacy
				// link on fire.
				if (selectedItem <= 1) {
					selectedItem = 3;
				} else {
					selectedItem--;
				}

				if (selectedItem == 1)
					ads.setSelected(true, false);
				else if (selectedItem == 3)
					ads.setSelected(false, true);
				else
					ads.setSelected(false, false);

			} else if (keyCode == -2) {

				if (selectedItem >= 3) {
					selectedItem = 1;
				} else {
					selectedItem++;
				}

				if (selectedItem == 1)
					ads.setSelected(true, false);
				else if (selectedItem == 3)
					ads.setSelected(false, true);
				else
					ads.setSelected(false, false);

			} else if (keyCode == -5) {

				if (selectedItem != 1) {
					if (selectedItem == 2) {
						RacingInSea.midlet.iOpenUrl(AppText.privacyPolicyUrl);
					}
				}
			}

		}

		// Handled after the page logic, so -7 returns to the menu from any page; every key is then
		// passed to the ads.
		if (keyCode == -7) {
			state = initialState;
			this.midlet.callMainCanvas();
		}
		repaint();
		ads.handleKey(keyCode);
	}

	/**
	 * Creates a translucent full-screen overlay image.
	 *
	 * @return the image
	 */
	private Image createBlankImage() {
		// One ARGB int per screen pixel with alpha 0x55, about a third opaque; on 240×320 that is
		// 76,800 ints, roughly 300 KB.
		int array[] = new int[width * height];

		for (int i = array.length; i-- != 0;)
			array[i] = 0x550000FF;

		return Image.createRGBImage(array, width, height, true);
	}

	public final void onAdFinished(int i) {

		if (RacingInSea.midlet.fulladSkipAction == 2) {
			RacingGameCanvas.instance.onAdFinished(i);
			return;
		}
		
		// A pendingState other than the three pages leaves state unchanged.
		if (pendingState == instructionsState)
			state = instructionsState;
		else if (pendingState == aboutState)
			state = aboutState;
		else if (pendingState == creditsState)
			state = creditsState;

		// Cleared so that a repeated callback does not reopen the page.
		pendingState = -1;

		repaint();
	}

	public final void refresh() {
		repaint();
	}

	public final void commandAction(Command c, Displayable s) {

		// The command exists only on the Asha 501: on a sub-page it acts as key -7, and on the
		// menu it stops the midlet.
		if (c == backCommand) {

			if (state != initialState) {
				keyPressed(-7);

			} else {
				midlet.midpStop();
			}

		}
	}

}
