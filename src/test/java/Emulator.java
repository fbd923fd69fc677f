import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator without a window and plays it through the emulator's key handling. */
final class Emulator {
	/**
	 * These key codes go straight to the display's keyPressed.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private static Graphics graphics;

	/** Starts the MIDlet once a JVM; the lines, if any, are its JAD properties. */
	static void start(String... jadLines) throws Exception {
		// The system class loader makes the tests read the same static fields as the running
		// MIDlet.
		String[] args = {"--usesystemclassloader", "GameMidlet"};
		if (jadLines.length > 0) {
			// The JAD is written to a temporary file that is deleted when the JVM exits.
			File jad = File.createTempFile("game", ".jad");
			jad.deleteOnExit();
			FileWriter out = new FileWriter(jad);
			for (String line : jadLines) {
				out.write(line + "\n");
			}
			out.close();
			args = new String[]{"--usesystemclassloader", "--propertiesjad", jad.getPath(), "GameMidlet"};
		}
		Headless.main(args);
		// This waits up to 5 seconds (100 times 50 ms) for the loading thread, then goes on
		// regardless.
		for (int i = 0; i < 100 && !SplashScreen.LoadingReady; i++) {
			Thread.sleep(50);
		}
		// The offscreen graphics are 176 by 220, so frames can paint with no window.
		graphics = Image.createImage(176, 220).getGraphics();
	}

	/** Presses keys on the splash until its loaded state opens the main menu. */
	static void openMenu() throws Exception {
		// This tries for up to 5 seconds, since the splash may still be loading.
		for (int i = 0; i < 50 && current() != MenuScreen.instance; i++) {
			Thread.sleep(100);
			press(FIRE);
		}
	}

	static Displayable current() {
		return Display.getDisplay(GameMidlet.instance).getCurrent();
	}

	/** Presses the keys and waits until the game has handled them. */
	static void press(int... keys) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int key : keys) {
			display.keyPressed(key);
		}
		handled();
	}

	static void release(int key) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		handled();
	}

	// key events queue up on the emulator's event thread, and so do the screen changes they make:
	// wait twice for a call queued after them
	private static void handled() throws InterruptedException {
		queued();
		queued();
	}

	private static void queued() throws InterruptedException {
		// Once the MIDlet has ended, nothing would run the call, so this returns at once.
		if (MIDletBridge.getMIDletContext(GameMidlet.instance) == null) {
			return; // the MIDlet has ended
		}
		final boolean[] done = {false};
		Display.getDisplay(GameMidlet.instance).callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					done[0] = true;
					done.notify();
				}
			}
		});
		synchronized (done) {
			// This gives up after 5 seconds, or as soon as the MIDlet ends while waiting.
			for (int i = 0; i < 50 && !done[0] && MIDletBridge.getMIDletContext(GameMidlet.instance) != null; i++) {
				done.wait(100);
			}
		}
	}

	/** Shows the main menu, as the game does after a screen ends. */
	static void mainMenu() throws InterruptedException {
		MenuScreen.instance.showMenu();
		handled();
	}

	/** The menu screen that MenuScreen shows now. */
	static ScrollableScreen screen() throws Exception {
		// The fields are private and static, hence setAccessible and get(null).
		Field screens = MenuScreen.class.getDeclaredField("screens");
		Field id = MenuScreen.class.getDeclaredField("currentScreenId");
		screens.setAccessible(true);
		id.setAccessible(true);
		return ((ScrollableScreen[]) screens.get(null))[id.getInt(null)];
	}

	/** The rows of the current menu screen, one a line. */
	static String text() throws Exception {
		ScrollableScreen screen = screen();
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < screen.texts.size(); i++) {
			rows.append(screen.texts.elementAt(i)).append('\n');
		}
		return rows.toString();
	}

	/** Moves down the current menu to the item with that code and selects it. */
	static void select(int code) throws Exception {
		// This pushes down at most 12 times. If the code is absent, FIRE selects whatever is
		// highlighted.
		for (int i = 0; i < 12 && screen().menuItemCodes[screen().selectedItem] != code; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Runs the game for n frames: game logic and drawing, as the game's timers do. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Logic runs on the test thread before paint, so each frame is deterministic.
			GameScreen.instance.updateGame();
			GameScreen.instance.paint(graphics);
		}
	}

	/** Waits up to five seconds for the current menu screen's title. */
	static boolean waitForTitle(String title) throws Exception {
		for (int i = 0; i < 50 && !title.equals(screen().title); i++) {
			Thread.sleep(100);
		}
		return title.equals(screen().title);
	}
}
