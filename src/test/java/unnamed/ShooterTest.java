/*
 * Watches enemies[0] and enemies[7] from the start of stage 0, then moves the player past the near
 * one. Facing and range are checked through state 1 (firing) and the direction kept at index 4 of
 * each shot in Monster.shots.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** Job 12: stage 0's shooters turn toward the player and fire only when it is within 176 px along x. */
public class ShooterTest {

    private static boolean shotGoing(int direction) {
        for (int i = 0; i < Monster.shots.size(); i++) {
            if (((int[]) Monster.shots.elementAt(i))[4] == direction) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shootersFaceThePlayerAndFireOnlyWithinRange() {
        GameCanvas game = startPlaying();
        Monster near = game.level.enemies[0]; // x 160, 160 px from the player at x 0
        Monster far = game.level.enemies[7]; // x 390, on the player's own floor (y 288)
        boolean[] farFired = new boolean[1];
        waitFor("the near shooter to fire", () -> {
            // farFired is updated on every poll, so even a single frame of firing by the far
            // shooter is caught.
            farFired[0] |= far.state == 1;
            return near.state == 1;
        }, 8000);
        assertTrue(near.facingLeft);
        waitFor("a shot flying left", () -> shotGoing(0), 2000);
        long frames = game.frameCount;
        waitFor("another firing cycle", () -> {
            farFired[0] |= far.state == 1;
            return game.frameCount > frames + 40;
        }, 10000);
        assertFalse("a shooter 390 px away fired", farFired[0]);

        runRight(game, 200);
        // Clearing the old shots means any shot found below was fired after the player moved.
        Monster.shots.removeAllElements();
        waitFor("the near shooter to fire at the player on its right", () -> near.state == 1, 8000);
        assertFalse(near.facingLeft);
        waitFor("a shot flying right", () -> shotGoing(1), 2000);
    }
}
