/*
 * Draws decimal numbers using a strip image of ten equal-width digit glyphs, either onto a
 * caller's Graphics or into a new image with a filled background. init must run first, because it
 * loads the strip and derives the cell size that every draw uses. Each digit is drawn by clipping
 * to one cell and shifting the strip left by digit times charWidth, so only that glyph shows
 * through.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Smallnums {

	static Image mainim;
	static int charWidth;
	static int charHeight;
	static int color = 0xff000000;	

	static Image drawNums (int n) {
		return drawNums(String.valueOf(n));
	}

	static void drawNums (int n, Graphics g, int x, int y) {
		drawNums(String.valueOf(n), g, x, y);
	}

	/**
	 * The caller's clip is saved and restored, because the per-digit setClip calls would otherwise
	 * leave only the last digit's cell drawable.
	 */
	static void drawNums (String n, Graphics g, int x, int y) {
		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipWidth = g.getClipWidth();
		int originalClipHeight = g.getClipHeight();

		for (int i = 0; i < n.length(); i++) {
			g.setClip(x + i*charWidth, y, charWidth, charHeight);
			// For '3' with charWidth 8 at cell x, the strip starts at x-24, so its fourth glyph
			// lands in the cell. A non-digit such as '-' gives -1, which puts the strip just right
			// of the clip, so that cell stays blank.
			g.drawImage(mainim, x + i*charWidth - Character.digit(n.charAt(i), 10)*charWidth, y, Graphics.TOP | Graphics.LEFT);
		}
		
		g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	}

	static Image drawNums (String n) {
		// The new image is sized exactly to the string, one cell per character.
		Image ret = Image.createImage(charWidth*n.length(), charHeight);
		Graphics g = ret.getGraphics();

		g.setColor(color);
		g.fillRect(0, 0, charWidth*n.length(), charHeight);

		for (int i = 0; i < n.length(); i++) {
			g.setClip(i*charWidth, 0, charWidth, charHeight);
			g.drawImage(mainim, i*charWidth - Character.digit(n.charAt(i), 10)*charWidth, 0, Graphics.TOP | Graphics.LEFT);
		}
		return ret;
	}

	static void init() {
		mainim = ReadPackage.getImage("nummedium_2");		
		
		// The strip is assumed to hold glyphs 0 to 9 side by side, so one tenth of its width is
		// one cell.
		charWidth = mainim.getWidth()/10;
		charHeight = mainim.getHeight();
	}

	// RGB as a number
	static void setBGColor(int R, int G, int B) {
		// Packs the components as 0xRRGGBB with no alpha byte, replacing the opaque black default.
		color = (R << 16) | (G << 8) | B;
	}

}
