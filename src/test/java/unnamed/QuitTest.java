/*
 * Moves the cursor up, wrapping onto 退出游戏, selects it, and checks that the thank-you screen counts
 * to 10 before GameMIDlet.instance becomes null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

import src.GameMIDlet;

/** Job 7: 退出游戏 shows the thank-you screen for its frames, then the MIDlet ends. */
public class QuitTest {

    @Test
    public void quitShowsThanksThenEndsTheMidlet() {
        GameCanvas game = startAtMenu();
        tap(UP);
        waitFor("the cursor on 退出游戏", () -> game.counter == 3, 2000);
        tap(SELECT);
        waitFor("the thank-you screen", () -> game.state == 20, 2000);
        waitFor("its last frame", () -> game.counter == 10, 5000);
        assertEquals(20, game.state);
        waitFor("the MIDlet's end", () -> GameMIDlet.instance == null, 2000);
    }
}
