package com.dortavex.RacingInSea;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator, headless, as the README starts it, and records what
 * the MIDlet asks of the emulator: the addresses it opens and whether it ended.
 */
public final class Emulator {

	public static final List<String> opened = new ArrayList<String>();
	public static boolean destroyed;
	/** What the display showed once the MIDlet had started. */
	public static Displayable firstScreen;

	private Emulator() {
	}

	public static synchronized RacingInSea start() throws Exception {
		if (RacingInSea.midlet == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
					"--resizableDevice", "240", "320", "com.dortavex.RacingInSea.RacingInSea" });
			final MicroEmulator real = MIDletBridge.getMicroEmulator();
			MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
					Emulator.class.getClassLoader(), new Class<?>[] { MicroEmulator.class },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
							if (m.getName().equals("platformRequest")) {
								opened.add((String) args[0]);
								return Boolean.FALSE;
							}
							if (m.getName().equals("notifyDestroyed")) {
								destroyed = true;
							}
							if (m.getName().endsWith("Destroyed") || m.getName().equals("destroyMIDletContext")) {
								return null;
							}
							return m.invoke(real, args);
						}
					}));
			for (int i = 0; i < 100 && current() == null; i++) {
				Thread.sleep(50);
			}
			firstScreen = current();
		}
		return RacingInSea.midlet;
	}

	/**
	 * Runs the job on the emulator's event thread, as key and pointer events run, and waits
	 * until the paints that it asked for have run too.
	 */
	public static void ui(final Runnable job) throws Exception {
		final Throwable[] failure = new Throwable[1];
		for (int i = 0; i < 2; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			final Runnable step = i == 0 ? job : null;
			Display.getDisplay(RacingInSea.midlet).callSerially(new Runnable() {
				public void run() {
					try {
						if (step != null) {
							step.run();
						}
					} catch (Throwable t) {
						failure[0] = t;
					} finally {
						done.countDown();
					}
				}
			});
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("the event thread did not answer");
			}
		}
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if (failure[0] != null) {
			throw (Error) failure[0];
		}
	}

	/** Waits a while for the display to show the screen, as setCurrent is carried out later. */
	public static boolean shows(Displayable screen) throws Exception {
		for (int i = 0; i < 100 && current() != screen; i++) {
			Thread.sleep(20);
		}
		return current() == screen;
	}

	public static Displayable current() {
		return Display.getDisplay(RacingInSea.midlet).getCurrent();
	}

	public static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
