/*
 * Tracks a level's lives, play time, item goal and finish line, and passes its counts into the
 * stage's Score. init must run first: it resets the score, derives the goal, time limit and rank
 * thresholds from the difficulty, and takes over the marks collected in Checkpoints, emptying that
 * shared list. update adds play time only while running. setStackTop consumes the marks the stack
 * passes. draw renders the status bar from these values.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A level's rules and its on-screen status: lives, time, the goal (the finish line, or a count of
 * items where the level has none) and the counts that reach GameCanvas.scoreBook for the result.
 */
public final class LevelStatus {
    public boolean bonusItems;
    public boolean timeBonus;
    public int lives;
    public int target;
    public int count;
    public long timeLimit;
    public long timeUsed;
    public int finishY;
    private boolean hasFinish;
    private boolean cleared;
    private boolean running;
    private long lastTime;
    private Score score;
    private Vector marks = new Vector();
    private int popupX;
    private int popupY;
    private int popupAction;
    private long popupTime = -1;

    // level holds the scene type and the difficulty 1..5
    public final void init(int stageIndex, byte[] level) {
        int difficulty = level[1];
        score = GameCanvas.scoreBook[stageIndex];
        score.reset();
        lives = 3;
        // Difficulty 3 gives a target of 10, a limit of 100000 ms and rank minimums of 3000, 5000
        // and 7000. Difficulty 1 gives a target of 6 and 120 s.
        target = 4 + 2 * difficulty;
        timeLimit = (130 - 10 * difficulty) * 1000L;
        score.rankBronzeMin = 300 * target;
        score.rankSilverMin = 500 * target;
        score.rankGoldMin = 700 * target;
        // the marks this level's props registered: the highest is the finish line, the others give
        // a bonus when the stack passes them
        hasFinish = !Checkpoints.marks.isEmpty();
        for (int i = 0; i < Checkpoints.marks.size(); i++) {
            int y = ((Integer) Checkpoints.marks.elementAt(i)).intValue();
            // Using i == 0 seeds finishY from the first mark, so no value from an earlier init
            // survives, and the smallest y then wins: marks 300, 120 and 200 give 120. With no
            // marks finishY is left untouched, but hasFinish is false.
            if (i == 0 || y < finishY) {
                finishY = y;
            }
            marks.addElement(Checkpoints.marks.elementAt(i));
        }
        // Emptying the shared list means the next level's props start from no marks.
        Checkpoints.marks.removeAllElements();
        // This is true only when at least one mark exists besides the finish line.
        bonusItems = marks.size() > 1;
        timeBonus = true;
        running = true;
    }

    public final void update(long time) {
        if (running) {
            // lastTime advances even while stopped, so time spent stopped is never added later.
            timeUsed += time - lastTime;
        }
        lastTime = time;
        if (ResultStage.missTimer > 0) {
            // addLives sets this to 10 on a loss, and each update takes one off, so the miss mark
            // shows for ten updates.
            ResultStage.missTimer--;
        }
    }

    public final void stop() {
        running = false;
    }

    public final void finish() {
        // This is the time left, clamped at zero: a limit of 100000 with 103000 used gives 0.
        score.elapsedMillis = timeLimit > timeUsed ? timeLimit - timeUsed : 0;
    }

    public final void addLives(int n) {
        lives += n;
        if (n < 0) {
            ResultStage.missTimer = 10;
        }
    }

    public final void showScore(int x, int y, int n) {
        score.tierTwoCount++;
        popup(x, y, n);
    }

    public final void showBonus(int x, int y, int n) {
        score.tierOneCount++;
        popup(x, y, n);
    }

    private void popup(int x, int y, int n) {
        popupX = x;
        popupY = y;
        popupAction = n;
        popupTime = lastTime;
    }

    // y is the top of the stack; passing a mark below the finish line counts a bonus item
    public final void setStackTop(int y) {
        for (int i = 0; i < marks.size(); i++) {
            int markY = ((Integer) marks.elementAt(i)).intValue();
            if (y <= markY) {
                // The i-- makes the mark that shifted into slot i get checked next; without it,
                // that mark would be skipped.
                marks.removeElementAt(i--);
                if (markY == finishY) {
                    // Smaller y is higher, so a top at 150 passes a mark at 200 but not the finish
                    // at 120.
                    cleared = true;
                } else {
                    score.tierThreeCount++;
                }
            }
        }
    }

    public final boolean isCleared() {
        return cleared;
    }

    public final boolean reachedTarget(int items) {
        count = items;
        // count is kept for draw's display. With a finish line, the item count never meets the
        // goal.
        return !hasFinish && items >= target;
    }

    public final boolean isFailed() {
        return lives <= 0;
    }

    public final boolean isTimeUp() {
        return timeUsed >= timeLimit;
    }

    public final void draw(Graphics g, long time, int phase) {
        BitmapFont font = GameCanvas.font;
        Animation icons = GameCanvas.animNumber;
        g.setClip(0, 0, 240, 432);
        icons.draw(g, 4, time, 14, 20, true);
        font.drawText(g, "X" + lives, 26, 4, 60, 20, 0);
        icons.draw(g, 5, time, 110, 20, true);
        font.drawText(g, "" + (timeLimit - timeUsed > 0 ? (timeLimit - timeUsed) / 1000 : 0), 122, 4, 40, 20, 0);
        // The first and third tiers are worth 500 each and the second 200: one bonus, three scores
        // and two marks give 2100.
        int points = score.tierOneCount * 500 + score.tierTwoCount * 200 + score.tierThreeCount * 500;
        font.drawText(g, "" + points, 0, 4, 236, 20, 8);
        if (!hasFinish) {
            font.drawText(g, count + "/" + target, 0, 24, 236, 20, 8);
        }
        if (popupTime != -1 && time - popupTime < 800) {
            // The popup rises one pixel every 20 ms, about 40 pixels over its 800 ms.
            icons.draw(g, popupAction, time, popupX, popupY - (int) (time - popupTime) / 20, true);
        }
        if (ResultStage.missTimer > 0) {
            icons.draw(g, 6, time, 120, 216, true);
        }
        if (phase == 3 || phase == 4) {
            font.drawText(g, GameCanvas.textStrings[phase == 3 ? 44 : 45], 0, 196, 240, 40, 3);
        }
    }
}
