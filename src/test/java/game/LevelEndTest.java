/*
 * JUnit tests, run in name order, drive one shared running game through pausing, clearing,
 * replaying and failing a level, then check Score arithmetic directly. The class setup reaches the
 * level map, and each game-driving test leaves the game where the next expects it. Test b clears
 * the first level, which opens the second and leaves the map selection at index 1. Tests c and d
 * rely on that state. Test e builds its own Score and touches no screen.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import z.playw.AnimalCircus.Mid;

/**
 * Name-ascending order is required, because tests b, c and d read the unlocked count and map
 * selection left behind by the test before them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {

    @BeforeClass
    public static void start() throws Exception {
        GameRun.toMainMenu();
        GameRun.choose(7);
        GameRun.toMap();
    }

    /**
     * Reads a private int field of GameCanvas from the live canvas by reflection. getDeclaredField
     * only finds fields declared on GameCanvas itself, and throws NoSuchFieldException for any
     * other name.
     */
    static int tally(String name) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(GameRun.canvas);
    }

    @Test
    public void a_pauseMenuResumesRestartsAndQuits() throws Exception {
        LevelScene scene = GameRun.startLevel();
        GameRun.press(GameRun.RIGHT_SOFT);
        // The pause menu is recognised only when menuPage, panelGroup and type all match at once,
        // polled until the 5000 ms timeout.
        GameRun.waitFor("the pause menu", () -> GameCanvas.menuPage == 1 && GameCanvas.panelGroup == 7 && GameCanvas.type == 1, 5000);
        // The clock is sampled, then sampled again after half a second; an unchanged value shows
        // that play is frozen while the menu is up.
        long paused = LevelScene.elapsedTime;
        Thread.sleep(500);
        assertEquals("play stops while paused", paused, LevelScene.elapsedTime);
        GameRun.choose(29);
        // Resuming is proven by the clock moving past the paused value, not only by menuPage
        // returning to 0.
        GameRun.waitFor("play", () -> GameCanvas.menuPage == 0 && LevelScene.elapsedTime > paused, 5000);
        // Called as the platform would when the canvas leaves the screen; the game must answer by
        // opening the pause menu again.
        GameRun.canvas.hideNotify();
        GameRun.waitFor("the pause menu", () -> GameCanvas.menuPage == 1 && GameCanvas.type == 1, 5000);
        GameRun.choose(11);
        GameRun.waitFor("help", () -> GameCanvas.panelGroup == 5 && GameCanvas.type == 1, 5000);
        // From help, the right soft key goes back to the pause menu rather than leaving the pause.
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.waitFor("the pause menu", () -> GameCanvas.panelGroup == 7 && GameCanvas.type == 1, 5000);
        GameRun.choose(46);
        LevelScene again = GameRun.inLevel(0);
        // A restart must build a new LevelScene object, and its clock must stay below the paused
        // value plus 2000 ms. For example, a pause at 3000 requires a value under 5000.
        assertTrue("the level is loaded anew", again != scene && LevelScene.elapsedTime < paused + 2000);
        // Quitting from the pause menu asks for confirmation in a dialog, accepted with the left
        // soft key. The test then returns to the map so that test b starts from the same place as
        // the class setup.
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.choose(30);
        GameRun.dialog();
        GameRun.press(GameRun.LEFT_SOFT);
        GameRun.toMenu(0);
        GameRun.choose(7);
        GameRun.toMap();
    }

    @Test
    public void b_clearedLevelTalliesItsScoreSavesAndOpensTheNextLevel() throws Exception {
        GameRun.startLevel();
        // The level is ended through GameRun.cheat, after which the result page (menuPage 2) must
        // appear.
        GameRun.cheat();
        GameRun.waitFor("the result", () -> GameCanvas.menuPage == 2, 5000);
        // The second level is already open by the time the result page shows.
        assertEquals(2, GameCanvas.unlockedCount);
        Score score = GameCanvas.scoreData;
        // The score table follows the result page after about ten seconds, hence the longer 15000
        // ms wait.
        GameRun.waitFor("the score table after 10 seconds", () -> GameCanvas.menuPage == 4, 15000);
        GameRun.waitFor("the tally", () -> GameCanvas.overlayCount == 1, 10000);
        assertEquals(score.timePoints, tally("tallyTime"));
        // The total is the three tier points plus the time points. A first clear is always a new
        // best, so the best equals this total.
        assertEquals(score.tierOnePoints + score.tierTwoPoints + score.tierThreePoints + score.timePoints, score.totalScore);
        assertTrue(score.isNewBest);
        assertEquals(score.totalScore, score.bestScore);
        GameRun.waitFor("the record shown", () -> GameCanvas.showRecord, 7000);
        GameRun.press(GameRun.FIRE);
        // Checked without waiting: FIRE moves straight to page 5.
        assertEquals(5, GameCanvas.menuPage);
        // With only the first level ever cleared, the sum of best scores over all levels equals
        // this level's best.
        assertEquals("the sum of all best scores", score.bestScore, tally("tallyTotal"));
        // Reads the saved record field by field: a byte expected to be 2, an int that is skipped,
        // another byte 2, then this level's rank and best score.
        DataInputStream saved = Mid.openRecord("willis_gl");
        assertEquals(2, saved.readByte());
        saved.readInt();
        assertEquals(2, saved.readByte());
        assertEquals(score.rank, saved.readByte());
        assertEquals(score.bestScore, saved.readInt());
        GameRun.press(GameRun.FIRE);
        // The second FIRE leaves the score screens. The map must reopen with the selection on
        // level index 1, which c and d continue from.
        GameRun.waitFor("the map at the next level", () -> GameCanvas.pageIndex == 4 && !GameCanvas.pending && GameCanvas.vtnLevel == 1, 15000);
    }

    @Test
    public void c_replayingAnEarlierLevelUnlocksNoOther() throws Exception {
        // LEFT moves the selection from index 1 back to index 0, the level that is already
        // cleared.
        GameRun.press(GameRun.LEFT);
        GameRun.playAndClear();
        GameRun.toMap();
        // Replaying a cleared level keeps the count at 2, so only a first clear opens a new level.
        assertEquals(2, GameCanvas.unlockedCount);
    }

    @Test
    public void d_failedLevelRetriesWithTheLeftSoftKeyAndQuitsWithTheRight() throws Exception {
        // Clearing level index 0 in test c moves the selection on to index 1, where this test
        // starts.
        assertEquals(1, GameCanvas.vtnLevel);
        LevelScene scene = GameRun.startLevel();
        GameRun.missUntilFailed(scene);
        // missUntilFailed ends with the scene in phase 4, the phase this test treats as failed.
        assertEquals(4, scene.phase);
        GameRun.press(GameRun.LEFT_SOFT);
        // The left soft key retries: a fresh scene for level index 1 starts with 3 lives again.
        scene = GameRun.inLevel(1);
        assertEquals(3, scene.player.lives);
        GameRun.missUntilFailed(scene);
        // The right soft key quits to main menu page 0, which is where the class ends.
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
    }

    @Test
    public void e_scoreCountsPointsAndRanksOnlyANewBest() {
        Score score = new Score();
        score.rankGoldMin = 3000;
        score.rankSilverMin = 2000;
        score.rankBronzeMin = 1000;
        score.tierOneCount = 2;
        score.tierTwoCount = 3;
        score.tierThreeCount = 1;
        score.elapsedMillis = 10999;
        // Counts of 2, 3 and 1 give 1000 + 600 + 500 + 200 = 2300. That lies between the silver
        // minimum 2000 and the gold minimum 3000, so the rank is 2.
        score.finish();
        assertEquals(1000 + 600 + 500 + 200, score.totalScore);
        assertTrue(score.isNewBest);
        assertEquals(2, score.rank);
        // After reset, the same tier-one and tier-two counts give 1800. The missing 500 is the
        // tier-three item that reset cleared.
        score.reset();
        score.tierOneCount = 2;
        score.tierTwoCount = 3;
        score.finish();
        assertEquals("reset clears every count", 1800, score.totalScore);
        score.tierOneCount = 3;
        // Raising tier one from 2 to 3 adds 500 and gives 2300 again. That equals the stored best,
        // and a tie is not a new best, so the rank is unchanged.
        score.finish();
        assertEquals("a tie is no new best", 2300, score.totalScore);
        assertFalse(score.isNewBest);
        assertEquals(2, score.rank);
        score.tierOneCount = 5;
        // Two more tier-one items push the total past the gold minimum of 3000, so the rank
        // becomes 1.
        score.finish();
        assertEquals(1, score.rank);
        // clearAll wipes the stored best, the new-best flag and the rank together.
        score.clearAll();
        assertEquals(0, score.bestScore);
        assertFalse(score.isNewBest);
        assertEquals(0, score.rank);
    }
}
