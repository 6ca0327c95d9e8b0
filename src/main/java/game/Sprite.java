/*
 * Drives one sprite that first swings along an arc and then moves under constant acceleration. In
 * state 0 each update recomputes the shared static angle from LevelScene.elapsedTime and, outside
 * modes 2 and 4, places the sprite on a circle of radius aimRadius. tryLaunch turns that aim into
 * a velocity and state 10. Most later state changes wait for an animation end: update checks
 * drawCount, which only draw stores from the model, so these changes happen only after draw has
 * run. draw subtracts the mover's position, so x and y share the mover's coordinate space.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Sprite extends Actor {
    public boolean bounded = false;
    public int slot;
    public int spawnX;
    public int spawnY;
    public boolean facingLeft;
    /**
     * getX adds this to x, for drawing the model and for the centre of the hit box.
     */
    public int hitOffset;
    /**
     * Shared model id for size lookups. With stage it also gives the model id of state 12, which
     * is 14 + 4 + 1 = 19 by default.
     */
    public static short baseSize = 14;
    public static short stage = 4;
    public boolean landed;
    // pose of a stacked item (baseSize - stage .. baseSize + stage)
    public short frame;
    /**
     * Speed in x (its sign comes from facingLeft), speed in y, acceleration in x and acceleration
     * in y, all used by fireAtAngle.
     */
    public static final short[] launchParams = {3, 2, 0, 3};
    public static short aimRadius;
    public static short margin;
    /**
     * Aim angle shared by every sprite; updateAngle rewrites it on each aiming update.
     */
    public static short angle;
    /**
     * Aim point before the frame-box shift; drawTrajectory ends its line here.
     */
    private short lastX;
    private short lastY;
    /**
     * Angle span per animation frame, set in layout; (angle - margin) / spacing gives the frame
     * index.
     */
    private short spacing;

    public final int getX() {
        return this.x + this.hitOffset;
    }

    /**
     * speedX and speedY are the per-tick x and y speeds. Each tick, update adds accelX and
     * accelY to them, so accelY acts as gravity.
     */
    private void setMotion(int state, int speedX, int speedY, int accelX, int accelY) {
        this.speedX = (short) speedX;
        this.speedY = (short) speedY;
        this.accelX = accelX;
        this.accelY = (short) accelY;
        // States 1, 2, 3, 8 and 11 restart their animation with setAnimation, and update waits for
        // drawCount -1 in those states. States 2, 3 and 11 pick a left or a right model from
        // facingLeft.
        switch (state) {
            case 0:
                this.modelId = (short) 0;
                this.visible = true;
                this.state = 0;
                this.landed = false;
                return;
            case 1:
                this.modelId = (short) 1;
                this.visible = false;
                this.model.setAnimation(this.modelId);
                this.state = 1;
                return;
            case 2:
                this.modelId = (short) (this.facingLeft ? 5 : 6);
                this.visible = false;
                this.model.setAnimation(this.modelId);
                this.state = 2;
                return;
            case 3:
                this.modelId = (short) (this.facingLeft ? 7 : 8);
                this.visible = false;
                this.model.setAnimation(this.modelId);
                this.state = 3;
                return;
            case 4:
                this.modelId = (short) 2;
                this.visible = true;
                this.state = 4;
                return;
            case 5:
                this.modelId = (short) 9;
                this.visible = true;
                this.state = 5;
                return;
            case 6:
                this.modelId = (short) 1;
                this.visible = true;
                this.state = 6;
                return;
            case 7:
                this.modelId = (short) 1;
                this.visible = true;
                this.state = 7;
                return;
            case 8:
                // Remembers the state before 8 so update can go back to it when the animation
                // ends.
                this.resumeState = this.state;
                this.modelId = (short) 1;
                this.visible = false;
                this.model.setAnimation(this.modelId);
                this.state = 8;
                return;
            case 9:
                // State 9 keeps the current model and visibility.
                this.state = 9;
                return;
            case 10:
                this.modelId = (short) 1;
                this.visible = true;
                this.state = 10;
                return;
            case 11:
                this.modelId = (short) (this.facingLeft ? 3 : 4);
                this.visible = false;
                this.model.setAnimation(this.modelId);
                this.state = 11;
                return;
            case 12:
                this.modelId = (short) ((baseSize + stage) + 1);
                this.visible = false;
                this.state = 12;
                return;
            default:
                return;
        }
    }

    public final void setState(int state) {
        setMotion(state, 0, 0, 0, 0);
    }

    public final boolean tryLaunch() {
        boolean launched = false;
        switch (this.state) {
            case 0:
                launched = aimShot();
                break;
        }
        return launched;
    }

    /**
     * State changes come before movement. When drawCount is -1, states 1, 2, 3 and 12 go to 5,
     * state 8 returns to resumeState and state 11 fires. State 4 turns into 9 once it no longer
     * touches the mover.
     */
    public final void update(Mover mover, long time) {
        switch (this.state) {
            case 0:
                updateAngle(mover, time);
                break;
            case 1:
                if (-1 == this.drawCount) {
                    setState(5);
                    break;
                }
                break;
            case 2:
                if (-1 == this.drawCount) {
                    setState(5);
                    break;
                }
                break;
            case 3:
                if (-1 == this.drawCount) {
                    setState(5);
                    break;
                }
                break;
            case 4:
                if (!collidesWith(mover, time)) {
                    setState(9);
                    break;
                }
                break;
            case 8:
                if (-1 == this.drawCount) {
                    setState(this.resumeState);
                    break;
                }
                break;
            case 11:
                if (-1 == this.drawCount) {
                    fireAtAngle();
                    break;
                }
                break;
            case 12:
                if (-1 == this.drawCount) {
                    setState(5);
                    break;
                }
                break;
        }
        // Speed changes before position, so the first tick after setMotion already moves by
        // speedX+accelX and speedY+accelY.
        this.speedX = (short) (this.speedX + this.accelX);
        this.speedY = (short) (this.speedY + this.accelY);
        // Only downward speed is capped; negative speeds pass through unchanged.
        if (LevelScene.mode == 4 && this.speedY > 6) {
            this.speedY = (short) 6;
        }
        if (this.bounded && this.speedY > Level.trackLength) {
            this.speedY = (short) Level.trackLength;
        }
        this.x += this.speedX;
        this.y += this.speedY;
    }

    public final void fireAtAngle() {
        // Example facing right: speed (3, 2) and acceleration (0, 3), so the first update moves y
        // by 5 and the next by 8.
        setMotion(4, this.facingLeft ? -launchParams[0] : launchParams[0], launchParams[1], launchParams[2], launchParams[3]);
    }

    public final void draw(Graphics graphics, long time, Mover mover) {
        graphics.setClip(0, 0, 240, 432);
        // While aiming, draw uses the arc frame and leaves drawCount unchanged; in every other
        // state drawCount takes the model's result, which update reads.
        if (0 == this.state) {
            drawTrajectory(graphics, time, mover);
        } else {
            this.drawCount = this.model.draw(graphics, this.modelId, time, getX() - mover.x, this.y - mover.y, this.visible);
        }
    }

    public final void spawnRandom(Animation[] animationArr, Mover mover, long time) {
        reset();
        this.slot = 2;
        // Picks one of the given animations with randomRange(0, length - 1).
        this.model = animationArr[LevelScene.randomRange(0, animationArr.length - 1)];
        layout(mover, time);
    }

    public final void spawnAt(Animation animation, Mover mover, long time) {
        reset();
        this.model = animation;
        layout(mover, time);
    }

    private void layout(Mover mover, long time) {
        setState(0);
        int countFrames = this.model.countFrames(this.modelId);
        // Splits the span 180 - 2 * margin over countFrames - 1 steps. Example: margin 30 with 7
        // frames gives 20, so angle 70 picks frame 2. With one frame the spacing is one more than
        // the span, so the index stays 0 across it.
        this.spacing = (short) (1 == countFrames ? 180 - (2 * margin) + 1 : (180 - (2 * margin)) / (countFrames - 1));
        // Runs after spacing is set, because updatePosition divides by it.
        updatePosition(mover);
    }

    private boolean aimShot() {
        // Launches only while actionHeld or key5Held (fire or 5) is on. Otherwise the caller gets false and the
        // sprite keeps aiming.
        if (!LevelScene.actionHeld && !LevelScene.key5Held) {
            return false;
        }
        if (LevelScene.mode == 2) {
            if (this.y < LevelScene.camera.y + Level.trackLength) {
                this.y = LevelScene.camera.y + Level.trackLength;
            }
            int speedY = -MathUtil.toFixed(Level.randomSpot());
            int divisor = 2 * speedY;
            // The horizontal speed is drawn from 150..210 in fixed point divided by 2*speedY, so a
            // larger vertical speed gives a smaller sideways one.
            int speedX = LevelScene.randomRange(MathUtil.toFixed(150) / divisor, MathUtil.toFixed(210) / divisor);
            // Level.reverse mirrors the sideways speed; the vertical speed goes back to plain
            // units through fromFixed.
            setMotion(10, Level.reverse ? -speedX : speedX, MathUtil.fromFixed(speedY), 0, 1);
        } else if (LevelScene.mode != 4) {
            // Uses the same sweep as updateAngle but 160 time units behind. The velocity is the
            // difference between the current aim point and that lagging one on a circle of radius
            // aimRadius.
            int sinFixed = MathUtil.sinFixed((int) ((LevelScene.elapsedTime - 160) / getSpeedDivisor()));
            int lagAngle = (short) (40 + MathUtil.fromFixed((65536 + sinFixed) * 50));
            lagAngle -= 90;
            int speedX = MathUtil.fromFixed(aimRadius * (MathUtil.sinFixed(angle - 90) - MathUtil.sinFixed(lagAngle)));
            int speedY = MathUtil.fromFixed(aimRadius * (MathUtil.cosFixed(angle - 90) - MathUtil.cosFixed(lagAngle)));
            setMotion(10, (2 * speedX) / 3, speedY, 0, 4);
        } else {
            // Mode 4 starts from rest and just falls with accelY 1.
            setMotion(10, 0, 0, 0, 1);
        }
        return true;
    }

    private void updateAngle(Mover mover, long time) {
        // Every sprite shares one sweep driven by elapsedTime and slowed by getSpeedDivisor. In
        // modes 2 and 4 the angle still changes, but the sprite does not move.
        angle = (short) (40 + (MathUtil.fromFixed((MathUtil.sinFixed((int) (LevelScene.elapsedTime / getSpeedDivisor())) + 65536) * 50)));
        if (LevelScene.mode == 2 || LevelScene.mode == 4) {
            return;
        }
        updatePosition(mover);
    }

    private static int getSpeedDivisor() {
        if (LevelScene.mode == 0 || LevelScene.mode == 3) {
            return 10;
        }
        if (LevelScene.mode == 1) {
            return 9;
        }
        return 1;
    }

    private void drawTrajectory(Graphics graphics, long time, Mover mover) {
        if (LevelScene.mode == 2 || LevelScene.mode == 4) {
            return;
        }
        // Picks the frame from the angle, the same way updatePosition does.
        int frameAt = this.model.frameAt(this.modelId, (angle - margin) / this.spacing);
        graphics.setClip(0, 0, 240, 432);
        graphics.setColor(1378053);
        // Two lines one pixel apart give a 2 px aim line from screen point (120, 0) to the aim
        // point.
        graphics.drawLine(120, 0, this.lastX - mover.x, this.lastY - mover.y);
        graphics.drawLine(120, 1, this.lastX - mover.x, (this.lastY - mover.y) + 1);
        this.model.drawFrameAt(graphics, frameAt, this.x - mover.x, this.y - mover.y, (byte) 0);
        // In stage 1, tutorialSprite animation 3 is drawn at the top edge of the frame.
        if (LevelScene.stage == 1) {
            LevelScene.tutorialSprite.draw(graphics, 3, time, this.x - mover.x, (this.y - mover.y) - this.model.frameHeight(frameAt), true);
        }
    }

    private void updatePosition(Mover mover) {
        if (LevelScene.mode == 2) {
            // Mode 2 starts just outside the view: at mover.x - frameWidth, or at mover.x + 240 +
            // frameWidth when Level.reverse is false. Example: mover.x 0 with width 20 gives -20
            // or 260.
            int frameWidth = this.model.getWidth(baseSize, 0);
            this.x = mover.x - frameWidth;
            if (!Level.reverse) {
                this.x += 240 + (frameWidth << 1);
            }
            this.y = mover.y + Level.trackLength;
            return;
        }
        if (LevelScene.mode == 4) {
            this.y = mover.y - this.model.frameOffsetY(baseSize, 0);
            // Mode 4 picks a random x from 60 to 324 past mover.x, and y is the mover's y minus
            // the frame's y offset.
            this.x = mover.x + LevelScene.randomRange(60, 324);
            return;
        }
        // Otherwise the point lies on a circle of radius aimRadius centred 120 pixels right of the
        // mover. lastX and lastY keep that point before the frame-box shift, for the aim line.
        this.x = (short) (mover.x + (120 - MathUtil.fromFixed(aimRadius * MathUtil.cosFixed(angle))));
        this.y = (short) (mover.y + MathUtil.fromFixed(aimRadius * MathUtil.sinFixed(angle)));
        this.lastX = (short) this.x;
        this.lastY = (short) this.y;
        // Shifting by the frame-box origin turns x and y into the frame's draw position, while
        // lastX and lastY stay on the arc.
        Box frameBox = this.model.frameBox(this.model.frameAt(this.modelId, (angle - margin) / this.spacing), 2);
        this.x += -frameBox.x;
        this.y += -frameBox.y;
    }

    public final boolean collidesWith(Mover mover, long time) {
        // A sprite in state 0 or 10 whose y is less than mover.y counts as colliding without any
        // box test.
        if ((this.state != 0 && this.state != 10) || this.y - mover.y >= 0) {
            int frameWidth = this.model.getWidth(baseSize, 0);
            // hitBoxA is centred on getX with its bottom at y. hitBoxB is the mover's rectangle
            // widened by frameWidth on each side. Both are shared LevelScene boxes and are
            // overwritten on each call.
            LevelScene.hitBoxA.setBounds(getX() - (modelWidth(time) / 2), this.y - modelHeight(time), modelWidth(time), modelHeight(time));
            LevelScene.hitBoxB.setBounds(mover.x - frameWidth, mover.y, mover.width + (frameWidth << 1), mover.height);
            return Box.intersects(LevelScene.hitBoxA, LevelScene.hitBoxB);
        }
        return true;
    }
}
