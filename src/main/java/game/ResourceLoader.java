/*
 * Looks up named byte blobs in a series of numbered packs on the classpath and returns them as
 * bytes or as decoded images. getInstance builds one shared loader, which reads the header of
 * every pack into parallel tables of name, pack number, offset and size. A lookup finds the first
 * matching name, then either returns the cached bytes or reopens that pack, skips to the offset
 * and reads size bytes. preload fills the cache for chosen names with one pass per pack, and
 * release drops a cached entry.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    private static ResourceLoader instance;
    private int resourceCount = 0;
    /**
     * Number of entries read across all packs; it bounds the searches over the parallel tables.
     */
    private int entryCount;
    public String[] names;
    private short[] resourceIds;
    /**
     * Offsets, counted from the start of the pack stream, and sizes are chars, so each is unsigned
     * and at most 65535.
     */
    private char[] offsets;
    private char[] sizes;
    /**
     * Cached data per entry index. It keeps 200 slots and only preload fills it.
     */
    private byte[][] cache;

    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
            instance.loadIndex();
        }
        return instance;
    }

    // Reads the entry tables of /resource.1, /resource.2, ... until a pack is missing.
    private void loadIndex() {
        // The tables hold at most 200 entries across all packs; one more would index past their
        // end.
        short pack = 1;
        this.entryCount = 0;
        this.names = new String[200];
        this.resourceIds = new short[200];
        this.offsets = new char[200];
        this.sizes = new char[200];
        this.cache = new byte[200][];
        InputStream resourceAsStream = getClass().getResourceAsStream("/resource.1");
        while (resourceAsStream != null) {
            this.resourceCount = pack;
            DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // readEntry returns false at the *EOF* marker or on a read error, which ends this
            // pack's header.
            while (readEntry(pack, dataInputStream)) {
            }
            try {
                dataInputStream.close();
            } catch (IOException e) {
            }
            pack++;
            resourceAsStream = getClass().getResourceAsStream("/resource." + pack);
        }
        int i = 0;
        // Counts the used name slots. When the last header ends with *EOF*, that name stays stored
        // at index entryCount, so the count is entryCount + 1.
        while (i < this.names.length && this.names[i] != null) {
            i++;
        }
        short[] ids = new short[i];
        char[] starts = new char[i];
        char[] lengths = new char[i];
        for (int entry = 0; entry < ids.length; entry++) {
            ids[entry] = this.resourceIds[entry];
            starts[entry] = this.offsets[entry];
            lengths[entry] = this.sizes[entry];
        }
        // Only these three tables are trimmed; names and cache keep their 200 slots.
        this.resourceIds = ids;
        this.offsets = starts;
        this.sizes = lengths;
    }

    private boolean readEntry(short pack, DataInputStream dataInputStream) {
        try {
            // The pack number and name are stored before the marker check, but entryCount grows
            // only for a real entry. The next pack's first entry therefore overwrites the *EOF*
            // slot.
            this.resourceIds[this.entryCount] = pack;
            this.names[this.entryCount] = dataInputStream.readUTF();
            if (this.names[this.entryCount].equals("*EOF*")) {
                return false;
            }
            this.offsets[this.entryCount] = dataInputStream.readChar();
            this.sizes[this.entryCount] = dataInputStream.readChar();
            this.entryCount++;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private byte[] findBytes(String name) {
        int index = indexOf(name);
        if (index == -1) {
            return null;
        }
        return readData(index);
    }

    public final void preload(String[] wanted) {
        int i = 0;
        // Expects each pack's entries to be stored back to back in index order. It skips to the
        // first entry's offset, then reads every entry in sequence. Example: if pack 1 holds
        // entries 0 to 4, entry 5 has pack 2, so i becomes 5 and the next pack skips to
        // offsets[5].
        for (int pack = 1; pack <= this.resourceCount; pack++) {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/resource." + pack));
            try {
                dataInputStream.skip(this.offsets[i]);
                for (int entry = i; entry < this.entryCount; entry++) {
                    if (this.names[entry].equals("*EOF*")) {
                        return;
                    }
                    if (this.resourceIds[entry] > pack) {
                        i = entry;
                        break;
                    }
                    // Entries that are not wanted are read too, only to move the stream on to the
                    // next one; only names in wanted are cached.
                    byte[] data = new byte[this.sizes[entry]];
                    int read = dataInputStream.read(data);
                    while (read < this.sizes[entry]) {
                        // A read may return fewer bytes than asked, so this loops until size is
                        // reached; at end of stream the rest stays zero.
                        int chunk = dataInputStream.read(data, read, this.sizes[entry] - read);
                        if (chunk < 0) {
                            break;
                        }
                        read += chunk;
                    }
                    if (contains(wanted, this.names[entry])) {
                        this.cache[entry] = data;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public final void release(String name) {
        int index = indexOf(name);
        if (index != -1) {
            this.cache[index] = null;
        }
    }

    /**
     * Every element of list must be non-null.
     */
    private static boolean contains(String[] list, String name) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search; with duplicate names the first index wins, and the search stops at the first
     * null name.
     */
    private int indexOf(String name) {
        for (int i = 0; i < this.entryCount; i++) {
            if (this.names[i] == null) {
                return -1;
            }
            if (name.equals(this.names[i])) {
                return i;
            }
        }
        return -1;
    }

    private byte[] readData(int i) {
        // Cached data comes back as the same array, not a copy.
        if (this.cache[i] != null) {
            return this.cache[i];
        }
        InputStream resourceAsStream = getClass().getResourceAsStream("/resource." + this.resourceIds[i]);
        DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        byte[] data = new byte[this.sizes[i]];
        try {
            dataInputStream.skip(this.offsets[i]);
            int read = dataInputStream.read(data);
            while (read < this.sizes[i]) {
                int chunk = dataInputStream.read(data, read, this.sizes[i] - read);
                if (chunk < 0) {
                    break;
                }
                read += chunk;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                dataInputStream.close();
            } catch (IOException e) {
            }
        }
    }

    public final Image loadImage(String name) {
        byte[] data = findBytes(name);
        // A name not in the index makes findBytes return null, and data.length then throws
        // NullPointerException.
        return Image.createImage(data, 0, data.length);
    }

    public final byte[] loadBytes(String name) {
        return findBytes(name);
    }
}
