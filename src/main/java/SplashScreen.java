/*
 * Shows a logo and progress bar while loading runs elsewhere, then switches to a splash image and
 * waits for a key to open the menu. Loading code advances the bar through progress() and sets
 * LoadingReady when it is done. A Timer task checks that flag every 200 ms, repainting until it is
 * set. It then stops itself, marks the screen loaded, swaps the image, repaints and starts title
 * music. The state is static and is shared between the timer thread and the UI thread.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays Splash Screen and a Progress Bar
 *
 */
final class SplashScreen extends HALCanvas {
	public static boolean LoadingReady = false;

	private static Image image;
	private static int progress;
	private static boolean loaded = false;
	
	SplashScreen() {
		try {
			// If the load fails, image stays null; drawImage then throws, and paint records that
			// in the debug text.
			image = Image.createImage("/logo.png");
		} catch (java.io.IOException ignore) {}
		
		progress = 0;
		timer = new Timer();
		timer.scheduleAtFixedRate(new UpdateTask(this), 200, 200);
	}

	protected void keyPressed(int keyCode) {
		// Key presses do nothing until the timer task has seen LoadingReady.
		if (loaded) {
			GameMidlet.menuScreen.showMenu();
			image = null;
			HALEffects.stopTitleMusic(1); // Splash Screen
		}
	}

	public void paint(Graphics g) {
		try {
			int w = width;
			int h = height;

			if (h == 146) {
				// pretend we have a 160 pixel high screen
				h = 160;
			}

			// Clear the screen
			g.setColor(0xffffff);
			g.fillRect(0, 0, w, h);

			g.drawImage(image, w/2, h/2, Graphics.HCENTER | Graphics.VCENTER);

			if (!loaded) {
					// Draw the progress bar
					g.setColor(0x000000);
					// The bar is the bottom 10 pixels of the screen, and the fill starts one pixel
					// inside the outline.
					g.drawRect(0, h - 10, w - 1, 9);
					g.setColor(0xe56500);
					// The fill reaches full width at 16 progress calls: with w 128 and progress 8,
					// it is 127*8/16 = 63 pixels wide.
					g.fillRect(1, h - 9, (w - 1) * progress / 16, 8);
			}
		} catch (Exception e) {
			MenuScreen.debug += "splash.paint: " + e.toString() + "\n";
		}
	}
	
	static void status(String status) {
	}

	static void progress() {
		SplashScreen.progress++;
	}
	
	private static Timer timer;

	/**
	 * Runs on the Timer thread, so it reaches the canvas through the stored reference.
	 */
	private class UpdateTask extends TimerTask {
		private final SplashScreen splashScreen;

		public void run() {
			if (LoadingReady) {
				timer.cancel();
				timer = null;
				loaded = true;

				try {
					image = Image.createImage("/splash.png");
				} catch (java.io.IOException ignore) {}
				
				splashScreen.repaint();
				// serviceRepaints forces the splash image to be painted before the music starts.
				splashScreen.serviceRepaints();
				HALEffects.playTitleMusic(1); // Splash Screen
			} else {
				if (splashScreen.isShown()) splashScreen.repaint();
			}
		}

		private UpdateTask(SplashScreen splashScreen) {
			this.splashScreen = splashScreen;
		}
		
	}
	
}
