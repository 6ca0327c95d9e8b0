/*
 * Starts the game from a copy of the JAD with a one-digit zedid added, then checks the first start
 * reaches the main menu in language 0.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

import z.playw.AnimalCircus.Mid;

public class StartTest {

    @Test
    public void firstStartReachesTheMainMenuInTheChosenLanguage() throws Exception {
        // a zedid too short for a dial code leaves the language to the player
        Path jad = Paths.get("target", "short-zedid.jad");
        // The copy lives under target, so the project's own JAD is left unchanged; appending adds
        // the zedid attribute last.
        Files.copy(Paths.get("midlet.jad"), jad, StandardCopyOption.REPLACE_EXISTING);
        Files.write(jad, "zedid: 4\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        // GameRun reads the JAD path from this field when it starts the game, so it must be set
        // before toMainMenu.
        GameRun.jad = jad.toString();
        GameRun.toMainMenu();
        assertEquals(0, Mid.languageIndex);
        assertEquals("PLAY", GameCanvas.textStrings[7]);
        // The main menu is page 1 with panel group 0.
        assertEquals(1, GameCanvas.pageIndex);
        assertEquals(0, GameCanvas.panelGroup);
    }
}
