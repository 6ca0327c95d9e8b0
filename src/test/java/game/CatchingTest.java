/*
 * Tests the catching levels in name order. Level 0 throws items from the side, and misses cost
 * lives. Level 5 drops items from the top, and a miss costs none. Then, on a Level built directly,
 * it checks each stage's spawn intervals, throw speeds and wheelbarrow speed. The static held
 * records the key being held, so hold can release it before pressing another. catchUntil steers
 * the wheelbarrow under the first item in state 10.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CatchingTest {
    static int held;

    @BeforeClass
    public static void start() throws Exception {
        GameRun.toMainMenu();
        GameRun.choose(7);
        GameRun.toMap();
        GameCanvas.unlockedCount = 6;
    }

    static void hold(int key) {
        // Holding the same key again sends nothing, so catchUntil's loop does not re-press it; a
        // key of 0 only releases.
        if (held != key) {
            if (held != 0) {
                GameRun.canvas.keyReleased(held);
            }
            if (key != 0) {
                GameRun.canvas.keyPressed(key);
            }
            held = key;
        }
    }

    static Sprite inFlight(LevelScene scene) {
        for (int i = 0; i < scene.spawnQueue.size(); i++) {
            Sprite item = (Sprite) scene.spawnQueue.elementAt(i);
            // Returns the first item in queue order that is in state 10, or null when there is
            // none.
            if (item.state == 10) {
                return item;
            }
        }
        return null;
    }

    // moves the wheelbarrow under the item in flight until the stack holds count items
    static void catchUntil(LevelScene scene, int count) throws Exception {
        Vector stack = (Vector) scene.lanes.elementAt(0);
        // The 40 s limit makes the test fail instead of looping forever when catches stop.
        long end = System.currentTimeMillis() + 40000;
        while (stack.size() < count) {
            assertTrue("nothing caught", System.currentTimeMillis() < end);
            Sprite item = inFlight(scene);
            // Once something is caught, the bottom item's x stands in for the wheelbarrow's
            // position.
            int barrow = stack.isEmpty() ? scene.lastPosition : ((Sprite) stack.elementAt(0)).x;
            // The aim leads the item by four steps of its sideways speed: x 100 with speedX -5
            // gives 80.
            int aim = item == null ? barrow : item.x + 4 * item.speedX;
            // There is a 6-pixel dead zone: with the barrow at 120, an aim of 110 holds LEFT and
            // an aim of 118 holds nothing.
            hold(aim < barrow - 6 ? GameRun.LEFT : aim > barrow + 6 ? GameRun.RIGHT : 0);
            Thread.sleep(30);
        }
        hold(0);
    }

    static LevelScene play(int index, int mode) throws Exception {
        GameRun.toLevel(index);
        LevelScene scene = GameRun.startLevel();
        assertEquals(mode, LevelScene.mode);
        assertTrue("the tutorial arrows", LevelScene.tutorialSprite != null);
        return scene;
    }

    @Test
    public void a_itemsThrownFromTheSideAreCaughtAndMissedOnesCostLives() throws Exception {
        LevelScene scene = play(0, 2);
        GameRun.waitFor("a throw", () -> inFlight(scene) != null, 8000);
        Sprite thrown = inFlight(scene);
        // The item must start within 60 pixels of the right edge, moving left and upward.
        assertTrue("from the right, going left", thrown.x > LevelScene.camera.x + 240 - 60 && thrown.speedX < 0 && thrown.speedY < 0);
        catchUntil(scene, 2);
        assertEquals(3, scene.player.lives);
        Score score = GameCanvas.scoreBook[0];
        assertEquals("the second lands on the first", 1, score.tierOneCount + score.tierTwoCount + (scene.finishedItems.isEmpty() ? 0 : 1));
        // Holding LEFT keeps the barrow away, so the later items fall and the lives run out, which
        // leads to menuPage 3.
        hold(GameRun.LEFT);
        GameRun.waitFor("the lives lost", () -> GameCanvas.menuPage == 3, 40000);
        hold(0);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
        GameRun.choose(7);
        GameRun.toMap();
    }

    @Test
    public void b_itemsDropFromTheTopAndAMissCostsNoLife() throws Exception {
        LevelScene scene = play(5, 4);
        GameRun.waitFor("a drop", () -> inFlight(scene) != null, 8000);
        Sprite dropped = inFlight(scene);
        assertTrue("from above the view, straight down", dropped.y < LevelScene.camera.y + 60 && dropped.speedX == 0);
        catchUntil(scene, 1);
        hold(GameRun.LEFT);
        Vector stack = (Vector) scene.lanes.elementAt(0);
        GameRun.waitFor("the next drop", () -> inFlight(scene) != null, 8000);
        Sprite missed = inFlight(scene);
        // Once the missed item has left the queue, the lives must still be 3.
        GameRun.waitFor("the drop fallen past", () -> !scene.spawnQueue.contains(missed), 30000);
        hold(0);
        assertTrue(!stack.contains(missed));
        assertEquals(3, scene.player.lives);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.choose(30);
        GameRun.dialog();
        GameRun.press(GameRun.LEFT_SOFT);
        GameRun.toMenu(0);
    }

    @Test
    public void c_throwsPerStageAndTheWheelbarrowsSpeed() throws Exception {
        // Each row gives one stage's minInterval, maxInterval, maxX and maxY: stage 2 spawns every
        // 5000..6000 ms with an upward speed of 18..22.
        int[][] expected = { { 5000, 5000, 19, 22 }, { 5000, 6000, 18, 22 }, { 4000, 5000, 18, 20 }, { 4000, 5000, 16, 20 }, { 3000, 5000, 16, 19 } };
        for (int stage = 1; stage <= 5; stage++) {
            LevelScene.setStage(stage);
            Level scene = new Level();
            scene.loadLevel(0, GameRun.canvas);
            int[] e = expected[stage - 1];
            assertEquals(e[0], Level.minInterval);
            assertEquals(e[1], Level.maxInterval);
            assertEquals(e[2], Level.maxX);
            assertEquals(e[3], Level.maxY);
            scene.onIdle();
            assertEquals("one waiting on each side", 2, scene.spawnQueue.size());
            Sprite left = (Sprite) scene.spawnQueue.elementAt(0);
            Sprite right = (Sprite) scene.spawnQueue.elementAt(1);
            assertTrue(left.x < LevelScene.camera.x && right.x > LevelScene.camera.x + 240);
            if (stage <= 3) {
                assertTrue("stages 1 to 3 throw from the right", !Level.reverse);
            }
            Level.reverse = false;
            // Setting the time 80 past the due moment makes the next onIdle throw the waiting
            // item.
            LevelScene.elapsedTime = scene.lastSpawnTime + scene.spawnInterval + 80;
            scene.onIdle();
            assertEquals(10, right.state);
            assertTrue(-right.speedY >= Level.maxX && -right.speedY <= Level.maxY);
            int v = -right.speedY;
            // The sideways speed falls in a range set by the upward speed: v = 20 gives 150/40 = 3
            // up to 210/40 + 1 = 6.
            assertTrue(-right.speedX >= 150 / (2 * v) && -right.speedX <= 210 / (2 * v) + 1);
            assertTrue(scene.spawnInterval >= Level.minInterval && scene.spawnInterval <= Level.maxInterval);
            scene.unload();
        }
        LevelScene.setStage(2);
        Level scene = new Level();
        scene.loadLevel(0, GameRun.canvas);
        LevelScene.leftHeld = true;
        // While LEFT is held, the speed grows by 2 per update up to -10; releasing it takes 2 back
        // off.
        int[] speeds = { -2, -4, -6, -8, -10, -10 };
        for (int i = 0; i < speeds.length; i++) {
            scene.onUpdate();
            assertEquals(speeds[i], scene.lastVelocity);
        }
        LevelScene.leftHeld = false;
        scene.onUpdate();
        assertEquals(-8, scene.lastVelocity);
        // A position left of the view is clamped back to camera.x.
        scene.lastPosition = LevelScene.camera.x - 30;
        scene.onUpdate();
        assertEquals("back into the view", LevelScene.camera.x, scene.lastPosition);
        scene.unload();
    }
}
