package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    private static ResourceLoader instance;
    private int resourceCount = 0;
    private int entryCount;
    public String[] names;
    private short[] resourceIds;
    private char[] offsets;
    private char[] sizes;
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
        short s = 1;
        this.entryCount = 0;
        // All packs together hold at most 200 entries.
        this.names = new String[200];
        this.resourceIds = new short[200];
        this.offsets = new char[200];
        this.sizes = new char[200];
        this.cache = new byte[200][];
        InputStream resourceAsStream = getClass().getResourceAsStream(new StringBuffer().append("/resource.").append(1).toString());
        while (resourceAsStream != null) {
            this.resourceCount = s;
            DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // A pack's table ends at an entry named "*EOF*". That name is written, but entryCount
            // is not advanced, so the next pack's first entry overwrites it.
            while (readEntry(s, dataInputStream)) {
            }
            try {
                dataInputStream.close();
            } catch (IOException e) {
            }
            s = (short) (s + 1);
            resourceAsStream = getClass().getResourceAsStream(new StringBuffer().append("/resource.").append((int) s).toString());
        }
        int i = 0;
        // Counts names up to the first null, which includes the last pack's end marker. The names
        // array itself keeps all 200 slots.
        while (i < this.names.length && this.names[i] != null) {
            i++;
        }
        short[] sArr = new short[i];
        char[] cArr = new char[i];
        char[] cArr2 = new char[i];
        for (int i2 = 0; i2 < sArr.length; i2++) {
            sArr[i2] = this.resourceIds[i2];
            cArr[i2] = this.offsets[i2];
            cArr2[i2] = this.sizes[i2];
        }
        this.resourceIds = sArr;
        this.offsets = cArr;
        this.sizes = cArr2;
    }

    private boolean readEntry(short s, DataInputStream dataInputStream) {
        try {
            this.resourceIds[this.entryCount] = s;
            this.names[this.entryCount] = dataInputStream.readUTF();
            if (this.names[this.entryCount].equals("*EOF*")) {
                return false;
            }
            // Offsets and sizes are unsigned 16-bit values in 0..65535. An offset counts from the
            // start of its pack's stream.
            this.offsets[this.entryCount] = dataInputStream.readChar();
            this.sizes[this.entryCount] = dataInputStream.readChar();
            this.entryCount++;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private byte[] findBytes(String str) {
        int indexOf;
        if ((indexOf = indexOf(str)) == -1) {
            return null;
        }
        return readData(indexOf);
    }

    public final void preload(String[] strArr) {
        int i = 0;
        for (int i2 = 1; i2 <= this.resourceCount; i2++) {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/resource.").append(i2).toString()));
            try {
                // Skips only to this pack's first entry. Later entries are read back to back, so
                // each pack's data must lie in index order with no gaps between entries.
                dataInputStream.skip(this.offsets[i]);
                for (int i3 = i; i3 < this.entryCount; i3++) {
                    if (this.names[i3].equals("*EOF*")) {
                        return;
                    }
                    // This entry belongs to a later pack. It becomes the start for the next pass,
                    // which reopens at that pack.
                    if (this.resourceIds[i3] > i2) {
                        i = i3;
                        break;
                    }
                    byte[] bArr = new byte[this.sizes[i3]];
                    int read = dataInputStream.read(bArr);
                    while (read < this.sizes[i3]) {
                        int chunk = dataInputStream.read(bArr, read, this.sizes[i3] - read);
                        if (chunk < 0) {
                            break;
                        }
                        read += chunk;
                    }
                    // Every entry of the pack is read to keep the stream in step, but only listed
                    // names are kept.
                    if (contains(strArr, this.names[i3])) {
                        this.cache[i3] = bArr;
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

    public final void release(String str) {
        int indexOf;
        if ((indexOf = indexOf(str)) != -1) {
            // Dropping the cached copy makes the next read go back to the pack.
            this.cache[indexOf] = null;
        }
    }

    private static boolean contains(String[] strArr, String str) {
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i].equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first match wins, so a name repeated in a later pack is never reached.
     */
    private int indexOf(String str) {
        for (int i = 0; i < this.entryCount; i++) {
            if (this.names[i] == null) {
                return -1;
            }
            if (str.equals(this.names[i])) {
                return i;
            }
        }
        return -1;
    }

    private byte[] readData(int i) {
        // Preloaded data is returned as is. An uncached entry is read again on every call and is
        // not stored.
        if (this.cache[i] != null) {
            return this.cache[i];
        }
        InputStream resourceAsStream = getClass().getResourceAsStream(new StringBuffer().append("/resource.").append((int) this.resourceIds[i]).toString());
        DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        byte[] bArr = new byte[this.sizes[i]];
        try {
            dataInputStream.skip(this.offsets[i]);
            int read = dataInputStream.read(bArr);
            // If the stream ends early, the rest of the array stays zero.
            while (read < this.sizes[i]) {
                int chunk = dataInputStream.read(bArr, read, this.sizes[i] - read);
                if (chunk < 0) {
                    break;
                }
                read += chunk;
            }
            return bArr;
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

    public final Image loadImage(String str) {
        byte[] bArr;
        // A name not in the index gives null bytes, and the length access then throws.
        return Image.createImage(bArr = findBytes(str), 0, bArr.length);
    }

    public final byte[] loadBytes(String str) {
        return findBytes(str);
    }
}
