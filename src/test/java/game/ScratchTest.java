package game;

import org.junit.Test;

import z.playw.AnimalCircus.Mid;

public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        GameRun.toMainMenu();
        GameRun.choose(7);
        GameRun.waitFor("map", () -> GameCanvas.pageIndex == 4 && !GameCanvas.pending, 10000);
        System.out.println("MAP level " + GameCanvas.vtnLevel + " unlocked " + GameCanvas.unlockedCount);
        int level = Integer.getInteger("level", 0);
        GameCanvas.unlockedCount = 25;
        GameCanvas.vtnLevel = level;
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("level", () -> GameCanvas.pageIndex == 2 && !GameCanvas.pending, 15000);
        GameRun.waitFor("dialog", () -> Mid.canvas.dialog != null, 5000);
        GameRun.press(GameRun.LEFT_SOFT);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(500);
            LevelScene s = (LevelScene) get(Mid.canvas, "curScene");
            if (i % 4 == 0 && s != null && s.phase == 1) { GameRun.press('5'); }
            if (s == null) { System.out.println("no scene menuPage " + GameCanvas.menuPage); continue; }
            StringBuffer b = new StringBuffer();
            b.append("t=" + LevelScene.elapsedTime + " phase " + s.phase + " menuPage " + GameCanvas.menuPage + " q " + s.spawnQueue.size() + " lanes ");
            for (int l = 0; l < s.lanes.size(); l++) b.append(((java.util.Vector) s.lanes.elementAt(l)).size() + ",");
            b.append(" fin " + s.finishedItems.size() + " lives " + s.player.lives + " used " + s.player.timeUsed + " cam " + LevelScene.camera.y);
            for (int q = 0; q < s.spawnQueue.size(); q++) { Sprite sp = (Sprite) s.spawnQueue.elementAt(q); b.append(" [" + sp.hitFlag + " " + sp.x + "," + sp.y + " v" + sp.hitWidth + "," + sp.hitHeight + "]"); }
            System.out.println(b);
        }
    }

    static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
