/*
 * Lets the player remap game controls from a scrolling menu that has one item per action showing
 * its current key, and persists the mapping under "KeySettings". actionNames, keyNames, keyCodes
 * and gameActions are static parallel arrays indexed by menu item. setActionsAndKeys must run
 * before the constructor, which reads them. Choosing an item puts the screen in a waiting state,
 * and the next key press is stored for that action.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class KeySetup extends ScrollableScreen {

	private static String[] actionNames;
	static int[] keyCodes;
	static int[] gameActions;
	private static String[] keyNames;
	private static boolean waitingForKey = false;
	
	KeySetup(int id, String title, Image logo, Image bg_image, byte type) {
		super(id, title, logo, bg_image, type);
		for (int i=0; i<actionNames.length; i++) {
			addMenuItem(actionNames[i]+": "+keyNames[i], i);
		}
	}
	
	/**
	 * Digits, '*' and '#' display as themselves; other keys use the canvas's key name, or "key "
	 * plus the code when that name is empty.
	 */
	private static String keyName(int keyCode) {
		String name;
		if ((keyCode>='0' && keyCode<='9') || keyCode=='*' || keyCode=='#') {
			name = ""+(char)keyCode;
		} else if (MenuScreen.instance.getKeyName(keyCode).length()>0) {
			name = MenuScreen.instance.getKeyName(keyCode);
		} else {
			name = "key "+keyCode;
		}
		return name;
	}
	
	void keyPressed(int keyCode) {
		
		// Second step of a remap: the pressed key is bound to the selected action, and its label
		// is rebuilt and redrawn.
		if (waitingForKey) {
			waitingForKey = false;
			keyCodes[selectedItem] = keyCode;
			keyNames[selectedItem] = keyName(keyCode);
			gameActions[selectedItem] = 92837523;
			
			changeMenuItem(actionNames[selectedItem]+": "+keyNames[selectedItem], menuItemCodes[selectedItem]);
			
			MenuScreen.instance.repaint();
			return;
		}
		
		int action;
		// getGameAction may throw for codes the canvas does not map, which is treated as no
		// action.
		try {
			action = MenuScreen.instance.getGameAction(keyCode);
		} catch (Exception e) {
			action = 0;
		}
		// The last item never enters remapping; it and all non-FIRE keys fall through to the
		// normal menu handling.
		if (selectedItem != itemCount-1 && 
				(action==Canvas.FIRE || keyCode==0)) {
			waitingForKey = true;
			changeMenuItem(actionNames[selectedItem]+": ", menuItemCodes[selectedItem]);
			MenuScreen.instance.repaint();
		} else {
			super.keyPressed(keyCode);
		}
	}
	private static boolean loadSettings() {
		byte[] b = SingleItemDB.load("KeySettings");
		
		if ( b == null || b.length == 0 ) {
			return false;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		
		DataInputStream dis = new DataInputStream(bais);
			
		try {
			// Arrays are sized from actionNames, so the stored record must match the current
			// action count; fields are read in the order saveSettings writes them.
			keyNames = new String[actionNames.length];
			int i;
			for (i=0; i<keyNames.length; i++) {
				keyNames[i] = dis.readUTF();
			}
			keyCodes = new int[actionNames.length];
			for (i=0; i<keyCodes.length; i++) {
				keyCodes[i] = dis.readInt();
			}
			gameActions = new int[actionNames.length];
			for (i=0; i<gameActions.length; i++) {
				gameActions[i] = dis.readInt();
			}
		} catch (Exception e) {
			MenuScreen.debug += "Exception loading settings: "+e.toString()+"\n";
			// A failed read returns false, and setActionsAndKeys then replaces all three arrays
			// with the defaults, discarding any partly read ones.
			return false;
		}
		
		return true;
	}

	static void saveSettings() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			int i;
			for (i=0; i<keyNames.length; i++) {
				dos.writeUTF(keyNames[i]);
			}
			for (i=0; i<keyCodes.length; i++) {
				dos.writeInt(keyCodes[i]);
			}
			for (i=0; i<gameActions.length; i++) {
				dos.writeInt(gameActions[i]);
			}
			dos.close();
			
			SingleItemDB.save("KeySettings", baos.toByteArray());
		} catch (Exception e) {
			MenuScreen.debug += "Exception saving settings: "+e.toString()+"\n";
		}
		
	}
	
	protected void showSoftKeys(int type, Graphics g) {
		// Soft key labels are not drawn on this screen.
	}
	
	static void setActionsAndKeys(String[] actionNames, String[] keyNames, int[] keyCodes, int[] gameActions) {
		KeySetup.actionNames = actionNames;
		// actionNames is set first because loadSettings sizes its arrays from it.
		boolean success = loadSettings();
		if (!success) {
			KeySetup.keyCodes = keyCodes;
			KeySetup.gameActions = gameActions;
			KeySetup.keyNames = keyNames;
		}
	}
	
}
