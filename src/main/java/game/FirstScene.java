/*
 * Sets up the stacking level: five animal animations are loaded for spawned sprites, and a table
 * animation is loaded as the base. Each update calls tryLaunch on the head of the spawn queue.
 * paint draws the view and the map items, then the table, then the visible sprites and the player,
 * in that order.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Stacking level (scene type 0): the animals swing in on the rope and are stacked on the table.
 */
public final class FirstScene extends LevelScene {
    public Animation table;

    public final void loadLevel(int levelId, GameCanvas host) {
        super.loadLevel(levelId, host);
        autoSpawn = true;
        lanes.addElement(new Vector());
        spriteList = new Animation[5];
        spriteList[0] = new Animation(ResourceLoader.getInstance().loadBytes("Elephant.ajo"), 0, 0);
        spriteList[1] = new Animation(ResourceLoader.getInstance().loadBytes("Hippo.ajo"), 0, 0);
        spriteList[2] = new Animation(ResourceLoader.getInstance().loadBytes("Monkey.ajo"), 0, 0);
        spriteList[3] = new Animation(ResourceLoader.getInstance().loadBytes("Reindeer.ajo"), 0, 0);
        spriteList[4] = new Animation(ResourceLoader.getInstance().loadBytes("Kaola.ajo"), 0, 0);
        // choiceBuffer's size comes from the model list, so adding a model grows it too: five
        // models give four entries.
        choiceBuffer = new byte[spriteList.length - 1];
        table = new Animation(ResourceLoader.getInstance().loadBytes("Table.ajo"), 0, 0);
        // the table's top is the base the first animal lands on
        drawSprite(table, 0, levelMap.columns * TileMap.tileWidth / 2, floorY);
        mode = 0;
        // These Sprite fields are static, so the values set here hold for every sprite until some
        // other code assigns them.
        Sprite.aimRadius = 135;
        Sprite.margin = 40;
        Sprite.angle = 40;
    }

    public final void onSpawn(Sprite sprite) {
        sprite.spawnAt(pickSprite(spriteList), camera, elapsedTime);
    }

    public final void onUpdate() {
        // The isEmpty check keeps elementAt(0) from throwing on an empty queue.
        if (!spawnQueue.isEmpty()) {
            ((Sprite) spawnQueue.elementAt(0)).tryLaunch();
        }
    }

    public final void paint(Graphics g) {
        drawView(g, camera);
        for (int i = 0; i < mapItems.length; i++) {
            mapItems[i].draw(g, elapsedTime, camera);
        }
        g.setClip(0, 0, 240, 432);
        // The x is in level coordinates, the map's horizontal centre (12 columns of 20 pixels give
        // 120), less camera.x. It is drawn before paintVisible so the stacked animals cover the
        // table.
        table.draw(g, 0, elapsedTime, levelMap.columns * TileMap.tileWidth / 2 - camera.x, floorY - camera.y, true);
        paintVisible(g);
        player.draw(g, elapsedTime, phase);
    }

    public final void unload() {
        table = null;
        super.unload();
    }
}
