import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Starfield {

	static int TILESIZE = 0;

	private static int width;
	private static int height;
	private static Random random;
	
   private static final int STAR_COUNT = 50;
   private static int[][] stars = new int[STAR_COUNT][4];
   private static Image strip;
   private static int tileCount;
   private static int tilesDrawn;
	private static int firstTile;
	static boolean levelending = false;
	static int ypos = 0; 

	Starfield( int maxWidth, int maxHeight )
	{
		width = maxWidth;
		height = maxHeight;
		random = new Random();
		
		for( int i=0; i< STAR_COUNT; i++ ) 
		{
			// x, y, dy, COLOR : of each star
			stars[i][0] = Math.abs( random.nextInt() % width );
			// Math.abs of the remainder keeps each coordinate in 0..size-1.
			stars[i][1] = Math.abs( random.nextInt() % height );
			// dy is 20..30, so stars move 2 or 3 pixels per frame.
			stars[i][2] = 20 + Math.abs( random.nextInt() % 11 );
			// The remainder is -2..2, so each channel is 80..240.
			stars[i][3] = rgb(( random.nextInt() % 3 + 4 ) * 40, ( random.nextInt() % 3 + 4 ) * 40, ( random.nextInt() % 3 + 4 ) * 40 );
		}
	}


	private int rgb(int r, int g, int b) {
		return (r << 16) + (g << 8) + b;
	}

	static void endGame() {
		strip = null;
	}

	static void newGame() {
		Image tile = ReadPackage.getImage("t13");
		TILESIZE = tile.getWidth();
		// Two extra rows cover the partly scrolled row at top and bottom. Height 160 with 16-pixel
		// tiles gives 12.
		tileCount = height / TILESIZE + 2;
		// One extra tile covers a partial tile at the right edge.
		int tileacross = width / TILESIZE + 1;
		
		strip = Image.createImage(width, TILESIZE);
		Graphics tg = strip.getGraphics();
		for(int n=0; n < tileacross; n++) {
			tg.drawImage(tile, n * TILESIZE, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	static void newLevel() {
		tilesDrawn = 0;
		firstTile = -1;
		levelending = false;
	}
		
	static void sizeChanged(int w, int h) {
		width = w;
		height = h;
		// Needs newGame to have set TILESIZE; before that this divides by zero.
		tileCount = height / TILESIZE + 2;
	}

	void update (Graphics g) {
		
		// Stars show only until the tile rows cover the screen, or while the level ends.
		if (tilesDrawn < (tileCount-1) || levelending) {
			for (int n=0; n < STAR_COUNT; n++) {
				g.setColor (stars[n][3]); // set color acc to COLOR
				g.drawLine (stars[n][0], stars[n][1], stars[n][0], stars[n][1]); // draw a line with the specified color (essentially a point)
			}
		}

		// firstTile starts at -1, so a row above the top scrolls into view. All rows shift down by
		// ypos.
		for (int i=firstTile; i<tilesDrawn; i++)
			g.drawImage(strip, 0, i * TILESIZE + ypos, Graphics.TOP | Graphics.LEFT);
	}
	  
	void updateGame () { // update the coordinates
		     
		ypos++;

		// While the level is ending, drop the first tile row each time
		// a full tile has scrolled by; otherwise add rows until the
		// screen is covered.

		if (levelending && ypos == TILESIZE) {
			firstTile++;
		} else if (ypos == TILESIZE && tilesDrawn < (tileCount-1)) {
			tilesDrawn++;
		}
		// ypos stays in 0..TILESIZE-1; each wrap adds or drops one row.
		ypos %= TILESIZE;

		if (tilesDrawn < (tileCount-1) || levelending) {
			// update the stars
			for( int n = 0; n < STAR_COUNT; n++) {
				stars[n][1] += stars[n][2] / 10; // move down by dy / 10
				if( stars[n][1] >= height ) {
					stars[n][1] = 0; // go back onto the top of the screen
					stars[n][0] = Math.abs( random.nextInt() % width );
				}
			}
		}
	}

}
