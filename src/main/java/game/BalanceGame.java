/*
 * A level scene in which spawned sprites fall onto the two pans of a balance, lane 0 on the left
 * and lane 1 on the right. Each sprite gets a slot weight from the animation picked for it, and
 * moveAll sums these weights into tilt = right weight minus left weight. adjustPans then moves the
 * pans and their sprites one pixel per call toward ten times that tilt. updatePending moves queued
 * sprites into an empty lane when they land on its pan, and sends a lane's top sprite or a queued
 * sprite to finishedItems when it sweeps into the fireSprite box. checkPhase ends the level with
 * phase 4 once the tilt stays at 4 or more in either direction for 8000 ms.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BalanceGame extends LevelScene {
    public Animation balanceSprite;   // balance.ajo - pan sprites
    public Animation gravitySprite;   // Gravity.ajo - tilt indicator
    public Animation bongSprite;      // Bong.ajo - drawn over the block that hit the fire sprite
    public Animation fireSprite;
    public Animation cbSprite;

    public int leftOffset, rightOffset; // visual y-offset for each pan
    /**
     * Right weight minus left weight, rebuilt on every moveAll call; a magnitude of 4 or more
     * starts the checkPhase timer and the border drawing.
     */
    public int tilt;
    public int leftWeight, rightWeight;
    public int targetTilt;     // expected visual tilt; pans slide toward this
    /**
     * -1 means no timer is running; otherwise it holds the System.currentTimeMillis() value from
     * when the tilt first reached a magnitude of 4.
     */
    public long tiltStartTime;

    public Sprite grabbedBlock; // last block that touched the fire sprite
    /**
     * Fixed screen y at which drawNextBlock places cbSprite.
     */
    public int cbY = 378;

    /**
     * Clears tilt, weights and the timer before delegating to super.loadLevel, then adds the two
     * lanes that every other method reads as left and right pans.
     */
    public final void loadLevel(int levelId, GameCanvas canvas) {
        tilt = 0;
        leftWeight = 0;
        rightWeight = 0;
        targetTilt = 0;
        tiltStartTime = -1;
        super.loadLevel(levelId, canvas);

        leftOffset = 20;
        rightOffset = 20;

        autoSpawn = true;

        lanes.addElement(new Vector());
        lanes.addElement(new Vector());

        spriteList = new Animation[5];
        spriteList[0] = new Animation(ResourceLoader.getInstance().loadBytes("Elephant.ajo"), 0, 0);
        spriteList[1] = new Animation(ResourceLoader.getInstance().loadBytes("Hippo.ajo"), 0, 0);
        spriteList[2] = new Animation(ResourceLoader.getInstance().loadBytes("Monkey.ajo"), 0, 0);
        spriteList[3] = new Animation(ResourceLoader.getInstance().loadBytes("Reindeer.ajo"), 0, 0);
        spriteList[4] = new Animation(ResourceLoader.getInstance().loadBytes("Kaola.ajo"), 0, 0);

        balanceSprite = new Animation(ResourceLoader.getInstance().loadBytes("balance.ajo"), 0, 0);
        gravitySprite = new Animation(ResourceLoader.getInstance().loadBytes("Gravity.ajo"), 0, 0);
        fireSprite = new Animation(ResourceLoader.getInstance().loadBytes("fire.ajo"), 0, 0);
        bongSprite = new Animation(ResourceLoader.getInstance().loadBytes("Bong.ajo"), 0, 0);
        cbSprite = new Animation(ResourceLoader.getInstance().loadBytes("CB.ajo"), 0, 0);

        // Sized one less than the five animations, which gives 4 entries.
        choiceBuffer = new byte[spriteList.length - 1];

        Sprite.baseSize = 14;
        Sprite.stage = 3;

        mode = 1;

        Sprite.aimRadius = 114;
        Sprite.margin = 20;
        Sprite.angle = 20;
    }

    /**
     * After picking an animation, sets the weight from chosenIndex: indices 0 and 1 weigh 3, index
     * 3 weighs 2, and every other index weighs 1. For example, index 0 on the right pan and index
     * 2 on the left give a tilt of 3 - 1 = 2.
     */
    public final void onSpawn(Sprite sprite) {
        sprite.spawnAt(pickSprite(spriteList), camera, elapsedTime);

        switch (chosenIndex) {
            case 0:
                sprite.slot = 3;
                break;
            case 1:
                sprite.slot = 3;
                break;
            case 2:
                sprite.slot = 1;
                break;
            case 3:
                sprite.slot = 2;
                break;
            case 4:
                sprite.slot = 1;
                break;
            default:
                sprite.slot = 1;
                break;
        }
    }

    /**
     * Only the first queued sprite gets a tryLaunch call on each update.
     */
    public final void onUpdate() {
        if (!spawnQueue.isEmpty())
            ((Sprite) spawnQueue.elementAt(0)).tryLaunch();
    }

    /**
     * Draw order sets the layering, with the pivot, markers and border over the sprites and the
     * player drawn last, on top.
     */
    public final void paint(Graphics g) {
        drawView(g, camera);


        for (int i = 0; i < mapItems.length; i++)
            mapItems[i].draw(g, elapsedTime, camera);

        drawPans(g);

        drawTilt(g);

        paintVisible(g);

        drawPivot(g);

        drawNextBlock(g);

        drawGrabbed(g);
        drawFallingBlock(g);

        player.draw(g, elapsedTime, phase);
    }

    /**
     * Runs three passes: empty lanes catch queued sprites that hit their pan, non-empty lanes lose
     * their top sprite on a fireSprite hit, and queued sprites are finished on a fireSprite hit or
     * once they fall out of view.
     */
    public final void updatePending() {
        for (int l = 0; l < lanes.size(); l++) {
            Vector column = (Vector) lanes.elementAt(l);

            if (column.isEmpty()) {
                // Empty column: try to grab block from spawnQueue
                for (int i = 0; i < spawnQueue.size(); i++) {
                    Sprite sprite = (Sprite) spawnQueue.elementAt(i);
                    // Sprites in state 4 are never caught; a caught sprite is put in state 5 and
                    // moved from the queue into the lane.
                    if (sprite.state != 4 && grabBlock(sprite, l)) {
                        sprite.setState(5);
                        column.addElement(sprite);
                        spawnQueue.removeElementAt(i);
                    }
                }
            } else {
                // Column has items: check if the top item reaches the fire sprite
                Sprite grabbed = (Sprite) column.elementAt(column.size() - 1);

                // Only the topmost sprite of a lane is tested, so at most one sprite leaves each
                // lane per call, and startReturn follows each removal.
                if (grabbed.state != 4 && collidesWithPan(grabbed)) {
                    grabbed.fireAtAngle();
                    finishedItems.addElement(grabbed);
                    column.removeElementAt(column.size() - 1);
                    startReturn();
                }
            }
        }

        // maxY becomes the largest laneLeft value over both lanes.
        int maxY = laneLeft((Vector) lanes.elementAt(0));
        for (int l = 0; l < lanes.size(); l++) {
            int value = laneLeft((Vector) lanes.elementAt(l));

            if (maxY < value)
                maxY = value;
        }

        for (int i = 0; i < spawnQueue.size(); i++) {
            Sprite sprite = (Sprite) spawnQueue.elementAt(i);

            if (sprite.state != 4 && collidesWithPan(sprite)) {
                sprite.fireAtAngle();
                finishedItems.addElement(sprite);
                spawnQueue.removeElementAt(i);
            }
            // A queued sprite that no longer overlaps the camera is finished if it is below maxY
            // or already in state 9, and it is marked state 9.
            if (!sprite.collidesWith(camera, elapsedTime) && (sprite.y > maxY || sprite.state == 9)) {
                sprite.setState(9);
                finishedItems.addElement(sprite);
                spawnQueue.removeElementAt(i);
            }
        }
    }

    public final void moveAll() {
        for (int i = 0; i < spawnQueue.size(); i++) {
            Sprite sprite5 = (Sprite) spawnQueue.elementAt(i);
            sprite5.update(camera, elapsedTime);
        }

        // The weights are rebuilt from the lanes' contents each call; without this reset they
        // would add up across frames.
        leftWeight = 0;
        rightWeight = 0;

        for (int l = 0; l < lanes.size(); l++) {
            Vector column = (Vector) lanes.elementAt(l);

            layoutLane(column);

            for (int i = 0; i < column.size(); i++) {
                Sprite sprite = (Sprite) column.elementAt(i);

                if (l == 0) {
                    leftWeight += sprite.slot;
                } else if (l == 1) {
                    rightWeight += sprite.slot;
                }

                sprite.update(camera, elapsedTime);
            }
        }

        // Example: an elephant (3) and a monkey (1) on the left and a reindeer (2) on the right
        // give tilt = 2 - 4 = -2.
        tilt = rightWeight - leftWeight;

        adjustPans(tilt);

        for (int i = 0; i < finishedItems.size(); i++) {
            Sprite sprite = (Sprite) finishedItems.elementAt(i);
            sprite.update(camera, elapsedTime);
        }
    }

    /**
     * When sprite a touches the fireSprite box, it is scattered out of the lane and fired at an
     * angle instead of getting the base collision handling.
     */
    public final void resolveHit(Sprite a, Sprite b, Vector lane, int percent) {
        if (collidesWithPan(a)) {
            scatterLast(a, lane);
            a.fireAtAngle();
        } else {
            super.resolveHit(a, b, lane, percent);
        }
    }

    /**
     * Tests against fireSprite, not the pans: it uses the first shape of fireSprite frame 0 at
     * camera offset (120, 256), the spot where drawPivot draws it. Each sprite shape is swept
     * along the sprite's speed, and on the first hit the sprite is also stored in grabbedBlock.
     */
    private boolean collidesWithPan(Sprite sprite) {
        Vector spriteBoxes = sprite.getShapes(elapsedTime);
        Vector panBoxes = fireSprite.getShapes(0, elapsedTime, true);
        for (int i = 0; i < spriteBoxes.size(); i++) {
            hitBoxA.setOffsetFrom(sprite.getX(), sprite.y, (Box) spriteBoxes.elementAt(i));
            hitBoxB.setOffsetFrom((short) (camera.x + 120), (short) (camera.y + 256), (Box) panBoxes.elementAt(0));
            if (hitBoxA.sweepTest(hitBoxB, sprite.speedX, sprite.speedY, 0, 0)) {
                grabbedBlock = sprite;
                return true;
            }
        }
        return false;
    }

    /**
     * Phases 3 and 4 skip both the base check and the tilt timer. The timer uses wall-clock time
     * rather than elapsedTime, and any check with a tilt magnitude below 4 resets it.
     */
    public final void checkPhase() {
        if (phase == 3 || phase == 4)
            return;

        super.checkPhase();

        if ( tilt < 4 && tilt > -4) {
            tiltStartTime = -1;
        } else {
            if (tiltStartTime!=-1) {
                if (System.currentTimeMillis() - tiltStartTime >= 8000) {
                    phase = 4;
                    tiltStartTime = -1;
                    player.stop();
                }
            } else {
                tiltStartTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Drawn at a fixed screen position that matches the camera-relative box used by
     * collidesWithPan.
     */
    private void drawPivot(Graphics g) {
        g.setClip(0, 0, 240, 432);
        fireSprite.draw(g, 0, elapsedTime, 120, 256, true);
    }

    /**
     * Uses the same tilt magnitude of 4 or more that keeps the checkPhase timer running.
     */
    private void drawFallingBlock(Graphics g) {
        if (tilt <= -4 || tilt >= 4) {
            paintBorder(g);
        }
    }

    /**
     * Nothing moves while both pans are empty. Example: tilt 2 gives a target of 20. From offsets
     * 20 and 20 (diff 0) the left pan goes to 19, and then against the new diff of 1 the right pan
     * goes to 21, so the diff grows by 2 per call until it equals the target.
     */
    private void adjustPans(int visualTilt) {
        if (((Vector) lanes.elementAt(0)).isEmpty() && ((Vector) lanes.elementAt(1)).isEmpty())
            return;

        targetTilt = visualTilt * 10;
        // When the pans already match the target, no sprite is nudged.
        if (targetTilt == rightOffset - leftOffset)
            return;

        for (int l = 0; l < lanes.size(); l++) {
            Vector column = (Vector) lanes.elementAt(l);
            int diff = rightOffset - leftOffset;

            if (l == 0) {
                // The left pan is compared before it moves, but the right pan's test then sees the
                // new leftOffset; each pan's blocks take the step their pan took.
                if (targetTilt < diff) {
                    leftOffset++;
                } else if (targetTilt > diff) {
                    leftOffset--;
                }
            } else if (l == 1) {
                if (targetTilt < diff) {
                    rightOffset--;
                } else if (targetTilt > diff) {
                    rightOffset++;
                }
            }
            if (!column.isEmpty()) {
                for (int i = 0; i < column.size(); i++) {
                    Sprite sprite = (Sprite) column.elementAt(i);

                    if (l == 0) {
                        if (targetTilt < diff) {
                            sprite.y++;
                        } else if (targetTilt > diff) {
                            sprite.y--;
                        }
                    } else if (l == 1) {
                        if (targetTilt < diff) {
                            sprite.y--;
                        } else if (targetTilt > diff) {
                            sprite.y++;
                        }
                    }
                }
            }
        }
    }

    /**
     * The pans are drawn at screen x 69 and 171, at floorY shifted by each pan's own offset.
     */
    private void drawPans(Graphics g) {
        g.setClip(0, 0, 240, 432);
        balanceSprite.draw(g, 0, elapsedTime, 69, floorY - camera.y + leftOffset, true);

        g.setClip(0, 0, 240, 432);
        balanceSprite.draw(g, 0, elapsedTime, 171, floorY - camera.y + rightOffset, true);

        g.setClip(0, 0, 240, 432);
        balanceSprite.draw(g, 2, elapsedTime, 120, floorY - camera.y, true); // pivot

    }

    /**
     * Tests the sprite against the first shape of balanceSprite frame l (0 left, 1 right), placed
     * at that pan's position, and needs both an overlap and a sweep hit. On success the sprite's y
     * is set to the box's y so that it rests on the pan.
     */
    private boolean grabBlock(Sprite sprite, int l) {
        Vector spriteBoxes = sprite.getShapes(elapsedTime);
        Vector panBoxes = balanceSprite.getShapes(l, elapsedTime, true);

        for (int i = 0; i < spriteBoxes.size(); i++) {
            hitBoxA.setOffsetFrom(sprite.getX(), sprite.y, (Box) spriteBoxes.elementAt(i));
            hitBoxB.setOffsetFrom((short) ((l == 0 ? 69 : 171) + camera.x), (short) (floorY + (l == 0 ? leftOffset : rightOffset)), (Box) panBoxes.elementAt(0));
            if (hitsBox(hitBoxA, hitBoxB) && hitBoxA.sweepTest(hitBoxB, sprite.speedX, sprite.speedY, 0, 0)) {
                sprite.y=hitBoxB.y;
                return true;
            }
        }
        return false;
    }

    /**
     * Pose 8 is shown while the tilt timer runs; otherwise a tilt of -3..3 maps to poses 0..6
     * (tilt + 3), and any other tilt shows pose 0.
     */
    private void drawTilt(Graphics g) {
        int pose;
        if (tiltStartTime != -1) {
            pose = 8;
        } else if (tilt == -3) {
            pose = 0;
        } else if (tilt == -2) {
            pose = 1;
        } else if (tilt == -1) {
            pose = 2;
        } else if (tilt == 0) {
            pose = 3;
        } else if (tilt == 1) {
            pose = 4;
        } else if (tilt == 2) {
            pose = 5;
        } else if (tilt == 3) {
            pose = 6;
        } else {
            pose = 0;
        }

        g.setClip(0, 0, 240, 432);
        gravitySprite.draw(g, pose, elapsedTime, 27, 37, true);
    }

    /**
     * The overlay follows grabbedBlock on screen until it leaves the camera, and then the
     * reference is cleared so the overlay stops.
     */
    private void drawGrabbed(Graphics g) {
        if (grabbedBlock != null) {
            g.setClip(0, 0, 240, 432);
            bongSprite.draw(g, 0, elapsedTime, grabbedBlock.getX() - camera.x, grabbedBlock.y - camera.y, true);

            if (!grabbedBlock.collidesWith(camera, elapsedTime))
                grabbedBlock = null;
        }
    }

    /**
     * Marks the pan that findOverflowPan reports, at that pan's x when it is empty or at the x of
     * its top sprite otherwise, always at y cbY.
     */
    private void drawNextBlock(Graphics g) {
        int free = findOverflowPan();
        if (free == -1)
            return;

        Vector column = (Vector) lanes.elementAt(free);

        g.setClip(0, 0, 240, 432);

        if (column.isEmpty()) {
            cbSprite.draw(g, 0, elapsedTime, free == 0 ? 69 : 171, cbY, true);
        } else {
            Sprite s = (Sprite) column.elementAt(column.size() - 1);
            cbSprite.draw(g, 0, elapsedTime, s.getX(), cbY, true);
        }
    }

    /**
     * Returns the first lane, checking 0 before 1, whose top edge lies below screen y 422, or -1
     * if neither does.
     */
    private int findOverflowPan() {
        for (int l = 0; l < lanes.size(); l++) {
            Vector column = (Vector) lanes.elementAt(l);

            if (column.isEmpty()) {
                // Check if pan top edge (pan image 0 top) is below screen
                int panTop = floorY - camera.y + (l == 0 ? leftOffset : rightOffset)
                        - balanceSprite.frameHeight(0, elapsedTime, true);
                if (panTop > 422)
                    return l;
            } else {
                Sprite top = (Sprite) column.elementAt(column.size() - 1);
                // The top of a stacked lane is the top sprite's y minus its model height.
                int topScreenY = top.y - top.modelHeight(elapsedTime) - camera.y;
                if (topScreenY > 422)
                    return l;
            }
        }
        return -1;
    }

    /**
     * Drops the references to the balance-only animations before the base unload runs.
     */
    public final void unload() {
        fireSprite = null;
        balanceSprite = null;
        gravitySprite = null;
        bongSprite = null;
        cbSprite = null;


        super.unload();
    }
}
