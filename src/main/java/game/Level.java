/*
 * Sets up and runs one stage of a LevelScene: it picks per-stage spawn timing and spawn-area
 * sizes, launches queued sprites at random intervals, and slides the background object left and
 * right under key control. loadLevel must run first, because it sets the static intervals, half
 * sizes and maxX/maxY that randomSpot and onIdle read. onIdle then launches one waiting sprite at
 * a time, using the shared reverse flag to choose which side of the view it must come from.
 * onUpdate moves the object, and render/paint draw it with a frame chosen by the sign of its
 * velocity.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Level extends LevelScene
{
	/**
	 * Millisecond bounds for the random spawnInterval drawn in onIdle, and loadLevel resets them
	 * for each stage.
	 */
	public static int minInterval = 1000;
	public static int maxInterval = 4000;
	/**
	 * Chooses the spawn side: when true a candidate must lie left of the camera, and when false
	 * right of the 240-pixel view; stages 1 to 3 keep it false.
	 */
	public static boolean reverse = false;
	public static int trackLength;      
	public static int halfWidth;
	public static int halfHeight;
	/**
	 * Scaled full spawn-area sizes (twice the half sizes); these are the bounds randomSpot passes
	 * to randomRange.
	 */
	public static int maxX;
	public static int maxY;

	/**
	 * Together these gate launches: onIdle waits until elapsedTime passes lastSpawnTime +
	 * spawnInterval.
	 */
	public long lastSpawnTime;
	public long spawnInterval;

	public static int randomSpot()
	{
		return LevelScene.randomRange(Level.maxX, Level.maxY);
	}
	
	public void loadLevel(int levelIndex, GameCanvas ui)
	{
		super.loadLevel(levelIndex, ui);

		LevelScene.mode = 2;
		// Centres the object on the map horizontally; with 20 columns of 16-pixel tiles this is
		// 160. pendingCount is the map height in pixels, and it serves as the object's y.
		this.lastPosition = (this.levelMap.columns * TileMap.tileWidth) / 2;
		this.pendingCount = this.levelMap.rows * TileMap.tileHeight;
		this.lastSpawnTime = LevelScene.elapsedTime;
		this.spawnInterval = 1000L;
		Sprite.baseSize = 16;
		Sprite.stage = 5;
		this.swaying = false;

		this.lanes.addElement(new Vector<Sprite>());
		this.spriteList = new Animation[1];
		this.spriteList[0] = new Animation(ResourceLoader.getInstance().loadBytes("bowl.ajo"), 0, 0);

		this.background = new Animation(ResourceLoader.getInstance().loadBytes("wheelBarrow.ajo"), 0, 0);

		Level.trackLength = 270;
		Level.halfWidth = 144;
		Level.halfHeight = 216;

		Level.maxX = (int) MathUtil.scale(2 * Level.halfWidth);
		Level.maxY = (int) MathUtil.scale(2 * Level.halfHeight);

		// These are the defaults. Stages other than 1 to 5 keep 1000 to 4000 ms and 144 by 216.
		Level.minInterval = 1000;
		Level.maxInterval = 4000;

		// Stage 1 uses a fixed 5000 ms interval and a 189 by 243 area. Stage 2 uses 5000 to 6000
		// ms and 162 by 243. Stages 3 to 5 override the interval and area again in the inner
		// branches.
		if (LevelScene.stage == 1)
		{ 
			Level.minInterval = 5000;
			Level.maxInterval = 5000;
			Level.halfWidth = 189;
			Level.halfHeight = 243;
		}
		else if (LevelScene.stage == 2 || LevelScene.stage == 3 || LevelScene.stage == 4 || LevelScene.stage == 5)
		{
			Level.minInterval = 5000;
			Level.maxInterval = 6000;

			if (LevelScene.stage == 3 || LevelScene.stage == 4)
			{
				Level.minInterval = 4000;
				Level.maxInterval = 5000;
			}
			else if (LevelScene.stage == 5)
			{
				Level.minInterval = 3000;
				Level.maxInterval = 5000;
			}

			Level.halfWidth = 162;
			Level.halfHeight = 243;

			if (LevelScene.stage == 3)
			{             
				Level.halfWidth = 162;             
				Level.halfHeight = 216;
			}
			else if (LevelScene.stage == 4)
			{
				Level.halfWidth = 135;
				Level.halfHeight = 216;
			}
			else if (LevelScene.stage == 5)
			{
				Level.halfWidth = 135;
				Level.halfHeight = 189;
			}
		}

		// Recomputed after the stage overrides so the bounds match the final half sizes; stage 5,
		// for example, gives scale(270) and scale(378).
		Level.maxX = (int)MathUtil.scale(2 * Level.halfWidth);
		Level.maxY = (int)MathUtil.scale(2 * Level.halfHeight);
	}

	public void onSpawn(Sprite sprite)
	{
		sprite.spawnRandom(this.spriteList, LevelScene.camera, LevelScene.elapsedTime);
	}

	public void onIdle()
	{
		// With nothing queued, spawnNext runs once with reverse true and once with it false. After
		// that a random side is picked, and stages 1 to 3 force it to the right.
		if (this.spawnQueue.isEmpty())
		{
			Level.reverse = true;

			this.spawnNext();

			Level.reverse = false;

			this.spawnNext();

			Level.reverse = LevelScene.randomRange(0, 1) == 0;

			if (LevelScene.stage == 1 || LevelScene.stage == 2 || LevelScene.stage == 3)
				Level.reverse = false;
		}
		else if (LevelScene.elapsedTime > this.lastSpawnTime + this.spawnInterval)
		{
			// Only the first candidate that passes the filter is launched (break), so each call
			// launches at most one sprite; if none qualifies, the timer is not reset and the scan
			// repeats on the next call.
			for (int i = 0; i < this.spawnQueue.size(); i++)
			{
				Sprite candidate = (Sprite)this.spawnQueue.elementAt(i);

				// only sprites that are idle and lie outside the visible width on the spawn side are reused
				if (candidate.state != 0 || (Level.reverse && candidate.getX() - camera.x >= 0) || (!Level.reverse && candidate.getX() - camera.x <= 240))
				{
					continue;
				}

				// The fire flag is set only around the launch call and then restored to
				// its previous value, so a fire key held by the player is not cleared.
				boolean resetting = LevelScene.actionHeld;

				LevelScene.actionHeld = true;
				candidate.tryLaunch();
				LevelScene.actionHeld = resetting;
				this.spawnNext();
				this.lastSpawnTime = LevelScene.elapsedTime;
				// A new wait is drawn from the stage range, for example 3000 to 5000 ms in stage
				// 5.
				this.spawnInterval = LevelScene.randomRange(Level.minInterval, Level.maxInterval);
				Level.reverse = LevelScene.randomRange(0, 1) == 0;

				if (LevelScene.stage == 1 || LevelScene.stage == 2 || LevelScene.stage == 3)
					Level.reverse = false;

				break;
			}
		}
	}

	public void render(Graphics g)
	{
		super.paintScene(g);
		
		g.setClip(0, 0, 240, 432);
	
		// Frame 0 is used for rightward motion, 1 for leftward and 2 when still; onUpdate derives
		// the same value.
		int orientation =  this.lastVelocity > 0 ? 0 : (this.lastVelocity < 0 ? 1 : 2);         
		
		this.background.draw(g, orientation, LevelScene.elapsedTime, lastPosition - camera.x, pendingCount - camera.y, true);
		
		if (LevelScene.stage == 1 )
		{
			// The stage 1 tutorial frames 0 and 1 are drawn one background-frame width to the left
			// and right of the object.
			LevelScene.tutorialSprite.draw(g, 0, LevelScene.elapsedTime, (lastPosition - camera.x - this.background.frameWidth(orientation, LevelScene.elapsedTime, true)), pendingCount - camera.y, true);
			LevelScene.tutorialSprite.draw(g, 1, LevelScene.elapsedTime, (lastPosition - camera.x + this.background.frameWidth(orientation, LevelScene.elapsedTime, true)), pendingCount - camera.y, true);
		}
	}
	
	public void paint(Graphics g)
	{
		render(g);
		// The player is drawn after render, so it appears over the scene and the object.
		player.draw(g, LevelScene.elapsedTime, phase);
	}
	public final void onUpdate()
	{
		int  orientation =  this.lastVelocity > 0 ? 0 : (this.lastVelocity < 0 ? 1 : 2);         
		// The draw is queued before the lane check, so the object is still drawn while lane 0
		// holds sprites and its movement is frozen.
		this.drawSprite(this.background, orientation, lastPosition, pendingCount);

		if (((Vector)this.lanes.elementAt(0)).size() != 0)
			return;

		// Left keys subtract 2 and right keys add 2 (left wins if both are held). With no key,
		// speed decays by 2 toward zero and snaps to 0 inside ±2, so 7 becomes 5, then 3, then 1,
		// then 0.
		this.lastVelocity = ((LevelScene.leftHeld || LevelScene.key4Held) ? this.lastVelocity - 2 : ((LevelScene.rightHeld || LevelScene.key6Held) ? this.lastVelocity + 2 : ((this.lastVelocity > 2) ? this.lastVelocity - 2 : ((this.lastVelocity < -2) ? this.lastVelocity + 2 : 0))));

		if (this.lastVelocity > 10)         
			this.lastVelocity = 10;
		else if (this.lastVelocity < -10)
			this.lastVelocity = -10;

		// If the object has drifted outside the 0 to 240 view, velocity is replaced by the exact
		// offset back to the edge. At 250 past camera.x it becomes -10, landing at camera.x + 240.
		if (lastPosition - camera.x > 240)         
			this.lastVelocity = 240 + camera.x - lastPosition;
		else if (lastPosition - camera.x < 0)             
			this.lastVelocity = camera.x - lastPosition;

		lastPosition += this.lastVelocity;
	}
}
