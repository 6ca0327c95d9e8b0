/*
 * Sets up and draws a single-lane level with a table and a deer, and spawns only the bowl
 * animation as sprites. When the parent class reports a collision, sceneState becomes 1 and the
 * deer plays that action. drawDeer sets sceneState back to 0 once the animation reports its end.
 * Each update tries to launch only the first sprite waiting in spawnQueue.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleStage extends LevelScene
{
    public int sceneState;
    public Animation deer;
    public Animation table;

    public final void loadLevel(int levelId, GameCanvas host)
    {
        super.loadLevel(levelId, host);

        sceneState = 0;
        autoSpawn = true;
        this.lanes.addElement(new Vector());
		this.spriteList = new Animation[1];
        this.spriteList[0] = new Animation(ResourceLoader.getInstance().loadBytes("bowl.ajo"), 0, 0);
        this.deer = new Animation(ResourceLoader.getInstance().loadBytes("deer.ajo"), 0, 0);
        this.table = new Animation(ResourceLoader.getInstance().loadBytes("Table.ajo"), 0, 0);
        // The deer is placed at the horizontal centre of the map, 60 pixels above its bottom edge.
        this.drawSprite(this.deer, 0, (this.levelMap.columns * TileMap.tileWidth) / 2, this.levelMap.rows*TileMap.tileHeight-60);
        // With one entry in spriteList, this buffer has length zero.
        choiceBuffer = new byte[spriteList.length-1];
        LevelScene.mode = 3;
        // These are static fields, so these values stay in force for every Sprite after this level
        // loads, until something sets them again.
        Sprite.aimRadius = 135;
        Sprite.margin = 40;
        Sprite.angle = 40;
    }

    public final void paint(Graphics context)
    {
        // The drawing order sets the layering: map, then map items, table, deer and visible
        // sprites, with the player last and so on top.
        this.drawView(context, camera);
        int index = 0;
        while(index < this.mapItems.length)
        {
            this.mapItems[index].draw(context, LevelScene.elapsedTime, LevelScene.camera);
            index++;
        }
        context.setClip(0, 0, 240, 432);
        this.table.draw(context, 0, LevelScene.elapsedTime, levelMap.columns * TileMap.tileWidth/2 - LevelScene.camera.x, levelMap.rows*TileMap.tileHeight - LevelScene.camera.y, true);
        this.drawDeer(context);
        this.paintVisible(context);
        this.player.draw(context, LevelScene.elapsedTime, this.phase);
    }

    private void drawDeer(Graphics context)
    {
        context.setClip(0, 0, 240, 432);
        // -1 marks the end of the current animation
        if(this.deer.draw(context, this.sceneState, LevelScene.elapsedTime, this.levelMap.columns*TileMap.tileWidth/2 - LevelScene.camera.x, this.levelMap.rows*TileMap.tileHeight - LevelScene.camera.y - 60, this.sceneState == 0) == -1)
        {
            // The last argument to draw above is true only while sceneState is 0.
            this.sceneState = 0;
            this.deer.setAction(1);
        }
    }

    public final void onSpawn(Sprite sprite)
    {
        sprite.spawnAt(pickSprite(spriteList), LevelScene.camera, LevelScene.elapsedTime);
    }

    public final boolean collides(Sprite sprite,Sprite sprite2,Vector vector)
    {
    	boolean result;
        if(result=super.collides(sprite, sprite2, vector))
            this.sceneState = 1;
    	return result;
    }

    public final void onUpdate()
    {
        if(!this.spawnQueue.isEmpty())
        {
        	((Sprite)this.spawnQueue.elementAt(0)).tryLaunch();
        }
    }

    public final void unload()
    {
        this.table = null;
        this.deer = null;
        super.unload();
    }
}
