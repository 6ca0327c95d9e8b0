package z.playw.AnimalCircus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import game.GameCanvas;

/**
 * The application entrypoint and Midlet class.
 * It is a Runnable so that the GameCanvas loop runs on its own
 * thread instead of the main Display thread.
 */
public class Mid extends MIDlet implements Runnable {

    public static Mid instance;
    public static String version;
    public static Display display;
    public static Thread thread;
    public static GameCanvas canvas;
    public static String zedId = "";
    public static String serverId = "";
    public static String token = "";

    public static long timestamp = 0;
    public static String partnerCode;

    public static boolean gmgEnabled = false;
    public static boolean soundFlagSet = false;

    public static boolean pending;
    public static String gmgMode = "";
    public static String gmgUrl = "";
    public static short[] sequence = {0, 1, 2, 3, 4, 5};
    
    public static final String[] languageKeys = {"LANGUAGE", "LANGUE",
        "SPRACHE", "LINGUA", "IDIOMA", "IDIOMA"};
    
    public static final String[] languageNames = {"ENGLISH", "FRANÇAIS",
        "DEUTSCH", "ITALIANO", "ESPAÑOL", "PORTUGUÊS"};
    
    public static String[] languageCodes = {"en", "fr", "de", "it", "es", "pt"};
    
    public static int languageIndex = -1;

