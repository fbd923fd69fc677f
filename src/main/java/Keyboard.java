/*
 * Provides an on-screen grid keyboard for typing a high-score name with the direction keys and
 * FIRE. Moving changes a static row and column cursor. FIRE appends the character under the
 * cursor, deletes the last character, or stores the name with the player's points in MenuScreen.hs
 * and shows the high-score table. paint draws the frame, the typed name, the keyboard image and a
 * square marking the cursor cell.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Keyboard extends HALCanvas {

	static Keyboard instance;
	
	static void init() {
		instance = new Keyboard();
	}

	/**
	 * Three rows of ten; the two zero cells at row 2, columns 8 and 9, are the delete and confirm
	 * keys handled in keyPressed and are never appended.
	 */
	private static char[][] chars = {
		{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j'},
		{'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't'},
		{'u', 'v', 'w', 'x', 'y', 'z', '@', '.', 0, 0},
	};
	/**
	 * Cursor position, clamped to columns 0 to 9 and rows 0 to 2; because it is static, it is kept
	 * between uses of the keyboard.
	 */
	private static int col, row;
	
	private static int keyCellSize;
	private static Image keyboardImage;
	static String name ="";
	
	protected void keyPressed(int keyCode) {
		int action;
		action = MenuScreen.instance.getGameAction(keyCode);
		if (action == Canvas.FIRE) {
			if (col==9 && row==2) {
				MenuScreen.hs.setHighScore(GameScreen.player.points, name);
				MenuScreen.instance.showHighScores();
				return;
			} else if (col==8 && row==2) {
				if (name.length()>0) {
					name = name.substring(0, name.length()-1);
				}
			} else {
				// Caps the name at twelve characters; further letters are ignored.
				if (name.length()<12) {
					name+=chars[row][col];
				}
			}
		} else if (action == Canvas.UP) {
			if (row>0) row--;
		} else if (action == Canvas.DOWN) {
			if (row<2) row++;
		} else if (action == Canvas.LEFT) {
			if (col>0) col--;
		} else if (action == Canvas.RIGHT) {
			if (col<9) col++;
		} 
		repaint();
		// Forces the pending repaint to complete before the key handler returns.
		this.serviceRepaints();
	}
	
	public void paint(Graphics g) {
		if (keyboardImage==null) {
			keyboardImage = ReadPackage.getImage("key");
			// The image spans ten cells plus a one-pixel edge; a 201-pixel-wide image gives
			// 20-pixel cells.
			keyCellSize = (keyboardImage.getWidth()-1)/10;
		}
		g.setFont(ScrollableScreen.f);
		g.setColor(ScrollableScreen.BGCOLOR);
		
		g.fillRect(0,0,ScrollableScreen.WIDTH, ScrollableScreen.SCREEN_HEIGHT);
		if (ScrollableScreen.logo!=null) {
			g.drawImage(ScrollableScreen.logo, ScrollableScreen.WIDTH/2,0,Graphics.HCENTER|Graphics.TOP);
		}
		
		// Moves the origin so the rest of the layout is drawn in the lower area of height HEIGHT
		// at the bottom of the screen.
		g.translate(0,ScrollableScreen.SCREEN_HEIGHT-ScrollableScreen.HEIGHT);
		
		// paint middle
		if (ScrollableScreen.bg_image!=null) {
			g.drawImage(ScrollableScreen.bg_image, ScrollableScreen.WIDTH/2, ScrollableScreen.HEIGHT/2, Graphics.VCENTER|Graphics.HCENTER);
		}

		// paint frame
		g.setColor(ScrollableScreen.BORDERCOLOR);
		g.drawRoundRect(ScrollableScreen.MARGIN, 
				ScrollableScreen.MARGIN+ScrollableScreen.rowHeight, 
				ScrollableScreen.WIDTH-(2*ScrollableScreen.MARGIN), 
				ScrollableScreen.HEIGHT-(2*ScrollableScreen.MARGIN)-ScrollableScreen.rowHeight, 
				ScrollableScreen.CORNER, 
				ScrollableScreen.CORNER);

		g.setColor(ScrollableScreen.TEXTCOLOR);
		g.drawString(MenuScreen.str[13], ScrollableScreen.WIDTH/2, 1, Graphics.HCENTER|Graphics.TOP);

		g.drawString(MenuScreen.str[4]+':', 2*ScrollableScreen.MARGIN+2+5, ScrollableScreen.MARGIN*2+ScrollableScreen.rowHeight, Graphics.TOP|Graphics.LEFT);

		g.setColor(ScrollableScreen.BORDERCOLOR);
		g.drawRect(2*ScrollableScreen.MARGIN+5, ScrollableScreen.MARGIN*2+ScrollableScreen.rowHeight*2, ScrollableScreen.WIDTH-((2*ScrollableScreen.MARGIN+5)*2), ScrollableScreen.rowHeight+2);
		g.setColor(ScrollableScreen.TEXTCOLOR);
		g.drawString(name, 2*ScrollableScreen.MARGIN+2+5, ScrollableScreen.MARGIN*2+ScrollableScreen.rowHeight*2+1, Graphics.TOP|Graphics.LEFT);
		
		int x=(ScrollableScreen.WIDTH-keyboardImage.getWidth())/2;

		g.drawImage(keyboardImage, x, ScrollableScreen.MARGIN*2+ScrollableScreen.rowHeight*3+6, Graphics.TOP|Graphics.LEFT);

		g.setColor(ScrollableScreen.BORDERCOLOR);
		// Outlines the cursor cell one pixel inside its grid square, using the same vertical
		// offset as the image; row 1, column 2 with 20-pixel cells starts 41 pixels right of the
		// image edge.
		g.drawRect(x+1+col*keyCellSize, 
				6+ScrollableScreen.MARGIN*2+ScrollableScreen.rowHeight*3+1+row*keyCellSize, 
				keyCellSize-2, keyCellSize-2);
	}

}
