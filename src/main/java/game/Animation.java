package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite animation read from an .ajo file (or the tail of a .pifont):
 *   byte imageCount, then per image: short length, PNG data
 *   short frameCount, then per frame: byte image, short srcX, srcY, width, height,
 *     short anchorX, anchorY (the draw point's offset inside the frame),
 *     byte boxCount, then per box: Box.readFrom record and byte mode (0 segment, 1 rect)
 *   short actionCount, then per action: byte steps, then per step: short frame, short millis
 * An action is a timed run of frames; a run starts at its first draw, or again after setAnimation.
 */
public final class Animation {
    /**
     * Content-hashed image cache shared by every Animation. Equal PNG bytes give one Image until
     * outCached empties it.
     */
    private static Hashtable images = new Hashtable();

    private Image[] sheets;
    private byte[] frameImage;
    private short[][] frameRects;
    private Vector[] frameBoxes;
    private short[][] actionFrames;
    private short[][] actionTimes;
    /**
     * Start time of each action's current run, or -1 when the next draw or query starts a new run.
     */
    private long[] runStart;
    public int palette;

    public Animation(byte[] data, int offset, int unused) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
            sheets = new Image[in.readByte()];
            for (int i = 0; i < sheets.length; i++) {
                byte[] png = new byte[in.readShort()];
                in.readFully(png);
                sheets[i] = decode(png);
            }
            int frames = in.readShort();
            frameImage = new byte[frames];
            // Six shorts per frame in file order: srcX, srcY, width, height, anchorX, anchorY. The
            // getters and drawFrameAt index them as 0..5.
            frameRects = new short[frames][6];
            frameBoxes = new Vector[frames];
            for (int f = 0; f < frames; f++) {
                frameImage[f] = in.readByte();
                for (int k = 0; k < 6; k++) {
                    frameRects[f][k] = in.readShort();
                }
                frameBoxes[f] = new Vector();
                for (int b = in.readByte(); b > 0; b--) {
                    Box box = new Box();
                    box.readFrom(in);
                    // The mode byte follows each box's own record, so it must be read straight
                    // after readFrom.
                    box.mode = in.readByte();
                    frameBoxes[f].addElement(box);
                }
            }
            int actions = in.readShort();
            actionFrames = new short[actions][];
            actionTimes = new short[actions][];
            runStart = new long[actions];
            for (int a = 0; a < actions; a++) {
                int steps = in.readByte();
                actionFrames[a] = new short[steps];
                actionTimes[a] = new short[steps];
                for (int s = 0; s < steps; s++) {
                    actionFrames[a][s] = in.readShort();
                    actionTimes[a][s] = in.readShort();
                }
                // Every action starts unstarted, so its first draw fixes the run's start.
                runStart[a] = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Animation(byte[] data, int offset, int[] palettes, boolean hasPalettes, int scriptType, boolean unused) {
        this(data, offset, 0);
    }

    // images with the same content are decoded once, until outCached
    private static Image decode(byte[] png) {
        // The hash is seeded with the length, then h = 31·h + byte for each signed byte, so equal
        // content always gives the same key.
        int hash = png.length;
        for (int i = 0; i < png.length; i++) {
            hash = hash * 31 + png[i];
        }
        Integer key = new Integer(hash);
        Image image = (Image) images.get(key);
        if (image == null) {
            image = Image.createImage(png, 0, png.length);
            images.put(key, image);
        }
        return image;
    }

    public static void outCached() {
        images.clear();
    }

    public final void setFrame(int paletteIdx) {
        palette = paletteIdx;
    }

    public final void setFrame(int action, long time) {
        runStart[action] = time;
    }

    public final void setAnimation(int action) {
        runStart[action] = -1;
    }

    public final void setAction(int action) {
        setAnimation(action);
    }

    /**
     * Sum of the step times. For example, steps of 100, 150 and 250 ms last 500.
     */
    private int duration(int action) {
        int total = 0;
        for (int s = 0; s < actionTimes[action].length; s++) {
            total += actionTimes[action][s];
        }
        return total;
    }

    // the step of the run shown at time, or -1 once a run that does not loop has ended
    private int stepAt(int action, long time, boolean loop) {
        // The first query of an unstarted run makes time its zero.
        if (runStart[action] == -1) {
            runStart[action] = time;
        }
        int total = duration(action);
        long t = time - runStart[action];
        // If all steps last 0 ms, the action stays on step 0, and the modulo below never divides
        // by zero.
        if (total == 0) {
            return 0;
        }
        if (t >= total) {
            if (!loop) {
                return -1;
            }
            // Looping wraps, e.g. total 500 and t 1320 give 320. With steps 100, 150 and 250 that
            // is step 2 (320 - 100 - 150 = 70 < 250).
            t %= total;
        }
        int s = 0;
        // t is below total here, so the walk ends inside the steps. Zero-time steps are passed
        // over.
        while (t >= actionTimes[action][s]) {
            t -= actionTimes[action][s];
            s++;
        }
        return s;
    }

    private int frameNow(int action, long time, boolean loop) {
        int step = stepAt(action, time, loop);
        // After a run that does not loop has ended, sizes and boxes come from its last frame.
        return actionFrames[action][step == -1 ? actionFrames[action].length - 1 : step];
    }

    /** Draws the frame of the run at time; returns the frame drawn, or -1 once a run that does not loop has ended. */
    public final int draw(Graphics g, int action, long time, int x, int y, boolean loop) {
        int step = stepAt(action, time, loop);
        if (step == -1) {
            return -1;
        }
        drawFrameAt(g, actionFrames[action][step], x, y, (byte) 0);
        return actionFrames[action][step];
    }

    /** Plays the run once: -1 when it has ended, and the next call starts it again. */
    public final int drawOnce(Graphics g, int action, long time, int x, int y, byte transform, boolean loop) {
        // A run that has ended is reset here and this call draws nothing, so the next call starts
        // it afresh.
        if (runStart[action] != -1 && time - runStart[action] >= duration(action)) {
            runStart[action] = -1;
            return -1;
        }
        return draw(g, action, time, x, y, loop);
    }

    public final void drawFrameAt(Graphics g, int frame, int x, int y, byte transform) {
        short[] r = frameRects[frame];
        // Frames with no width or height draw nothing.
        if (r[2] > 0 && r[3] > 0) {
            // The anchor lands on (x, y). An anchor of (10, 30) drawn at (100, 200) puts the
            // frame's top-left at (90, 170).
            g.drawRegion(sheets[frameImage[frame]], r[0], r[1], r[2], r[3], transform, x - r[4], y - r[5], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Frame width by frame index, as a font reads its glyphs.
     */
    public final int glyphWidth(int glyph) {
        return frameRects[glyph][2];
    }

    public final int countFrames(int action) {
        return actionFrames[action].length;
    }

    public final int frameAt(int action, int i) {
        return actionFrames[action][i];
    }

    public final int getWidth(int action, int i) {
        return frameRects[actionFrames[action][i]][2];
    }

    public final int getHeight(int action, int i) {
        return frameRects[actionFrames[action][i]][3];
    }

    public final int frameOffsetY(int action, int i) {
        return frameRects[actionFrames[action][i]][5];
    }

    public final int frameHeight(int frame) {
        return frameRects[frame][3];
    }

    public final int frameWidth(int action, long time, boolean loop) {
        return frameRects[frameNow(action, time, loop)][2];
    }

    public final int frameHeight(int action, long time, boolean loop) {
        return frameRects[frameNow(action, time, loop)][3];
    }

    /**
     * The widest frame of the action, or 0 for an action with no steps.
     */
    public final int getAnimWidth(int action) {
        int w = 0;
        for (int s = 0; s < actionFrames[action].length; s++) {
            w = Math.max(w, getWidth(action, s));
        }
        return w;
    }

    public final int getAnimHeight(int action) {
        int h = 0;
        for (int s = 0; s < actionFrames[action].length; s++) {
            h = Math.max(h, getHeight(action, s));
        }
        return h;
    }

    public final Vector getShapes(int action, long time, boolean loop) {
        return frameBoxes[frameNow(action, time, loop)];
    }

    public final Box frameBox(int action, long time, boolean loop, int index) {
        return frameBox(frameNow(action, time, loop), index);
    }

    public final Box frameBox(int frame, int index) {
        return (Box) frameBoxes[frame].elementAt(index);
    }
}