    public void startApp() {
        if (instance == null) {
            instance = this;
            display = Display.getDisplay(this);
            thread = new Thread(this);
            thread.start();
        }

        if (canvas != null) {
            display.setCurrent(canvas);
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Release the canvas.
        canvas = null;

    }

    public final void exit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException ignore) {
            ignore.printStackTrace();
        }
        instance = null;
    }

    public void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void run() {
        readAppProperties();
        if (canvas == null) {
            canvas = new GameCanvas();
            display.setCurrent(canvas);
        }
        canvas.gameLoop();
        exit();
    }

    public static void saveSettings() {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.write(encodeString(zedId));
            dos.write(encodeString(serverId));
            dos.write(encodeString(token));
            dos.writeLong(timestamp);

            dos.writeInt(languageIndex);

            writeRecord("udgmg", baos);

            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSettings() {
        try {
            DataInputStream dis = openRecord("udgmg");
            zedId = readString(dis);
            serverId = readString(dis);
            token = readString(dis);
            timestamp = dis.readLong();
            languageIndex = dis.readInt();
        } catch (Exception e) {
            zedId = "";
            serverId = "";
            token = "";
            timestamp = System.currentTimeMillis();
            languageIndex = -1;
            saveSettings();
        }

    }

    /**
     * Called by run during startup to load the stored settings and read
     * the MIDlet properties that configure the app behaviour at runtime.
     */
    public final void readAppProperties() {

        loadSettings();

        version = instance.getAppProperty("MIDlet-Version");

        partnerCode = instance.getAppProperty("pw_cu");
        if (partnerCode == null) {
            partnerCode = "NONE";
        }

        zedId = instance.getAppProperty("zedid");
        String flags = instance.getAppProperty("sflags");

        if (flags != null && flags.length() >= 3) {
            soundFlagSet = flags.charAt(2) == '1';
        }

        gmgMode = getAppProperty("GMG-Mode");
        if (gmgMode == null) {
            gmgMode = "";
        }

        gmgUrl = getAppProperty("GMG-URL");
        if (gmgUrl == null) {
            gmgUrl = "";
        }

        gmgEnabled = (gmgMode.equals("on") || gmgMode.equals("ON")) && !gmgUrl.equals("");
        stripMoreGames();

        if (languageIndex == -1) {
            int lang = detectLanguageFromPhone();
            if (lang != -1) {
                saveSettings();
            }
        }
    }

    public static void stripMoreGames() {

        int len = GameCanvas.menuTables[0].length;

        if (!gmgEnabled) {
            len--;
        }

        // Drops the more games item (10) unless GMG is enabled.
        short[] strip = new short[len];
        int pos = 0;
        for (int i = 0; i < GameCanvas.menuTables[0].length; i++) {
            if (gmgEnabled || GameCanvas.menuTables[0][i] != 10) {
                strip[pos] = GameCanvas.menuTables[0][i];
                pos++;
            }
        }
        GameCanvas.menuTables[0] = strip;
    }

    public static int detectLanguageFromPhone() {

        if (zedId == null) {
            return -1;
        }

        int dialCode;
        try {
            dialCode = Integer.parseInt(zedId.substring(0,3));
        } catch (Exception e) {
            return -1;
        }
        
        switch(dialCode) {

                case 1:
                case 353:
                case 44:
                case 27:
                   languageIndex = 0; 
                 break;

                case 33:
                   languageIndex = 1; 
                 break;

                case 49:
                   languageIndex = 2;

                 break;
                case 39:
                   languageIndex = 3;    
                 break;
                case 34:
                   languageIndex = 4;
                 break;


        }

      return languageIndex;
    }

    public static void writeRecord(String key, ByteArrayOutputStream baos) {
        // Writes the bytearray baos to a record keyed by key.
        replaceRecord(key, baos.toByteArray());

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void replaceRecord(String key, byte[] data) {
        // Opens the store (creating it if needed), deletes all of its
        // records and stores the encrypted data as the only record.

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(key, true);

            RecordEnumeration re = store.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                store.deleteRecord(re.nextRecordId());
            }

            data = encryptBytes(data);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();

        } catch (Exception e) {
            e.printStackTrace();
            closeStore(store);
        }
    }

    public static DataInputStream openRecord(String key) {

        DataInputStream dis = null;

        byte[] recData;

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(key, false);
            RecordEnumeration re = store.enumerateRecords(null, null, false);

            recData = re.nextRecord();
            recData = decryptBytes(recData);

            ByteArrayInputStream bais = new ByteArrayInputStream(recData);
            dis = new DataInputStream(bais);

            store.closeRecordStore();

        } catch (Exception e) {
            closeStore(store);
            return null;
        }
        return dis;
    }

    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static String readString(DataInputStream dis) {
        try {
            int len = dis.readUnsignedByte();
            if (len <= 0) {
                return "";
            }

            byte[] bytes = new byte[len];

            for (int i = 0; i < len; i++) {
                bytes[i] = dis.readByte();
            }

            return new String(bytes);

        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] encodeString(String str) {

        // Length pre-fixed string bytes
        byte[] data;

        if (str == null) {
            str = "";
        }

        try {
            data = str.getBytes("UTF-8");
        } catch (Exception e) {
            data = str.getBytes();
        }

        byte[] encoded = new byte[data.length + 1];
        encoded[0] = (byte) data.length;

        for (int i=0;i<data.length;i++) {
           encoded[i+1] = data[i];
        }
        return encoded;
    }

    public final static byte[] encryptBytes(byte[] data) {

        int paddedLength = data.length / 8;
        int remainder = data.length % 8;

        if (remainder > 0) {
            paddedLength++;
        }

        byte[] padded = new byte[paddedLength * 8];
        byte[] encrypted = new byte[padded.length];

        System.arraycopy(data, 0, padded, 0, data.length);

        for (int block = 0; block < paddedLength; block++) {
            byte[] tmp = xteaBlock(padded, block * 8, false);
            System.arraycopy(tmp, 0, encrypted, block * 8, 8);
        }

        return encrypted;
    }

    // XTEA key
    public static int xteaKey[] = {0x00000000, 0x00000000, 0x00000000, 0x00000000};

    // Encrypts or decrypts one 8 byte XTEA block starting at offset.
    public final static byte[] xteaBlock(byte[] data, int offset, boolean decrypt) {

        int v0;
        int v1;

        // Pack 8 bytes into two ints. Data is already padded to multiple of 8.

        v0 = (data[offset++] & 0xFF);
        v0 |= (data[offset++] & 0xFF) << 8;
        v0 |= (data[offset++] & 0xFF) << 16;
        v0 |= ((int) data[offset++]) << 24;

        v1 = (data[offset++] & 0xFF);
        v1 |= (data[offset++] & 0xFF) << 8;
        v1 |= (data[offset++] & 0xFF) << 16;
        v1 |= ((int) data[offset++]) << 24;

        int delta = 0x9e3779b9;
        int sum;
        int n;

        n = 32;
        sum = 0;

        if (!decrypt) {

            while (n-- > 0) {

                v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + xteaKey[sum & 3]);
                sum += delta;
                v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + xteaKey[(sum >> 11) & 3]);
            }
        } else {

            sum = 0xc6ef3720;
            while (n-- > 0) {
                v1 -= (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + xteaKey[(sum >> 11) & 3]);
                sum -= delta;
                v0 -= (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + xteaKey[sum & 3]);
            }
        }

        byte[] packed = new byte[8];

        // Unpack ints into 8 bytes.
        packed[0] = (byte) v0;
        packed[1] = (byte) (v0 >>> 8);
        packed[2] = (byte) (v0 >>> 16);
        packed[3] = (byte) (v0 >>> 24);

        packed[4] = (byte) v1;
        packed[5] = (byte) (v1 >>> 8);
        packed[6] = (byte) (v1 >>> 16);
        packed[7] = (byte) (v1 >>> 24);

        return packed;
    }

    public static byte[] decryptBytes(byte[] data) {

        byte[] decoded = new byte[data.length];
        int paddedLength = data.length / 8;

        for (int block = 0; block < paddedLength; block++) {
            byte[] tmp = xteaBlock(data, block * 8, true);
            System.arraycopy(tmp, 0, decoded, block * 8, 8);
        }

        return decoded;
    }

    public static char mapKeyCode(int keyCode) {

        switch (keyCode) {
            case -8:
                return '\t';
            case -7:
                return '\u0001';
            case -6:
                return '\0';
            case -5:
                return '\u0002';
            case -4:
                return '\u0004';
            case -3:
                return '\u0003';
            case -2:
                return '\u0006';
            case -1:
                return '\u0005';
        }

        return '\b';
    }


}
