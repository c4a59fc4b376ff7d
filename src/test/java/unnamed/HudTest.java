/*
 * Sets energy to 95 and times the refills by frameCount: 95 to 97, then 99, then 100, capped there
 * with no further change 25 frames later.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** Job 10: energy refills 2 every 20 frames, up to 100. */
public class HudTest {

    @Test
    public void energyRefillsTwoEveryTwentyFramesUpToFull() {
        GameCanvas game = startPlaying();
        Player player = game.level.player;
        player.energy = 95;
        waitFor("the first refill", () -> player.energy == 97, 3000);
        long first = game.frameCount;
        waitFor("the second refill", () -> player.energy == 99, 3000);
        long gap = game.frameCount - first;
        // The window of 19 to 21 allows for frames painted between a refill and the poll that sees
        // it.
        assertTrue("refilled after " + gap + " frames", gap >= 19 && gap <= 21);
        waitFor("a full bar", () -> player.energy == 100, 3000);
        waitFrames(game, 25, 5000); // past another refill's time
        assertEquals(100, player.energy);
    }
}
