/*
 * Keeps the player's ship across a game: position, speed, shield, lives, points and a mode that
 * runs spawn (3), then ready (2), then normal (1), or dead (4) once lives run out. Each frame
 * updateGame advances the mode counter, turns the move flags into a fixed speed, fires at random
 * with odds tied to the shield, regenerates the shield, checks for enemy rams and clamps the
 * position. update then draws the ship, shield bar, points and lives. hit lowers the shield and
 * starts a respawn or the death countdown.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PlayerShip
{
    static final int MODE_DEAD = 4;
    private static final int MODE_SPAWN = 3;
    private static final int MODE_READY = 2;
    static final int MODE_NORMAL = 1;

	// game control
	int shield;
	int lives;
	int points;
	int x;
	int y;
	int xsp;
	int ysp;
	int mode;
	int cnt;
	boolean fireHeld;
	boolean firePressed;
	boolean moveUp;
	boolean moveDown;
	boolean moveRight;
	boolean moveLeft;
	int shieldDecimal;
	int shieldRate;

	Image shipImage;

	int minX;
	int maxX;
	int minY;
	int maxY;
	int acc = 3;
	int maxSp = 6;

	Explosions explosions;

	private static Random random = new Random();

	/**
	 * Bounds are set before newGame because newLevel centres the ship between them.
	 */
	PlayerShip(int screen_width, int screen_height) {
		shipImage = ReadPackage.getImage("ship");		
		minX = 12;
		minY = 10;
		maxX = screen_width - minX;
		maxY = screen_height - minY;
		SplashScreen.progress();
		newGame();
	}

	private Image getShipImage() {
		return shipImage;
	}

	/**
	 * Only a shield pushed below zero costs a life: shield 10 and hit(15) gives -5, so a life goes
	 * and the ship respawns at x 48 with shield 100. On the last life the level statistics are
	 * added to the totals and 20 frames pass before game over.
	 */
	void hit(int i) {
		shield -= i;
		if (shield < 0) {
			lives--;
			explosions.makeNormalExplosion(x, y);

			if (lives == 0) {
				mode = MODE_DEAD;
				shield = 0;
				cnt = 20;
				GameScreen.totalEnemies += GameScreen.levelEnemies;
				GameScreen.totalKilled += GameScreen.levelKilled;
				GameScreen.totalFired += GameScreen.shotFired;
				GameScreen.totalHit += GameScreen.shotHit;
			} else {
				mode = MODE_SPAWN;
				x = 48;
				cnt = 10;
				shield = 100;
			}
		} else {
			explosions.makeSmallExplosion(x, y);
		}

		HALEffects.playSound(2);
		HALEffects.vibrate(1);
	}

	void newGame() {
		newLevel();
		Weaponry.newLevel();

		shieldRate = 3;
		lives = 5;
		points = 0;
	}

	void newLevel() {
		moveLeft = false;
		moveRight = false;
		moveUp = false;
		moveDown = false;
		shield = 100;
		shieldDecimal = 0;
		mode = MODE_SPAWN;
		cnt = 10;
		// Starts centred at the bottom edge: width 176 gives maxX 164 and x 88.
		x = (minX + maxX) / 2;
		y = maxY;
		xsp = 0;
		ysp = 0;
	}

	void resetControls() {
		fireHeld = false;
		firePressed = false;
		moveDown = false;
		moveUp = false;
		moveRight = false;
		moveLeft = false;
	}

	void sizeChanged(int screen_width, int screen_height) {
		maxX = screen_width - minX;
		maxY = screen_height - minY;
	}

	void update(Graphics g) {
		// ship blinks while spawning or getting ready, hidden when dead
		if (mode != MODE_DEAD && (mode == MODE_NORMAL || cnt % 2 != 0)) {
			g.drawImage(getShipImage(), x, y, Graphics.VCENTER | Graphics.HCENTER);
		}

		// shield
		g.setColor(0, 0, 0);
		// i runs 0..50, so green fills i pixels up from the bar bottom and red fills the remaining
		// 49 - i from the top.
		int i = shield / 2;
		g.drawRect(2,     48, 5, 51);
		g.setColor(20,  200, 20);
		g.fillRect(3, 99 - i, 4, i);
		g.setColor(200, 20, 20);
		g.fillRect(3, 49, 4, 49 - i);

		g.setColor(150, 130, 250);
		Smallnums.drawNums(points, g, 1, 1);
		Smallnums.drawNums(lives,g,0,34);
	}

	void updateGame() {
		// 3 = entrance sequence, 2 = ready, 1 = normal, 4 = dead
		if (mode == MODE_SPAWN) {
			// The ship rises 3 pixels per frame: cnt 10 puts it at maxY + 20 and cnt 1 at maxY -
			// 7. READY then blinks for 12 frames.
			y = maxY - 10 + cnt * 3;
			x = (minX + maxX) / 2;
			cnt--;
			if (cnt == 0) {
				mode = MODE_READY;
				cnt = 12;
			}
		} else if (mode == MODE_READY) {
			cnt--;
			if (cnt == 0) {
				mode = MODE_NORMAL;
			}
		} else if (mode == MODE_DEAD) {
			cnt--;
			if (cnt == 0) {
				GameScreen.mode = GameScreen.MODE_GAMEOVER;
			}
		}
		
		// 2 = ready or 1 = normal
		if (mode == MODE_NORMAL || mode == MODE_READY) {
			if (moveLeft) {
				xsp = -5;
			} else if (moveRight) {
				xsp = 5;
			} else {
				xsp = 0;
			}			
			if (moveUp) {
				ysp = -5;
			} else if (moveDown) {
				ysp = 5;
			} else {
				ysp = 0;
			}
			
			if (firePressed) {
				// Math.abs of nextInt % 256 lies in 0..255 and is compared with 50 + shield, so a
				// full shield fires far more often than an empty one.
				if (Math.abs(random.nextInt() % 256) < (50 + shield)) {
					Weaponry.fire(x, y, firePressed);
				}
			}

			if (shield < 0) {
				shield = 0;
			}

			// regenerate shield
			shieldDecimal += shieldRate;

			// shieldDecimal holds regeneration in tenths: at rate 3 a step comes about every 3.3
			// frames, giving 2 shield, or 1 while fire is held.
			while (shieldDecimal >= 10) {
				shieldDecimal -= 10;
				if (firePressed) {
					shield += 1;
				} else {
					shield += 2;
				}
			}

			if (shield > 100) {
				shield = 100;
			}

			// check collision (player only)
			if (mode == MODE_NORMAL) {
				// Collisions are checked only in normal mode, so spawn and ready frames cannot be
				// hit. A positive index picks that enemy's ram damage.
				int index = Enemies.isHit(x, y, 10, 8, 100);
				if (index > 0) {
					hit(Enemies.ramDamage[index]);
				}
			}

			// Position is clamped to the bounds, and speed on that axis is zeroed at an edge.
			x += xsp;
			if (x < minX) {
				x = minX;
				xsp = 0;
			}
			if (x > maxX) {
				x = maxX;
				xsp = 0;
			}

			y += ysp;
			if (y < minY) {
				y = minY;
				ysp = 0;
			}
			if (y > maxY) {
				y = maxY;
				ysp = 0;
			}
		}
	}
}
