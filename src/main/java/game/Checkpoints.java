package game;

import java.util.Vector;

/**
 * The y of each mark and finish line of the level being loaded (SceneProp registers them).
 */
public final class Checkpoints {
    /**
     * Filled while a level loads, then copied and emptied by LevelStatus.init.
     */
    public static Vector marks = new Vector();

    public static void register(int y) {
        marks.addElement(new Integer(y));
    }
}
