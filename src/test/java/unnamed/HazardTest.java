/*
 * Takes play to stage 1 and stands the player first by the lamp and then on the trap. standAt
 * keeps hits off on the way there, and hit catches each health drop together with the frame it
 * landed on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** Job 13: on stage 1, a lit lamp's fire burns the player, and so does an open trap, with a cooldown. */
public class HazardTest {

    private static GameCanvas game;
    private static Player player;

    /** Stands the player at x, kept from harm on the way, and lets hazards hit from there. */
    private static void standAt(int x) {
        player.cooldown = 127; // hits wait for the cooldown
        runRight(game, x);
        waitFor("standing", () -> player.state == 9, 2000);
        player.cooldown = 0;
    }

    /** Waits for the next hit and returns the frame it landed on. */
    private static long hit(int damage) {
        int health = player.health;
        waitFor("a hit", () -> player.health < health, 10000);
        long frame = game.frameCount;
        // The drop must equal the damage exactly, so two hits landing between polls would fail
        // here.
        assertEquals(health - damage, player.health);
        return frame;
    }

    @Test
    public void lampFireAndTrapsHurtThePlayer() {
        game = startPlaying();
        player = game.level.player;
        player.cooldown = 127;
        finishStageZero(game);

        standAt(366); // by the lamp at x 360, whose fire spans x 370 to 414
        hit(10);
        assertTrue(game.level.background.fireOn);
        assertEquals(17, player.state);

        standAt(566); // on the trap at x 562, out of the lamp at x 506's reach
        long first = hit(12);
        assertTrue(game.level.background.trapOpen);
        // 4 frames knocked back, then the 3 frame cooldown, before the trap hits again
        long second = hit(12);
        // The bound of 6 is one frame under the 4 + 3 frames noted above.
        assertTrue("hit again after " + (second - first) + " frames", second - first >= 6);
    }
}
