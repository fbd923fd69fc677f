/*
 * Starts the game with JAD properties for the suite version and a default locale. Checks follow
 * that the splash comes first, the menu opens in German, About shows the version, and unknown
 * languages fall back to that locale.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start with JAD properties: the splash, the About screen's version, x-default-locale. */
public class StartTest {

	private static Displayable shownAtStart;

	@BeforeClass
	public static void startGame() throws Exception {
		// Emulator.start writes these lines to a temporary JAD.
		Emulator.start("MIDlet-Version: 9.8.7", "x-default-locale: de");
		// Read before any key, so it is what the start showed.
		shownAtStart = Emulator.current();
	}

	@Test
	public void splashThenAKeyOpensTheMainMenu() throws Exception {
		assertTrue(SplashScreen.LoadingReady);
		assertTrue(shownAtStart instanceof SplashScreen);
		Emulator.openMenu();
		assertSame(MenuScreen.instance, Emulator.current());
		assertEquals("Hauptmenü", Emulator.screen().title);
		assertEquals("Neues Spiel\nBestenliste\nHilfe\nOptionen\nÜber\nBeenden\n", Emulator.text());
	}

	@Test
	public void aboutShowsTheSuiteVersionAndGoesBack() throws Exception {
		Emulator.openMenu();
		Emulator.select(6);
		assertTrue(Emulator.text(), Emulator.text().contains("Version 9.8.7"));
		Emulator.press(Emulator.FIRE);
		assertEquals(MenuScreen.str[8], Emulator.screen().title);
	}

	@Test
	public void languageFallsBackToTheDefaultLocale() {
		assertEquals("de", LanguageLoader.currentLang); // nothing saved: x-default-locale
		LanguageLoader.setLanguage("xx");
		assertEquals("de", LanguageLoader.currentLang);
		LanguageLoader.setLanguage("en");
		assertEquals("en", LanguageLoader.currentLang);
		// Sets German again, as at start, for the tests that check German texts.
		LanguageLoader.setLanguage("de");
	}
}
