/*
 * Plays through stage 0 to stage 1 and checks the first walker's patrol. Then, while paused, it
 * checks dart hits on the boss by calling checkCollisions directly, restoring every field it
 * changed. Finally it fights the boss by tapping attacks whenever the player stands, until play
 * ends and the ending and thank-you screens run out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

import src.GameMIDlet;

/** Jobs 14 to 16: stage 0's end leads to stage 1, whose boss's defeat leads to the ending. */
public class StageOneTest {

    @Test
    public void finishingStageZeroLeadsToTheBossAndTheEnding() {
        GameCanvas game = startPlaying();
        Player player = game.level.player;
        BossEnemy boss = game.level.boss;
        finishStageZero(game);
        assertEquals(1, game.levelIndex);
        assertEquals(168, player.y);
        assertEquals(7, game.level.enemies.length);
        Monster walker = game.level.enemies[0]; // patrols from x 168 back to 96
        assertEquals(1, walker.type);
        long frames = game.frameCount;
        int[] lowest = {walker.x};
        waitFor("the walker's patrol", () -> {
            lowest[0] = Math.min(lowest[0], walker.x);
            // The range 94 to 170 is the patrol from 96 to 168 with 2 px to spare at each end.
            assertTrue(walker.x >= 94 && walker.x <= 170);
            return game.frameCount > frames + 30;
        }, 10000);
        assertTrue(lowest[0] < 150);
        assertFalse(boss.awake);

        // Darts, checked while paused: a sleeping boss takes none. An awake one takes a plain dart
        // once, so it is spent and spares the walker beside the boss, and the next dart hits too.
        tap(SOFT_RIGHT);
        waitFor("the pause", () -> game.state == 18, 2000);
        short walkerX = walker.x, walkerY = walker.y;
        // A dart is placed right on the boss by hand, so checkCollisions can be called without
        // waiting for it to fly.
        player.effects.addElement(new int[] {boss.posX, boss.posY, 0, 0, 1});
        game.level.checkCollisions();
        assertEquals(110, boss.health);
        // The dart must stay in effects: a sleeping boss neither takes damage nor uses it up.
        assertEquals(1, player.effects.size());
        boss.awake = true;
        walker.x = boss.posX;
        walker.y = boss.posY;
        byte hits = walker.hitPoints;
        player.effects.addElement(new int[] {boss.posX, boss.posY, 0, 0, 1});
        game.level.checkCollisions();
        assertEquals(108, boss.health);
        // Health going from 110 to 108 shows a plain dart deals 2 to the boss, and the emptied
        // list shows the dart was spent before it could reach the walker.
        assertEquals(0, player.effects.size());
        assertEquals(hits, walker.hitPoints);
        // Everything changed is put back before resuming, so the fight below starts against a
        // sleeping boss at 110.
        boss.awake = false;
        boss.health = 110;
        walker.x = walkerX;
        walker.y = walkerY;
        tap(SOFT_RIGHT);

        runRight(game, 1201);
        waitFor("the boss to wake", () -> boss.awake, 2000);
        assertEquals(110, boss.health);
        long woke = game.frameCount;
        waitFor("the boss to get up", () -> boss.state != 2, 10000);
        assertTrue("it idles for 12 frames or more", game.frameCount - woke >= 12);
        boolean[] hurt = new boolean[1];
        waitFor("the boss's defeat", () -> {
            hurt[0] |= boss.health < 110;
            // The test keeps the player alive: only the boss's health is at stake here.
            if (player.health < 50) {
                player.health = 100;
            }
            if (player.state == 9) {
                // Keys are sent only while the player is standing, so taps do not pile up during a
                // move; at full energy the key code 57 is sent instead of SELECT.
                tap(player.energy == 100 ? 57 : SELECT);
            }
            return game.state != 9;
        }, 120000);
        assertTrue(hurt[0]);
        assertEquals("the boss died", 3, boss.state);
        assertTrue(player.health > 0);
        waitFor("the ending text", () -> game.state == 21, 5000);
        waitFor("the thank-you screen", () -> game.state == 20, 30000);
        waitFor("the MIDlet's end", () -> GameMIDlet.instance == null, 5000);
        assertEquals(0, game.levelIndex);
    }
}
