import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Each effect needs both its has* capability flag and its matching user flag set. Of these, only
 * hasSound and hasVibra start true.
 */
final class HALEffects {

    static boolean backlight,  bgmusic,  hasBacklight,  hasBGMusic,  hasLighteffects,  hasSound = true,  hasVibra = true,  light,
            sound;

    private static Player expPlayer, titlePlayer, spare1, spare2;

    static boolean vibra;



    /**
     * Both MIDI players are realized at startup, so start has less to prepare during play. If
     * anything fails, the remaining players stay null; later start and stop calls then throw, and
     * those errors are caught and ignored.
     */
    static void init(){
    	try {
    		expPlayer = Manager.createPlayer(GameMidlet.instance.getClass().getResourceAsStream("/exp.mid"), "audio/midi");
    		expPlayer.realize();
    		
    		titlePlayer = Manager.createPlayer(GameMidlet.instance.getClass().getResourceAsStream("/title.mid"), "audio/midi");
    		titlePlayer.realize();
    	} catch (Exception e) {
    		//Sound not available 
    	}
    }
    
    
    /**
     * Light effects are not supported; does nothing.
     */
    static void lightEffect(int millis) {
        if (!hasLighteffects || !light) {
            return;
        }
    }

    /**
     * Background music is not supported; does nothing.
     */
    static void playBGMusic(final int pTrackNum) {
        if (!hasBGMusic || !bgmusic) {
            return;
        }
    }

    /**
     * Plays the explosion sound; the argument is ignored.
     */
    static void playSound(int pNumber) {
        if (!hasSound || !sound) {
            return;
        }

            try {
                expPlayer.start();
            } catch (Exception e) {
            }
    }

    /**
     * Plays the title music; the argument is ignored.
     */
    static void playTitleMusic(int pNumber) {
        if (!hasSound || !sound) {
            return;
        }

            try {
                titlePlayer.start();
            } catch (Exception e) {
            }
    }

    /**
     * Backlight control is not supported; does nothing.
     */
    static void setBackLight(boolean enabled) {
        if (!hasBacklight || !backlight) {
            return;
        }
    }

    /**
     * Background music is not supported; does nothing.
     */
    static void stopBGMusic(int pTrackNum) {
        if (!hasBGMusic || !bgmusic) {
            return;
        }
    }

    /**
     * Stops the explosion sound; the argument is ignored.
     */
    static void stopSound(int track) {
        if (!hasSound || !sound) {
            return;
        }

        try { 
        	expPlayer.stop();
		} catch (Exception e) {
		}
    }

    /**
     * Stops the title music; the argument is ignored.
     */
    static void stopTitleMusic(int track) {
        if (!hasSound || !sound) {
            return;
        }
        
        try { 
        	titlePlayer.stop();
		} catch (Exception e) {
		}
    }

    /**
     * vibrate phone for 200 ms; the argument is ignored
     */
    static void vibrate(int millis) {
        if (!hasVibra || !vibra) {
            return;
        }
        // This call is not guarded by try, unlike the sound calls.
        Display.getDisplay(GameMidlet.instance).vibrate(200);
    }

}
