/*
 * Keeps every enemy in fixed-size parallel arrays indexed by slot, where a type of 0 marks a free
 * slot. The level script first lays out fly paths point by point with setWavePoints, then spawns
 * enemies on them with addEnemy or addBonusCarrier. Each frame updateGame counts down, moves,
 * fires and retires them, update draws them, and isHit applies damage from any box that meets one.
 * Path points are stored in percent and turned into pixels with the current width and height, so
 * sizeChanged must have run before spawning. Once the level's end flag is set and no enemy is
 * left, the level end is raised once.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Enemies {
	static LevelHandler levelHandler;
	static Explosions explosions;
	static PlayerShip player;

	/**
	 * Also the highest type, so it sizes the image array; a carrier is unarmed and throws its
	 * powerup when destroyed.
	 */
	static final int BONUS_CARRIER = 8;

	// enemy types 1-8, index 0 is no enemy: energy, points, speed (pixels a frame),
	// damage to the player flying into it, weapon (0 = unarmed), frames between shots
	private static final int[] energy = {0, 5, 10, 15, 20, 30, 40, 60, 20};
	private static final int[] points = {0, 50, 75, 100, 150, 200, 300, 500, 250};
	private static final int[] speed = {0, 4, 3, 3, 2, 2, 2, 1, 2};
	static final int[] ramDamage = {0, 20, 25, 30, 35, 40, 50, 80, 20};
	private static final int[] weapon = {0, 0, Weaponry.EW1, Weaponry.EW2, Weaponry.EW3,
			Weaponry.EW4, Weaponry.EW5, Weaponry.EW6, 0};
	/**
	 * Also sets the spread of later shots: type 2 waits 40 frames for its first shot, then 20 to
	 * 59 frames between shots.
	 */
	private static final int[] fireInterval = {0, 0, 40, 40, 35, 50, 45, 30, 0};

	// distance in pixels between the enemies of a wave
	private static final int FOLLOW_DISTANCE = 24;
	// how far an enemy flies off the screen before it is gone
	private static final int OFF_SCREEN = 20;

	/**
	 * When all 20 slots are taken, spawn drops the new enemy without counting it.
	 */
	private static final int MAX_ENEMIES = 20;
	private static int[] type = new int[MAX_ENEMIES]; // 0 = free slot
	private static int[] x = new int[MAX_ENEMIES];
	private static int[] y = new int[MAX_ENEMIES];
	private static int[] xsp = new int[MAX_ENEMIES];
	private static int[] ysp = new int[MAX_ENEMIES];
	private static int[] energyLeft = new int[MAX_ENEMIES];
	private static int[] path = new int[MAX_ENEMIES];
	private static int[] nextPoint = new int[MAX_ENEMIES];
	private static int[] delay = new int[MAX_ENEMIES]; // frames before a wave's follower starts
	private static int[] fireCount = new int[MAX_ENEMIES];
	/**
	 * Powerup a bonus carrier throws when destroyed; addEnemy stores 0 here.
	 */
	private static int[] powerup = new int[MAX_ENEMIES];

	// fly paths, points in percent of the screen's width and height
	private static final int MAX_PATHS = 10;
	/**
	 * A path takes at most 10 points; an 11th setWavePoints call on one path throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX_POINTS = 10;
	private static int[][] pathX = new int[MAX_PATHS][MAX_POINTS];
	private static int[][] pathY = new int[MAX_PATHS][MAX_POINTS];
	/**
	 * Points set so far per path; reset clears these, so paths must be laid out again after each
	 * reset.
	 */
	private static int[] pathLength = new int[MAX_PATHS];

	private static Image[] images;
	private static int width;
	private static int height;
	/**
	 * Keeps levelEnd to one call per level; cleared by reset.
	 */
	private static boolean levelEnded;
	private static Random random = new Random();

	/**
	 * Width and height are set first, since spawn and move scale path points by them; image slot 0
	 * stays null because type 0 is never drawn.
	 */
	static void enemiesInit(int w, int h) {
		sizeChanged(w, h);
		images = new Image[BONUS_CARRIER + 1];
		for (int i = 1; i <= BONUS_CARRIER; i++) {
			images[i] = ReadPackage.getImage("enemy" + i);
		}
		reset();
	}

	static void addEnemy(byte t, int flyPattern, int unused, int num) {
		spawn(t, flyPattern, num, 0);
	}

	static void addBonusCarrier(int flyPattern, int powerupType) {
		spawn(BONUS_CARRIER, flyPattern, 0, powerupType);
	}

	/**
	 * Followers of a wave start on the same first point but wait num * 24 / speed frames: the
	 * third enemy (num 2) of type 1, speed 4, waits 12 frames and so trails 24 pixels behind. The
	 * straight-down velocity only lasts on a one-point path, since move aims at point 1 otherwise.
	 */
	private static void spawn(int t, int p, int num, int powerupType) {
		int startX = pathX[p][0] * width / 100;
		int startY = pathY[p][0] * height / 100;
		int startDelay = num * FOLLOW_DISTANCE / speed[t];

		int i = 0;
		while (i < MAX_ENEMIES && type[i] != 0) {
			i++;
		}
		if (i == MAX_ENEMIES) {
			return;
		}
		x[i] = startX;
		y[i] = startY;
		xsp[i] = 0;
		ysp[i] = speed[t];
		path[i] = p;
		nextPoint[i] = 1;
		delay[i] = startDelay;
		energyLeft[i] = energy[t];
		fireCount[i] = fireInterval[t];
		powerup[i] = powerupType;
		// Set after all other fields, as the type is what marks the slot live.
		type[i] = t;
		GameScreen.levelEnemies++;
	}

	static void setWavePoints(int pattern, int px, int py) {
		pathX[pattern][pathLength[pattern]] = px;
		pathY[pattern][pathLength[pattern]] = py;
		pathLength[pattern]++;
	}

	/**
	 * The first enemy whose box meets the given box takes the damage.
	 * Returns its type, or 0 when no enemy was hit.
	 */
	static int isHit(int hx, int hy, int xSize, int ySize, int damage) {
		// Waiting enemies are neither drawn nor hittable. Boxes meet when the centre distance is
		// below the given half size plus half the image: a half size of 2 against a 16-pixel-wide
		// image hits within 9 pixels across.
		for (int i = 0; i < MAX_ENEMIES; i++) {
			int t = type[i];
			if (t != 0 && delay[i] == 0
					&& Math.abs(x[i] - hx) < xSize + images[t].getWidth() / 2
					&& Math.abs(y[i] - hy) < ySize + images[t].getHeight() / 2) {
				energyLeft[i] -= damage;
				if (energyLeft[i] <= 0) {
					// Freed at once, so further calls this frame miss it; only the first matching
					// slot takes the damage.
					type[i] = 0;
					explosions.makeNormalExplosion(x[i], y[i]);
					HALEffects.playSound(1);
					player.points += points[t];
					GameScreen.levelKilled++;
					if (t == BONUS_CARRIER) {
						Weaponry.throwPowerup(x[i], y[i], powerup[i]);
					}
				} else {
					explosions.makeSmallExplosion(hx, hy);
				}
				// The type is returned whether or not the hit destroyed the enemy.
				return t;
			}
		}
		return 0;
	}

	/**
	 * Steers at the next point with the full speed on the longer axis: dx 30, dy -10 at speed 3
	 * gives a step of (3, -1), the shorter axis rounded toward zero. Within one step it snaps onto
	 * the point and stops for that frame. Past the last point it keeps its last velocity, which
	 * carries it off the screen.
	 */
	private static void move(int i) {
		int p = path[i];
		int s = speed[type[i]];
		if (nextPoint[i] < pathLength[p]) {
			int dx = pathX[p][nextPoint[i]] * width / 100 - x[i];
			int dy = pathY[p][nextPoint[i]] * height / 100 - y[i];
			int dist = Math.max(Math.abs(dx), Math.abs(dy));
			if (dist <= s) {
				// point reached, on to the next one
				x[i] += dx;
				y[i] += dy;
				nextPoint[i]++;
				return;
			}
			xsp[i] = dx * s / dist;
			ysp[i] = dy * s / dist;
		}
		x[i] += xsp[i];
		y[i] += ysp[i];
	}

	/**
	 * Clears enemies and paths together, so a new level's script must set its paths again before
	 * spawning.
	 */
	static void reset() {
		for (int i = 0; i < MAX_ENEMIES; i++) {
			type[i] = 0;
		}
		for (int p = 0; p < MAX_PATHS; p++) {
			pathLength[p] = 0;
		}
		levelEnded = false;
	}

	static void sizeChanged(int w, int h) {
		width = w;
		height = h;
	}

	static void update(Graphics g) {
		for (int i = 0; i < MAX_ENEMIES; i++) {
			int t = type[i];
			if (t != 0 && delay[i] == 0) {
				g.drawImage(images[t], x[i], y[i], Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	/**
	 * The count left covers both waiting and flying enemies, so a wave not yet started holds the
	 * level end back.
	 */
	static void updateGame() {
		int left = 0;
		for (int i = 0; i < MAX_ENEMIES; i++) {
			int t = type[i];
			if (t == 0) {
				continue;
			}
			if (delay[i] > 0) {
				delay[i]--;
				left++;
				continue;
			}
			move(i);
			// Removed only past the last point and more than 20 pixels outside, so enemies whose
			// path begins off the screen are kept while they fly in.
			if (nextPoint[i] >= pathLength[path[i]]
					&& (x[i] < -OFF_SCREEN || x[i] > width + OFF_SCREEN
					|| y[i] < -OFF_SCREEN || y[i] > height + OFF_SCREEN)) {
				type[i] = 0; // flew off the screen: gone, not killed
				continue;
			}
			left++;
			if (weapon[t] != 0 && --fireCount[i] <= 0) {
				Weaponry.fireWeapon(weapon[t], LevelHandler.level, x[i], y[i], false);
				// Half the interval plus a random part of it: 40 gives 20 to 59 frames; Math.abs
				// is needed because the remainder of nextInt can be negative.
				fireCount[i] = fireInterval[t] / 2 + Math.abs(random.nextInt() % fireInterval[t]);
			}
		}
		// Needs both the level script's end flag and an empty field; the flag then stops levelEnd
		// from being raised again in later frames.
		if (LevelHandler.levelend && left == 0 && !levelEnded) {
			levelEnded = true;
			GameScreen.levelEnd();
		}
	}
}
