/*
 * Shared helpers that every test imports statically. start launches the MIDlet headless in
 * MicroEmulator and returns the GameCanvas it shows, and startAtMenu and startPlaying build on
 * start to reach the menu or play. The rest send key events through MIDletBridge and read the
 * game's fields. All waiting goes through waitFor, which polls a condition every 20 ms on the test
 * thread while the game runs on its own. So each helper returns only once the game has reached the
 * named state, or fails with a timeout.
 */
package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import src.GameMIDlet;

/**
 * Starts the game in MicroEmulator with no window, as the phone would, and presses its keys. The
 * game keeps static state, so each test class runs in a JVM of its own (see pom.xml).
 */
final class GameDriver {

    /**
     * Key codes sent for the arrows, select and the soft keys; the number keys use Canvas's
     * KEY_NUM constants instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas start() {
        // The MIDlet is loaded through the system class loader so that its GameCanvas is the same
        // class the test names, which the instanceof check and the cast below depend on.
        Headless.main(new String[] {"--appclassloader", "system", "src.GameMIDlet"});
        waitFor("the game canvas is shown", () -> GameMIDlet.instance != null
                && Display.getDisplay(GameMIDlet.instance).getCurrent() instanceof GameCanvas, 10000);
        return (GameCanvas) Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /** Starts the game and goes from the title to the main menu, ready for keys. */
    static GameCanvas startAtMenu() {
        GameCanvas game = start();
        waitFor("the title", () -> game.state == 2, 10000);
        tap(SELECT);
        waitForMainMenu(game);
        return game;
    }

    /** Starts the game and goes from the title through the main menu into play on stage 0. */
    static GameCanvas startPlaying() {
        GameCanvas game = startAtMenu();
        tap(SELECT);
        waitFor("play", () -> game.state == 9, 10000);
        return game;
    }

    static void waitForMainMenu(GameCanvas game) {
        // Waiting for inputEnabled and for redrawMenu to clear as well keeps the caller's next tap
        // from arriving before the menu takes keys.
        waitFor("the main menu", () -> game.state == 4 && game.inputEnabled && !game.redrawMenu, 10000);
    }

    /** Holds right until the player reaches x. */
    static void runRight(GameCanvas game, int x) {
        runRightUntil(game, "the player to run to x " + x, () -> game.level.player.x >= x);
    }

    /** Runs right through stage 0 until play starts on stage 1. */
    static void finishStageZero(GameCanvas game) {
        runRightUntil(game, "the end of stage 0", () -> game.state == 12);
        waitFor("play on stage 1", () -> game.state == 9 && game.levelIndex == 1, 10000);
    }

    /** Holds right, pressing again whenever a hit or landing stops the run. */
    static void runRightUntil(GameCanvas game, String what, BooleanSupplier condition) {
        Player player = game.level.player;
        press(RIGHT);
        // Each poll that finds the player standing (state 9) presses right again, so a stop does
        // not stall the run until the 60 s timeout.
        waitFor(what, () -> {
            if (player.state == 9) {
                press(RIGHT);
            }
            return condition.getAsBoolean();
        }, 60000);
        release(RIGHT);
    }

    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    static void tap(int key) {
        press(key);
        release(key);
    }

    /** Waits for the game to paint more than count further frames of play. */
    static void waitFrames(GameCanvas game, int count, long millis) {
        long frames = game.frameCount;
        // The comparison is strict: with count 5 and frameCount 100 at the start, this returns
        // once frameCount reaches 106.
        waitFor(count + " frames", () -> game.frameCount > frames + count, millis);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private GameDriver() {
    }
}
