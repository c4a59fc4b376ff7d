/*
 * Follows a new game from launch through the splash (state 0), title (2), main menu (4), loading
 * (19) and opening wipe (13) to play (9). It then checks that the player stands still at x 0 on
 * the floor at y 288, and that pausing and restarting the MIDlet leaves play on 暂停.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 4: splash, title, main menu, and a new game on stage 0. */
public class StartTest {

    @Test
    public void startsAndReachesPlayOnStageZero() throws Exception {
        GameCanvas game = start();
        waitFor("the splash screens", () -> game.state == 0 && game.splashImage != null, 5000);
        waitFor("the title", () -> game.state == 2, 10000);
        assertTrue(game.titleImage != null);

        tap(SELECT);
        waitFor("the main menu", () -> game.state == 4, 2000);
        assertEquals(0, game.counter);
        waitForMainMenu(game);

        tap(SELECT);
        waitFor("loading", () -> game.state == 19, 2000);
        waitFor("the opening wipe", () -> game.state == 13, 2000);
        waitFor("play", () -> game.state == 9, 5000);

        Player player = game.level.player;
        assertEquals(0, game.levelIndex);
        assertEquals(9, game.level.enemies.length);
        assertEquals(0, player.x);
        assertEquals(288, player.y);
        // y must still be 288 five frames later, so the player neither falls nor rises.
        waitFrames(game, 5, 5000);
        assertEquals(288, player.y);
        assertEquals(9, player.state);

        // The phone may pause the MIDlet and start it again: play waits on 暂停 for the soft key.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitFor("暂停", () -> game.state == 18, 2000);
        tap(SOFT_RIGHT);
        waitFrames(game, 2, 2000);
    }
}
