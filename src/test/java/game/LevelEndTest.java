package game;

import static org.junit.Assert.assertEquals;

import z.playw.AnimalCircus.Mid;

public class LevelEndTest {

    // from the map: starts the level, passes its tutorial, clears it with the cheat and goes
    // through the result and the score table back to the map
    static void playAndClear() throws Exception {
        int level = GameCanvas.vtnLevel;
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the level", () -> GameCanvas.pageIndex == 2 && !GameCanvas.pending, 15000);
        if (GameCanvas.route[level][1] == 1) {
            GameRun.dialog();
            GameRun.press(GameRun.LEFT_SOFT);
        }
        boolean cheats = Mid.pending;
        Mid.pending = true;
        for (char c : "97103".toCharArray()) {
            GameRun.press(c);
        }
        Mid.pending = cheats;
        GameRun.waitFor("the result", () -> GameCanvas.menuPage == 2, 5000);
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the score table", () -> GameCanvas.menuPage == 4, 5000);
        GameRun.press(GameRun.FIRE);
        assertEquals(1, GameCanvas.overlayCount);
        GameRun.press(GameRun.FIRE);
        assertEquals(5, GameCanvas.menuPage);
        GameRun.press(GameRun.FIRE);
    }
}
