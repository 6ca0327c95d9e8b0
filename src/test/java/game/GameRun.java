package game;

import org.microemu.app.Headless;

import z.playw.AnimalCircus.Mid;

/**
 * Runs the MIDlet in headless MicroEmulator (system class loader, so the tests read the game's
 * statics) and hands it keys as the phone would.
 */
public final class GameRun {
    /**
     * Key codes the canvas gets for the soft keys, fire and the arrows. Digits are sent as their
     * char codes.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public interface Condition {
        boolean holds();
    }

    public static GameCanvas canvas;
    public static String jad = "midlet.jad";

    public static void start() throws Exception {
        // The system class loader makes the game's statics the same ones the tests read. 240×432
        // is the screen the game clips to.
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "432", "--propertiesjad", jad, "z.playw.AnimalCircus.Mid" });
        waitFor("the game loop", () -> Mid.canvas != null && GameCanvas.running, 10000);
        canvas = Mid.canvas;
    }

    // starts the MIDlet again in the same emulator, which keeps its record stores
    public static void restart() throws Exception {
        // what a new VM's class initialisation gives back
        GameCanvas.unlockedCount = 1;
        // One Score per level, 25 in all.
        GameCanvas.scoreBook = new Score[25];
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the game loop", () -> Mid.canvas != null && GameCanvas.running, 10000);
        canvas = Mid.canvas;
    }

    public static void waitFor(String what, Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            // The message carries the screen state, to show where the wait stuck.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (page " + GameCanvas.pageIndex + ", menu " + GameCanvas.panelGroup + ", type " + GameCanvas.type + ", menuPage " + GameCanvas.menuPage + ", level " + GameCanvas.vtnLevel + ", stage " + LevelScene.stage + ")");
            }
            Thread.sleep(20);
        }
    }

    public static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        // The pauses let the game loop see the key down and the key up on separate ticks.
        Thread.sleep(120);
        canvas.keyReleased(keyCode);
        Thread.sleep(120);
    }

    // waits for the menu to stand still, then picks its item shown as text index item
    public static void choose(int item) throws InterruptedException {
        waitFor("a still menu", () -> GameCanvas.type == 1 && canvas.dialog == null, 10000);
        int target = -1;
        for (int i = 0; i < canvas.menuItems.length; i++) {
            if (canvas.menuItems[i] == item) {
                // No break: the last match wins.
                target = i;
            }
        }
        if (target == -1) {
            throw new AssertionError("no item " + item + " in menu " + GameCanvas.panelGroup);
        }
        while (focus() != target) {
            // One press per step, so focus moves an item at a time.
            press(focus() < target ? DOWN : UP);
        }
        press(FIRE);
        // the menu slides out once the key's sound has been handed to the player
        waitFor("the choice taken", () -> GameCanvas.type != 1, 10000);
    }

    static int focus() {
        try {
            // focusID is private, so it is read by reflection.
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("focusID");
            f.setAccessible(true);
            return f.getInt(canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // from a first start: English, sound off, past the intro, to the main menu
    public static void toMainMenu() throws Exception {
        start();
        waitFor("the language list", () -> GameCanvas.pageIndex == 1 && GameCanvas.panelGroup == 3, 15000);
        choose(0);
        waitFor("the sound prompt", () -> GameCanvas.panelGroup == 4, 5000);
        choose(20);
        waitFor("the intro", () -> GameCanvas.pageIndex == 3 && GameCanvas.stage == 3, 10000);
        // The '5' key passes the intro.
        press('5');
        toMenu(0);
    }

    public static void toMenu(int group) throws InterruptedException {
        waitFor("menu " + group, () -> GameCanvas.pageIndex == 1 && GameCanvas.panelGroup == group && GameCanvas.type == 1 && canvas.dialog == null, 10000);
    }

    public static Dialog dialog() throws InterruptedException {
        waitFor("a dialog", () -> canvas.dialog != null, 10000);
        // A pause after the dialog appears, before keys are sent to it.
        Thread.sleep(200);
        return canvas.dialog;
    }

    public static void toMap() throws InterruptedException {
        waitFor("the map", () -> GameCanvas.pageIndex == 4 && !GameCanvas.pending, 15000);
    }

    public static void typeCheat() throws InterruptedException {
        for (char c : "97103".toCharArray()) {
            press(c);
        }
    }

    // the cheat code typed with its switch on: every level unlocked on the map, or the level cleared
    public static void cheat() throws InterruptedException {
        boolean cheats = Mid.pending;
        // The cheat switch is on only while the code is typed, then put back.
        Mid.pending = true;
        typeCheat();
        Mid.pending = cheats;
    }

    // on the map: moves along the route to the level at index
    public static void toLevel(int index) throws InterruptedException {
        for (int i = 0; GameCanvas.vtnLevel != index; i++) {
            // The walk is bounded at 25 presses, and leaving the map fails at once.
            if (i == 25 || GameCanvas.pageIndex != 4) {
                throw new AssertionError("level " + index + " not reached on the map");
            }
            press(GameCanvas.vtnLevel < index ? RIGHT : LEFT);
        }
    }

    // from the map: starts the level in view and passes its tutorial at difficulty 1
    public static LevelScene startLevel() throws Exception {
        int level = GameCanvas.vtnLevel;
        press(FIRE);
        return inLevel(level);
    }

    public static LevelScene inLevel(int level) throws Exception {
        waitFor("the level", () -> GameCanvas.pageIndex == 2 && GameCanvas.menuPage == 0 && !GameCanvas.pending, 15000);
        // Levels marked 1 here open with a tutorial dialog, passed with the left soft key.
        if (GameCanvas.route[level][1] == 1) {
            dialog();
            press(LEFT_SOFT);
        }
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("curScene");
        f.setAccessible(true);
        LevelScene scene = (LevelScene) f.get(canvas);
        waitFor("play", () -> scene.phase == 1, 5000);
        return scene;
    }

    // from the map: starts the level, passes its tutorial, clears it with the cheat and goes
    // through the result and the score table back to the map
    public static void playAndClear() throws Exception {
        startLevel();
        cheat();
        waitFor("the result", () -> GameCanvas.menuPage == 2, 5000);
        press(FIRE);
        waitFor("the score table", () -> GameCanvas.menuPage == 4, 5000);
        press(FIRE);
        // The first FIRE jumps the tally straight to its end.
        if (GameCanvas.overlayCount != 1) throw new AssertionError("the tally did not jump to its end");
        press(FIRE);
        if (GameCanvas.menuPage != 5) throw new AssertionError("no total");
        press(FIRE);
    }

    public static void fireOntoStack(LevelScene scene) throws Exception {
        fireOnto(scene, null);
    }

    // fires when the item swinging on its rope would come down on left..right at top, or with no
    // target given, on the base or on the top of the stack
    public static void fireOnto(LevelScene scene, int[] target) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        long lastTick = -1;
        int lastX = 0;
        int lastY = 0;
        while (System.currentTimeMillis() < end) {
            long tick = LevelScene.elapsedTime;
            Sprite item = scene.spawnQueue.isEmpty() ? null : (Sprite) scene.spawnQueue.elementAt(0);
            // Acts once per new tick, only while the head item swings (state 0) during play.
            if (tick == lastTick || item == null || item.state != 0 || scene.phase != 1) {
                Thread.sleep(5);
                continue;
            }
            int x = item.x;
            int y = item.y;
            java.util.Vector lane = (java.util.Vector) scene.lanes.elementAt(0);
            int left = scene.drawBox.x;
            int right = left + scene.drawBox.width;
            int top = scene.drawBox.y;
            if (target != null) {
                left = target[0];
                right = target[1];
                top = target[2];
            } else if (!lane.isEmpty()) {
                Sprite below = (Sprite) lane.lastElement();
                int half = below.model.getWidth(9, 0) / 2;
                left = below.getX() - half;
                right = below.getX() + half;
                top = scene.laneLeft(lane);
            }
            // Only ticks exactly 80 ms apart give a usable speed sample.
            if (lastTick == tick - 80) {
                // the launch takes the swing's last step as its speed, two thirds of it sideways (Sprite.aimShot)
                int vx = 2 * (x - lastX) / 3;
                int vy = y - lastY;
                int fx = x;
                int fy = y;
                int half = item.model.getWidth(9, 0) / 2;
                // a fourth value keeps the whole path left of it (away from the balance's fire)
                int farthest = x;
                while (fy < top) {
                    // The prediction uses a gravity of 4 per tick.
                    vy += 4;
                    fx += vx;
                    fy += vy;
                    farthest = Math.max(farthest, fx + half);
                }
                // The middle third of the item must land inside left..right. For half = 30, that
                // is 10 px each side of fx.
                if (fx - half / 3 > left && fx + half / 3 < right && (target == null || target.length < 4 || farthest < target[3])) {
                    press(FIRE);
                    return;
                }
            }
            lastTick = tick;
            lastX = x;
            lastY = y;
        }
        throw new AssertionError("no moment to fire");
    }

    // fires while the swing is far left of the base, so each item misses
    public static void missUntilFailed(LevelScene scene) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.menuPage != 3) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the level did not fail");
            }
            // A swing left of x 30 is far from the base, so the fired item misses.
            if (!scene.spawnQueue.isEmpty() && ((Sprite) scene.spawnQueue.elementAt(0)).state == 0 && ((Sprite) scene.spawnQueue.elementAt(0)).x < 30) {
                press(FIRE);
            }
            Thread.sleep(20);
        }
    }
}
