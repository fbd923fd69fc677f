/*
 * Plays real games in the emulator: each test starts a new game from the main menu, runs game
 * logic and drawing frame by frame through Emulator.frames, and sends keys through the emulator's
 * key handling. Checks then read GameScreen, PlayerShip, Weaponry and LevelHandler state directly,
 * some of it set by hand to reach a case quickly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Playing: the level script, powerups, level end, game over, the menu key and the key sequences. */
public class GameTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Emulator.start();
		Emulator.openMenu();
	}

	/** New game from the main menu, then a key past "Level 1". */
	private static void play() throws Exception {
		Emulator.mainMenu();
		Emulator.select(1);
		assertSame(GameScreen.instance, Emulator.current());
		assertEquals(GameScreen.MODE_LEVELSTART, GameScreen.mode);
		assertEquals(1, GameScreen.levelHandler.showlevel);
		Emulator.frames(6);
		Emulator.press(Emulator.FIRE);
		assertEquals(GameScreen.MODE_PLAY, GameScreen.mode);
	}

	/** Every star of the starfield lies across the screen and not above it. */
	private static void assertStarsOnScreen() throws Exception {
		// Read by reflection because the starfield keeps its stars private.
		Field stars = Starfield.class.getDeclaredField("stars");
		stars.setAccessible(true);
		for (int[] star : (int[][]) stars.get(null)) {
			assertTrue(star[0] >= 0 && star[0] < GameScreen.instance.getWidth());
			assertTrue(star[1] >= 0);
		}
	}

	@Test
	public void newGameMovesFiresAndFliesTheLevelScript() throws Exception {
		play();
		assertStarsOnScreen();
		int x = GameScreen.player.x;
		// Held for 25 frames, then released so the ship stops before the next step.
		Emulator.press(Emulator.RIGHT);
		Emulator.frames(25);
		Emulator.release(Emulator.RIGHT);
		assertTrue(GameScreen.player.x > x);

		Emulator.press(Emulator.FIRE);
		boolean enemyFired = false;
		// Up to 200 frames for any shot of an enemy weapon type, EW1 to EW6, to appear in the shot
		// list.
		for (int i = 0; i < 200 && !enemyFired; i++) {
			Emulator.frames(1);
			for (int s = 0; s < Weaponry.numShots; s++) {
				enemyFired |= Weaponry.shots[s].type >= Weaponry.EW1 && Weaponry.shots[s].type <= Weaponry.EW6;
			}
		}
		assertTrue(enemyFired);
		assertStarsOnScreen(); // stars that left the bottom came back on the screen
		assertTrue(GameScreen.shotFired > 0);
		assertEquals(7, GameScreen.levelEnemies); // a(1) four times at 40, a(2) three times at 140
	}

	@Test
	public void shotDownCarriersDropTheirPowerups() throws Exception {
		play();
		PlayerShip player = GameScreen.player;
		int gun = Weaponry.main;
		int lives = player.lives;
		player.shield = 10;
		int[] powerups = {Weaponry.POWER_B, Weaponry.POWER_R, Weaponry.POWER_P};
		for (int i = 0; i < powerups.length; i++) {
			// Path 9 begins at 50%, 20%, that is 88, 44, where the carrier appears with no delay;
			// later loops only add points after it.
			Enemies.setWavePoints(9, 50, 20);
			Enemies.addBonusCarrier(9, powerups[i]);
			// 100 damage destroys the carrier (energy 20), which throws its powerup.
			assertEquals(Enemies.BONUS_CARRIER, Enemies.isHit(88, 44, 2, 2, 100));
			player.x = 88;
			player.y = 50;
			// The ship is put just below, where the thrown powerup is picked up.
			Weaponry.updateGame(); // the ship picks up the falling powerup
		}
		// One powerup each: the gun goes up a level, a life is added and the shield is filled.
		assertEquals(gun + 1, Weaponry.main);
		assertEquals(lives + 1, player.lives);
		assertEquals(100, player.shield);
	}

	@Test
	public void levelEndShowsTheLevelAndAKeyStartsTheNext() throws Exception {
		play();
		GameScreen.player.lives = 100;
		// Lives raised so the ship survives until the level script has ended; up to 2000 frames
		// for the mode to change.
		for (int i = 0; i < 2000 && GameScreen.mode == GameScreen.MODE_PLAY; i++) {
			Emulator.frames(1);
		}
		assertEquals(GameScreen.MODE_LEVELEND, GameScreen.mode);
		Emulator.frames(21);
		assertEquals(17, GameScreen.totalEnemies); // ended once
		Emulator.press(Emulator.FIRE);
		assertEquals(GameScreen.MODE_LEVELSTART, GameScreen.mode);
		assertEquals(2, GameScreen.levelHandler.showlevel);
	}

	@Test
	public void losingTheLastLifeEndsTheGame() throws Exception {
		play();
		PlayerShip player = GameScreen.player;
		player.lives = 1;
		player.shield = 10;
		player.hit(50);
		assertEquals(PlayerShip.MODE_DEAD, player.mode);
		Emulator.frames(20);
		assertEquals(GameScreen.MODE_GAMEOVER, GameScreen.mode);
	}

	@Test
	public void menuKeyLeavesAndContinueReturnsToTheSameGame() throws Exception {
		play();
		GameScreen.player.points = 4321;
		// Here the 0 key leaves the game for the menu, whose first row is Continue.
		Emulator.press('0');
		assertSame(MenuScreen.instance, Emulator.current());
		assertTrue(Emulator.text().startsWith(MenuScreen.str[2] + "\n"));
		Emulator.select(2);
		assertSame(GameScreen.instance, Emulator.current());
		assertEquals(GameScreen.MODE_PLAY, GameScreen.mode);
		assertEquals(4321, GameScreen.player.points);
	}

	@Test
	public void keySequencesSetLivesAndSkipLevelsThatWrapAround() throws Exception {
		play();
		// One sequence sets 100 lives, the other skips a level.
		Emulator.press('9', '1', '7', '3', '9', '1');
		assertEquals(100, GameScreen.player.lives);
		Emulator.press('1', '9', '3', '7', '1', '9');
		assertEquals(2, LevelHandler.level);
		Emulator.frames(6);
		Emulator.press(Emulator.FIRE);
		Emulator.press('1', '9', '3', '7', '1', '9');
		assertEquals(3, GameScreen.levelHandler.showlevel);
		assertEquals(1, LevelHandler.level); // two levels: the third is the first again
	}
}
