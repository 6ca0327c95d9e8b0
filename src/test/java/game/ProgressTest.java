/*
 * JUnit tests, run in name order, follow saved progress through one running game. They cover: a
 * first play with one unlocked level, moving along the map route, clearing and continuing, a full
 * restart, starting a new game, and the cheat code. The first assertions expect storage with no
 * progress, and each later test depends on what the earlier ones saved.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import z.playw.AnimalCircus.Mid;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {

    @BeforeClass
    public static void start() throws Exception {
        GameRun.toMainMenu();
    }

    /**
     * Waits until the map page is showing, no transition is pending and the selection is on the
     * given index. The message shows the index counted from one.
     */
    static void toMap(int level) throws InterruptedException {
        GameRun.waitFor("the map at level " + (level + 1), () -> GameCanvas.pageIndex == 4 && !GameCanvas.pending && GameCanvas.vtnLevel == level, 15000);
    }

    /**
     * Presses one key and requires the map selection to be at the given index afterwards.
     */
    static void key(int code, int level) throws InterruptedException {
        GameRun.press(code);
        assertEquals(level, GameCanvas.vtnLevel);
    }

    @Test
    public void a_playWithoutProgressOpensTheMapAtLevelOne() throws Exception {
        GameRun.choose(7);
        toMap(0);
        assertEquals(1, GameCanvas.unlockedCount);
    }

    @Test
    public void b_directionKeysFollowTheRouteAndLockedLevelsDoNotStart() throws Exception {
        // LEFT at index 0 stays put. RIGHT reaches index 1, which is still locked, so FIRE must
        // leave the map page unchanged after 300 ms.
        key(GameRun.LEFT, 0);
        key(GameRun.RIGHT, 1);
        GameRun.press(GameRun.FIRE);
        Thread.sleep(300);
        assertEquals("a locked level does not start", 4, GameCanvas.pageIndex);
        for (int i = 2; i <= 9; i++) {
            // The '6' key steps right like RIGHT, through indexes 2 to 9.
            key('6', i > 9 ? 9 : i);
        }
        // At index 9, RIGHT does not move. UP reaches 10, LEFT goes on to 11, RIGHT returns to 10
        // and DOWN to 9, so the route turns at this point.
        key(GameRun.RIGHT, 9);
        key(GameRun.UP, 10);
        key(GameRun.LEFT, 11);
        key(GameRun.RIGHT, 10);
        key(GameRun.DOWN, 9);
        for (int i = 8; i >= 0; i--) {
            // The '4' key steps left all the way back to index 0.
            key('4', i);
        }
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
    }

    @Test
    public void c_clearedLevelIsSavedAndContinueOpensTheLastUnlocked() throws Exception {
        GameRun.choose(7);
        toMap(0);
        GameRun.playAndClear();
        // A clear moves the map to index 1 and raises the unlocked count to 2.
        toMap(1);
        assertEquals(2, GameCanvas.unlockedCount);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
        // With progress saved, play opens menu page 1 instead of the map. Entry 15 there continues
        // at the last unlocked level, index 1.
        GameRun.choose(7);
        GameRun.toMenu(1);
        GameRun.choose(15);
        toMap(1);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
    }

    @Test
    public void d_progressIsThereAgainAfterARestart() throws Exception {
        // The best score saved in test c must be positive, so it can be compared after the
        // restart.
        int best = GameCanvas.scoreBook[0].bestScore;
        assertTrue(best > 0);
        GameRun.choose(13);
        GameRun.dialog();
        GameRun.press(GameRun.LEFT_SOFT);
        GameRun.waitFor("the end", () -> Mid.instance == null, 5000);
        // After the MIDlet is ended and started again, the game first shows menu page 4. The
        // unlocked count and best score must both be read back from storage.
        GameRun.restart();
        GameRun.toMenu(4);
        assertEquals(2, GameCanvas.unlockedCount);
        assertEquals(best, GameCanvas.scoreBook[0].bestScore);
        GameRun.choose(20);
        // Choosing entry 20 on that page leads to the intro, where the '5' key moves on to the
        // main menu.
        GameRun.waitFor("the intro", () -> GameCanvas.pageIndex == 3 && GameCanvas.stage == 3, 10000);
        GameRun.press('5');
        GameRun.toMenu(0);
    }

    @Test
    public void e_newGameAsksThenClearsTheProgress() throws Exception {
        GameRun.choose(7);
        GameRun.toMenu(1);
        GameRun.choose(14);
        GameRun.dialog();
        // Declining the new-game question keeps all progress.
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(1);
        assertEquals(2, GameCanvas.unlockedCount);
        GameRun.choose(14);
        GameRun.dialog();
        // Confirming resets progress: the map opens at index 0, only one level is unlocked and the
        // first best score is 0.
        GameRun.press(GameRun.LEFT_SOFT);
        toMap(0);
        assertEquals(1, GameCanvas.unlockedCount);
        assertEquals(0, GameCanvas.scoreBook[0].bestScore);
    }

    @Test
    public void f_cheatCodeUnlocksEveryLevelOnlyWhileItsSwitchIsOn() throws Exception {
        // Typing the cheat changes nothing while Mid.pending is false. With it true, all 25 levels
        // unlock. The flag is cleared again afterwards.
        GameRun.typeCheat();
        assertEquals(1, GameCanvas.unlockedCount);
        Mid.pending = true;
        GameRun.typeCheat();
        assertEquals(25, GameCanvas.unlockedCount);
        Mid.pending = false;
    }
}
