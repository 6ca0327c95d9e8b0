/*
 * Everything the packs hold is gathered into one insertion-ordered map of name to bytes: images,
 * animations, texts, two fonts, sounds, maps and props, in that order. writePacks then cuts that
 * order into numbered files. Texts are read before the fonts are built, because every character in
 * them joins the glyph set the fonts draw.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Builds the game's resource packs from the text data in tools/data: placeholder images,
 * animations (.ajo), fonts (.pifont), silent sounds, level maps and their props, and the texts.
 * A pack (/resource.1, /resource.2, ...) is a table of (UTF name, char offset, char size) that ends
 * at "*EOF*", then the data in table order; each pack stays under 64 KiB.
 * Run: java tools/MakePacks.java tools/data target/classes
 */
public class MakePacks {
    /**
     * Each code names an input lang<code>.txt and an output lang<code>.dat.
     */
    static final String[] LANGUAGES = { "en", "fr", "de", "it", "es", "pt" };
    /**
     * Every name listed here gets the same silent MIDI bytes.
     */
    static final String[] SOUNDS = { "m_title.mid", "sfx_menu_scroll.mid", "sfx_menu_confirm.mid", "sfx_bonus.mid" };
    // characters the game draws besides its texts: language names, numbers, the more games address
    static final String EXTRA = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,:;!?'/+-()ÇÑÊ";

