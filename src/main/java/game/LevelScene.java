package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelScene {
    public int scrollMin = 0;
    public int scrollMax = 0;
    public int lastPosition;
    public int pendingCount;
    public int lastVelocity;
    public static long elapsedTime;
    public TileMap levelMap;
    public byte phase;
    public Vector finishedItems;
    public static Mover camera;
    public Vector spawnQueue;
    public short floorY;
    public Vector visibleItems;
    public Vector itemPool;
    public Vector lanes;
    public Animation[] spriteList;
    public LevelStatus player;
    public SceneProp[] mapItems;
    public Box drawBox;
    private byte[] lastChoices;
    public byte[] choiceBuffer;
    private byte swayDirection;
    private long lastSwayTime;
    public boolean swaying;
    public Animation background;
    public static Animation tutorialSprite;
    public static int tickCount;
    public static Box hitBoxA;
    public static Box hitBoxB;
    public static int chosenIndex = 0;
    public static int stage;
    public boolean autoSpawn;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean key4Held;
    public static boolean key6Held;
    public static boolean key5Held;
    public static boolean actionHeld;
    public static int mode;
    public static int tileWidth = 20;
    public static int tileHeight = 20;
    public static int viewWidth;
    public static int bufferHeight;
    private static Image bufferImage;
    public static Graphics bufferGraphics;
    private static int cacheX;
    private static int cacheRight;
    private static int cacheY;
    private static int cacheBottom;
    public static boolean redrawAll = false;
    public static final Random random = new Random();
    public GameCanvas host;

    public void loadLevel(int stageIndex, GameCanvas host) {
        this.host = host;
        Sprite.baseSize = 14;
        Sprite.stage = 4;
        scrollMin = 0;
        scrollMax = 0;
        tickCount = 0;
        hitBoxA = new Box();
        hitBoxB = new Box();
        autoSpawn = false;
        levelMap = new TileMap();
        levelMap.load("level" + (stageIndex + 1) + ".map");
        mapItems = SceneProp.loadObjects("level" + (stageIndex + 1) + ".map.items");
        elapsedTime = 0L;
        int startX = (TileMap.tileWidth * levelMap.columns / 2) - 120;
        camera = new Mover(startX, (TileMap.tileHeight * levelMap.rows) - 432, 240, 432, 0, 0, levelMap.columns * TileMap.tileWidth, levelMap.rows * TileMap.tileHeight);
        finishedItems = new Vector();
        itemPool = new Vector();
        for (int n = 0; n < 100; n++) {
            Sprite sprite = new Sprite();
            itemPool.addElement(sprite);
        }
        spawnQueue = new Vector();
        visibleItems = new Vector();
        lanes = new Vector();
        floorY = (short) (levelMap.rows * TileMap.tileHeight);
        spriteList = null;
        phase = 0;
        player = new LevelStatus();
        player.init(stageIndex, GameCanvas.route[stageIndex]);
        drawBox = new Box();
        lastChoices = new byte[2];
        lastChoices[0] = -1;
        lastChoices[1] = -1;
        swayDirection = 1;
        lastSwayTime = elapsedTime;
        swaying = false;
        if (stage == 1) {
            tutorialSprite = new Animation(ResourceLoader.getInstance().loadBytes("teach.ajo"), 0, 0);
        }
        initBuffer();
    }

    public void unload() {
        releaseBuffer();
        choiceBuffer = null;
        lastChoices = null;
        drawBox = null;
        player = null;
        lanes = null;
        visibleItems = null;
        spawnQueue = null;
        itemPool = null;
        finishedItems = null;
        camera = null;
        SceneProp.clearShapes();
        mapItems = null;
        levelMap = null;
        background = null;
        tutorialSprite = null;
        Animation.outCached();
        collectGarbage();
    }

    public final int update() {
        int result;
        tickCount++;
        elapsedTime += 80L;
        checkPhase();
        switch (phase) {
            case 0:
                if (stage == 1) {
                    if ((result = Dialog.show(1, 1, (GameCanvas.textStrings[GameCanvas.languages[mode]] + "\n" + GameCanvas.textStrings[GameCanvas.languages[mode] + 1]).toCharArray(), GameCanvas.textStrings[23].toCharArray(), GameCanvas.font, host, 1)) == 1) {
                        phase = 1;
                    }
                    break;
                } else {
                    phase = 1;
                    break;
                }
            case 1:
                onUpdate();
                spawnFromPool();
                resolveCollisions();
                moveAll();
                updateSway();
                recycleFinished();
                updateVisible();
                player.update(elapsedTime);
                break;
            case 2:
                moveAll();
                updateVisible();
                if (camera.advance()) {
                    phase = 1;
                    break;
                } else {
                    break;
                }
            case 3:
                player.finish();
                return 3;
            case 4:
                return 4;
        }
        return -1;
    }

    public void paintScene(Graphics g) {
        drawView(g, camera);
        for (int i = 0; i < mapItems.length; i++) {
            mapItems[i].draw(g, elapsedTime, camera);
        }
        paintVisible(g);
    }

    public void paint(Graphics g) {
        paintScene(g);
        player.draw(g, elapsedTime, phase);
    }

    // shakes the camera up and down for a short while after a landing
    public final void updateSway() {
        if (swaying && mode != 1) {
            if (1 == swayDirection) {
                camera.moveToY(camera.y - 10);
                swayDirection = 2;
            } else if (2 == swayDirection) {
                camera.moveToY(camera.y + 10);
                swayDirection = 1;
            }
            camera.advance();
            if (elapsedTime - lastSwayTime > 100 && 1 == swayDirection) {
                swaying = false;
            }
        }
    }

    public final void paintVisible(Graphics g) {
        for (int i = visibleItems.size() - 1; i >= 0; i--) {
            ((Sprite) visibleItems.elementAt(i)).draw(g, elapsedTime, camera);
        }
    }

    // avoids picking the same animation three times in a row
    public final Animation pickSprite(Animation[] animations) {
        chosenIndex = 0;
        if (lastChoices[0] != -1 && lastChoices[0] == lastChoices[1] && choiceBuffer.length > 0) {
            int index = 0;
            for (int i = 0; i < animations.length; i++) {
                if (i != lastChoices[0]) {
                    choiceBuffer[index++] = (byte) i;
                }
            }
            chosenIndex = choiceBuffer[randomRange(0, choiceBuffer.length - 1)];
        } else {
            chosenIndex = randomRange(0, animations.length - 1);
        }
        lastChoices[1] = lastChoices[0];
        lastChoices[0] = (byte) chosenIndex;
        return animations[chosenIndex];
    }

    public final void spawnFromPool() {
        if (autoSpawn) {
            if (spawnQueue.isEmpty()) {
                spawnNext();
                return;
            }
            return;
        }
        onIdle();
    }

    public void onIdle() {
    }

    public static void setStage(int s) {
        stage = s;
    }

    public final void resolveCollisions() {
        updatePending();
        for (int laneIndex = 0; laneIndex < lanes.size(); laneIndex++) {
            Vector lane = (Vector) lanes.elementAt(laneIndex);
            if (!lane.isEmpty()) {
                Sprite sprite = (Sprite) lane.elementAt(lane.size() - 1);
                int i = 0;
                while (i < spawnQueue.size()) {
                    Sprite candidate = (Sprite) spawnQueue.elementAt(i);
                    if (candidate.state != 10 || !collides(candidate, sprite, lane)) {
                        i++;
                        continue;
                    }
                    if (candidate.bounded) {
                        if (candidate.speedY > 0) {
                            candidate.speedX = (Level.trackLength * (candidate.x - hitBoxB.x)) / hitBoxB.width;
                            candidate.speedY = -(Level.maxX + (((Level.maxY - Level.maxX) * 2 * (candidate.x - hitBoxB.x)) / hitBoxB.width));
                            sprite.setState(12);
                        }
                        break;
                    }
                    if (candidate.state != 4 && candidate.state != 11) {
                        candidate.x = candidate.getX() - ((Sprite) lane.elementAt(lane.size() - 1)).hitOffset;
                        lane.addElement(candidate);
                        if (mode == 2 && candidate.y < Level.trackLength + camera.y) {
                            Level.trackLength = candidate.y - camera.y;
                        }
                    } else {
                        finishedItems.addElement(candidate);
                    }
                    spawnQueue.removeElementAt(i);
                    startReturn();
                    break;
                }
            }
        }
    }

    public final void drawSprite(Animation animation, int frame, int screenX, int screenY) {
        drawBox.setOffsetFrom(screenX, screenY, animation.frameBox(frame, elapsedTime, true, 0));
    }

    public void updatePending() {
        Sprite candidate;
        if (((Vector) lanes.elementAt(0)).isEmpty()) {
            for (int i = 0; i < spawnQueue.size(); i++) {
                if ((candidate = (Sprite) spawnQueue.elementAt(i)).state == 10) {
                    hitBoxA.setOffsetFrom(candidate.getX(), candidate.y, candidate.getFrame(elapsedTime, 1));
                    if (hitBoxA.sweepTest(drawBox, candidate.speedX, candidate.speedY, 0, 0)) {
                        if (candidate.bounded) {
                            candidate.speedX = (Level.trackLength * (candidate.x - drawBox.x)) / drawBox.width;
                            candidate.speedY = -(Level.maxX + (((Level.maxY - Level.maxX) * 2 * (candidate.x - drawBox.x)) / drawBox.width));
                        } else {
                            candidate.x = candidate.getX() + Box.lastSweepSteps();
                            candidate.y = drawBox.y;
                            candidate.setState(5);
                            ((Vector) lanes.elementAt(0)).addElement(candidate);
                            spawnQueue.removeElementAt(i);
                        }
                        swaying = true;
                        lastSwayTime = elapsedTime;
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < spawnQueue.size(); i++) {
            if ((candidate = (Sprite) spawnQueue.elementAt(i)).bounded) {
                candidate.model.setFrame(Sprite.baseSize, 0);
                if (candidate.x - camera.x < 0) {
                    candidate.speedX = Math.abs(candidate.speedX);
                } else if (candidate.x - camera.x > 240) {
                    candidate.speedX = -Math.abs(candidate.speedX);
                }
                if (candidate.y - camera.y > 432) {
                    ResultStage.missTimer = 20;
                    candidate.speedY = -Level.maxY;
                    player.addLives(-1);
                }
            } else if (!candidate.collidesWith(camera, elapsedTime)) {
                candidate.setState(9);
                finishedItems.addElement(candidate);
                spawnQueue.removeElementAt(i);
            }
        }
    }

    public boolean collides(Sprite a, Sprite b, Vector lane) {
        Vector shapesA = a.getShapes(elapsedTime);
        Vector shapesB = b.getShapes(elapsedTime);
        for (int i = 0; i < shapesA.size(); i++) {
            hitBoxA.setOffsetFrom(a.getX(), a.y, (Box) shapesA.elementAt(i));
            for (int j = 0; j < shapesB.size(); j++) {
                hitBoxB.setOffsetFrom(b.getX(), b.y, (Box) shapesB.elementAt(j));
                if (hitsBox(hitBoxA, hitBoxB) && hitBoxA.sweepTest(hitBoxB, a.speedX, a.speedY, b.speedX, b.speedY)) {
                    a.facingLeft = hitBoxA.x + (hitBoxA.width / 2) <= hitBoxB.x + (hitBoxB.width / 2);
                    a.x = a.getX() + Box.lastSweepSteps();
                    a.y = hitBoxB.y;
                    hitBoxA.x += Box.lastSweepSteps();
                    hitBoxA.setOffsetFrom(a.x, a.y, a.getFrame(elapsedTime, 3));
                    int percent = (100 * Box.overlapWidth(hitBoxA, hitBoxB)) / hitBoxA.width;
                    if (!a.bounded) {
                        resolveHit(a, b, lane, percent);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // percent is how much of the falling item overlaps the one below
    public void resolveHit(Sprite a, Sprite b, Vector lane, int percent) {
        if (percent >= 50) {
            GameCanvas.playSound(SoundManager.TRACK_MUSIC);
        }
        if (percent >= 90) {
            strikeHit(a, b);
            return;
        }
        if (percent >= 70) {
            bounceHit(a, b);
        } else if (percent >= 50) {
            glanceHit(a, b);
        } else {
            scatterLast(a, lane);
        }
    }

    public static boolean hitsBox(Box a, Box b) {
        return 1 == a.type && 0 == b.type;
    }

    public final void strikeHit(Sprite a, Sprite b) {
        a.setState(1);
        b.setState(8);
        player.showBonus(a.getX() - camera.x, a.y - camera.y, 3);
    }

    public final void bounceHit(Sprite a, Sprite b) {
        a.setState(2);
        b.setState(8);
        player.showScore(a.getX() - camera.x, a.y - camera.y, 3);
    }

    public final void glanceHit(Sprite a, Sprite b) {
        a.setState(3);
        b.setState(8);
        player.showScore(a.getX() - camera.x, a.y - camera.y, 1);
    }

    public final void scatterLast(Sprite a, Vector lane) {
        a.setState(11);
        int chance = randomRange(0, 4);
        if (chance != 0) {
            return;
        }
        for (int i = 0; i < 1 && lane.size() > 1; i++) {
            Sprite last = (Sprite) lane.elementAt(lane.size() - 1);
            last.facingLeft = 0 == randomRange(0, 1);
            last.fireAtAngle();
            finishedItems.addElement(last);
            lane.removeElementAt(lane.size() - 1);
            last.landed = true;
        }
    }

    public void moveAll() {
        for (int i = 0; i < spawnQueue.size(); i++) {
            ((Sprite) spawnQueue.elementAt(i)).update(camera, elapsedTime);
        }
        for (int laneIndex = 0; laneIndex < lanes.size(); laneIndex++) {
            Vector lane = (Vector) lanes.elementAt(laneIndex);
            layoutLane(lane);
            for (int j = 0; j < lane.size(); j++) {
                ((Sprite) lane.elementAt(j)).update(camera, elapsedTime);
            }
        }
        for (int i2 = 0; i2 < finishedItems.size(); i2++) {
            ((Sprite) finishedItems.elementAt(i2)).update(camera, elapsedTime);
        }
    }

    // the bottom item follows the input, every item above trails the ones below it
    public final void layoutLane(Vector lane) {
        int totalCars = lane.size();
        int laneAccum = 0;
        if (totalCars > 0) {
            laneAccum = ((Sprite) lane.elementAt(totalCars - 1)).x;
        }
        for (int i = totalCars - 1; i >= 0; i--) {
            Sprite sprite = (Sprite) lane.elementAt(i);
            if (i == 0) {
                sprite.spawnY = (MathUtil.wave((int) (elapsedTime / 7)) * (100 - totalCars)) / 100;
                if (mode == 2 || mode == 4) {
                    if (!leftHeld && !key4Held) {
                        if (rightHeld || key6Held) {
                            sprite.spawnX = sprite.spawnX + 2;
                        } else if (sprite.spawnX > 2) {
                            sprite.spawnX = sprite.spawnX - 2;
                        } else if (sprite.spawnX < -2) {
                            sprite.spawnX = sprite.spawnX + 2;
                        } else {
                            sprite.spawnX = 0;
                        }
                    } else {
                        sprite.spawnX = sprite.spawnX - 2;
                    }
                    if (sprite.spawnX > 10) {
                        sprite.spawnX = 10;
                    } else if (sprite.spawnX < -10) {
                        sprite.spawnX = -10;
                    }
                }
                if (scrollMin > 240) {
                    sprite.spawnX = 240 - scrollMin;
                } else if (scrollMax < 0) {
                    sprite.spawnX = -scrollMax;
                }
                sprite.x += sprite.spawnX;
                lastVelocity = sprite.spawnX;
                lastPosition = sprite.x;
                sprite.hitOffset = MathUtil.swing(sprite.spawnY);
                if (sprite.state == 5) {
                    sprite.frame = Sprite.baseSize;
                }
            } else {
                Sprite prev = (Sprite) lane.elementAt(i - 1);
                short lane2 = prev.frame;
                if (lane2 < Sprite.baseSize - Sprite.stage) {
                    lane2 = Sprite.baseSize;
                }
                Vector shapes = prev.getShapes(lane2);
                Box gap = null;
                for (int k = 0; k < shapes.size() && (gap = (Box) shapes.elementAt(k)).type != 0; k++) {
                }
                if (gap != null) {
                    sprite.spawnY = (prev.spawnY * (i + 1)) / i;
                    int dx = sprite.x - prev.x;
                    sprite.spawnY = sprite.spawnY + (((int) (sprite.spawnY * (dx + ((laneAccum - sprite.x) >> 2))) / (gap.width + 1)) >> 2);
                    if (sprite.state == 5) {
                        int direction = sprite.getX() - prev.getX();
                        int spread = Sprite.stage;
                        int base = Sprite.baseSize;
                        sprite.frame = (short) (direction > 0 ? base + spread : base - spread);
                        if (mode == 4 || mode == 2) {
                            spread = 2;
                            base = prev.frame;
                            sprite.frame = (short) (base + (direction > 0 ? 2 : -2));
                        }
                        int side = 0;
                        while (true) {
                            if (side > spread) {
                                break;
                            }
                            if (direction <= (gap.width * ((side * 2) + 1)) / ((spread * 4) + 2) && direction >= (-gap.width * ((side * 2) + 1)) / ((spread * 4) + 2)) {
                                sprite.frame = (short) (base + (direction > 0 ? side : -side));
                                break;
                            }
                            side++;
                        }
                        if (sprite.frame > Sprite.baseSize + Sprite.stage) {
                            sprite.frame = (short) (Sprite.baseSize + Sprite.stage);
                        } else if (sprite.frame < Sprite.baseSize - Sprite.stage) {
                            sprite.frame = (short) (Sprite.baseSize - Sprite.stage);
                        }
                    }
                }
                int trailStart = i - 3;
                if (trailStart < 0) {
                    trailStart = 0;
                }
                sprite.spawnX = ((Sprite) lane.elementAt(trailStart)).spawnX;
                sprite.x += sprite.spawnX;
                sprite.hitOffset = MathUtil.swing(sprite.spawnY);
                laneAccum += sprite.x;
                laneAccum >>= 1;
            }
        }
        if (totalCars > 0) {
            scrollMin = ((Sprite) lane.elementAt(0)).getX() - camera.x;
            scrollMax = scrollMin;
        }
        if (totalCars > 1) {
            for (int i2 = 1; i2 < totalCars; i2++) {
                int k2;
                Sprite sprite2 = (Sprite) lane.elementAt(i2);
                Sprite prev2 = (Sprite) lane.elementAt(i2 - 1);
                Vector shapes2 = prev2.getShapes(prev2.frame);
                Box gap2 = null;
                for (k2 = 0; k2 < shapes2.size() && (gap2 = (Box) shapes2.elementAt(k2)).type != 0; k2++) {
                }
                if (sprite2.x + sprite2.hitOffset > prev2.getX() + gap2.width) {
                    sprite2.hitOffset = (prev2.getX() + gap2.width) - sprite2.x;
                } else if (sprite2.x + sprite2.hitOffset < prev2.getX() - gap2.width) {
                    sprite2.hitOffset = (prev2.getX() - gap2.width) - sprite2.x;
                }
                if (sprite2.getX() - camera.x < scrollMin) {
                    scrollMin = sprite2.getX() - camera.x;
                } else if (sprite2.getX() - camera.x > scrollMax) {
                    scrollMax = sprite2.getX() - camera.x;
                }
            }
        }
    }

    public final void startReturn() {
        int farthest = laneLeft((Vector) lanes.elementAt(0));
        for (int i = 0; i < lanes.size(); i++) {
            int other = laneLeft((Vector) lanes.elementAt(i));
            if (farthest > other) {
                farthest = other;
            }
        }
        player.setStackTop(farthest);
        camera.moveToY(farthest - 259);
        phase = 2;
    }

    public final void spawnNext() {
        Sprite next = (Sprite) itemPool.elementAt(0);
        onSpawn(next);
        spawnQueue.addElement(next);
        itemPool.removeElementAt(0);
    }

    public void onSpawn(Sprite item) {
    }

    public final void recycleFinished() {
        for (int i = 0; i < finishedItems.size(); i++) {
            Sprite sprite = (Sprite) finishedItems.elementAt(i);
            if (9 == sprite.state) {
                if (!sprite.landed && mode != 4) {
                    player.addLives(-1);
                }
                itemPool.addElement(sprite);
                finishedItems.removeElementAt(i);
            }
        }
    }

    public final int laneLeft(Vector lane) {
        if (lane.isEmpty()) {
            return floorY;
        }
        Actor front = (Sprite) lane.elementAt(0);
        int left = front.y - front.modelHeight(elapsedTime);
        for (int i = 1; i < lane.size(); i++) {
            Actor sprite = (Sprite) lane.elementAt(i);
            if (left > sprite.y - sprite.modelHeight(elapsedTime)) {
                left = sprite.y - sprite.modelHeight(elapsedTime);
            }
        }
        return left;
    }

    public final void updateVisible() {
        visibleItems.removeAllElements();
        for (int i = 0; i < spawnQueue.size(); i++) {
            Sprite sprite = (Sprite) spawnQueue.elementAt(i);
            if (sprite.collidesWith(camera, elapsedTime)) {
                visibleItems.addElement(sprite);
            }
        }
        for (int laneIndex = 0; laneIndex < lanes.size(); laneIndex++) {
            Vector lane = (Vector) lanes.elementAt(laneIndex);
            for (int itemIndex = 0; itemIndex < lane.size(); itemIndex++) {
                Sprite sprite2 = (Sprite) lane.elementAt(itemIndex);
                if (sprite2.collidesWith(camera, elapsedTime)) {
                    visibleItems.addElement(sprite2);
                }
            }
        }
        for (int i2 = 0; i2 < finishedItems.size(); i2++) {
            Sprite sprite3 = (Sprite) finishedItems.elementAt(i2);
            if (sprite3.collidesWith(camera, elapsedTime)) {
                visibleItems.addElement(sprite3);
            }
        }
    }

    public void checkPhase() {
        if (player.isCleared() || player.reachedTarget(countItems(lanes))) {
            phase = 3;
            player.stop();
        }
        if (player.isFailed() || player.isTimeUp()) {
            phase = 4;
            player.stop();
        }
    }

    public static int countItems(Vector lanes2) {
        int total = 0;
        for (int i = 0; i < lanes2.size(); i++) {
            total += ((Vector) lanes2.elementAt(i)).size();
        }
        return total;
    }

    public static void setFlag(char flag) {
        switch (flag) {
            case '\u0002':
                actionHeld = true;
                break;
            case '\u0003':
                leftHeld = true;
                return;
            case '\u0004':
                rightHeld = true;
                return;
            case '\u0005':
            case '\u0006':
            case '2':
            case '8':
                return;
            case '4':
                key4Held = true;
                return;
            case '5':
                key5Held = true;
                return;
            case '6':
                key6Held = true;
                return;
            default:
                break;
        }
    }

    public static void clearEffects() {
        resetEffects();
    }

    public static void resetEffects() {
        leftHeld = false;
        rightHeld = false;
        key4Held = false;
        key6Held = false;
        key5Held = false;
        actionHeld = false;
    }

    public void onUpdate() {
    }

    // redraws only the tile rows and columns that scrolled into the cached buffer
    public final void drawView(Graphics g, Mover mover) {
        int cacheLeft;
        int regionStartX;
        int regionEndX;
        int cacheBottomSrc;
        short cameraX = mover.x;
        short cameraY = mover.y;
        if (mover.x < 0) {
            cameraX = 0;
        }
        if (mover.y < 0) {
            cameraY = 0;
        }
        int startX = cameraX / tileWidth;
        if (startX < 0) {
            startX = 0;
        }
        int endX = startX + (240 / tileWidth);
        int startTileY;
        if ((startTileY = cameraY / tileHeight) < 0) {
            startX = 0;
        }
        int endTileY = startTileY + (432 / tileHeight) + 1;
        if (redrawAll) {
            redrawAll = false;
            levelMap.drawTiles(bufferGraphics, startX, startTileY, endX - startX, endTileY - startTileY);
            cacheX = startX;
            cacheY = startTileY;
            cacheRight = endX;
            cacheBottom = endTileY;
        } else {
            if (cacheX != startX) {
                if (cacheX < startX) {
                    cacheLeft = cacheRight;
                    regionEndX = endX;
                } else {
                    cacheLeft = startX;
                    regionEndX = cacheX;
                }
                levelMap.drawTiles(bufferGraphics, cacheLeft, startTileY, regionEndX - cacheLeft, endTileY - startTileY);
                cacheX = startX;
                cacheRight = endX;
            }
            if (cacheY != startTileY) {
                if (cacheY < startTileY) {
                    regionStartX = cacheBottom + 1;
                    cacheBottomSrc = endTileY;
                } else {
                    regionStartX = startTileY;
                    cacheBottomSrc = cacheY;
                }
                levelMap.drawTiles(bufferGraphics, startX, regionStartX, endX - startX, regionStartX - (cacheBottomSrc - (cacheY < startTileY ? 1 : 2)));
                cacheY = startTileY;
                cacheBottom = endTileY;
            }
        }
        g.setClip(0, 0, 240, 432);
        int tileViewX = mover.x % viewWidth;
        int tileViewY = mover.y % bufferHeight;
        int tileViewRight = (mover.x + 240) % viewWidth;
        int tileViewBottom = (mover.y + 432) % bufferHeight;
        if (tileViewRight > tileViewX) {
            if (tileViewBottom > tileViewY) {
                drawTile(g, tileViewX, tileViewY, 0, 0);
            } else {
                drawTile(g, tileViewX, tileViewY, 0, 0);
                drawTile(g, tileViewX, 0, 0, 432 - tileViewBottom);
            }
        } else if (tileViewBottom > tileViewY) {
            drawTile(g, tileViewX, tileViewY, 0, 0);
            drawTile(g, 0, tileViewY, 240 - tileViewRight, 0);
        } else {
            drawTile(g, tileViewX, tileViewY, 0, 0);
            drawTile(g, tileViewX, 0, 0, 432 - tileViewBottom);
            drawTile(g, 0, tileViewY, 240 - tileViewRight, 0);
            drawTile(g, 0, 0, 240 - tileViewRight, 432 - tileViewBottom);
        }
    }

    private static void drawTile(Graphics g, int srcX, int srcY, int destX, int destY) {
        g.drawImage(bufferImage, destX - srcX, destY - srcY, 0);
    }

    public final void initBuffer() {
        resetCache();
        redrawAll = true;
        tileWidth = TileMap.tileWidth;
        tileHeight = TileMap.tileHeight;
        viewWidth = 240;
        bufferHeight = (432 + (tileHeight * 2)) & ~(tileHeight - 1);
        while (bufferHeight % tileHeight != 0) {
            bufferHeight++;
        }
        if (bufferImage == null) {
            bufferImage = Image.createImage(viewWidth, bufferHeight);
        }
        bufferGraphics = bufferImage.getGraphics();
    }

    public static void releaseBuffer() {
        bufferImage = null;
    }

    public static void resetCache() {
        cacheX = 0;
        cacheRight = 0;
        cacheY = 0;
        cacheBottom = 0;
        redrawAll = false;
    }

    // blinking red frame around the screen
    public final void paintBorder(Graphics graphics) {
        if (GameCanvas.menuPage != 1 && this.phase != 4 && this.phase != 3 && (GameCanvas.time / 500) % 2 == 0) {
            graphics.setClip(0, 0, 240, 432);
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, 240, 3);
            graphics.fillRect(0, 0, 3, 432);
            graphics.fillRect(0, 429, 240, 429);
            graphics.fillRect(237, 0, 3, 432);
        }
    }

    public static int randomRange(int low, int high) {
        if (high < low) {
            int temp = low;
            low = high;
            high = temp;
        }
        return low + (Math.abs(random.nextInt()) % ((high - low) + 1));
    }

    public static void collectGarbage() {
        System.gc();
        try {
            Thread.sleep(400L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
