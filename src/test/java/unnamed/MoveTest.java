/*
 * Runs one sequence of moves on stage 0: a higher jump by pressing 2 again while rising, a plain
 * jump, jumps right and left, a run that stops dead on release, and a crouch. landing waits after
 * each jump so the next one starts from a standing tick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 8: running, jumping up, higher and sideways, crouching, and landing on the floor. */
public class MoveTest {

    private static GameCanvas game;
    private static Player player;

    /**
     * Waits for the player to land back on the floor at y 288 and stand there for a frame (a jump
     * starts only from a standing tick), and returns the highest point. A jump falls in its own
     * states, never as a drop (state 15).
     */
    private static int landing() {
        // top is a one-element array so the lambda can lower it on every poll.
        int[] top = {player.y};
        waitFor("the landing", () -> {
            top[0] = Math.min(top[0], player.y);
            assertNotEquals(15, player.state);
            return player.state == 9 && player.y == 288 && top[0] < 288;
        }, 5000);
        waitFrames(game, 1, 2000);
        return top[0];
    }

    @Test
    public void runsJumpsAndCrouches() {
        game = startPlaying();
        player = game.level.player;
        player.cooldown = 127; // no hazard interrupts the moves: hits wait for the cooldown

        tap(Canvas.KEY_NUM2);
        waitFor("the rise", () -> player.state == 5, 2000);
        tap(Canvas.KEY_NUM2);
        // A plain jump tops out at y 238, 50 px above the floor, so any higher point shows the
        // second press took effect.
        assertTrue("2 pressed again while rising jumps higher", landing() < 238);
        tap(Canvas.KEY_NUM2);
        assertEquals(238, landing());
        assertEquals(0, player.x);

        tap(Canvas.KEY_NUM3);
        landing();
        short right = player.x;
        // Each sideways jump must carry the player more than 30 px.
        assertTrue(right > 30);
        tap(Canvas.KEY_NUM1);
        landing();
        assertTrue(player.x < right - 30);

        short from = player.x;
        press(Canvas.KEY_NUM6);
        waitFor("the run", () -> player.state == 1 && player.x > from + 30, 3000);
        release(Canvas.KEY_NUM6);
        waitFor("the stop", () -> player.state == 9, 1000);
        short stop = player.x;
        waitFrames(game, 3, 2000);
        // Three frames after the stop, x must be unchanged, so the player may not slide.
        assertEquals(stop, player.x);

        press(Canvas.KEY_NUM8);
        waitFor("the crouch", () -> player.state == 11, 1000);
        release(Canvas.KEY_NUM8);
        waitFor("standing up", () -> player.state == 9, 1000);
        assertEquals(288, player.y);
    }
}
