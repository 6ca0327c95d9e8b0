package game;

/**
 * Catching level (scene type 4): items drop from the top one at a time and are caught in the
 * wheelbarrow; a missed one costs no life.
 */
public final class FifthScene extends Level {

    public final void loadLevel(int levelIndex, GameCanvas ui) {
        super.loadLevel(levelIndex, ui);
        LevelScene.mode = 4;
    }

    public final void onIdle() {
        // With nothing waiting, the next item is put up at once, without waiting for the interval.
        if (spawnQueue.isEmpty()) {
            spawnNext();
        } else if (elapsedTime > lastSpawnTime + spawnInterval) {
            // drops the waiting item, as Level does, and puts the next one up
            boolean held = actionHeld;
            // actionHeld is forced on only around the launch and then put back, so the player's
            // key state is kept.
            actionHeld = true;
            ((Sprite) spawnQueue.lastElement()).tryLaunch();
            actionHeld = held;
            spawnNext();
            lastSpawnTime = elapsedTime;
            spawnInterval = randomRange(minInterval, maxInterval);
        }
    }
}
