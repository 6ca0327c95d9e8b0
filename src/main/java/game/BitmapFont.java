/*
 * Loads a bitmap font from a byte array and draws text with it, one animation frame per character.
 * parse reads the font metrics and a table pairing character codes with glyph frame indices,
 * passes the remaining bytes to an Animation, and sorts the table so that findGlyph can
 * binary-search it. wrapText turns text into lines stored as {first index, last index, pixel
 * width}; drawTextChars and drawLines draw these lines through drawWord, while drawLine draws one
 * unwrapped line. Alignment is a bit mask in which 8 and 1 move text horizontally and 16, 32 and 2
 * move it vertically.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    public Animation glyphs;
    /**
     * These metrics are read as signed bytes, so each one lies in -128..127.
     */
    public int lineHeight;
    public int lineGap;
    public int charSpacing;
    public int spaceWidth;

    /**
     * Sorted in ascending order after parse; glyphIndices is swapped in step, so entry i of both
     * arrays stays paired.
     */
    private char[] charCodes;
    private short[] glyphIndices;

    public static BitmapFont load(byte[] bytes) {
        return parse(bytes, null, false, 0);
    }

    /**
     * Layout: one skipped byte, four metric bytes, a big-endian int count, then count pairs of a
     * 2-byte char and a 2-byte short. off counts the bytes read (9 + 4 * count) so the Animation
     * starts right after the table; for example, count 3 puts it at offset 21. Any exception is
     * printed and the partly filled font is still returned.
     */
    private static BitmapFont parse(byte[] bytes, int[] palettes, boolean hasPalettes, int scriptType) {
        BitmapFont font = new BitmapFont();
        int off = 0;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bais);
            dis.readByte();
            off++;
            font.lineHeight = dis.readByte();
            off++;
            font.lineGap = dis.readByte();
            off++;
            font.charSpacing = dis.readByte();
            off++;
            font.spaceWidth = dis.readByte();
            off++;
            int count = dis.readInt();
            off += 4;
            font.charCodes = new char[count];
            font.glyphIndices = new short[count];
            for (int i = 0; i < count; i++) {
                font.charCodes[i] = dis.readChar();
                off += 2;
                font.glyphIndices[i] = dis.readShort();
                off += 2;
            }
            font.glyphs = new Animation(bytes, off, palettes, hasPalettes, scriptType, false);
            font.sortGlyphs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return font;
    }

    private void sortGlyphs() {
        quickSort(0, charCodes.length - 1);
    }

    /**
     * Partitions around the middle code, swapping each char together with its glyph index, then
     * recurses into both sides.
     */
    private void quickSort(int lo, int hi) {
        int i = lo, j = hi;
        char pivot = charCodes[(lo + hi) / 2];
        while (true) {
            while (charCodes[i] < pivot && i < hi) i++;
            while (pivot < charCodes[j] && j > lo) j--;
            if (i <= j) {
                char tc = charCodes[i];
                short tg = glyphIndices[i];
                charCodes[i] = charCodes[j];
                glyphIndices[i] = glyphIndices[j];
                charCodes[j] = tc;
                glyphIndices[j] = tg;
                i++;
                j--;
            }
            if (i > j) break;
        }
        if (lo < j) quickSort(lo, j);
        if (i < hi) quickSort(i, hi);
    }

    public final void setFrame(int paletteIdx) {
        glyphs.setFrame(paletteIdx);
    }

    /**
     * Returns the wrapped line table, so drawLines can later draw any range of it through
     * startLine and lineCount.
     */
    public final short[][] drawText(Graphics g, String text, int x, int y, int maxWidth, int maxHeight, int align) {
        char[] chars = text.toCharArray();
        return drawTextChars(g, chars, x, y, maxWidth, maxHeight, align);
    }

    public final short[][] drawTextChars(Graphics g, char[] chars, int x, int y, int maxWidth, int maxHeight, int align) {
        short[][] lines = wrapText(chars, maxWidth);
        return drawWrappedLines(g, chars, x, y, maxWidth, maxHeight, align, lines);
    }

    public final int drawLine(Graphics g, String text, int x, int y, int align) {
        char[] chars = text.toCharArray();
        return drawCharsLine(g, chars, x, y, align);
    }

    /**
     * Returns the pixel width used. Left alignment sums the width while drawing, including a
     * trailing charSpacing; right or centred alignment returns the width from measureText, and if
     * that width is 0 the left-aligned loop runs instead.
     */
    private int drawCharsLine(Graphics g, char[] chars, int x, int y, int align) {
        if ((align & 16) != 0) {
            y += lineHeight;
        } else if ((align & 32) != 0) {
            y -= lineGap;
        } else if ((align & 2) != 0) {
            y += lineHeight / 2;
        }
        int totalWidth = 0;
        if ((align & 8) != 0) {
            totalWidth = measureText(chars);
            x -= totalWidth;
        } else if ((align & 1) != 0) {
            totalWidth = measureText(chars);
            x -= totalWidth / 2;
        }
        int co = 0;
        if (totalWidth == 0) {
            for (int i = 0; i < chars.length; i++) {
                totalWidth += drawChar(g, chars[i], x + totalWidth, y);
                totalWidth += charSpacing;
            }
        } else {
            for (int i = 0; i < chars.length; i++) {
                co += drawChar(g, chars[i], x, y);
                co += charSpacing;
                x += co;
                co = 0;
            }
        }
        return totalWidth;
    }

    /**
     * The line range is clamped to the table length. Lines of width 0 are skipped but still move y
     * down by lineGap + lineHeight; x is moved to the anchor once, and drawWord offsets each line
     * by its own width.
     */
    public final void drawLines(Graphics g, char[] chars, short[][] lines, int x, int y, int lineWidth, int align, int startLine, int lineCount) {
        int endLine = startLine + lineCount;
        if (endLine > lines.length) endLine = lines.length;
        y += lineHeight;
        if ((align & 8) != 0) {
            x += lineWidth;
        } else if ((align & 1) != 0) {
            x += lineWidth / 2;
        }
        for (int i = startLine; i < endLine; i++) {
            if (lines[i][2] != 0) {
                drawWord(g, chars, x, y, align, lines[i]);
            }
            y += lineGap;
            y += lineHeight;
        }
    }

    /**
     * The number of lines is maxHeight / lineHeight, minus one when more than one fits and there
     * is a remainder, capped at the table length. For example, lineHeight 10 and maxHeight 35 give
     * 3 and then 2 lines.
     */
    private short[][] drawWrappedLines(Graphics g, char[] chars, int x, int y, int maxWidth, int maxHeight, int align, short[][] lines) {
        int lineCount = maxHeight / lineHeight;
        if (lineCount > 1 && maxHeight % lineHeight != 0) {
            lineCount--;
        }
        if (lines.length < lineCount) {
            lineCount = lines.length;
        }
        // A single line counts no lineGap; bit 32 lifts the whole block by its height, and bit 2
        // centres it within maxHeight.
        int totalHeight = lineCount == 1 ? lineCount * lineHeight : lineCount * (lineGap + lineHeight);
        if ((align & 32) != 0) {
            y -= totalHeight;
        } else if ((align & 2) != 0) {
            y += lineHeight + (maxHeight - totalHeight >> 1);
        } else {
            y += lineHeight;
        }
        if ((align & 8) != 0) {
            x += maxWidth;
        } else if ((align & 1) != 0) {
            x += maxWidth / 2;
        }
        for (int i = 0; i < lineCount; i++) {
            if (lines[i][2] != 0) {
                drawWord(g, chars, x, y, align, lines[i]);
            }
            y += lineGap;
            y += lineHeight;
        }
        return lines;
    }

    /**
     * Draws chars line[0] through line[1] inclusive; right alignment subtracts the full line width
     * from the anchor, and centring subtracts half of it.
     */
    private void drawWord(Graphics g, char[] chars, int x, int y, int align, short[] line) {
        if ((align & 8) != 0) {
            x -= line[2];
        } else if ((align & 1) != 0) {
            x -= line[2] / 2;
        }
        int co = 0;
        for (int i = line[0]; i < line[1] + 1; i++) {
            co += drawChar(g, chars[i], x, y);
            co += charSpacing;
            x += co;
            co = 0;
        }
    }

    /**
     * Returns the advance: spaceWidth for a space, 0 with nothing drawn for a character missing
     * from the table, and the glyph width otherwise.
     */
    private int drawChar(Graphics g, char ch, int x, int y) {
        if (ch == ' ') {
            return spaceWidth;
        }
        int gi = findGlyph(ch, 0, charCodes.length - 1);
        if (gi == -1) {
            return 0;
        }
        glyphs.drawFrameAt(g, glyphIndices[gi], x, y, (byte) 0);
        return glyphs.glyphWidth(glyphIndices[gi]);
    }

    /**
     * Greedy word wrap: a word's width is the sum of charWidth + charSpacing over its characters.
     * Example: glyphs 5 wide, charSpacing 1, spaceWidth 4, maxWidth 30, text "ab cd": "ab" is 12
     * wide, then 12 + 4 + 1 + 12 = 29 < 30, so "cd" joins and the stored width is 28.
     */
    public final short[][] wrapText(char[] chars, int maxWidth) {
        Vector lines = new Vector();
        short[] line = new short[3];
        int i = 0;
        line[0] = 0;
        line[1] = 0;
        line[2] = 0;
        while (i < chars.length) {
            int nextWordWidth = 0;
            while (i < chars.length && chars[i] != '\n' && chars[i] != ' ') {
                nextWordWidth += charWidth(chars[i]) + charSpacing;
                i++;
            }
            // The first word of a line is always accepted, even when it is wider than maxWidth.
            if (line[2] == 0) {
                line[1] = (short) (i - 1);
                line[2] = (short) (line[2] + nextWordWidth);
            } else if (line[2] + spaceWidth + charSpacing + nextWordWidth < maxWidth) {
                line[1] = (short) (i - 1);
                line[2] = (short) (line[2] + spaceWidth + charSpacing + nextWordWidth);
            } else {
                lines.addElement(line);
                line = new short[3];
                // The new line starts at the previous line's end + 2, which skips one separator
                // character.
                line[0] = (short) (((short[]) lines.elementAt(lines.size() - 1))[1] + 2);
                line[1] = (short) (i - 1);
                line[2] = (short) nextWordWidth;
            }
            // A newline pushes the current line and opens an empty one after it, so consecutive
            // newlines produce lines of width 0.
            if (i < chars.length && chars[i] == '\n') {
                lines.addElement(line);
                line = new short[3];
                line[0] = (short) (i + 1);
                line[1] = (short) (i + 1);
                line[2] = 0;
            }
            i++;
        }
        // Clamps the last line's indices into the array, for example after a trailing newline;
        // empty input ends with both indices at 0 and width 0.
        if (line[0] > chars.length - 1) {
            line[0] = (short) (chars.length - 1);
        }
        if (line[1] > chars.length - 1) {
            line[1] = (short) (chars.length - 1);
        }
        if (line[0] < 0) {
            line[0] = 0;
        }
        if (line[1] < 0) {
            line[1] = 0;
        }
        lines.addElement(line);
        short[][] result = new short[lines.size()][];

        for (int c = 0; c < lines.size(); c++) {
            short[] source = (short[]) lines.elementAt(c);
            result[c] = new short[3];
            result[c][0] = source[0];
            result[c][1] = source[1];
            // Removes the charSpacing added after the last character; widths below charSpacing
            // become 0.
            result[c][2] = (short) (source[2] >= charSpacing ? source[2] - charSpacing : 0);
        }
        return result;
    }

    /**
     * Puts charSpacing only between characters, with none trailing; empty input gives 0.
     */
    private int measureText(char[] chars) {
        int width = 0;
        if (chars.length < 1) return 0;
        width += charWidth(chars[0]);
        for (int i = 1; i < chars.length; i++) {
            width += charWidth(chars[i]) + charSpacing;
        }
        return width;
    }

    private int charWidth(char ch) {
        if (ch == ' ') return spaceWidth;
        int gi = findGlyph(ch, 0, charCodes.length - 1);
        if (gi < 0) return 0;
        return glyphs.glyphWidth(glyphIndices[gi]);
    }

    /**
     * Recursive binary search that gives -1 when the char is absent; it depends on charCodes
     * already being sorted by parse.
     */
    private int findGlyph(char ch, int lo, int hi) {
        if (hi < lo) return -1;
        int mid = (lo + hi) / 2;
        if (charCodes[mid] == ch) return mid;
        if (ch < charCodes[mid]) return findGlyph(ch, lo, mid - 1);
        return findGlyph(ch, mid + 1, hi);
    }
}
