/*
 * Collects key events into a 60-entry ring buffer of (type, char) pairs that readChar drains one
 * at a time; type 0 marks a press and type 1 a release. In cycle mode, digit keys instead edit
 * textBuffer through a multi-tap table built from a '^'-separated string. There, pressing the same
 * key again within one second replaces the last character with the next one in that key's list.
 * Every public and buffer-touching method is synchronized, so key events and reads share one lock.
 */
package game;

import z.playw.AnimalCircus.Mid;

public final class KeyInput
{
    private int lastKey = -1;//初始化的记录上次按下按键为-1
    public boolean enabled;
    public boolean multiTapEnabled;
    public boolean changed;
    public StringBuffer textBuffer;
    private char[][] multiTapTable;
    private short readIndex;
    private short writeIndex;
    private byte[] typeBuffer;
    private char[] charBuffer;
    private boolean cycleMode;
    private int maxTextLength;
    private int cycleIndex;
    private long lastKeyTime;
    public byte currentType;
    public char lastChar;

    public KeyInput(String multiTapData)
    {
        enabled = true;
        multiTapEnabled = true;
        changed = false;
        cycleMode = false;
        maxTextLength = 0;
        cycleIndex = 0;
        initKeys(multiTapData);
    }

    private void initKeys(String multiTapData)
    {
        char[][] ascii = new char[10][];
        // Only the first ten parts are used, one per digit key; a null part gives that key no
        // characters.
        String[] parts = GameCanvas.split(multiTapData, '^');
        for(int index = 0; index < ascii.length; index++)
        {
            String temp = null;
            if((temp = parts[index]) != null)
            {
                ascii[index] = new char[temp.length()];
                for(int j = 0; j < temp.length(); j++)
                    ascii[index][j] = temp.charAt(j);
            }
            else
                ascii[index] = new char[0];
        }
        initBuffers(ascii, 60);
        cycleMode = false;
        cycleIndex = 0;
        textBuffer = null;
    }

    public final synchronized void release()
    {
        readIndex = writeIndex;//阅读索引和写入索引一致 buffer为空
        changed = false;//改变标志为false
    }

    private void initBuffers(char[][] multiTapTable, int size)
    {
        this.multiTapTable = multiTapTable;
        writeIndex = 0;
        readIndex = 0;
        typeBuffer = new byte[size];
        charBuffer = new char[size];
        changed = false;
    }

    public final synchronized char readChar()
    {
        // '\b' means nothing is queued; it is the same value the key handlers treat as a key to
        // ignore.
        if(!changed)
            return '\b';
        currentType = typeBuffer[readIndex];
        lastChar = charBuffer[readIndex];
        advance();
        return lastChar;
    }

    public final synchronized void keyPressed(int key)
    {

        if(!enabled)
            return;
        if(cycleMode)
            handleKey(key);
        else
        {
            int index;
            if((index = keyIndex(key)) != -1)
                enqueue((byte)0, "0123456789*#".charAt(index));
            else
            {
                char character;
                if((character = Mid.mapKeyCode(key)) == '\b')
                    return;
                enqueue((byte)0, character);
            }
        }
    }

    public final synchronized void keyReleased(int key)
    {
        // Releases are queued only when multiTapEnabled is set and cycle mode is off.
        if(!multiTapEnabled | cycleMode)
            return;
        int index;
        if((index = keyIndex(key)) != -1)
            enqueue((byte)1, "0123456789*#".charAt(index));
        else
        {
            char character;
            if((character = Mid.mapKeyCode(key)) == '\b')
                return;
            enqueue((byte)1, character);
        }
    }

    private synchronized void handleKey(int key)
    {
        int index;
        if((index = keyIndex(key)) != -1)
            cycleKey(index);
        else
        {
            char character;
            if((character = Mid.mapKeyCode(key)) != '\b')
                enqueue((byte)0, character);
        }
    }

    private void cycleKey(int key)
    {
        long currentTimeMillis = System.currentTimeMillis();
        if(key < 0 || key >= multiTapTable.length || multiTapTable[key].length <= 0)
            return;
        // Example: if a key's list has three characters, quick presses give the first, then
        // replace it with the second, then the third, and a fourth press wraps back to the first.
        // A key with one character always appends.
        if(key == lastKey && lastKeyTime + 1000L > currentTimeMillis && multiTapTable[key].length > 1)
        {
            backspace();
            cycleIndex = (cycleIndex + 1) % multiTapTable[key].length;
        }
        else
        {
            cycleIndex = 0;
            // A new character on a full buffer first deletes the character at the last allowed
            // position, so the new one takes its place.
            if(textBuffer.length() >= maxTextLength)
                textBuffer.deleteCharAt(maxTextLength - 1);
        }
        textBuffer.append(multiTapTable[key][cycleIndex]);
        lastKeyTime = currentTimeMillis;
        lastKey = key;
    }

    private static int keyIndex(int key)
    {
        // Maps 48..57 to 0..9, 42 to 10 and 35 to 11, matching positions in "0123456789*#"; any
        // other code gives -1.
        switch(key)
        {
            case 35:
                return 11;
            case 42:
                return 10;
            case 48:
                return 0;
            case 49:
                return 1;
            case 50:
                return 2;
            case 51:
                return 3;
            case 52:
                return 4;
            case 53:
                return 5;
            case 54:
                return 6;
            case 55:
                return 7;
            case 56:
                return 8;
            case 57:
                return 9;
            default:
                return -1;
        }
    }

    private void backspace()
    {
        if(textBuffer.length() > 0)
            textBuffer.deleteCharAt(textBuffer.length() - 1);
    }

    private void enqueue(byte type, char character)
    {
        typeBuffer[writeIndex] = type;
        charBuffer[writeIndex] = character;
        writeIndex++;
        // The write index wraps at the end of the arrays, and changed tells readChar that data is
        // waiting.
        if(writeIndex == charBuffer.length)
            writeIndex = 0;
        changed = true;
    }

    private void advance()
    {
        readIndex++;
        if(readIndex == charBuffer.length)
            readIndex = 0;
        // Once reading catches up with writing, the buffer is empty and changed turns false.
        changed = readIndex != writeIndex;
    }
}
