package game;

/**
 * Ticks left to flash the miss mark after an item falls out of the view.
 */
public final class ResultStage {
    /**
     * Set to 10 by LevelStatus.addLives on a loss, and lowered by one each LevelStatus.update.
     */
    public static int missTimer;
}
