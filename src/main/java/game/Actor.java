/*
 * Holds a level object's position, motion values, draw state and Animation. Frame size, shapes and
 * boxes all come from that Animation, using modelId, a time and the visible flag. collidesWith
 * tests the object's current frame against a Mover's rectangle through the two static boxes on
 * LevelScene.
 */
package game;

import java.util.Vector;

public class Actor
{
    public int x;
    public int y;
    public int speedX;
    public int speedY;
    public int accelX;
    public int accelY;
    public int drawCount;
    public short modelId;
    public byte state;
    public byte resumeState;
    public boolean visible;
    public Animation model;

    public int getX()
    {
		return this.x;
	}

    public void reset() {
		this.x = 0;
		this.y = 0;
		this.speedX = 0;
		this.speedY = 0;
		this.accelX = 0;
		this.accelY = 0;
		this.drawCount = 0;
		this.modelId = 0;
		this.state = 0;
		this.resumeState = 0;
		this.visible = true;
		this.model = null;
	}

    public final int modelWidth(long timeMs) {
		return model.frameWidth(modelId, timeMs, visible);
	}

    public final int modelHeight(long timeMs) {
		return model.frameHeight(modelId, timeMs, visible);
	}

    public boolean collidesWith(Mover mover, long timeMs) {
        // The frame is anchored at its bottom centre: x=100, y=200 and a 40x60 frame give the box
        // (80,140,40,60). The shared static boxes are overwritten on every call.
        LevelScene.hitBoxA.setBounds(
			getX() - modelWidth(timeMs) / 2, 
			y - modelHeight(timeMs), 
			modelWidth(timeMs), 
			modelHeight(timeMs));
        LevelScene.hitBoxB.setBounds(mover.x, mover.y, mover.width, mover.height);
		return Box.intersects(LevelScene.hitBoxA,LevelScene.hitBoxB);
	}

    public final Vector getShapes(long timeMs) {
		return model.getShapes(modelId, timeMs, visible);
	}

    public final Box getFrame(long timeMs, int index) {
		return model.frameBox(this.modelId, timeMs, visible, index);
	}
}
