/*
 * MIDlet entry point: startApp shows the splash screen and loads the game on a background thread,
 * which sets SplashScreen.LoadingReady once done; the static instance lets other classes switch
 * screens and quit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet implements Runnable {

	static GameMidlet instance;
	static SplashScreen splashScreen;
	static MenuScreen menuScreen;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (splashScreen != null) {
			return; // resumed after pauseApp: everything is built
		}
		splashScreen = new SplashScreen();
		setDisplayable(splashScreen);
		new Thread(this).start();
	}

	/** Loads the game while the splash screen shows its progress. */
	public void run() {
		HALEffects.init();
		Keyboard.init();
		menuScreen = new MenuScreen();

		// Set last, after the menu screen is built, so whoever polls the flag finds everything
		// loaded.
		SplashScreen.LoadingReady = true;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		MenuScreen.cleanUp();
		KeySetup.saveSettings();
	}

	static void setDisplayable(Displayable displayable) {
		Display.getDisplay(instance).setCurrent(displayable);
	}

	static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
