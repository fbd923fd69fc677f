/*
 * Drives Enemies directly inside the emulator after a new game has started, each test beginning
 * from an empty field, a cleared level-end flag, zero kills and points, and play mode. Enemies
 * advance by Enemies.updateGame alone rather than whole frames, so the checks see the enemy rules
 * apart from the rest of the game; the last test feeds bad lines to the level script parser.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules under the play: hits, ramming, fly paths, level end, the level script's errors. */
public class EnemiesTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Emulator.start();
		Emulator.openMenu();
		Emulator.mainMenu();
		// A running game gives the tests a player, a level handler and the play modes they check.
		Emulator.select(1); // New game
	}

	@Before
	public void emptyLevel() {
		Enemies.reset();
		LevelHandler.levelend = false;
		GameScreen.levelKilled = 0;
		GameScreen.player.points = 0;
		GameScreen.mode = GameScreen.MODE_PLAY;
	}

	/** An enemy of that type waiting at the middle of the screen (88, 110). */
	private static void enemyInTheMiddle(int type) {
		// Two points on one spot: the first update only snaps the enemy onto it, keeping it at the
		// middle.
		Enemies.setWavePoints(0, 50, 50);
		Enemies.setWavePoints(0, 50, 50);
		Enemies.addEnemy((byte) type, 0, 0, 0);
	}

	@Test
	public void hitsTakeEnergyUntilTheEnemyIsDestroyed() {
		enemyInTheMiddle(3); // energy 15, 100 points
		// A box at 20, 20 is far from the enemy, so nothing is hit.
		assertEquals(0, Enemies.isHit(20, 20, 2, 2, 10));
		assertEquals(3, Enemies.isHit(88, 110, 2, 2, 10));
		assertEquals(0, GameScreen.levelKilled);
		// The second 10 damage takes energy from 5 to -5 and destroys it; the call after that
		// misses because the slot is free.
		assertEquals(3, Enemies.isHit(90, 112, 2, 2, 10));
		assertEquals(1, GameScreen.levelKilled);
		assertEquals(100, GameScreen.player.points);
		assertEquals(0, Enemies.isHit(88, 110, 2, 2, 10));
	}

	@Test
	public void flyingIntoAnEnemyCostsItsRamDamage() {
		enemyInTheMiddle(7);
		PlayerShip player = GameScreen.player;
		player.mode = PlayerShip.MODE_NORMAL;
		player.shield = 100;
		player.x = 88;
		player.y = 110;
		player.updateGame();
		assertEquals(100 - Enemies.ramDamage[7], player.shield);
		assertEquals(1, GameScreen.levelKilled);
	}

	@Test
	public void pathEndTakesTheEnemyAwayWithoutAKill() {
		// From 10% to 80% of the height, then on down off the screen at type 1's speed of 4; 100
		// updates are enough to get it gone.
		Enemies.setWavePoints(0, 50, 10);
		Enemies.setWavePoints(0, 50, 80);
		Enemies.addEnemy((byte) 1, 0, 0, 0);
		for (int i = 0; i < 100; i++) {
			Enemies.updateGame();
		}
		assertEquals(0, GameScreen.levelKilled);
		LevelHandler.levelend = true;
		Enemies.updateGame();
		assertEquals(GameScreen.MODE_LEVELEND, GameScreen.mode); // no enemy left
	}

	@Test
	public void levelEndsOnlyAfterTheEndEventAndTheLastEnemy() {
		Enemies.updateGame();
		assertEquals(GameScreen.MODE_PLAY, GameScreen.mode); // no enemy, no (e)
		enemyInTheMiddle(1);
		LevelHandler.levelend = true;
		Enemies.updateGame();
		assertEquals(GameScreen.MODE_PLAY, GameScreen.mode); // (e), an enemy left
		// 100 damage destroys the type 1 enemy (energy 5), leaving none for the next update.
		Enemies.isHit(88, 110, 2, 2, 100);
		Enemies.updateGame();
		assertEquals(GameScreen.MODE_LEVELEND, GameScreen.mode);
	}

	@Test
	public void levelScriptErrorsGoToTheDebugLog() {
		MenuScreen.debug = "";
		GameScreen.levelHandler.parseEvent("a1,x");
		assertTrue(MenuScreen.debug.contains("bad numbers: a1,x"));
		GameScreen.levelHandler.parseEvent("a1,2,3,4,5,6"); // five at the most
		assertTrue(MenuScreen.debug.contains("bad parameter count. cmd: a"));
	}
}
