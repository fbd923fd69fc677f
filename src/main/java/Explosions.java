/*
 * Keeps up to 16 explosions in a fixed pool, a frame length of 0 marking a free slot. Enemy hits
 * add them, updateGame ages each by one frame and frees it at its length, and update draws each
 * live one as a filled circle.
 */
import javax.microedition.lcdui.Graphics;

final class Explosions {
	private static final int MAX_EXPLOSIONS = 16;
	private static final int NORMAL_FRAMES = 10;
	private static final int SMALL_FRAMES = 3;

	private final int[] x = new int[MAX_EXPLOSIONS];
	private final int[] y = new int[MAX_EXPLOSIONS];
	private final int[] frame = new int[MAX_EXPLOSIONS];
	private final int[] frames = new int[MAX_EXPLOSIONS]; // length, 0 = free slot

	/**
	 * When all 16 slots are busy the new explosion is dropped.
	 */
	private void add(int ax, int ay, int length) {
		for (int i = 0; i < MAX_EXPLOSIONS; i++) {
			if (frames[i] == 0) {
				x[i] = ax;
				y[i] = ay;
				frame[i] = 0;
				frames[i] = length;
				return;
			}
		}
	}

	void makeNormalExplosion(int ax, int ay) {
		add(ax, ay, NORMAL_FRAMES);
	}

	void makeSmallExplosion(int ax, int ay) {
		add(ax, ay, SMALL_FRAMES);
	}

	void reset() {
		for (int i = 0; i < MAX_EXPLOSIONS; i++) {
			frames[i] = 0;
		}
	}

	// a growing fireball, drawn with plain Graphics
	void update(Graphics g) {
		for (int i = 0; i < MAX_EXPLOSIONS; i++) {
			if (frames[i] != 0) {
				// Radius grows 2 pixels a frame: a normal explosion goes from 2 to 20 over its 10
				// frames, alternating two colours.
				int r = 2 + frame[i] * 2;
				g.setColor(frame[i] % 2 == 0 ? 0xffe900 : 0xe56500);
				g.fillArc(x[i] - r, y[i] - r, 2 * r, 2 * r, 0, 360);
			}
		}
	}

	void updateGame() {
		for (int i = 0; i < MAX_EXPLOSIONS; i++) {
			if (frames[i] != 0 && ++frame[i] >= frames[i]) {
				frames[i] = 0;
			}
		}
	}
}
