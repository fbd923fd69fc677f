/*
 * Changes language, a key, sound, vibration and a high score through the menus, quits with Exit,
 * then builds a new MenuScreen in the same JVM to check each value was saved and read back. A
 * second test checks that KeySetup loads a saved record, and takes the given defaults when the
 * record is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.Test;

/** Exit saves what the next start reads back. */
public class ExitTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Emulator.start();
		Emulator.openMenu();
	}

	@Test
	public void exitSavesSettingsLanguageKeysAndHighScoresForTheNextStart() throws Exception {
		Emulator.mainMenu();
		// Options, then language, then Deutsch, then key setup and its first key.
		Emulator.select(5);
		Emulator.select(4);
		Emulator.select(1); // Deutsch
		Emulator.select(9);
		Emulator.select(0); // Up: waits for a key
		Emulator.press('2');
		HALEffects.sound = true;
		HALEffects.vibra = true;
		MenuScreen.hs.setHighScore(1234, "ann");
		MenuScreen.hs.uploaded[0] = true; // only Exit saves this
		Emulator.mainMenu();
		Emulator.select(7);
		// Exit ran destroyApp, which saves the key settings, before the MIDlet ended.
		assertNull(MIDletBridge.getMIDletContext(GameMidlet.instance)); // the MIDlet has ended

		// a new start: MenuScreen and GameScreen load what was saved
		HALEffects.sound = false;
		HALEffects.vibra = false;
		LanguageLoader.currentLang = null;
		new MenuScreen();
		assertTrue(HALEffects.sound && HALEffects.vibra);
		assertEquals("de", LanguageLoader.currentLang);
		assertEquals('2', KeySetup.keyCodes[0]);
		assertEquals("ann", MenuScreen.hs.getName(0));
		assertEquals(1234, MenuScreen.hs.getScore(0));
		assertTrue(MenuScreen.hs.uploaded[0]);
	}

	@Test
	public void keySettingsLoadWhenSavedElseTheDefaults() {
		String[] actions = {"a", "b", "c", "d", "e", "f"};
		String[] names = {"2", "8", "4", "6", "5", "0"};
		KeySetup.keyCodes = new int[]{'2', '8', '4', '6', '5', '0'};
		KeySetup.gameActions = new int[]{0, 0, 0, 0, 0, 0};
		KeySetup.saveSettings();
		KeySetup.setActionsAndKeys(actions, names, new int[6], new int[6]);
		assertEquals('6', KeySetup.keyCodes[3]);

		// Without a record the defaults array itself is taken, which the identity check below
		// proves.
		SingleItemDB.delete("KeySettings");
		int[] defaults = {0, 0, 0, 0, 0, '0'};
		KeySetup.setActionsAndKeys(actions, names, defaults, new int[6]);
		assertTrue(defaults == KeySetup.keyCodes);
	}
}
