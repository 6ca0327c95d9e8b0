/*
 * Tests how items are launched, land on the stack and are lost, in name order. The class setup
 * reaches the level map and calls GameRun.cheat. Tests a and b play two real levels through the
 * running game with stackTwoThenFail, which stacks two items and then misses until the lives run
 * out. Tests c to g build scenes, a level status or boxes directly and call their methods with
 * chosen inputs.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StackingTest {

    @BeforeClass
    public static void start() throws Exception {
        GameRun.toMainMenu();
        GameRun.choose(7);
        GameRun.toMap();
        GameRun.cheat();
    }

    // launches items until the stack holds count of them; a missed one only costs a life
    static void stackUp(LevelScene scene, int count) throws Exception {
        // Lane 0 holds the stack whose size the loop compares with count.
        Vector stack = (Vector) scene.lanes.elementAt(0);
        while (stack.size() < count) {
            // Each launch needs more than one life and a phase no higher than 2, so a miss cannot
            // end the level before count items have landed.
            assertTrue("lives left", scene.player.lives > 1 && scene.phase <= 2);
            // An item is ready once the scene is in phase 1 and the first queued sprite is in
            // state 0.
            GameRun.waitFor("an item on the rope", () -> scene.phase == 1 && !scene.spawnQueue.isEmpty() && ((Sprite) scene.spawnQueue.elementAt(0)).state == 0, 5000);
            Sprite item = (Sprite) scene.spawnQueue.elementAt(0);
            GameRun.fireOntoStack(scene);
            // The item leaves spawnQueue whether it lands or is lost, so this one wait covers both
            // outcomes.
            GameRun.waitFor("a landing or a miss", () -> !scene.spawnQueue.contains(item), 8000);
        }
    }

    // the level at index: its tutorial, two items stacked with the second one counted, the
    // camera following, then misses until the lives run out
    static void stackTwoThenFail(int index, int kind) throws Exception {
        GameRun.toLevel(index);
        GameRun.press(GameRun.FIRE);
        Dialog tutorial = GameRun.dialog();
        // The tutorial text is two consecutive text entries, starting at the index that languages
        // holds for this kind, joined by a newline.
        int first = GameCanvas.languages[kind];
        assertEquals(GameCanvas.textStrings[first] + "\n" + GameCanvas.textStrings[first + 1], new String(tutorial.text));
        LevelScene scene = GameRun.inLevel(index);
        // Entering the level sets the static mode to the level's kind.
        assertEquals(kind, LevelScene.mode);
        Vector stack = (Vector) scene.lanes.elementAt(0);
        stackUp(scene, 2);
        // The scene for index 2 is a BattleStage, whose sceneState must be 1 once an item has
        // landed on it.
        if (scene instanceof BattleStage) {
            assertEquals("the deer plays its action", 1, ((BattleStage) scene).sceneState);
        }
        Score score = GameCanvas.scoreBook[index];
        // Two stacked items add exactly one count across tiers one and two, so the first item is
        // not counted.
        assertEquals(1, score.tierOneCount + score.tierTwoCount);
        // Misses only start once the camera has returned and the phase is 1 again.
        GameRun.waitFor("the camera back on the stack", () -> scene.phase == 1, 5000);
        GameRun.missUntilFailed(scene);
        assertEquals(4, scene.phase);
        assertEquals(0, scene.player.lives);
        // The right soft key quits the failed level. The test returns to the map so the next test
        // starts as the class setup did.
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
        GameRun.choose(7);
        GameRun.toMap();
    }

    @Test
    public void a_animalsStackOnTheTable() throws Exception {
        stackTwoThenFail(1, 0);
    }

    @Test
    public void b_bowlsStackOnTheDeerThatPlaysItsActionWhenHit() throws Exception {
        stackTwoThenFail(2, 3);
    }

    @Test
    public void c_landingDecidesTheHitAndItsCount() throws Exception {
        // The stage is set before the scene is built and loaded with level 2.
        LevelScene.setStage(2);
        BattleStage scene = new BattleStage();
        scene.loadLevel(2, GameRun.canvas);
        Vector lane = (Vector) scene.lanes.elementAt(0);
        int[] percents = { 95, 75, 55, 30 };
        int[] states = { 1, 2, 3, 11 };
        // Each round spawns two items and resolves the second falling on the first at a landing
        // percent. 95, 75 and 55 give states 1, 2 and 3 and set the lower item to 8, while 30
        // gives 11 and leaves the lower item at 0. Emptying the queue makes each round start from
        // index 0.
        for (int i = 0; i < percents.length; i++) {
            scene.spawnNext();
            scene.spawnNext();
            Sprite below = (Sprite) scene.spawnQueue.elementAt(0);
            Sprite falling = (Sprite) scene.spawnQueue.elementAt(1);
            scene.resolveHit(falling, below, lane, percents[i]);
            assertEquals(states[i], falling.state);
            assertEquals(i < 3 ? 8 : 0, below.state);
            scene.spawnQueue.removeAllElements();
        }
        // Across the four landings, the level's score gains one tier-one count and two tier-two
        // counts.
        Score score = GameCanvas.scoreBook[2];
        assertEquals(1, score.tierOneCount);
        assertEquals(2, score.tierTwoCount);
        scene.unload();
    }

    @Test
    public void d_theAimSwingsBetween40And140Degrees() throws Exception {
        LevelScene.setStage(2);
        FirstScene scene = new FirstScene();
        scene.loadLevel(1, GameRun.canvas);
        scene.spawnNext();
        Sprite item = (Sprite) scene.spawnQueue.elementAt(0);
        int low = 180;
        int high = 0;
        // Time steps from 0 to 3990 ms in 10 ms steps. Sprite.angle is static, and the seeds 180
        // and 0 are replaced by the first real angle, so low and high end as the extremes reached.
        for (long t = 0; t < 4000; t += 10) {
            LevelScene.elapsedTime = t;
            item.update(LevelScene.camera, t);
            low = Math.min(low, Sprite.angle);
            high = Math.max(high, Sprite.angle);
        }
        assertEquals(40, low);
        assertEquals(140, high);
        scene.unload();
    }

    @Test
    public void e_aLostItemCostsALifeUnlessItWasScatteredOrTheKindIsFive() throws Exception {
        LevelScene.setStage(2);
        FirstScene scene = new FirstScene();
        scene.loadLevel(1, GameRun.canvas);
        // Three items are lost in state 9: a plain one, one marked as landed, and one under mode
        // 4. Only the first costs a life, so the lives end at 2, and recycleFinished empties the
        // finished list.
        for (int i = 0; i < 3; i++) {
            scene.spawnNext();
            Sprite lost = (Sprite) scene.spawnQueue.elementAt(0);
            scene.spawnQueue.removeAllElements();
            lost.setState(9);
            lost.landed = i == 1;
            LevelScene.mode = i == 2 ? 4 : 0;
            scene.finishedItems.addElement(lost);
            scene.recycleFinished();
        }
        assertEquals(2, scene.player.lives);
        assertTrue(scene.finishedItems.isEmpty());
        scene.unload();
    }

    @Test
    public void f_theStackClearsAtTheFinishLineAndPassedMarksCountABonus() throws Exception {
        LevelScene.setStage(1);
        FirstScene scene = new FirstScene();
        scene.loadLevel(1, GameRun.canvas);
        LevelStatus rules = scene.player;
        // Level 1 at stage 1 counts bonus items, and a stack top of 99 does not reach the target.
        assertTrue(rules.bonusItems);
        assertFalse(rules.reachedTarget(99));
        // Moving the stack top to just past finishY counts the marks passed as two tier-three
        // points but does not clear the level. Reaching finishY itself does clear it.
        rules.setStackTop(rules.finishY + 1);
        assertEquals(2, GameCanvas.scoreBook[1].tierThreeCount);
        assertFalse(rules.isCleared());
        rules.setStackTop(rules.finishY);
        assertTrue(rules.isCleared());
        scene.unload();
    }

    @Test
    public void g_aMovingSegmentSweepsWithBothEnds() {
        Box segment = new Box();
        segment.setBounds(0, 0, 0, 10);
        segment.mode = 0;
        Box block = new Box();
        block.setBounds(15, 8, 10, 12);
        block.mode = 1;
        // A zero-width segment swept by 20 in the first axis must report touching the block set in
        // its path, even though neither end starts inside it.
        assertTrue(segment.sweepTest(block, 20, 0, 0, 0));
    }
}