    /**
     * Set from the first argument before any call to lines, which resolves file names against it.
     */
    static File data;
    /**
     * Insertion order is pack order. Putting a name twice replaces its bytes but keeps its first
     * position.
     */
    static Map<String, byte[]> resources = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        data = new File(args[0]);
        File out = new File(args[1]);
        for (String[] f : lines("images.txt", 0)) {
            // Fields are name, width, height and a hexadecimal RGB colour.
            resources.put(f[0], png(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3], 16)));
        }
        for (String[] f : lines("animations.txt", 0)) {
            resources.put(f[0], animation(f));
        }
        // A TreeSet keeps the glyph characters unique and sorted, so the font tables list them in
        // char order.
        TreeSet<Character> chars = new TreeSet<>();
        for (char c : EXTRA.toCharArray()) {
            chars.add(c);
        }
        for (String lang : LANGUAGES) {
            List<String> texts = new ArrayList<>();
            for (String[] f : lines("lang" + lang + ".txt", 2)) {
                int index = Integer.parseInt(f[0]);
                // Missing indexes are filled with empty strings, so the index is the line number
                // in the output. A repeated index keeps the last text.
                while (texts.size() <= index) {
                    texts.add("");
                }
                // A line with only an index gives an empty text.
                String text = f.length > 1 ? f[1] : "";
                texts.set(index, text);
                for (char c : text.toCharArray()) {
                    // Spaces and '^' are left out of the glyph set.
                    if (c != ' ' && c != '^') {
                        chars.add(c);
                    }
                }
            }
            // Texts are joined by newlines with a trailing one. Indexes 0 and 2 set to "a" and "c"
            // give "a\n\nc\n".
            resources.put("lang" + lang + ".dat", (String.join("\n", texts) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Both fonts share one character set and differ only in line height and glyph size.
        resources.put("font_big.pifont", font(chars, 14, 8, 12));
        resources.put("f1.pifont", font(chars, 12, 7, 10));
        for (String s : SOUNDS) {
            resources.put(s, silentMidi());
        }
        for (String[] f : lines("levels.txt", 2)) {
            // The first field after the name is the row count; each later field is one prop.
            String[] level = f[1].split(" ");
            int rows = Integer.parseInt(level[0]);
            resources.put("level" + f[0] + ".map", map(12, rows));
            // Prop heights are measured from the bottom of the map at 20 units per row, so 30 rows
            // give a bottom of 600.
            resources.put("level" + f[0] + ".map.items", props(level, rows * 20));
        }
        writePacks(out);
    }

    // the data file's lines less comments, split at spaces into at most limit parts (0: no limit)
    static List<String[]> lines(String name, int limit) throws IOException {
        List<String[]> result = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            // Empty lines and lines starting with '#' are skipped. A limit of 2 splits only at the
            // first space, so a text keeps its inner spaces.
            if (!line.isEmpty() && !line.startsWith("#")) {
                result.add(line.split(" ", limit));
            }
        }
        return result;
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        // A solid-colour image; Color(int) ignores the top byte of rgb.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // one blank frame that every step of every action shows, with the frame's boxes
    static void frames(DataOutputStream out, int w, int h, String anchor, String boxes, String[] groups) throws IOException {
        byte[] image = png(w, h, anchor.equals("l") ? 0x303030 : 0xffffff);
        out.writeByte(1);
        // Lengths go out as shorts, so each image must fit in 16 bits.
        out.writeShort(image.length);
        out.write(image);
        out.writeShort(1);
        out.writeByte(0);
        // The anchor is (0, h) for "l", (w/2, h/2) for "c", and (w/2, h) for any other value. With
        // w 20 and h 30, "c" gives (10, 15).
        int ax = anchor.equals("l") ? 0 : w / 2;
        int ay = anchor.equals("c") ? h / 2 : h;
        for (int v : new int[] { 0, 0, w, h, ax, ay }) {
            out.writeShort(v);
        }
        // Box rows are x, y, w, h and tag, relative to a bottom-centre anchor. For w 20 and h 30,
        // "item" has a 4-high strip at (-10, -30), one at (-10, -4), a zero-size point at (0, -30)
        // and the full body. Any other kind gets no boxes.
        int[][] set = boxes.equals("item") ? new int[][] { { -w / 2, -h, w, 4, 0 }, { -w / 2, -4, w, 4, 1 }, { 0, -h, 0, 0, 2 }, { -w / 2, -h, w, h, 3 } }
                : boxes.equals("base") ? new int[][] { { -w / 2, -h, w, 4, 0 } }
                : boxes.equals("hit") ? new int[][] { { -w / 2, -h, w, h, 0 } } : new int[0][];
        out.writeByte(set.length);
        for (int[] b : set) {
            for (int k = 0; k < 4; k++) {
                out.writeShort(b[k]);
            }
            out.writeByte(b[4]);
            out.writeByte(1);
        }
        // Each group is "count:steps:value". The total action count is the sum of the first
        // fields, so "2:3:100" adds two actions of three steps, each written as 0 and 100.
        int actions = 0;
        for (String group : groups) {
            actions += Integer.parseInt(group.split(":")[0]);
        }
        out.writeShort(actions);
        for (String group : groups) {
            String[] g = group.split(":");
            for (int a = 0; a < Integer.parseInt(g[0]); a++) {
                out.writeByte(Integer.parseInt(g[1]));
                for (int s = 0; s < Integer.parseInt(g[1]); s++) {
                    out.writeShort(0);
                    out.writeShort(Integer.parseInt(g[2]));
                }
            }
        }
    }

    static byte[] animation(String[] f) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Fields 0 to 4 are name, width, height, anchor and box kind; every later field is a
        // group.
        String[] groups = new String[f.length - 5];
        System.arraycopy(f, 5, groups, 0, groups.length);
        frames(new DataOutputStream(bytes), Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4], groups);
        return bytes.toByteArray();
    }

    // header (unused byte, line height, line gap, char spacing, space width), the glyph table, then the glyph animation
    static byte[] font(TreeSet<Character> chars, int lineHeight, int w, int h) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The space width is half the glyph width, so 4 for the 8-wide font.
        out.write(new byte[] { 0, (byte) lineHeight, 2, 1, (byte) (w / 2) });
        // The glyph count is an int, followed by each char with a short 0.
        out.writeInt(chars.size());
        for (char c : chars) {
            out.writeChar(c);
            out.writeShort(0);
        }
        // The "l" anchor gives a dark image anchored at its left edge, with one action of one
        // step.
        frames(out, w, h, "l", "none", new String[] { "1:1:100" });
        return bytes.toByteArray();
    }

    // a MIDI file with one track that holds only its end
    static byte[] silentMidi() {
        return new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0 };
    }

    // columns x rows tiles: sky, and ground in the last row
    static byte[] map(int columns, int rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(columns);
        out.writeShort(rows);
        // The map is written row by row, one byte per tile: 1 in the last row and 0 in all others.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                out.writeByte(r == rows - 1 ? 1 : 0);
            }
        }
        return bytes.toByteArray();
    }

    // count, then per prop: tag, kind, int x, int y, two bytes, no extra pairs
    static byte[] props(String[] level, int bottom) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // level[0] is the row count, so the prop count is the field count minus one; writeByte
        // keeps only the low 8 bits.
        out.writeByte(level.length - 1);
        for (int i = 1; i < level.length; i++) {
            // A prop like "3@40,100" or "3,40,100" splits into kind 3, x 40 and y 100.
            String[] p = level[i].split("[@,]");
            out.writeByte(Integer.parseInt(p[0]));
            out.writeByte(Integer.parseInt(p[0]));
            out.writeInt(Integer.parseInt(p[1]));
            // y is stored down from the top, so bottom 600 and y 100 give 500.
            out.writeInt(bottom - Integer.parseInt(p[2]));
            out.write(new byte[3]);
        }
        return bytes.toByteArray();
    }

    static void writePacks(File dir) throws IOException {
        // Packs are filled greedily in map order. Each starts with 7 table bytes, the writeUTF
        // form of "*EOF*". Each entry adds 6 bytes plus the name's UTF-8 length: two each for the
        // UTF length, the offset and the size.
        dir.mkdirs();
        List<String> names = new ArrayList<>(resources.keySet());
        int pack = 1;
        for (int first = 0; first < names.size(); pack++) {
            int last = first;
            int table = 7;
            int size = 0;
            while (last < names.size()) {
                int entry = 6 + names.get(last).getBytes(StandardCharsets.UTF_8).length;
                // A resource that would push the pack past 65535 bytes starts the next pack, since
                // offsets and sizes are written as 16-bit chars.
                if (table + entry + size + resources.get(names.get(last)).length > 65535) {
                    break;
                }
                table += entry;
                size += resources.get(names.get(last)).length;
                last++;
            }
            DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "resource." + pack)));
            // Data begins right after the whole table. A single entry "a.png" makes the table 7 +
            // 11 = 18, so its offset is 18.
            int offset = table;
            for (int i = first; i < last; i++) {
                out.writeUTF(names.get(i));
                out.writeChar(offset);
                out.writeChar(resources.get(names.get(i)).length);
                offset += resources.get(names.get(i)).length;
            }
            // The terminator ends the table, and data follows in the same order, so each stored
            // offset points at its bytes.
            out.writeUTF("*EOF*");
            for (int i = first; i < last; i++) {
                out.write(resources.get(names.get(i)));
            }
            out.close();
            // The next pack starts with the first resource that did not fit, and the loop update
            // raises the pack number.
            first = last;
        }
    }
}
