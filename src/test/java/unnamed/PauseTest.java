/*
 * Starts play once for both tests and checks the two ways into 暂停 (state 18) and the pause menu
 * (state 5) with its three rows. Each test must end in play (state 9), since the other may run
 * after it. assertFrozen requires frameCount to stay the same over 400 ms.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import src.GameMIDlet;

/** Jobs 18 and 19: pausing, and the pause menu. Each test starts and ends in play. */
public class PauseTest {

    private static GameCanvas game;

    @BeforeClass
    public static void toPlay() {
        game = startPlaying();
    }

    private static void assertFrozen() {
        long frames = game.frameCount;
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals("play went on while paused", frames, game.frameCount);
    }

    @Test
    public void rightSoftKeyAndHidingTheCanvasPause() {
        tap(SOFT_RIGHT);
        waitFor("暂停", () -> game.state == 18, 2000);
        assertFrozen();
        tap(SOFT_RIGHT);
        waitFor("play again", () -> game.state == 9, 2000);

        Display display = Display.getDisplay(GameMIDlet.instance);
        // Showing a Form in place of the canvas hides it, which must pause play; setting the
        // canvas back must leave play paused.
        display.setCurrent(new Form("")); // another screen hides the canvas
        waitFor("暂停 once hidden", () -> game.state == 18, 2000);
        display.setCurrent(game);
        assertFrozen();
        tap(SOFT_RIGHT);
        waitFor("play again", () -> game.state == 9, 2000);
    }

    @Test
    public void pauseMenuResumesShowsHelpAndGoesBackToTheMainMenu() {
        tap(SOFT_LEFT);
        waitFor("the pause menu", () -> game.state == 5, 2000);
        assertTrue(game.continueAvailable);
        assertFrozen();
        tap(SELECT);
        waitFor("继续游戏", () -> game.state == 9, 2000);

        // These three taps are sent with no waits between them, so the game must take them in
        // order: pause menu, down to the second row, select.
        tap(SOFT_LEFT);
        tap(DOWN);
        tap(SELECT);
        waitFor("帮助", () -> game.state == 7, 2000);
        tap(SELECT);
        waitFor("back to the pause menu", () -> game.state == 5, 2000);

        tap(DOWN);
        tap(DOWN);
        tap(SELECT);
        waitFor("返回菜单", () -> game.state == 4, 2000);
        assertFalse(game.continueAvailable);
        // Returning to the main menu must clear continueAvailable and the level's enemies, so the
        // select below starts a fresh game.
        assertNull(game.level.enemies);

        waitForMainMenu(game);
        tap(SELECT);
        waitFor("a new game", () -> game.state == 9, 5000);
    }
}
