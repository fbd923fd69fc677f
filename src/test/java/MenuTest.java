/*
 * Walks the main menu and its sub-screens in the emulator, each test starting from the main menu.
 * Checks cover the titles and rows shown, the sound and vibration flags, the language switch and
 * back, a redefined fire key in play, and the debug screen that a key sequence adds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and what it leads to: help, options, language, key setup, debug info. */
public class MenuTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Emulator.start();
		Emulator.openMenu();
	}

	@Before
	public void mainMenu() throws Exception {
		Emulator.mainMenu();
	}

	@Test
	public void menuMovesAndHelpGoesBack() throws Exception {
		Emulator.press(Emulator.UP); // wraps to the last item
		assertEquals(Emulator.screen().itemCount - 1, Emulator.screen().selectedItem);
		// Item code 4 opens Help.
		Emulator.select(4);
		assertEquals("Help", Emulator.screen().title);
		assertTrue(Emulator.text().startsWith("Fly your ship"));
		Emulator.press(Emulator.FIRE);
		assertEquals("Main menu", Emulator.screen().title);
	}

	@Test
	public void optionsToggleSoundAndVibration() throws Exception {
		Emulator.select(5);
		boolean sound = HALEffects.sound;
		// Each select toggles a flag and rewrites its row to offer the opposite.
		Emulator.select(1);
		assertEquals(!sound, HALEffects.sound);
		assertTrue(Emulator.text().startsWith(sound ? "Sound off\n" : "Sound on\n"));
		boolean vibra = HALEffects.vibra;
		Emulator.select(2);
		assertEquals(!vibra, HALEffects.vibra);
		assertTrue(Emulator.text().contains(vibra ? "Vibration off\n" : "Vibration on\n"));
	}

	@Test
	public void choosingDeutschChangesTheMenuTexts() throws Exception {
		Emulator.select(5);
		Emulator.select(4);
		assertEquals("English\nDeutsch\n", Emulator.text());
		Emulator.select(1);
		assertEquals("Optionen", Emulator.screen().title);
		assertEquals("Hauptmenü", MenuScreen.str[8]);
		// Back to English, so later tests see the English texts.
		Emulator.select(4);
		Emulator.select(0);
		assertEquals("Options", Emulator.screen().title);
	}

	@Test
	public void unknownLanguageFallsBackToTheFirstOne() {
		LanguageLoader.setLanguage("xx"); // no x-default-locale without a JAD
		assertEquals("en", LanguageLoader.currentLang);
	}

	@Test
	public void redefinedKeyIsShownAndFiresInPlay() throws Exception {
		Emulator.select(5);
		Emulator.select(9);
		Emulator.select(4); // Fire: waits for a key
		Emulator.press('7');
		assertTrue(Emulator.text(), Emulator.text().contains("Fire: 7\n"));
		// Leaves key setup before opening a game.
		Emulator.select(3); // back
		Emulator.mainMenu();
		Emulator.select(1); // New game
		Emulator.frames(6);
		Emulator.press('7'); // level start: any key plays
		Emulator.press('7');
		assertTrue(GameScreen.player.firePressed);
		Emulator.release('7');
		assertFalse(GameScreen.player.firePressed);
	}

	@Test
	public void keySequenceAddsDebugInfoThatScrolls() throws Exception {
		// 30 lines, more than the debug screen shows at once, so it can scroll.
		for (int i = 0; i < 30; i++) {
			MenuScreen.debug += "test entry " + i + "\n";
		}
		// This sequence on the main menu adds a Debug info item at the end.
		Emulator.press('1', '9', '3', '7', '1', '9');
		assertTrue(Emulator.text().endsWith("Debug info\n"));
		Emulator.select(8);
		assertEquals("Debug", Emulator.screen().title);
		assertTrue(Emulator.text().contains("test entry 29"));
		// Two down and one up leave the top row at 1.
		Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.UP);
		assertEquals(1, Emulator.screen().topRow);
	}
}
