/*
 * JUnit tests, run in name order, drive the main menu of one running game through language, sound,
 * help, about, exit and more-games. Each game-driving test starts and ends on menu page 0 so the
 * next can begin there. Two tests call the settings store, the byte cipher and the menu-table
 * filter directly. The test named with z runs last because it shuts the MIDlet down.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import z.playw.AnimalCircus.Mid;

/**
 * The z_ prefix keeps the exit test last. After it runs, Mid.instance is null and the canvas has
 * stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        GameRun.toMainMenu();
    }

    @Test
    public void a_languageFromOptionsIsLoadedSavedAndReturnsToOptions() throws Exception {
        GameRun.choose(8);
        GameRun.toMenu(2);
        GameRun.choose(18);
        GameRun.toMenu(3);
        // Picking an entry on the language page reloads the text table, so text entry 7 must then
        // read in the chosen language.
        GameRun.choose(2);
        GameRun.toMenu(2);
        assertEquals("SPIELEN", GameCanvas.textStrings[7]);
        // Clearing the index in memory and loading it back from storage proves that the choice was
        // saved, not only held.
        Mid.languageIndex = -1;
        Mid.loadSettings();
        assertEquals(2, Mid.languageIndex);
        GameRun.choose(18);
        // Switching back to language 0 restores the original strings, which later tests and
        // classes compare against.
        GameRun.choose(0);
        GameRun.toMenu(2);
        assertEquals("PLAY", GameCanvas.textStrings[7]);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
    }

    @Test
    public void b_soundSwitchesOnAndOff() throws Exception {
        GameRun.choose(8);
        GameRun.choose(17);
        GameRun.toMenu(4);
        // Two entries on menu page 4 turn the sound flag on and off; each choice returns to the
        // options page 2.
        GameRun.choose(19);
        GameRun.toMenu(2);
        assertTrue(Mid.soundFlagSet);
        GameRun.choose(17);
        GameRun.choose(20);
        GameRun.toMenu(2);
        assertFalse(Mid.soundFlagSet);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
    }

    @Test
    public void c_helpTextScrollsAndBackCloses() throws Exception {
        GameRun.choose(11);
        GameRun.toMenu(5);
        GameRun.choose(23);
        Dialog help = GameRun.dialog();
        assertTrue(help.scrollable);
        // The key is held through raw press and release calls rather than press, so the help text
        // scrolls repeatedly. After 600 ms the offset must be past 2.
        GameRun.canvas.keyPressed(GameRun.DOWN);
        Thread.sleep(600);
        GameRun.canvas.keyReleased(GameRun.DOWN);
        int scrolled = help.scrollOffset;
        assertTrue(scrolled > 2);
        // Once the key is released, the offset must stay fixed for 300 ms.
        Thread.sleep(300);
        assertEquals("scrolling stops with the key", scrolled, help.scrollOffset);
        // A single UP press scrolls back toward the start.
        GameRun.press(GameRun.UP);
        assertTrue(help.scrollOffset < scrolled);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(5);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
    }

    @Test
    public void d_aboutShowsTheVersionFromTheJad() throws Exception {
        GameRun.choose(12);
        Dialog about = GameRun.dialog();
        // The version is read from the JAD into the about text, and must appear after its start.
        assertTrue(new String(about.text).indexOf(" V.1.0.0") > 0);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
    }

    @Test
    public void e_exitDeclinedAndMoreGamesDeclinedReturnToTheMenu() throws Exception {
        GameRun.choose(13);
        GameRun.dialog();
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
        GameRun.choose(10);
        // The more-games address comes from the JAD attributes.
        assertEquals("the JAD's address", "http://localhost/moregames", Mid.gmgUrl);
        GameRun.dialog();
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.toMenu(0);
        // Declining both the exit and the more-games dialogs leaves the game loop running.
        assertTrue(GameCanvas.running);
    }

    @Test
    public void f_settingsRoundTripThroughTheRecordStore() {
        // Settings written with saveSettings come back through loadSettings even after the
        // in-memory value is overwritten.
        Mid.languageIndex = 4;
        Mid.saveSettings();
        Mid.languageIndex = 0;
        Mid.loadSettings();
        assertEquals(4, Mid.languageIndex);
        byte[] data = "eleven char".getBytes();
        // Eleven bytes come out as 16, so encryptBytes pads up to a 16-byte block.
        byte[] sealed = Mid.encryptBytes(data);
        assertEquals(16, sealed.length);
        byte[] open = new byte[data.length];
        // Decrypting returns the padded length, so only the first data.length bytes are compared
        // with the input.
        System.arraycopy(Mid.decryptBytes(sealed), 0, open, 0, data.length);
        assertArrayEquals(data, open);
    }

    @Test
    public void g_moreGamesIsListedOnlyWithGmg() {
        short[] listed = GameCanvas.menuTables[0];
        assertEquals(6, listed.length);
        // The real first menu table is kept and a six-entry table with entry 10 is installed. With
        // gmgEnabled false, stripMoreGames must drop only that entry and keep the order.
        GameCanvas.menuTables[0] = new short[] { 7, 10, 8, 11, 12, 13 };
        Mid.gmgEnabled = false;
        Mid.stripMoreGames();
        assertArrayEquals(new short[] { 7, 8, 11, 12, 13 }, GameCanvas.menuTables[0]);
        // The original table and flag are put back so later tests see the real menu.
        GameCanvas.menuTables[0] = listed;
        Mid.gmgEnabled = true;
    }

    @Test
    public void z_exitConfirmedEndsTheMidlet() throws Exception {
        GameRun.choose(13);
        GameRun.dialog();
        // The left soft key confirms the exit; the test waits until Mid.instance becomes null.
        GameRun.press(GameRun.LEFT_SOFT);
        GameRun.waitFor("the end", () -> Mid.instance == null, 5000);
        assertFalse(GameCanvas.running);
    }
}
