/*
 * Starts the game once for the whole class and checks the main menu's four-row cursor, the 关于
 * screen and the five 帮助 pages. The tests share one game, so each must leave the cursor on row 0
 * for whichever test JUnit runs next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 5 and 6 from the main menu. Each test starts and ends there with 开始游戏 selected. */
public class MenuTest {

    private static GameCanvas game;

    @BeforeClass
    public static void toTheMainMenu() {
        game = startAtMenu();
    }

    /**
     * Moves only downward, one row per tap, waiting for each move; the wrap from row 3 to row 0
     * lets it reach any row.
     */
    private static void moveTo(int row) {
        while (game.counter != row) {
            short from = game.counter;
            tap(DOWN);
            waitFor("the cursor to move", () -> game.counter != from, 2000);
        }
    }

    @Test
    public void cursorWrapsAroundFourRows() {
        tap(UP);
        waitFor("up from the top row to 退出游戏", () -> game.counter == 3, 2000);
        tap(DOWN);
        waitFor("down from 退出游戏 to the top row", () -> game.counter == 0, 2000);
        tap(DOWN);
        waitFor("down one row", () -> game.counter == 1, 2000);
        tap(UP);
        waitFor("up one row", () -> game.counter == 0, 2000);
    }

    @Test
    public void aboutOpensAndGoesBackByKey() {
        moveTo(2);
        tap(SELECT);
        waitFor("关于", () -> game.state == 8, 2000);
        tap(SELECT);
        waitFor("back to the menu by select", () -> game.state == 4, 2000);
        tap(Canvas.KEY_NUM5);
        waitFor("关于 again by 5", () -> game.state == 8, 2000);
        tap(SOFT_RIGHT);
        waitFor("back to the menu by the right soft key", () -> game.state == 4, 2000);
        moveTo(0);
    }

    @Test
    public void helpTurnsFivePagesAndReturnsToTheMainMenu() {
        moveTo(1);
        tap(SOFT_LEFT);
        waitFor("帮助 on its first page", () -> game.state == 7 && game.pageCount == 5, 2000);
        assertEquals(0, game.counter);
        // No wait follows, since the page should not change; the later wait for page 2 shows it
        // stayed on page 1.
        tap(LEFT); // stays on the first page
        tap(RIGHT);
        waitFor("page 2", () -> game.counter == 1, 2000);
        for (int page = 3; page <= 6; page++) {
            // Four taps from page 2 would pass page 5. The LEFT below landing on page 4 (counter
            // 3) shows the last tap stopped at page 5.
            tap(RIGHT); // the last one stays on page 5
        }
        tap(LEFT);
        waitFor("page 4", () -> game.counter == 3, 2000);
        tap(Canvas.KEY_NUM5);
        waitFor("the main menu", () -> game.state == 4, 2000);
        assertEquals(0, game.counter);
    }
}
