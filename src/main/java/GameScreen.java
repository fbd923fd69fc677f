/*
 * Runs the in-game screen as a state machine over the mode field: key presses and the two timers
 * move it between level start, play, level end and game over, and paint draws the screen that the
 * current mode selects. showNotify starts a frame timer that repaints every 50 ms, and that timer
 * keeps a second timer alive only while the mode is MODE_PLAY; hideNotify cancels both. Nearly all
 * state is static and shared with the game objects that initGame wires together, so the
 * constructor must finish before any painting or updating. Per-level shot and kill counts are
 * folded into running totals at level end for the summary screens.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends HALCanvas {

    /**
     * Values taken by mode; MODE_GAMEEND is set when loadNextLevel reports no further level, and
     * paint draws only the black fill for it.
     */
    static final int MODE_GAMEEND = 2;
    static final int MODE_GAMEOVER = 3;

    static final int MODE_LEVELEND = 5;
    static final int MODE_LEVELSTART = 4;
    static final int MODE_PLAY = 1;

    private static Graphics g;
    private static Image im;
    /**
     * Index of the next expected key in each six-key sequence; handlePlayKey advances it on a
     * match and resets it on any other key.
     */
    private static int skipLevelIndex;
    private static int extraLivesIndex;
    private static final int[] skipLevelSequence;
    private static final int[] extraLivesSequence;
    static int cnt;
    /**
     * Counts frames painted on the non-play screens; keyPressed ignores keys there until it passes
     * a threshold, and with frames every 50 ms a test of more than 20 needs at least 21 frames,
     * about one second.
     */
    static int delayCounter;
    static Enemies enemies;

    static Explosions explosions;
    static Timer frameUpdateTimer;
    static Timer gameUpdateTimer;

    private static int height;
    static GameScreen instance;
    /**
     * Set when the canvas is hidden for any reason other than a move to the menu; showNotify then
     * sends the player to the menu instead of resuming.
     */
    static boolean interrupted;
    private static long last;
    static int levelEnemies;

    static LevelHandler levelHandler;
    /**
     * Per-level counters, zeroed in nextLevel and added into the matching total fields by
     * levelEnd.
     */
    static int levelKilled;

    static MenuScreen menuScreen;

    static int mode;
    static Image pShipIm;

    static PlayerShip player;
    /**
     * Line spacing for the three-line summary screens, read from the default font once when the
     * class loads.
     */
    private final static int fontHeight;
    static int shotFired;
    static int shotHit;
    static Starfield starfield;
    static int totalEnemies;
    static int totalFired;
    static int totalHit;
    static int totalKilled;
    /**
     * Leaving canvas to menu The hideNotify should not interpret this as being
     * interrupted
     */
    private static boolean toMenu;
    private static int width;

    static {
        skipLevelSequence = new int[]{49, 57, 51, 55, 49, 57};

        extraLivesSequence = new int[]{57, 49, 55, 51, 57, 49};

        skipLevelIndex = 0;

        extraLivesIndex = 0;

        delayCounter = 0;

        cnt = 0;
        // The game starts in game-over mode; play begins only after newGame or nextLevel change
        // it.
        mode = MODE_GAMEOVER;

        interrupted = false;

        toMenu = false;

        fontHeight = Font.getDefaultFont().getHeight();
    }

    GameScreen(MenuScreen aMenuScreen) {
        // Copies the sizes measured by HALCanvas into the static fields that the rest of this
        // class reads.
        width = super.width;
        height = super.height;

        // Registers six actions as parallel arrays of names, key labels, key codes and game
        // actions; handlePlayKey and keyReleased read keyCodes and gameActions by index, with 0 to
        // 3 as up, down, left and right, 4 as fire and 5 as return to menu, so this order must
        // match those indices.
        KeySetup.setActionsAndKeys(new String[]{MenuScreen.str[41],
                MenuScreen.str[42], MenuScreen.str[43],
                MenuScreen.str[44], MenuScreen.str[45], MenuScreen.str[46]},
                new String[]{MenuScreen.str[47], MenuScreen.str[48],
                MenuScreen.str[49], MenuScreen.str[50],
                MenuScreen.str[51], "0"},
                new int[]{0, 0, 0, 0, 0, '0'},
                new int[]{Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE, 0});

        // A failure while building the game objects is appended to MenuScreen.debug rather than
        // thrown, so the screen can exist with some static references still null.
        try {
            menuScreen = aMenuScreen;

            initGame();

        } catch (final Exception _ex) {
            MenuScreen.debug = new StringBuffer()
                    .append(MenuScreen.debug).append(
                    "Exception in gamescreen: ").append(
                    _ex.toString()).append("\n").toString();
        }
    }

    static void cleanUp() {
    }

    /**
     * Stopping both timers halts repainting and game updates while hidden; showNotify recreates
     * only the frame timer, which recreates the game timer once the mode is play.
     */
    public void hideNotify() {

        if (!toMenu) {
            interrupted = true;
        }

        if (frameUpdateTimer != null) {
            frameUpdateTimer.cancel();
            frameUpdateTimer = null;
        }
        if (gameUpdateTimer != null) {
            gameUpdateTimer.cancel();
            gameUpdateTimer = null;
        }
    }

    /**
     * Order matters: player, explosions and levelHandler must exist before they are handed to
     * LevelHandler, Weaponry and Enemies below; each progress() call advances the splash screen
     * between steps.
     */
    private void initGame() throws Exception {

        instance = this;

        GameMidlet.splashScreen.progress();

        player = new PlayerShip(width, height);

        GameMidlet.splashScreen.progress();

        starfield = new Starfield(width, height);

        GameMidlet.splashScreen.progress();

        Enemies.enemiesInit(width, height);

        GameMidlet.splashScreen.progress();

        explosions = new Explosions();

        GameMidlet.splashScreen.progress();

        levelHandler = new LevelHandler();

        levelHandler.enemies = enemies;

        levelHandler.player = player;

        GameMidlet.splashScreen.progress();

        Weaponry.enemies = enemies;

        Weaponry.player = player;

        Weaponry.sizeChanged(width, height);

        Enemies.levelHandler = levelHandler;
        Enemies.explosions = explosions;
        Enemies.player = player;
        player.explosions = explosions;

        GameMidlet.splashScreen.progress();

        Smallnums.init();
    }

    /**
     * Outside play, a key press only moves on once delayCounter, counted by the paint helpers,
     * passes the threshold for that screen; in play the key goes to handlePlayKey.
     */
    public void keyPressed(int aKeyCode) {
        switch (mode) {
            case GameScreen.MODE_GAMEOVER:

                if (delayCounter > 20) {
                    delayCounter = 0;

                    // A high score leads to the Keyboard screen for name entry; otherwise the game
                    // returns to the menu.
                    if (MenuScreen.hs.isHighScore(player.points)) {
                        GameMidlet.setDisplayable(Keyboard.instance);
                    } else {

                        // Set before showMenu so the hideNotify that follows does not mark the
                        // game as interrupted.
                        toMenu = true;

                        menuScreen.showMenu();
                    }
                }

                return;

            case GameScreen.MODE_LEVELSTART:

                // More than 5 means at least six painted frames, about 0.3 s at 50 ms each.
                if (delayCounter > 5) {
                    delayCounter = 0;

                    mode = GameScreen.MODE_PLAY;
                }

                return;

            case GameScreen.MODE_PLAY:

                handlePlayKey(aKeyCode);

                return;

            case GameScreen.MODE_LEVELEND:

                if (delayCounter > 20) {
                    delayCounter = 0;

                    nextLevel();
                }
        }
    }

    private void handlePlayKey(int aKeyCode) {
        if (mode != GameScreen.MODE_PLAY) {
            return;
        }
        // key sequence that skips to the next level
        if (aKeyCode == skipLevelSequence[skipLevelIndex]) {

            skipLevelIndex++;

            if (skipLevelIndex == 6) {
                skipLevelIndex = 0;

                nextLevel();
            }
        } else if (aKeyCode == skipLevelSequence[0]) {
            // A wrong key that equals the first element restarts the match at index 1 rather than
            // 0; for example 49, 49, 57 leaves the index at 2, because the second 49 counts as a
            // new start.
            skipLevelIndex = 1;
        } else {
            skipLevelIndex = 0;
        }

        // key sequence that sets the lives to 100
        if (aKeyCode == extraLivesSequence[extraLivesIndex]) {

            extraLivesIndex++;

            if (extraLivesIndex == 6) {
                extraLivesIndex = 0;

                player.lives = 100;
            }
        } else if (aKeyCode == extraLivesSequence[0]) {
            extraLivesIndex = 1;
        } else {
            extraLivesIndex = 0;
        }

        // i stays 0 when getGameAction throws for an unmapped code.
        int i = 0;
        try {
            i = getGameAction(aKeyCode);
        } catch (Exception e) {
            // no game action for this key
        }
        // Explicit key codes are tested before game actions, so a key bound in keyCodes wins over
        // whatever game action the device maps it to.
        if (aKeyCode == KeySetup.keyCodes[5]) {

            toMenu = true;

            menuScreen.showMenu();

        } else if (aKeyCode == KeySetup.keyCodes[0]) {

            // The opposite direction on the same axis is cleared, so a press never leaves both
            // flags of an axis set.
            player.moveUp = true;
            player.moveDown = false;

        } else if (aKeyCode == KeySetup.keyCodes[1]) {

            player.moveDown = true;
            player.moveUp = false;

        } else if (aKeyCode == KeySetup.keyCodes[2]) {

            player.moveLeft = true;
            player.moveRight = false;

        } else if (aKeyCode == KeySetup.keyCodes[3]) {

            player.moveRight = true;
            player.moveLeft = false;

        } else if (aKeyCode == KeySetup.keyCodes[4]) {
            player.firePressed = true;
        } else if (i == KeySetup.gameActions[0]) {

            player.moveUp = true;
            player.moveDown = false;

        } else if (i == KeySetup.gameActions[1]) {

            player.moveDown = true;
            player.moveUp = false;

        } else if (i == KeySetup.gameActions[2]) {

            player.moveLeft = true;
            player.moveRight = false;

        } else if (i == KeySetup.gameActions[3]) {

            player.moveRight = true;
            player.moveLeft = false;

        } else if (i == KeySetup.gameActions[4]) {
            player.firePressed = true;
        }
    }

    /**
     * Unlike keyPressed, this runs in every mode and has no menu branch; a release clears only the
     * flag belonging to the key let go.
     */
    public void keyReleased(int aKeyCode) {
        int i = 0;
        try {
            i = getGameAction(aKeyCode);
        } catch (Exception e) {
            // no game action for this key
        }

        if (aKeyCode == KeySetup.keyCodes[0]) {

            player.moveUp = false;

        } else if (aKeyCode == KeySetup.keyCodes[1]) {

            player.moveDown = false;

        } else if (aKeyCode == KeySetup.keyCodes[2]) {

            player.moveLeft = false;

        } else if (aKeyCode == KeySetup.keyCodes[3]) {

            player.moveRight = false;

        } else if (aKeyCode == KeySetup.keyCodes[4]) {
            player.firePressed = false;
        } else if (i == KeySetup.gameActions[0]) {

            player.moveUp = false;

        } else if (i == KeySetup.gameActions[1]) {

            player.moveDown = false;

        } else if (i == KeySetup.gameActions[2]) {

            player.moveLeft = false;

        } else if (i == KeySetup.gameActions[3]) {

            player.moveRight = false;

        } else if (i == KeySetup.gameActions[4]) {
            player.firePressed = false;
        }
    }

    /**
     * Awards 1000 points, switches to the level-end screen, folds the level counters into the
     * totals and restarts delayCounter so that screen ignores keys for its first frames.
     */
    static void levelEnd() {
        player.points += 1000;

        mode = GameScreen.MODE_LEVELEND;

        totalFired += shotFired;
        totalHit += shotHit;
        totalEnemies += levelEnemies;
        totalKilled += levelKilled;
        delayCounter = 0;
    }

    void newGame() {
        Weaponry.newGame();

        player.newGame();

        Starfield.newGame();

        // Both level and showlevel are zeroed before nextLevel asks the handler for the following
        // level.
        levelHandler.showlevel = levelHandler.level = 0;
        totalEnemies = totalKilled = totalFired = totalHit = 0;

        nextLevel();
    }

    void nextLevel() {
        // When loadNextLevel returns false there is no further level and the mode becomes
        // MODE_GAMEEND; otherwise each subsystem is reset for the new level and the start screen
        // is shown.
        if (levelHandler.loadNextLevel()) {
            Enemies.reset();

            explosions.reset();

            Weaponry.newLevel();

            player.newLevel();

            Starfield.newLevel();

            mode = GameScreen.MODE_LEVELSTART;

            // These counters are zeroed only here, after levelEnd has already added them into the
            // totals.
            shotHit = shotFired = levelEnemies = levelKilled = 0;
        } else {
            mode = GameScreen.MODE_GAMEEND;
        }
    }

    public void paint(Graphics aGraphics) {
        if (height == 146) {
            height += 14;
        }

        // The screen is cleared to black in every mode, so MODE_GAMEEND and any unknown mode show
        // a blank screen.
        aGraphics.setColor(0, 0, 0);

        aGraphics.fillRect(0, 0, width, height);

        g = aGraphics;

        switch (mode) {
            case GameScreen.MODE_PLAY:
                paintPlay(g);
                aGraphics.setColor(0, 0, 0);
                break;

            default:
                break;

            case GameScreen.MODE_GAMEOVER:
                paintGameOver(g);
                break;

            case GameScreen.MODE_LEVELSTART:
                paintLevelStart(g);
                break;

            case GameScreen.MODE_LEVELEND:
                paintLevelEnd(g);
                break;
        }
    }

    private void paintGameOver(Graphics aGraphics) {
        delayCounter++;

        aGraphics.setColor(0, 0, 0);

        aGraphics.fillRect(0, 0, width, height);

        aGraphics.setColor(0xFFE900);

        aGraphics.drawString(MenuScreen.str[18],
                width / 2, height / 2 - fontHeight,
                Graphics.HCENTER | Graphics.BASELINE);

        int f = 0;

        // Hit rate as a whole percentage by integer division, for example 37 hits from 120 shots
        // gives 3700 / 120 = 30; with no shots it stays 0 instead of dividing by zero.
        if (totalFired != 0) {
            f = 100 * totalHit / totalFired;
        }

        aGraphics.drawString(
                new StringBuffer().append(MenuScreen.str[9]).append(": ").append(
                        totalKilled).append("/").append(
                        totalEnemies).toString(),
                width / 2, height / 2,
                Graphics.HCENTER | Graphics.BASELINE);

        aGraphics.drawString(new StringBuffer().append(MenuScreen.str[10]).append(
                ": ").append(f).append("%").toString(),
                width / 2, height / 2 + fontHeight,
                Graphics.HCENTER | Graphics.BASELINE);
    }

    private void paintLevelEnd(Graphics aGraphics) {
        delayCounter++;

        aGraphics.setColor(0, 0, 0);

        aGraphics.fillRect(0, 0, width, height);

        int f = 0;

        // Same integer percentage as the game-over screen, but over this level's counters only.
        if (shotFired != 0) {
            f = 100 * shotHit / shotFired;
        }

        aGraphics.setColor(0xFFE900);

        aGraphics.drawString(MenuScreen.str[25], width / 2,
                height / 2 - fontHeight,
                Graphics.HCENTER | Graphics.BASELINE);

        aGraphics.drawString(
                new StringBuffer().append(MenuScreen.str[9]).append(": ").append(
                        levelKilled).append("/").append(
                        levelEnemies).toString(),
                width / 2, height / 2,
                Graphics.HCENTER | Graphics.BASELINE);

        aGraphics.drawString(new StringBuffer().append(MenuScreen.str[10]).append(
                ": ").append(f).append("%").toString(),
                width / 2, height / 2 + fontHeight,
                Graphics.HCENTER | Graphics.BASELINE);
    }

    private void paintLevelStart(Graphics aGraphics) {
        delayCounter++;

        aGraphics.setColor(0, 0, 0);

        aGraphics.fillRect(0, 0, width, height);

        aGraphics.setColor(0xFFE900);

        aGraphics.drawString(
                new StringBuffer().append(MenuScreen.str[24]).append(" ").append(
                        levelHandler.showlevel).
                toString(), width / 2,
                height / 2,
                Graphics.HCENTER | Graphics.BASELINE);

        // The second line sits 12 pixels below the level title rather than one font height.
        aGraphics.drawString(MenuScreen.str[32],
                width / 2, height / 2 + 12,
                Graphics.HCENTER | Graphics.BASELINE);
    }

    private void paintPlay(Graphics aGraphics) {
        // Draw order sets layering: stars at the back, then shots, enemies, the player, and
        // explosions on top.
        aGraphics.setClip(0, 0, width, height);

        aGraphics.setColor(0, 0, 0);

        aGraphics.fillRect(0, 0, width, height);

        starfield.update(aGraphics);

        Weaponry.updateShots(aGraphics);

        Enemies.update(aGraphics);

        player.update(aGraphics);

        explosions.update(aGraphics);
    }

    public void showNotify() {
        // After an interruption the game is abandoned for the menu rather than resumed.
        if (interrupted) {
            menuScreen.showMenu();

            return;
        }

        toMenu = false;

        // Clears control flags so no key held before hiding stays pressed; the frame timer then
        // starts at once with a 50 ms fixed-rate period.
        player.resetControls();

        if (frameUpdateTimer == null) {
            frameUpdateTimer = new Timer();
            frameUpdateTimer.scheduleAtFixedRate(new FrameUpdateTask(), 0L, 50L);
        }
    }

    protected void sizeChanged(int w, int h) {
        // Updates this class's static copies without calling the HALCanvas version, then passes
        // the new size on; player and enemies are skipped while still null.
        width = w;
        height = h;

        if (player != null) {
            player.sizeChanged(w, h);
        }

        Starfield.sizeChanged(w, h);

        if (enemies != null) {
            enemies.sizeChanged(w, h);
        }
    }

    void update(Graphics g) {
        // Paints straight onto the given Graphics, bypassing repaint.
        paint(g);
    }

    void updateAll() {
        repaint();
    }

    void updateGame() {
        // One game tick every 50 ms from GameUpdateTask; star, enemy and player updates are
        // synchronized on the screen instance, and any exception is appended to MenuScreen.debug,
        // because an uncaught exception would end the Timer thread.
        try {
            levelHandler.update();
            //runs at 20hz
            Weaponry.updateGame();
            synchronized (this) {
                starfield.updateGame();

                Enemies.updateGame();

                player.updateGame();
            }

            explosions.updateGame();
        } catch (Exception ex) {
            MenuScreen.debug = new StringBuffer().
                    append(MenuScreen.debug).
                    append("Exception in updateGame: ").
                    append(ex.toString()).append("\n").toString();
        }
    }

    /**
     * updates the game itself runs at 20Hz
     */
    class GameUpdateTask extends TimerTask {

        public void run() {
            updateGame();
        }
    }

    /**
     * updates the screen runs at 20Hz
     */
    class FrameUpdateTask extends TimerTask {

        public void run() {
            // Each frame requests a repaint, then starts the game timer when play begins and
            // cancels it when play ends, so game logic runs only in MODE_PLAY; that timer uses
            // fixed-delay scheduling, so late ticks are not caught up the way the fixed-rate frame
            // timer's are.
            updateAll();
            if (gameUpdateTimer == null && mode == MODE_PLAY) {

                gameUpdateTimer = new Timer();
                gameUpdateTimer.schedule(new GameUpdateTask(), 0L, 50L);

            } else if (gameUpdateTimer != null && mode != MODE_PLAY) {

                gameUpdateTimer.cancel();
                gameUpdateTimer = null;
            }
        }
    }
}
