/*
 * Draws and scrolls one list screen of a menu. It comes in three kinds: a menu of selectable items
 * with codes, wrapped text, and a highscore table of name and score pairs. Layout sizes are static
 * and shared by all screens; sizeChanged sets them from the canvas size and the logo height. paint
 * recomputes the usable width and maxRows on every call and draws rows from topRow. Key handling
 * moves selectedItem or topRow and reports choices through GameMidlet.menuScreen.callBack with the
 * screen id and an item code. setText wraps text into rows, and a highscore row uses two entries.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScrollableScreen
{
    static final int TEXTCOLOR = 0xfffde8;
    static final int SELECTEDTEXTCOLOR = 0xffe900;
    static final int BGCOLOR = 0x00;
    static final int BORDERCOLOR = 0xcf0c00;
    /**
     * Shared by every screen. HEIGHT is the area below the logo, and SCREEN_HEIGHT is the whole
     * canvas.
     */
    static short WIDTH, HEIGHT, MARGIN, CORNER, SCREEN_HEIGHT;
    /**
     * Static, so each constructor call replaces the background for every screen.
     */
    static Image bg_image;

    static final Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of "10. ", so rank numbers with up to two digits right-align on a common edge.
     */
    protected int hswidth = f.stringWidth("10. ");
    static Image logo;
    protected Vector texts;
    /**
     * topRow is the first visible row, rowCount the number of rows and itemCount the number of
     * selectable items.
     */
    protected int maxRows, selectedItem, rowCount, topRow, width;
    static final int rowHeight = f.getHeight() + 2;
    /**
     * Holds the code reported by callBack for each item, by index.
     */
    protected int[] menuItemCodes;
    protected int itemCount;
    String title;
    protected int screenid;
    protected byte screenType;

    static final byte SCREEN_TEXT = 0;
    static final byte SCREEN_MENU = 1;
    static final byte SCREEN_HS = 2;
    
    protected ScrollableScreen(int id, String h, Image logo, Image bg_image, byte type) {
        // call back id
        screenid = id;
        this.logo = logo;
        this.bg_image = bg_image;
        screenType = type;
        menuItemCodes = new int[10];
        texts = new Vector();
        
        title = h;

        // Runs after the logo is stored, so HEIGHT subtracts the new logo's height.
        sizeChanged(MenuScreen.instance.getWidth(), MenuScreen.instance.getHeight());
    }

    protected ScrollableScreen() {

    }
    
    /**
     * The code goes to the same index as the text, so the default 10-entry array allows at most 10
     * items.
     */
    void addMenuItem(String s, int code) {
        texts.addElement(s);
        menuItemCodes[texts.size() - 1] = code;
        rowCount = itemCount = texts.size();
    }

    /**
     * Replaces the text of the first item with that code and does nothing if none matches.
     */
    void changeMenuItem(String s, int code) {
        for (int i = 0; i < texts.size(); i++) {
            if (menuItemCodes[i] == code) {
                texts.setElementAt(s, i);
                break;
            }
        }
    }

    void destroy() {
        texts.removeAllElements();
        texts = null;
        title = null;
        menuItemCodes = null;
    }

    void keyPressed(int keyCode) {
        int gameAction = MenuScreen.instance.getGameAction(keyCode);

        if (screenType == SCREEN_MENU) {
            // Key code 0 selects the current item just like fire.
            if (keyCode == 0) {
                GameMidlet.menuScreen.callBack(screenid, menuItemCodes[selectedItem]);
            }
            if (gameAction == Canvas.UP) {
                // UP wraps from the first item to the last, then topRow follows the selection.
                // With 8 items and maxRows 5, UP at 0 gives selectedItem 7 and topRow 3.
                if (selectedItem > 0) {
                    selectedItem--;
                } else {
                    selectedItem = itemCount - 1;
                }
                if (selectedItem < topRow) {
                    topRow = selectedItem;
                } else if (selectedItem > topRow + maxRows - 1) {
                    topRow = selectedItem - maxRows + 1;
                }

                MenuScreen.instance.repaint();
                MenuScreen.instance.serviceRepaints();

            } else if (gameAction == Canvas.DOWN) {
                // DOWN wraps through the modulo, from the last item back to 0.
                selectedItem++;
                selectedItem = selectedItem % itemCount;

                if (selectedItem < topRow) {
                    topRow = selectedItem;
                } else if (selectedItem > topRow + maxRows - 1) {
                    topRow = selectedItem - maxRows + 1;
                }
                MenuScreen.instance.repaint();
                MenuScreen.instance.serviceRepaints();
            } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                GameMidlet.menuScreen.callBack(screenid, menuItemCodes[selectedItem]);
            }

        } else { // SCREEN_TEXT, SCREEN_HS
            // On text and highscore screens, key 0 or fire leaves the screen with code 0 and
            // rewinds to the top for the next visit.
            if (keyCode == 0) {
                GameMidlet.menuScreen.callBack(screenid, 0);
                topRow = 0;
            } else if (gameAction == Canvas.UP) {
                if (topRow > 0) {
                    topRow--;
                }
                MenuScreen.instance.repaint();
                MenuScreen.instance.serviceRepaints();
            } else if (gameAction == Canvas.DOWN) {
                // topRow stops at rowCount - maxRows, so the last page still fills the box.
                if (topRow < rowCount - maxRows) {
                    topRow++;
                }
                MenuScreen.instance.repaint();
                MenuScreen.instance.serviceRepaints();
            } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                GameMidlet.menuScreen.callBack(screenid, 0);
                topRow = 0;
            }
        }
    }

    void keyRepeated(int i) {
        // Held keys repeat the press action, giving continuous scrolling.
        keyPressed(i);
    }

    // repaint screen
    void paint(Graphics g) {
        try {
            int row = 0;

            if (screenType == SCREEN_MENU) {
                // The menu text width is 5 pixels narrower to make room for the selection marker.
                width = WIDTH - MARGIN * 4 - 5;
            } else {
                width = WIDTH - MARGIN * 4;
            }

            // Two rows are kept for the title and the arrows: HEIGHT 180, MARGIN 4 and rowHeight
            // 16 give (172 / 16) - 2 = 8.
            maxRows = (HEIGHT - MARGIN * 2) / rowHeight - 2;

            g.setFont(f);
            g.setColor(BGCOLOR);
            g.fillRect(0, 0, WIDTH, SCREEN_HEIGHT);

            if (logo != null) {
                g.drawImage(logo, WIDTH / 2, 0, Graphics.TOP | Graphics.HCENTER);
            }
            // move below the logo
            g.translate(0, SCREEN_HEIGHT - HEIGHT);

            if (bg_image != null) {
                g.drawImage(bg_image, WIDTH / 2, HEIGHT / 2, Graphics.VCENTER | Graphics.HCENTER);
            }

            g.setColor(BORDERCOLOR);
            // The border starts one row down, below the title drawn at y 1.
            g.drawRoundRect(MARGIN, rowHeight + MARGIN, WIDTH - MARGIN * 2, maxRows * rowHeight + MARGIN * 2, CORNER, CORNER);
            g.setColor(TEXTCOLOR);
            g.drawString(title, WIDTH / 2, 1, Graphics.TOP | Graphics.HCENTER);

            // show items
            if (screenType == SCREEN_MENU) {
                g.setColor(TEXTCOLOR);

                // The clip confines rows to the box, so an extra row that overruns is cut at the
                // border.
                g.setClip(MARGIN, rowHeight + MARGIN, WIDTH - MARGIN * 2, maxRows * rowHeight + MARGIN * 2 - 1);
                for (int i = topRow; i < rowCount; i++) {
                    if (selectedItem == i) {
                        g.setColor(SELECTEDTEXTCOLOR);
                        g.drawString((String) texts.elementAt(i), MARGIN * 2 + 2 + 5, (row + 1) * rowHeight + MARGIN * 2, Graphics.TOP | Graphics.LEFT);
                        // A 3x3 square left of the selected text marks the selection.
                        g.fillRect(MARGIN * 2 + 1, (row + 1) * rowHeight + MARGIN * 2 + rowHeight/2 - 4, 3, 3);
                        g.setColor(TEXTCOLOR);
                    } else {
                        g.drawString((String) texts.elementAt(i), MARGIN * 2 + 2 + 5, (row + 1) * rowHeight + MARGIN * 2, Graphics.TOP | Graphics.LEFT);
                    }

                    row++;
                    // The break comes after maxRows + 1 rows; the last is partly clipped.
                    if (row > maxRows) {
                        break;
                    }
                }
                g.setClip(0, 0, WIDTH, HEIGHT);
                showSoftKeys(screenType, g);

            } else if (screenType == SCREEN_HS) {// paint highscore
                g.setClip(MARGIN, rowHeight + MARGIN, WIDTH - MARGIN * 2, maxRows * rowHeight + MARGIN * 2 - 1);
                
                for (int i = topRow; i < rowCount; i++) {
                    // Row i uses entries 2i (name) and 2i + 1 (score). The rank is right-aligned
                    // and the name left-aligned on the same x, and the score is right-aligned to
                    // the margin.
                    g.drawString((i + 1) + ". ", MARGIN*2 + hswidth, (row + 1) * rowHeight + MARGIN * 2, Graphics.TOP | Graphics.RIGHT);
                    g.drawString((String) texts.elementAt(i * 2), MARGIN*2 + hswidth, (row + 1) * rowHeight + MARGIN * 2, Graphics.TOP | Graphics.LEFT);
                    g.drawString((String) texts.elementAt(i * 2 + 1), WIDTH - MARGIN * 2, (row + 1) * rowHeight + MARGIN * 2, Graphics.TOP | Graphics.RIGHT);

                    row++;
                    if (row > maxRows) {
                        break;
                    }
                }

                g.setClip(0, 0, WIDTH, HEIGHT);
                showSoftKeys(screenType, g);

            } else {
                g.setClip(MARGIN, rowHeight + MARGIN, WIDTH - MARGIN * 2, maxRows * rowHeight + MARGIN * 2 - 1);
                for (int i = topRow; i < rowCount; i++) {
                    g.drawString((String) texts.elementAt(i), MARGIN * 2, (row + 1) * rowHeight + MARGIN * 2, Graphics.TOP | Graphics.LEFT);

                    row++;
                    if (row > maxRows) {
                        break;
                    }
                }
                g.setClip(0, 0, WIDTH, HEIGHT);
                showSoftKeys(screenType, g);
            }

            // scroll bar
            if (rowCount > maxRows) {
                g.setColor(TEXTCOLOR);
                // The thumb is proportional: maxRows 8, rowHeight 16 and rowCount 16 give height
                // 64, and topRow 4 moves it down 4 * 128 / 16 = 32.
                int menuscroll_height = maxRows * rowHeight * maxRows / rowCount;
                g.fillRect(WIDTH - 2, rowHeight + MARGIN*2 + topRow * (rowHeight * maxRows) / rowCount, 2, menuscroll_height);

                // up arrow
                if (topRow != 0) {
                    // Small triangles near the box bottom show that more rows lie above or below.
                    g.drawLine(WIDTH / 2, HEIGHT - rowHeight, WIDTH / 2 + 3, HEIGHT - rowHeight + 3);
                    g.drawLine(WIDTH / 2, HEIGHT - rowHeight, WIDTH / 2 - 3, HEIGHT - rowHeight + 3);
                    g.drawLine(WIDTH / 2 - 3, HEIGHT - rowHeight + 3, WIDTH / 2 + 3, HEIGHT - rowHeight + 3);
                }
                // down arrow
                if (topRow + maxRows < rowCount) {
                    g.drawLine(WIDTH / 2, HEIGHT - 1, WIDTH / 2 + 3, HEIGHT - 4);
                    g.drawLine(WIDTH / 2, HEIGHT - 1, WIDTH / 2 - 3, HEIGHT - 4);
                    g.drawLine(WIDTH / 2 - 3, HEIGHT - 4, WIDTH / 2 + 3, HEIGHT - 4);
                }
            }

            // Undoes the earlier translate so the caller's origin is restored.
            g.translate(0, HEIGHT - SCREEN_HEIGHT);
        } catch (Exception e) {
            MenuScreen.debug += "Exception in SS.paint: " + e.toString() + '\n';
        }
    }

    void setMenuItems(String[] items, int[] menuItemCodes) {
        for (int i = 0; i < items.length; i++) {
            // Items are appended to any existing rows, and the code array reference replaces the
            // old one.
            texts.addElement(items[i]);
        }
        this.menuItemCodes = menuItemCodes;
        rowCount = itemCount = texts.size();
    }

    // format text into lines that fit the screen width
    void setText(String s) {
        try {
            if (screenType == SCREEN_MENU) {
                width = WIDTH - MARGIN * 4 - 5;
            } else {
                width = WIDTH - MARGIN * 4;
            }

            // Earlier rows are cleared so the text replaces them.
            texts.removeAllElements();

            int nextLinePos = 0;
            int lineEnd = 0;
            int stringWidth = 0;

            // Each pass handles one source line, up to the next '\n' or the end of the string.
            while (lineEnd != s.length()) {
                lineEnd = s.indexOf('\n', nextLinePos);
                if (lineEnd == -1) {
                    lineEnd = s.length();
                }

                String textLine = "";
                try {
                    textLine = s.substring(nextLinePos, lineEnd).trim();
                } catch (Exception e) {
                    MenuScreen.debug += "substring1: " + e.toString() + '\n';
                }

                int space1 = 0;
                int space2 = 0;
                int wordCount = 0;
                boolean endLine = false;

                while (true) {
                    int prevSpace = space2;
                    // space1 is where the current row starts, and the width is measured from there
                    // to the end of the next word.
                    space2 = textLine.indexOf(' ', prevSpace + 1);

                    if (space2 == -1) {
                        space2 = textLine.length();
                        endLine = true;
                    }
                    // word count is for when the first word is larger than allowed width
                    // i.e. cannot take a complete word and need to break to next line
                    wordCount++;

                    try {
                        stringWidth = f.substringWidth(textLine, space1, space2 - space1);
                    } catch (Exception e) {
                        MenuScreen.debug += "substringwidth: " + space1 + " " + space2 + " " + textLine.length() + " " + e.toString() + '\n';
                    }

                    // check for line break
                    if (stringWidth > width) {

                        // check if word too long and nothing else than that word on line
                        // result in character-to-character split with a dash
                        if (wordCount > 1) {
                            // With more than one word, the row ends at the previous space and the
                            // next starts just after it.
                            texts.addElement(textLine.substring(space1, prevSpace));
                            space1 = prevSpace + 1;
                        } else {
                            // calculate approximate split line
                            int newspace = space1 + ((space2 - space1) * (width * 9) / (stringWidth * 10));
                            texts.addElement(textLine.substring(space1, newspace) + "-");
                            space1 = newspace;
                        }

                        // Scanning restarts from the new row start with a fresh word count.
                        space2 = space1;
                        wordCount = 0;
                        continue;
                    }

                    // last word in line, break from while
                    if (endLine) {
                        texts.addElement(textLine.substring(space1, space2));
                        // Skips the newline so the next pass starts on the following line.
                        nextLinePos = lineEnd + 1;
                        break;
                    }
                }

            } // end while (lineEnd != s.length())

            rowCount = texts.size();
            if (screenType == SCREEN_MENU) {
                itemCount = rowCount;
            } else if (screenType == SCREEN_HS) {
                // Highscore rows are name and score pairs, so the row count is half the entries.
                rowCount = rowCount / 2;
            }
        } catch (Exception e) {
            MenuScreen.debug += "setText Exception: " + e.toString() + '\n';
        }
    }
    
    protected void showSoftKeys(int type, Graphics g) {

    }

    /**
     * Derived sizes scale with width: 176 gives MARGIN 4 and CORNER 8. A logo's height is taken
     * off HEIGHT.
     */
    static void sizeChanged(int width, int height) {
        WIDTH = (short) width;
        SCREEN_HEIGHT = (short) height;
        CORNER = (short) (WIDTH / 22);
        MARGIN = (short) (WIDTH / 40);

        if (logo == null) {
            HEIGHT = SCREEN_HEIGHT;
        } else {
            HEIGHT = (short) (SCREEN_HEIGHT - logo.getHeight());
        }
    }
}
