/*
 * Tests the balance scene in name order. The first test plays through the emulator, firing animals
 * onto the left pan until the scale stays tipped and the level fails. The second test builds a
 * scene directly and checks weights, landing on the pans, pan movement, knocking off and the tilt
 * timer. Both tests share the session that start opens once.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BalanceTest {

    @BeforeClass
    public static void start() throws Exception {
        GameRun.toMainMenu();
        GameRun.choose(7);
        GameRun.toMap();
    }

    @Test
    public void a_animalsOnOnePanTiltTheScaleAndEightSecondsOfItFail() throws Exception {
        GameCanvas.unlockedCount = 4;
        GameRun.toLevel(3);
        BalanceGame scene = (BalanceGame) GameRun.startLevel();
        assertEquals(1, LevelScene.mode);
        Vector left = (Vector) scene.lanes.elementAt(0);
        // This is the top of the left pan. fireOnto takes an x range of 24..114, this y, and 100
        // as the bound the whole path must stay left of.
        int top = scene.floorY + scene.leftOffset - scene.balanceSprite.getHeight(0, 0);
        GameRun.fireOnto(scene, new int[] { 24, 114, top, 100 });
        GameRun.waitFor("an animal on the left pan", () -> left.size() == 1, 5000);
        int weight = ((Sprite) left.elementAt(0)).slot;
        // The pans move 5 pixels per unit of weight from 20, in opposite directions: a weight of 3
        // gives a left offset of 35, a right offset of 5 and a tilt of -3.
        GameRun.waitFor("the pans moving", () -> scene.leftOffset == 20 + 5 * weight && scene.rightOffset == 20 - 5 * weight, 5000);
        assertEquals(-weight, scene.tilt);
        // Keeps loading the left pan until the tilt timer starts or play ends; each wait ends on a
        // landing or on a phase change.
        while (scene.tiltStartTime == -1 && scene.phase == 1) {
            int before = left.size();
            GameRun.fireOnto(scene, new int[] { 24, 114, scene.laneLeft(left), 100 });
            GameRun.waitFor("another animal on the left pan", () -> left.size() != before || scene.phase != 1, 5000);
            Thread.sleep(200);
        }
        assertTrue(scene.tilt <= -4);
        long tipped = scene.tiltStartTime;
        GameRun.waitFor("the scale tipped for 8 seconds", () -> GameCanvas.menuPage == 3, 12000);
        // This treats tiltStartTime as wall-clock milliseconds.
        assertTrue(System.currentTimeMillis() - tipped >= 8000);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
    }

    @Test
    public void b_weightsPansAndTheFire() throws Exception {
        LevelScene.setStage(2);
        BalanceGame scene = new BalanceGame();
        scene.loadLevel(3, GameRun.canvas);
        // These are the expected weights by spriteList index, checked over ten random spawns.
        int[] weights = { 3, 3, 1, 2, 1 };
        for (int i = 0; i < 10; i++) {
            scene.spawnNext();
            Sprite animal = (Sprite) scene.spawnQueue.lastElement();
            for (int k = 0; k < weights.length; k++) {
                if (animal.model == scene.spriteList[k]) {
                    assertEquals(weights[k], animal.slot);
                }
            }
        }
        scene.spawnQueue.removeAllElements();
        int[] panX = { 69, 171 };
        // the head of the queue stays on its rope while the animals behind it land
        scene.spawnNext();
        for (int pan = 0; pan < 2; pan++) {
            scene.spawnNext();
            Sprite animal = (Sprite) scene.spawnQueue.lastElement();
            // State 10 is the state CatchingTest's inFlight looks for. Placing the animal 3 pixels
            // above the pan top, falling at 6, makes updatePending land it.
            animal.setState(10);
            animal.x = LevelScene.camera.x + panX[pan];
            animal.y = scene.floorY + 20 - scene.balanceSprite.getHeight(pan, 0) - 3;
            animal.speedY = 6;
            scene.updatePending();
            assertEquals(1, ((Vector) scene.lanes.elementAt(pan)).size());
            assertSame(animal, ((Vector) scene.lanes.elementAt(pan)).elementAt(0));
        }
        // the right pan sinks under its animal, which goes down with it to the last pixel
        ((Vector) scene.lanes.elementAt(0)).removeAllElements();
        Sprite onRight = (Sprite) ((Vector) scene.lanes.elementAt(1)).elementAt(0);
        int above = onRight.y - scene.rightOffset;
        // Forty steps give the pan time to reach 20 + 5 * weight, and the animal's height above
        // the pan must stay the same throughout.
        for (int i = 0; i < 40; i++) {
            scene.moveAll();
        }
        assertEquals(20 + 5 * onRight.slot, scene.rightOffset);
        assertEquals(above, onRight.y - scene.rightOffset);
        scene.spawnQueue.removeAllElements();
        scene.spawnNext();
        Sprite burnt = (Sprite) scene.spawnQueue.elementAt(0);
        burnt.setState(10);
        burnt.x = LevelScene.camera.x + 120;
        // The animal is placed mid-view, 250 pixels below the camera's top, which is where the
        // test takes the fire to be.
        burnt.y = LevelScene.camera.y + 250;
        scene.updatePending();
        assertEquals("knocked off", 4, burnt.state);
        assertSame(burnt, scene.grabbedBlock);
        scene.tilt = 4;
        scene.checkPhase();
        assertTrue(scene.tiltStartTime != -1);
        scene.tilt = 3;
        scene.checkPhase();
        assertEquals("back in range restarts the timer", -1, scene.tiltStartTime);
        scene.tilt = -4;
        scene.checkPhase();
        // Moving the start back 8000 ms stands in for waiting the eight seconds.
        scene.tiltStartTime -= 8000;
        scene.checkPhase();
        assertEquals(4, scene.phase);
        scene.unload();
    }
}
