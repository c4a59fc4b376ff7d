/*
 * Lets the first trap kill the player, then checks the game-over screen, the return to the main
 * menu with its top row selected, and that a new game resets the level, health and position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** Job 17: health 0 ends play, game over shows, and a key returns to the main menu. */
public class GameOverTest {

    @Test
    public void dyingShowsGameOverAndAKeyReturnsToTheMenu() {
        GameCanvas game = startPlaying();
        Player player = game.level.player;
        player.health = 12; // the first trap's 12 points finish the player
        press(RIGHT);
        waitFor("the player's death", () -> game.state == 12, 10000);
        release(RIGHT);
        assertEquals(0, player.health);
        waitFor("游戏结束", () -> game.state == 10 && game.counter >= 3, 5000);
        tap(SELECT);
        // Only 300 ms is allowed, so the menu must follow the key straight away.
        waitFor("the main menu", () -> game.state == 4, 300);
        assertEquals("开始游戏 is selected", 0, game.counter);
        waitForMainMenu(game);
        tap(SELECT);
        waitFor("a new game", () -> game.state == 9, 5000);
        assertEquals(0, game.levelIndex);
        assertEquals(100, player.health);
        assertEquals(0, player.x);
    }
}
