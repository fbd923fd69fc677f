/*
 * Runs a fixed pool of 20 Shot slots that hold player shots, enemy shots and falling powerups
 * together. fireWeapon turns a weapon code into one to four addShot calls; type codes 1 to 6 are
 * player guns, 27 to 32 are enemy guns and 33 is a powerup. Each tick, updateGame moves every live
 * shot, drops it off screen and resolves hits against the enemies or the player. updateShots draws
 * the shots afterwards. player, enemies and the screen size set by sizeChanged must be in place
 * before updateGame runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Weaponry {
	static PlayerShip player;
	static Enemies enemies;

	private static final int MAIN_LEVEL_1 = 1;
	private static final int MAIN_LEVEL_2 = 2;
	private static final int MAIN_LEVEL_3 = 3;
	private static final int MAIN_LEVEL_4 = 4;
	private static final int MAIN_LEVEL_5 = 5;
	private static final int MAIN_LEVEL_6 = 6;
	private static final int MAIN_LEVEL_7 = 7;
	private static final int MAIN_LEVEL_8 = 8;
	private static final int MAIN_LEVEL_9 = 9;
	private static final int MAIN_LEVEL_10 = 10;
	private static final int GUN1 = 1;
	private static final int GUN2 = 2;
	private static final int GUN3 = 3;
	private static final int GUN4 = 4;
	private static final int GUN5 = 5;
	private static final int GUN6 = 6;

	/**
	 * A powerup keeps its kind in v1, which also selects image p0, p1 or p2 at index 6+v1.
	 */
	static final int POWER_B = 0, POWER_R = 1, POWER_P = 2;

	static final int EW1 = 27, EW2 = 28, EW3 = 29, EW4 = 30, EW5 = 31, EW6 = 32; // enemy weapon types

	private static final int EMPTY = 0;
	private static final int POWERUP = 33;
	/**
	 * Any type at or above this value counts as enemy-side, so powerups take the player collision
	 * path too.
	 */
	private static final int ENEMY_SHOT_MIN = 27;

	static int main;
	static int mainLev;

	private static Image[] gunImages;

	static class Shot {
		int type = EMPTY;
		int x, y;
		int xSize, ySize;
		int xsp, ysp;
		int damg;
		/**
		 * The enemy guns EW2 and EW3 store level-1 in v1; powerups store their kind there.
		 */
		int v1, v2, v3; // type specific variables
	};
	/**
	 * Counts from 0 to 23 and wraps; both updateGame and updateShots advance it.
	 */
	private static int frameCounter = 0;
	static int numShots = 20;
	static Shot[] shots = new Shot[numShots];

	static int cnt = 0;

	private static int screenWidth;
	private static int screenHeight;

	// Where the search for a free slot starts: every slot before
	// firstEmpty is in use.
	static int firstEmpty = 0;

	static {
		// The static block fills every slot with a Shot, so a slot is freed by setting its type to
		// EMPTY and is never set to null.
		for (int i = 0; i < numShots; i++)
			shots[i] = new Shot();
		// Index order matters: gun1 to gun6 match GUN1 to GUN6 and EW1 to EW6 in updateShots, and
		// p0 to p2 match the powerup kinds.
		gunImages = new Image[9];
		gunImages[0] = ReadPackage.getImage("gun1");
		gunImages[1] = ReadPackage.getImage("gun2");
		gunImages[2] = ReadPackage.getImage("gun3");
		gunImages[3] = ReadPackage.getImage("gun4");
		gunImages[4] = ReadPackage.getImage("gun5");
		gunImages[5] = ReadPackage.getImage("gun6");
		gunImages[6] = ReadPackage.getImage("p0");
		gunImages[7] = ReadPackage.getImage("p1");
		gunImages[8] = ReadPackage.getImage("p2");
	}

	/**
	 * Finds the first EMPTY slot from firstEmpty onward and fills in every field. If all 20 slots
	 * are busy, the shot is dropped with no error.
	 */
	private static void addShot(int t, int x, int y, int xsp, int ysp, int xSize, int ySize, int v1, int v2, int v3,
			int damg) {
		int i;

		for (i = firstEmpty; i < numShots && shots[i].type != EMPTY; i++)
			;

		if (i == numShots) {
			return;
		}

		shots[i].x = x;
		shots[i].y = y;
		shots[i].xsp = xsp;
		shots[i].ysp = ysp;
		shots[i].xSize = xSize;
		shots[i].ySize = ySize;
		shots[i].type = t;
		shots[i].v1 = v1;
		shots[i].v2 = v2;
		shots[i].v3 = v3;
		shots[i].damg = damg;
		// firstEmpty now points at the slot just filled; the next search skips it because its type
		// is no longer EMPTY.
		firstEmpty = i;
	}

	/**
	 * Always returns true, even when addShot dropped some shots because the pool was full.
	 */
	static boolean fire(int x, int y, boolean left) {
		fireWeapon(main, mainLev, x, y, left);
		return true;
	}

	static void fireWeapon(int weapon, int level, int x, int y, boolean left) {
		if (weapon == MAIN_LEVEL_1) {
			addShot(GUN1, x, y - 2, 0, -10, 2, 2, 0, 0, 0, 7);
			// shotFired counts shots requested, including any that addShot dropped.
			GameScreen.shotFired++;
		} else if (weapon == MAIN_LEVEL_2) {
			addShot(GUN1, x - 8, y - 2, 0, -10, 2, 2, 0, 0, 0, 4);
			addShot(GUN1, x + 8, y - 2, 0, -10, 2, 2, 0, 0, 0, 4);
			GameScreen.shotFired += 2;
		} else if (weapon == MAIN_LEVEL_3) {
			addShot(GUN2, x - 8, y - 2, 0, -10, 2, 2, 0, 0, 0, 4);
			addShot(GUN2, x + 8, y - 2, 0, -10, 2, 2, 0, 0, 0, 5);
			GameScreen.shotFired += 2;
		} else if (weapon == MAIN_LEVEL_4) {
			addShot(GUN2, x - 8, y - 2, 0, -10, 2, 2, 0, 0, 0, 3);
			addShot(GUN2, x + 8, y - 2, 0, -10, 2, 2, 0, 0, 0, 3);
			// Side shots use xsp of 5 and -5, so a shot moving 10 up per tick drifts 5 sideways.
			addShot(GUN1, x, y - 2, 5, -10, 2, 2, 0, 0, 0, 3);
			addShot(GUN1, x, y - 2, -5, -10, 2, 2, 0, 0, 0, 3);
			GameScreen.shotFired += 4;
		} else if (weapon == MAIN_LEVEL_5) {
			addShot(GUN3, x - 8, y - 2, 2, -15, 2, 2, 0, 0, 0, 5);
			addShot(GUN3, x + 8, y - 2, -2, -15, 2, 2, 0, 0, 0, 5);
			GameScreen.shotFired += 2;
		} else if (weapon == MAIN_LEVEL_6) {
			addShot(GUN3, x - 8, y - 2, 2, -15, 2, 2, 0, 0, 0, 4);
			addShot(GUN3, x + 8, y - 2, -2, -15, 2, 2, 0, 0, 0, 4);
			addShot(GUN2, x + 8, y - 2, 5, -10, 2, 2, 0, 0, 0, 4);
			addShot(GUN2, x - 8, y - 2, -5, -10, 2, 2, 0, 0, 0, 4);
			GameScreen.shotFired += 4;
		} else if (weapon == MAIN_LEVEL_7) {
			addShot(GUN4, x - 8, y - 2, 2, -15, 3, 5, 0, 0, 0, 6);
			addShot(GUN4, x + 8, y - 2, -2, -15, 3, 5, 0, 0, 0, 6);
			GameScreen.shotFired += 2;
		} else if (weapon == MAIN_LEVEL_8) {
			addShot(GUN4, x - 8, y - 2, 2, -15, 0, 9, 0, 0, 0, 5);
			addShot(GUN4, x + 8, y - 2, -2, -15, 0, 9, 0, 0, 0, 5);
			addShot(GUN3, x, y - 2, 5, -15, 2, 2, 0, 0, 0, 4);
			addShot(GUN3, x, y - 2, -5, -15, 2, 2, 0, 0, 0, 4);
			GameScreen.shotFired += 4;
		} else if (weapon == MAIN_LEVEL_9) {
			addShot(GUN5, x - 8, y - 2, 2, -20, 0, 9, 0, 0, 0, 7);
			addShot(GUN5, x + 8, y - 2, -2, -20, 0, 9, 0, 0, 0, 7);
			addShot(GUN3, x, y - 2, 5, -15, 2, 2, 0, 0, 0, 5);
			addShot(GUN3, x, y - 2, -5, -15, 2, 2, 0, 0, 0, 5);
			GameScreen.shotFired += 4;
		} else if (weapon == MAIN_LEVEL_10) {
			addShot(GUN6, x - 8, y - 2, 2, -20, 0, 9, 0, 0, 0, 8);
			addShot(GUN6, x + 8, y - 2, -2, -20, 0, 9, 0, 0, 0, 8);
			addShot(GUN3, x, y - 2, 5, -15, 2, 2, 0, 0, 0, 6);
			addShot(GUN3, x, y - 2, -5, -15, 2, 2, 0, 0, 0, 6);
			GameScreen.shotFired += 4;
		} else if (weapon == EW1) {
			addShot(EW1, x, y, 0, 10, 2, 2, 0, 0, 0, 5);
		} else if (weapon == EW2) {
			// The EW2 and EW3 branches are the only ones here that use level.
			addShot(EW2, x, y, 0, 14, 0, 9, level - 1, 0, 0, 7);
		} else if (weapon == EW3) {
			addShot(EW3, x, y, 0, 18, 0, 15, level - 1, 0, 0, 8);
		} else if (weapon == EW4) {
			addShot(EW4, x, y, 1, 20, 0, 9, 0, 0, 0, 30);
		} else if (weapon == EW5) {
			addShot(EW5, x, y, 1, 20, 0, 9, 0, 0, 0, 10);
		} else if (weapon == EW6) {
			addShot(EW6, x, y, 1, 20, 0, 9, 0, 0, 0, 11);
		}
	}

	static void newGame() {
		main = MAIN_LEVEL_1;
		mainLev = 1;
	}

	/**
	 * Clears every slot and resets the search start, so no shot carries over between levels.
	 */
	static void newLevel() {
		for (int i = 0; i < numShots; i++) {
			shots[i].type = EMPTY;
		}
		firstEmpty = 0;
	}

	private static void removeShot(int idx) {

		shots[idx].type = EMPTY;

		// Moves the search start back so the freed slot is found next time.
		if (firstEmpty > idx) {
			firstEmpty = idx;
		}
	}

	static void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	static void throwPowerup(int x, int y, int p) {
		// A powerup falls 2 pixels per tick and moves no sideways.
		addShot(POWERUP, x, y, 0, 2, 2, 2, p, 0, 0, 20);
	}

	static void updateGame() {
		frameCounter++;
		if (frameCounter == 24) frameCounter = 0;

		for (int i = 0; i < numShots; i++) {
			if (shots[i].type != EMPTY) {
				Shot shot = shots[i];

				shot.x += shot.xsp;
				shot.y += shot.ysp;

				// The bounds start at zero until sizeChanged sets them, so a shot moved to any
				// positive x or y is removed at once.
				if (shot.x < 0 || shot.y < 0 || shot.x > screenWidth || shot.y > screenHeight) {
					removeShot(i);
				} else {
					// Player shots against the enemies
					if (shot.type < ENEMY_SHOT_MIN) {
						if (enemies.isHit(shot.x, shot.y, shot.xSize, shot.ySize, shot.damg) > 0) { // positive when an enemy was hit
							GameScreen.shotHit++;
							removeShot(i);
						}
					}
	
					if (shot.type >= ENEMY_SHOT_MIN) {
						// This is a box around the shot: an EW1 shot with xSize 2 hits the player
						// only when it is less than 14 pixels away horizontally and less than 12
						// vertically.
						int xSpread = shot.xSize + 12;
						int ySpread = shot.ySize + 10;
						if (shot.x - xSpread < player.x && shot.x + xSpread > player.x &&
							shot.y - ySpread < player.y && shot.y + ySpread > player.y) {
							// Outside MODE_NORMAL, enemy shots pass through the player and stay
							// live.
							if (shot.type < POWERUP && player.mode == PlayerShip.MODE_NORMAL) {
								player.hit(shot.damg);
								removeShot(i);
							} else if (shot.type == POWERUP) {
								// Every powerup is worth 100 points. A B powerup raises the main
								// weapon one step, to at most MAIN_LEVEL_10.
								player.points += 100;
								if (shot.v1 == POWER_B) {
									if (main < MAIN_LEVEL_10) main++;
								} else if (shot.v1 == POWER_R) {
									player.lives++;
								} else {
									player.shield = 100;
								}
								removeShot(i);
							}
						}
					}
				}
			}
		}
	}

	static void updateShots(Graphics g) {
		frameCounter++;
		if(frameCounter == 24) frameCounter = 0;
		
		for (int i = 0; i < numShots; i++) {
			if (shots[i].type != EMPTY) {
				Shot shot = shots[i];
				
				Image img;
				
				if(shot.type == GUN1 || shot.type == EW1) {
					img = gunImages[0];
				} else if(shot.type == GUN2 || shot.type == EW2) {
					img = gunImages[1];
				} else if(shot.type == GUN3 || shot.type == EW3) {
					img = gunImages[2];
				} else if(shot.type == GUN4 || shot.type == EW4) {
					img = gunImages[3];
				} else if(shot.type == GUN5 || shot.type == EW5) {
					img = gunImages[4];
				} else if(shot.type == GUN6 || shot.type == EW6) {
					img = gunImages[5];
				} else if(shot.type == POWERUP) {
					// v1 of 0, 1 or 2 gives images 6, 7 or 8.
					img = gunImages[6 + shot.v1];
				} else {
					MenuScreen.debug += "Trying to draw unknown weapon: " + shot.type + "\n";
					// This returns from the method, so the shots in the later slots are not drawn
					// this frame.
					return;
				}
				g.drawImage(img, shot.x, shot.y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
}
