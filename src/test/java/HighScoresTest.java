import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The local high-score table: its order, its record store, and the name entry after a game. */
public class HighScoresTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Emulator.start();
		Emulator.openMenu();
	}

	@Test
	public void tableKeepsTheBestTenInOrder() {
		// The store is emptied so the test does not depend on earlier tests.
		HighScores.resetHighScores();
		HighScores hs = HighScores.loadHighScores();
		for (int i = 1; i <= 10; i++) {
			assertTrue(hs.setHighScore(i * 100, "p" + i));
		}
		assertFalse(hs.isHighScore(100)); // equal to the last is not enough
		assertTrue(hs.setHighScore(550, "mid"));
		assertEquals("p10", hs.getName(0));
		assertEquals("mid", hs.getName(5));
		// Entries below the new one shift down by one.
		assertEquals(500, hs.getScore(6));
		assertEquals(200, hs.getScore(9)); // 100 dropped off
		assertTrue(hs.setHighScore(1000, "tie"));
		assertEquals("tie", hs.getName(0)); // a tie goes above the older score
		assertEquals("-", hs.getName(10));
	}

	@Test
	public void tableSurvivesTheRecordStore() {
		HighScores.resetHighScores();
		HighScores hs = HighScores.loadHighScores();
		assertEquals(0, hs.getScore(0));
		// A name longer than ten characters is cut when loaded.
		hs.setHighScore(700, "an ace pilot");
		hs.setHighScore(300, "bo");
		hs.uploaded[1] = true;
		HighScores.saveHighScores(hs);
		HighScores loaded = HighScores.loadHighScores();
		assertEquals("an ace pil", loaded.getName(0)); // names load cut to ten characters
		assertEquals(300, loaded.getScore(1));
		assertTrue(loaded.uploaded[1]);
		assertFalse(loaded.uploaded[0]);
	}

	/** A new game that ends with these points, then a key on the game-over screen. */
	private static void gameOverWith(int points) throws Exception {
		Emulator.mainMenu();
		Emulator.select(1); // New game
		GameScreen.player.points = points;
		// Game over is set directly, skipping the play.
		GameScreen.mode = GameScreen.MODE_GAMEOVER;
		// The game-over screen runs its frames before a key ends it.
		Emulator.frames(21);
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void gameOverWithAHighScoreAsksForTheName() throws Exception {
		HighScores.resetHighScores();
		MenuScreen.hs = HighScores.loadHighScores();
		gameOverWith(900);
		assertSame(Keyboard.instance, Emulator.current());

		Emulator.press(Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE); // a b l
		// These moves reach the delete key.
		Emulator.press(Emulator.DOWN);
		for (int i = 0; i < 7; i++) {
			Emulator.press(Emulator.RIGHT);
		}
		Emulator.press(Emulator.FIRE); // delete
		assertEquals("ab", Keyboard.name);
		Emulator.press(Emulator.RIGHT, Emulator.FIRE); // done
		assertSame(MenuScreen.instance, Emulator.current());
		assertEquals(MenuScreen.str[33], Emulator.screen().title);
		// The new entry heads the shown table, followed by an empty row.
		assertTrue(Emulator.text().startsWith("ab\n900\n-\n0\n"));
		assertEquals(900, HighScores.loadHighScores().getScore(0));
	}

	@Test
	public void gameOverWithoutAHighScoreGoesToTheMenu() throws Exception {
		// Ten scores of 5000 fill the table, so 10 cannot enter it whatever earlier tests left.
		for (int i = 0; i < 10; i++) {
			MenuScreen.hs.setHighScore(5000, "top");
		}
		gameOverWith(10);
		assertSame(MenuScreen.instance, Emulator.current());
		assertEquals(MenuScreen.str[8], Emulator.screen().title);
	}
}
