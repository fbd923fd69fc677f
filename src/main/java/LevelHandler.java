/*
 * Loads all level scripts from the levels.res resource when constructed, then plays one level at a
 * time by moving a position counter forward and firing the scripted events whose position has been
 * reached. Each level is one text line of blocks such as <pos(cmd params)(cmd params)>. update
 * adds speed to pos, processEvents walks the blocks in order, handleKeyPosDescriptor checks a
 * block's position, and parseEvent applies each command to enemies, speed or level state.
 * loadNextLevel must run before update so that levelText is set.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

final class LevelHandler {

	Enemies enemies;
	PlayerShip player;
	
	/**
	 * Static, so it keeps its value across new instances; it is 1-based once loadNextLevel has
	 * run.
	 */
	static int level = 0;
	/**
	 * Counts loaded levels and, unlike level, never wraps back.
	 */
	int showlevel = 0;
	int pos;
	static boolean levelend = false;
	private String levelText;
	private int blockStart;
	private int levelCount;
	int speed;
	String[] levels;
	/**
	 * Position of the next pending block, or -1 when none is known; processEvents skips parsing
	 * while it is above pos.
	 */
	static int nextEvent;
	
	
	LevelHandler() {

		level = 0;
		try {
			InputStream in = GameMidlet.instance.getClass().getResourceAsStream("/levels.res");
			Reader reader = new InputStreamReader(in);
			
			String tmpLine = "";
			char[] buf = new char[1000];
			boolean isLevelCount = true;
			int levelNum = 0;
			int amountRead = 0;
			int writePos = 0;
			//read maximum of readElements characters from level file each time. Typically more reads from file are not necessary
			final int readElements = 1000;
			int crlfPos = 0;
			int len = 0;
			int retval = 0;
			// Starts at 1 so the loop runs once to read the count line, which then replaces it
			// with the real count.
			levelCount = 1;
		
			while (levelNum < levelCount) {

				// Appends new input after any leftover characters; at end of stream read returns
				// -1 and only the buffered text is used.
				retval = reader.read(buf,writePos,readElements-writePos);  
				if (retval!=-1)writePos+=retval;
				
				
				while(crlfPos<writePos && buf[crlfPos] != '\n' )crlfPos++;
				// Also drops the character before the newline, so lines are taken as ending in CR
				// LF; for example '2\r\n' gives the line '2'.
				len   = (crlfPos-1) - amountRead;
				tmpLine = new String(buf,amountRead,len);
		
				//Move the unread rest of the buffer to its start
				int j=0;
				// Shifts the text after the newline to the start of the buffer so the next read
				// appends behind it.
				for(int i=crlfPos+1;i<writePos;i++,j++) {
					buf[j]  = buf[i];	
				}
				writePos = j;
				crlfPos  = 0;
				amountRead = 0;

				if (isLevelCount) {
					isLevelCount = false;
					// The first line holds the level count; for example 3 sizes levels and ends
					// the loop after three more lines.
					levelCount = Integer.parseInt(tmpLine);
					levels = new String[levelCount];
				}
				else {
					levels[levelNum++] = tmpLine;
				}
					
			}
			
		} 
		catch (Exception e) {
						
			MenuScreen.debug += "Exception in ReadLevels: " + e.toString() + "\n";
			e.printStackTrace();
		}
	}
	
	//Calls event if maxpos>=pos
	private boolean handleKeyPosDescriptor(String s,int maxPos) {
		
		try { 
			//Format keyPosDescriptor: <pos(command parameters)(command parameters)...>
			int posEnd = s.indexOf('(');
			if (posEnd == -1) {
				MenuScreen.debug += "Error in handleKeyPosDescriptor: " + s + " maxpos: " + maxPos + "\n";
			}
			// Skips the leading '<'; for '<120(a3,1)(s2)>' pos is 120.
			int pos = Integer.parseInt(s.substring(1,posEnd));
			if (pos > maxPos) {
				// Records the block's position so processEvents waits until pos reaches it;
				// returning false keeps blockStart on this block.
				nextEvent = pos;
				return false;
			}
			//Parse events
			nextEvent = -1;
			int evStart = posEnd;
			int evEnd;
			char c;
			do {
				evEnd = s.indexOf(')',evStart);
				if (evEnd == -1) 
					MenuScreen.debug += "Error in handleKeyPosDescriptor2: " + s + " evStart: " + evStart + "\n";
				String ev = s.substring(evStart+1,evEnd);
				parseEvent(ev);
				evStart = evEnd+1;
				// Another command follows only when the next character is '('. For the example the
				// loop runs twice and then stops at '>'. An 'e' command stops it early through
				// levelend.
				if (evStart<s.length()) {
					c = s.charAt(evStart);
				}
				else c='<'; //Not '('
			} while(c=='(' && !levelend);
			
			return true;
		}
		catch (Exception e) {
			MenuScreen.debug += "Exception in handleKeyPosDescriptor: " + e.toString() + "\n";

		}
		return true;
	}
	boolean loadNextLevel() {
		
		levelend = false;
		// Wraps after the last level: with 3 levels and level 3, level becomes 0 and then 1, which
		// replays levels[0].
		if (level>=levelCount) {
			level = 0;
		}
		level++;
		showlevel++;
		pos = 0;
		blockStart = 0;
		speed = 1;
		levelText = levels[level-1];
		nextEvent = -1;
		return true;
	} 
	void parseEvent(String e) {
		
		// Holds at most five numbers; a sixth raises IndexOutOfBoundsException, which is reported
		// below.
		int[] params = new int[5];
		int  paramcount = 0;
		int comma = 1;
		int i = 1;
		boolean lastOne = false;
		char cmd = ' ';
		try { 
			cmd = e.charAt(0);
			// 'p' and 'e' take no parameters and return before the number parsing.
			if (cmd == 'p') {
				pos = 0;
				return;
			}
			else if (cmd == 'e') {
				levelend = true;
				Starfield.levelending = true;
				return;
			}
			
			//Read parameters
			do {
				// Parameters are comma-separated integers after the command letter: 'a3,1' gives
				// params {3,1} and paramcount 2.
				comma = e.indexOf(',',comma);
				if (comma == -1) {
					comma = e.length();
					lastOne = true;	
				}
				params[paramcount++] = Integer.parseInt(e.substring(i,comma));
				comma++;
				i = comma;
			} while (!lastOne);
			
			if (cmd == 'a') {
				//Enemyspawn
				//a(enemyid,flypattern,num);
				int num = 0;
				//Count can be 2 - 3 so that enemynum can be dropped
				if (paramcount>2)num = params[2];
				enemies.addEnemy((byte)params[0],params[1],0,num);
			}
 			else if (cmd == 'b') {
				enemies.addBonusCarrier(params[0],params[1]);
			}
			else if (cmd == 's') {
				speed = params[0];
			}
			else if (cmd == 'w') {
				enemies.setWavePoints(params[0],params[1],params[2]);
			}

			
		}
			//Number format exception
		catch (NumberFormatException n) {
			MenuScreen.debug += "parseEvent: bad numbers: " + e + "\n";
		}
			//Index error
		catch (IndexOutOfBoundsException a) {
			MenuScreen.debug += "parseEvent: bad parameter count. cmd: " + cmd + "\n";
		}
	}
	private void processEvents() {

		while(!levelend) {
			//Event not triggered yet
			if (nextEvent>pos)return;
			// blockStart points at the current '<', and the block runs to the next '>'.
			int blockEnd = levelText.indexOf('>',blockStart+1);
			
			//No end tag found: No events left
			if (blockEnd == -1) return;
			
			//Extract event
			String event = levelText.substring(blockStart,blockEnd+1);
			// A block that is not yet due leaves blockStart unchanged, so it is tried again on a
			// later update.
			if (!handleKeyPosDescriptor(event,pos)) return;
			blockStart = levelText.indexOf('<',blockEnd+1);
			
		}
	}

	
	void update() {
		
		if (levelend)return;
		// pos moves by speed, which the 's' command sets and loadNextLevel resets to 1, before any
		// due events fire.
		pos+=speed;
		processEvents();
	}
	 
}
