package game;

import org.junit.Test;

import z.playw.AnimalCircus.Mid;

public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        GameRun.toMainMenu();
        GameRun.choose(7);
        GameRun.waitFor("map", () -> GameCanvas.pageIndex == 4 && !GameCanvas.pending, 10000);
        GameCanvas.unlockedCount = 25;
        GameCanvas.vtnLevel = Integer.getInteger("level", 0);
        LevelScene s = GameRun.startLevel();
        for (int i = 0; i < 8 && s.phase < 3; i++) {
            if (s instanceof BalanceGame) GameRun.fireOnto(s, new int[] {24, 114, 930, 100}); else GameRun.fireOntoStack(s);
            int before = LevelScene.countItems(s.lanes);
            Sprite it = (Sprite) s.spawnQueue.elementAt(0);
            for (int k = 0; k < 60; k++) { Thread.sleep(40); System.out.print(" " + it.hitFlag + ":" + it.x + "," + it.y + "@" + LevelScene.elapsedTime); if (it.hitFlag != 10 && it.hitFlag != 0 && k > 30) break; }
            System.out.println();
            Thread.sleep(1500);
            System.out.println("lanes " + LevelScene.countItems(s.lanes) + " lives " + s.player.lives + " score " + GameCanvas.scoreBook[GameCanvas.vtnLevel].tierOneCount + "/" + GameCanvas.scoreBook[GameCanvas.vtnLevel].tierTwoCount + "/" + GameCanvas.scoreBook[GameCanvas.vtnLevel].tierThreeCount + " phase " + s.phase + " cam " + LevelScene.camera.y + " top " + s.laneLeft((java.util.Vector) s.lanes.elementAt(0)) + " finish " + s.player.finishY);
        }
    }
}
