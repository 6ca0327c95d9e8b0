package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A level's tile map (.map): short columns, short rows, then one byte a tile, row by row.
 * Tiles are drawn as plain colours into LevelScene's wrapping buffer.
 */
public final class TileMap {
    public static int tileWidth = 20;
    public static int tileHeight = 20;
    // colour of each tile value: sky, ground, wall
    private static final int[] colours = { 0x64B4F0, 0x8C5A28, 0x3C8C3C };

    public int columns;
    public int rows;
    private byte[] tiles;

    public final void load(String name) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(ResourceLoader.getInstance().loadBytes(name)));
            columns = in.readShort();
            rows = in.readShort();
            // One byte per tile, row by row: tile (c, r) is at r·columns + c.
            tiles = new byte[columns * rows];
            in.readFully(tiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // draws tiles col..col+cols-1, row..row+rows-1 at their place in the buffer
    public final void drawTiles(Graphics g, int col, int row, int cols, int rowCount) {
        for (int r = row; r < row + rowCount; r++) {
            for (int c = col; c < col + cols; c++) {
                // Tiles outside the map are skipped, so callers may ask for ranges past the edges.
                if (r >= 0 && r < rows && c >= 0 && c < columns) {
                    g.setColor(colours[tiles[r * columns + c] % colours.length]);
                    // Places wrap by the view width and buffer height. Column c lands at (c·20)
                    // mod viewWidth, so the buffer is reused as the camera moves.
                    g.fillRect((c * tileWidth) % LevelScene.viewWidth, (r * tileHeight) % LevelScene.bufferHeight, tileWidth, tileHeight);
                }
            }
        }
    }
}
