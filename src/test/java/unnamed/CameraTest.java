/*
 * Runs right across stage 0 and part of the way back, checking that the camera keeps the player
 * inside the 176 px wide view and stops at the stage's edges.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** Job 11: the camera follows the player and stays within stage 0 (35x14 cells of 24 px). */
public class CameraTest {

    @Test
    public void cameraFollowsThePlayerWithinTheStage() {
        GameCanvas game = startPlaying();
        GameLevel level = game.level;
        Player player = level.player;
        player.cooldown = 127; // no hazard interrupts the run: hits wait for the cooldown

        runRight(game, 300);
        assertTrue(level.cameraX > 0);
        assertTrue(player.x - level.cameraX >= 0 && player.x - level.cameraX < 176);

        runRight(game, 770);
        // At x 770 the camera must be pinned at its right limit: 35 * 24 = 840 px of stage less
        // 176 px gives 664. cameraY must stay between 0 and 336 - 208 = 128.
        assertEquals(35 * 24 - 176, level.cameraX);
        assertTrue(level.cameraY >= 0 && level.cameraY <= 14 * 24 - 208);

        press(LEFT);
        waitFor("the run back left", () -> player.x <= 500, 10000);
        release(LEFT);
        assertTrue(level.cameraX < 35 * 24 - 176);
        assertTrue(player.x - level.cameraX >= 0 && player.x - level.cameraX < 176);
    }
}
