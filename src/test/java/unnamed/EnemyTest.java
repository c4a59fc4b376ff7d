/*
 * Plays stage 0 from x 0 to check three enemy rules in turn. Ledge shots miss a standing player
 * while floor shots hit for 10. Three darts take enemies[4] from 6 hitPoints to its death. The
 * dead enemy comes back only after the camera has moved on. The player's cooldown is set to 127 to
 * hold off hits during a step, and to 0 to let them land.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 12's rules on stage 0: collision boxes stand up from their bottom edge, darts count an
 * enemy's hitPoints down to its death, and a dead enemy respawns only once well off screen.
 */
public class EnemyTest {

    @Test
    public void shotsHitByTheirBottomEdgeAndDartsKillAnEnemyThatRespawnsOffScreen() {
        GameCanvas game = startPlaying();
        GameLevel level = game.level;
        Player player = level.player;
        Monster high = level.enemies[0]; // x 160 on a ledge at y 216
        Monster floor = level.enemies[4]; // x 240 on the player's floor at y 288

        // At x 0 only the ledge shooter is in range; its shots pass over the player's head.
        waitFor("a shot from the ledge", () -> Monster.shots.size() > 0, 8000);
        waitFor("the shot to pass", () -> Monster.shots.size() == 0, 5000);
        assertEquals(100, player.health);
        assertTrue(high.alive);

        // At x 84 the floor shooter is in range, and its shot's 12 px box 25 px below its y meets
        // the player's box, which stands 30 px up from y 288.
        runRight(game, 84);
        waitFor("a shot to hit", () -> player.health < 100, 10000);
        assertEquals(90, player.health);

        player.cooldown = 127; // hits wait for the cooldown
        waitFor("standing", () -> player.state == 9, 2000);
        assertEquals(6, floor.hitPoints);
        // Each dart must take 2 hitPoints: 6 to 4, then 4 to 2, and the third dart must leave 0 or
        // less and kill it. after copies left for the lambda.
        for (int left = 4; left >= 2; left -= 2) {
            int after = left;
            tap(Canvas.KEY_NUM7);
            waitFor("a dart to hit", () -> floor.hitPoints == after, 3000);
            assertEquals("stunned", 3, floor.state);
            waitFor("standing", () -> player.state == 9, 2000);
        }
        tap(Canvas.KEY_NUM7);
        waitFor("the last dart to kill", () -> !floor.alive, 3000);
        assertTrue(floor.hitPoints <= 0);
        waitFor("the blast", () -> level.effects.size() > 0, 1000);

        // Respawns are checked with the player's hits, which wait for the cooldown, so standing
        // here lets them run: x 240 is on screen, and it stays dead until the camera passes x 260.
        player.cooldown = 0;
        waitFrames(game, 5, 2000);
        assertFalse(floor.alive);
        runRightUntil(game, "the camera to pass x 260", () -> level.cameraX > 260);
        // Set to 0 again after the run, so the respawn check can run from the new position.
        player.cooldown = 0;
        waitFor("the respawn", () -> floor.alive, 3000);
        // The enemy must come back at its starting x 240 with its full 6 hitPoints.
        assertEquals(6, floor.hitPoints);
        assertEquals(240, floor.x);
    }
}
