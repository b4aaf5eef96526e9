/*
 * Tests the main menu in the headless emulator. Each test starts at the menu with item 0 selected.
 * It then feeds key codes and taps to MenuCanvas's handlers on the event thread and paints into an
 * off-screen 240x320 image. Private fields such as state, selectedItem and the text panel's lines
 * and scrollOffset are read by reflection. The key codes work here as follows: -1 moves up, -2
 * moves down, -5 selects and -7 goes back.
 */
package com.dortavex.RacingInSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.RacingGameCanvas;

/** Jobs 1 to 6: the main menu and its screens, driven through MenuCanvas's own handlers. */
public class MenuJobsTest {

	private MenuCanvas menu;
	private Image screen;

	@Before
	public void showMenu() throws Exception {
		Emulator.start();
		menu = MenuCanvas.instance;
		screen = Image.createImage(240, 320);
		// Going back first and then setting selectedItem to 0 puts each test at the menu's first
		// item, whatever screen or selection the last test left.
		Emulator.ui(new Runnable() {
			public void run() {
				RacingInSea.midlet.callMainCanvas();
				menu.keyPressed(-7);
			}
		});
		Emulator.set(menu, "selectedItem", new Integer(0));
	}

	private void key(final int keyCode) throws Exception {
		Emulator.ui(new Runnable() {
			public void run() {
				menu.keyPressed(keyCode);
				// Painting in the same job as the event makes the drawing code run after every
				// step, on the same thread.
				menu.paint(screen.getGraphics());
			}
		});
	}

	private void tap(final int x, final int y) throws Exception {
		Emulator.ui(new Runnable() {
			public void run() {
				menu.pointerPressed(x, y);
				menu.paint(screen.getGraphics());
			}
		});
	}

	private int state() throws Exception {
		return ((Integer) Emulator.get(menu, "state")).intValue();
	}

	private int selected() throws Exception {
		return ((Integer) Emulator.get(menu, "selectedItem")).intValue();
	}

	private int scroll() throws Exception {
		return ((Integer) Emulator.get(Emulator.get(menu, "textPanel"), "scrollOffset")).intValue();
	}

	@Test
	public void startShowsTheMainMenu() throws Exception {
		assertSame(menu, Emulator.firstScreen);
		int[] pixel = new int[1];
		key(0);
		// Reads one pixel where the first item is drawn; the test passes if it is not the colour
		// named in the assertion.
		screen.getRGB(pixel, 0, 1, 60, 102, 1, 1);
		assertTrue("the first item is drawn", (pixel[0] & 0xFFFFFF) != 0x0E4D64);
	}

	@Test
	public void keysDragAndTapMoveThroughTheMenu() throws Exception {
		key(-2);
		key(-2);
		assertEquals(2, selected());
		key(-1);
		assertEquals(1, selected());
		Emulator.ui(new Runnable() {
			public void run() {
				// A press at y 300 followed by drags to y 301 through 304 makes four 1-pixel
				// moves, and together they move the selection one step, from 1 to 2.
				menu.pointerPressed(10, 300);
				for (int y = 301; y < 305; y++) {
					menu.pointerDragged(10, y);
				}
			}
		});
		assertEquals("four drag events are one step down", 2, selected());
		tap(170, 102);
		assertEquals("a tap on the credits item opens it", 3, state());
	}

	@Test
	public void playShowsTheTitleThenAnyKeyTheGrid() throws Exception {
		// With no game canvas kept, callGameCanvas builds a fresh RacingGameCanvas, and state 0 is
		// its title and level grid.
		Emulator.set(RacingInSea.midlet, "gameCanvas", null);
		RacingGameCanvas.gameState = 0;
		key(-5);
		RacingGameCanvas game = RacingGameCanvas.instance;
		((Timer) Emulator.get(game, "timer")).cancel();
		assertTrue(Emulator.shows(game));
		assertEquals(0, RacingGameCanvas.gameState);
		String[] lines = (String[]) Emulator.get(Emulator.get(game, "menu"), "lines");
		assertEquals("RACING IN SEA", lines[0]);
		Emulator.ui(new Runnable() {
			public void run() {
				// The key goes through the emulator's display, as a real key would, instead of
				// through the canvas handler.
				MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-2);
			}
		});
		assertFalse(((Boolean) Emulator.get(game, "showIntro")).booleanValue());
	}

	@Test
	public void helpShowsItsTextAndScrolls() throws Exception {
		key(-2);
		key(-5);
		assertEquals(1, state());
		String[] lines = (String[]) Emulator.get(Emulator.get(menu, "textPanel"), "lines");
		assertEquals("HOW TO PLAY", lines[0]);
		// Down makes the offset negative and up moves it back toward 0, one font height per key.
		key(-2);
		int down = scroll();
		assertTrue(down < 0);
		key(-1);
		assertTrue(scroll() > down);
		key(-7);
		assertEquals(0, state());
		assertSame(menu, Emulator.current());
	}

	@Test
	public void aboutShowsItsTextAndTheBackImageLeavesIt() throws Exception {
		key(-2);
		key(-2);
		key(-5);
		assertEquals(2, state());
		String[] lines = (String[]) Emulator.get(Emulator.get(menu, "textPanel"), "lines");
		assertEquals("ABOUT", lines[0]);
		// A tap at the bottom-right corner hits the back image.
		tap(235, 315);
		assertEquals(0, state());
	}

	@Test
	public void creditsPrivacyLinkOpensTheAddressByKeyAndByTap() throws Exception {
		Emulator.opened.clear();
		for (int i = 0; i < 3; i++) {
			key(-2);
		}
		key(-5);
		assertEquals(3, state());
		// Up selects the privacy link and select opens it by key, the first address recorded. The
		// tap below opens it again, so the address is checked at index 1.
		key(-1);
		key(-5);
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The link's y follows the font height h as 160 - 2h + 4(h + 5) + 12. For example, with h
		// = 12 it gives 160 - 24 + 68 + 12 = 216.
		tap(120, 160 - 2 * font.getHeight() + 4 * (font.getHeight() + 5) + 12);
		assertEquals(2, Emulator.opened.size());
		assertEquals(AppText.privacyPolicyUrl, Emulator.opened.get(1));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		@SuppressWarnings("unchecked")
		Map<Object, Object> contexts = (Map<Object, Object>) Emulator.get(MIDletBridge.class, "midletContexts");
		// A copy of the bridge's context map is put back after exiting, so tests that run later
		// still find the MIDlet whatever the exit did to the map.
		Map<Object, Object> kept = new HashMap<Object, Object>(contexts);
		Emulator.destroyed = false;
		// Four downs reach the fifth item, exit.
		for (int i = 0; i < 4; i++) {
			key(-2);
		}
		try {
			menu.keyPressed(-5);
		} finally {
			contexts.putAll(kept);
		}
		assertTrue(Emulator.destroyed);
	}
}
