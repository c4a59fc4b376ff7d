/*
 * Drives one run of play through the player's energy-spending moves in a fixed order. It covers
 * the special at full energy and an attack cutting it short, then a dart, then the refusal below
 * each cost, then the three-attack combo, its finisher and its lapse. Each step waits for state 9
 * (standing) before the next key, because the later steps only work from standing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: the attack combo and its finisher, darts for 10 energy, and the special at full energy. */
public class AttackTest {

    @Test
    public void attacksDartsAndTheSpecial() {
        GameCanvas game = startPlaying();
        Player player = game.level.player;
        player.cooldown = 127; // no hazard interrupts the attacks: hits wait for the cooldown

        assertEquals(100, player.energy);
        tap(Canvas.KEY_NUM9);
        waitFor("the special", () -> player.state == 16, 2000);
        assertTrue("the special spends 50", player.energy >= 50 && player.energy <= 52); // the HUD may add 2
        waitFor("the special's end", () -> player.state == 9, 5000);
        // Energy is refilled by hand so the second special is allowed. It is then cut short at
        // castIndex 6 or later, to check that the next special starts with the flash reset to 0.
        player.energy = 100;
        tap(Canvas.KEY_NUM9);
        waitFor("the special's flash", () -> player.castIndex >= 6, 2000);
        tap(SELECT);
        waitFor("the attack cutting it short", () -> player.state == 10, 1000);
        assertEquals("the next special starts from its first pose, with no flash left on", 0, player.castIndex);
        waitFor("standing again", () -> player.state == 9, 2000);

        int energy = player.energy;
        tap(Canvas.KEY_NUM9); // refused below full energy, so the dart below starts from standing
        tap(Canvas.KEY_NUM7);
        waitFor("a dart", () -> player.state == 21, 2000);
        // A difference of 8 is also accepted, for a refill of 2 that lands between the dart's cost
        // and this check.
        assertTrue("a dart spends 10", energy - player.energy == 10 || energy - player.energy == 8);
        waitFor("the dart in flight", () -> player.effects.size() == 1, 2000);
        waitFor("standing again", () -> player.state == 9, 2000);

        player.energy = 5;
        tap(Canvas.KEY_NUM7); // refused below 10, so the crouch below starts from standing
        press(Canvas.KEY_NUM8);
        waitFor("the crouch", () -> player.state == 11, 2000);
        release(Canvas.KEY_NUM8);
        assertTrue(player.energy < 10);

        for (int count = 1; count <= 3; count++) {
            // combo copies count because the lambda needs an effectively final variable. Three
            // taps give comboCount 1, 2 and 3. The fourth tap gives the finisher (state 20) and
            // sets the count back to 0.
            int combo = count;
            tap(SELECT);
            waitFor("attack " + combo, () -> player.comboCount == combo, 1000);
        }
        tap(SELECT);
        waitFor("the finisher", () -> player.state == 20, 1000);
        assertEquals(0, player.comboCount);

        waitFor("standing again", () -> player.state == 9, 2000);
        tap(SELECT);
        waitFor("a plain attack", () -> player.comboCount == 1 && player.state == 10, 1000);
        // With no further tap, the count must drop back to 0 within 3 seconds.
        waitFor("the combo to lapse", () -> player.comboCount == 0, 3000);
    }
}
