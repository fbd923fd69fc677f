/*
 * Runs the game's menus on one canvas. The constructor loads stored settings, images, language
 * strings, the game screen and high scores, advancing the splash screen between steps. Each show
 * method builds a ScrollableScreen into the slot for its screen id and makes it current. Key and
 * paint events go to the current screen, which reports a choice through callBack with its screen
 * id and the menu id given to addMenuItem; callBack then usually drops that screen and builds the
 * next. Sound, vibration and language choices are kept in the Settings record, which cleanUp
 * writes and the constructor reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen extends HALCanvas {
	private final static int	MAIN			= 0;
	private final static int	ABOUT			= 1;
	private final static int	HELP            = 2;
	private final static int    HIGH_SCORE_MENU = 3;
	private final static int	INFO			= 4;
	private final static int    HIGH_SCORES     = 5;
	private final static int	OPTIONS			= 6;
	private final static int	UPLOAD_MESSAGE	= 7;
	private final static int    LANGUAGE        = 8;
	private final static int    KEY_SETUP       = 9;
	private final static int	DEBUG  		    = 10;
	
	/**
	 * One slot per screen id, sized DEBUG+1 = 11; a slot is nulled when its screen is left, so a
	 * fresh screen is built on each visit.
	 */
	private static ScrollableScreen[] screens = new ScrollableScreen[DEBUG+1];
	/**
	 * Selects the slot that receives keys and paint; each show method sets it before storing its
	 * screen.
	 */
	private static int			currentScreenId;

	/**
	 * Language code restored from settings or chosen in the language menu; it stays null until one
	 * of those sets it.
	 */
	private static String		langCode		= null;
	static HighScores			hs;

	private static Image		bgImage;
	private static Image		titleImage;
	static GameScreen			gameScreen;
	static MenuScreen instance;


	/**
	 * Errors from across the app are appended here and shown as the text of the debug screen.
	 */
	static String debug = ""; //Used for java error reporting
	
	
	/**
	 * Localized strings looked up by index; reloaded when the language changes.
	 */
	static String[] str;
	
	//Cheat sequence that toggles the debug menu entry
	private final static int[] CHEAT_SEQUENCE = { '1', '9', '3', '7', '1', '9' };
	/**
	 * Index of the next expected key in CHEAT_SEQUENCE.
	 */
	private static int cheatIndex = 0;
	private static boolean debugEnabled = false;

	
	MenuScreen() {
		instance = this;

		GameMidlet.splashScreen.progress();
		
		// Settings load first because they supply the langCode used below to pick the language
		// file.
		loadSettings();

		bgImage = ReadPackage.getImage("bg_image");
		titleImage = ReadPackage.getImage("uptitle");

		GameMidlet.splashScreen.progress();

		LanguageLoader.setLanguage(langCode);
		str = LanguageLoader.readLangFile();

		GameMidlet.splashScreen.progress();

		gameScreen = new GameScreen(this);
		GameMidlet.splashScreen.progress();

		hs = HighScores.loadHighScores();

		GameMidlet.splashScreen.progress();
	}

	/**
	 * menuId is the id passed to addMenuItem, not the item's position; in the main menu, for
	 * example, 2 resumes the game and 8 opens debug info.
	 */
	void callBack(int screenId, int menuId) {

		switch (screenId) {

			case MAIN:
				// Drops the old menu before the branch builds the next screen, so the menu is
				// rebuilt on the next visit.
				screens[currentScreenId] = null;

				if (menuId == 1) {
					newGame();
				} else if (menuId == 2) {
					GameScreen.interrupted = false;
					GameMidlet.setDisplayable(gameScreen);
				} else if (menuId == 3) {
					showHighScoreMenu();
				} else if (menuId == 4) {
					showHelp();
				} else if (menuId == 5) {
					showOptions();
				} else if (menuId == 6) {
					showAbout();
				} else if (menuId == 7) {
					GameMidlet.quitApp();
				} else if (menuId == 8) {
				    showDebugInfo();
				}
				break;

			case ABOUT:
			case HELP:
			case DEBUG:
				screens[currentScreenId] = null;
				showMenu();
				break;
				
			case HIGH_SCORE_MENU:
				screens[currentScreenId] = null;

				if (menuId == 1) {
					showHighScores();
				} else if (menuId == 2) {
					hs.fetchGlobalHiscores();
					showUploadResult();
				} else if (menuId == 3) {
					showMenu();
				} else if (menuId == 4) {
					// When uploaded[0] is set, the upload is skipped and a notice is shown
					// instead.
					if (hs.uploaded[0]) { //If already uploaded
						showAlreadyUploaded();
					} else {
						hs.uploadHighScore();
						showUploadResult();
					}
				}
				break;
				
			case HIGH_SCORES:
				screens[currentScreenId] = null;
				showHighScoreMenu();
				break;
				
			case UPLOAD_MESSAGE:
				screens[currentScreenId] = null;
				// Leaving the upload message calls cancelUpload before returning to the high score
				// menu.
				hs.cancelUpload();
				showHighScoreMenu();
				break;
			case INFO:
				screens[currentScreenId] = null;
				showHighScoreMenu();
				break;
			case OPTIONS:

				switch (menuId) {
					case 1:
						// Toggles in place: the options screen is kept and only item 1's label
						// switches between str[20] and str[21].
						HALEffects.sound = !HALEffects.sound;
						if (HALEffects.sound) {
							screens[currentScreenId].changeMenuItem(str[19] + " " + str[20], 1);
						} else {
							screens[currentScreenId].changeMenuItem(str[19] + " " + str[21], 1);
						}
						repaint();
						break;

					case 2:
						HALEffects.vibra = !HALEffects.vibra;
						if (HALEffects.vibra) {
							screens[currentScreenId].changeMenuItem(str[27] + " " + str[20], 2);
						} else {
							screens[currentScreenId].changeMenuItem(str[27] + " " + str[21], 2);
						}
						repaint();
						break;
						
					case 4: //Language
						screens[currentScreenId] = null;
						showLanguages();
						break;
					// Unlike the language branch, this leaves the options slot filled; showOptions
					// rebuilds it when key setup closes.
					case 9: //Key setup
						showKeySetup();
						break;
					default:
						screens[currentScreenId] = null;
						showMenu();
				}
				break;
				
			case LANGUAGE:
				screens[currentScreenId] = null;
				//just change language
				if (LanguageLoader.currentLang!=LanguageLoader.langCodes[menuId]) {
					LanguageLoader.setLanguage(LanguageLoader.langCodes[menuId]);
					str = LanguageLoader.readLangFile();
					langCode = LanguageLoader.langCodes[menuId];
				}
				showOptions();
				break;
				
			case KEY_SETUP:
				screens[currentScreenId] = null;
				showOptions();
				break;
				
			default:
				debug += "callBack: invalid screenid=" + screenId + ". menuid=" + menuId + "\n";
				break;
		}
	}


	/**
	 * Stores settings and high scores so the next start can restore them.
	 */
	static void cleanUp() {
		gameScreen.cleanUp();
		saveSettings();
		
		HighScores.saveHighScores(hs);
		
	}
	
	
	public void keyPressed(int keyCode) {
		
		//Cheat sequence
		if (keyCode == CHEAT_SEQUENCE[cheatIndex]) {
			cheatIndex++;
			if (cheatIndex == CHEAT_SEQUENCE.length) {			
				cheatIndex = 0;
				// Toggle debug mode
				debugEnabled = !debugEnabled;
				// Completing the sequence rebuilds the main menu with or without the debug entry,
				// switching to it from whichever screen was showing.
				showMenu();
			}
		} else {
			if (keyCode == CHEAT_SEQUENCE[0]) {
				cheatIndex = 1;
			} else {
				cheatIndex = 0;
			}
		}
		
		// The key is passed on even when it advanced the sequence, so the last key of a completed
		// sequence also reaches the new main menu.
		if (screens[currentScreenId] != null)
			screens[currentScreenId].keyPressed(keyCode);
		else debug += "keyPressed: Currentscreen is null\n";
	}

	public void keyRepeated(int keyCode) {
		if (screens[currentScreenId] != null)
			screens[currentScreenId].keyRepeated(keyCode);
		else debug += "keyRepeated: Currentscreen is null\n";
	}

	private void loadSettings() {
		byte[] saved = SingleItemDB.load("Settings");
		// With nothing stored, the current HALEffects flags and a null langCode stay as they are.
		if (saved == null || saved.length == 0) {
			return;
		}
		ByteArrayInputStream bai = new ByteArrayInputStream(saved);
		DataInputStream dis = new DataInputStream(bai);

		try {
			HALEffects.sound = dis.readBoolean();
			HALEffects.vibra = dis.readBoolean();

			// Record layout: sound flag, vibration flag, then two chars forming the language code,
			// matching saveSettings.
			langCode = "" + dis.readChar() + dis.readChar();
			
			dis.close(); // Release resources
			
		} catch (EOFException eofe) {
			//Settings may end before the language code
		} catch (Exception e) {
			debug += "Exception loading settings: " + e.toString() + "\n";
		}
	}

	void newGame() {
		GameScreen.interrupted = false;
		// Deletes the QuickSave record before the game screen starts a new game.
		SingleItemDB.delete("QuickSave");
		gameScreen.newGame();
		GameMidlet.setDisplayable(gameScreen);
	}

	public void paint(Graphics g) {
		if (screens[currentScreenId] != null)
			screens[currentScreenId].paint(g);
		else debug += "paint: Currentscreen is null\n";
	}

	private static void saveSettings() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			dos.writeBoolean(HALEffects.sound);
			dos.writeBoolean(HALEffects.vibra);
			
			// Each char is written as two bytes, which readChar reads back; without a code the
			// record holds only the two flags, and loadSettings then stops at EOF.
			if (langCode != null)
				dos.writeChars(langCode);
			
			dos.close(); // Release resources

		} catch (Exception e) {
			debug += "Exception saving settings: " + e.toString() + "\n";
		}
		
		// Runs even after an exception and stores whatever was written so far.
		SingleItemDB.save("Settings", baos.toByteArray());
	}

	private void showAbout() {
		currentScreenId = ABOUT;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, str[23], titleImage, bgImage, ScrollableScreen.SCREEN_TEXT);

		// Builds the about text from several strings and inserts the MIDlet-Version application
		// property after str[30].
		screens[currentScreenId].setText(str[29] + '\n' + str[30] + ' ' + GameMidlet.instance.getAppProperty("MIDlet-Version") + '\n'
		                                + str[31] + '\n' + str[53] + '\n' + str[54]);

		showScreen(screens[currentScreenId]);
	}

	private void showDebugInfo() {
		currentScreenId = DEBUG;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, "Debug", titleImage, bgImage, ScrollableScreen.SCREEN_TEXT);

		screens[currentScreenId].setText(debug);

		showScreen(screens[currentScreenId]);
	}

	void showErr() {
		// Closing any INFO screen returns to the high score menu through callBack.
		currentScreenId = INFO;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, "", titleImage, bgImage, ScrollableScreen.SCREEN_TEXT);

		screens[currentScreenId].setText( str[ 38 ] + " " + hs.err );

		showScreen(screens[currentScreenId]);
	}	
	
	void showGlobalHS()
	{
		currentScreenId = INFO;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, str[34], titleImage, bgImage, ScrollableScreen.SCREEN_HS);

		screens[currentScreenId].setText( hs.getGlobalScores() );

		showScreen(screens[currentScreenId]);
	}
	
	void showGlobalPos()
	{
		currentScreenId = INFO;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, str[34], titleImage, bgImage, ScrollableScreen.SCREEN_TEXT);

		screens[currentScreenId].setText( str[ 39 ] + " " + hs.globalPos );

		showScreen(screens[currentScreenId]);
	}

	private void showHighScoreMenu() {
		currentScreenId = HIGH_SCORE_MENU;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, str[3], titleImage, bgImage, ScrollableScreen.SCREEN_MENU);

		// Ids are not in display order: 4 is upload and 3 is back, matching the branches in
		// callBack.
		screens[currentScreenId].addMenuItem(str[33], 1);
		screens[currentScreenId].addMenuItem(str[34], 2);
		screens[currentScreenId].addMenuItem(str[35], 4);
		screens[currentScreenId].addMenuItem(str[8], 3);

		showScreen(screens[currentScreenId]);
	}

	private void showHelp() {
		currentScreenId = HELP;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, str[5], titleImage, bgImage, ScrollableScreen.SCREEN_TEXT);

		screens[currentScreenId].setText(str[14] + " " + str[15]);

		showScreen(screens[currentScreenId]);
	}

	void showHighScores() {
		currentScreenId = HIGH_SCORES;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, str[33], titleImage, bgImage, ScrollableScreen.SCREEN_HS);

		String scores = "";
		// Lists ten entries as alternating name and score lines for the SCREEN_HS layout.
		for (int i = 0; i < 10; i++) {
			scores += hs.getName(i) + "\n" + hs.getScore(i) + "\n";
		}

		screens[currentScreenId].setText(scores);

		showScreen(screens[currentScreenId]);
	}

	void showKeySetup() {
		currentScreenId = KEY_SETUP;
		screens[currentScreenId] = new KeySetup(currentScreenId, str[40], titleImage, bgImage, ScrollableScreen.SCREEN_MENU);
		// Id 3 goes through the KEY_SETUP case back to showOptions.
		screens[currentScreenId].addMenuItem(str[52], 3); //Return
		showScreen(screens[currentScreenId]);
	}
	private void showLanguages() {
		currentScreenId = LANGUAGE;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, str[28], titleImage, bgImage, ScrollableScreen.SCREEN_MENU);
		for (int i = 0;i<LanguageLoader.LANG_COUNT;i++) {
			// Item ids are array indexes, which callBack uses to look up langCodes.
			screens[currentScreenId].addMenuItem(LanguageLoader.availableLangs[i],i);
		}
		showScreen(screens[currentScreenId]);
	}

	void showMenu() {
		currentScreenId = MAIN;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, str[8], titleImage, bgImage, ScrollableScreen.SCREEN_MENU);
		// The resume item, id 2, appears only while the game is not over.
		if (GameScreen.mode != GameScreen.MODE_GAMEOVER)
			screens[currentScreenId].addMenuItem(str[2], 2);
		screens[currentScreenId].addMenuItem(str[0], 1);
		screens[currentScreenId].addMenuItem(str[3], 3);
		screens[currentScreenId].addMenuItem(str[5], 4);
		screens[currentScreenId].addMenuItem(str[6], 5);
		screens[currentScreenId].addMenuItem(str[23], 6);
		screens[currentScreenId].addMenuItem(str[7], 7);
		
		// The debug entry appears only after the cheat sequence has toggled debugEnabled.
		if (debugEnabled) {
		    screens[currentScreenId].addMenuItem("Debug info", 8);
		}
		
		
		showScreen(screens[currentScreenId]);
	}

	void showScreen(ScrollableScreen screen) {
		// serviceRepaints blocks until the pending paint finishes, so the screen in
		// screens[currentScreenId] is drawn before this returns.
		GameMidlet.setDisplayable(this);
		repaint();
		serviceRepaints();
	}

	private void showOptions() {
		currentScreenId = OPTIONS;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, str[6], titleImage, bgImage, ScrollableScreen.SCREEN_MENU);

		// Sound and vibration toggles appear only when HALEffects reports the feature; their ids 1
		// and 2 match the in-place toggles in callBack.
		if (HALEffects.hasSound) {
			if (HALEffects.sound) {
				screens[currentScreenId].addMenuItem(str[19] + " " + str[20], 1);
			} else {
				screens[currentScreenId].addMenuItem(str[19] + " " + str[21], 1);
			}
		}
		if (HALEffects.hasVibra) {
			if (HALEffects.vibra) {
				screens[currentScreenId].addMenuItem(str[27] + " " + str[20], 2);
			} else {
				screens[currentScreenId].addMenuItem(str[27] + " " + str[21], 2);
			}
		}

		screens[currentScreenId].addMenuItem(str[28], 4);
		screens[currentScreenId].addMenuItem(str[40], 9); //Key setup
		// Id 3 falls to the default branch in callBack and returns to the main menu.
		screens[currentScreenId].addMenuItem(str[8], 3);

		showScreen(screens[currentScreenId]);
	}

	private void showAlreadyUploaded() {
		currentScreenId = UPLOAD_MESSAGE;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, "", titleImage, bgImage, ScrollableScreen.SCREEN_TEXT);

		screens[currentScreenId].setText( str[ 36 ] );

		showScreen(screens[currentScreenId]);
	}
	
	private void showUploadResult() {
		currentScreenId = UPLOAD_MESSAGE;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, "", titleImage, bgImage, ScrollableScreen.SCREEN_TEXT);

		screens[currentScreenId].setText( str[ 37 ] );

		showScreen(screens[currentScreenId]);
	}

	/**
	 * Handles screen size changes
	 *
	 * @param width New width of the screen
	 * @param height New height of the screen
	 */
	public void sizeChanged(int width, int height) {
		ScrollableScreen.sizeChanged(width, height);
	}
}
